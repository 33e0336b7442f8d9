/*
 * Drives MainActivity against the KdsServer for station 1, starting each test licensed with the
 * screen built. Refresh reads masters and details from the server, and the screen shows four
 * orders per page, each in a slot with its own item list. The row and slot buttons send served
 * marks back, and the server writes them into the data file that stored() reads. A timer polls
 * every 60 seconds by default, counts new orders on a badge and plays a beep until the next
 * refresh. Packaging mode shows unpackaged orders with all their items and marks whole orders
 * packaged.
 */
package com.GarraTo.JasmineKDS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The main screen: refresh, paging, marking items and orders served, the badge, packaging mode. */
@RunWith(RobolectricTestRunner.class)
public class OrdersJobsTest extends JobSupport {

    // Built for each test, so the minutes waited are counted from just before it.
    private final String M101 = master(101, 1, 30, "Birthday\\nCandles",
            detail(1001, 1, 1, "Burger", "No onions", 0), detail(1002, 1, 2, "Burger", "No onions", 0),
            detail(1003, 1, 1, "Fries", "", 0), detail(1004, 2, 1, "Cola", "", 0));
    /**
     * Station 1 sees five orders, 101 to 105: page one holds four and page two holds only 105.
     * Order 106 has only a station 2 item, so station 1 never shows it.
     */
    private final String[] FIVE = {M101, master(102, 2, 5, "", detail(1005, 1, 1, "Wrap", "", 0)),
            master(103, 3, 1, "", detail(1006, 1, 1, "Steak", "", 0)), master(104, 6, 2, "", detail(1007, 1, 1, "Kebab", "", 0)),
            master(105, 4, 3, "", detail(1008, 1, 1, "Soup", "", 0)), master(106, 1, 3, "", detail(1009, 2, 1, "Tea", "", 0))};

    /**
     * Kept so a test can drive pause, stop and destroy.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        // Checked just now, so the licence answers OK without queueing a check.
        licensed("Active", Common.getDeviceDate());
        serve(FIVE);
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
    }

    private void refresh() {
        // Fails the test when no visible Refresh button is found.
        assertTrue(press(main.getWindow().getDecorView(), app.getString(R.string.btn_Refresh)));
        drain();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private View row(int list, int position) {
        ListView listView = main.findViewById(list);
        // Asks the adapter for a new row, so the row reflects the adapter's data as it is now.
        return listView.getAdapter().getView(position, null, listView);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean beeping() {
        // Reads the activity's private field by reflection, so the name must match the field in
        // MainActivity.
        MediaPlayer player = ReflectionHelpers.getField(main, "mediaPlayer");
        return player.isPlaying();
    }

    @Test
    public void refreshShowsTheStationsOrdersWithLikeItemsMerged() {
        refresh();
        assertEquals("1", text(R.id.tv_Order_Seq_01));
        String opened = M101.split("Open_DateTime>")[1];
        // The time is HH:mm, characters 11 to 16 of yyyy-MM-dd HH:mm:ss, then the minutes waited;
        // e.g. opened at 2024-01-01 10:00:00 gives "10:00 (30 min)".
        assertEquals(opened.substring(11, 16) + " (30 min)", text(R.id.tv_Order_Time_01));
        // Order 101, 30 minutes old, shows yellow; order 102, 5 minutes old, stays white.
        assertEquals(Color.YELLOW, ((TextView) main.findViewById(R.id.tv_Order_Time_01)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) main.findViewById(R.id.tv_Order_Time_02)).getCurrentTextColor());
        assertEquals("Waiter 101", text(R.id.tv_Order_Waiter_Name_01));
        assertEquals("Table 101", text(R.id.tv_Order_Upper_Line_01));
        assertEquals("Guests 101", text(R.id.tv_Order_Downer_Line_01));
        // The XML holds a literal backslash-n, which the screen shows as " - " between the two
        // parts.
        assertEquals("Birthday - Candles", text(R.id.tv_Master_Remarks_01));
        assertNotNull(((ImageView) main.findViewById(R.id.img_Order_Kind_01)).getDrawable());
        assertEquals("4", text(R.id.tv_Order_Seq_04));

        ListView items = main.findViewById(R.id.list_ItemsInMaster_01);
        // Two rows: the two Burger lines with the same remark merge into one of quantity 1 + 2 =
        // 3, then Fries. Cola belongs to station 2 and is left out.
        assertEquals(2, items.getAdapter().getCount());
        View burger = row(R.id.list_ItemsInMaster_01, 0);
        assertEquals("Burger", rowText(burger, R.id.tv_Displayed_Name));
        assertEquals("3", rowText(burger, R.id.tv_Item_Qty));
        assertEquals("No onions", rowText(burger, R.id.tv_Remarks));
        // Row 1 is Fries, whose empty remarks hide the remarks view.
        assertEquals(View.GONE, row(R.id.list_ItemsInMaster_01, 1).findViewById(R.id.tv_Remarks).getVisibility());
        assertTrue(burger.findViewById(R.id.btn_MarkServed).isEnabled());
    }

    @Test
    public void refreshErrorsAreShown() throws Exception {
        // With the file gone, the server's reply carries the exception text, the toast shows it
        // and the slots stay empty.
        assertTrue(data.delete());
        refresh();
        assertTrue(toast(), toast().contains("FileNotFoundException"));
        assertEquals("", text(R.id.tv_Order_Seq_01));

        // A refresh whose details fail keeps the items already loaded, on every page.
        write(FIVE);
        refresh();
        // Masters answer OK and details answer Error; the toast shows the error's Desc, "Busy".
        answer("GetOrdersMastersForStation", "<root><response><Code>OK</Code><Desc>Masters</Desc></response></root>",
                "GetAllOrdersDetailsForStation", "<root><response><Code>Error</Code><Desc>Busy</Desc></response></root>");
        refresh();
        assertEquals("Busy", toast());
        press(main.getWindow().getDecorView(), app.getString(R.string.btn_Next));
        // Page two still shows order 105's Soup from the earlier successful refresh.
        assertEquals("Soup", rowText(row(R.id.list_ItemsInMaster_01, 0), R.id.tv_Displayed_Name));

        offline();
        refresh();
        // Offline, refresh shows the no-internet message as a toast.
        assertEquals(app.getString(R.string.Msg_No_Internet), toast());
    }

    @Test
    public void fieldsMissingOrEmptyInTheReplyShowEmpty() throws Exception {
        // A server that leaves out empty remarks, or writes them with no whitespace before them.
        answer("GetOrdersMastersForStation", "<root><response><Code>OK</Code><Desc>Masters</Desc></response><Master>"
                        + "<Master_ID>7</Master_ID><Order_Seq>7</Order_Seq><Order_Kind>1</Order_Kind><Open_DateTime>" + ago(1)
                        + "</Open_DateTime><Waiter_Name>Sam</Waiter_Name><Order_Upper_Line>T7</Order_Upper_Line>"
                        + "<Order_Downer_Line>G7</Order_Downer_Line></Master></root>",
                "GetAllOrdersDetailsForStation", "<root><response><Code>OK</Code><Desc>Details</Desc></response><Detail>"
                        + "<Master_ID>7</Master_ID><Detail_ID>70</Detail_ID><Item_Qty>1</Item_Qty><isServed>0</isServed>"
                        + "<Displayed_Name_PL>Soup</Displayed_Name_PL><Remarks></Remarks></Detail></root>");
        refresh();
        // Details are tied to their order through Master_ID, here 7; a master with no
        // Master_Remarks element shows an empty remark.
        assertEquals("7", text(R.id.tv_Order_Seq_01));
        assertEquals("", text(R.id.tv_Master_Remarks_01));
        assertEquals("", rowText(row(R.id.list_ItemsInMaster_01, 0), R.id.tv_Remarks));
    }

    @Test
    public void pagesHoldFourOrdersAndStopAtTheEnds() {
        refresh();
        View screen = main.getWindow().getDecorView();
        // Five orders at four per page: page two shows only order 105 and slot 2 stays empty.
        press(screen, app.getString(R.string.btn_Next));
        assertEquals("5", text(R.id.tv_Order_Seq_01));
        assertEquals("", text(R.id.tv_Order_Seq_02));
        // Next on the last page and Previous on the first page change nothing.
        press(screen, app.getString(R.string.btn_Next));
        assertEquals("5", text(R.id.tv_Order_Seq_01));
        press(screen, app.getString(R.string.btn_Previous));
        assertEquals("1", text(R.id.tv_Order_Seq_01));
        press(screen, app.getString(R.string.btn_Previous));
        assertEquals("1", text(R.id.tv_Order_Seq_01));
    }

    @Test
    public void slotsOfAShorterPageForgetTheirOrderAndIcon() throws Exception {
        refresh();
        press(main.getWindow().getDecorView(), app.getString(R.string.btn_Next));
        // Order 105 is of a kind with no icon: order 101's icon must not stay in its slot.
        assertEquals("5", text(R.id.tv_Order_Seq_01));
        assertNull(((ImageView) main.findViewById(R.id.img_Order_Kind_01)).getDrawable());
        // Slot 2 is empty now; its button must not mark order 102, which it showed before.
        main.findViewById(R.id.btn_MarkServed_02).performClick();
        drain();
        // The empty slot sends Master_ID 0, which the server rejects.
        assertEquals("Unknown Master_ID: 0", toast());
        assertFalse(stored().contains("<Detail_ID>1005</Detail_ID><Station_ID>1</Station_ID><Item_Qty>1</Item_Qty><isServed>1"));
    }

    @Test
    public void withNoOrdersLeftNextDoesNotPageOn() throws Exception {
        refresh();
        write();
        refresh();
        // A refresh with no orders empties every slot.
        assertEquals("", text(R.id.tv_Order_Seq_01));
        // Next with no orders must not move the page, so once orders return, the first page shows
        // order 101 again.
        press(main.getWindow().getDecorView(), app.getString(R.string.btn_Next));
        write(FIVE);
        refresh();
        assertEquals("1", text(R.id.tv_Order_Seq_01));
    }

    @Test
    public void theRowButtonMarksItsMergedItemsServed() throws Exception {
        refresh();
        // Row 0 is the merged Burger, so both 1001 and 1002 become served; Fries, 1003, stays at
        // 0.
        row(R.id.list_ItemsInMaster_01, 0).findViewById(R.id.btn_MarkServed).performClick();
        drain();
        String stored = stored();
        assertTrue(stored.contains("<Detail_ID>1001</Detail_ID><Station_ID>1</Station_ID><Item_Qty>1</Item_Qty><isServed>1"));
        assertTrue(stored.contains("<Detail_ID>1002</Detail_ID><Station_ID>1</Station_ID><Item_Qty>2</Item_Qty><isServed>1"));
        assertTrue(stored.contains("<Detail_ID>1003</Detail_ID><Station_ID>1</Station_ID><Item_Qty>1</Item_Qty><isServed>0"));
        // Served lines sort last, in the served colour, with their button disabled.
        assertEquals("Fries", rowText(row(R.id.list_ItemsInMaster_01, 0), R.id.tv_Displayed_Name));
        View burger = row(R.id.list_ItemsInMaster_01, 1);
        assertEquals("Burger", rowText(burger, R.id.tv_Displayed_Name));
        ImageButton button = burger.findViewById(R.id.btn_MarkServed);
        assertFalse(button.isEnabled());
        assertEquals(app.getColor(R.color.isServed), ((ColorDrawable) button.getBackground()).getColor());

        // The local table marks a line served by its Detail_ID.
        DatabaseAdapter db = new DatabaseAdapter(app).open();
        db.dbSetItemAsServed("1003");
        // Reads the local lines of master 101; with 1003 now set, every line read must be served.
        Cursor lines = db.dbGetOrdersDetailsTableData(101);
        while (lines.moveToNext()) assertEquals("1", lines.getString(lines.getColumnIndexOrThrow("isServed")));
        lines.close();
        db.close();
    }

    @Test
    public void theSlotButtonMarksTheWholeOrderServedForThisStation() throws Exception {
        refresh();
        // The slot button serves only this station's lines: Fries 1003 becomes 1, while Cola 1004,
        // station 2, stays 0.
        main.findViewById(R.id.btn_MarkServed_01).performClick();
        drain();
        String stored = stored();
        assertTrue(stored.contains("<Detail_ID>1003</Detail_ID><Station_ID>1</Station_ID><Item_Qty>1</Item_Qty><isServed>1"));
        assertTrue(stored.contains("<Detail_ID>1004</Detail_ID><Station_ID>2</Station_ID><Item_Qty>1</Item_Qty><isServed>0"));
        // The order has nothing left for this station, so its items are gone from the slot.
        assertNull(((ListView) main.findViewById(R.id.list_ItemsInMaster_01)).getAdapter());
    }

    @Test
    public void theTimerShowsNewOrdersWithABeepUntilTheNextRefresh() throws Exception {
        // Gives every media source a 1000 ms duration with no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextView counter = main.findViewById(R.id.tv_Counter);
        refresh();
        // Orders 107 and 108 open now, after the last refresh.
        write(FIVE[0], FIVE[1], FIVE[2], FIVE[3], FIVE[4], FIVE[5],
                master(107, 1, 0, "", detail(1010, 1, 1, "Pie", "", 0)), master(108, 1, 0, "", detail(1011, 1, 1, "Tart", "", 0)));
        // The poll has not fired yet.
        assertFalse(tasks.hasQueuedTasks());
        // Sixty seconds of main-looper time fire the poll timer; drain then runs the queued poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The two new orders, 107 and 108, give a count of 2.
        assertEquals("2", counter.getText().toString());
        assertTrue(beeping());

        // A manual refresh stops the beep and takes in the new orders, so the next poll finds none
        // and hides the badge.
        refresh();
        assertFalse(beeping());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        assertEquals(View.GONE, counter.getVisibility());

        // Poll errors also show as a toast.
        assertTrue(data.delete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        assertTrue(toast(), toast().contains("FileNotFoundException"));
    }

    @Test
    public void closingTheScreenStopsThePollingAndTheBeep() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Only order 101 is loaded, so the later write of all six counts as new orders.
        write(M101);
        refresh();
        write(FIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        assertTrue(beeping());
        MediaPlayer player = ReflectionHelpers.getField(main, "mediaPlayer");
        screen.pause().stop().destroy();
        // Destroying the screen releases the player, leaving it in state END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // A further 60 seconds queue no poll, so the timer stopped with the screen.
        assertFalse(tasks.hasQueuedTasks());
    }

    @Test
    public void packagingModeUsesThePackagingMethods() throws Exception {
        // Order 109 is already packaged, so packaging mode shows only 101 and slot 2 stays empty.
        write(M101, master(109, 2, 1, "", detail(1012, 2, 1, "Juice", "", 0)).replace("<Packaged>0", "<Packaged>1"));
        prefs.edit().putBoolean("isPackaging", true).apply();
        refresh();
        // Three rows, merged Burger, Fries and Cola, because packaging lists every station's
        // items.
        assertEquals("1", text(R.id.tv_Order_Seq_01));
        assertEquals("", text(R.id.tv_Order_Seq_02));
        // Every item of the order, whichever station prepares it.
        assertEquals(3, ((ListView) main.findViewById(R.id.list_ItemsInMaster_01)).getAdapter().getCount());

        // Order 110 is new and unpackaged, so the poll counts one new order.
        write(M101, master(110, 2, 0, "", detail(1013, 2, 1, "Juice", "", 0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        drain();
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_Counter)).getText().toString());

        main.findViewById(R.id.btn_MarkServed_01).performClick();
        drain();
        // Text before Master_ID 110 belongs to order 101, which slot 1 marked Packaged 1; order
        // 110 stays 0.
        String[] masters = stored().split("<Master_ID>110");
        assertTrue(masters[0].contains("<Packaged>1</Packaged>"));
        assertTrue(masters[1].contains("<Packaged>0</Packaged>"));
    }
}
