/*
 * Shared base for the Robolectric job tests. It runs a local HTTP server backed by a temporary XML
 * file, and it sends every AsyncTask to a paused executor so a test decides when background work
 * runs. It also writes the licence preferences the app reads at start. A test calls serve or
 * answer to start a server and point Server_URL at its port, builds order XML with master and
 * detail, then calls drain to run queued tasks and the main looper until both are idle. The
 * helpers toast, dialogToast, press and latestDialog read what the screen showed through
 * Robolectric's shadows, and the server is stopped after each test.
 */
package com.GarraTo.JasmineKDS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubs.KdsServer;

/**
 * What the job tests share: the restaurant server stand-in on 127.0.0.1 with a data file of the
 * test's own, the AsyncTasks run to their end, and the licence preferences that a successful
 * activation stores.
 */
public class JobSupport {

    /**
     * Exactly 36 characters, the length the activation dialog demands; licensed stores it as
     * Licence_Code.
     */
    static final String LICENCE_CODE = "0123456789abcdef0123456789abcdef0123";

    protected final Context app = RuntimeEnvironment.getApplication();
    protected final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * AsyncTasks queue here instead of running, so a test can check hasQueuedTasks before any work
     * happens and nothing runs until drain or runAll.
     */
    protected final PausedExecutorService tasks = new PausedExecutorService();
    /**
     * Temporary XML file that KdsServer serves and rewrites; it stays null until serve runs, so
     * write and stored need serve first.
     */
    protected File data;
    /**
     * Whichever server serve or answer started last.
     */
    private HttpServer server;

    @Before
    public void startTasks() {
        // Runs before the test body, so every AsyncTask an activity starts lands on the paused
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void stopServer() {
        // Null when the test started no server; a delay of 0 stops without waiting for open
        // exchanges.
        if (server != null) server.stop(0);
    }

    /** Starts the stand-in on two stations (1 Grill, 2 Bar) and the given masters. */
    protected void serve(String... masters) throws Exception {
        // A fresh file for each call, so no two tests share orders.
        data = File.createTempFile("orders", ".xml");
        data.deleteOnExit();
        write(masters);
        // The port actually bound is read back from getAddress, so Server_URL always matches it.
        server = KdsServer.start(0, data);
        // Station_ID 1 makes the screens work with the Grill station's items.
        prefs.edit().putString("Server_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .putString("Station_ID", "1").apply();
    }

    /** In the stand-in's place, a server that answers each named method with the fixed reply after it. */
    protected void answer(String... methodsAndReplies) throws Exception {
        Map<String, String> replies = new HashMap<>();
        // Arguments alternate method name and reply, so they must come in pairs; an odd count
        // makes i + 1 run past the end.
        for (int i = 0; i < methodsAndReplies.length; i += 2) replies.put(methodsAndReplies[i], methodsAndReplies[i + 1]);
        // Replaces a server started by serve, so later requests no longer reach the data file.
        if (server != null) server.stop(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The method is the last path segment, e.g. a path ending /GetOrdersMastersForStation
            // looks up GetOrdersMastersForStation; a method not listed has no reply and getBytes
            // is called on null.
            byte[] body = replies.get(path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        // Only Server_URL changes; Station_ID keeps whatever serve or the test stored.
        prefs.edit().putString("Server_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/").apply();
    }

    /** Replaces the stand-in's orders, as new orders reach the restaurant's server. */
    protected void write(String... masters) throws Exception {
        // Each call rewrites the whole file with the fixed two stations, so masters not passed
        // disappear and write() with no arguments leaves no orders.
        StringBuilder xml = new StringBuilder("<Data>\n<Stations>\n"
                + "<Station><Station_ID>1</Station_ID><Station_Name>Grill</Station_Name></Station>\n"
                + "<Station><Station_ID>2</Station_ID><Station_Name>Bar</Station_Name></Station>\n</Stations>\n");
        for (String master : masters) xml.append(master);
        Files.write(data.toPath(), xml.append("</Data>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lets a test see what the server saved after the app's requests, such as changed isServed or
     * Packaged values.
     */
    protected String stored() throws Exception {
        return new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8);
    }

    static String master(int id, int kind, int minutesAgo, String remarks, String... details) {
        // Order_Seq is id % 100, so master 101 shows as sequence 1 and 105 as 5; Open_DateTime is
        // minutesAgo before now.
        StringBuilder xml = new StringBuilder("<Master><Master_ID>" + id + "</Master_ID><Order_Seq>" + (id % 100)
                + "</Order_Seq><Order_Kind>" + kind + "</Order_Kind><Order_Kind_Desc>Kind " + kind
                + "</Order_Kind_Desc><Open_DateTime>" + ago(minutesAgo) + "</Open_DateTime><Kitchen_Status>Sent</Kitchen_Status>"
                + "<Waiter_Name>Waiter " + id + "</Waiter_Name><Order_Upper_Line> Table " + id + " </Order_Upper_Line>"
                + "<Order_Downer_Line>Guests " + id + "</Order_Downer_Line><Master_Remarks>" + remarks
                + "</Master_Remarks><Packaged>0</Packaged>\n");
        for (String detail : details) xml.append(detail);
        return xml.append("</Master>\n").toString();
    }

    static String detail(int id, int station, int qty, String name, String remarks, int served) {
        // Item_ID repeats Detail_ID and both displayed names get the same text; served is written
        // as the isServed flag.
        return "<Detail><Detail_ID>" + id + "</Detail_ID><Station_ID>" + station + "</Station_ID><Item_Qty>" + qty
                + "</Item_Qty><isServed>" + served + "</isServed><Item_ID>" + id + "</Item_ID><Displayed_Name_PL>" + name
                + "</Displayed_Name_PL><Displayed_Name_SL>" + name + "</Displayed_Name_SL><Remarks>" + remarks
                + "</Remarks></Detail>\n";
    }

    static String ago(int minutes) {
        // The product is computed as a long, so spans of days stay exact; this format is also what
        // licensed stores as the last check time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** The preferences that SplashActivity stores when the licensing server answers OK. */
    protected void licensed(String status, String lastChecked) {
        // Licence_Message is built from the status, e.g. Suspended gives "Subscription Suspended",
        // which the licence tests look for in dialogs.
        prefs.edit().putString("isFirstRun", "False").putString("Licence_Code", LICENCE_CODE)
                .putString("Licence_Status", status).putString("Licence_Message", "Subscription " + status)
                .putString("Legal_Status_LastChecked", lastChecked).putString("Customer_ID", "7")
                .putString("Restaurant_ID", "8").putString("Outlet_ID", "9").apply();
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app reports no internet for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Runs the main looper and every queued AsyncTask until neither has work left. */
    protected void drain() {
        do {
            // Idling first runs main-thread work such as onPostExecute; the loop repeats while
            // runAll ran any task, since a finished task can post work that starts another.
            shadowOf(Looper.getMainLooper()).idle();
        } while (tasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // Reads the text view of the app's custom toast layout, so it works only for toasts built
        // with that view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_Toast)).getText().toString();
    }

    /** The message of the newest Common.ShowDialogToast dialog. */
    static String dialogToast() {
        // Walks from newest to oldest and returns the first dialog with a message view, skipping
        // dialogs without one; null when none has it.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            TextView message = ShadowDialog.getShownDialogs().get(i).findViewById(R.id.tv_Dialog_Message);
            if (message != null) return message.getText().toString();
        }
        return null;
    }

    /** Clicks the visible view under root that shows this text, as a user's tap would. */
    static boolean press(View root, String text) {
        // Hidden subtrees are skipped whole, so a matching button inside a hidden layout is never
        // clicked.
        if (root.getVisibility() != View.VISIBLE) return false;
        // Text must match exactly; the result is performClick's, which is true only when a click
        // listener ran. The search is depth first and the first match wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (press(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static Dialog latestDialog() {
        // Null until some dialog has been shown.
        return ShadowDialog.getLatestDialog();
    }
}
