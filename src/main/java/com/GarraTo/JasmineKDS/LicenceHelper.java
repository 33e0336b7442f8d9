/*
 * Decides from stored preferences whether the licence counts as valid, and starts background
 * rechecks with the licensing service. getLicenceStatus returns a status and a display message:
 * Invalid when no licence code is stored, OK when the stored status is Active, and otherwise
 * Invalid with the stored status, message and code. A recheck runs on an AsyncTask when an Active
 * status was last confirmed more than 60 minutes ago, and on every call while the status is not
 * Active. The task writes its outcome back to the same preferences, so the result shows up only on
 * a later call.
 */
package com.GarraTo.JasmineKDS;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LicenceHelper {
    /**
     * Holds the context from the most recent getLicenceStatus call.
     */
    Context ctx;

    @SuppressLint("LongLogTag")
    public ContentValues getLicenceStatus(Context iCtx) {

        ctx = iCtx;

        // These defaults are replaced in every branch below.
        ContentValues licenceInfo = new ContentValues();
        licenceInfo.put("Licence_Status", "Unknown");
        licenceInfo.put("Licence_Message", "\n" +
                "Licence Status" +
                "\n\n" +
                "We Could Not Check For Licence Status" +
                "\n" +
                "Please Contact Account Manager");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String vendor_ID = sp.getString("Licence_Code", "NA");
        String License = sp.getString("Licence_Status", "NA");
        String Message = sp.getString("Licence_Message", "NA");
        // Expected as yyyy-MM-dd HH:mm:ss; the default "NA" fails to parse and counts as 1000
        // minutes, which triggers a recheck.
        String LegalLastChecked = sp.getString("Legal_Status_LastChecked", "NA");

        // No stored code means Invalid, and no recheck is started.
        if( vendor_ID.equals("NA")){
            licenceInfo.put("Licence_Status", "Invalid");
            licenceInfo.put("Licence_Message", "\n" +
                    "Licence Status" +
                    "\n\n" +
                    "Licence was not found!" +
                    "\n" +
                    "Please Contact Account Manager");

        } else if (License.equalsIgnoreCase("Active")) {
            // The stored status must equal "Active", ignoring case, and this is the value the
            // recheck stores from the server's Code.
            Log.d("Licence Checker", "Found Active Licence");
            long elapsedMins = GetElapsedMinutes(LegalLastChecked);
            // For example, last checked at 10:00 and now 11:05 gives 65 minutes, so a recheck
            // starts; exactly 60 does not.
            if (elapsedMins > 60) {
                Log.d("Licence Checker", "Last Check more than 60 minutes");
                new checkLicenceAgainThread().execute(ctx, LegalLastChecked);
            }

            // OK is returned at once even while a recheck is pending.
            licenceInfo.put("Licence_Status", "OK");
            licenceInfo.put("Licence_Message", "Everything is OK");

        }else{
            Log.d("Licence Checker", "Found NON Active Licence");
            licenceInfo.put("Licence_Status", "Invalid");
            // The message shows the stored status, the stored message and the licence code on
            // separate lines.
            String  iMessage = String.format("" +
                    "\n" +
                    "Licence Status" +
                    "\n\n" +
                    "%s" +
                    "\n" +
                    "%s" +
                    "\n" +
                    "%s" , License,Message,vendor_ID);

            licenceInfo.put("Licence_Message", iMessage);
            // The last-checked date is passed so that the task can count offline days from it.
            new checkLicenceAgainThread().execute(ctx, LegalLastChecked);
        }

        return licenceInfo;
    }

    @SuppressLint("SimpleDateFormat")
    private long GetElapsedMinutes(String prevDate) {

        // Integer division truncates, so 119 seconds gives 1 minute; a date in the future gives a
        // negative value and no recheck.
        long diffInMins = 0;
        Date prevdate;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        try {
            prevdate = fmt.parse(prevDate);
            Date today = new Date();
            long diff = today.getTime() - prevdate.getTime();
            diffInMins = diff / 60000;

        } catch (ParseException e) {
            // An unparseable date counts as 1000 minutes so that the caller rechecks.
            diffInMins = 1000;
            Log.d("Licence Checker", "Failed to Parse Supplied Date" + "\n" + e.getMessage());
        }

        return diffInMins;
    }

    /**
     * Being static, the task keeps no reference to the helper; it takes the context as params[0]
     * and the last-checked date string as params[1].
     */
    private static class checkLicenceAgainThread extends AsyncTask<Object, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {

            Context ctx = (Context) params[0];
            String date = (String) params[1];

            Log.d("Licence Checker", "Checking Licence Again");
            if( Common.isNetworkAvailable(ctx)) {
                Log.d("Licence Checker", "We Have Network");
                // The status call runs synchronously on the background thread.
                ContentValues licenceData = new LicenceCheck().Check(ctx);
                // An "Error" code leaves the stored status untouched; any other Code is stored as
                // Licence_Status and the date is refreshed.
                if(!licenceData.getAsString("Code").equals("Error")){
                    Log.d("Licence Checker", "Response From Server - Code" + licenceData.getAsString("Code"));
                    Log.d("Licence Checker", "Response From Server - Desc" + licenceData.getAsString("Desc"));
                    updatePreference(ctx, licenceData.getAsString("Code"),licenceData.getAsString("Desc"), true);
                }else{
                    Log.d("Licence Checker", "Something went wrong while connecting to the server:" + "\n" + licenceData.getAsString("Desc"));
                }
            } else {
                Log.d("Licence Checker", "Network is Off!");
                // With no network, the date is not refreshed, so the day count keeps growing from
                // the last successful check.
                long days = getElapsedDays(date);
                Log.d("Licence Checker", "Days Elapsed from Last Check:" + days);
                // Truncated days: 2 days 23 hours gives 2 and keeps the status, while 3 days marks
                // the licence Invalid.
                if (days > 2) {
                    Log.d("Licence Checker", "Last Check more than 2 Days");

                    updatePreference(ctx, "Invalid",
                            "We could not check your licence status" +
                                    "\n" +
                                    "Please connect the tablet to internet"
                            , false);
                }
            }

            return null;
        }

        /**
         * apply writes asynchronously; getLicenceStatus reads the new values on its next call.
         */
        private void updatePreference(Context iCtx, String iCode, String iMessage , boolean updateDate) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(iCtx).edit();
            editor.putString("Licence_Status", iCode);
            editor.putString("Licence_Message", iMessage);
            if(updateDate){
                // This stamp is later parsed as yyyy-MM-dd HH:mm:ss, so Common.getDeviceDate must
                // produce that form.
                editor.putString("Legal_Status_LastChecked", Common.getDeviceDate());
            }
            editor.apply();
            Log.d("Licence Checker", "Licence Status Updated into Preference");
        }

        @SuppressLint("SimpleDateFormat")
        private long getElapsedDays(String prevDate) {

            long diffInDays = 0;
            Date prevdate;
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

            try {
                prevdate = fmt.parse(prevDate);
                Date today = new Date();
                long diff = today.getTime() - prevdate.getTime();
                // Divides by 86,400,000 milliseconds per day, truncating.
                diffInDays = diff / (24 * 60 * 60 * 1000);

            } catch (ParseException e) {
                e.printStackTrace();
                // An unparseable date counts as 1000 days, so the offline path marks the licence
                // Invalid.
                diffInDays = 1000;
                Log.d("Licence Checker", "Failed to Parse Supplied Date" + "\n" + e.getMessage());
            }

            return diffInDays;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
}
