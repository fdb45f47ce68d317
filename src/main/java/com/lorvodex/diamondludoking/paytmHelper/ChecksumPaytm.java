package com.lorvodex.diamondludoking.paytmHelper;

import com.google.gson.annotations.SerializedName;

/**
 * The game server's reply to a checksum request.
 */
public class ChecksumPaytm {
    /**
     * Gson fills this from the JSON key "CHECKSUMHASH", whatever the field is called.
     */
    @SerializedName("CHECKSUMHASH")
    private String checksumHash;

    public String getChecksumHash() {
        return checksumHash;
    }
}
