/*
 * Decides whether to show a badge of orders waiting on the server. It counts the order headers
 * stored locally and asks the server for its count for this station, or for packaging when the
 * isPackaging preference is set, then compares the two. The pull parser reads the XML reply's
 * Code, Desc and Qty elements into callResult and Qty_Server. ShowCounter and CounterBadge are
 * added to the returned ContentValues only when Code is OK, in any letter case.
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

class GetOrdersCount {

    private ContentValues callResult;
    /**
     * Reset to 0 at the start of each GetCount, so a reply without Qty never reuses an older
     * count.
     */
    private int Qty_Server;

    ContentValues GetCount(final Context context) {
        this.callResult = new ContentValues();
        Qty_Server = 0;

        DatabaseAdapter db = new DatabaseAdapter(context);
        // A read-only open is enough, since only a count is taken.
        db.openForRead();
        int Qty_Device = db.GetTableCount("tbl_OrdersMaster");
        db.close();
        Log.d("Masters", "On Station: " + Qty_Device);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String Server_URL = sharedPreferences.getString("Server_URL", "NA");
        String Customer_ID = sharedPreferences.getString("Customer_ID", "0");
        String Restaurant_ID = sharedPreferences.getString("Restaurant_ID", "0");
        String Outlet_ID = sharedPreferences.getString("Outlet_ID", "0");
        String Station_ID = sharedPreferences.getString("Station_ID", "0");
        boolean isPackaging = sharedPreferences.getBoolean("isPackaging", false);
        Log.d("isPackaging", String.valueOf(isPackaging));
//        Compose call to server.
        String url = Server_URL + "KitchenTabletAPI.asmx/GetOrdersCountForStation";
        // Packaging mode swaps the endpoint; the parameters stay the same.
        if (isPackaging) url = Server_URL + "KitchenTabletAPI.asmx/GetOrdersCountForPackaging";

        HashMap<String, String> params = new HashMap<>();

        params.put("Customer_ID", Customer_ID);
        params.put("Restaurant_ID", Restaurant_ID);
        params.put("Outlet_ID", Outlet_ID);
        params.put("Station_ID", Station_ID);

//       Get Server Response.
        String incoming_xml = new PostCall().performPostCall(url, params);

//        Parse Incoming XML.
        ParseIncomingXML(incoming_xml);

        Log.d("Call Result","Code:" + this.callResult.getAsString("Code"));
        Log.d("Call Result","Desc:" + this.callResult.getAsString("Desc"));
        Log.d("Call Result", "On Server:" + Qty_Server);

        // Without an OK code no counter keys are set, so the caller gets only Code and Desc.
        if ("OK".equalsIgnoreCase(this.callResult.getAsString("Code")))
            if (this.Qty_Server == 0) {
                this.callResult.put("ShowCounter", "False");
                this.callResult.put("CounterBadge", "0");
            } else if (this.Qty_Server <= Qty_Device) {
                this.callResult.put("ShowCounter", "False");
                this.callResult.put("CounterBadge", "0");
            } else {
                this.callResult.put("ShowCounter", "True");
                // The badge is the difference: server 7 and device 5 give ShowCounter "True" and
                // CounterBadge "2"; server 5 and device 5 give "False" and "0".
                this.callResult.put("CounterBadge", String.valueOf(this.Qty_Server - Qty_Device));
            }

        return this.callResult;
    }

    private void ParseIncomingXML(String incoming_xml) {
        try {
            XmlPullParserFactory myParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = myParserFactory.newPullParser();
            InputStream is = new ByteArrayInputStream(incoming_xml.getBytes(StandardCharsets.UTF_8));
            myParser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));
            int event = myParser.getEventType();
            String lastTextValue = "";

            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        lastTextValue = "";
                        // Master_Qty is matched but does nothing at either its start or its end,
                        // so its children are handled by their own end tags.
                        if (name.equalsIgnoreCase("Master_Qty")) {}
                        break;
                    // Qty must be a decimal integer. Anything else makes parseInt throw, which
                    // ends parsing with an Error.
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Master_Qty")) {}
                        else if (name.equalsIgnoreCase("Code"))
                            this.callResult.put("Code",lastTextValue);
                        else if (name.equalsIgnoreCase("Desc"))
                            this.callResult.put("Desc",lastTextValue);
                        else if (name.equalsIgnoreCase("Qty"))
                            this.Qty_Server = Integer.parseInt(lastTextValue);
                        break;
                    case XmlPullParser.TEXT:
                        // Text is kept until the next start tag clears it, so each end tag reads
                        // the text inside its own element.
                        lastTextValue = myParser.getText();
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception ex) {
            // On failure the caller gets an Error, so no counter keys are set.
            Log.e("Get Masters Qty", "Parsing Failed", ex);
            this.callResult.put("Code", "Error");
            this.callResult.put("Desc", ex.toString());
        }
    }
}
