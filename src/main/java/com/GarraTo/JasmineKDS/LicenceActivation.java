/*
 * Activates a licence code for this device with the licensing service and returns the fields the
 * service sends back. Activate posts the code together with the stored device token, the device
 * info and the service ID "KDS". ParseResponse then copies each recognised element of the XML
 * reply into callResult, which Activate created, under a key of the same name. Parsing failures
 * are only logged, so the caller receives whatever fields were read before the failure, possibly
 * none.
 */
package com.GarraTo.JasmineKDS;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

class LicenceActivation {

    /**
     * Filled by ParseResponse and returned by Activate; a new instance is made on each Activate
     * call.
     */
    private ContentValues callResult;

    ContentValues Activate(Context ctx , String licenceCode){

        callResult = new ContentValues();
        // A missing token or device info is sent as the literal "NA".
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        String DeviceToken = sp.getString("firebase_Token","NA");
        String Device_Info = sp.getString("Device_Info","NA");

        HashMap<String, String> PE = new HashMap<>();
        PE.put("Licence_Code",licenceCode);
        PE.put("Device_Token",DeviceToken);
        PE.put("Device_Info",Device_Info);
        PE.put("Service_ID","KDS");
        String URLAddress = "http://licensing.example/jasmineservices/LicencingAPI.asmx/ActivateLicence";
        String result = new PostCall().performPostCall(URLAddress, PE);
        // Logs the full reply text at debug level.
        Log.d("LicenceActivation" , result);
        ParseResponse(result);

        return callResult;
    }

    private void ParseResponse(String iResultXML)
    {
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser Xml = factory.newPullParser();

            InputStream stream = new ByteArrayInputStream(iResultXML.getBytes(StandardCharsets.UTF_8));
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf8"), 8192);

            Xml.setInput(reader);

            // tagText is not cleared at start tags, so an element with no text takes the last text
            // event seen, which can be whitespace between tags.
            int eventType = Xml.getEventType();
            String targetTag = "";
            String tagText = "";

            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                targetTag = Xml.getName();
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // Opening a Licence element changes no state; both paths only break.
                        if (targetTag.equalsIgnoreCase("Licence"))
                        {
                            break;
                        }
                        break;

                    case XmlPullParser.TEXT:
                        tagText = Xml.getText();
                        break;

                    case XmlPullParser.END_TAG:
                        // The closing Licence element is matched first so that it falls through
                        // none of the field branches.
                        if (targetTag.equalsIgnoreCase("Licence"))
                        {
                            // Closing Licence element carries no value
                        }
                        else if (targetTag.equalsIgnoreCase("Code"))
                        {
                            // A repeated element overwrites the earlier value under the same key.
                            callResult.put("Code",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Desc"))
                        {
                            callResult.put("Desc",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Customer_ID"))
                        {
                            callResult.put("Customer_ID",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Restaurant_ID"))
                        {
                            callResult.put("Restaurant_ID",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Restaurant_Name_PL"))
                        {
                            callResult.put("Restaurant_Name_PL",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Outlet_ID"))
                        {
                            callResult.put("Outlet_ID",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Outlet_Name_PL"))
                        {
                            callResult.put("Outlet_Name_PL",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Service_Name"))
                        {
                            callResult.put("Service_Name",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Subscription_Status"))
                        {
                            callResult.put("Subscription_Status",tagText);
                        }
                        else if (targetTag.equalsIgnoreCase("Subscription_Message"))
                        {
                            callResult.put("Subscription_Message",tagText);
                        }

                        break;

                    default:
                        break;
                }
                // Advances to the next event until END_DOCUMENT ends the loop.
                eventType = Xml.next();
            }
        }
        catch (Exception ex)
        {
            // Only the message is logged; no Code "Error" is set, so callers see missing keys
            // rather than an error code.
            Log.e("LicenceActivation" , "Parsing Error " + ex.getMessage());
        }
    }
}
