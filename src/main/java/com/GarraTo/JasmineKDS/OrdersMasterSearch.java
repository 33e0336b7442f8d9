/*
 * Holds one order header for display: id, sequence and kind, open time, waiter, kitchen status,
 * two text lines, remarks, and a selected flag. Some getters reshape values on read. The open time
 * can be cut to a short form, the two lines are trimmed, and the remarks are flattened to one
 * line.
 */
package com.GarraTo.JasmineKDS;

public class OrdersMasterSearch {

    private boolean selected;
    private long Master_ID;
    private Integer Order_Seq;
    private Integer Order_Kind;
    private String Order_Kind_Desc;
    private String Open_DateTime;
    private String Waiter_Name;
    private String Kitchen_Status;
    private String Order_Upper_Line;
    private String Order_Downer_Line;
    private String Master_Remarks;

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean value) {
        this.selected = value;
    }

    long getMaster_ID() {
        return Master_ID;
    }

    /**
     * The Integer is unboxed and widened into the long field, so a null argument throws
     * NullPointerException.
     */
    void setMaster_ID(Integer value) {
        Master_ID = value;
    }

    Integer getOrder_Seq() {
        return Order_Seq;
    }

    void setOrder_Seq(Integer value) {
        Order_Seq = value;
    }

    Integer getOrder_Kind() {
        return Order_Kind;
    }

    void setOrder_Kind(Integer value) {
        Order_Kind = value;
    }

    public String getOrder_Kind_Desc() {
        return Order_Kind_Desc;
    }

    void setOrder_Kind_Desc(String value) {
        Order_Kind_Desc = value;
    }

    public String getOpen_DateTime() {
        return Open_DateTime;
    }

    public String getOpen_DateTime_Short() {
        // Takes characters 11 through 15. For a value laid out as yyyy-MM-dd HH:mm:ss, that is the
        // HH:mm part. A value shorter than 16 characters throws StringIndexOutOfBoundsException.
        return Open_DateTime.substring(11,16);
    }

    void setOpen_DateTime(String value) {
        Open_DateTime = value;
    }

    public String getWaiter_Name() {
        return Waiter_Name;
    }

    void setWaiter_Name(String value) {
        Waiter_Name = value;
    }

    public String getKitchen_Status() {
        return Kitchen_Status;
    }

    void setKitchen_Status(String value) {
        Kitchen_Status = value;
    }

    public String getOrder_Upper_Line() {
        // Trimming happens on read, not in the setter, so the stored value keeps its spaces. A
        // line that was never set makes this getter throw.
        return Order_Upper_Line.trim();
    }

    void setOrder_Upper_Line(String value) {
        Order_Upper_Line = value;
    }

    public String getOrder_Downer_Line() {
        return Order_Downer_Line.trim();
    }

    void setOrder_Downer_Line(String value) {
        Order_Downer_Line = value;
    }

    String getMaster_Remarks() {
        // Replaces the two characters backslash and n, not a real newline, with " - " so the
        // remarks stay on one line. Missing remarks give "".
        return Master_Remarks == null ? "" : Master_Remarks.trim().replace("\\n", " - ");
    }

    void setMaster_Remarks(String value) {
        Master_Remarks = value;
    }

}
