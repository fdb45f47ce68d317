/*
 * Gson reply with a success code and one Model_Game, read from the JSON key game.
 */
package com.lorvodex.diamondludoking.Model;

import com.google.gson.annotations.SerializedName;

public class Model_Selected_Game {
    private String success;
    @SerializedName("game")
    private Model_Game model_Game;

    public String getSuccess() {
        return success;
    }

    public Model_Game getModel_Game() {
        return model_Game;
    }
}
