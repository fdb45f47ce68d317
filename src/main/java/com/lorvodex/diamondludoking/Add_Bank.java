/*
 * Screen where the user registers a payout destination, either a mobile number for one of three
 * wallet options or bank account details. onCreate loads the stored user and requests an API key
 * from the server when a network is available. It also wires the radio group so that picking an
 * option shows only that option's number field and sets the numeric type. The submit handler
 * validates the fields for the current type and calls add_bank_detail, which posts them with the
 * user id and the key obtained earlier; a success value of "1" closes the screen. Both network
 * calls show a non-cancelable progress dialog until their callback runs.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class Add_Bank extends AppCompatActivity {
    RadioGroup radioGroup;
    RadioButton rbPaytm,rbPhonepay,rbGooglepay;
    String selectedtext;
    /**
     * Type code sent to the server: it starts at 1, matching the label first read from rbPaytm in
     * onCreate, and the radio listener sets it to 1, 3 or 4.
     */
    int type = 1;
    /**
     * User records from Utils, of which only element 0 is used, for user_id in both requests.
     */
    ModelUser[] model_user;
    private ProgressDialog dialog;
    Utils utils;
    EditText etName,etAccNo,etAccCNo,etIFSC,etCity,etMno,etpmno,etgMno;
    /**
     * getApiKey replaces this with the server's response; until then, requests carry the key of
     * this freshly constructed instance.
     */
    ApiKey apikey = new ApiKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__bank);
        dialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog, so it stays up until a callback dismisses it.
        dialog.setCancelable(false);
        utils = new Utils(this);
        model_user = utils.getUser();


        findViewById(R.id.llBackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The key is fetched only when a network is available; offline, apikey stays the initial
        // instance.
        if (utils.isNetworkAvailable()) {
            getApiKey();
        } else {
            utils.noInternet(this);
        }

        etName = findViewById(R.id.etAccountNameId);
        etAccNo = findViewById(R.id.etAccountNoId);
        etAccCNo = findViewById(R.id.etAccountCNoId);
        etIFSC = findViewById(R.id.etIFSCCodeId);
        etCity = findViewById(R.id.etCityId);
        etMno = findViewById(R.id.etPaytmMobileNoId);
        etpmno = findViewById(R.id.etPhonepayMobileNoId);
        etgMno = findViewById(R.id.etGooglepayMobileNoId);

        radioGroup = findViewById(R.id.radioGroup);

        rbPaytm = findViewById(R.id.rbPaytm);
        rbPhonepay = findViewById(R.id.rbPhonePay);
        rbGooglepay = findViewById(R.id.rbGooglePay);

        // Seeds selectedtext with the first option's label so that submit works before the user
        // touches the group.
        RadioButton radioButton = radioGroup.findViewById(R.id.rbPaytm);
        if (radioButton != null)
            selectedtext = (String) radioButton.getText();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {


                // i is the id of the newly checked button. The comparisons below ignore case and
                // must match the button labels; otherwise the visible section and the type stay as
                // they were.
                RadioButton radioButton = radioGroup.findViewById(i);
                if (radioButton != null)
                    selectedtext = (String) radioButton.getText();

                // Each branch shows exactly one of the three number sections, hides the other two,
                // and sets the matching type code.
                if (selectedtext.equalsIgnoreCase("Paytm")){
                    findViewById(R.id.llPayTmId).setVisibility(View.VISIBLE);
                    findViewById(R.id.llPhonePayId).setVisibility(View.GONE);
                    findViewById(R.id.llGooglePayId).setVisibility(View.GONE);

                    type = 1;
                }
                else  if (selectedtext.equalsIgnoreCase("Phonepay")){
                    findViewById(R.id.llPayTmId).setVisibility(View.GONE);
                    findViewById(R.id.llPhonePayId).setVisibility(View.VISIBLE);
                    findViewById(R.id.llGooglePayId).setVisibility(View.GONE);

                    type = 3;
                }
                else  if (selectedtext.equalsIgnoreCase("Google Pay")){
                    findViewById(R.id.llPayTmId).setVisibility(View.GONE);
                    findViewById(R.id.llPhonePayId).setVisibility(View.GONE);
                    findViewById(R.id.llGooglePayId).setVisibility(View.VISIBLE);

                    type = 4;
                }

            }
        });

        findViewById(R.id.btnSubmitId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedtext is already set whenever the first radio button exists, so this
                // check mainly catches a missing or blank label.
                if (selectedtext != null && selectedtext.trim().length() != 0){
                    if (type == 1){
                        // A number is accepted only if it is exactly 10 characters after trimming;
                        // for example, " 9876543210 " passes, while "987654321" shows the toast.
                        if (etMno.getText().toString().trim() != null && etMno.getText().toString().trim().length() == 10){
                            // The four bank fields are empty for wallets. The number is sent as
                            // paytm_mo_no for every wallet type.
                            add_bank_detail("","","","",""+type,etMno.getText().toString().trim());
                        }else {
                            utils.showTost("please enter valid Paytm number!!!");
                        }
                    }else if (type == 3){
                        if (etpmno.getText().toString().trim() != null && etpmno.getText().toString().trim().length() == 10){
                            add_bank_detail("","","","",""+type,etpmno.getText().toString().trim());
                        }else {
                            utils.showTost("please enter valid PhonePay number!!!");
                        }
                    }else if (type == 4){
                        if (etgMno.getText().toString().trim() != null && etgMno.getText().toString().trim().length() == 10){
                            add_bank_detail("","","","",""+type,etgMno.getText().toString().trim());
                        }else {
                            utils.showTost("please enter valid GooglePay number!!!");
                        }
                    }else {
                        // Bank path, taken when type is none of 1, 3 or 4. It checks name, account
                        // number, confirmation, IFSC and city in that order and reports only the
                        // first failing field.
                        String AccName = etName.getText().toString().trim();
                        String AccNo = etAccNo.getText().toString().trim();
                        String AccCNo = etAccCNo.getText().toString().trim();
                        String IFSCcode = etIFSC.getText().toString().trim();
                        String City = etCity.getText().toString().trim();
                        if (AccName != null && AccName.length() != 0){
                            if (AccNo != null && AccNo.length() != 0){
                                if (AccCNo != null && AccCNo.length() != 0){
                                    // The account number and its confirmation are compared
                                    // ignoring case.
                                    if (AccNo.equalsIgnoreCase(AccCNo)){
                                        if (IFSCcode != null && IFSCcode.length() != 0){
                                            if (City != null && City.length() != 0){
                                                // The confirmation value is what gets sent as
                                                // acc_no, and the mobile number is sent empty.
                                                add_bank_detail(AccCNo,AccName,IFSCcode,City,""+type,"");
                                            }else {
                                                utils.showTost("please enter City!!");
                                            }
                                        }else {
                                            utils.showTost("please enter IFSC code!!");
                                        }
                                    }else {
                                        utils.showTost("please enter correct confirm account number!!");
                                    }
                                }else {
                                    utils.showTost("please enter confirm account number!!");
                                }
                            }else {
                                utils.showTost("please enter your account number!!");
                            }
                        }else {
                            utils.showTost("please enter your account name!!");
                        }
                    }

                }else {
                    utils.showTost("please select type!!!!");
                }
            }
        });


    }

    /**
     * The parameters are accNo, accName, ifscCode, city, type and mobileNo, in that order. Callers
     * pass "" for fields that don't apply, so every key is included in each request, and type
     * arrives already converted to a string.
     */
    private void add_bank_detail(String accNo,String accName,String ifscCode,String city,String type,String mobileNo) {
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        // model_user must hold at least one user.
        params.put("user_id", model_user[0].getId());
        params.put("acc_no", accNo);
        params.put("acc_name", accName);
        params.put("ifsc_code", ifscCode);
        params.put("city", city);
        params.put("type", type);
        params.put("paytm_mo_no", mobileNo);
        // Sends whatever key getApiKey stored last; if that request has not completed, this is the
        // initial instance's key.
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().add_bank_detail(params).enqueue(new Callback<Success>() {
            @Override
            public void onResponse(Call<Success> call, Response<Success> response) {
                dialog.dismiss();
                Success success = response.body();
                // Only a success value of "1" closes the screen; any other value just dismisses
                // the dialog and leaves the form unchanged, with no message.
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    onBackPressed();
                }

            }

            @Override
            public void onFailure(Call<Success> call, Throwable t) {
                // Failures are only logged, so the user sees no toast here.
                dialog.dismiss();
                utils.showLog("Failure", t.toString());

            }
        });
    }

    /**
     * apikey is reset before the request, so a key from an earlier call is not reused if this one
     * fails; on a response it becomes the response body.
     */
    public void getApiKey() {
        dialog.setMessage("please wait.");
        dialog.show();
        apikey = new ApiKey();
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("user_id", model_user[0].getId());
        ApiHandler.getApiService().getApiKey(parms).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                dialog.dismiss();
                apikey = response.body();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                dialog.dismiss();
                Log.d("apitag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });
    }
}
