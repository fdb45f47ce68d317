/*
 * Gson reply with a success code and ptdata, a list of Ptdatum entries that each give only mid.
 */
package com.lorvodex.diamondludoking.Model;

import java.util.ArrayList;

/**
 * The payment gateway's merchant data.
 */
public class Model_PT_DATA {
    private String success;
    private ArrayList<Ptdatum> ptdata;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Ptdatum> getPtdata() {
        return ptdata;
    }
}
