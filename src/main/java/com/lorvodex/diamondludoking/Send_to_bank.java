/*
 * Lists the user's saved payout accounts for withdrawal. Each time the screen resumes, it fetches
 * a per-user key. With that key it fetches the accounts plus the wallet and pending amounts, and
 * hands them to Adapter_BankDetail together with the withdraw button and the key. The progress
 * dialog opened by getApiKey() stays up across both requests and is dismissed by whichever
 * callback ends the chain. The add button opens Add_Bank, and returning from it reloads the list
 * through onResume().
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Adapter.Adapter_BankDetail;
import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_BankDetail;
import com.lorvodex.diamondludoking.Model.Model_Success;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Withdrawal screen: the saved payout details with the wallet and pending amounts; the adapter
 * shows the withdraw button once a row is checked. The list reloads whenever the screen returns.
 */
public class Send_to_bank extends AppCompatActivity {
    ListView lvBank;
    Utils utils;
    /**
     * Filled once in onCreate from the stored user; only element 0 is read, for the id sent with
     * both requests.
     */
    ModelUser[] model_user;
    ApiKey apikey;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to_bank);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        utils = new Utils(this);
        model_user = utils.getUser();
        lvBank = findViewById(R.id.lvBankId);

        findViewById(R.id.llBackId).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnAddBankId).setOnClickListener(v -> startActivity(new Intent(Send_to_bank.this, Add_Bank.class)));
    }

    /**
     * onResume also runs on first show, right after onCreate, so the list loads here, and it loads
     * again after Add_Bank closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (utils.isNetworkAvailable()) {
            getApiKey();
        } else {
            utils.noInternet(this);
        }
    }

    /**
     * Called only from the key callback, so apikey already holds the server's reply when params
     * are built.
     */
    public void getBank() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", model_user[0].getId());
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().getbank(params).enqueue(new Callback<Model_Success>() {
            @Override
            public void onResponse(Call<Model_Success> call, Response<Model_Success> response) {
                dialog.dismiss();
                Model_Success success = response.body();
                // On any other success value the list keeps its previous adapter, if any; the
                // dialog is still dismissed above.
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    // A missing list becomes an empty one, so the adapter never receives null.
                    ArrayList<Model_BankDetail> details = success.getModel_BankDetail() == null ? new ArrayList<>() : success.getModel_BankDetail();
                    lvBank.setAdapter(new Adapter_BankDetail(Send_to_bank.this, details, findViewById(R.id.btnWithdrawId),
                            toDouble(success.getWallet_amount()), toDouble(success.getPending_amount()), success.isNo_pending(), apikey.getKey()));
                }
            }

            @Override
            public void onFailure(Call<Model_Success> call, Throwable t) {
                dialog.dismiss();
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * A null or "null" amount counts as 0.
     */
    static Double toDouble(String amount) {
        // Any other text must parse as a double: "12.50" gives 12.5, while "" or "abc" throws
        // NumberFormatException.
        return amount == null || amount.equalsIgnoreCase("null") ? 0.0 : Double.parseDouble(amount);
    }

    public void getApiKey() {
        dialog.setMessage("please wait.");
        dialog.show();
        apikey = new ApiKey();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", model_user[0].getId());
        ApiHandler.getApiService().getApiKey(params).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                // The dialog is left open here; getBank()'s callbacks dismiss it.
                apikey = response.body();
                getBank();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                // On failure getBank() is not called, so the list keeps whatever adapter it had.
                dialog.dismiss();
                Log.d("apptag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });
    }
}
