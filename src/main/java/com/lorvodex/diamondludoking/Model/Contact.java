/*
 * One contact entry whose email and mno strings Gson fills.
 */
package com.lorvodex.diamondludoking.Model;

public class Contact {
    private String email;
    private String mno;

    public String getEmail() {
        return email;
    }

    public String getMno() {
        return mno;
    }
}
