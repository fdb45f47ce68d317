/*
 * Application class that installs MultiDex and holds static UI state for the whole app. preExecute
 * and postExecute bracket work with a shared progress dialog. Each preExecute stores the activity,
 * shows the dialog and adds one to pcoutner, each postExecute subtracts one, and the dialog closes
 * when the count returns to zero. dialognow shows a full-screen blocking popup whose close button
 * clears the stored user details and ends the process. getDisplayOptions builds Universal Image
 * Loader options.
 */
package com.lorvodex.diamondludoking.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.lorvodex.diamondludoking.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class IX_Application extends MultiDexApplication {


    public static Activity act;
    public static Utils utils;

    public static Progress pd;
    public static int pcoutner;

    public static void preExecute(Activity act) {
        IX_Application.act = act;
        setProgressDlg(act);
        pcoutner++;
    }

    /**
     * Calls must pair with preExecute, because the dialog closes only when the count reaches
     * exactly zero.
     */
    public static void postExecute() {
        pcoutner--;
        if (pcoutner == 0) {
            try {
                pd.dismiss();
                pd = null;
            } catch (Exception e) {
            }
        }
    }


    /**
     * Any showing dialog is closed and a new one made on every call. The dialog is built on the
     * static act, not the activity argument, so act must be set first, as preExecute does.
     */
    public static void setProgressDlg(Activity activity) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
        try {
            if (pd == null) {
                pd = Progress.show(act, "", true, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {

                    }
                });
            }
            pd.setCancelable(false);
            if(!pd.isShowing()) {
                pd.show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);
    }
    /**
     * The placeholder resource is shown while loading, on failure and for an empty URI. Images are
     * cached in memory and on disk, decoded as RGB_565 and scaled down exactly to the target size.
     */
    public static DisplayImageOptions getDisplayOptions(int placeholder) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnFail(placeholder)
                .resetViewBeforeLoading(true).showImageForEmptyUri(placeholder)
                .showImageOnLoading(placeholder)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new SimpleBitmapDisplayer()).build();
        return options;
    }

    public IX_Application()
    {

    }

    public static Dialog newdialog;
    public static void dialognow() {
        try {
            utils = new Utils(act);
            // A new popup is built only when none exists or the previous one is not showing, so
            // repeated calls while it is visible do nothing.
            if (newdialog == null || (newdialog != null && !newdialog.isShowing())) {
                newdialog = new Dialog(act);
                newdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                newdialog.setContentView(R.layout.popup_exit_deactive);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(newdialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                newdialog.setCancelable(false);
                newdialog.getWindow().setAttributes(lp);
                newdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View ivCloseId = newdialog.findViewById(R.id.ivCloseId);
                ivCloseId.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes user_detail through the Utils editor and commits synchronously
                        // before the process is killed, so the removal is stored before the app
                        // ends.
                        utils.editor.remove("user_detail").commit();
                        newdialog.dismiss();
                        newdialog = null;
                        act.finishAffinity();
                        act.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });

            }

        } catch (Exception e) {
            Log.d("devtag ", e.getMessage());

        }
    }
    /**
     * Constructing with an activity stores it in the static act and shows the popup at once.
     */
    public IX_Application(Activity activity) {
        IX_Application.act = activity;
        dialognow();
    }
}
