/*
 * Collects a feedback message and sends it to the server. onCreate fetches a key with getApiKey
 * while a non-cancelable progress dialog covers the screen. A "-1" reply clears the cached user
 * and restarts at the login screen; any other reply is kept as the key. The send button requires
 * non-blank text and calls sendFeedback. sendFeedback posts the text with the user id and key, and
 * closes the screen on a "1" reply.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Success;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpQuery extends AppCompatActivity {
    Button btnSendFeedback;
    EditText etFeedbackId;
    ModelUser[] modelUser;
    Utils utils;
    /**
     * Starts as a fresh ApiKey and is replaced by the key reply; sendFeedback reads it at send
     * time.
     */
    ApiKey apikey = new ApiKey();
    /**
     * Shared by the key fetch and the send. Because it is non-cancelable, it keeps the form out of
     * reach until each request finishes.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_query);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        utils = new Utils(this);
        modelUser=utils.getUser();
        if(utils.isNetworkAvailable())
        {
            getApiKey();
        }
        else {
            utils.noInternet(this);
        }
        findViewById(R.id.BackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this activity directly with finish().
                finish();

            }
        });
        etFeedbackId = findViewById(R.id.etFeedbackId);
        btnSendFeedback = findViewById(R.id.btnSendFeedback);
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed length must be positive, so text of only whitespace gets the prompt.
                // The trimmed text is what gets sent.
                if(etFeedbackId.getText().toString().trim().length()>0) {

                    String feedback = etFeedbackId.getText().toString().trim();
                    sendFeedback(feedback);
                }
                else {
                    utils.showTost("Please Write you feedback");

                }
            }
        });
    }

    private void sendFeedback(String feedback) {
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // Fixed action value, sent together with the user id, the message and the key.
        params.put("action", "app_feedback");
        params.put("user_id", modelUser[0].getId());
        params.put("msg", feedback);
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().sendQuery(params).enqueue(new Callback<Success>() {
            @Override
            public void onResponse(Call<Success> call, Response<Success> response) {
                dialog.dismiss();
                // Only a "1" reply closes the screen; any other reply leaves the text in place for
                // another try.
                if(response.body().getSuccess().equalsIgnoreCase("1")) {
                    utils.showTost("Thank you for your valuable feedback!");
                    finish();
                }
                else {
                    utils.showTost("please try again later!");
                }
            }

            @Override
            public void onFailure(Call<Success> call, Throwable t) {
                // Failures dismiss the dialog and only log, with no toast.
                dialog.dismiss();
                utils.showLog("Failure", t.toString());
            }
        });
    }

    public void getApiKey() {
        // The dialog shown here blocks the send button until the key reply or failure arrives.
        dialog.setMessage("please wait.");
        dialog.show();
        apikey = new ApiKey();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", modelUser[0].getId());
        ApiHandler.getApiService().getApiKey(params).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                dialog.dismiss();
                {
                    // "-1" means the session is no longer valid: log out and return to login
                    if (response.body().getSuccess().equalsIgnoreCase("-1")) {
                        utils.editor.remove("user_detail").commit();
                        // NEW_TASK with CLEAR_TASK starts login in a fresh task and removes this
                        // screen and the rest of the back stack. Back therefore can't return here
                        // after the cached user has been removed.
                        startActivity(new Intent(HelpQuery.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {

                        // Any reply other than "-1" is kept as the key, whatever its success
                        // value.
                        apikey = response.body();
                    }
                }
            }
            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                dialog.dismiss();
                Log.d("devtag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });

    }
}
