package com.lorvodex.diamondludoking.Model;

import java.util.ArrayList;

/**
 * A chat message waiting for this user.
 */
public class ModelChatUser {
    private String success;
    /**
     * Filled from the JSON key usermsg. It stays null when the key is absent.
     */
    private ArrayList<Usermsg> usermsg;

    public String getSuccess() {
        return success;
    }

    public ArrayList<Usermsg> getUsermsg() {
        return usermsg;
    }
}
