/*
 * Runs the screen for one two-player ludo game: the creator sets a room code of at least 8
 * characters, the opponent confirms the same code, and each player posts a result of won (with a
 * photo), lost or cancelled. onCreate reads the game from the launching intent and picks which
 * panels to show by whether the current user created the game. It then fetches the api key, whose
 * reply starts the chat list, message and contact loads. onResume starts a 2-second poll of
 * getGame and getUserChatMsg, and onPause stops it. Each poll replaces the shared game m, and the
 * result methods read m, the key, img and the isclick flag.
 */
package com.lorvodex.diamondludoking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvodex.diamondludoking.Adapter.Adapter_Chat;
import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.AndroidMultiPartEntity;
import com.lorvodex.diamondludoking.Helper.CaptureImage;
import com.lorvodex.diamondludoking.Helper.CommonUtils;
import com.lorvodex.diamondludoking.Helper.Constant;
import com.lorvodex.diamondludoking.Helper.IX_Application;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.ModelChat;
import com.lorvodex.diamondludoking.Model.ModelChatUser;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_Contactus;
import com.lorvodex.diamondludoking.Model.Model_Game;
import com.lorvodex.diamondludoking.Model.Model_Selected_Game;
import com.lorvodex.diamondludoking.Model.Model_Success;
import com.lorvodex.diamondludoking.Model.Success;
import com.lorvodex.diamondludoking.Model.Usermsg;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity state is shared by the click listeners, the Retrofit callbacks and the two AsyncTasks.
 * All callbacks run on the main thread except the AsyncTasks' doInBackground, which reads fields
 * without writing them.
 */
public class Ludo_PlayGame extends Activity {
    ImageView iv;
    String selectedImagePaths;
    String imageFilePath_str;
    int isimageselected = 0;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the camera path from the gallery path.
     */
    private int CAMERA_PIC_REQUEST = 101;
    private int SELECT_FILE = 1101;
    LinearLayout llImg, linresult;
    /**
     * User array read from Utils; every request uses index 0 as the current user.
     */
    ModelUser[] model_user;
    Uri fileuri = null;
    /**
     * Holds the result photo: the stored name from the request on open, a local path after a
     * gallery pick, or the server's file_name after the multipart upload. result_winner sends only
     * the part after the last "/".
     */
    public String img = "";
    /**
     * Game passed in the intent extra "m", replaced by getGame on each successful poll. It is null
     * between the reset and the copy in getGame.
     */
    Model_Game m;
    Utils utils;
    RadioGroup rg;
    /**
     * Runs the poll on the main thread. pollRunnable keeps the posted task so onPause can remove
     * exactly that task.
     */
    Handler ha_game = new Handler();
    Runnable pollRunnable;
    /**
     * Starts as an empty ApiKey and is replaced by the server's body in getApiKey. The poll checks
     * getKey() for null before sending anything.
     */
    ApiKey apikey = new ApiKey();
    /**
     * Single progress dialog shared by the byte upload and both AsyncTasks, so a later show reuses
     * the same window.
     */
    private ProgressDialog dialog;
    Button btnConfirmRoomCodeId;
    TextView tvRoomCodeId;
    LinearLayout llConfirmRoomCodeId;
    EditText tvRoomCodeIdConfirm;
    TextView txtGameTableNumber;
    RecyclerView recyChat;
    EditText etRoomCode;
    Adapter_Chat chatAdapter = null;
    Boolean isclick = false;
    /**
     * Last message dialog, kept so a newer message can dismiss it before showing its own.
     */
    AlertDialog msgDialog;
    int setcode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ludo_play_game);
        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        iv = findViewById(R.id.ivid);
        // The default ImageLoader setup must exist before ImageCompression calls displayImage on
        // iv.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        utils = new Utils(this);
        model_user = utils.getUser();

        // The key is requested only when the network is up. Without the key, the poll skips its
        // calls, and the chat list and contact info are never loaded.
        if (utils.isNetworkAvailable()) {
            getApiKey();
        } else {
            utils.noInternet(this);
        }

        recyChat = findViewById(R.id.recyChat);
        // Horizontal list with reverseLayout true, so the first item is placed at the right-hand
        // end.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        recyChat.setLayoutManager(linearLayoutManager);
        llConfirmRoomCodeId = findViewById(R.id.llConfirmRoomCodeId);
        tvRoomCodeIdConfirm = findViewById(R.id.tvRoomCodeIdConfirm);
        btnConfirmRoomCodeId = findViewById(R.id.btnConfirmRoomCodeId);
        etRoomCode = findViewById(R.id.etRoomCodeId);
        txtGameTableNumber = findViewById(R.id.txtGameTableNumber);
        llImg = findViewById(R.id.llImg);
        tvRoomCodeId = findViewById(R.id.tvRoomCodeId);
        linresult = findViewById(R.id.linresult);
        rg = findViewById(R.id.rgId);
        // The rest of onCreate dereferences m and its request at once, so the caller must pass a
        // Model_Game under "m".
        m = (Model_Game) getIntent().getSerializableExtra("m");
        new IX_Application(this);

        // The table label keeps its layout default when the game has an empty table value.
        if (!m.getGametable().equalsIgnoreCase("")) {
            txtGameTableNumber.setText(m.getGametable());
        }

        // Creator branch: when the game's user_id is the current user, the set-code panel and the
        // result area are shown. The change panel and the confirm box are hidden. The radio
        // pre-check and img come from the user_id1 side of the request.
        if (m.getUser_id().equalsIgnoreCase(model_user[0].getId())) {
            findViewById(R.id.llRoomCodeId).setVisibility(View.VISIBLE);
            findViewById(R.id.llChangeRoomCodeId).setVisibility(View.GONE);
            llConfirmRoomCodeId.setVisibility(View.GONE);
            linresult.setVisibility(View.VISIBLE);
            String status = m.getModel_UsersRequest().getUser_id1_status();
            // Stored status codes: "1" checks won, "2" checks lost, "3" checks cancel. Any other
            // value leaves every button unchecked.
            if (status.equalsIgnoreCase("1")) {
                RadioButton rb = findViewById(R.id.rbWonId);
                rb.setChecked(true);
            } else if (status.equalsIgnoreCase("2")) {
                RadioButton rb = findViewById(R.id.rbLostId);
                rb.setChecked(true);
            } else if (status.equalsIgnoreCase("3")) {
                RadioButton rb = findViewById(R.id.rbCancelGameId);
                rb.setChecked(true);
            }
            img = m.getModel_UsersRequest().getUser_id1_result_photo();
        } else {
            findViewById(R.id.llRoomCodeId).setVisibility(View.GONE);
            findViewById(R.id.llChangeRoomCodeId).setVisibility(View.VISIBLE);
            llConfirmRoomCodeId.setVisibility(View.VISIBLE);
            linresult.setVisibility(View.GONE);
            String status = m.getModel_UsersRequest().getUser_id2_status();
            if (status.equalsIgnoreCase("1")) {
                RadioButton rb = findViewById(R.id.rbWonId);
                rb.setChecked(true);
            } else if (status.equalsIgnoreCase("2")) {
                RadioButton rb = findViewById(R.id.rbLostId);
                rb.setChecked(true);
            } else if (status.equalsIgnoreCase("3")) {
                RadioButton rb = findViewById(R.id.rbCancelGameId);
                rb.setChecked(true);
            }
            img = m.getModel_UsersRequest().getUser_id2_result_photo();
        }
        // When user_id1 has posted a cancel, the result area is shown to both players, even before
        // the code is confirmed.
        if (m.getModel_UsersRequest().getUser_id1_status().equalsIgnoreCase("3")) {
            linresult.setVisibility(View.VISIBLE);
        }

        // A code can be set only while the request has none stored. The trimmed input must be at
        // least 8 characters long; its characters are not checked. For example, "1234567" is
        // refused and "12345678" is sent to set_room_code.
        findViewById(R.id.btnSetRoomCodeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String room_code = etRoomCode.getText().toString().trim();
                if (m.getModel_UsersRequest().getRoom_code() == null || m.getModel_UsersRequest().getRoom_code().trim().length() == 0) {
                    if (room_code.trim().length() < 8) {
                        utils.showTost("please enter room code of 8 digit");
                    } else {
                        set_room_code(room_code);
                    }
                } else {
                    utils.showTost("sorry you can't change room code");
                }
            }
        });
        // Shows the opponent's number and name. When the current user is user_id1 these come from
        // user_id2; otherwise they come from user_id1.
        if (m.getModel_UsersRequest().getUser_id1().equalsIgnoreCase(model_user[0].getId())) {
            TextView tv = findViewById(R.id.tvMobnoId);
            tv.setText(m.getModel_UsersRequest().getUser_id2_wmno());
            TextView tvOppoName = findViewById(R.id.tvOppoNmaeId);
            tvOppoName.setText(m.getModel_UsersRequest().getUser_id2_name());
        } else {
            TextView tv = findViewById(R.id.tvMobnoId);
            tv.setText(m.getModel_UsersRequest().getUser_id1_wmno());
            TextView tvOppoName = findViewById(R.id.tvOppoNmaeId);
            tvOppoName.setText(m.getModel_UsersRequest().getUser_id1_name());
        }
        findViewById(R.id.llWhatsapId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Copies the trimmed room code only when one is stored; a null or blank code does nothing,
        // with no toast.
        findViewById(R.id.tvCCId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m != null && m.getModel_UsersRequest() != null && m.getModel_UsersRequest().getRoom_code() != null && m.getModel_UsersRequest().getRoom_code().trim().length() != 0) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(m.getModel_UsersRequest().getRoom_code().trim());
                    Toast.makeText(Ludo_PlayGame.this, "Copied to clipboard", Toast.LENGTH_SHORT).show();
                }

            }
        });

        findViewById(R.id.llBackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnBrowseId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // The photo picker row depends on the checked button's label, not its id. It is shown only
        // for "I Won", ignoring case.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = rg.findViewById(checkedId);
                if (null != rb) {
                    String msg = (String) rb.getText();
                    llImg.setVisibility(msg.equalsIgnoreCase("I Won") ? View.VISIBLE : View.GONE);
                }
            }
        });
        // Maps the checked label to a status: "I Won" is "1", "I Lost" is "2", and any other
        // checked button is "3". With nothing checked, msg stays null and only the toast runs.
        findViewById(R.id.btnPostResultId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = rg.getCheckedRadioButtonId();
                RadioButton rb = rg.findViewById(selectedId);
                String msg = null;
                String status = "";
                if (null != rb) {
                    msg = (String) rb.getText();
                    if (msg.equalsIgnoreCase("I Won")) {
                        status = "1";
                    } else if (msg.equalsIgnoreCase("I Lost")) {
                        status = "2";
                    } else {
                        status = "3";
                    }
                }
                if (msg == null) {
                    utils.showTost("please select game result!");
                } else if (status.equalsIgnoreCase("1") && (img == null || img.trim().length() == 0)) {
                    utils.showTost("please select image for your game result");
                } else if (!isclick) {
                    // isclick is raised before any request, so a second tap sends nothing while it
                    // is pending. It is lowered again on failure or on any reply.
                    isclick = true;
                    // A cancel is sent without a room code. Won and lost need a stored code, and
                    // when it is missing the flag is lowered at once because no request goes out.
                    if (status.equalsIgnoreCase("3")) {
                        result_cancel();
                    } else {
                        if (m.getModel_UsersRequest().getRoom_code() == null || m.getModel_UsersRequest().getRoom_code().trim().length() == 0) {
                            isclick = false;
                            utils.showTost("please enter roomcode");
                        } else {
                            if (status.equalsIgnoreCase("1")) {
                                result_winner();
                            } else if (status.equalsIgnoreCase("2")) {
                                result_loss();
                            }
                        }
                    }
                }
            }
        });

        // Confirming needs a stored code (non-null) and typed input of at least 8 characters that
        // matches it, ignoring case. On a match the result area is shown before the admin call
        // replies. When the stored code is empty, nothing happens after the length check.
        btnConfirmRoomCodeId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String room_code = tvRoomCodeIdConfirm.getText().toString().trim();

                if (m != null && m.getModel_UsersRequest().getRoom_code() != null) {
                    if (room_code.trim().length() < 8) {
                        utils.showTost("please enter room code of 8 digit");
                    } else if (!m.getModel_UsersRequest().getRoom_code().equalsIgnoreCase("")) {
                        if (!m.getModel_UsersRequest().getRoom_code().equalsIgnoreCase(room_code)) {
                            utils.showTost("please enter same room code as opponent");
                        } else {
                            utils.showTost("Sending room code to admin");
                            linresult.setVisibility(View.VISIBLE);
                            sendRoomCodeToAdmin(m.getModel_UsersRequest().getRoom_code());
                        }
                    }
                } else {
                    utils.showTost("Please wait for opponent to set code");
                }
            }
        });
    }

    /**
     * Asks for the chat message between this user and the opponent for this game. The opponent id
     * is user_id1 when user_id2 is the current user. The first message, if any, is shown in one
     * dialog that replaces the one before, and the poll in onResume calls this every 2 seconds.
     */
    private void getUserChatMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", apikey.getKey());
        params.put("user_id1", model_user[0].getId());
        String user_id2 = m.getModel_UsersRequest().getUser_id2();
        // Opponent id: user_id2 unless that is the current user, in which case user_id1. For
        // example, with user_id1 "5", user_id2 "9" and the current user "9", the opponent sent is
        // "5".
        user_id2 = user_id2.equalsIgnoreCase(model_user[0].getId()) ? m.getModel_UsersRequest().getUser_id1() : user_id2;
        params.put("user_id2", user_id2);
        params.put("gameid", m.getModel_UsersRequest().getGame_id());
        Call<ModelChatUser> call = ApiHandler.getApiService().getUserChatMsg(params);
        call.enqueue(new Callback<ModelChatUser>() {
            @Override
            public void onResponse(Call<ModelChatUser> call, Response<ModelChatUser> response) {
                List<Usermsg> usermsgs = response.body().getUsermsg();
                // An empty or missing list returns early and leaves any open message dialog as it
                // is.
                if (usermsgs == null || usermsgs.isEmpty()) return;
                String msg = usermsgs.get(0).getMsg();
                AlertDialog.Builder builder = new AlertDialog.Builder(Ludo_PlayGame.this);
                builder.setCancelable(true);
                builder.setTitle("Message");
                builder.setMessage(msg);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                if (msgDialog != null) msgDialog.dismiss();
                msgDialog = builder.create();
                msgDialog.show();
            }

            @Override
            public void onFailure(Call<ModelChatUser> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * Loads the chat list with only the key. It is called once, from getApiKey. The first reply
     * builds Adapter_Chat with that list, the key, the opponent id (chosen as in getUserChatMsg)
     * and the game id. Any later reply only calls notifyDataSetChanged on the existing adapter.
     */
    private void getChatmsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", apikey.getKey());
        Call<ModelChat> call = ApiHandler.getApiService().getChatMsg(params);
        call.enqueue(new Callback<ModelChat>() {
            @Override
            public void onResponse(Call<ModelChat> call, Response<ModelChat> response) {
                ModelChat modelChat = response.body();
                if (chatAdapter == null) {
                    String user_id2 = m.getModel_UsersRequest().getUser_id2();
                    user_id2 = user_id2.equalsIgnoreCase(model_user[0].getId()) ? m.getModel_UsersRequest().getUser_id1() : user_id2;
                    chatAdapter = new Adapter_Chat(Ludo_PlayGame.this, modelChat.getMsg(), apikey.getKey(), user_id2, m.getModel_UsersRequest().getGame_id());
                    recyChat.setAdapter(chatAdapter);
                } else {
                    chatAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Call<ModelChat> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * Sends the confirmed code with the game's id. A "1" reply keeps the result area shown and
     * makes the confirm field non-focusable so it cannot be edited again. Any other reply hides
     * the result area again.
     */
    public void sendRoomCodeToAdmin(String room_code) {
        String game_id = m.getId();
        HashMap<String, String> params = new HashMap<>();
        params.put("roomcode", room_code);
        params.put("game_id", game_id);
        params.put("key", apikey.getKey());
        Call<Success> call = ApiHandler.getApiService().setRoomCodeAdmin(params);
        call.enqueue(new Callback<Success>() {
            @Override
            public void onResponse(Call<Success> call, Response<Success> response) {
                Success success = response.body();
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    linresult.setVisibility(View.VISIBLE);
                    tvRoomCodeIdConfirm.setFocusable(false);
                } else {
                    linresult.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Success> call, Throwable t) {
                utils.showLog("Failure", t.toString());
                isclick = false;
            }
        });

    }

    /**
     * Posts a cancel. The action ends in user1 or user2 by whether the current user is user_id1.
     * Each side gets its own getTransId value from a separate call. The flag is lowered on any
     * reply, and a "1" reply leaves the screen.
     */
    void result_cancel() {
        String game_id = m.getId();
        String user_id1 = m.getModel_UsersRequest().getUser_id1();
        String user_id2 = m.getModel_UsersRequest().getUser_id2();
        String user_id1_name = m.getModel_UsersRequest().getUser_id1_name();
        String user_id2_name = m.getModel_UsersRequest().getUser_id2_name();
        String user_id1_transid = utils.getTransId();
        String user_id2_transid = utils.getTransId();
        HashMap<String, String> params = new HashMap<>();
        params.put("action", (model_user[0].getId().equalsIgnoreCase(user_id1) ? "result_cancel_user1" : "result_cancel_user2"));
        params.put("game_id", game_id);
        params.put("user_id1", user_id1);
        params.put("user_id2", user_id2);

        params.put("user_id1_name", user_id1_name);
        params.put("user_id2_name", user_id2_name);

        params.put("user_id1_transid", user_id1_transid);
        params.put("user_id2_transid", user_id2_transid);
        params.put("key", apikey.getKey());
        Call<Success> call = ApiHandler.getApiService().result_cancel(params);
        call.enqueue(new Callback<Success>() {
            @Override
            public void onResponse(Call<Success> call, Response<Success> response) {
                Success success = response.body();
                isclick = false;
                // onBackPressed may run after the activity is already finishing, so its exceptions
                // are swallowed.
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    try {
                        onBackPressed();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onFailure(Call<Success> call, Throwable t) {
                utils.showLog("Failure", t.toString());
                isclick = false;
            }
        });
    }

    /**
     * Posts a win with the same fields and action rule as result_cancel, plus the photo name. A
     * "1" reply shows a toast and leaves the screen; other replies only lower the flag.
     */
    void result_winner() {
        String game_id = m.getId();
        String user_id1 = m.getModel_UsersRequest().getUser_id1();
        String user_id2 = m.getModel_UsersRequest().getUser_id2();
        String user_id1_name = m.getModel_UsersRequest().getUser_id1_name();
        String user_id2_name = m.getModel_UsersRequest().getUser_id2_name();
        String user_id1_transid = utils.getTransId();
        String user_id2_transid = utils.getTransId();

        HashMap<String, String> params = new HashMap<>();
        params.put("action", (model_user[0].getId().equalsIgnoreCase(user_id1) ? "result_winner_user1" : "result_winner_user2"));
        params.put("game_id", game_id);
        params.put("user_id1", user_id1);
        params.put("user_id2", user_id2);

        params.put("user_id1_name", user_id1_name);
        params.put("user_id2_name", user_id2_name);

        params.put("user_id1_transid", user_id1_transid);
        params.put("user_id2_transid", user_id2_transid);
        // Keeps the text after the last "/". For "/sdcard/pics/42.jpg" lastIndexOf gives 12, so
        // "42.jpg" is sent. For a bare "42.jpg" lastIndexOf is -1, so substring(0) sends the whole
        // name.
        String image = img.substring(img.lastIndexOf("/") + 1);
        params.put("img", image);

        params.put("key", apikey.getKey());
        Call<Model_Success> call = ApiHandler.getApiService().result_winner(params);
        call.enqueue(new Callback<Model_Success>() {
            @Override
            public void onResponse(Call<Model_Success> call, Response<Model_Success> response) {
                Model_Success success = response.body();
                isclick = false;
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    utils.showTost("result submitted successfully!");

                    try {
                        onBackPressed();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onFailure(Call<Model_Success> call, Throwable t) {
                utils.showLog("Failure", t.toString());
                isclick = false;
            }
        });
    }

    /**
     * Posts a loss with the same fields and action rule as result_cancel, without a photo. A "1"
     * reply shows a toast and leaves the screen.
     */
    void result_loss() {
        String game_id = m.getId();
        String user_id1 = m.getModel_UsersRequest().getUser_id1();
        String user_id2 = m.getModel_UsersRequest().getUser_id2();
        String user_id1_name = m.getModel_UsersRequest().getUser_id1_name();
        String user_id2_name = m.getModel_UsersRequest().getUser_id2_name();
        String user_id1_transid = utils.getTransId();
        String user_id2_transid = utils.getTransId();

        HashMap<String, String> params = new HashMap<>();
        params.put("action", (model_user[0].getId().equalsIgnoreCase(user_id1) ? "result_loss_user1" : "result_loss_user2"));
        params.put("game_id", game_id);
        params.put("user_id1", user_id1);
        params.put("user_id2", user_id2);

        params.put("user_id1_name", user_id1_name);
        params.put("user_id2_name", user_id2_name);

        params.put("user_id1_transid", user_id1_transid);
        params.put("user_id2_transid", user_id2_transid);

        params.put("key", apikey.getKey());
        Call<Model_Success> call = ApiHandler.getApiService().result_loss(params);
        call.enqueue(new Callback<Model_Success>() {
            @Override
            public void onResponse(Call<Model_Success> call, Response<Model_Success> response) {
                Model_Success success = response.body();
                isclick = false;
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    utils.showTost("result submitted successfully!");
                    try {
                        onBackPressed();
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onFailure(Call<Model_Success> call, Throwable t) {
                isclick = false;
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * Offers the photo choices. The gallery opens only when CaptureImage.checkPermission returns
     * true; otherwise the tap does nothing here.
     */
    private void selectImage() {
        final CharSequence[] items = {"Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                boolean result = CaptureImage.checkPermission(Ludo_PlayGame.this);
                if (items[item].equals("Choose from Gallery")) {
                    if (result)
                        galleryIntent();
                } else if (items[item].equals("Camera")) {
                    imageFilePath_str = utils.direct.getAbsolutePath() + "/" + getImageFileName();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "yahoo.jpg");
                    fileuri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);

                    startActivityForResult(intent, CAMERA_PIC_REQUEST);
                } else if (items[item].equals("Cancel")) {
                    // This dialog parameter is the chooser dialog passed to the listener, not the
                    // activity's progress dialog field.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Names a file after the current time in milliseconds; for example, 1234567 gives
     * "1234567.jpg". Two calls in the same millisecond give the same name.
     */
    String getImageFileName() {
        return System.currentTimeMillis() + ".jpg";
    }

    private void galleryIntent() {
        imageFilePath_str = utils.direct.getAbsolutePath() + "/" + getImageFileName();
        File file = new File(imageFilePath_str);
        Uri outputFileUri = Uri.fromFile(file);

        String screenshots = Environment.getExternalStorageDirectory() + "/DCIM/" + "Screenshots";
        File destinationDir = new File(screenshots);
        Uri selectedUri = Uri.parse("" + destinationDir);
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, selectedUri);

        galleryIntent.setType("image/*");
        galleryIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(Intent.createChooser(galleryIntent, "Select File"), SELECT_FILE);
    }

    @SuppressWarnings("deprecation")
    private void onSelectFromGalleryResult(Intent data) {

        if (data != null) {
            try {
                MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                Log.d("debugtag ", "-1" + e.getMessage());
            }
        }
    }

    /**
     * For a gallery pick, the returned URI is turned into a path with Utils.getPath, stored in img
     * and shown in iv. For a camera result, fileuri is resolved the same way. Both then read the
     * bytes behind data.getData() and upload them. Any exception stops the remaining steps and is
     * only logged, so nothing is uploaded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == SELECT_FILE) {
                onSelectFromGalleryResult(data);
                isimageselected = 1;
                fileuri = data.getData();
                fileuri = Uri.parse(Utils.getPath(getApplicationContext(), fileuri));
                img = utils.getRealPathFromURI(fileuri, Ludo_PlayGame.this);
                iv.setImageURI(fileuri);
            } else if (requestCode == CAMERA_PIC_REQUEST) {
                isimageselected = 1;
                fileuri = Uri.parse(utils.getRealPathFromURI(fileuri, Ludo_PlayGame.this));
                iv.setImageURI(fileuri);
            }
            String imgPath = utils.getRealPathFromURI(fileuri, Ludo_PlayGame.this);
            byte[] inputData;
            // try-with-resources closes the picked stream even when getBytes throws; getBytes
            // itself never closes it.
            try (InputStream iStream = getContentResolver().openInputStream(data.getData())) {
                inputData = getBytes(iStream);
            }
            uplaodImageToserver(inputData, imgPath);
        } catch (Exception ex) {
            Log.d("debugtag ", "2" + ex.getMessage());
        }
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1. For example, a
     * 2500-byte stream is read as 1024, 1024 and 452 bytes, giving a 2500-byte array. An empty
     * stream gives an empty array.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    private void uplaodImageToserver(byte[] inputData, String imgPath) {
        dialog.setCancelable(false);
        dialog.setTitle("Please wait...");
        dialog.show();
        RequestBody requestFile =
                RequestBody.create(
                        MediaType.parse("image/*"),
                        inputData
                );

        MultipartBody.Part body =
                MultipartBody.Part.createFormData("image", imgPath.substring(imgPath.lastIndexOf("/") + 1), requestFile);
        Call<Object> uploadCall = ApiHandler.getApiService().uploadImage(body);
        uploadCall.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                dialog.dismiss();
                utils.showLog("debugtag", t.getMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume posts a new poll: the first run comes 2000 ms later, and each run
        // reschedules itself for another 2000 ms. The reference is stored so onPause removes this
        // exact runnable.
        ha_game.postDelayed(pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Until the key has arrived, a run sends nothing but still reschedules, so the
                // poll keeps going and starts sending as soon as the key is set.
                if (apikey.getKey() != null) {
                    getGame();
                    getUserChatMsg();
                }
                ha_game.postDelayed(this, 2000);
            }
        }, 2000);
    }

    /**
     * Refreshes the game by its id for the current user. A "1" reply replaces m; a missing game or
     * request leaves the screen. Otherwise the code field and its hint are synced. Any other
     * success value also leaves the screen.
     */
    public void getGame() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", model_user[0].getId());
        params.put("id", m.getId());
        params.put("key", apikey.getKey());
        Call<Model_Selected_Game> call = ApiHandler.getApiService().getGame1(params);
        call.enqueue(new Callback<Model_Selected_Game>() {
            @Override
            public void onResponse(Call<Model_Selected_Game> call, Response<Model_Selected_Game> response) {
                Log.d("debugtag", response.toString());
                Model_Selected_Game selected = response.body();
                if (selected.getSuccess().equalsIgnoreCase("1")) {
                    // m is cleared first so that a reply with no game is caught by the null checks
                    // below rather than keeping the old game.
                    Ludo_PlayGame.this.m = null;
                    if (selected.getModel_Game() != null) {
                        Ludo_PlayGame.this.m = selected.getModel_Game();
                    }
                    if (Ludo_PlayGame.this.m == null) {
                        try {
                            onBackPressed();
                        } catch (Exception ex) {
                        }
                    }
                    if (Ludo_PlayGame.this.m == null || Ludo_PlayGame.this.m.getModel_UsersRequest() == null) {
                        try {
                            onBackPressed();
                        } catch (Exception ex) {
                            Log.d("debugtag", "Ec " + ex.getMessage());
                        }
                    } else {

                        String room_code = etRoomCode.getText().toString().trim();
                        if (Ludo_PlayGame.this.m.getModel_UsersRequest().getRoom_code() == null || Ludo_PlayGame.this.m.getModel_UsersRequest().getRoom_code().length() == 0) {
                            // With no stored code, the "not set" hint follows the set-code panel:
                            // it is visible only for the creator, whose panel is VISIBLE.
                            findViewById(R.id.tvErrorRC).setVisibility(findViewById(R.id.llRoomCodeId).getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                        } else {
                            // The field is rewritten only when it differs from the stored code,
                            // ignoring case, so text that already matches is not reset.
                            if (room_code.equalsIgnoreCase(Ludo_PlayGame.this.m.getModel_UsersRequest().getRoom_code().trim())) {

                            } else {
                                etRoomCode.setText(Ludo_PlayGame.this.m.getModel_UsersRequest().getRoom_code());
                                findViewById(R.id.tvErrorRC).setVisibility(View.GONE);
                            }
                        }
                        // The shown label always takes the latest stored code, including null or
                        // empty.
                        Ludo_PlayGame.this.tvRoomCodeId.setText(Ludo_PlayGame.this.m.getModel_UsersRequest().getRoom_code());
                    }

                } else {
                    try {
                        Ludo_PlayGame.this.onBackPressed();
                    } catch (Exception ex) {
                        Log.d("debugtag", "Ec " + ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Model_Selected_Game> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the poll here keeps requests and dialogs from firing while the screen is
        // paused. onResume starts a fresh one.
        ha_game.removeCallbacks(pollRunnable);
    }

    /**
     * Sends the room code with the game id, both user ids and the request id. On success "1" the
     * set button and the "not set" hint are hidden and the game is refreshed at once instead of
     * waiting for the next poll.
     */
    public void set_room_code(String room_code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", m.getId());
        params.put("user_id1", m.getModel_UsersRequest().getUser_id1());
        params.put("user_id2", m.getModel_UsersRequest().getUser_id2());
        params.put("room_code", room_code);
        params.put("id", m.getModel_UsersRequest().getId());
        params.put("key", apikey.getKey());
        Call<Model_Success> call = ApiHandler.getApiService().set_room_code(params);
        call.enqueue(new Callback<Model_Success>() {
            @Override
            public void onResponse(Call<Model_Success> call, Response<Model_Success> response) {
                Model_Success success = response.body();
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    getGame();
                    findViewById(R.id.btnSetRoomCodeId).setVisibility(View.GONE);
                    findViewById(R.id.tvErrorRC).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<Model_Success> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });

    }

    /**
     * Asks the server to clear the code for this request, with the same ids as set_room_code but
     * no code. On "1" it shows the "not set" hint and refreshes the game at once.
     */
    public void reset_room_code() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", m.getId());
        params.put("user_id1", m.getModel_UsersRequest().getUser_id1());
        params.put("user_id2", m.getModel_UsersRequest().getUser_id2());
        params.put("id", m.getModel_UsersRequest().getId());
        params.put("key", apikey.getKey());
        Call<Model_Success> call = ApiHandler.getApiService().reset_room_code(params);
        call.enqueue(new Callback<Model_Success>() {
            @Override
            public void onResponse(Call<Model_Success> call, Response<Model_Success> response) {
                Model_Success success = response.body();
                if (success.getSuccess().equalsIgnoreCase("1")) {
                    findViewById(R.id.tvErrorRC).setVisibility(View.VISIBLE);
                    getGame();
                }
            }

            @Override
            public void onFailure(Call<Model_Success> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });
    }


    /**
     * Fetches the api key used by every other request. The chat and contact calls start only once
     * it arrives, and the poll loop waits on the key. On failure the user is told, and the key stays unset.
     */
    public void getApiKey() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", model_user[0].getId());
        Call<ApiKey> apiKeyCall = ApiHandler.getApiService().getApiKey(params);
        apiKeyCall.enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                // The whole body replaces apikey, so getKey() afterwards returns whatever key the
                // server sent.
                apikey = response.body();
                getChatmsg();
                getUserChatMsg();
                getContact();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                Log.d("debugtag", "" + t.getMessage());
                utils.showTost("please try again later!");
            }
        });
    }

    /**
     * Loads the support contact. On "1" the first entry's email and number fill the two labels,
     * and the call label is wired to open a chat link for that number.
     */
    public void getContact() {
        HashMap<String, String> params = new HashMap<>();
        params.put("key", apikey.getKey());
        Call<Model_Contactus> call = ApiHandler.getApiService().get_contactus(params);
        call.enqueue(new Callback<Model_Contactus>() {
            @Override
            public void onResponse(Call<Model_Contactus> call, Response<Model_Contactus> response) {

                final Model_Contactus contactUs = response.body();
                if (contactUs.getSuccess().equalsIgnoreCase("1")) {
                    TextView tvMail = findViewById(R.id.tvMailId);
                    tvMail.setText(contactUs.getContact().get(0).getEmail());
                    TextView tvMobile = findViewById(R.id.tvMobileId);
                    tvMobile.setText(contactUs.getContact().get(0).getMno());
                    TextView tvCall = findViewById(R.id.tvCallId);
                    tvCall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The number is read from the captured reply when tapped, so it is
                                // the first contact from this reply.
                                String number = contactUs.getContact().get(0).getMno();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // as data we are specifying whats app api link.
                                intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + number + "&text="));
                                // on below line we are starting our activity.
                                startActivity(intent);

                            } catch (Exception ex) {

                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<Model_Contactus> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * Compresses the image at the given path on a background thread and returns the new path. It
     * returns null when no path is given or compression throws.
     */
    public class ImageCompression extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            if (strings.length == 0 || strings[0] == null)
                return null;

            try {
                return CommonUtils.compressImage(strings[0], Ludo_PlayGame.this);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String imagePath) {
            dialog.dismiss();
            selectedImagePaths = imagePath;
            Log.d("debugtag", "imagePath " + imagePath);
            // With no compressed path, iv shows the stored photo from the server, built as the
            // display base plus user id, "/" and img. Otherwise the compressed file is uploaded.
            if (selectedImagePaths == null || selectedImagePaths.trim().length() == 0) {
                String url = Constant.display_image_result + model_user[0].getId() + "/" + img;
                ImageLoader.getInstance().displayImage(url, iv, IX_Application.getDisplayOptions(R.drawable.mgallery), null);
            } else {
                new UploadFileToServerimage().execute();
            }
        }
    }

    /**
     * Uploads selectedImagePaths as a multipart POST with an image part, the current user id and
     * an empty "random" field. It returns the body text or an error message.
     */
    private class UploadFileToServerimage extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setCancelable(false);
            dialog.setTitle("Please wait...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Constant.upload_image_result);

            try {
                // The progress listener ignores the transferred byte counts, so no upload progress
                // is shown.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                            }
                        });
                File sourceFile = new File(selectedImagePaths);
                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));
                entity.addPart("userid", new StringBody(
                        model_user[0].getId()));
                // The "random" field is always sent empty.
                entity.addPart("random", new StringBody(""));

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 (OK) returns the body. Any other status, or a transport error,
                // returns a plain message that fails JSON parsing in onPostExecute.
                if (statusCode == HttpStatus.SC_OK) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }


            } catch (ClientProtocolException e) {
                // Protocol and I/O failures become the exception's text, so onPostExecute still
                // runs and simply fails to parse it.
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dialog.dismiss();
            try {
                // Only a JSON reply whose "error" is "false" sets img to the returned file_name.
                // Any other reply or parse error leaves img unchanged.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("error").equalsIgnoreCase("false")) {
                    img = jsonObject.getString("file_name");
                }
            } catch (Exception ex) {
            }
        }
    }


}
