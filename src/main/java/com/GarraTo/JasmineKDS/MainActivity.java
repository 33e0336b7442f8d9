/*
 * Runs a four-slot order board. A refresh first checks the licence, then downloads order headers
 * and after that order items through chained background tasks, and finally redraws the screen from
 * the local database. fillMasterList reads the header rows into Masters, and fillMasterHeaders
 * shows four of them per page, each with an item list filled by a fillDetailsList_0n method. A
 * Handler timer, re-armed by resetRefreshTimer and halted by stopRefreshTimer, polls a
 * pending-order count and starts a looping alert sound when the server asks for the badge; the
 * next list refresh stops the sound. Marking one item or a whole order as served posts to the
 * server and, on success, reloads the items and redraws the board.
 */
package com.GarraTo.JasmineKDS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Progress dialog of the loading or registering task now running. Each task's onPreExecute
     * replaces it and its onPostExecute dismisses it, so only the latest dialog is reachable
     * through this field.
     */
    private ProgressDialog pd;

    /**
     * Request code that ties the settings screen started in CheckPassword to the result handled in
     * onActivityResult; results with any other code only reach the super call there.
     */
    private static final int SettingActivity_REQUEST = 1001;

    /**
     * Detail ids handed to MarkTheItemAsServed, kept in a field because RegServedItem reads them
     * on its background thread.
     */
    private String Details_IDs;
    /**
     * Master_ID sent by RegServedOrder. Go_MarkAllServed sets it from the tapped slot, and it
     * stays 0 when the view is none of the four buttons or the slot is empty.
     */
    private long MarkServed_Master_ID;

    /**
     * Result of the last order call. Each chained task writes it in doInBackground and reads its
     * Code and Desc in onPostExecute before starting the next task.
     */
    private ContentValues callResult;
    /**
     * Header rows from the last fillMasterList call, in cursor order. fillMasterHeaders is only
     * reached after this is set, because paging needs Pending_Orders above 4 first and the other
     * callers run after fillMasterList.
     */
    private ArrayList<OrdersMasterSearch> Masters;
    /**
     * Separate from callResult, so a badge check from the timer writes nothing that the order
     * tasks read.
     */
    private ContentValues pendingOrdersCallResult;

    /**
     * These hold the Master_ID shown in each of the 4 slots on the current page. Go_MarkAllServed
     * reads them, and fillMasterHeaders sets them for filled slots and to 0 for slots it empties.
     */
    private long Master_ID_01;
    private long Master_ID_02;
    private long Master_ID_03;
    private long Master_ID_04;

    //******************************************** Settings *****************************************
    private MediaPlayer mediaPlayer;
    /**
     * Replaced from preferences by LoadSettings in onCreate; the initial value only matters before
     * that call.
     */
    private String MasterPassword = "1111";
    private String Station_Name;
    /**
     * Seconds between timer checks. resetRefreshTimer multiplies by 1000, so the default of 60
     * gives a 60000 ms delay.
     */
    private int Refresh_Period;
    /**
     * When false, resetRefreshTimer only removes queued runs and posts none, so no periodic check
     * happens.
     */
    private boolean Auto_Refresh;
    /**
     * Minutes an order may wait before isLate reports it, compared with whole minutes elapsed.
     */
    private int Consider_Late;
    /**
     * Badge for the pending count, looked up in onCreate after setContentView and shown or hidden
     * by GetBadge.
     */
    private TextView tv_Counter;
    /**
     * Row count of Masters, set by fillMasterList. Go_Next_Page compares it with the number of
     * slots used up to the current page.
     */
    private int Pending_Orders =0;
    /**
     * Zero-based page; slot n (1 to 4) on page p shows Masters index 4*p + n - 1. fillMasterList
     * does not reset it, so a refresh keeps the page and any slot past the end of the list is
     * cleared.
     */
    private int Current_Page = 0;

    /**
     * Read by LoadSettings and used only by Go_Info to label the station.
     */
    private boolean isPackaging;

    /**
     * Built with no Looper argument, so the Handler binds to the thread that constructs the
     * activity, the main thread, and the runnable runs there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler_RefreshTimer;
    Runnable runnable_RefreshTimer;

    {
        handler_RefreshTimer = new Handler();
        // Each run checks for new orders and re-arms itself. CheckForNewOrders stops the timer
        // before starting GetBadge, and the resetRefreshTimer call right after re-posts it, so
        // polling goes on even when the check fails. On success GetBadge restarts the delay from
        // its own finish.
        runnable_RefreshTimer = new Runnable() {
            @Override
            public void run() {
                Log.d("Timer", "Timer Fired");
                CheckForNewOrders();
                resetRefreshTimer();
            }
        };
    }

    //************************************************************************************************
    //  Main Functions
    //************************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With readAgain false, defaults from the preferences XML are written only the first time,
        // so values the user saved are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.open();
        myDB.close();
        // Alert player. playBeep and stopBeep replace it with a fresh instance after stopping a
        // playing one, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        // Settings are loaded here, but nothing in onCreate or onResume starts the refresh timer.
        // Periodic checks begin only after a refresh, a return from settings or the password dialog.
        LoadSettings();
        tv_Counter = findViewById(R.id.tv_Counter);
    }

    /**
     * The flags are added on every resume, so the display stays on and full screen whenever the
     * board is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Handles the return from settings. The timer is re-armed for any result code. Settings are
     * reloaded only when the result is OK and the SettingsChanged extra is true, and that reload
     * re-arms again so the new Auto_Refresh and Refresh_Period take effect.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == SettingActivity_REQUEST) {
                // The password dialog stopped the timer for the settings screen; any return re-arms it.
                resetRefreshTimer();
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("From Settings", "Result is OK");
                    // If an OK result carries no Intent, this call throws. The catch below logs it
                    // and keeps the old settings, and the timer stays re-armed from above.
                    boolean SettingsChanged = data.getBooleanExtra("SettingsChanged", false);
                    if (SettingsChanged) {
                        LoadSettings();
                        resetRefreshTimer();
                    }
                }
            }
        } catch (Exception ignored) {
            Log.d("From Settings", "Result is NOT OK");
        }
    }

    @Override
    protected void onDestroy() {
        // A closed screen keeps no timer queued and no alert sounding.
        stopRefreshTimer();
        mediaPlayer.release();
        super.onDestroy();
    }

    //************************************************************************************************
    //  Timers
    //************************************************************************************************

    private void resetRefreshTimer() {
        // Removing queued runs first keeps at most one check pending, so repeated calls restart
        // the delay instead of stacking checks. Auto_Refresh and Refresh_Period are read at call
        // time, so LoadSettings must run before the new values count.
        Log.d("Timer", "Timer Reset");
        handler_RefreshTimer.removeCallbacks(runnable_RefreshTimer);
        if (Auto_Refresh) handler_RefreshTimer.postDelayed(runnable_RefreshTimer, Refresh_Period * 1000);
    }

    /**
     * Removes a queued check without posting a new one. A GetBadge task that has already started
     * still re-arms the timer when it succeeds.
     */
    private void stopRefreshTimer() {
        Log.d("Timer", "Timer Stop");
        handler_RefreshTimer.removeCallbacks(runnable_RefreshTimer);
    }

    //************************************************************************************************
    //  WEB CALLS : GetCount
    //************************************************************************************************

    private void CheckForNewOrders() {
        // Without a network only a toast is shown, the timer is left alone and the calling
        // runnable re-arms it.
        if (Common.isNetworkAvailable(this)) {
            stopRefreshTimer();
            new GetBadge().execute();
        } else new Common().ShowToast(this, getString(R.string.Msg_No_Internet));
    }

    /**
     * Fetches the pending-order result on a worker thread and updates the badge on the main
     * thread. On Code OK it re-arms the timer. On any other code it hides the badge, shows Desc
     * and leaves re-arming to the runnable that started it.
     */
    private class GetBadge extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            GetOrdersCount getOrdersCount = new GetOrdersCount();
            // The result reaches onPostExecute only through the field, since doInBackground
            // returns null.
            pendingOrdersCallResult = getOrdersCount.GetCount(MainActivity.this);
            return null;
        }
        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void result) {
            if (pendingOrdersCallResult.getAsString("Code").equals("OK")) {
                // The comparison is exact and case sensitive: only the text True shows the badge
                // and starts the alert.
                if (pendingOrdersCallResult.getAsString("ShowCounter").equals("True")) {
                    tv_Counter.setVisibility(View.VISIBLE);
                    tv_Counter.bringToFront();
                    tv_Counter.setText(pendingOrdersCallResult.getAsString("CounterBadge"));
                    // The alert loops until stopBeep, which in this class only RefreshMasters
                    // calls. Each later badge restarts the sound from the beginning.
                    playBeep();
                } else {
                    tv_Counter.setVisibility(View.GONE);
                }
                resetRefreshTimer();
            } else {
                tv_Counter.setVisibility(View.GONE);
                new Common().ShowToast(MainActivity.this, pendingOrdersCallResult.getAsString("Desc"));
            }
        }
    }

    //************************************************************************************************
    //  Onclick: Go_Next_Page and Go_Previous_Page
    //************************************************************************************************

    // Page
    public void Go_Next_Page(View v){
        // Advances only while orders remain past the current page. With 9 orders, page 0 moves on
        // (9 > 4) and page 1 moves on (9 > 8), but page 2 stays put (9 > 12 is false); page 2
        // shows index 8 alone and clears three slots.
        if (Pending_Orders > ((4*(Current_Page+1)))){
            Current_Page = Current_Page + 1;
            fillMasterHeaders();
        }
    }

    public void Go_Previous_Page(View v){
        // Stops at page 0. Moving back redraws from the same Masters without reloading.
        if (Current_Page > 0)
        {   Current_Page = Current_Page - 1;
            fillMasterHeaders();
        }
    }

    // On Btn refresh
    public void Go_RefreshMasterList(View v) {
        ContentValues lc = new LicenceHelper().getLicenceStatus(this);
        //Licence is OK
        String Code = lc.getAsString("Licence_Status");
        // Only Licence_Status OK loads orders; any other value shows Licence_Message in a dialog
        // and changes nothing else.
        if (Code.equals("OK")) {
            RefreshMasters();
        } else {
            Common.ShowDialogToast(MainActivity.this, lc.getAsString("Licence_Message"));
        }
    }

    /**
     * Reloads settings and stops the alert before the network check, so a refresh silences the
     * badge sound even offline. While the GetMasters and GetDetails chain runs the timer is
     * stopped. GetDetails re-arms it on success; a failure at either step leaves it stopped until
     * some other call resets it.
     */
    private void RefreshMasters() {
        LoadSettings();
        stopBeep();
        if (Common.isNetworkAvailable(this)) {
            stopRefreshTimer();
            callResult = new ContentValues();
            new GetMasters().execute();
        } else new Common().ShowToast(this, getString(R.string.Msg_No_Internet));
    }

    //************************************************************************************************
    //  WEB CALLS : Mark Completed
    //************************************************************************************************
    @SuppressLint("LongLogTag")
    public void MarkTheItemAsServed(String DetailIDsString) {
        // The timer is re-armed rather than stopped here, so a check can be queued while the item
        // is being registered. On success RegServedItem reloads items through GetDetails, not the
        // headers.
        Details_IDs = DetailIDsString;
        Log.d("Details_IDs", DetailIDsString);
        if (Common.isNetworkAvailable(this)) {
            resetRefreshTimer();
            callResult = new ContentValues();
            new RegServedItem().execute();
        } else new Common().ShowToast(this, getString(R.string.Msg_No_Internet));
    }
    /**
     * Marks every item of the order in the tapped slot by mapping the button id to that slot's
     * Master_ID. An empty slot holds 0, which is sent as is.
     */
    public void Go_MarkAllServed(View v) {
        if (Common.isNetworkAvailable(this)) {
            stopRefreshTimer();
            // Reset first, so a view other than the four buttons sends 0 rather than the id from a
            // previous tap.
            MarkServed_Master_ID = 0;
            if (v.getId() == R.id.btn_MarkServed_01) MarkServed_Master_ID = Master_ID_01;
            if (v.getId() == R.id.btn_MarkServed_02) MarkServed_Master_ID = Master_ID_02;
            if (v.getId() == R.id.btn_MarkServed_03) MarkServed_Master_ID = Master_ID_03;
            if (v.getId() == R.id.btn_MarkServed_04) MarkServed_Master_ID = Master_ID_04;
            new RegServedOrder().execute();
        } else new Common().ShowToast(this, getString(R.string.Msg_No_Internet));
    }
    /**
     * Registers Details_IDs as served, then on Code OK chains GetDetails, which redraws the board
     * from the local database. On failure only Desc is shown, and the timer keeps the state
     * MarkTheItemAsServed left it in.
     */
    private class RegServedItem extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle(getString(R.string.Msg_Registering));
            pd.setMessage(getString(R.string.Msg_Registering_Status_Please_Wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // publishProgress hands the message to onProgressUpdate on the main thread, where the
            // dialog may be changed.
            publishProgress(getString(R.string.Msg_Registering_Status_Please_Wait));
            RegItemServed regItemServed = new RegItemServed();
            callResult = regItemServed.RegServed(MainActivity.this, Details_IDs);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... MSG) {
            pd.setMessage(MSG[0]);
        }
        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            if (callResult.get("Code").equals("OK")) {
                callResult = new ContentValues();
                new GetDetails().execute();
            } else {
                new Common().ShowToast(MainActivity.this, callResult.getAsString("Desc"));
            }
        }
    }
    /**
     * Same flow as RegServedItem, but for a whole order identified by MarkServed_Master_ID.
     * Go_MarkAllServed stopped the timer, so it resumes only when the chained GetDetails succeeds.
     */
    private class RegServedOrder extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle(getString(R.string.Msg_Registering));
            pd.setMessage(getString(R.string.Msg_Registering_Status_Please_Wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(getString(R.string.Msg_Registering_Status_Please_Wait));
            RegOrderServed regOrderServed = new RegOrderServed();
            callResult = regOrderServed.RegServed(MainActivity.this, MarkServed_Master_ID);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... MSG) {
            pd.setMessage(MSG[0]);
        }
        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            if (callResult.get("Code").equals("OK")) {
                callResult = new ContentValues();
                new GetDetails().execute();
            } else {
                new Common().ShowToast(MainActivity.this, callResult.getAsString("Desc"));
            }
        }
    }

    //************************************************************************************************
    //  WEB CALLS
    //************************************************************************************************
    private class GetMasters extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Back and outside touches cannot cancel the dialog, so it stays until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle(getString(R.string.Msg_Loading));
            pd.setMessage(getString(R.string.Msg_Loading_Orders_Headers_Please_Wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(getString(R.string.Msg_Refreshing_Orders));
            // Downloads order headers. Items are fetched by GetDetails only when this returns Code
            // OK, so a failure leaves the board as it was.
            GetOrdersMaster getOrdersMaster = new GetOrdersMaster();
            callResult = getOrdersMaster.GetMasters(MainActivity.this);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... MSG) {
            pd.setMessage(MSG[0]);
        }
        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            if (callResult.get("Code").equals("OK")) {
                callResult = new ContentValues();
                new GetDetails().execute();
            } else {
                new Common().ShowToast(MainActivity.this, callResult.getAsString("Desc"));
            }
        }
    }
    /**
     * Last step of every chain. It fetches order items, then on Code OK rebuilds Masters and
     * redraws the current page. The board is drawn only from the local database tables, so it
     * shows whatever the earlier calls left there.
     */
    private class GetDetails extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MainActivity.this);
            pd.setTitle(getString(R.string.Msg_Loading));
            pd.setMessage(getString(R.string.Msg_Loading_Orders_Details_Please_Wait));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            publishProgress(getString(R.string.Msg_Loading_Orders_Details_Please_Wait));
            GetOrdersDetails getOrdersDetails = new GetOrdersDetails();
            callResult = getOrdersDetails.GetDetails(MainActivity.this);
            return null;
        }
        @Override
        protected void onProgressUpdate(String... MSG) {
            pd.setMessage(MSG[0]);
        }
        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // Drawing happens only on OK; after a failure the previous board stays on screen.
            if (callResult.get("Code").equals("OK")) {
                fillMasterList();
                if (Auto_Refresh) resetRefreshTimer();
            } else {
                new Common().ShowToast(MainActivity.this, callResult.getAsString("Desc"));
            }
        }
    }

//************************************************************************************************
// Orders_Master_Search List
//************************************************************************************************

    private void fillMasterList() {

        // Masters is rebuilt from scratch on each call, so rows gone from the table disappear from
        // the board.
        Masters = new ArrayList<>();
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.openForRead();

        // Cursor order is the display order. getColumnIndexOrThrow throws IllegalArgumentException
        // if a column is missing from the result.
        Cursor resultsOfGetOrdersMaster = myDB.dbGetOrdersMasterTableData();
        if (resultsOfGetOrdersMaster.moveToFirst()) {
            do {
                OrdersMasterSearch MasterHolder = new OrdersMasterSearch();
                MasterHolder.setMaster_ID(resultsOfGetOrdersMaster.getInt(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Master_ID")));
                MasterHolder.setOrder_Seq(resultsOfGetOrdersMaster.getInt(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Order_Seq")));
                MasterHolder.setOrder_Kind(resultsOfGetOrdersMaster.getInt(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Order_Kind")));
                MasterHolder.setOrder_Kind_Desc(resultsOfGetOrdersMaster.getString(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Order_Kind_Desc")));
                MasterHolder.setOpen_DateTime(resultsOfGetOrdersMaster.getString(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Open_DateTime")));
                MasterHolder.setWaiter_Name(resultsOfGetOrdersMaster.getString(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Waiter_Name")));
                MasterHolder.setKitchen_Status(resultsOfGetOrdersMaster.getString(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Kitchen_Status")));
                MasterHolder.setOrder_Upper_Line(resultsOfGetOrdersMaster.getString(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Order_Upper_Line")));
                MasterHolder.setOrder_Downer_Line(resultsOfGetOrdersMaster.getString(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Order_Downer_Line")));
                MasterHolder.setMaster_Remarks(resultsOfGetOrdersMaster.getString(resultsOfGetOrdersMaster.getColumnIndexOrThrow("Master_Remarks")));
                Masters.add(MasterHolder);
            } while (resultsOfGetOrdersMaster.moveToNext());
        }
        // Cursor and database are closed before drawing, and each fillDetailsList call then opens
        // its own connection.
        resultsOfGetOrdersMaster.close();
        myDB.close();

        // Pending_Orders, which limits paging, is taken from the row count here, also when it is 0.
        // Both branches redraw, so an empty table clears all four slots.
        Pending_Orders = Masters.size();
        if (!Masters.isEmpty()) {
            Log.d("Pending_Orders", String.valueOf(Pending_Orders));
                fillMasterHeaders();
        } else {

            fillMasterHeaders();
        }
    }

    //************************************************************************************************
    //  View As in Main Header
    //************************************************************************************************
    private void fillMasterHeaders() {

        //For Header Only ---- Master
        TextView Order_Seq_01 = findViewById(R.id.tv_Order_Seq_01);
        TextView Order_Time_01 = findViewById(R.id.tv_Order_Time_01);
        TextView Order_Waiter_Name_01 = findViewById(R.id.tv_Order_Waiter_Name_01);
        TextView Order_Upper_Line_01 = findViewById(R.id.tv_Order_Upper_Line_01);
        TextView Order_Downer_Line_01 = findViewById(R.id.tv_Order_Downer_Line_01);
        TextView master01_Remarks = findViewById(R.id.tv_Master_Remarks_01);
        ImageView img_Order_Kind_01 = findViewById(R.id.img_Order_Kind_01);
        ImageButton btn_MarkServed_01 = findViewById(R.id.btn_MarkServed_01);

        TextView Order_Seq_02 = findViewById(R.id.tv_Order_Seq_02);
        TextView Order_Time_02 = findViewById(R.id.tv_Order_Time_02);
        TextView Order_Waiter_Name_02 = findViewById(R.id.tv_Order_Waiter_Name_02);
        TextView Order_Upper_Line_02 = findViewById(R.id.tv_Order_Upper_Line_02);
        TextView Order_Downer_Line_02 = findViewById(R.id.tv_Order_Downer_Line_02);
        TextView master02_Remarks = findViewById(R.id.tv_Master_Remarks_02);
        ImageView img_Order_Kind_02 = findViewById(R.id.img_Order_Kind_02);
        ImageButton btn_MarkServed_02 = findViewById(R.id.btn_MarkServed_02);

        TextView Order_Seq_03 = findViewById(R.id.tv_Order_Seq_03);
        TextView Order_Time_03 = findViewById(R.id.tv_Order_Time_03);
        TextView Order_Waiter_Name_03 = findViewById(R.id.tv_Order_Waiter_Name_03);
        TextView Order_Upper_Line_03 = findViewById(R.id.tv_Order_Upper_Line_03);
        TextView Order_Downer_Line_03 = findViewById(R.id.tv_Order_Downer_Line_03);
        TextView master03_Remarks = findViewById(R.id.tv_Master_Remarks_03);
        ImageView img_Order_Kind_03 = findViewById(R.id.img_Order_Kind_03);
        ImageButton btn_MarkServed_03 = findViewById(R.id.btn_MarkServed_03);

        TextView Order_Seq_04 = findViewById(R.id.tv_Order_Seq_04);
        TextView Order_Time_04 = findViewById(R.id.tv_Order_Time_04);
        TextView Order_Waiter_Name_04 = findViewById(R.id.tv_Order_Waiter_Name_04);
        TextView Order_Upper_Line_04 = findViewById(R.id.tv_Order_Upper_Line_04);
        TextView Order_Downer_Line_04 = findViewById(R.id.tv_Order_Downer_Line_04);
        TextView master04_Remarks = findViewById(R.id.tv_Master_Remarks_04);
        ImageView img_Order_Kind_04 = findViewById(R.id.img_Order_Kind_04);
        ImageButton btn_MarkServed_04 = findViewById(R.id.btn_MarkServed_04);

        // Each slot n (1 to 4) takes Masters index 4*Current_Page + n - 1. An index past the end
        // throws IndexOutOfBoundsException, caught below, which zeroes that slot's Master_ID,
        // clears its texts and icon and removes its item list. Any other exception while filling a
        // slot clears it the same way. For example, 6 orders on page 1 read indexes 4 and 5, so
        // slots 3 and 4 are cleared.
        OrdersMasterSearch MasterHolder;
        try { // Masters 01
            MasterHolder = Masters.get((4 * Current_Page));
            Master_ID_01 = MasterHolder.getMaster_ID();
            FillThem(MasterHolder, Order_Seq_01, Order_Time_01, Order_Waiter_Name_01, Order_Upper_Line_01, Order_Downer_Line_01, master01_Remarks, img_Order_Kind_01);
            fillDetailsList_01(Master_ID_01);
        } catch (Exception e) {
            // The out-of-range message is logged for every empty slot, so these entries are
            // routine on a partly filled page.
            Log.e("Fill 01", e.getLocalizedMessage());
            Master_ID_01 = 0;
            ClearThem(Order_Seq_01, Order_Time_01, Order_Waiter_Name_01, Order_Upper_Line_01, Order_Downer_Line_01, master01_Remarks, img_Order_Kind_01);
            ListView list = findViewById(R.id.list_ItemsInMaster_01);
            list.setAdapter(null);
        }

        try { // Masters 02
            MasterHolder = Masters.get((4 * Current_Page) + 1);
            Master_ID_02 = MasterHolder.getMaster_ID();
            FillThem(MasterHolder, Order_Seq_02, Order_Time_02, Order_Waiter_Name_02, Order_Upper_Line_02, Order_Downer_Line_02, master02_Remarks, img_Order_Kind_02);
            fillDetailsList_02(Master_ID_02);
        } catch (Exception e) {
            Log.e("Fill 02", e.getLocalizedMessage());
            Master_ID_02 = 0;
            ClearThem(Order_Seq_02, Order_Time_02, Order_Waiter_Name_02, Order_Upper_Line_02, Order_Downer_Line_02, master02_Remarks, img_Order_Kind_02);
            ListView list02 = findViewById(R.id.list_ItemsInMaster_02);
            list02.setAdapter(null);
        }

        try { // Masters 03
            MasterHolder = Masters.get((4 * Current_Page) + 2);
            Master_ID_03 = MasterHolder.getMaster_ID();
            FillThem(MasterHolder, Order_Seq_03, Order_Time_03, Order_Waiter_Name_03, Order_Upper_Line_03, Order_Downer_Line_03, master03_Remarks, img_Order_Kind_03);
            fillDetailsList_03(Master_ID_03);
        } catch (Exception e) {
            Log.e("Fill 03", e.getLocalizedMessage());
            Master_ID_03 = 0;
            ClearThem(Order_Seq_03, Order_Time_03, Order_Waiter_Name_03, Order_Upper_Line_03, Order_Downer_Line_03, master03_Remarks, img_Order_Kind_03);
            ListView list03 = findViewById(R.id.list_ItemsInMaster_03);
            list03.setAdapter(null);
        }

        try { // Masters 04
            MasterHolder = Masters.get((4 * Current_Page) + 3);
            Master_ID_04 = MasterHolder.getMaster_ID();
            FillThem(MasterHolder, Order_Seq_04, Order_Time_04, Order_Waiter_Name_04, Order_Upper_Line_04, Order_Downer_Line_04, master04_Remarks, img_Order_Kind_04);
            fillDetailsList_04(Master_ID_04);
        } catch (Exception e) {
            Log.e("Fill 04", e.getLocalizedMessage());
            Master_ID_04 = 0;
            ClearThem(Order_Seq_04, Order_Time_04, Order_Waiter_Name_04, Order_Upper_Line_04, Order_Downer_Line_04, master04_Remarks, img_Order_Kind_04);
            ListView list04 = findViewById(R.id.list_ItemsInMaster_04);
            list04.setAdapter(null);
        }
    }

    /**
     * Writes one order header into a slot's views and picks the time colour. The views are reused
     * across pages and refreshes, so each call sets every text field, the icon and the colour.
     */
    private void FillThem(OrdersMasterSearch MasterHolder, TextView Order_Seq, TextView Order_Time, TextView Order_Waiter_Name, TextView Order_Upper_Line, TextView Order_Downer_Line, TextView master_Remarks, ImageView img_Order_Kind) {
        // Only kinds 1, 2, 3 and 6 have an icon. Any other kind clears the one the reused view had.
        switch (MasterHolder.getOrder_Kind()) {
            case 1: { // Resturant
                img_Order_Kind.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_order_dine_in));
                break;
            } case 2: { // TakeAway
                img_Order_Kind.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_order_takeaway));
                break;
            } case 3: { // Direct
                img_Order_Kind.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_order_direct_delivery));
                break;
            } case 6: { // Is_Delivery
                img_Order_Kind.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_order_delivery_company));
                break;
            } default: {
                img_Order_Kind.setImageDrawable(null);
            }
        }

        Order_Seq.setText(String.valueOf(MasterHolder.getOrder_Seq()));
        Order_Waiter_Name.setText(MasterHolder.getWaiter_Name());

        Order_Upper_Line.setText(MasterHolder.getOrder_Upper_Line());
        Order_Downer_Line.setText(MasterHolder.getOrder_Downer_Line());

        Log.d("Master Remarks", MasterHolder.getMaster_Remarks());

        master_Remarks.setText(MasterHolder.getMaster_Remarks());

        // The time text joins the short open time with the whole minutes elapsed from
        // OrderElapsedTime, using the tv_Order_Time format string.
        Order_Time.setText(getString(R.string.tv_Order_Time, MasterHolder.getOpen_DateTime_Short(), OrderElapsedTime(MasterHolder.getOpen_DateTime())));

        // Late orders turn yellow and bounce with a 700 ms duration, five repeats and a 700 ms
        // delay. Others turn white and get a bounce of zero duration.
        if (isLate(MasterHolder.getOpen_DateTime())) {
            Order_Time.setTextColor(Color.YELLOW);
            YoYo.with(Techniques.Bounce)
                    .duration(700)
                    .repeat(5)
                    .delay(700)
                    .playOn(Order_Time);
        } else {
            Order_Time.setTextColor(Color.WHITE);
            YoYo.with(Techniques.Bounce)
                    .duration(0)
                    .playOn(Order_Time);
        }
    }

    // An order whose open time cannot be parsed counts as late
    private boolean isLate(String orderOpenDateTime) {
        // Parsed in the device's default time zone, so the stored open time is read as local time.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long waitTime;
        boolean res = false;
        try {
            Date orderOpenDate = simpleDateFormat.parse(orderOpenDateTime);
            java.sql.Timestamp CheckNow = new java.sql.Timestamp(Calendar.getInstance().getTime().getTime());
            // Integer division gives whole minutes: 21 minutes 30 seconds gives 21, which is late
            // when Consider_Late is 20, while exactly 20 minutes is not late.
            waitTime = (CheckNow.getTime() - orderOpenDate.getTime()) / (60 * 1000);
            res = waitTime > Consider_Late;
        } catch (ParseException e) {
            Log.i("Exception", e.getLocalizedMessage());
            res = true;
        }
        return res;
    }

    /**
     * Returns whole minutes since the open time as text, or 0 when the string does not parse. An
     * open time in the future gives a negative count; 2 minutes ahead gives -2.
     */
    private String OrderElapsedTime(String orderOpenDateTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String waitTime = "0";

        try {
            Date orderOpenDate = simpleDateFormat.parse(orderOpenDateTime);
            java.sql.Timestamp CheckNow = new java.sql.Timestamp(Calendar.getInstance().getTime().getTime());
            waitTime = String.valueOf((CheckNow.getTime() - orderOpenDate.getTime()) / (60 * 1000));
        } catch (ParseException e) {
            Log.i("Exception", e.getLocalizedMessage());
        }
        return waitTime;
    }

    /**
     * Blanks a slot with the nothing string and no icon. The time colour and any running bounce
     * are left untouched.
     */
    private void ClearThem(TextView Order_Seq_01, TextView Order_Time_01, TextView Order_Waiter_Name_01, TextView Order_Upper_Line_01, TextView Order_Downer_Line_01, TextView tv_Master_Remarks_01, ImageView img_Order_Kind_01) {
        Order_Upper_Line_01.setText(getString(R.string.nothing));
        Order_Downer_Line_01.setText(getString(R.string.nothing));
        Order_Seq_01.setText(getString(R.string.nothing));
        Order_Waiter_Name_01.setText(getString(R.string.nothing));
        Order_Time_01.setText(getString(R.string.nothing));
        tv_Master_Remarks_01.setText(getString(R.string.nothing));
        img_Order_Kind_01.setImageDrawable(null);
    }

    //************************************************************************************************
    //  Orders_Details_Search Lists
    //************************************************************************************************

    private void fillDetailsList_01(long orderMaster_ID) {
        // Reads one order's items from the local database and binds them to slot 1's list. An
        // order without items gets a null adapter, so no stale rows from an earlier order remain.
        ListView detailsList_01 = findViewById(R.id.list_ItemsInMaster_01);
        ArrayList<OrdersDetailsSearch_01> orderDetailsList = new ArrayList<>();
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.openForRead();

        Cursor resultsOfGetOrdersDetails = myDB.dbGetOrdersDetailsTableData(orderMaster_ID);
        if (resultsOfGetOrdersDetails.moveToFirst()) {
            do {
                OrdersDetailsSearch_01 orderDetails = new OrdersDetailsSearch_01();
                // Every column, ids, quantity and isServed included, is read as a string.
                orderDetails.setMaster_ID(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Master_ID")));
                orderDetails.setDetails_IDs(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Details_IDs")));
                orderDetails.setDisplayed_Name(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Displayed_Name_PL")));
                orderDetails.setItem_Qty(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Item_Qty")));
                orderDetails.setRemarks(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Remarks")));
                orderDetails.set_isServed(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("isServed")));
                orderDetailsList.add(orderDetails);
            } while (resultsOfGetOrdersDetails.moveToNext());
        }

        resultsOfGetOrdersDetails.close();
        myDB.close();
        if (!orderDetailsList.isEmpty()) {
            detailsList_01.setAdapter(new OrdersDetailsAdapter_01(this, orderDetailsList));
        } else {
            detailsList_01.setAdapter(null);
        }
    }

    /**
     * Same steps as fillDetailsList_01 for slot 2, with OrdersDetailsSearch_02 rows and
     * OrdersDetailsAdapter_02.
     */
    private void fillDetailsList_02(long orderMaster_ID) {
        ListView detailsList_02 = findViewById(R.id.list_ItemsInMaster_02);
        ArrayList<OrdersDetailsSearch_02> orderDetailsList = new ArrayList<>();
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.openForRead();

        Cursor resultsOfGetOrdersDetails = myDB.dbGetOrdersDetailsTableData(orderMaster_ID);
        if (resultsOfGetOrdersDetails.moveToFirst()) {
            do {
                OrdersDetailsSearch_02 orderDetails = new OrdersDetailsSearch_02();
                orderDetails.setMaster_ID(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Master_ID")));
                orderDetails.setDetails_IDs(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Details_IDs")));
                orderDetails.setDisplayed_Name(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Displayed_Name_PL")));
                orderDetails.setItem_Qty(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Item_Qty")));
                orderDetails.setRemarks(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Remarks")));
                orderDetails.set_isServed(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("isServed")));
                orderDetailsList.add(orderDetails);
            } while (resultsOfGetOrdersDetails.moveToNext());
        }
        resultsOfGetOrdersDetails.close();
        myDB.close();

        if (!orderDetailsList.isEmpty()) {
            detailsList_02.setAdapter(new OrdersDetailsAdapter_02(this, orderDetailsList));
        } else {
            detailsList_02.setAdapter(null);
        }
    }

    private void fillDetailsList_03(long orderMaster_ID) {
        // Same steps for slot 3, with OrdersDetailsSearch_03 rows and OrdersDetailsAdapter_03.
        ListView detailsList_03 = findViewById(R.id.list_ItemsInMaster_03);
        ArrayList<OrdersDetailsSearch_03> orderDetailsList = new ArrayList<>();
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.openForRead();

        Cursor resultsOfGetOrdersDetails = myDB.dbGetOrdersDetailsTableData(orderMaster_ID);
        if (resultsOfGetOrdersDetails.moveToFirst()) {
            do {
                OrdersDetailsSearch_03 orderDetails = new OrdersDetailsSearch_03();
                orderDetails.setMaster_ID(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Master_ID")));
                orderDetails.setDetails_IDs(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Details_IDs")));
                orderDetails.setDisplayed_Name(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Displayed_Name_PL")));
                orderDetails.setItem_Qty(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Item_Qty")));
                orderDetails.setRemarks(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Remarks")));
                orderDetails.set_isServed(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("isServed")));
                orderDetailsList.add(orderDetails);
            } while (resultsOfGetOrdersDetails.moveToNext());
        }

        resultsOfGetOrdersDetails.close();
        myDB.close();
        if (!orderDetailsList.isEmpty()) {
            detailsList_03.setAdapter(new OrdersDetailsAdapter_03(this, orderDetailsList));
        } else {

            detailsList_03.setAdapter(null);
        }
    }

    private void fillDetailsList_04(long orderMaster_ID) {

        // Same steps for slot 4, with OrdersDetailsSearch_04 rows and OrdersDetailsAdapter_04.
        ListView detailsList_04 = findViewById(R.id.list_ItemsInMaster_04);

        ArrayList<OrdersDetailsSearch_04> orderDetailsList = new ArrayList<>();
        DatabaseAdapter myDB = new DatabaseAdapter(getApplicationContext());
        myDB.openForRead();

        Cursor resultsOfGetOrdersDetails = myDB.dbGetOrdersDetailsTableData(orderMaster_ID);
        if (resultsOfGetOrdersDetails.moveToFirst()) {
            do {
                OrdersDetailsSearch_04 orderDetails = new OrdersDetailsSearch_04();
                orderDetails.setMaster_ID(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Master_ID")));
                orderDetails.setDetails_IDs(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Details_IDs")));
                orderDetails.setDisplayed_Name(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Displayed_Name_PL")));

                orderDetails.setItem_Qty(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Item_Qty")));
                orderDetails.setRemarks(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("Remarks")));
                orderDetails.set_isServed(resultsOfGetOrdersDetails.getString(resultsOfGetOrdersDetails.getColumnIndexOrThrow("isServed")));
                orderDetailsList.add(orderDetails);
            } while (resultsOfGetOrdersDetails.moveToNext());
        }

        resultsOfGetOrdersDetails.close();
        myDB.close();
        if (!orderDetailsList.isEmpty()) {
            detailsList_04.setAdapter(new OrdersDetailsAdapter_04(this, orderDetailsList));
        } else {

            detailsList_04.setAdapter(null);
        }
    }

    //************************************************************************************************
    //  Options Menu and Settings
    //************************************************************************************************
    public void Go_Settings(@NonNull View view) {
        // Settings open only after the password dialog accepts the entry.
        CheckPassword();
    }
    /**
     * Opening the dialog does not stop the timer, so checks keep running while it is shown. A
     * matching entry, compared after trimming spaces, stops the timer and opens settings for a
     * result; a wrong entry or Cancel re-arms the timer. Closing the dialog with Back triggers
     * neither button and leaves the timer as it was.
     */
    private void CheckPassword() { // True then show setting page
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.PassDialog_Title);
        alertDialog.setMessage(R.string.PassDialog_Msg);
        alertDialog.setIcon(R.drawable.ic_password);
        // While the stored password still equals the built-in default, this message replaces the
        // one set above.
        if (MasterPassword.equals("1111")) alertDialog.setMessage(R.string.PassDialog_Msg1111);
        final EditText input = new EditText(this);
        // The password variation masks the typed text and takes effect together with the text
        // class flag.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (MasterPassword.equals(input.getText().toString().trim())) {
                    stopRefreshTimer();
                    Intent i = new Intent(MainActivity.this, SetPreferenceActivity.class);
                    startActivityForResult(i, SettingActivity_REQUEST);
                } else {
                    resetRefreshTimer();
                }
            }
        });

        alertDialog.setNegativeButton(R.string.btn_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetRefreshTimer();
            }
        });

        alertDialog.show();
    }

    /**
     * Called from onCreate, from RefreshMasters and after changed settings. Refresh_Time and
     * Consider_Late are stored as strings and parsed here, so a non-numeric value throws
     * NumberFormatException out of this method. Defaults are 60 seconds, 20 minutes and auto
     * refresh on.
     */
    void LoadSettings() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        MasterPassword = sharedPrefs.getString("Master_Password", "1111");
        Station_Name = sharedPrefs.getString("Station_Name", "Not Set Yet");
        Refresh_Period = Integer.parseInt(sharedPrefs.getString("Refresh_Time", "60"));
        Auto_Refresh = sharedPrefs.getBoolean("Auto_Refresh", true);
        Consider_Late = Integer.parseInt(sharedPrefs.getString("Consider_Late", "20"));
        isPackaging = sharedPrefs.getBoolean("isPackaging", false);
    }

    /**
     * Shows the station, the licence fields read straight from preferences and the build version
     * in one dialog. Packaging mode replaces the station name, and a missing licence key shows NA.
     */
    public void Go_Info(View view) {
        String Station_N = Station_Name;
        if (isPackaging) Station_N = "Packaging" ;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String Text = "Station: " + Station_N + "\n";
        Text += "License Code: " + "\n";
        Text = Text + sharedPrefs.getString("Licence_Code", "NA") + "\n";
        Text = Text + "License Status: " + sharedPrefs.getString("Licence_Status", "NA")+ "\n";
        Text = Text + "Licence Message: " + sharedPrefs.getString("Licence_Message", "NA")+ "\n";
        Text = Text + "V " + BuildConfig.VERSION_NAME + " B " + BuildConfig.VERSION_CODE + "\n";
        Text = Text + "Last Updated On June 17, 2023" + "\n";
        Common.ShowDialogToast(this, Text);
    }

    // sound
    void playBeep() {
        // A playing player is released and replaced first, because a data source can only be set
        // on a player in its idle state. The asset is then loaded, prepared synchronously and
        // started, looping at full volume until stopBeep or onDestroy. A failure is printed and
        // nothing plays.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }

            AssetFileDescriptor descriptor = this.getAssets().openFd("sms_alert.mp3");
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // After setDataSource the player holds its own reference to the file, so the
            // descriptor is closed right away.
            descriptor.close();

            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sound
    void stopBeep() {
        try {
            // Only a playing player is touched: it is stopped, released and replaced with a new
            // idle one so the next playBeep can set a data source. When nothing is playing this
            // does nothing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
