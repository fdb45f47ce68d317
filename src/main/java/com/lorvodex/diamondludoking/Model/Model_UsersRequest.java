/*
 * Pairs the two players of one game field by field: each user_id1 field has a matching user_id2
 * field. All values are strings as the server sends them.
 */
package com.lorvodex.diamondludoking.Model;

import java.io.Serializable;

/**
 * The two players of a game, their statuses ("0" until a result, then 1 won, 2 lost, 3 cancelled) and the room code.
 */
public class Model_UsersRequest implements Serializable {
    /**
     * Serializable because Model_Game holds this object, and that game is written into an Intent.
     */
    private String id;
    private String game_id;
    /**
     * MainActivity compares user_id1 with the signed-in id, ignoring case, to decide which name is
     * the opponent's.
     */
    private String user_id1;
    private String user_id2;
    private String user_id1_status;
    private String user_id2_status;
    /**
     * Each player's result photo is a plain string as sent; nothing here loads or checks it.
     */
    private String user_id1_result_photo;
    private String user_id2_result_photo;
    private String room_code;
    private String user_id1_wmno;
    private String user_id2_wmno;
    private String user_id1_name;
    private String user_id2_name;

    public String getId() {
        return id;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getUser_id1() {
        return user_id1;
    }

    public String getUser_id2() {
        return user_id2;
    }

    public String getUser_id1_status() {
        return user_id1_status;
    }

    public String getUser_id2_status() {
        return user_id2_status;
    }

    public String getUser_id1_result_photo() {
        return user_id1_result_photo;
    }

    public String getUser_id2_result_photo() {
        return user_id2_result_photo;
    }

    public String getRoom_code() {
        return room_code;
    }

    public String getUser_id1_wmno() {
        return user_id1_wmno;
    }

    public String getUser_id2_wmno() {
        return user_id2_wmno;
    }

    public String getUser_id1_name() {
        return user_id1_name;
    }

    public String getUser_id2_name() {
        return user_id2_name;
    }
}
