package com.lorvodex.diamondludoking.Model;

/**
 * The key every request carries, with the support phone number.
 */
public class ApiKey {
    private String success;
    /**
     * Sent as "key" with later requests. getApiKey fetches it for one user id.
     */
    private String key;
    private String phonenum;

    public String getSuccess() {
        return success;
    }

    public String getKey() {
        return key;
    }

    public String getPhonenum() {
        return phonenum;
    }
}
