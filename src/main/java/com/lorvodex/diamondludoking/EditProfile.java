/*
 * Lets the user edit their username and full name. onCreate fills both fields and the mobile field
 * from the cached user and, when a network is reported, fetches a key in the background through
 * getApiKey. The mobile number is shown but never sent back. Submit trims both names, requires
 * them to be non-empty and calls update. update sends them with the key and, on a "1" reply,
 * replaces the cached user with the returned one and closes the screen.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.LoginModel;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfile extends AppCompatActivity {
    EditText etUname,etFnane;
    Utils utils;
    ModelUser[] model_user;
    /**
     * Replaced by the reply in getApiKey. update does not wait for it, so a submit before that
     * reply arrives sends the key held by this initial object.
     */
    ApiKey apikey = new ApiKey();
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        utils = new Utils(this);
        model_user = utils.getUser();
        findViewById(R.id.BackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        if(utils.isNetworkAvailable())
        {
            getApiKey();
        }
        else {
            utils.noInternet(this);
        }
        etUname=findViewById(R.id.etUName);
        etFnane=findViewById(R.id.etFName);
        // Prefilled from the first cached user, so submitting without edits resends the current
        // values.
        etUname.setText(model_user[0].getUsername());
        etFnane.setText(model_user[0].getFnm());
        ((EditText)findViewById(R.id.etMobile)).setText(model_user[0].getWmno());


        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are trimmed once here, so an input of only spaces fails the
                // non-empty checks below.
                String userName=etUname.getText().toString().trim();
                String fullname=etFnane.getText().toString().trim();
                if (userName!=null&&userName.trim().length()!=0){
                    if (fullname!=null&&fullname.trim().length()!=0) {
                        update(userName,fullname);

                    }
                    else {
                        utils.showTost("please enter fullname");
                    }
                }
                else {
                    utils.showTost("please enter username");
                }

            }
        });


    }
    public void update(String userName,String fullName){
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // The user id comes from the cache, not the form; only uname and fname carry the edits.
        params.put("user_id", model_user[0].getId());
        params.put("uname", userName);
        params.put("fname", fullName);
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().update_profile(params).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
               dialog.dismiss();
                LoginModel lm=response.body();
                // On "1" the returned user is written under user_detail with commit, which writes
                // synchronously, before finish() closes the screen.
                if (lm.getSuccess().equalsIgnoreCase("1")){
                    utils.editor.putString("user_detail", new Gson().toJson(lm.getModelUser())).commit();
                    utils.showTost("Profile updated Successfully");
                    finish();
                }
                else {
                    utils.showTost("please try again later!");
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                // Failures dismiss the dialog and only log; no toast is shown.
                dialog.dismiss();
            utils.showLog("Failure", t.toString());
            }
        });



    }

    /**
     * Only stores the key. Unlike ContactUs, nothing else is chained to this reply.
     */
    public void getApiKey() {
        apikey = new ApiKey();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", model_user[0].getId());
        ApiHandler.getApiService().getApiKey(params).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                apikey = response.body();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                Log.d("devtag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });

    }
}
