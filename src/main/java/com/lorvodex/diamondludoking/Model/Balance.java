/*
 * One balance entry; Gson fills amount from the reply as a string.
 */
package com.lorvodex.diamondludoking.Model;

public class Balance {
    private String amount;

    public String getAmount() {
        return amount;
    }
}
