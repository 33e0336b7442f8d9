/*
 * Tests the start screen and the licence gate. On a first run SplashActivity stores a token and
 * device info and shows the activation dialog. That dialog rejects empty and wrong-length codes,
 * and a failed activation changes no preference. A licensed device moves on to MainActivity after
 * a delay. LicenceHelper answers from the stored status and queues a LicenceCheck when the last
 * check is too old or the status is not Active; after too long offline it marks the licence
 * Invalid.
 */
package com.GarraTo.JasmineKDS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start and the licence gate: SplashActivity, LicenceActivation, LicenceHelper, LicenceCheck. */
@RunWith(RobolectricTestRunner.class)
public class LicenceJobsTest extends JobSupport {

    /**
     * The dialog passed in must still hold the code field; confirming reads whatever text is in
     * it.
     */
    private static void confirm(Dialog activation, String code) {
        ((EditText) activation.findViewById(R.id.edt_Licence_Code)).setText(code);
        activation.findViewById(R.id.btn_Confirm_Activation).performClick();
    }

    @Test
    public void firstRunAsksForALicenceThatThisMachineCannotActivate() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The token stored on first run is 36 characters long.
        assertTrue(prefs.getString("firebase_Token", "NA").length() == 36);
        assertTrue(prefs.getString("Device_Info", "NA").startsWith("MODEL: "));
        Dialog activation = latestDialog();
        assertTrue(activation.isShowing());

        // Whitespace alone counts as empty, so the code is trimmed before it is checked.
        confirm(activation, "  ");
        assertEquals("Licence Code is Empty", toast());
        confirm(latestDialog(), "too-short");
        assertEquals("Licence Code should be 36 character", toast());
        // After each rejected code the newest dialog still has the code field, so the user can try
        // again.
        assertTrue(latestDialog().findViewById(R.id.edt_Licence_Code) != null);

        confirm(latestDialog(), LICENCE_CODE);
        // Runs the activation request on the paused executor, then its result on the main looper.
        drain();
        // The licensing server's fixed host never resolves: PostCall's Error envelope comes back.
        assertTrue(dialogToast(), dialogToast().startsWith("Error, java.net."));
        Dialog again = null;
        // The newest dialog is the error message, so the retry dialog is found as a showing dialog
        // that has the code field; it keeps the code typed.
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.edt_Licence_Code) != null) again = d;
        }
        assertEquals(LICENCE_CODE, ((EditText) again.findViewById(R.id.edt_Licence_Code)).getText().toString());
        // A failed activation stores no code and leaves isFirstRun as True.
        assertEquals("NA", prefs.getString("Licence_Code", "NA"));
        assertEquals("True", prefs.getString("isFirstRun", "NA"));
    }

    @Test
    public void firstRunWithoutNetworkOnlySaysSo() {
        offline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(app.getString(R.string.Msg_No_Internet), dialogToast());
        // Offline, only the message dialog shows and no activation dialog follows it.
        assertNull(latestDialog().findViewById(R.id.edt_Licence_Code));
    }

    @Test
    public void aLicensedDeviceGoesToTheOrdersAfterTwoSeconds() {
        licensed("Active", Common.getDeviceDate());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1.5 s nothing has started; another 0.5 s reaches the 2 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(latestDialog());
    }

    @Test
    public void refreshWithoutALicenceSaysItWasNotFound() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(press(main.getWindow().getDecorView(), app.getString(R.string.btn_Refresh)));
        assertTrue(dialogToast().contains("Licence was not found!"));
        // With no licence stored, no licence check is queued either.
        assertFalse(tasks.hasQueuedTasks());
    }

    @Test
    public void anActiveLicenceIsCheckedAgainOnlyAfterAnHour() {
        // Checked 59 minutes ago: the answer is OK from the stored status and no check is queued.
        licensed("Active", ago(59));
        assertEquals("OK", new LicenceHelper().getLicenceStatus(app).getAsString("Licence_Status"));
        assertFalse(tasks.hasQueuedTasks());

        String lastChecked = ago(61);
        // At 61 minutes the answer is still OK, but a LicenceCheck is now queued.
        licensed("Active", lastChecked);
        assertEquals("OK", new LicenceHelper().getLicenceStatus(app).getAsString("Licence_Status"));
        assertTrue(tasks.hasQueuedTasks());
        drain();
        // LicenceCheck is refused here, so the stored status stays as it was.
        assertEquals("Active", prefs.getString("Licence_Status", "NA"));
        assertEquals(lastChecked, prefs.getString("Legal_Status_LastChecked", "NA"));
    }

    @Test
    public void anInactiveLicenceShowsItsMessageOnRefreshAndIsCheckedAgain() {
        // Checked just now, yet a non-Active status still queues a check, unlike Active, which
        // waits an hour.
        licensed("Suspended", Common.getDeviceDate());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main.getWindow().getDecorView(), app.getString(R.string.btn_Refresh));
        // The refresh dialog shows the status, the message and the licence code on separate lines.
        assertTrue(dialogToast().contains("Suspended\nSubscription Suspended\n" + LICENCE_CODE));
        assertTrue(tasks.hasQueuedTasks());
        drain();
        assertEquals("Suspended", prefs.getString("Licence_Status", "NA"));
    }

    @Test
    public void offlineForOverTwoDaysTheLicenceBecomesInvalid() {
        offline();
        // Offline for two days less a minute: the check keeps Active.
        licensed("Active", ago(60 * 24 * 2 - 1));
        new LicenceHelper().getLicenceStatus(app);
        drain();
        assertEquals("Active", prefs.getString("Licence_Status", "NA"));

        // Three days offline: the check stores Invalid.
        licensed("Active", ago(60 * 24 * 3));
        new LicenceHelper().getLicenceStatus(app);
        drain();
        assertEquals("Invalid", prefs.getString("Licence_Status", "NA"));
        // Once Invalid, LicenceHelper reports Invalid with a message asking for an internet
        // connection.
        ContentValues status = new LicenceHelper().getLicenceStatus(app);
        assertEquals("Invalid", status.getAsString("Licence_Status"));
        assertTrue(status.getAsString("Licence_Message").contains("Please connect the tablet to internet"));
    }
}
