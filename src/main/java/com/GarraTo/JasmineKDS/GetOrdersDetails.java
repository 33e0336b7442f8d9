/*
 * Refreshes the local order lines from the server, for this station or for packaging when
 * isPackaging is set. GetDetails reads the IDs from default shared preferences, POSTs them and
 * parses the XML reply, and the parse writes straight into tbl_OrdersDetails. An OK Code empties
 * the table as soon as its end tag is read, and each later Detail element inserts one row built
 * from its child elements. The Code element therefore has to come before the Detail elements, or
 * rows already written are deleted.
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

class GetOrdersDetails {

    private String Table_Name = "tbl_OrdersDetails";
    /**
     * Saved so that ParseIncomingXML and WriteDataRow can open the database without a parameter.
     */
    private Context context;
    /**
     * Collects Code and Desc from the reply; each GetDetails call starts a fresh one.
     */
    private ContentValues callResult;

    ContentValues GetDetails(final Context context) {

        this.context = context;
        this.callResult = new ContentValues();

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context);

        String Server_URL = sharedPreferences.getString("Server_URL", "NA");
        String Customer_ID = sharedPreferences.getString("Customer_ID", "0");
        String Restaurant_ID = sharedPreferences.getString("Restaurant_ID", "0");
        String Outlet_ID = sharedPreferences.getString("Outlet_ID", "0");
        String Station_ID = sharedPreferences.getString("Station_ID", "0");
        boolean isPackaging = sharedPreferences.getBoolean("isPackaging", false);

//        Compose call to server.
        String url = Server_URL + "KitchenTabletAPI.asmx/GetAllOrdersDetailsForStation";
        // Packaging mode swaps only the endpoint; the same four IDs are sent.
        if (isPackaging) url = Server_URL + "KitchenTabletAPI.asmx/GetAllOrdersDetailsForPackaging";

        HashMap<String, String> params = new HashMap<>();

        params.put("Customer_ID", Customer_ID);
        params.put("Restaurant_ID", Restaurant_ID);
        params.put("Outlet_ID", Outlet_ID);
        params.put("Station_ID", Station_ID);

//       Get Server Response.
        String incoming_xml = new PostCall().performPostCall(url,params);

//        Parse Incoming XML.
        ParseIncomingXML(incoming_xml);

        // The result holds just Code and Desc; the lines themselves are read back from the table
        // through DatabaseAdapter.
        return this.callResult;
    }

    private void ParseIncomingXML(String incoming_xml) {
        // Each Detail start tag replaces this row, so values from one line do not carry into the
        // next.
        ContentValues dataRow = new ContentValues();
        try {
            XmlPullParserFactory myParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser myParser = myParserFactory.newPullParser();
            // A null reply throws here, inside the try, and is returned as Code Error with the
            // table untouched.
            InputStream is = new ByteArrayInputStream(incoming_xml.getBytes(StandardCharsets.UTF_8));
            myParser.setInput(new BufferedReader(new InputStreamReader(is, "utf8"), 8192));
            int event = myParser.getEventType();
            String lastTextValue = "";
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = myParser.getName();
                switch (event) {
                    case XmlPullParser.START_TAG:
                        lastTextValue = "";
                        // Tag names match in any letter case, but the OK test below is
                        // case-sensitive.
                        if (name.equalsIgnoreCase("Detail")) {
                            dataRow = new ContentValues();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("Detail"))
                            WriteDataRow(dataRow);
                        else if (name.equalsIgnoreCase("Code")) {
                            this.callResult.put("Code",lastTextValue);
                            // The local lines are replaced only when the server answers OK, so a
                            // failed request keeps them. A failed parse leaves them partly filled.
                            if (lastTextValue.equals("OK")) {
                                // Only an exact "OK" clears the table; "ok" is still stored as the
                                // Code but leaves the old lines in place next to the new ones.
                                DatabaseAdapter db = new DatabaseAdapter(this.context);
                                db.open();
                                db.ClearTable(Table_Name);
                                db.close();
                            }
                        }
                        else if (name.equalsIgnoreCase("Desc"))
                            this.callResult.put("Desc",lastTextValue);
                        else if (name.equalsIgnoreCase("Master_ID"))
                            dataRow.put("Master_ID",lastTextValue);
                        else if (name.equalsIgnoreCase("Detail_ID"))
                            dataRow.put("Detail_ID",lastTextValue);
                        else if (name.equalsIgnoreCase("Item_Qty"))
                            dataRow.put("Item_Qty",lastTextValue);
                        else if (name.equalsIgnoreCase("isServed"))
                            dataRow.put("isServed",lastTextValue);
                        else if (name.equalsIgnoreCase("Added_By"))
                            dataRow.put("Added_By",lastTextValue);
                        else if (name.equalsIgnoreCase("Added_DateTime"))
                            dataRow.put("Added_DateTime",lastTextValue);
                        else if (name.equalsIgnoreCase("Sent_By"))
                            dataRow.put("Sent_By",lastTextValue);
                        else if (name.equalsIgnoreCase("Sent_DateTime"))
                            dataRow.put("Sent_DateTime",lastTextValue);
                        else if (name.equalsIgnoreCase("Item_ID"))
                            dataRow.put("Item_ID",lastTextValue);
                        else if (name.equalsIgnoreCase("Displayed_Name_PL"))
                            dataRow.put("Displayed_Name_PL",lastTextValue);
                        else if (name.equalsIgnoreCase("Displayed_Name_SL"))
                            dataRow.put("Displayed_Name_SL",lastTextValue);
                        else if (name.equalsIgnoreCase("Remarks"))
                            dataRow.put("Remarks",lastTextValue);
                        break;
                    case XmlPullParser.TEXT:
                        // Reset at each start tag, so an element with no text of its own gives "".
                        lastTextValue = myParser.getText();
                        break;
                }
                event = myParser.next();
            }
        } catch (Exception ex) {
            // The caller gets an Error, even after an OK Code; rows already inserted remain.
            Log.e("Get Details", "Parsing Failed", ex);
            this.callResult.put("Code", "Error");
            this.callResult.put("Desc", ex.toString());
        }
    }

    private void WriteDataRow(ContentValues dataRow) {
        // One connection per Detail, opened and closed around a single insert.
        DatabaseAdapter dbAdapter = new DatabaseAdapter(this.context);
        dbAdapter.open();
        // All values are inserted as strings; INTEGER columns convert numeric text, so an Item_Qty
        // of "2" is stored as the integer 2.
        dbAdapter.dbWriteDataRecord(this.Table_Name, dataRow);
        dbAdapter.close();
    }
}
