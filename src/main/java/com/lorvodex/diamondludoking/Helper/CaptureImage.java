package com.lorvodex.diamondludoking.Helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Storage permission check before an image is picked.
 */
public class CaptureImage {
    /**
     * Request code given to requestPermissions; the Activity's permission result must match this
     * value.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 123;

    /**
     * True when reading external storage is granted; otherwise asks for it (from an Activity) and
     * returns false.
     */
    public static boolean checkPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // A context that is not an Activity cannot show the prompt, so it just gets false and
        // nothing is asked.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }
        return false;
    }
}
