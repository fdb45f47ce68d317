/*
 * Runs the login screen. It sends unregistered users to registration, fetches an API key and
 * support phone number on start, and checks a mobile number and password with the server before
 * opening the main screen. Every server request goes through ApiHandler's service and carries the
 * key held in apikey, so a request made before getApiKey answers sends the placeholder key. One
 * ProgressDialog is shown around the key, login and feedback requests and is dismissed in both
 * callbacks of each. Side dialogs let the user report an app issue or start a password reset that
 * continues on the OTP screen.
 */
package com.lorvodex.diamondludoking;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.LoginModel;
import com.lorvodex.diamondludoking.Model.Success;
import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the form views, helpers and server-supplied values that the click listeners and Retrofit
 * callbacks read after onCreate has finished.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etMno, etPwd;
    TextView tvFpass,tvContact;
    /**
     * Created in onCreate before any listener is attached, and used there for preferences,
     * connectivity checks, toasts and logs.
     */
    Utils utils;
    ApiKey apikey = new ApiKey();
    /**
     * Starts false to match the hidden state the field opens in, and flips on each tap on the eye
     * icon.
     */
    boolean passwordShown = false;
    /**
     * Shared by getApiKey, sendQuery and checkLogin; each shows it before enqueueing and dismisses
     * it in both onResponse and onFailure.
     */
    private ProgressDialog dialog;
    /**
     * Kept in a field so sendQuery can close the report popup after a successful submit, and so a
     * tap while it is showing does not build a second one.
     */
    Dialog app_dialog;
    /**
     * Starts empty so the contact tap does nothing until the key response supplies a number.
     */
    String contact ="";
    /**
     * Sent as device_token at login; a server answer of "2" reports that the account is logged in
     * on another device.
     */
    String device_unique_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read first, before any request can need it.
        device_unique_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        dialog = new ProgressDialog(this);
        utils = new Utils(this);

        // A missing or false "is_regi" preference starts Register. The rest of onCreate still
        // runs, so this screen is also built.
        if (!utils.prefs.getBoolean("is_regi", false)) {
            Intent i = new Intent(this, Register.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        // Offline, no key request is made and apikey keeps the instance from its field
        // initializer.
        if (utils.isNetworkAvailable()) {
            getApiKey();
        } else utils.noInternet(this);

       tvContact = findViewById(R.id.tvContact);
        etMno = findViewById(R.id.etMnoId);
        etPwd = findViewById(R.id.etPwdId);
        // Makes the keyboard's action key send IME_ACTION_DONE, which the editor listener below
        // handles.
        etPwd.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tvFpass = findViewById(R.id.tvFgPwdId);

        tvContact.setOnClickListener(v -> {
            if(contact.length()>0) {
                // ACTION_CALL places the call directly instead of only opening the dialer with the
                // number filled in.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact));
                startActivity(intent);
            }
        });


        etPwd.setOnTouchListener((v, event) -> {
            // getCompoundDrawables returns left, top, right and bottom in that order, so index 2
            // is the eye icon.
            final int DRAWABLE_RIGHT = 2;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The tap counts as hitting the eye icon only when its X within the field lands
                // within the right drawable's width of the field's right edge. For example, with a
                // width of 1000 and a 48 px icon, any release at X of 952 or more toggles visibility.
                if (event.getX() >= (etPwd.getWidth() - etPwd.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    // When shown, the tap hides the password again by restoring the text-password
                    // input type and typeface and switching to the crossed-eye icon.
                    if (passwordShown) {
                        passwordShown = false;
                        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        etPwd.setTypeface(Typeface.SANS_SERIF);
                        etPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility_off, 0);

                    }else {
                        passwordShown = true;
                        etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        etPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_visibility, 0);
                    }
                    // Consumes the release so the field does not also handle it as an ordinary
                    // tap.
                    return true;
                }
            }
            // Other touches return false so normal focus and cursor handling still happen.
            return false;
        });

        etPwd.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // The keyboard path checks connectivity before login; the button path below calls
                // login without this check.
                if (utils.isNetworkAvailable()) {
                    login();
                } else {
                    utils.noInternet(LoginActivity.this);
                }
            }
            // Returning false lets the system's default handling of the action run as well.
            return false;
        });


        findViewById(R.id.btnLoginId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tvSignupId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(LoginActivity.this, Register.class);
                // CLEAR_TOP reuses an existing Register in the task by clearing the activities
                // above it.
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(in);
            }
        });

        findViewById(R.id.tvReportId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app_dialog == null || !app_dialog.isShowing()) {
                    app_dialog = new Dialog(LoginActivity.this);
                    app_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    app_dialog.setContentView(R.layout.popup_appissue);
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    // copyFrom keeps the window's current attributes, and only width, height and
                    // gravity are overridden, which gives a full-width sheet at the bottom of the
                    // screen.
                    lp.copyFrom(app_dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.BOTTOM;

                    app_dialog.getWindow().setAttributes(lp);
                    app_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    app_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    app_dialog.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hides the keyboard before dismissing, so it does not stay open over
                            // this screen.
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            app_dialog.dismiss();
                        }
                    });

                    EditText etname = app_dialog.findViewById(R.id.etNameId);
                    EditText etmno = app_dialog.findViewById(R.id.etMnoId);
                    EditText etmsg = app_dialog.findViewById(R.id.etMsgId);
                    app_dialog.findViewById(R.id.btnOkId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String no = etmno.getText().toString().trim();
                            String name = etname.getText().toString().trim();
                            String msg = etmsg.getText().toString().trim();
                            Log.d("apptag", no + "==" + no.length());

                            // Checks run in order and stop at the first failure. For example, name
                            // "A", number "12345" and message "hi" report only the number, since 5
                            // is under 10.
                            if (name == null || name.length() == 0) {
                                utils.showTost("Please Enter Name");
                            }
                            else if (no == null || no.length() < 10) {
                                utils.showTost("Please Enter Vaild Number");

                            } else if (msg == null || msg.length() == 0) {
                                utils.showTost("Please Enter Your Query");
                            } else {
                                if (utils.isNetworkAvailable()) {
                                    sendQuery(name, no, msg);
                                } else utils.noInternet(LoginActivity.this);
                            }
                        }
                    });

                    app_dialog.show();

                }
            }
        });

        findViewById(R.id.tvFgPwdId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local Dialog shadows the ProgressDialog field. Every dialog.dismiss inside
                // this listener, including in the Retrofit callbacks, closes the forgot-password
                // popup, and no progress indicator is shown for this request.
                Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so back and outside taps leave it open; only ivClose or a server
                // reply closes it.
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.popup_forgot_pwd);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.BOTTOM;

                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                ImageView ivclose = dialog.findViewById(R.id.ivClose);
                ivclose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Button btnOk = dialog.findViewById(R.id.btnOkId);
                EditText etMnoId = dialog.findViewById(R.id.etMnoId);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String mno = etMnoId.getText().toString().trim();

                        // An empty entry and one shorter than 10 characters get different toasts;
                        // both stop before any request.
                        if (mno == null || mno.trim().length() == 0)
                            utils.showTost("please enter your whatsapp mobile number");
                        else if (mno.length() < 10)
                            utils.showTost("please enter whatsapp mobile number");
                        else {
                            HashMap<String, String> hash = new HashMap<>();
                            // The number goes out as "wpmob", together with the current key.
                            hash.put("wpmob", mno);
                            hash.put("key", apikey.getKey());

                            ApiHandler.getApiService().getuserIdByMob(hash).enqueue(new Callback<LoginModel>() {
                                @Override
                                public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                                    // Closes the popup whatever the answer, before the body is
                                    // examined.
                                    dialog.dismiss();

                                    LoginModel loginModel = response.body();

                                    // Only success "1" with a user moves on; anything else leaves
                                    // the dialog closed without a message.
                                    if (loginModel.getSuccess().equalsIgnoreCase("1") && loginModel.getModelUser() != null && !loginModel.getModelUser().isEmpty()) {
                                        Intent in = new Intent(LoginActivity.this, OtpScreen.class);
                                        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Passes OtpScreen the reset flag "1", the id of the first
                                        // user in the returned list and the number as typed.
                                        in.putExtra("frgt", "1");
                                        in.putExtra("userid", loginModel.getModelUser().get(0).getId());
                                        in.putExtra("wmno", mno);
                                        startActivity(in);
                                        // Finishing removes this screen from the back stack once
                                        // the reset flow has started.
                                        finish();
                                    }
                                }

                                @Override
                                public void onFailure(Call<LoginModel> call, Throwable t) {
                                    dialog.dismiss();
                                    // A network failure only logs and shows the user nothing.
                                    utils.showLog("Failure", t.toString());

                                }
                            });

                        }
                    }
                });

                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.show();
            }
        });
    }

    /**
     * Sends an app-issue report built from the popup's checked fields and reports the server's
     * answer as a toast.
     */
    private void sendQuery(String name, String mno, String msg) {
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> hash = new HashMap<>();
        // The "action" entry tells the server which kind of request this is; the key travels with
        // it.
        hash.put("action", "app_issue_feedback");
        hash.put("name", name);
        hash.put("mno", mno);
        hash.put("msg", msg);
        hash.put("key", apikey.getKey());

        ApiHandler.getApiService().sendQuery(hash).enqueue(new Callback<Success>() {
            @Override
            public void onResponse(Call<Success> call, Response<Success> response) {
                dialog.dismiss();
                // Success "1" closes both the progress dialog and the report popup. Any other
                // value keeps the popup open with the user's text, so they can resend.
                if (response.body().getSuccess().equalsIgnoreCase("1")) {
                    app_dialog.dismiss();
                    utils.showTost("Your query has been submited");

                } else {
                    utils.showTost("please try again later!");
                }

            }

            @Override
            public void onFailure(Call<Success> call, Throwable t) {
                dialog.dismiss();
                utils.showLog("Failure", t.toString());
            }
        });


    }


    /**
     * Called from the login button and from the keyboard's Done action. It makes a request only
     * when both fields pass validation.
     */
    public void login() {
        String mno = etMno.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // trim removes only outer spaces, so " 123456789 " becomes 9 characters and is rejected,
        // while "12345 6789" counts as 10 and passes.
        if (mno == null || mno.trim().length() < 10) {
            utils.showTost("please enter valid mobile number!");
        } else if (pwd == null || pwd.trim().length() == 0) {
            utils.showTost("please enter password!");
        } else {
            checkLogin(mno, pwd);
        }
    }

    /**
     * Posts number, password, device id and key, and maps the server's success code to the next
     * screen or a toast.
     */
    private void checkLogin(String mno, String pwd) {
        dialog.setMessage("please wait.");
        dialog.show();
        HashMap<String, String> hash = new HashMap<>();
        hash.put("mno", mno);
        hash.put("pwd", pwd);
        hash.put("device_token", device_unique_id);
        hash.put("key", apikey.getKey());

        ApiHandler.getApiService().getLogin(hash).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                dialog.dismiss();

                LoginModel loginModel = response.body();

                if (loginModel.getSuccess().equalsIgnoreCase("1")) {
                    // commit writes synchronously, so the user list is stored as JSON under
                    // "user_detail" before the next screen starts.
                    utils.editor.putString("user_detail", new Gson().toJson(loginModel.getModelUser())).commit();
                    Intent in = new Intent(LoginActivity.this, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so back from MainActivity does
                    // not return to this screen.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);

                } else if (loginModel.getSuccess()
                        .equalsIgnoreCase("2")) {
                    utils.showTost("you are already logged-in other device");
                }   else if (loginModel.getSuccess().equalsIgnoreCase("3")) {
                    utils.showTost("Account is Invalid!");
                } else {
                    utils.showTost("incorrect number or password!");
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                dialog.dismiss();
                utils.showLog("Failure", t.toString());
            }
        });
    }


    /**
     * Requests the key and support number that every later request and the contact tap use; it is
     * called once, from onCreate, and only when online.
     */
    public void getApiKey() {
        dialog.setMessage("please wait.");
        dialog.show();
        // This placeholder exists so that apikey is not null before the key request answers. It is
        // replaced only when a key arrives; after a failure it stays in place for every later
        // request.
        apikey = new ApiKey();
        ApiHandler.getApiService().getApiKeyReg().enqueue(new Callback<ApiKey>() {
            @Override
            public void onResponse(Call<ApiKey> call, Response<ApiKey> response) {
                dialog.dismiss();
                // Replaces the placeholder with the server's key object, and the next lines read
                // the support number from it.
                apikey = response.body();
                contact = response.body().getPhonenum();
            }

            @Override
            public void onFailure(Call<ApiKey> call, Throwable t) {
                dialog.dismiss();
                Log.d("apptag", t.getMessage() + "");
                // The toast gives no retry; the key is requested again only when onCreate next
                // runs.
                utils.showTost("please try again later!");
            }
        });
    }
}
