/*
 * Holds the eight text values of one payment order. They are set once in the constructor and then
 * only read through getters, with no setters. No format checks or conversions happen here, so the
 * amount, ids and URL are passed on exactly as given.
 */
package com.lorvodex.diamondludoking.paytmHelper;

/**
 * The fields of one Paytm order, sent for its checksum and then to the payment service.
 */
public class Paytm {
    private String mId;
    private String channelId;
    private String custId;
    private String txnAmount;
    private String website;
    private String callBackUrl;
    private String industryTypeId;
    private String orderId;

    /**
     * This parameter order differs from ApiPaytm.getChecksum, which takes orderId second and
     * channelId fourth, so values must be matched by name when passed on.
     */
    public Paytm(String mId, String channelId, String custId, String txnAmount, String website, String callBackUrl, String industryTypeId, String orderId) {
        this.mId = mId;
        this.channelId = channelId;
        this.custId = custId;
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl;
        this.industryTypeId = industryTypeId;
        this.orderId = orderId;
    }

    public String getmId() {
        return mId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCustId() {
        return custId;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getWebsite() {
        return website;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }

    public String getOrderId() {
        return orderId;
    }
}
