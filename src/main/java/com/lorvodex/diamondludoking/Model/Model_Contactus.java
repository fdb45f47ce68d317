/*
 * Gson reply pairing a success code with a list of Contact entries, each holding email and mno.
 */
package com.lorvodex.diamondludoking.Model;

import java.util.ArrayList;

public class Model_Contactus {
    private String success;
    private ArrayList<Contact> contact;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Contact> getContact() {
        return contact;
    }
}
