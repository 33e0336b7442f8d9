/*
 * A start-up screen that prepares preferences and the database, then either asks for a licence
 * code or opens MainActivity after a short delay. LoadSettings sets isFirstRun and Licence_Code,
 * and GenerateFirebaseToken and GetDeviceInfo depend on isFirstRun, so they must run after it. On
 * a first run with no stored licence, the activation dialog starts ActivateLicenceCode. A
 * successful activation saves the account IDs and licence status, marks isFirstRun False and calls
 * recreate. onCreate then runs again and takes the timed path to MainActivity. The handler and
 * runnable are fields so that onDestroy can cancel the pending start.
 */
package com.GarraTo.JasmineKDS;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

public class SplashActivity extends AppCompatActivity {

    private ProgressDialog pd;
    /**
     * The initial "True" is overwritten by LoadSettings before onCreate reads it.
     */
    private String isFirstRun = "True";
    /**
     * Supplied_Licence_Code keeps the last typed code across dialog reopenings so the field can be
     * prefilled; Licence_Code is the stored value, "NA" when none was saved.
     */
    private String Licence_Code, Supplied_Licence_Code;
    /**
     * Replaced in doInBackground with the activation result and read in onPostExecute.
     */
    private ContentValues postingResult;
    private ContentValues appSettingsResults;
    private Handler handler;
    private Runnable runnable;
    TextView tv_Download_Status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Load the default preferences in to preference
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        DatabaseAdapter databaseAdapter = new DatabaseAdapter(getApplicationContext());
        databaseAdapter.open();
        databaseAdapter.close();

        tv_Download_Status = findViewById(R.id.tv_Download_Status);
        tv_Download_Status.setText("");
        // Must run before the two calls below, which only act when isFirstRun is "True".
        LoadSettings();
        GenerateFirebaseToken();
        GetDeviceInfo();

        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        };


        // Both conditions are needed: a first run that already has a stored licence takes the
        // timed path. Without a network connection only a message is shown, no timer is posted,
        // and the screen stays open.
        if (isFirstRun.equalsIgnoreCase("True") && Licence_Code.equalsIgnoreCase("NA")) {
            if (Common.isNetworkAvailable(this)) {
                Show_Activation_Dialog();
            } else {
                Common.ShowDialogToast(this, getString(R.string.Msg_No_Internet));
            }
        } else {
            // MainActivity opens after 2000 ms, and the splash finishes so back does not return to
            // it.
            handler.postDelayed(runnable, 2000);
        }

    }


    @Override
    protected void onDestroy() {
        // Leaving during the delay must not open the main screen afterwards.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Runs on every launch while isFirstRun is "True", so until activation succeeds each launch
     * replaces firebase_Token with a new random UUID.
     */
    private void GenerateFirebaseToken() {
        if (isFirstRun.equalsIgnoreCase("True")) {
            String deviceUniqueToken = UUID.randomUUID().toString();
            Log.d("Generated Token", deviceUniqueToken);
            // This will generate a random UUID and put in the shared preference on every first run
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("firebase_Token", deviceUniqueToken);
            editor.apply();
        }

    }

    /**
     * Validation failures call this again to build a fresh dialog, which is prefilled because
     * Supplied_Licence_Code already holds the trimmed text that was typed.
     */
    private void Show_Activation_Dialog() {
        if (!Common.isNetworkAvailable(this)) {
            new Common().ShowToast(this, getResources().getString(R.string.Msg_No_Internet));
            return;
        }

        final Dialog activateLicenceDialog = new Dialog(this);
        activateLicenceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activateLicenceDialog.setContentView(R.layout.dialog_activate_licence);
        activateLicenceDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final EditText edt_Licence_Code = activateLicenceDialog.findViewById(R.id.edt_Licence_Code);
        Button btn_Confirm = activateLicenceDialog.findViewById(R.id.btn_Confirm_Activation);
        Button btn_Cancel = activateLicenceDialog.findViewById(R.id.btn_Cancel_Activation);

        if (Supplied_Licence_Code != null && !Supplied_Licence_Code.trim().equalsIgnoreCase("")) {
            edt_Licence_Code.setText(Supplied_Licence_Code);
        }

        edt_Licence_Code.setFocusable(true);
        edt_Licence_Code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Posting defers the keyboard request until the field is attached and laid out;
                // requestFocus after show triggers this listener.
                edt_Licence_Code.post(new Runnable() {
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(edt_Licence_Code, InputMethodManager.SHOW_FORCED);
                    }
                });
            }
        });

        btn_Confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Supplied_Licence_Code = edt_Licence_Code.getText().toString().trim();
                // The code is trimmed first, so input that is only spaces counts as empty.
                if (Supplied_Licence_Code.equals("")) {
                    new Common().ShowToast(SplashActivity.this, "Licence Code is Empty");
                    Show_Activation_Dialog();
                    return;
                }

                // Exactly 36 characters after trimming are accepted; for example 35 or 37
                // characters are rejected and the dialog reopens.
                if (Supplied_Licence_Code.length() != 36) {
                    new Common().ShowToast(SplashActivity.this, "Licence Code should be 36 character");
                    Show_Activation_Dialog();
                    return;
                }

                // The dialog is closed before the task starts, and the failure branch in
                // onPostExecute opens a new one.
                activateLicenceDialog.dismiss();

                // Init the ContentValues
                postingResult = new ContentValues();
                postingResult.put("Code", "NA");
                postingResult.put("Desc", "NA");

                new ActivateLicenceCode().execute();

            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activateLicenceDialog.dismiss();

            }
        });

        activateLicenceDialog.show();
        edt_Licence_Code.requestFocus();
    }


    private class ActivateLicenceCode extends AsyncTask<Void, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SplashActivity.this);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.setMessage("Activating Licence, Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            LicenceActivation licenceActivation = new LicenceActivation();
            // Reads Supplied_Licence_Code on the worker thread; it was set on the UI thread before
            // execute, and the dialog that could change it is already dismissed.
            postingResult = licenceActivation.Activate(SplashActivity.this, Supplied_Licence_Code);
            return null;
        }

        @Override
        protected void onProgressUpdate(String... notification) {
            pd.setMessage(notification[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            if (postingResult.get("Code").equals("OK")) {
                Log.d("Customer_ID", postingResult.getAsString("Customer_ID"));
                Log.d("Restaurant_ID", postingResult.getAsString("Restaurant_ID"));
                Log.d("Outlet_ID", postingResult.getAsString("Outlet_ID"));
                Log.d("Restaurant_Name_PL", postingResult.getAsString("Restaurant_Name_PL"));
                Log.d("Outlet_Name_PL", postingResult.getAsString("Outlet_Name_PL"));
                Log.d("Service_Name", postingResult.getAsString("Service_Name"));
                Log.d("Subscription_Status", postingResult.getAsString("Subscription_Status"));
                Log.d("Subscription_Message", postingResult.getAsString("Subscription_Message"));

                // Update Preference
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor editor = settings.edit();
                // Storing "False" here makes the recreated onCreate skip the dialog, token and
                // device-info steps and take the timed path.
                editor.putString("isFirstRun", "False");
                editor.putString("Customer_ID", postingResult.getAsString("Customer_ID"));
                editor.putString("Restaurant_ID", postingResult.getAsString("Restaurant_ID"));
                editor.putString("Outlet_ID", postingResult.getAsString("Outlet_ID"));
                editor.putString("Licence_Code", Supplied_Licence_Code);
                editor.putString("Licence_Status", postingResult.getAsString("Subscription_Status"));
                editor.putString("Licence_Message", postingResult.getAsString("Subscription_Message"));
                // Records the device date of this successful check next to the licence status.
                editor.putString("Legal_Status_LastChecked", Common.getDeviceDate());
                editor.apply();

                // recreate runs onCreate again instead of starting MainActivity directly, so the
                // normal start-up path is reused.
                recreate();

            } else {
                // Show the activation dialog again
                Show_Activation_Dialog();
                // The failure is shown as code and description joined by a comma, for example
                // "ERR, reason", above the reopened dialog.
                Common.ShowDialogToast(SplashActivity.this, postingResult.getAsString("Code") + ", " + postingResult.getAsString("Desc"));
            }
        }
    }

    /**
     * On a first run only, builds one semicolon-separated "NAME: value" string from Build fields
     * and stores it as Device_Info.
     */
    private void GetDeviceInfo() {
        if (isFirstRun.equalsIgnoreCase("True")) {
            StringBuilder builder = new StringBuilder();
            builder.append("MODEL: " + Build.MODEL);
            builder.append(";ID: ").append(Build.ID);
            builder.append(";MANUFACTURER: ").append(Build.MANUFACTURER);
            builder.append(";BRAND: ").append(Build.BRAND);
            builder.append(";TYPE: ").append(Build.TYPE);
            builder.append(";USER: ").append(Build.USER);
            builder.append(";VERSION_CODES.BASE: ").append(Build.VERSION_CODES.BASE);
            builder.append(";VERSION.INCREMENTAL: ").append(Build.VERSION.INCREMENTAL);
            builder.append(";BOARD: ").append(Build.BOARD);
            builder.append(";HOST: ").append(Build.HOST);
            builder.append(";VERSION.RELEASE: ").append(Build.VERSION.RELEASE);
            builder.append(";");
            Log.d("Device Info", builder.toString());
            Log.d("Device Info Length", String.valueOf(builder.toString().length()));

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Device_Info", builder.toString());
            editor.apply();

        }

    }

    /**
     * "NA" is the read default that marks a missing value. A missing first-run flag becomes "True"
     * both in preferences and in the field, and a missing licence code stays "NA" for the check in
     * onCreate.
     */
    protected void LoadSettings() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Get first Run Status;
        isFirstRun = settings.getString("isFirstRun", "NA");



        // Get Licence Code Status;
        Licence_Code = settings.getString("Licence_Code", "NA");

        Log.d("isFirstRun", isFirstRun);

        // No first-run flag stored yet: mark this as the first run
        if (isFirstRun.equalsIgnoreCase("NA")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("isFirstRun", "True");
            editor.apply();
            isFirstRun = "True";
        }
    }
}
