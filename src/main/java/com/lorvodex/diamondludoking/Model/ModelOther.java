package com.lorvodex.diamondludoking.Model;

import java.util.ArrayList;

/**
 * The text of one content page (about us and the policies).
 */
public class ModelOther {
    private String success;
    /**
     * The page text arrives under the key data. It stays null when that key is absent.
     */
    private ArrayList<Datum> data;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Datum> getData() {
        return data;
    }
}
