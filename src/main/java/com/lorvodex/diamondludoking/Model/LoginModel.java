package com.lorvodex.diamondludoking.Model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The reply to register, login, user lookup, profile and password changes.
 */
public class LoginModel {
    private String success;
    /**
     * The JSON key "user" maps to modelUser. Keep the annotation if the field is renamed.
     */
    @SerializedName("user")
    private ArrayList<ModelUser> modelUser;

    public String getSuccess() {
        return success;
    }

    public ArrayList<ModelUser> getModelUser() {
        return modelUser;
    }
}
