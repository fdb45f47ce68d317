/*
 * Gson reply with a success code and a password, both kept as strings.
 */
package com.lorvodex.diamondludoking.Model;

public class GetPasswordModel {
    private String success;
    private String password;

    public String getSuccess() {
        return success;
    }

    public String getPassword() {
        return password;
    }
}
