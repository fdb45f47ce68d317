/*
 * One payout target from Model_Success's bank list. Account and phone fields are kept as strings,
 * just as the server sent them.
 */
package com.lorvodex.diamondludoking.Model;

/**
 * A saved payout target; isChecked is "1" for the row chosen for a withdrawal.
 */
public class Model_BankDetail {
    private String id;
    private String type;
    private String paytm_mo_no;
    private String acc_no;
    private String acc_name;
    private String ifsc_code;
    private String city;
    private String isChecked;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getPaytm_mo_no() {
        return paytm_mo_no;
    }

    public String getAcc_no() {
        return acc_no;
    }

    public String getAcc_name() {
        return acc_name;
    }

    public String getIfsc_code() {
        return ifsc_code;
    }

    public String getCity() {
        return city;
    }

    public String getIsChecked() {
        return isChecked;
    }

    /**
     * The only setter. isChecked can change after parsing, while every other field keeps what Gson
     * read.
     */
    public void setIsChecked(String isChecked) {
        this.isChecked = isChecked;
    }
}
