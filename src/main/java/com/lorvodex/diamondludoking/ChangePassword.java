/*
 * Lets a signed-in user replace their password. On creation it reads the cached user and, if a
 * network is reported, chains two requests: getApiKey fetches a key, and only after that key
 * arrives does it ask the server for the account's current password and keep it in old. Each of
 * the three fields gets a touch listener that toggles masking when its right-hand icon is tapped.
 * The change button validates the fields locally, including a comparison with old. Only then does
 * it call chng_pwd, which sends the new password with the key and, on success, rewrites the cached
 * user and closes the screen.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.GetPasswordModel;
import com.lorvodex.diamondludoking.Model.LoginModel;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends AppCompatActivity {
EditText etOldPass,etNewPass,etConPass;
    /**
     * Cached user records from utils.getUser(). Every request in this class reads entry 0, so the
     * array must hold at least one element.
     */
    ModelUser[] model_user;
    /**
     * Starts as a fresh ApiKey and is replaced by the server's reply in getApiKey. chng_pwd sends
     * whatever key it holds when the button is pressed.
     */
    ApiKey apikey = new ApiKey();
    /**
     * Blocking progress indicator for chng_pwd. It is made non-cancelable in onCreate so the user
     * can't dismiss it while the request runs.
     */
    private ProgressDialog dialog;
    Utils utils;
    /**
     * Per-field visibility flags. False means the field is masked, and each tap on the icon flips
     * the flag and swaps the icon to match.
     */
    Boolean oldPasswordShown = false;
    Boolean newPasswordShown = false;
    Boolean confirmPasswordShown= false;
    /**
     * Current password filled by the second request in getApiKey. The change button compares the
     * typed old password against it, so until that request succeeds any non-empty entry is
     * rejected.
     */
    String old="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        utils = new Utils(this);
        model_user = utils.getUser();
        findViewById(R.id.llBackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        // Both the key and the stored password are fetched only when a network is reported.
        // Otherwise only utils.noInternet is called, and neither apikey nor old is filled.
        if(utils.isNetworkAvailable())
        {
            getApiKey();
        }
        else {
            utils.noInternet(this);
        }
        etOldPass=findViewById(R.id.etOldPass);
        etNewPass =findViewById(R.id.etNewPass);
        etConPass=findViewById(R.id.etConPass);

        // Taps on the right-hand icon toggle masking. For a 600-pixel-wide field with a 48-pixel
        // icon, an ACTION_UP at x >= 552 counts as an icon tap and is consumed by returning true.
        // Any other touch returns false, so the EditText still handles it normally.
        etOldPass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index into getCompoundDrawables(), which returns left, top, right and bottom in
                // that order. The layout and every toggle must keep a right drawable set, because
                // its bounds are read on each release.
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getX() >= (etOldPass.getWidth() - etOldPass.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if(oldPasswordShown){
                            oldPasswordShown = false;

                            // Masked state: the password variation combined with the text class,
                            // with the closed-eye icon.
                            etOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                            // Only this field restores the sans-serif typeface when it is masked
                            // again.
                            etOldPass.setTypeface(Typeface.SANS_SERIF);
                            etOldPass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_visibility_off, 0);



                        } else {
                            oldPasswordShown = true;
                            // Visible state: the variation is set without TYPE_CLASS_TEXT and the
                            // open-eye icon is shown. The left lock icon is passed again in both
                            // branches because setCompoundDrawablesWithIntrinsicBounds replaces
                            // all four drawables at once.
                            etOldPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etOldPass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_visibility, 0);


                        }


                        return true;
                    }



                }
                return false;
            }


        });
        // Same icon-tap toggle as the old-password field, driven by newPasswordShown.
        etNewPass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getX() >= (etNewPass.getWidth() - etNewPass.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if(newPasswordShown){
                            newPasswordShown = false;

                            etNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                            etNewPass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_visibility_off, 0);
                        }
                        else{
                            newPasswordShown = true;
                            etNewPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etNewPass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_visibility, 0);

                        }
                        return true;
                    }
                }
                return false;
            }


        });
        // Same icon-tap toggle again, driven by confirmPasswordShown.
        etConPass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(event.getX() >= (etConPass.getWidth() - etConPass.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if(confirmPasswordShown){
                            confirmPasswordShown = false;

                            etConPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                            etConPass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_visibility_off, 0);

                        }
                        else{
                            confirmPasswordShown = true;
                            etConPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            etConPass.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_password, 0, R.drawable.ic_visibility, 0);

                        }
                        return true;
                    }
                }
                return false;
            }


        });

        findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: old, new and confirm must be non-empty, confirm
                // must equal new, and old must equal the fetched password. The first failure shows
                // its own toast, so each press gives at most one message.
                if ((etOldPass.getText().toString()!=null&etOldPass.getText().toString().length()!=0)){
                    if ((etNewPass.getText().toString()!=null&etNewPass.getText().toString().length()!=0)){
                        if ((etConPass.getText().toString()!=null&etConPass.getText().toString().length()!=0)){
                            // Compared untrimmed, while the new password is trimmed before
                            // sending. For example, typing "abc " in both fields passes this check
                            // and sends "abc".
                            if (etConPass.getText().toString().equals(etNewPass.getText().toString())){
                                if (etOldPass.getText().toString().equals(old)){
                                    // Only a fully validated form reaches the server, and the
                                    // request carries the first cached user's id.
                                    chng_pwd(model_user[0].getId(),etNewPass.getText().toString().trim());
                                }
                                else {
                                    utils.showTost("Old password not matches");
                                }
                            }
                            else {
                                    utils.showTost("Confirm password not matches New password");
                                }
                            }
                        else{
                            utils.showTost("Please Enter Confirm password");
                        }
                        }
                    else{
                        utils.showTost("Please Enter New password");
                    }
                }
                else{
                    utils.showTost("Please Enter Old password");
                }
            }
        });
    }

    /**
     * Sends the change and blocks the screen with the dialog until the reply or failure arrives.
     * Both callbacks dismiss it.
     */
    public void chng_pwd(String uId,String uPass){
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", uId);
        params.put("password", uPass);
        // To reach this call the typed old password must match old, and old is only filled after
        // apikey has been replaced. So the key sent here is always the fetched one.
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().changePassword(params).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                dialog.dismiss();
                LoginModel lm=response.body();
                // "1" marks success. The returned user is serialized with Gson and committed
                // synchronously under user_detail, the preference key that HelpQuery removes on a
                // -1 key reply, before the screen closes.
                if (lm.getSuccess().equalsIgnoreCase("1")){

                    utils.editor.putString("user_detail", new Gson().toJson(lm.getModelUser())).commit();
                    utils.showTost("Password updated Successfully");
                    finish();
                }
                else {
                    utils.showTost("please try again later!");
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                // Network failures dismiss the dialog and only log; the user stays on the screen
                // with no toast.
                dialog.dismiss();
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * Chains two requests so the password lookup always has a key. The key request uses the user
     * id, and only its success callback issues getpassword with the user's wmno and that key.
     */
    public void getApiKey() {
        apikey = new ApiKey();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", model_user[0].getId());
        ApiHandler.getApiService().getApiKey(params).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                apikey = response.body();
                // fetch the stored password once the key is known
                HashMap<String, String> passwordParams = new HashMap<String, String>();
                passwordParams.put("wmno", model_user[0].getWmno());
                passwordParams.put("key", apikey.getKey());
                ApiHandler.getApiService().getpassword(passwordParams).enqueue(new Callback<GetPasswordModel>() {
                    @Override
                    public void onResponse(Call<GetPasswordModel> call, Response<GetPasswordModel> response) {
                        GetPasswordModel gpm=response.body();
                        // Only a "1" reply fills old. Any other reply, or an inner failure, leaves
                        // old unchanged, so the old-password check keeps failing.
                        if (gpm.getSuccess().equalsIgnoreCase("1")){
                            old=gpm.getPassword();

                        }
                    }

                    @Override
                    public void onFailure(Call<GetPasswordModel> call, Throwable t) {
                        utils.showLog("Failure", t.toString());
                    }
                });
            }


            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                // A failed key request shows a toast and skips the password lookup entirely.
                Log.d("devtag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });

    }
}
