/*
 * One page entry in ModelOther's data list; Gson fills description.
 */
package com.lorvodex.diamondludoking.Model;

public class Datum {
    private String description;

    public String getDescription() {
        return description;
    }
}
