/*
 * One Gson class serves several replies. Each reply fills only the keys it has; the rest stay
 * null, or false for no_pending.
 */
package com.lorvodex.diamondludoking.Model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The reply shared by the wallet history, game list, payout details and game actions.
 */
public class Model_Success {
    /**
     * MainActivity treats "1", ignoring case, as success.
     */
    private String success;
    @SerializedName("wallet_history")
    private ArrayList<Model_WalletHistory> model_WalletHistory;
    /**
     * Balances stay strings as sent; nothing here parses them into numbers.
     */
    private String mybal;
    @SerializedName("game")
    private ArrayList<Model_Game> model_Game;
    @SerializedName("bank")
    private ArrayList<Model_BankDetail> model_BankDetail;
    private String wallet_amount;
    private String pending_amount;
    /**
     * A primitive boolean, so a reply without no_pending reads as false rather than null.
     */
    private boolean no_pending;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Model_WalletHistory> getModel_WalletHistory() {
        return model_WalletHistory;
    }

    public String getMybal() {
        return mybal;
    }

    public ArrayList<Model_Game> getModel_Game() {
        return model_Game;
    }

    public ArrayList<Model_BankDetail> getModel_BankDetail() {
        return model_BankDetail;
    }

    public String getWallet_amount() {
        return wallet_amount;
    }

    public String getPending_amount() {
        return pending_amount;
    }

    public boolean isNo_pending() {
        return no_pending;
    }
}
