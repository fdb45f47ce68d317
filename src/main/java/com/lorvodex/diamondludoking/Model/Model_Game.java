/*
 * Gson fills the id, owner and table, and fills the two players' record from the JSON key request.
 */
package com.lorvodex.diamondludoking.Model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A game with its accepted request; travels in the Intent extra "m".
 */
public class Model_Game implements Serializable {
    private String id;
    private String user_id;
    private String gametable;
    @SerializedName("request")
    private Model_UsersRequest model_UsersRequest;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getGametable() {
        return gametable;
    }

    public Model_UsersRequest getModel_UsersRequest() {
        return model_UsersRequest;
    }
}
