/*
 * A settings screen that hosts PrefsFragment and reports on back whether any preference changed
 * while it was in the foreground. It also lets the user pick the kitchen station.
 * Go_Choose_Station checks the network and starts GetStations, which fetches station data through
 * GetKitchenStations on a worker thread. On an OK code, ShowStationChooserDialog lists the
 * stations from the local tbl_KitchenStations table in a spinner. Confirming writes the chosen ID
 * and name through UpdateStationID. The Temp_Station_* fields carry the spinner choice from the
 * selection listener to that write.
 */
package com.GarraTo.JasmineKDS;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

public class SetPreferenceActivity extends FragmentActivity {
    /**
     * Only ever moves from false to true, via the listener, and is read once when the screen is
     * left with back.
     */
    private boolean SettingsChanged;
    /**
     * Reset on each station request, overwritten on the worker thread in doInBackground, then read
     * on the UI thread in onPostExecute.
     */
    private ContentValues getStationsCallResults;
    private SharedPreferences sharedPref;
    private ProgressDialog pd;
    /**
     * The station picked in the spinner but not yet saved; only UpdateStationID copies it, with
     * Temp_Station_Name, into preferences.
     */
    private String Temp_Station_ID;
    private String Temp_Station_Name;

    // Marks the settings as changed whenever any preference is modified
     SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            SettingsChanged = true;
        }
    };



    public SetPreferenceActivity() {
        SettingsChanged = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Replacing into android.R.id.content lets the preference fragment fill the window without
        // a layout of its own.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new PrefsFragment()).commit();
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so changes made while the screen is paused
        // do not set the flag; the listener is kept in a field because SharedPreferences holds
        // registered listeners weakly.
        this.sharedPref.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.sharedPref.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onBackPressed() {
        // The Settings Activity will return that tell the Main Activity that the settings has been changed.
        Intent resultIntent = new Intent();
        // Always RESULT_OK; the caller must read the SettingsChanged extra to know whether
        // anything was modified.
        resultIntent.putExtra("SettingsChanged", this.SettingsChanged);
        setResult(Activity.RESULT_OK, resultIntent);
        // finish is called directly so the result set above is delivered.
        finish();
    }

    public void Go_Choose_Station(View view) {
        if (!Common.isNetworkAvailable(SetPreferenceActivity.this)) {
            Common.ShowDialogToast(SetPreferenceActivity.this, this.getString(R.string.Msg_No_Internet));
            return;
        }

        // Init the ContentValues
        this.getStationsCallResults = new ContentValues();
        // execute returns at once; the chooser dialog only appears later, from onPostExecute, and
        // only on success.
        new GetStations().execute();

        Log.d("Choose Station", "Clicked");

    }

    private void ShowStationChooserDialog() {
        // A one-element array lets the anonymous button listeners clear the dialog reference while
        // the variable itself stays effectively final.
        final Dialog[] chooseStationDialog = {new Dialog(this)};
        chooseStationDialog[0].requestWindowFeature(Window.FEATURE_NO_TITLE);
        chooseStationDialog[0].setContentView(R.layout.dialog_choose_station);
        chooseStationDialog[0].getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        chooseStationDialog[0].getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final Spinner spinner = chooseStationDialog[0].findViewById(R.id.sp_Station);
        final ArrayList<String> stations_IDs = new ArrayList<>();
        final ArrayList<String> stations_Names = new ArrayList<>();
        Button btn_Confirm = chooseStationDialog[0].findViewById(R.id.btn_Confirm_Choose_Station);
        Button btn_Cancel = chooseStationDialog[0].findViewById(R.id.btn_Cancel_Choose_Station);

        // Open the station Data from DB
        DatabaseAdapter databaseAdapter = new DatabaseAdapter(this);
        databaseAdapter.openForRead();
        Cursor cursor = databaseAdapter.GetTableData("tbl_KitchenStations");

        if (cursor.moveToFirst()) {
            // Add Item to the Main Array
            do {
                // The ID and name lists are filled in step, so a spinner position indexes both to
                // the same row.
                stations_IDs.add(cursor.getString(cursor.getColumnIndex("Station_ID")));
                stations_Names.add(cursor.getString(cursor.getColumnIndex("Station_Name")));
            } while (cursor.moveToNext());
        }

        // Close the Cursor
        cursor.close();

        // Close the database as no need
        databaseAdapter.close();

        // Fill the spinner
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout_white, stations_Names) {
            // Both overrides call super.getView, so drop-down rows are inflated from the same
            // white spinner layout as the closed spinner.
            @Override
            public TextView getView(int position, View convertView, ViewGroup parent) {
                return (TextView) super.getView(position, convertView, parent);
            }

            @Override
            public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
                return (TextView) super.getView(position, convertView, parent);
            }
        };

        // Specify the layout to use when the list of choices appears
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(0);
        // Set the first item as the default selection
        Temp_Station_ID = stations_IDs.get(0);
        Temp_Station_Name = stations_Names.get(0);

        Log.d("Selected_Station_ID",Temp_Station_ID);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Temp_Station_ID = stations_IDs.get(position);
                Temp_Station_Name = stations_Names.get(position);
                Log.d("Selected_Station_ID", Temp_Station_ID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 chooseStationDialog[0].dismiss();
                 chooseStationDialog[0] = null;
                 // Update the Station ID
                UpdateStationID();
            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 chooseStationDialog[0].dismiss();
                 chooseStationDialog[0] = null;
            }
        });

        chooseStationDialog[0].show();
    }

    /**
     * Writes to the default preferences file that the change listener watches, so while the screen
     * is resumed a confirmed station also marks the settings as changed. apply updates memory at
     * once and persists in the background.
     */
    private void UpdateStationID() {
        SharedPreferences settings = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("Station_ID", Temp_Station_ID);
        editor.putString("Station_Name", Temp_Station_Name);
        editor.apply();
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
     * dialog covers the whole request and cannot be cancelled by touch or back.
     */
    private class GetStations extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SetPreferenceActivity.this);
            pd.setTitle(getString(R.string.Msg_Loading));
            pd.setMessage("Getting Stations Names From Server");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            GetKitchenStations getKitchenStations = new GetKitchenStations();
            getStationsCallResults = getKitchenStations.GetStations(SetPreferenceActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // Only the exact code "OK" opens the chooser; any other code shows the service's Desc
            // text as a toast and leaves the station unchanged.
            if (getStationsCallResults.getAsString("Code").equals("OK")) {
                ShowStationChooserDialog();
            }else{
                Common common = new Common();
                common.ShowToast(SetPreferenceActivity.this, getStationsCallResults.getAsString("Desc"));
            }
        }
    }
}
