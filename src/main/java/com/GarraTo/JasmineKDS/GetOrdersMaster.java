/*
 * Fetches the order masters for the configured station, or for packaging, from the server and
 * stores them in a local table. GetMasters reads the connection and scope values from default
 * shared preferences, posts them to one of two endpoints and hands the reply text to
 * ParseIncomingXML. The parser records the server's Code and Desc in callResult, clears
 * tbl_OrdersMaster when Code is OK, and writes one row per Master element through WriteDataRow.
 * GetMasters sets the context and callResult fields first, so the private methods depend on that
 * call having run.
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

class GetOrdersMaster {

    /**
     * The one local table that this class both clears and fills.
     */
    private String Table_Name = "tbl_OrdersMaster";
    private Context context;
    /**
     * A new instance is made on every GetMasters call; it carries Code and Desc back to the
     * caller, not the order rows.
     */
    private ContentValues callResult;

    ContentValues GetMasters(Context iContext) {
        context = iContext;
        callResult = new ContentValues();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Server_URL is joined directly to the service path, so the stored value must already end
        // with its separator; missing IDs are sent as "0".
        String Server_URL = sp.getString("Server_URL", "NA");
        String Customer_ID = sp.getString("Customer_ID","0");
        String Restaurant_ID = sp.getString("Restaurant_ID","0");
        String Outlet_ID = sp.getString("Outlet_ID","0");
        String Station_ID = sp.getString("Station_ID","0");
        boolean isPackaging = sp.getBoolean("isPackaging",false);

        String URL = Server_URL + "KitchenTabletAPI.asmx/GetOrdersMastersForStation";
        // Both endpoints take the same four parameters; the flag only picks the method name.
        if(isPackaging){
            URL = Server_URL + "KitchenTabletAPI.asmx/GetOrdersMastersForPackaging";
        }

        // Request parameters
        HashMap<String, String> PE = new HashMap<>();
        PE.put("Customer_ID", Customer_ID);
        PE.put("Restaurant_ID", Restaurant_ID);
        PE.put("Outlet_ID", Outlet_ID);
        PE.put("Station_ID", Station_ID);
        String result = new PostCall().performPostCall(URL, PE);

        // The parser works by side effect, filling callResult and the local table before
        // callResult is returned.
        ParseIncomingXML(result);
        return callResult;
    }

    private void ParseIncomingXML(String iResult) {

        // Field tags met before the first Master element go into this initial instance, which is
        // dropped when Master opens.
        ContentValues cv = new ContentValues();
        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser Xml = factory.newPullParser();

            // The reply string is encoded to UTF-8 bytes and decoded back as UTF-8 through an
            // 8192-character buffer.
            InputStream stream = new ByteArrayInputStream(iResult.getBytes(StandardCharsets.UTF_8));
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf8"), 8192);

            Xml.setInput(reader);

            // tagText holds the most recent text event and is cleared at every start tag, so an
            // empty element such as <Desc/> yields "" rather than the previous element's text.
            int eventType = Xml.getEventType();
            String targetTag = "";
            String tagText = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, but it is only compared inside the
                // start-tag and end-tag branches.
                targetTag = Xml.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        tagText = "";
                        // Tag names match without regard to case here and in the end-tag branch.
                        if (targetTag.equalsIgnoreCase("Master")) {
                            // Start a fresh row for each Master entry
                            cv = new ContentValues();
                        }
                        break;

                    case XmlPullParser.TEXT:
                        tagText = Xml.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (targetTag.equalsIgnoreCase("Master")) {
                            // The row holds every field element closed since this Master opened.
                            WriteDataRow(cv);
                        } else if (targetTag.equalsIgnoreCase("Code")) {
                            callResult.put("Code", tagText);
                            // Old orders are replaced only when the server answers OK
                            if (tagText.equals("OK")) {
                                // The compare is exact and case-sensitive. The table is emptied
                                // when Code closes, so the reply must put Code before the Master
                                // entries if the newly written rows are to survive.
                                DatabaseAdapter mDb = new DatabaseAdapter(context);
                                mDb.open();
                                mDb.ClearTable(Table_Name);
                                mDb.close();
                            }
                        } else if (targetTag.equalsIgnoreCase("Desc")) {
                            callResult.put("Desc", tagText);
                        } else if (targetTag.equalsIgnoreCase("Master_ID")) {
                            // Each known field tag is stored under a column of the same name as a
                            // string; unknown tags are ignored.
                            cv.put("Master_ID", tagText);
                        } else if (targetTag.equalsIgnoreCase("Order_Seq")) {
                            cv.put("Order_Seq", tagText);
                        } else if (targetTag.equalsIgnoreCase("Order_Kind")) {
                            cv.put("Order_Kind", tagText);
                        } else if (targetTag.equalsIgnoreCase("Order_Kind_Desc")) {
                            cv.put("Order_Kind_Desc", tagText);
                        }  else if (targetTag.equalsIgnoreCase("Open_DateTime")) {
                            cv.put( "Open_DateTime", tagText);
                        } else if (targetTag.equalsIgnoreCase("Waiter_Name")) {
                            cv.put( "Waiter_Name", tagText);
                        } else if (targetTag.equalsIgnoreCase("Kitchen_Status")) {
                            cv.put("Kitchen_Status", tagText);
                        } else if (targetTag.equalsIgnoreCase("Order_Upper_Line")) {
                            cv.put("Order_Upper_Line", tagText);
                        } else if (targetTag.equalsIgnoreCase("Order_Downer_Line")) {
                            cv.put("Order_Downer_Line", tagText);
                        } else if (targetTag.equalsIgnoreCase("Master_Remarks")) {
                            cv.put("Master_Remarks", tagText);
                        }
                        break;
                    default:
                        break;
                }
                // next advances one event; the loop ends once END_DOCUMENT is reached.
                eventType = Xml.next();
            }

        } catch (Exception e) {
            // On any failure, Code becomes "Error" and Desc the exception text, replacing any Code
            // already read; rows written before the failure stay in the table.
            Log.e("Get Masters", "Parsing Failed", e);
            callResult.put("Code", "Error");
            callResult.put("Desc", e.toString());
        }
    }

    /**
     * A new adapter is opened and closed for every row written.
     */
    private void WriteDataRow(ContentValues iValues) {
        DatabaseAdapter mDb = new DatabaseAdapter(context);
        mDb.open();
        mDb.dbWriteDataRecord(Table_Name , iValues);
        mDb.close();
    }
}
