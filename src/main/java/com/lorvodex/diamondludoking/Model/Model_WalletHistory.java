/*
 * One row of Model_Success's wallet_history list. Gson fills every field as a string, amounts and
 * dates included, with no parsing here.
 */
package com.lorvodex.diamondludoking.Model;

public class Model_WalletHistory {
    private String roomid;
    private String msg;
    private String created;
    private String loss_username;
    private String wallet_used_type;
    private String amount;
    /**
     * Kept beside amount as a separate string; nothing here derives one value from the other.
     */
    private String current_bal;

    public String getRoomid() {
        return roomid;
    }

    public String getMsg() {
        return msg;
    }

    public String getCreated() {
        return created;
    }

    public String getLoss_username() {
        return loss_username;
    }

    public String getWallet_used_type() {
        return wallet_used_type;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrent_bal() {
        return current_bal;
    }
}
