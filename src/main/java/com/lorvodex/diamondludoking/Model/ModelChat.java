/*
 * Gson reply holding a success code and msg, a list of Msg lines.
 */
package com.lorvodex.diamondludoking.Model;

import java.util.ArrayList;

/**
 * The quick-chat lines.
 */
public class ModelChat {
    private String success;
    private ArrayList<Msg> msg;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Msg> getMsg() {
        return msg;
    }
}
