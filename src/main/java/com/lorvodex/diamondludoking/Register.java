/*
 * Registers a new account. When the screen opens it fetches a registration key from the server.
 * The register button checks the four fields and then posts them with that key. A reply of success
 * marks the device as registered in the preferences and moves on to the login screen; any other
 * reply is reported as an already registered number. Both requests share one non-cancelable
 * progress dialog, and each callback dismisses it.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.LoginModel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sign-up screen. A registered device keeps "is_regi" in the preferences and goes on to login.
 */
public class Register extends AppCompatActivity {
    EditText etUname, etFname, etMno, etPwd;
    Utils utils;
    /**
     * Starts as an empty ApiKey. getApiKey() replaces it with the server's reply, and register()
     * sends whichever key it holds at click time.
     */
    ApiKey apikey = new ApiKey();
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        dialog = new ProgressDialog(this);
        // Back cannot close the dialog; only the request callbacks do.
        dialog.setCancelable(false);
        utils = new Utils(this);

        // Without a network the key request is skipped, and it is not retried until the screen is
        // created again.
        if (utils.isNetworkAvailable()) {
            getApiKey();
        } else {
            utils.noInternet(this);
        }
        etUname = findViewById(R.id.etUserNameId);
        etFname = findViewById(R.id.etFullNameId);
        etMno = findViewById(R.id.etMnoId);
        etPwd = findViewById(R.id.etPwdId);

        findViewById(R.id.btnRegisterId).setOnClickListener(v -> {
            String uname = etUname.getText().toString().trim();
            String fname = etFname.getText().toString().trim();
            String mno = etMno.getText().toString().trim();
            String pwd = etPwd.getText().toString().trim();
            // The checks run in this order and only the first failing one is reported. The mobile
            // rule is only a minimum length: "12345" fails, but any 10 or more characters pass,
            // digits or not.
            if (uname.length() == 0) {
                utils.showTost("please enter username");
            } else if (fname.length() == 0) {
                utils.showTost("please enter fullname");
            } else if (mno.length() < 10) {
                utils.showTost("please enter valid mobile number!");
            } else if (pwd.length() == 0) {
                utils.showTost("please enter password!");
            } else if (utils.isNetworkAvailable()) {
                register(uname, fname, mno, pwd);
            } else {
                utils.noInternet(Register.this);
            }
        });
    }

    private void register(String uname, String fname, String mno, String pwd) {
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("username", uname);
        params.put("fnm", fname);
        params.put("wmno", mno);
        params.put("password", pwd);
        // This is the key from getApiKey(); if that request has not answered yet, it is the empty
        // ApiKey's value.
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().getRegister(params).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                dialog.dismiss();
                // Success is the string "1", compared ignoring case; every other value is shown as
                // a duplicate number.
                if (response.body().getSuccess().equalsIgnoreCase("1")) {
                    // commit() writes synchronously, so the flag is stored before the login screen
                    // starts.
                    utils.editor.putBoolean("is_regi", true).commit();
                    utils.showTost("Registered successfully");
                    Intent in = new Intent(Register.this, LoginActivity.class);
                    // CLEAR_TOP removes any screens above an existing login screen, and finish()
                    // drops this one, so Back does not return to sign-up.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                    finish();
                } else {
                    utils.showTost("this number is already registered!");
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                dialog.dismiss();
                // A failed request only closes the dialog and logs the error; the user sees no
                // message and can tap again.
                utils.showLog("Failure", t.toString());
            }
        });
    }

    public void getApiKey() {
        dialog.setMessage("please wait.");
        dialog.show();
        apikey = new ApiKey();
        ApiHandler.getApiService().getApiKeyReg().enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                dialog.dismiss();
                apikey = response.body();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                dialog.dismiss();
                Log.d("apptag", "" + t.getMessage());
                // After a failure, apikey stays the empty object set before the request.
                utils.showTost("please try again later!");
            }
        });
    }
}
