/*
 * Tests the settings path and the Info dialog. The Settings button on MainActivity asks for a
 * password in an AlertDialog. The right one starts SetPreferenceActivity for a result, and its
 * SettingsChanged extra decides whether MainActivity reloads and rearms its poll timer. The
 * station chooser in settings reads the station list from the KdsServer and stores the chosen
 * station's ID and name. Info shows the station, the licence and the version.
 */
package com.GarraTo.JasmineKDS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.preference.EditTextPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings behind the password, the station chooser and the info dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends JobSupport {

    @Before
    public void behindTheGate() {
        // A fresh Active licence lets MainActivity open without a licence dialog.
        licensed("Active", Common.getDeviceDate());
    }

    /** Opens the password dialog from the main screen, types into it and presses OK. */
    private static AlertDialog password(MainActivity main, String typed) {
        press(main.getWindow().getDecorView(), main.getString(R.string.btn_Settings));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the OK handler's work, such as starting settings, before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static PrefsFragment prefsOf(SetPreferenceActivity settings) {
        // The preferences fragment sits in the content view.
        return (PrefsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theDefaultPasswordIsAskedForWithItsOwnPromptAndAWrongOneOpensNothing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = password(main, "1112");
        // With no Master_Password stored, the prompt is the one for the default 1111, and the
        // wrong 1112 starts nothing.
        assertEquals(app.getString(R.string.PassDialog_Msg1111), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void theRightPasswordOpensSettingsWhoseChangesMainReloads() {
        // With no last-check time stored, its summary in settings shows NA.
        prefs.edit().putString("Master_Password", "4321").remove("Legal_Status_LastChecked").apply();
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // Spaces around the typed password are trimmed before comparing.
        AlertDialog dialog = password(main, " 4321 ");
        assertEquals(app.getString(R.string.PassDialog_Msg), shadowOf(dialog).getMessage().toString());
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SetPreferenceActivity.class.getName(), opened.getComponent().getClassName());

        SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class, opened).setup().get();
        PrefsFragment fragment = prefsOf(settings);
        for (String key : new String[]{"Server_URL", "Master_Password", "Refresh_Time", "Auto_Refresh", "Consider_Late", "isPackaging"}) {
            // Editable settings are selectable, while the licence values are read-only summaries
            // and Hidden_Preferences and Station_ID are not in the fragment.
            assertTrue(key, fragment.findPreference(key).isSelectable());
        }
        assertEquals(LICENCE_CODE, fragment.findPreference("Licence_Code").getSummary());
        assertEquals("Active", fragment.findPreference("Licence_Status").getSummary());
        assertEquals("NA", fragment.findPreference("Legal_Status_LastChecked").getSummary());
        assertFalse(fragment.findPreference("Licence_Code").isSelectable());
        assertNull(fragment.findPreference("Hidden_Preferences"));
        assertNull(fragment.findPreference("Station_ID"));

        ((EditTextPreference) fragment.findPreference("Refresh_Time")).setText("5");
        prefs.edit().putBoolean("isPackaging", true).apply();
        settings.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        // The changes make the result report SettingsChanged true.
        assertTrue(result.getBooleanExtra("SettingsChanged", false));

        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
        // The new Refresh_Time arms the timer at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // At 4 s there is no poll yet; at 5 s, the new Refresh_Time, a poll task is queued.
        assertFalse(tasks.hasQueuedTasks());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(tasks.hasQueuedTasks());
        press(main.getWindow().getDecorView(), app.getString(R.string.btn_Info));
        // With isPackaging on, Info names the station "Packaging".
        assertTrue(dialogToast().startsWith("Station: Packaging\n"));
    }

    @Test
    public void backWithoutAChangeReportsNoneAndPollingGoesOn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        password(main, "1111");
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class, opened).setup().get();
        settings.onBackPressed();
        Intent result = shadowOf(settings).getResultIntent();
        // Unchanged settings report false, and the 60-second polling still queues a task.
        assertFalse(result.getBooleanExtra("SettingsChanged", true));

        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(tasks.hasQueuedTasks());
    }

    private SetPreferenceActivity chooseStation() {
        SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class).setup().get();
        // The Choose Station button queues a request for the station list; drain runs it and shows
        // the chooser.
        assertTrue(press(settings.getWindow().getDecorView(), app.getString(R.string.btn_Choose_Station)));
        drain();
        return settings;
    }

    @Test
    public void theChosenStationIsStored() throws Exception {
        serve();
        SetPreferenceActivity settings = chooseStation();
        Dialog chooser = latestDialog();
        Spinner spinner = chooser.findViewById(R.id.sp_Station);
        // The two stations from serve's fixed list, Grill first.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Grill", spinner.getAdapter().getItem(0));
        // Selecting position 1 and confirming stores Bar's ID 2 and its name.
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        chooser.findViewById(R.id.btn_Confirm_Choose_Station).performClick();
        assertEquals("2", prefs.getString("Station_ID", "NA"));
        assertEquals("Bar", prefs.getString("Station_Name", "NA"));
        settings.onBackPressed();
        // Choosing a station counts as a settings change.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("SettingsChanged", false));
    }

    @Test
    public void cancellingTheChooserStoresNothing() throws Exception {
        serve();
        chooseStation();
        latestDialog().findViewById(R.id.btn_Cancel_Choose_Station).performClick();
        assertFalse(latestDialog().isShowing());
        // Cancelling closes the chooser: Station_ID keeps serve's 1 and Station_Name stays "Not
        // Set Yet".
        assertEquals("1", prefs.getString("Station_ID", "NA"));
        assertEquals("Not Set Yet", prefs.getString("Station_Name", "NA"));
    }

    @Test
    public void stationErrorsAreShown() throws Exception {
        serve();
        assertTrue(data.delete());
        chooseStation();
        // A missing data file shows the exception in a toast, and no chooser opens.
        assertTrue(toast(), toast().contains("FileNotFoundException"));
        assertNull(latestDialog().findViewById(R.id.sp_Station));

        offline();
        chooseStation();
        // Offline, the chooser gives the no-internet dialog instead.
        assertEquals(app.getString(R.string.Msg_No_Internet), dialogToast());
    }

    @Test
    public void infoShowsTheStationLicenceAndVersion() {
        prefs.edit().putString("Station_Name", "Grill").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        press(main.getWindow().getDecorView(), app.getString(R.string.btn_Info));
        String info = dialogToast();
        // The licence code sits on its own line after its label, and the version line is checked
        // too.
        assertTrue(info, info.startsWith("Station: Grill\nLicense Code: \n" + LICENCE_CODE + "\nLicense Status: Active\n"
                + "Licence Message: Subscription Active\nV 2.9.0 B 9\n"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_Close));
    }
}
