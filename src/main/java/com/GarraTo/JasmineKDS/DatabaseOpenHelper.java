/*
 * Defines the local SQLite schema: an order header table, an order line table linked to it by
 * Master_ID, and a kitchen station table. SQLiteOpenHelper calls onCreate the first time the
 * database file is opened. It calls onUpgrade when databaseVersion is above the stored version,
 * which drops all three tables and rebuilds them, so every local row is lost. The column names
 * here must match the keys the XML parsers put into ContentValues and the names in
 * DatabaseAdapter's SQL.
 */
package com.GarraTo.JasmineKDS;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseOpenHelper creates the DB schema if not already created.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String databaseName = "QD_KitchenTabletDB";
    /**
     * Raising this number triggers onUpgrade on the next open, which wipes the local data.
     */
    private static final int databaseVersion = 1;

    private static final String OrdersMasterTable_Name = "tbl_OrdersMaster";
    private static final String OrdersDetailsTable_Name = "tbl_OrdersDetails";
    private static final String KitchenStationsTable_Name = "tbl_KitchenStations";

    /**
     * Master_ID appears in both order tables and is how DatabaseAdapter picks out an order's
     * lines.
     */
    private static final String Master_ID = "Master_ID";
    private static final String Order_Seq = "Order_Seq";
    private static final String Order_Kind = "Order_Kind";
    private static final String Order_Kind_Desc = "Order_Kind_Desc";
    private static final String Open_DateTime = "Open_DateTime";
    private static final String Kitchen_Status = "Kitchen_Status";
    private static final String Waiter_Name = "Waiter_Name";
    private static final String Order_Upper_Line = "Order_Upper_Line";
    private static final String Order_Downer_Line = "Order_Downer_Line";
    private static final String Delivery_ID = "Delivery_ID";
    private static final String Master_Remarks = "Master_Remarks";

    private static final String Detail_ID = "Detail_ID";
    private static final String Item_Qty = "Item_Qty";
    private static final String isServed = "isServed";
    private static final String Added_By = "Added_By";
    private static final String Added_DateTime = "Added_DateTime";
    private static final String Sent_By = "Sent_By";
    private static final String Sent_DateTime = "Sent_DateTime";
    private static final String Item_ID = "Item_ID";
    private static final String Displayed_Name_PL = "Displayed_Name_PL";
    private static final String Displayed_Name_SL = "Displayed_Name_SL";
    private static final String Remarks = "Remarks";

    private static final String Station_ID = "Station_ID";
    private static final String Station_Name = "Station_Name";

    DatabaseOpenHelper(Context context){
        // Passing a null cursor factory uses SQLite's default cursors.
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There are no primary keys or unique constraints, so inserting the same row twice stores
        // two copies; reloads rely on clearing the table first, as the station and detail fetchers
        // do.
        db.execSQL("CREATE TABLE " + OrdersMasterTable_Name + " (" +
                    Master_ID + " INTEGER, " +
                    Order_Seq + " INTEGER, " +
                    Order_Kind + " INTEGER, " +
                    Order_Kind_Desc + " TEXT, " +
                    Open_DateTime + " TEXT, " +
                    Kitchen_Status + " TEXT, " +
                    Waiter_Name + " TEXT, " +
                    Order_Upper_Line + " TEXT, " +
                    Order_Downer_Line + " TEXT, " +
                    Delivery_ID + " INTEGER, " +
                    Master_Remarks + " TEXT" +
                ");");

        db.execSQL("CREATE TABLE " + OrdersDetailsTable_Name + " (" +
                Master_ID + " INTEGER, " +
                Detail_ID + " INTEGER, " +
                Item_Qty + " INTEGER, " +
                isServed + " TEXT, " +
                Added_By + " TEXT, " +
                Added_DateTime + " TEXT, " +
                Sent_By + " TEXT, " +
                Sent_DateTime + " TEXT, " +
                Item_ID + " INTEGER, " +
                Displayed_Name_PL + " TEXT, " +
                Displayed_Name_SL + " TEXT, " +
                Remarks + " TEXT" +
                ");");

        db.execSQL("CREATE TABLE " + KitchenStationsTable_Name + " (" +
                Station_ID + " String, " +
                Station_Name + " TEXT" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing on a table that was never created.
        db.execSQL("DROP TABLE IF EXISTS " + OrdersMasterTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + OrdersDetailsTable_Name);
        db.execSQL("DROP TABLE IF EXISTS " + KitchenStationsTable_Name);

        /*onCreate(db) will be called to create all defined tables.*/
        onCreate(db);
    }
}
