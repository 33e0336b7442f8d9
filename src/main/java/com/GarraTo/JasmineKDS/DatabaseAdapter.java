/*
 * Wraps one SQLite handle over the local order and station tables. Callers call open() or
 * openForRead() first, then run inserts, queries or deletes, then close(). Every query method uses
 * the handle set by the last open, so calling one before opening fails on a null handle. Returned
 * cursors belong to the caller, who must close them.
 */
package com.GarraTo.JasmineKDS;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseAdapter {

    private static final String OrdersMasterTable_Name = "tbl_OrdersMaster";
    private static final String OrdersDetailsTable_Name = "tbl_OrdersDetails";

    private DatabaseOpenHelper dbHelper;
    private SQLiteDatabase db;
    private Context context;

    DatabaseAdapter(Context context){
        this.context = context;
    }

    /**
     * Each open builds a new helper, so close() releases only the latest one.
     */
    DatabaseAdapter open() throws SQLException {
        dbHelper = new DatabaseOpenHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    DatabaseAdapter openForRead() throws SQLException {
        dbHelper = new DatabaseOpenHelper(context);
        db = dbHelper.getReadableDatabase();
        return this;
    }

    void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    void dbWriteDataRecord(String TableName, ContentValues data) {
        db.insert(TableName, null, data);
    }

    void dbCreateDetailsRecord(ContentValues data) {
        db.insert(OrdersDetailsTable_Name, null, data);
    }

    Cursor dbGetOrdersMasterTableData() {
        return db.rawQuery("SELECT * FROM " + OrdersMasterTable_Name + " Order By Master_ID",null);
    }

    Cursor dbGetOrdersMasterTextViewsData(long MasterID) {
        return db.rawQuery("SELECT * FROM " + OrdersMasterTable_Name + " Where Master_ID = ?",new String[]{String.valueOf(MasterID)});
    }

    /**
     * Lines of one order with the same name, remarks and served flag collapse into one row. For
     * example, details 4 and 9, both "Soup" with no remarks, unserved, with qty 2 and 1, give
     * Item_Qty 3 and Details_IDs like "4,9". Sorting by isServed ascending puts "0" rows before
     * "1" rows.
     */
    Cursor dbGetOrdersDetailsTableData(long MasterID) {
        return db.rawQuery("SELECT Master_ID, Displayed_Name_PL, Remarks, isServed, Sum(Item_Qty) As Item_Qty, group_concat(Detail_ID, ',') As Details_IDs From " + OrdersDetailsTable_Name + " " +
                " Where Master_ID = ? Group By Displayed_Name_PL, Remarks, isServed Order By isServed, Displayed_Name_PL, Remarks",new String[]{String.valueOf(MasterID)});
    }

    void dbSetItemAsServed(String _id) {
        db.execSQL("Update " + OrdersDetailsTable_Name + " Set isServed = 1 Where Detail_ID=?",new String[]{_id});
    }

    /**
     * Reads every value of the column unsorted and adds one to the value in the last row returned:
     * rows holding 3, 7 then 5 give 6. An empty table gives 1.
     */
    int GetNewRecordID(String TableName, String RecordName) {
        Cursor cursor = db.query(TableName, new String[]{RecordName},null,null,null,null,null);
        int NewRecordID;
        if (cursor.moveToFirst() && cursor.getCount()!= 0) {
            cursor.moveToLast();
            NewRecordID = cursor.getInt(cursor.getColumnIndex(RecordName)) + 1;
        }
        else NewRecordID = 1;
        cursor.close();
        return NewRecordID;
    }

    public Cursor GetTableData(String TableName) {
        return db.query(TableName,null,null,null,null,null,null);
    }

    int GetTableCount(String TableName) {
        // COUNT(*) always yields one row, so the count is read through the alias Q_QTY.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) AS Q_QTY FROM " + TableName, null);
        int Qty;
        if (cursor.moveToFirst() && cursor.getCount()!= 0) {
            cursor.moveToLast();
            Qty = cursor.getInt(cursor.getColumnIndex("Q_QTY"));
            cursor.close();
        } else {
            Qty = 0;
        }
        return Qty;
    }

    /**
     * Deletes all rows but keeps the table.
     */
    void ClearTable(String TableName) {
        db.delete(TableName, null, null);
    }
}
