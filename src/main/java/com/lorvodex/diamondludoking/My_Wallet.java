/*
 * Shows the user's wallet history and tops the wallet up through the Paytm payment SDK. Each time
 * the screen starts or resumes it fetches an API key, and only after that key arrives does it load
 * the Paytm merchant data (get_pt) and the wallet history, because both later requests read the
 * key or the merchant data. Tapping Add Money stamps a new order id, gets a checksum from a
 * separate Paytm helper service (generateCheckSum), then opens a production Paytm transaction with
 * the same parameters (initializePaytmPayment). A TXN_SUCCESS result credits the server wallet
 * through addMoney, and every other SDK outcome opens the Failed screen.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvodex.diamondludoking.Adapter.Adapter_Wallet;
import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_PT_DATA;
import com.lorvodex.diamondludoking.Model.Model_PT_Razor;
import com.lorvodex.diamondludoking.Model.Model_Success;
import com.lorvodex.diamondludoking.Model.Success;
import com.lorvodex.diamondludoking.paytmHelper.ApiPaytm;
import com.lorvodex.diamondludoking.paytmHelper.ChecksumPaytm;
import com.lorvodex.diamondludoking.paytmHelper.Paytm;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.util.HashMap;
import java.util.Random;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own click listener for the back and Add Money buttons and as the Paytm transaction
 * callback, so every SDK result arrives at the overrides below.
 */
public class My_Wallet extends AppCompatActivity implements View.OnClickListener, PaytmPaymentTransactionCallback {

    Runnable runnable;
    Handler handler=new Handler();

    private ProgressDialog dialog;
    EditText etAmount;
    Utils utils;
    ListView historylv;
    ModelUser[] modelUser;
    SwipeRefreshLayout swipe;

  String paytm_status="0",paytm_mno="0",contact_mno="0";
    /**
     * Overwritten on each Add Money tap and read by generateCheckSum. Being static, the value
     * outlives this activity instance.
     */
    public static String amount = "1.00";
    /**
     * Replaced with a time-based id on each Add Money tap. generateCheckSum and addMoney both read
     * it, so the checksum, the payment and the wallet credit carry the same order id.
     */
    public static String orderId_pytm = "111124";
    /**
     * Trimmed text of the amount field at the last Add Money tap. onTransactionResponse credits
     * this value.
     */
    String amt;
    /**
     * Replaced by getApiKey. getWalletHistory and addMoney read its key, so they only make sense
     * after that response.
     */
    ApiKey apikey = new ApiKey();
    /**
     * Filled by get_pt. While it is still null, the merchant id sent to Paytm is an empty string.
     */
    Model_PT_DATA model_pt_data;
    Model_PT_Razor model_pt_razor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__wallet);
        dialog=new ProgressDialog(this);
        utils = new Utils(this);
        // Element 0 is treated as the signed-in user for every request on this screen.
        modelUser = utils.getUser();

        // onResume runs right after onCreate, so a first launch sends this key request twice.
        if (utils.isNetworkAvailable()) {
            getApiKey();
        }else {
            utils.noInternet(this);
        }
        historylv = findViewById(R.id.historylv);
        swipe = findViewById(R.id.swipe);
        findViewById(R.id.llBackId).setOnClickListener(this);
        findViewById(R.id.btnWalletHistoryId).setOnClickListener(this);
        findViewById(R.id.btnWalletRedeemId).setOnClickListener(this);
        findViewById(R.id.btnAddMoneyId).setOnClickListener(this);
        etAmount=findViewById(R.id.edtamount);

        // Pull-to-refresh reloads only the history, reusing whatever key is already held.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getWalletHistory();

            }
        });

        findViewById(R.id.btnSendToBankId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(My_Wallet.this, Send_to_bank.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));

            }
        });

        findViewById(R.id.llReqListId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llBackId:
                onBackPressed();
                break;

            case R.id.btnAddMoneyId:
                 amt = etAmount.getText().toString().trim();

                // Only empty input is rejected here; any other text goes to Paytm as the amount.
                if (amt == null || amt.length() == 0) {
                    utils.showTost("please add some money!!!");
                } else {

                    // Current time in milliseconds followed by the user id. For example, time
                    // 1234567890123 and id "42" give "123456789012342".
                    orderId_pytm = String.valueOf(System.currentTimeMillis()) + modelUser[0].getId();
                    amount = amt;
                    generateCheckSum();
                }

                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (utils.isNetworkAvailable()) {
            getApiKey();
        }else{
            utils.noInternet(this);
        }
    }

    /**
     * Posts the user id and API key. On success "1" it binds the returned history list and balance
     * to the list view; any other value leaves the list as it was. The refresh spinner is stopped
     * on every path.
     */
    public void getWalletHistory() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", modelUser[0].getId());
        map.put("key", apikey.getKey());

        ApiHandler.getApiService().getWalletHistory(map).enqueue(new Callback<Model_Success>() {
            @Override
            public void onResponse(Call<Model_Success> call, Response<Model_Success> response) {

                Model_Success success = response.body();
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    Adapter_Wallet adapter_wallet = new Adapter_Wallet(My_Wallet.this, success.getModel_WalletHistory(), success.getMybal());
                    historylv.setAdapter(adapter_wallet);
                    utils.showList(historylv, findViewById(R.id.ivNoDataId), true);
                }
                swipe.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Model_Success> call, Throwable t) {
                utils.showLog("Failure", t.toString());
                swipe.setRefreshing(false);
            }
        });
    }


    /**
     * Builds a separate Retrofit client for the Paytm helper endpoint and sends the eight order
     * values. The returned checksum is computed over those values, so initializePaytmPayment must
     * send the same ones.
     */
    private void generateCheckSum() {
        ApiPaytm apiPaytm = new Retrofit.Builder()
                .baseUrl(ApiPaytm.BASE_URL)
                .client(new OkHttpClient.Builder().addInterceptor(ApiHandler.NO_BODY_FAILS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiPaytm.class);

        // Customer id is the user id. The callback URL carries the order id, and the channel,
        // website and industry values are fixed constants.
        Paytm paytmV = new Paytm(model_pt_data == null ? "" : model_pt_data.getPtdata().get(0).getMid(),
                "WAP",
                modelUser[0].getId(),
                amount,
                "DEFAULT",
                "https://securegw.paytm.in/theia/paytmCallback?ORDER_ID=" + orderId_pytm,
                "Retail",
                orderId_pytm
        );

        Call<ChecksumPaytm> call = apiPaytm
                .getChecksum(
                        paytmV.getmId(),
                        paytmV.getOrderId(),
                        paytmV.getCustId(),
                        paytmV.getChannelId(),
                        paytmV.getTxnAmount(),
                        paytmV.getWebsite(),
                        paytmV.getCallBackUrl(),
                        paytmV.getIndustryTypeId()
                );
        call.enqueue(new Callback<ChecksumPaytm>() {
            @Override
            public void onResponse(Call<ChecksumPaytm> call, Response<ChecksumPaytm> response) {
                Log.d("apptag",""+response.body().getChecksumHash());
                // The same paytmV object is passed on so the payment parameters match the ones the
                // checksum was made for.
                initializePaytmPayment(response.body().getChecksumHash(), paytmV);

            }

            @Override
            public void onFailure(Call<ChecksumPaytm> call, Throwable t) {
                Log.d("apptag",""+t.getMessage());
                utils.showTost("please try again later!");
            }
        });
    }

    /**
     * Rebuilds the order as a parameter map plus the checksum and hands it to the SDK. Results
     * come back through the callback methods of this class.
     */
    private void initializePaytmPayment(String checksumHash, Paytm paytmV) {

        // The production service runs real transactions.
        PaytmPGService paytmPGService = PaytmPGService.getProductionService();

        HashMap<String, String> paramMap = new HashMap<>();

        // Reads the merchant id with the same expression as generateCheckSum rather than from
        // paytmV.
        paramMap.put("MID", model_pt_data == null ? "" : model_pt_data.getPtdata().get(0).getMid());
        paramMap.put("ORDER_ID", paytmV.getOrderId());
        paramMap.put("CUST_ID", paytmV.getCustId());
        paramMap.put("CHANNEL_ID", paytmV.getChannelId());
        paramMap.put("TXN_AMOUNT", paytmV.getTxnAmount());
        paramMap.put("WEBSITE", paytmV.getWebsite());
        paramMap.put("CALLBACK_URL", paytmV.getCallBackUrl());
        paramMap.put("CHECKSUMHASH", checksumHash);
        paramMap.put("INDUSTRY_TYPE_ID", paytmV.getIndustryTypeId());


        PaytmOrder order = new PaytmOrder(paramMap);

        paytmPGService.initialize(order, null);
        // Passes this activity both as the context and as the callback receiver.
        paytmPGService.startPaymentTransaction(My_Wallet.this, true, true, this);
    }


    @Override
    public void onTransactionResponse(Bundle inResponse) {
            Log.d("apptag",""+inResponse.toString());
        // Only the exact status TXN_SUCCESS (ignoring case) credits the wallet; any other status
        // goes to the Failed screen.
        String status = inResponse.getString("STATUS");
        if (status.equalsIgnoreCase("TXN_SUCCESS")) {
            // Credits amt, the text captured at the tap, alongside the static orderId_pytm.
            addMoney(amt);


        } else {
            // The flags clear activities above Failed if it is already in the task.
            startActivity(new Intent(My_Wallet.this, Failed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }

    /**
     * This and the following SDK callbacks all log the reason where one is given and open the
     * Failed screen without crediting anything.
     */
    @Override
    public void networkNotAvailable() {
        Log.d("apptag","NETWORK ERROR");
        startActivity(new Intent(My_Wallet.this, Failed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void clientAuthenticationFailed(String inErrorMessage) {
        Log.d("apptag",""+inErrorMessage);
        startActivity(new Intent(My_Wallet.this, Failed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void someUIErrorOccurred(String inErrorMessage) {
        Log.d("apptag",""+inErrorMessage);
        startActivity(new Intent(My_Wallet.this, Failed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
        Log.d("apptag",inFailingUrl+" "+inErrorMessage);
        startActivity(new Intent(My_Wallet.this, Failed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onBackPressedCancelTransaction() {
        startActivity(new Intent(My_Wallet.this, Failed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
        Log.d("apptag","CANCELLED");
        startActivity(new Intent(My_Wallet.this, Failed.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }


    /**
     * Asks the server to credit the wallet after Paytm reports success. It sends the user, the
     * amount, the Paytm order id, a random transaction id and a fixed refill type, and blocks the
     * screen with the progress dialog until the reply.
     */
    private void addMoney(final String amt) {
        // six random characters used as the transaction reference
        char[] chars = "0123456".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            // Each pick is a random index into the array. For example, indexes 3,0,5,1,6,2 give
            // "305162", which is sent as "U305162".
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        dialog.setMessage("please wait.");
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", modelUser[0].getId());
        map.put("username", modelUser[0].getUsername());
        map.put("amount", amt);
        map.put("orderIdpytm", orderId_pytm);
        map.put("transid", "U" + sb.toString());
        map.put("wallet_used_type", "1");
        map.put("transtion_type", "Wallet refill");
        map.put("key", apikey.getKey());

        ApiHandler.getApiService().addMoney(map).enqueue(new Callback<Success>() {
            @Override
            public void onResponse(Call<Success> call, retrofit2.Response<Success> response) {
                dialog.dismiss();
                // On "1" it opens PaymentSuccess with the amount as the "amt" extra. Otherwise,
                // and on network failure, the user is told the money was not added even though
                // Paytm already charged.
                if(response.body().getSuccess().equalsIgnoreCase("1")){
                    utils.showTost("Money added Successfully");
                    startActivity(new Intent(My_Wallet.this, PaymentSuccess.class).putExtra("amt", amt).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    utils.showTost("money not added to wallet, please contact us!");
                }
            }

            @Override
            public void onFailure(Call<Success> call, Throwable t) {
                dialog.dismiss();
                Log.d("apptag","Failure "+t.getMessage());
                utils.showLog("Failure", t.toString());
                utils.showTost("money not added to wallet, please contact us!");
            }
        });
    }


    /**
     * Loads the Paytm merchant data into model_pt_data. On failure it only logs, leaving the
     * previous value (possibly null) in place.
     */
    public void get_pt() {

        HashMap<String, String> map = new HashMap<>();
        map.put("request_for_ludoking_appclient101", "get_pt_data");

        ApiHandler.getApiService().get_pt_data(map).enqueue(new Callback<Model_PT_DATA>() {
            @Override
            public void onResponse(Call<Model_PT_DATA> call, Response<Model_PT_DATA> response) {
                 model_pt_data = response.body();

            }

            @Override
            public void onFailure(Call<Model_PT_DATA> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });
    }




    /**
     * Shows the progress dialog and sends the user id. On a reply it stores the key and starts
     * get_pt and getWalletHistory, which run concurrently. On failure neither runs and only a
     * toast is shown.
     */
    public void getApiKey() {
        dialog.setMessage("please wait.");
        dialog.show();
        // Resetting here means requests fired before the reply use a blank key rather than one
        // from an earlier fetch.
        apikey=new ApiKey();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", modelUser[0].getId());

        ApiHandler.getApiService().getApiKey(map).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, retrofit2.Response<ApiKey> response) {
                dialog.dismiss();
                apikey=response.body();
                get_pt();
                getWalletHistory();

            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                dialog.dismiss();
                Log.d("apptag",""+t.getMessage());
                utils.showTost("please try again later!");

            }
        });
    }


}
