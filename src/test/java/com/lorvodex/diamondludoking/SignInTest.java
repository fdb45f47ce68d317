/*
 * Walks the signed-out flows through LoginActivity, Register, OtpScreen and their dialogs against
 * a fresh GameServer: registering, signing in by button or keyboard, refused sign-ins, password
 * reset by OTP, issue reports and the support call link. Tests fill fields through fill, click,
 * and then wait on the toast or the started activity, because answers come back asynchronously.
 * The login helper first sets is_regi, since without it LoginActivity forwards to Register.
 * serverErrors sends calls to an unserved path so that every request fails, and start is called
 * again before calls are expected to succeed.
 */
package com.lorvodex.diamondludoking;

import static com.lorvodex.diamondludoking.TestSupport.PASSWORD;
import static com.lorvodex.diamondludoking.TestSupport.started;
import static com.lorvodex.diamondludoking.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ModelUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.IntFunction;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Reassigned when a test calls start again after a run of server errors.
     */
    GameServer server;
    Utils utils;

    @Before
    public void setUp() {
        server = TestSupport.start();
        utils = new Utils(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerFromSignUpLink() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.tvSignupId).performClick();
        Register r = register(started(a, Register.class));
        fill(r::findViewById, R.id.etUserNameId, "reg", R.id.etFullNameId, "Reg One", R.id.etMnoId, TestSupport.newNumber(), R.id.etPwdId, PASSWORD);
        r.findViewById(R.id.btnRegisterId).performClick();
        // A successful registration returns to LoginActivity and sets is_regi.
        started(r, LoginActivity.class);
        assertTrue(utils.prefs.getBoolean("is_regi", false));
    }

    @Test
    public void registerRefusesTakenNumberAndEmptyField() throws Exception {
        Register r = register(new Intent());
        // The number belongs to a user registered elsewhere; the empty username is caught locally
        // first, and the duplicate only after the server answers.
        fill(r::findViewById, R.id.etUserNameId, "", R.id.etFullNameId, "Reg Two", R.id.etMnoId, TestSupport.register("r2").getWmno(), R.id.etPwdId, PASSWORD);
        r.findViewById(R.id.btnRegisterId).performClick();
        toast("please enter username");
        fill(r::findViewById, R.id.etUserNameId, "r2b");
        r.findViewById(R.id.btnRegisterId).performClick();
        toast("this number is already registered!");
        assertFalse(utils.prefs.getBoolean("is_regi", false));
    }

    @Test
    public void logInByButtonAndByDone() throws Exception {
        ModelUser u = TestSupport.register("lin");
        started(signIn(u.getWmno(), PASSWORD), MainActivity.class);
        assertEquals(u.getId(), utils.getUser()[0].getId());
        // Removed so the check after the second sign-in can only pass if that sign-in stored the
        // user again.
        utils.editor.remove("user_detail").commit();
        LoginActivity a = login();
        fill(a::findViewById, R.id.etMnoId, u.getWmno(), R.id.etPwdId, PASSWORD);
        ((EditText) a.findViewById(R.id.etPwdId)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        started(a, MainActivity.class);
        assertEquals(u.getWmno(), utils.getUser()[0].getWmno());
    }

    @Test
    public void loginRefusals() throws Exception {
        ModelUser u = TestSupport.signedIn("lref");
        signIn(u.getWmno(), "wrong1");
        toast("incorrect number or password!");
        // A 9-digit number is refused locally, and a blank password counts as empty.
        signIn("123456789", PASSWORD);
        toast("please enter valid mobile number!");
        signIn(u.getWmno(), " ");
        toast("please enter password!");
        // signedIn logged the user in as "device-1". With the phone's id now "device-2", the
        // server refuses the login and no activity is started.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        LoginActivity a = signIn(u.getWmno(), PASSWORD);
        toast("you are already logged-in other device");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordResetsByOtp() throws Exception {
        ModelUser u = TestSupport.register("fgt");
        LoginActivity a = login();
        Dialog d = forgot(a, u.getWmno());
        Intent i = started(a, OtpScreen.class);
        assertFalse(d.isShowing());
        // The reset flow hands OtpScreen the flag frgt "1", the user id and the number.
        assertEquals("1", i.getStringExtra("frgt"));
        assertEquals(u.getId(), i.getStringExtra("userid"));
        assertEquals(u.getWmno(), i.getStringExtra("wmno"));
        OtpScreen o = Robolectric.buildActivity(OtpScreen.class, i).setup().get();
        waitFor(() -> server.lastSms(u.getWmno()) != null && o.apikey.getKey() != null);
        fill(o::findViewById, R.id.etOtpId, "1", R.id.etNewPwdId, "newpass1", R.id.etConPwdId, "newpass1");
        o.findViewById(R.id.btnSubmitId).performClick();
        // "1" never matches the sent code, so the first submit is refused.
        toast("please enter valid OTP!");
        // Strips every non-digit from the server's last SMS to get the code.
        fill(o::findViewById, R.id.etOtpId, server.lastSms(u.getWmno()).replaceAll("\\D", ""));
        o.findViewById(R.id.btnSubmitId).performClick();
        started(o, LoginActivity.class);
        // After the reset only the new password signs in.
        signIn(u.getWmno(), PASSWORD);
        toast("incorrect number or password!");
        started(signIn(u.getWmno(), "newpass1"), MainActivity.class);
    }

    @Test
    public void forgotPasswordRefusesUnknownAndShortNumbers() throws Exception {
        LoginActivity a = login();
        // A 9-digit number is refused locally and the dialog stays open. newNumber gives a
        // never-registered 10-digit number, "7" plus 9 digits, for which the dialog closes but
        // nothing is started.
        Dialog d = forgot(a, "123456789");
        toast("please enter whatsapp mobile number");
        assertTrue(d.isShowing());
        Dialog e = forgot(a, TestSupport.newNumber());
        waitFor(() -> !e.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void reportAppIssue() throws Exception {
        LoginActivity a = login();
        a.findViewById(R.id.tvReportId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // newNumber makes the message unique, so the contains check cannot match a report from
        // another test.
        String msg = "issue " + TestSupport.newNumber();
        // The checks run in order: name, then number (9 digits is invalid), then query; only after
        // all pass is the report sent.
        fill(d::findViewById, R.id.etNameId, "", R.id.etMnoId, "987654321", R.id.etMsgId, "");
        d.findViewById(R.id.btnOkId).performClick();
        toast("Please Enter Name");
        fill(d::findViewById, R.id.etNameId, "Ann");
        d.findViewById(R.id.btnOkId).performClick();
        toast("Please Enter Vaild Number");
        fill(d::findViewById, R.id.etMnoId, "9876543210");
        d.findViewById(R.id.btnOkId).performClick();
        toast("Please Enter Your Query");
        fill(d::findViewById, R.id.etMsgId, msg);
        d.findViewById(R.id.btnOkId).performClick();
        toast("Your query has been submited");
        assertTrue(server.feedback().contains(TestSupport.map("action", "app_issue_feedback", "name", "Ann", "mno", "9876543210", "msg", msg)));
    }

    @Test
    public void supportLinkDialsKeyNumber() throws Exception {
        login().findViewById(R.id.tvContact).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialled number is the phonenum that getApiKeyReg returns.
        assertEquals("tel:" + TestSupport.call(TestSupport.api().getApiKeyReg()).getPhonenum(), call.getDataString());
        // With no active network, clicking the link starts nothing.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tvContact).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void serverErrorsAreToldAndSendNobodyOn() throws Exception {
        ModelUser u = TestSupport.register("serr");
        // Set so LoginActivity does not forward to Register; both screens must show the retry
        // toast when their startup request fails.
        utils.editor.putBoolean("is_regi", true).commit();
        TestSupport.serverErrors();
        for (Class<? extends Activity> c : List.of(LoginActivity.class, Register.class)) {
            ShadowToast.reset();
            Robolectric.buildActivity(c).setup();
            toast("please try again later!");
        }
        server = TestSupport.start();
        LoginActivity a = login();
        // Errors are switched on only after login has its key, so sign-in, reset and report each
        // reach the server and fail there.
        TestSupport.serverErrors();
        fill(a::findViewById, R.id.etMnoId, u.getWmno(), R.id.etPwdId, PASSWORD);
        a.findViewById(R.id.btnLoginId).performClick();
        forgot(a, u.getWmno());
        a.findViewById(R.id.tvReportId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        fill(d::findViewById, R.id.etNameId, "Ann", R.id.etMnoId, "9876543210", R.id.etMsgId, "help");
        d.findViewById(R.id.btnOkId).performClick();
        // No success is expected, so there is nothing to wait for; settle gives the failed answers
        // time to arrive.
        TestSupport.settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(d.isShowing());
    }

    @Test
    public void eyeIconShowsAndHidesPassword() throws Exception {
        eye(login().findViewById(R.id.etPwdId));
        TestSupport.signedIn("eye");
        ChangePassword c = Robolectric.buildActivity(ChangePassword.class).setup().get();
        for (int id : new int[]{R.id.etOldPass, R.id.etNewPass, R.id.etConPass}) eye(c.findViewById(id));
    }

    /**
     * A touch at x = 1 is away from the icon: it returns false and leaves the masking alone. A
     * touch at the right edge minus 1 hits the icon and toggles it. The first round checks masked
     * to shown, the second shown to masked.
     */
    private static void eye(EditText e) {
        View.OnTouchListener l = shadowOf(e).getOnTouchListener();
        MotionEvent away = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5, 0), icon = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, e.getRight() - 1, 5, 0);
        for (boolean shown : new boolean[]{false, true}) {
            assertFalse(l.onTouch(e, away));
            assertEquals(!shown, e.getTransformationMethod() instanceof PasswordTransformationMethod);
            assertTrue(l.onTouch(e, icon));
            assertEquals(shown, e.getTransformationMethod() instanceof PasswordTransformationMethod);
        }
    }

    /**
     * Sets is_regi so LoginActivity stays on screen, and waits for the API key that sign-in needs.
     */
    private LoginActivity login() throws InterruptedException {
        utils.editor.putBoolean("is_regi", true).commit();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> a.apikey.getKey() != null);
        return a;
    }

    private LoginActivity signIn(String mno, String pwd) throws InterruptedException {
        LoginActivity a = login();
        fill(a::findViewById, R.id.etMnoId, mno, R.id.etPwdId, pwd);
        a.findViewById(R.id.btnLoginId).performClick();
        return a;
    }

    private static Register register(Intent i) throws InterruptedException {
        Register r = Robolectric.buildActivity(Register.class, i).setup().get();
        waitFor(() -> r.apikey.getKey() != null);
        return r;
    }

    /**
     * Opens the forgot-password dialog, enters the number and submits; the dialog is returned so
     * callers can check whether it closed.
     */
    private static Dialog forgot(LoginActivity a, String mno) {
        a.findViewById(R.id.tvFgPwdId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        fill(d::findViewById, R.id.etMnoId, mno);
        d.findViewById(R.id.btnOkId).performClick();
        return d;
    }

    /**
     * Arguments alternate Integer view ids and String texts; any other types throw
     * ClassCastException.
     */
    private static void fill(IntFunction<View> f, Object... idText) {
        for (int i = 0; i < idText.length; i += 2) ((EditText) f.apply((Integer) idText[i])).setText((String) idText[i + 1]);
    }

    /**
     * Toasts may follow a network answer, so this waits for the expected text instead of reading
     * it once.
     */
    private static void toast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
