/*
 * Holds the result of an insurance inquiry: the applicant's userID, userName and phone, the car's
 * regDate, carIdentCode, carModel, carPlateNumber and engineCode, the insurance items asked about,
 * the companies' quotes, and the reserved company. The applicant and car fields can only be set
 * here, while the items, the quotes and the reserved company id can also be read back.
 */
package com.nordalix.client.model;

import java.util.ArrayList;

/**
 * 保险询价结果
 */
public class InsuranceResultDetail {

    private String userID;
    private String userName;
    private String phone;
    private String regDate;
    private String carIdentCode;
    private String carModel;
    private String carPlateNumber;
    private String engineCode;
    private String[] insuranceItems;
    /**
     * Each entry is one InsuranceResultComQuote. The list is held by reference and stays null
     * until setQuotes is called.
     */
    private ArrayList<InsuranceResultComQuote> quotes;
    /**
     * The id and name are set separately, so nothing keeps them matched, and setting one does not
     * change the other.
     */
    private String reserveInsuranceCompanyID;
    private String reserveInsuranceCompanyName;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public void setCarIdentCode(String carIdentCode) {
        this.carIdentCode = carIdentCode;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public void setCarPlateNumber(String carPlateNumber) {
        this.carPlateNumber = carPlateNumber;
    }

    public void setEngineCode(String engineCode) {
        this.engineCode = engineCode;
    }

    public String[] getInsuranceItems() {
        return insuranceItems;
    }

    public void setInsuranceItems(String[] insuranceItems) {
        this.insuranceItems = insuranceItems;
    }

    public ArrayList<InsuranceResultComQuote> getQuotes() {
        return quotes;
    }

    public void setQuotes(ArrayList<InsuranceResultComQuote> quotes) {
        this.quotes = quotes;
    }

    public String getReserveInsuranceCompanyID() {
        return reserveInsuranceCompanyID;
    }

    public void setReserveInsuranceCompanyID(String reserveInsuranceCompanyID) {
        this.reserveInsuranceCompanyID = reserveInsuranceCompanyID;
    }

    public void setReserveInsuranceCompanyName(String reserveInsuranceCompanyName) {
        this.reserveInsuranceCompanyName = reserveInsuranceCompanyName;
    }
}
