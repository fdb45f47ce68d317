/*
 * Opens the private preferences file named by PREF_NAME and keeps one editor for it. Edits made
 * through that editor are stored only after commit or apply.
 */
package com.lorvodex.diamondludoking.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceManager {
    Context mContext;
    private static final String PREF_NAME = "gaaricare";
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences.Editor editor;

    public SharedPreferenceManager(Context mContext) {
        this.mContext = mContext;
        SharedPreferences pref = mContext.getSharedPreferences(PREF_NAME,PRIVATE_MODE);
        editor = pref.edit();
    }
}
