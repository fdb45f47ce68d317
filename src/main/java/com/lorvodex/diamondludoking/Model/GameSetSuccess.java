/*
 * Gson reply with a success code and a game_id, both kept as strings.
 */
package com.lorvodex.diamondludoking.Model;

public class GameSetSuccess {
    private String success;
    private String game_id;

    public String getSuccess() {
        return success;
    }

    public String getGame_id() {
        return game_id;
    }
}
