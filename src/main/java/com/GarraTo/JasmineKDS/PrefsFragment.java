/*
 * Shows the settings screen from R.xml.preferences, with the Hidden_Preferences category taken off
 * the visible screen. The summaries of four licence entries are filled with their saved string
 * values, or NA when nothing is saved.
 */
package com.GarraTo.JasmineKDS;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public class PrefsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen screen = getPreferenceScreen();
        PreferenceCategory Hidden_Preferences = findPreference("Hidden_Preferences");
        // Removing the category only hides it from this screen; the values stored under its keys
        // stay in shared preferences.
        screen.removePreference(Hidden_Preferences);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        findPreference("Licence_Code").setSummary(prefs.getString("Licence_Code", "NA"));
        findPreference("Licence_Status").setSummary(prefs.getString("Licence_Status", "NA"));
        findPreference("Licence_Message").setSummary(prefs.getString("Licence_Message", "NA"));
        findPreference("Legal_Status_LastChecked").setSummary(prefs.getString("Legal_Status_LastChecked", "NA"));
    }

}
