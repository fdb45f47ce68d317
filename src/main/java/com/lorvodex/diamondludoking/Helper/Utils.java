package com.lorvodex.diamondludoking.Helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorvodex.diamondludoking.Model.ModelUser;

import java.io.File;
import java.security.SecureRandom;

/**
 * Shared helpers: the app's preferences, the signed-in user, toasts, network state and image
 * paths.
 */
public class Utils {
    Context context;
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    /**
     * Folder for picked and captured images.
     */
    public File direct;

    public Utils(Context context) {
        this.context = context;
        // The preferences file is named after the package, so every Utils instance shares it and
        // sees the user another one stored.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Private app storage under files/images. mkdirs returns false when the folder already
        // exists, and that result is not used.
        direct = new File(context.getFilesDir(), "images");
        direct.mkdirs();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public void noInternet(Activity activity) {
        Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
    }

    public void showTost(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The signed-in user list stored under "user_detail", or null when nobody is signed in.
     */
    public ModelUser[] getUser() {
        // getString gives null when the key is absent, and Gson returns null for null input, so
        // callers get null rather than an empty array.
        return new Gson().fromJson(prefs.getString("user_detail", null), ModelUser[].class);
    }

    /**
     * Shows the list when loaded is true and its adapter has rows; otherwise shows noData.
     */
    public void showList(ListView list, View noData, boolean loaded) {
        // A missing or empty adapter counts as no rows, so noData shows even when loaded is true.
        boolean hasRows = loaded && list.getAdapter() != null && !list.getAdapter().isEmpty();
        list.setVisibility(hasRows ? View.VISIBLE : View.GONE);
        noData.setVisibility(hasRows ? View.GONE : View.VISIBLE);
    }

    /**
     * A fresh transaction id: the current time in milliseconds followed by four random digits.
     */
    public String getTransId() {
        // The range 1000..9999 keeps the suffix four digits. Example: 1234567890123 and 4821 give
        // 12345678901234821.
        return System.currentTimeMillis() + "" + (1000 + new SecureRandom().nextInt(9000));
    }

    /**
     * The file path behind an image Uri: the MediaStore DATA column for a content Uri, the path
     * itself for a file Uri or a plain path. Null when a content Uri gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme is compared ignoring case. A file Uri or a bare path falls through to
        // getPath.
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                // A null cursor or no row gives null; try-with-resources closes the cursor either
                // way.
                if (cursor != null && cursor.moveToFirst()) {
                    // Throws when the provider has no DATA column.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
            }
            return null;
        }
        return uri.getPath();
    }

    /**
     * Same as getPath, with the activity as the context.
     */
    public String getRealPathFromURI(Uri uri, Activity activity) {
        return getPath(activity, uri);
    }
}
