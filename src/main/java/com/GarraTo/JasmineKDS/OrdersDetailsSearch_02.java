/*
 * Holds one order-detail row, mostly as strings, with the served state kept as a boolean. Setters
 * store values unchanged, except that the served flag is parsed from text and the name and remarks
 * are trimmed. The getters for name and remarks trim once more on read.
 */
package com.GarraTo.JasmineKDS;

class OrdersDetailsSearch_02 {

    private String Master_ID;
    private String Details_IDs;
    private String Item_Qty;
    private boolean isServed;
    private String Added_By;
    private String Added_DateTime;
    private String Sent_By;
    private String Sent_DateTime;
    private String Item_ID;
    private String Displayed_Name;
    private String Remarks;

    String getMaster_ID() {
        return Master_ID;
    }

    void setMaster_ID(String value) {
        Master_ID = value;
    }

    String getDetails_IDs() {
        return Details_IDs;
    }

    void setDetails_IDs(String value) {
        Details_IDs = value;
    }

    String getItem_Qty() {
        return Item_Qty;
    }

    void setItem_Qty(String value) {
        Item_Qty = value;
    }

    boolean get_isServed() {
        return isServed;
    }

    /**
     * The flag becomes true only for the text "1". "0", "", "true" and all other text give false,
     * and a null argument throws NullPointerException.
     */
    void set_isServed(String value) {
        isServed = value.equalsIgnoreCase("1");
    }

    String getAdded_By() {
        return Added_By;
    }

    void setAdded_By(String value) {
        Added_By = value;
    }

    String getAdded_DateTime() {
        return Added_DateTime;
    }

    void setAdded_DateTime(String value) {
        Added_DateTime = value;
    }

    String getSent_By() {
        return Sent_By;
    }

    void setSent_By(String value) {
        Sent_By = value;
    }

    String getSent_DateTime() {
        return Sent_DateTime;
    }

    void setSent_DateTime(String value) {
        Sent_DateTime = value;
    }

    String getItem_ID() {
        return Item_ID;
    }

    void setItem_ID(String value) {
        Item_ID = value;
    }

    /**
     * Call the name and remarks setters before these getters: each getter calls trim on its field,
     * which throws while the field is still null.
     */
    String getDisplayed_Name() {
        return Displayed_Name.trim();
    }

    void setDisplayed_Name(String value) {
        Displayed_Name = value.trim();
    }

    String getRemarks() {
        return Remarks.trim();
    }

    void setRemarks(String value) {
        Remarks = value.trim();
    }

}
