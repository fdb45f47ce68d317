package com.lorvodex.diamondludoking.Model;

/**
 * A reply that carries only its success code.
 */
public class Success {
    /**
     * Text, so callers compare it with "1" as a string.
     */
    private String success;

    public String getSuccess() {
        return success;
    }
}
