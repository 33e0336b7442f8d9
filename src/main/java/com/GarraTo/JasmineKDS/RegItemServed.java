/*
 * Tells the server that order details are served and returns its answer as ContentValues.
 * RegServed reads the server address and the customer, restaurant and outlet ids from default
 * shared preferences. It posts them with Details_IDs through PostCall, then ParseIncomingXML
 * copies the Code and Desc texts of the reply into callResult.
 */
package com.GarraTo.JasmineKDS;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class RegItemServed {

    private ContentValues callResult;

    /**
     * Runs network I/O on the calling thread, so it must not run on the main thread, where Android
     * throws NetworkOnMainThreadException. callResult is reset to empty on each call, so a reply
     * that fails to parse or has no response element returns an empty result.
     */
    ContentValues RegServed(Context ctx, String Details_IDs) {
        callResult = new ContentValues();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String Server_URL = prefs.getString("Server_URL", "NA");
        String Customer_ID = prefs.getString("Customer_ID", "0");
        String Restaurant_ID = prefs.getString("Restaurant_ID", "0");
        String Outlet_ID = prefs.getString("Outlet_ID", "0");

        String webMethName = "RegisterOrdersDetailsAsServed";
        // No slash is added between the parts, so the saved server URL must end with one. With the
        // default NA the URL has no protocol, and PostCall returns its error envelope.
        String targetURL = Server_URL + "KitchenTabletAPI.asmx/" + webMethName;
        HashMap<String, String> postDataParams = new HashMap<>();
        postDataParams.put("Customer_ID", Customer_ID);
        postDataParams.put("Restaurant_ID", Restaurant_ID);
        postDataParams.put("Outlet_ID", Outlet_ID);
        postDataParams.put("Details_IDs", Details_IDs);
        PostCall post = new PostCall();
        String xmlResult = post.performPostCall(targetURL, postDataParams);

        ParseIncomingXML(xmlResult);

        return callResult;
    }

    private void ParseIncomingXML(String data) {
        ContentValues dataRow = new ContentValues();

        try {
            //factory
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();

            //parser
            XmlPullParser parser = parserFactory.newPullParser();

            //Set parser input
            InputStream stream = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
            parser.setInput(new BufferedReader(new InputStreamReader(stream, "utf8"), 8192));

            int eventType = parser.getEventType();
            String currentTag = "";
            String text = "";

            // Only the last text seen is kept. When Code or Desc closes, that text is stored under
            // the same key, and closing response publishes the row. For example,
            // <root><response><Code>Error</Code><Desc>500 - x</Desc></response></root> gives
            // Code=Error and Desc=500 - x.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                currentTag = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (currentTag.equalsIgnoreCase("root")) {
                            dataRow = new ContentValues();
                        }
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (currentTag.equalsIgnoreCase("response")) {
                            callResult = dataRow;
                        } else if (currentTag.equalsIgnoreCase("Code")) {
                            dataRow.put("Code", text);
                        } else if (currentTag.equalsIgnoreCase("Desc")) {
                            dataRow.put("Desc", text);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("Reg Details", "Parsing Failed", e);
        }
    }

}
