/*
 * Shows the contact details screen. onCreate wires a back button and a play button that opens a
 * fixed video link. When a network is available, getApiKey fetches a key whose success callback
 * calls getContact. getContact requests the contact data with that key and, on a "1" reply, fills
 * the email and phone views from the first contact entry. It also makes the call view open a
 * WhatsApp chat with that number.
 */
package com.lorvodex.diamondludoking;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_Contactus;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUs extends AppCompatActivity {

    ImageView videoView,plybtn;
    ModelUser[] model_user;
    /**
     * Set only by the reply in getApiKey. getContact reads it, which is why getContact is called
     * only from that reply.
     */
    ApiKey apikey;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        plybtn = findViewById(R.id.plybtn);
        videoView=findViewById(R.id.videoView1);
        // Initializes the universal image loader singleton with default settings each time this
        // screen is created.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        utils = new Utils(this);
        model_user = utils.getUser();
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.v2);

        plybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the video in any app that handles ACTION_VIEW for this link.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=0AexZbYaA7g&feature=youtu.be"));
                // The fallback offers the same link through the system chooser, which says when no
                // app can open it.
                try
                {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    startActivity(Intent.createChooser(intent, null));
                }
            }
        });
        if(utils.isNetworkAvailable())
        {
            getApiKey();
        }
        else {
            utils.noInternet(this);
        }
        findViewById(R.id.ivback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void getApiKey() {
        apikey = new ApiKey();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", model_user[0].getId());
        ApiHandler.getApiService().getApiKey(params).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                // Logs the raw reply body before storing it, then starts the contact request that
                // needs this key.
                Log.d("devtag", "" + response.body().toString());
                apikey = response.body();
                getContact();
            }
            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                Log.d("devtag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });

    }
    public void getContact() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Fixed request selector plus the key. The server's reply decides whether any views get
        // filled.
        params.put("request_for_ludoking_webbydev121", "get_contactus");
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().get_contactus(params).enqueue(new Callback<Model_Contactus>() {
            @Override
            public void onResponse(Call<Model_Contactus> call, final Response<Model_Contactus> response) {
                final Model_Contactus contactUs = response.body();
                // Only a "1" reply fills the views. Both text views and the call handler read
                // entry 0 of the contact list, so that list must be non-empty.
                if (contactUs.getSuccess().equalsIgnoreCase("1")) {
                    ((TextView) findViewById(R.id.tvMailId)).setText(contactUs.getContact().get(0).getEmail());
                    ((TextView) findViewById(R.id.tvMobileId)).setText(contactUs.getContact().get(0).getMno());
                    // The listener is attached only after a successful reply, so the call view
                    // does nothing until the contact data loads.
                    findViewById(R.id.tvCallId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try
                            {
                                String contact = contactUs.getContact().get(0).getMno();
                                // Builds a WhatsApp send link with the phone number and an empty
                                // message text. Any exception while starting it, including no app
                                // to open it, shows the toast below.
                                String url = "http://api.whatsapp.com/send?phone="+ contact +"&text=";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                            catch(Exception e)
                            {
                                utils.showTost("no app found to open this link!");
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Model_Contactus> call, Throwable t) {
                // Failures log the error and show a retry toast; the contact views keep the values
                // from the layout.
                utils.showLog("Failure", t.toString());
                utils.showTost("please try again later!");
            }
        });
    }

    /**
     * These lifecycle overrides add nothing beyond the superclass calls.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
