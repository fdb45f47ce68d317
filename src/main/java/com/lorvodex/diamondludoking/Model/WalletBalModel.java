/*
 * Gson reply with a success code and a list of Balance entries, each holding one amount string.
 */
package com.lorvodex.diamondludoking.Model;

import java.util.ArrayList;

public class WalletBalModel {
    private String success;
    private ArrayList<Balance> balance;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Balance> getBalance() {
        return balance;
    }
}
