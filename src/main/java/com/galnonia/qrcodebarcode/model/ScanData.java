/*
 * Plain mutable holder for one history entry, with a getter and a setter per column; it does no
 * validation, so its strings may be null and its numbers stay zero until they are set.
 */
package com.galnonia.qrcodebarcode.model;

/**
 * One stored scan: a row of SCAN_DATA_DETAILS.
 */
public class ScanData {

    private int id;
    /**
     * Matches the INTEGER format-type column; the content, display value, date-time and source
     * fields are kept as text, like their columns.
     */
    private int dataFormat;
    private String content;
    private String displayValue;
    private String dateTime;
    private String fromType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }
}
