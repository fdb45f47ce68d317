/*
 * One waiting message in ModelChatUser's usermsg list; Gson fills msg.
 */
package com.lorvodex.diamondludoking.Model;

public class Usermsg {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
