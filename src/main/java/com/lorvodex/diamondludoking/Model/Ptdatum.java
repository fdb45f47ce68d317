/*
 * One entry of Model_PT_DATA's ptdata list; Gson fills mid.
 */
package com.lorvodex.diamondludoking.Model;

public class Ptdatum {
    private String mid;

    public String getMid() {
        return mid;
    }
}
