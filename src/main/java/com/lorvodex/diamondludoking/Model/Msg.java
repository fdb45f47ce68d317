/*
 * One quick-chat line in ModelChat's msg list; Gson fills msg.
 */
package com.lorvodex.diamondludoking.Model;

public class Msg {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
