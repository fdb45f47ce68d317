/*
 * Runs the home screen. onCreate fills the menu with fixed titles, wires the game list and starts
 * MyService, and each onResume fetches a fresh key and then the game list. getGame sends apikey's
 * key, so the two calls are chained: getGame starts from getApiKey's success callback. The games
 * list and lvGame's rows come from the same loop, so a tapped row's position picks its game.
 * Retrofit callbacks run on the main thread through ApiHandler's executor.
 */
package com.lorvodex.diamondludoking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Adapter.Adapter_Drawer;
import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.MyService;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_Game;
import com.lorvodex.diamondludoking.Model.Model_Success;
import com.lorvodex.diamondludoking.Model.Model_UsersRequest;
import com.lorvodex.diamondludoking.Model.SettingModel;
import com.lorvodex.diamondludoking.Model.Success;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: the menu rows and the signed-in user's games. It starts MyService, which reports
 * the user online through callApi.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static so that the static callApi can read the stored user without an instance. It is built
     * on the application context and is null until some MainActivity has run onCreate.
     */
    static Utils appUtils;
    /**
     * Null when nobody is signed in. getApiKey, getGame and the opponent check all read element 0,
     * so this screen needs a signed-in user.
     */
    ModelUser[] model_user;
    Utils utils;
    ApiKey apikey;
    private ProgressDialog dialog;
    ListView lvGame;
    /**
     * Reassigned on each getGame reply; row i of lvGame shows games.get(i).
     */
    ArrayList<Model_Game> games = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dialog = new ProgressDialog(this);
        // Not cancellable, so the screen stays blocked until a getApiKey callback dismisses it.
        dialog.setCancelable(false);
        utils = new Utils(this);
        model_user = utils.getUser();
        appUtils = new Utils(getApplicationContext());

        // OpenDrawerItem switches on these exact strings. A title renamed here must also be
        // renamed there, or its row opens nothing.
        String[] titles = {"My Wallet", "Edit Profile", "Change Password", "Help", "Contact Us", "About Us",
                "Payment Policy", "Gambling Policy", "Privacy Policy", "Logout"};
        ArrayList<SettingModel> alSetting = new ArrayList<>();
        for (String title : titles) {
            alSetting.add(new SettingModel(title, R.drawable.mgallery, ""));
        }
        ((ListView) findViewById(R.id.lvDrawerId)).setAdapter(new Adapter_Drawer(this, alSetting));

        lvGame = findViewById(R.id.lvGameId);
        // Position indexes games directly. This stays in step because getGame builds the adapter's
        // rows in the same loop that fills games.
        lvGame.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(MainActivity.this, Ludo_PlayGame.class).putExtra("m", games.get(position))));

        // Started after appUtils is set, since callApi reads the user through appUtils.
        startService(new Intent(this, MyService.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the key and the game list are fetched again each
        // time. When offline only a toast appears, and the old list stays.
        if (utils.isNetworkAvailable()) {
            getApiKey();
        } else {
            utils.noInternet(this);
        }
    }

    public void OpenDrawerItem(String title) {
        Intent in = null;
        switch (title) {
            case "My Wallet":
                in = new Intent(this, My_Wallet.class);
                break;
            case "Edit Profile":
                in = new Intent(this, EditProfile.class);
                break;
            case "Change Password":
                in = new Intent(this, ChangePassword.class);
                break;
            case "Help":
                in = new Intent(this, HelpQuery.class);
                break;
            case "Contact Us":
                in = new Intent(this, ContactUs.class);
                break;
            // About Us and the three policies all open OtherActivity and differ only in the string
            // extra iValue.
            case "About Us":
                in = new Intent(this, OtherActivity.class).putExtra("iValue", "2");
                break;
            case "Payment Policy":
                in = new Intent(this, OtherActivity.class).putExtra("iValue", "3");
                break;
            case "Gambling Policy":
                in = new Intent(this, OtherActivity.class).putExtra("iValue", "4");
                break;
            case "Privacy Policy":
                in = new Intent(this, OtherActivity.class).putExtra("iValue", "5");
                break;
            case "Logout":
                // commit writes synchronously, so the stored user is gone before LoginActivity
                // starts, and getUser then returns null.
                utils.editor.remove("user_detail").commit();
                in = new Intent(this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                break;
        }
        // A title that matches no case leaves in null, and nothing is started.
        if (in != null) {
            startActivity(in);
        }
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
                dialog.dismiss();
                // A reply without a body never reaches here, because ApiHandler's interceptor
                // turns it into onFailure.
                apikey = response.body();
                // getGame starts only now, once apikey holds the server's key.
                getGame();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                dialog.dismiss();
                Log.d("apptag", "" + t.getMessage());
                // After a failure the game list is not requested, so lvGame keeps what it showed
                // before.
                utils.showTost("please try again later!");
            }
        });
    }

    /**
     * Lists the user's games as "<gametable> vs <opponent>".
     */
    public void getGame() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", model_user[0].getId());
        params.put("key", apikey.getKey());
        ApiHandler.getApiService().getGame(params).enqueue(new Callback<Model_Success>() {
            @Override
            public void onResponse(Call<Model_Success> call, Response<Model_Success> response) {
                Model_Success success = response.body();
                // Cleared before the check. A reply whose success is not "1", or that has no game
                // list, leaves both games and rows empty.
                games = new ArrayList<>();
                ArrayList<String> rows = new ArrayList<>();
                if (success.getSuccess().equalsIgnoreCase("1") && success.getModel_Game() != null) {
                    games = success.getModel_Game();
                    for (Model_Game game : games) {
                        Model_UsersRequest req = game.getModel_UsersRequest();
                        // Picks the other player. If user_id1 matches the signed-in id (ignoring
                        // case), user_id2_name is shown; otherwise user_id1_name is shown.
                        // Example: id "7", user_id1 "7", user_id2_name "B" and gametable "T5" give
                        // "T5 vs B". A game with no request gives "T5 vs ".
                        String opponent = req == null ? "" : req.getUser_id1().equalsIgnoreCase(model_user[0].getId()) ? req.getUser_id2_name() : req.getUser_id1_name();
                        rows.add(game.getGametable() + " vs " + opponent);
                    }
                }
                // The adapter is replaced even when rows is empty; showList then finds no rows and
                // shows tvNoGameId.
                lvGame.setAdapter(new ArrayAdapter<>(MainActivity.this, android.R.layout.simple_list_item_1, rows));
                utils.showList(lvGame, findViewById(R.id.tvNoGameId), true);
            }

            @Override
            public void onFailure(Call<Model_Success> call, Throwable t) {
                // Only logged: games and the list keep their last values.
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * Reports the signed-in user online: the key first, then setUserOnline. MyService calls it
     * once MainActivity has set appUtils.
     */
    public static void callApi() {
        // Read from preferences on each call, so whoever is stored at that moment is used; element
        // 0 must exist.
        ModelUser[] user = appUtils.getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", user[0].getId());
        ApiHandler.getApiService().getApiKey(params).enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                HashMap<String, String> online = new HashMap<>();
                online.put("user_id", user[0].getId());
                // The second call goes out only after the key arrives, and it carries that key
                // with the same user_id.
                online.put("key", response.body().getKey());
                ApiHandler.getApiService().setUserOnline(online).enqueue(new Callback<Success>() {
                    @Override
                    public void onResponse(Call<Success> call, Response<Success> response) {
                        // The result is only logged; nothing on screen changes.
                        appUtils.showLog("apptag", "online " + response.body().getSuccess());
                    }

                    @Override
                    public void onFailure(Call<Success> call, Throwable t) {
                        appUtils.showLog("Failure", t.toString());
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                appUtils.showLog("Failure", t.toString());
            }
        });
    }
}
