/*
 * Gson fills the four strings from the stored JSON. MainActivity sends getId as user_id in each
 * request it makes.
 */
package com.lorvodex.diamondludoking.Model;

/**
 * A signed-in user; stored as JSON under "user_detail".
 */
public class ModelUser {
    private String id;
    private String username;
    private String fnm;
    private String wmno;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFnm() {
        return fnm;
    }

    public String getWmno() {
        return wmno;
    }
}
