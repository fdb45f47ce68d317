/*
 * Shows one static text page chosen by the "iValue" intent extra. The title is picked locally from
 * that value, while the body is loaded in two chained requests. First an API key is fetched for
 * the current user, then the content request sends iValue as the action together with that key.
 * The first returned item's description is rendered as HTML.
 */
package com.lorvodex.diamondludoking;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.ModelOther;
import com.lorvodex.diamondludoking.Model.ModelUser;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtherActivity extends AppCompatActivity {
    ModelUser[] model_user;
    TextView titletxt;
    Utils utils;
    /**
     * Replaced by the intent extra in onCreate.
     */
    String iValue="1";
    ApiKey apikey;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other);

        utils = new Utils(this);
        model_user = utils.getUser();
        // The extra must be present, since equalsIgnoreCase is called on it below.
        iValue = getIntent().getStringExtra("iValue");

        if (utils.isNetworkAvailable()){
            getApiKey(iValue);
        }else {
            utils.noInternet(this);
        }
        titletxt = findViewById(R.id.titletxt);
        // For example, "3" sets "Payment Policy". Values other than "2" to "5" keep the title from
        // the layout.
        if (iValue.equalsIgnoreCase("2"))
            titletxt.setText("About Us");
        else if (iValue.equalsIgnoreCase("3"))
            titletxt.setText("Payment Policy");
        else if (iValue.equalsIgnoreCase("4"))
            titletxt.setText("Gambling Policy");
        else if (iValue.equalsIgnoreCase("5"))
            titletxt.setText("Privacy Policy");

        findViewById(R.id.llBackID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * The content request needs the key, so it is started only from this response, and iValue is
     * passed through as the action.
     */
    public void getApiKey(final String iValue) {
        apikey=new ApiKey();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", model_user[0].getId());

        ApiHandler.getApiService().getApiKey(map).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                Log.d("apptag",""+response.body().toString());
                apikey=response.body();
                getDataContent(iValue);

            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                Log.d("apptag",""+t.getMessage());
                utils.showTost("please try again later!");

            }
        });
    }
    /**
     * Only success "1" updates the text. Just the first element of the returned list is shown,
     * with its HTML description converted to styled text.
     */
    private void getDataContent(String action) {
        HashMap<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("key", apikey.getKey());

        ApiHandler.getApiService().getOtherContent(map).enqueue(new Callback<ModelOther>() {
            @Override
            public void onResponse(Call<ModelOther> call, Response<ModelOther> response) {
                ModelOther dataModel = response.body();
                if (dataModel.getSuccess().equalsIgnoreCase("1")) {
                    ((TextView) findViewById(R.id.tvDetailId)).setText(Html.fromHtml(dataModel.getData().get(0).getDescription()));
                }
            }

            @Override
            public void onFailure(Call<ModelOther> call, Throwable t) {
                utils.showLog("Failure", t.toString());
                utils.showTost("please try again later!");
            }
        });
    }

}
