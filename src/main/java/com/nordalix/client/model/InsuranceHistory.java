/*
 * Mutable holder for one query history entry: an id, three text fields, a date string and a result
 * flag, each with a plain getter and setter and no checks.
 */
package com.nordalix.client.model;

public class InsuranceHistory {
    private String queryID;
    private String userName;
    private String plateNumber;
    private String autoModel;
    /**
     * Stored as an unparsed string, so sorting these strings gives date order only when every
     * value uses the same fixed-width layout.
     */
    private String queryDate;
    /**
     * Defaults to false, so isResult returns false until setResult(true) is called.
     */
    private boolean isResult;

    public String getQueryID() {
        return queryID;
    }

    public void setQueryID(String queryID) {
        this.queryID = queryID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(String queryDate) {
        this.queryDate = queryDate;
    }

    public boolean isResult() {
        return isResult;
    }

    public void setResult(boolean isResult) {
        this.isResult = isResult;
    }

    public String getAutoModel() {
        return autoModel;
    }

    public void setAutoModel(String autoModel) {
        this.autoModel = autoModel;
    }

}
