/*
 * Reports a master order as served to the kitchen web service and returns the service's reply as
 * Code and Desc values. RegServed reads the server URL and the customer, restaurant, outlet and
 * station IDs from default shared preferences and picks the packaging or the station endpoint. It
 * then posts them through PostCall and hands the reply text to ParseIncomingXML. The parser writes
 * into the shared callResult field, which RegServed returns. callResult is reset at the start of
 * each call, so a reply that cannot be parsed yields an empty ContentValues.
 */
package com.GarraTo.JasmineKDS;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegOrderServed{
    /**
     * Replaced with an empty set by RegServed on each call, and by ParseIncomingXML only when a
     * closing response tag is reached; it stays empty if the reply has no such tag or parsing
     * throws.
     */
    private ContentValues callResult;

    ContentValues RegServed(Context context, long masterID) {
        callResult = new ContentValues();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Get the xml/preferences.xml preferences
        String Server_URL = settings.getString("Server_URL", "NA");
        String Customer_ID = settings.getString("Customer_ID", "0");
        String Restaurant_ID = settings.getString("Restaurant_ID", "0");
        String Outlet_ID = settings.getString("Outlet_ID", "0");
        String Station_ID = settings.getString("Station_ID", "0");
        // The stored server URL is prefixed as-is, so it must already end with a slash for the
        // method path to join correctly.
        String Service_URL = Server_URL + "KitchenTabletAPI.asmx/RegisterMasterAsServedForStation";
        boolean isPackaging = settings.getBoolean("isPackaging", false);

        // The packaging flag only swaps the endpoint; the same five form fields, Station_ID
        // included, are posted either way.
        if (isPackaging) {
            // This is packaging station
            Service_URL = Server_URL + "KitchenTabletAPI.asmx/RegisterMasterAsServedForPackaging";
        }


        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("Customer_ID", Customer_ID);
        postDataParams.put("Restaurant_ID", Restaurant_ID);
        postDataParams.put("Outlet_ID", Outlet_ID);
        postDataParams.put("Station_ID", Station_ID);
        // The order ID goes out as its decimal string, e.g. 1234 becomes "1234".
        postDataParams.put("Master_ID", String.valueOf(masterID));


        // Call the post call
        PostCall postCall = new PostCall();
        String webResponse = postCall.performPostCall(Service_URL, postDataParams);

        ParseIncomingXML(webResponse);

        return callResult;
    }

    /**
     * Pull-parses the reply and keeps the most recent text event, storing it under Code or Desc
     * when their end tags close. dataRow is published to callResult only at the response end tag.
     * Any exception, including one from a null reply reaching getBytes, is logged and leaves
     * callResult as RegServed set it.
     */
    private void ParseIncomingXML(String webResponseToParse) {
        ContentValues dataRow = new ContentValues();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            ByteArrayInputStream stream = new ByteArrayInputStream(webResponseToParse.getBytes(StandardCharsets.UTF_8));

            // The reply string is encoded to UTF-8 bytes and read back through a UTF-8 reader, so
            // the parser sees the same characters the string held.
            parser.setInput(new BufferedReader(new InputStreamReader(stream, "utf8"), 8192));
            int eventType = parser.getEventType();
            String currentTag;
            String currentText = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // For TEXT events getName returns null, and currentTag is only dereferenced in the
                // tag cases.
                currentTag = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A root start tag discards any Code or Desc collected before it.
                        if (currentTag.equalsIgnoreCase("root")) {
                            dataRow = new ContentValues();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        currentText = parser.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        if(currentTag.equalsIgnoreCase("response")){
                           // At the end of the web service add to the contentValues
                            callResult = dataRow;

                        } else if (currentTag.equalsIgnoreCase("Code")) {
                            dataRow.put("Code", currentText);
                        } else if (currentTag.equalsIgnoreCase("Desc")) {
                            dataRow.put("Desc", currentText);
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            Log.e("Reg Master", "Parsing Failed", e);
        }
    }

}
