/*
 * Reloads the local station list from the server. It empties tbl_KitchenStations, POSTs the
 * customer, restaurant and outlet IDs from default shared preferences, and parses the XML reply
 * with a pull parser. Each Station element becomes one inserted row of Station_ID and
 * Station_Name, while Code and Desc elements fill the ContentValues handed back to the caller.
 * Because the table is emptied before the request, a reply with no stations or a failed parse
 * leaves it empty or partly filled.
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

class GetKitchenStations {

    private String Table_Name = "tbl_KitchenStations";
    private Context context;
    /**
     * Filled during one GetStations call and returned by it; each call replaces it.
     */
    private ContentValues callResult;

    ContentValues GetStations(final Context context) {

        this.context = context;
        this.callResult = new ContentValues();

//       Clear Local DB Table.
        DatabaseAdapter db = new DatabaseAdapter(this.context);
        db.open();
        db.ClearTable(Table_Name);
        db.close();


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Missing preferences fall back to "NA" and "0", and these are still sent.
        String Server_URL = sharedPreferences.getString("Server_URL", "NA");
        String Customer_ID = sharedPreferences.getString("Customer_ID", "0");
        String Restaurant_ID = sharedPreferences.getString("Restaurant_ID", "0");
        String Outlet_ID = sharedPreferences.getString("Outlet_ID", "0");

//        Compose call to server.
        String url = Server_URL + "KitchenTabletAPI.asmx/GetKitchenStations";
        HashMap<String, String> params = new HashMap<>();

        params.put("Customer_ID", Customer_ID);
        params.put("Restaurant_ID", Restaurant_ID);
        params.put("Outlet_ID", Outlet_ID);

//       Get Server Response.
        String incoming_xml = new PostCall().performPostCall(url,params);

//        Parse Incoming XML.
        ParseIncomingXML(incoming_xml);

        // Code and Desc are absent from the result when the reply has no such elements and parsing
        // succeeds.
        return this.callResult;
    }

    private void ParseIncomingXML(String incoming_xml) {
        // Created outside the loop so that field values seen before any Station tag still have a
        // row to land in; each Station start tag replaces it.
        ContentValues dataRow = new ContentValues();
        try {
            XmlPullParserFactory myParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = myParserFactory.newPullParser();
            // A null reply throws here, inside the try, and comes back as Code Error.
            InputStream is = new ByteArrayInputStream(incoming_xml.getBytes(StandardCharsets.UTF_8));
            myParser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));
            int event = myParser.getEventType();
            String lastTextValue = "";
            while (event != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events, but the name is read only in the tag branches.
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        lastTextValue = "";
                        // Tag names match in any letter case.
                        if (name.equalsIgnoreCase("Station")) {
                            dataRow = new ContentValues();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Station"))
                            WriteDataRow(dataRow);
                        else if (name.equalsIgnoreCase("Code"))
                            this.callResult.put("Code",lastTextValue);
                        else if (name.equalsIgnoreCase("Desc"))
                            this.callResult.put("Desc",lastTextValue);
                        else if (name.equalsIgnoreCase("Station_ID"))
                            dataRow.put("Station_ID",lastTextValue);
                        else if (name.equalsIgnoreCase("Station_Name"))
                            dataRow.put("Station_Name",lastTextValue);
                        break;
                    case XmlPullParser.TEXT:
                        // Reset at each start tag, so an element with no text of its own gives "".
                        lastTextValue = myParser.getText();
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception ex) {
            // The caller gets an Error; rows written before the failure stay in the table.
            Log.e("Get Stations", "Parsing Failed", ex);
            this.callResult.put("Code", "Error");
            this.callResult.put("Desc", ex.toString());
        }
    }

    private void WriteDataRow(ContentValues dataRow) {
        // Each row opens and closes its own connection, so a reply with n stations opens the
        // database n times.
        DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
        dbAdapter.open();
        dbAdapter.dbWriteDataRecord(this.Table_Name, dataRow);
        dbAdapter.close();
    }
}
