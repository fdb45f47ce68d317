/*
 * Resets a password by OTP. onCreate makes a random 4-digit code, sends it by SMS through a
 * separate OkHttp call and fetches an API key. Submit checks the typed code against the local one,
 * then checks the two password fields. Only then does changePassword post the new password with
 * that key. The code is compared on the device, and a failed SMS send is only logged.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Constant;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.LoginModel;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Forgotten password: a 4-digit OTP goes by SMS to the WhatsApp number "wmno"; the right OTP lets
 * the user "userid" set a new password.
 */
public class OtpScreen extends AppCompatActivity {
    EditText etOtp, etNewPwd, etConPwd;
    Utils utils;
    ApiKey apikey = new ApiKey();
    private ProgressDialog dialog;
    /**
     * userid comes from the Intent extra. otp is fixed for the life of this instance; a recreated
     * screen runs onCreate again and so makes and sends a new code.
     */
    String userid, otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_screen);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        utils = new Utils(this);
        userid = getIntent().getStringExtra("userid");
        // nextInt(9000) gives 0 to 8999, so the code runs from 1000 to 9999 and always has four
        // digits; a draw of 4321 gives 5321.
        otp = String.valueOf(1000 + new SecureRandom().nextInt(9000));

        if (utils.isNetworkAvailable()) {
            // When offline, neither the SMS nor the key request is sent, yet the submit button
            // still compares against otp.
            sendOtp(getIntent().getStringExtra("wmno"));
            getApiKey();
        } else {
            utils.noInternet(this);
        }
        etOtp = findViewById(R.id.etOtpId);
        etNewPwd = findViewById(R.id.etNewPwdId);
        etConPwd = findViewById(R.id.etConPwdId);

        findViewById(R.id.btnSubmitId).setOnClickListener(v -> {
            String pwd = etNewPwd.getText().toString().trim();
            // The checks run in order, OTP first. The first one that fails shows its toast and
            // nothing is sent. All three fields are trimmed before comparing.
            if (!etOtp.getText().toString().trim().equals(otp)) {
                utils.showTost("please enter valid OTP!");
            } else if (pwd.length() == 0) {
                utils.showTost("please enter password!");
            } else if (!pwd.equals(etConPwd.getText().toString().trim())) {
                utils.showTost("Confirm password not matches New password");
            } else {
                changePassword(pwd);
            }
        });
    }

    /**
     * GET sms_base_url + "sendsms?mobile=...&message=..." on OkHttp's thread; the answer is only
     * logged.
     */
    private void sendOtp(String mno) {
        // HttpUrl.get throws IllegalArgumentException when sms_base_url plus "sendsms" is not an
        // http or https URL. addQueryParameter percent-encodes the number and the message text.
        HttpUrl url = HttpUrl.get(Constant.sms_base_url + "sendsms").newBuilder()
                .addQueryParameter("mobile", mno)
                .addQueryParameter("message", "Your OTP to reset your password is " + otp)
                .build();
        // A fresh OkHttpClient without ApiHandler's interceptor, so any HTTP status reaches
        // onResponse. Its callbacks run on OkHttp's thread and only log.
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                utils.showLog("apptag", "sms " + response.code());
                // The body is never read, so closing the response here releases its connection.
                response.close();
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                utils.showLog("Failure", e.toString());
            }
        });
    }

    private void changePassword(String pwd) {
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userid);
        params.put("password", pwd);
        // Null until getApiKey's reply has set apikey, so that reply must arrive before submit.
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().changePassword(params).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                dialog.dismiss();
                // Only success "1" counts; any other code shows the retry toast and leaves the
                // screen open.
                if (response.body().getSuccess().equalsIgnoreCase("1")) {
                    utils.showTost("Password updated Successfully");
                    Intent in = new Intent(OtpScreen.this, LoginActivity.class);
                    // CLEAR_TOP brings an existing LoginActivity forward and finishes the
                    // activities above it; finish then ends this screen too.
                    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);
                    finish();
                } else {
                    utils.showTost("please try again later!");
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                dialog.dismiss();
                utils.showLog("Failure", t.toString());
            }
        });
    }

    public void getApiKey() {
        // Reset first, so apikey holds no key until the reply arrives.
        apikey = new ApiKey();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userid);
        ApiHandler.getApiService().getApiKey(params).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                // Stores the key for a later changePassword; no other call is chained from here.
                apikey = response.body();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                Log.d("apptag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });
    }
}
