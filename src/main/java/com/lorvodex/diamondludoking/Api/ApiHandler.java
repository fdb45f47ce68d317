package com.lorvodex.diamondludoking.Api;

import android.os.Handler;
import android.os.Looper;

import com.lorvodex.diamondludoking.Helper.Constant;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the ApiInterface for Constant.base_url. It is built again when base_url changes, and its
 * callbacks run on the main thread. A reply that carries no body (an HTTP error status, or 204/205)
 * reaches the callback's onFailure, as a network failure does: every onResponse reads the body.
 * My_Wallet's checksum Retrofit uses the same interceptor.
 */
public class ApiHandler {
    /** Turns a reply without a body into an IOException, so the call's onFailure runs. */
    public static final Interceptor NO_BODY_FAILS = chain -> {
        Response response = chain.proceed(chain.request());
        // Any non-2xx status, 204 and 205 fail; every other 2xx passes. The response is closed
        // before the throw so its connection is released.
        if (response.isSuccessful() && response.code() != HttpURLConnection.HTTP_NO_CONTENT && response.code() != HttpURLConnection.HTTP_RESET) return response;
        response.close();
        throw new IOException("HTTP " + response.code());
    };
    private static String url;
    private static ApiInterface apiService;

    public static synchronized ApiInterface getApiService() {
        // Rebuilt when Constant.base_url differs from the URL the cached service was made with.
        // Synchronized keeps two threads from building at once.
        if (apiService == null || !Constant.base_url.equals(url)) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(Constant.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Constant.READ_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(Constant.WRITE_TIMEOUT, TimeUnit.SECONDS)
                    .addInterceptor(NO_BODY_FAILS)
                    .build();
            apiService = new Retrofit.Builder()
                    .baseUrl(Constant.base_url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(ApiInterface.class);
            // Recorded after the build succeeds, so a build that throws leaves url unchanged and
            // the next call tries again.
            url = Constant.base_url;
        }
        return apiService;
    }
}
