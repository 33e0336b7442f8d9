/*
 * Asks the licensing service for the current status of the stored licence code on this device and
 * returns its Code and Desc. Check posts the licence code, the device token and the service ID
 * "KDS", then ParseMasters reads the XML reply. Values collect in a local ContentValues that
 * becomes callResult when a response element closes; if none closes, the empty instance created by
 * Check is returned.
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

class LicenceCheck {

    private ContentValues callResult;

    ContentValues Check(Context iContext) {
        callResult = new ContentValues();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(iContext);
        // Missing preferences are sent as "0".
        String Licence_Code = sp.getString("Licence_Code","0");
        String DeviceToken = sp.getString("firebase_Token", "0");

        // Request parameters
        HashMap<String, String> PE = new HashMap<>();
        PE.put("Licence_Code", Licence_Code);
        PE.put("Device_Token", DeviceToken);
        PE.put("Service_ID","KDS");
        String URL = "http://licensing.example/jasmineservices/LicencingAPI.asmx/CheckLicenceStatus";
        String result = new PostCall().performPostCall(URL, PE);

        ParseMasters(result);
        return callResult;
    }

    private void ParseMasters(String iResult) {

        // Collects Code and Desc; it is replaced whenever a root element opens.
        ContentValues cv = new ContentValues();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser Xml = factory.newPullParser();

            InputStream stream = new ByteArrayInputStream(iResult.getBytes(StandardCharsets.UTF_8));
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf8"), 8192);

            Xml.setInput(reader);

            int eventType = Xml.getEventType();
            String targetTag = "";
            String tagText = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                targetTag = Xml.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // Opening root drops any Code or Desc collected before it.
                        if (targetTag.equalsIgnoreCase("root")) {
                            // Start fresh values for the root element
                            cv = new ContentValues();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        tagText = Xml.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (targetTag.equalsIgnoreCase("response")) {
                            // callResult now refers to the same object as cv, so a Code or Desc
                            // put into cv later still reaches the caller unless a new root
                            // replaces cv.
                            callResult = cv;
                        } else if (targetTag.equalsIgnoreCase("Code")) {
                            cv.put("Code", tagText);
                        } else if (targetTag.equalsIgnoreCase("Desc")) {
                            cv.put("Desc", tagText);
                        }
                        break;
                    default:
                        break;
                }
                eventType = Xml.next();
            }

        } catch (Exception e) {
            // The failure is only logged; callResult keeps its last value and may lack Code and
            // Desc.
            Log.e("Check License", "Parsing Failed", e);
        }
    }
}
