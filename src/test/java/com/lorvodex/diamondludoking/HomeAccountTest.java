/*
 * Drives the signed-in screens under Robolectric against a GameServer started for each test: the
 * home list and drawer, profile and password editing, help, contact and the info pages. Each test
 * checks both what the UI shows and what the server or the stored preferences hold afterwards.
 * setUp registers a user and stores it as signed in, so every screen opens as that user. Answers
 * arrive asynchronously, so tests poll with waitFor, which idles the main looper until a condition
 * holds. serverErrors sends later calls to a path the server does not serve, so each screen's
 * failure handling can be driven, and start is called again before successful calls are expected.
 */
package com.lorvodex.diamondludoking;

import static com.lorvodex.diamondludoking.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvodex.diamondludoking.Helper.MyService;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest {
    /**
     * Kept so tests can read server-side state, such as online status and the feedback log.
     */
    GameServer server;
    /**
     * The user that setUp registers and stores as signed in; every screen acts as this user.
     */
    ModelUser me;
    /**
     * Reads the same preferences the activities write, so assertions see the stored user.
     */
    Utils prefs;

    /**
     * start must come before signedIn: signedIn calls the API through the running server and logs
     * in with device token "device-1", the same device id that start sets on the phone.
     */
    @Before
    public void setUp() {
        server = start();
        me = signedIn("home");
        prefs = new Utils(RuntimeEnvironment.getApplication());
    }

    /**
     * extras alternate key and value, so an odd count throws at extras[i + 1]; for example
     * open(OtherActivity.class, "iValue", "2") puts iValue = "2". setup() creates, starts and
     * resumes the activity, so its views exist and its startup requests have been sent.
     */
    private static <T extends Activity> T open(Class<T> c, String... extras) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
        for (int i = 0; i < extras.length; i += 2) in.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(c, in).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next started
     * activity, or null once none is left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Fetches a fresh registration key and then posts the login with device "device-1"; the tests
     * read a success value of "1" as an accepted login.
     */
    private static String login(ModelUser u, String pwd) {
        return call(api().getLogin(map("mno", u.getWmno(), "pwd", pwd, "device_token", "device-1",
                "key", call(api().getApiKeyReg()).getKey()))).getSuccess();
    }

    /**
     * Clicks each of the ten drawer rows in order and pops the intent it started; the last row
     * must also clear the stored user.
     */
    @Test
    public void drawerRowsOpenTheirScreensAndLogoutSignsOut() {
        MainActivity home = open(MainActivity.class);
        ListView drawer = home.findViewById(R.id.lvDrawerId);
        Class<?>[] screens = {My_Wallet.class, EditProfile.class, ChangePassword.class, HelpQuery.class, ContactUs.class,
                OtherActivity.class, OtherActivity.class, OtherActivity.class, OtherActivity.class, LoginActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Passing a null convertView makes the adapter build a fresh row view, so the click
            // runs the row's own listener.
            drawer.getAdapter().getView(i, null, drawer).performClick();
            Intent in = next(home);
            assertEquals(screens[i].getName(), in.getComponent().getClassName());
            // Rows 5 to 8 open the same page with iValue i - 3: row 5 gives "2" and row 8 gives
            // "5".
            if (screens[i] == OtherActivity.class) assertEquals(String.valueOf(i - 3), in.getStringExtra("iValue"));
        }
        assertNull(prefs.getUser());
    }

    @Test
    public void homeListsTheUsersGameAndATapOpensIt() throws Exception {
        // Creates, requests and accepts a game for amount "10", so it already exists on the server
        // before the home screen asks for the user's games.
        Model_Game game = game(me, register("rival"), "10");
        MainActivity home = open(MainActivity.class);
        ListView list = home.findViewById(R.id.lvGameId);
        // The list adapter is set only after the network answer arrives, so the test waits for
        // exactly one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // A row's label is the game's table, then " vs ", then the other player's username.
        assertEquals(game.getGametable() + " vs rival", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        Intent in = next(home);
        assertEquals(Ludo_PlayGame.class.getName(), in.getComponent().getClassName());
        assertEquals(game.getId(), ((Model_Game) in.getSerializableExtra("m")).getId());
    }

    @Test
    public void homeStartsTheServiceThatReportsTheUserOnline() throws Exception {
        open(MainActivity.class);
        // Robolectric only records a service start, so the test builds and creates MyService
        // itself and then waits until the server marks the user online.
        assertEquals(MyService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(MyService.class).create();
        waitFor(() -> server.isOnline(me.getId()));
    }

    @Test
    public void editProfileSendsNewNamesAndCloses() throws Exception {
        EditProfile a = open(EditProfile.class);
        // Submitting needs the API key the activity fetches on start, so typing waits until it has
        // arrived.
        waitFor(() -> a.apikey.getKey() != null);
        type(a, R.id.etUName, "renamed");
        type(a, R.id.etFName, "Renamed Person");
        a.findViewById(R.id.btnSubmit).performClick();
        waitFor(a::isFinishing);
        assertEquals("Profile updated Successfully", ShadowToast.getTextOfLatestToast());
        // Reads the user back from the server by mobile number; the loop then checks both that
        // copy and the one stored in preferences.
        ModelUser held = call(api().getuserIdByMob(map("wpmob", me.getWmno(), "key", key(me)))).getModelUser().get(0);
        for (ModelUser u : new ModelUser[]{held, prefs.getUser()[0]}) {
            assertEquals("renamed", u.getUsername());
            assertEquals("Renamed Person", u.getFnm());
        }
    }

    @Test
    public void editProfileNeedsBothNames() {
        EditProfile a = open(EditProfile.class);
        // A username of a single space is refused like an empty one. Both checks happen before any
        // request, so no waiting is needed and the activity stays open.
        type(a, R.id.etUName, " ");
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("please enter username", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etUName, "x");
        type(a, R.id.etFName, "");
        a.findViewById(R.id.btnSubmit).performClick();
        assertEquals("please enter fullname", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void changePasswordMakesLoginTakeTheNewOne() throws Exception {
        ChangePassword a = open(ChangePassword.class);
        // Waits until the activity's startup request has filled old, before any field is typed.
        waitFor(() -> !a.old.isEmpty());
        type(a, R.id.etOldPass, PASSWORD);
        type(a, R.id.etNewPass, "fresh987");
        type(a, R.id.etConPass, "fresh987");
        a.findViewById(R.id.btnChange).performClick();
        waitFor(a::isFinishing);
        // After the change only the new password logs in; the old one no longer returns "1".
        assertEquals("1", login(me, "fresh987"));
        assertNotEquals("1", login(me, PASSWORD));
    }

    @Test
    public void changePasswordChecksEachField() throws Exception {
        ChangePassword a = open(ChangePassword.class);
        waitFor(() -> !a.old.isEmpty());
        // Each row holds old, new and confirm input plus the expected toast. The order shows the
        // checks run old, new, confirm, match, and only then the old-password comparison.
        String[][] cases = {{"", "n", "n", "Please Enter Old password"}, {"o", "", "n", "Please Enter New password"},
                {"o", "n", "", "Please Enter Confirm password"}, {"o", "n", "m", "Confirm password not matches New password"},
                {"notmyold1", "fresh987", "fresh987", "Old password not matches"}};
        for (String[] c : cases) {
            type(a, R.id.etOldPass, c[0]);
            type(a, R.id.etNewPass, c[1]);
            type(a, R.id.etConPass, c[2]);
            a.findViewById(R.id.btnChange).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused attempts changed the password.
        assertEquals("1", login(me, PASSWORD));
    }

    @Test
    public void helpSendsFeedback() throws Exception {
        HelpQuery a = open(HelpQuery.class);
        waitFor(() -> a.apikey.getKey() != null);
        a.findViewById(R.id.btnSendFeedback).performClick();
        // An empty feedback is refused locally before any request is sent.
        assertEquals("Please Write you feedback", ShadowToast.getTextOfLatestToast());
        type(a, R.id.etFeedbackId, "nice game");
        a.findViewById(R.id.btnSendFeedback).performClick();
        waitFor(a::isFinishing);
        assertEquals("Thank you for your valuable feedback!", ShadowToast.getTextOfLatestToast());
        List<Map<String, String>> sent = server.feedback();
        // The server's last logged feedback must carry exactly this action, user id and message.
        assertEquals(Map.of("action", "app_feedback", "user_id", me.getId(), "msg", "nice game"), sent.get(sent.size() - 1));
    }

    @Test
    public void helpSignsOutAUserTheServerNoLongerKnows() throws Exception {
        // Stores a user whose id the server does not know; opening HelpQuery must then clear the
        // stored user and start LoginActivity.
        prefs.editor.putString("user_detail", new Gson().toJson(new ModelUser[]{
                new Gson().fromJson("{\"id\":\"999999\",\"username\":\"gone\"}", ModelUser.class)})).commit();
        HelpQuery a = open(HelpQuery.class);
        waitFor(() -> prefs.getUser() == null);
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void contactUsShowsTheServersContactsAndOpensLinks() throws Exception {
        ContactUs a = open(ContactUs.class);
        waitFor(() -> !text(a, R.id.tvMailId).isEmpty());
        assertEquals("support@example.com", text(a, R.id.tvMailId));
        assertEquals("5550100101", text(a, R.id.tvMobileId));
        a.findViewById(R.id.tvCallId).performClick();
        Intent in = next(a);
        assertEquals(Intent.ACTION_VIEW, in.getAction());
        // The call link opens a VIEW intent whose URI carries the server's mobile number in its
        // phone query parameter.
        assertEquals("5550100101", in.getData().getQueryParameter("phone"));
        a.findViewById(R.id.plybtn).performClick();
        assertEquals("https://www.youtube.com/watch?v=0AexZbYaA7g&feature=youtu.be", next(a).getDataString());
    }

    @Test
    public void serverErrorsAreToldAndCloseNothing() throws Exception {
        // Phase one: each screen's startup request fails and must show the retry toast.
        serverErrors();
        for (Class<? extends Activity> c : List.of(OtherActivity.class, ContactUs.class, HelpQuery.class, EditProfile.class, ChangePassword.class)) {
            // Clears earlier toasts so a toast from the previous screen cannot satisfy this
            // screen's wait.
            ShadowToast.reset();
            open(c, "iValue", "2");
            waitFor(() -> "please try again later!".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Phase two: every screen opens against a working server and is waited on until fully
        // loaded; only then are errors switched on and each action triggered.
        start();
        EditProfile e = open(EditProfile.class);
        ChangePassword p = open(ChangePassword.class);
        HelpQuery h = open(HelpQuery.class);
        ContactUs c = open(ContactUs.class);
        OtherActivity o = open(OtherActivity.class, "iValue", "2");
        waitFor(() -> e.apikey.getKey() != null && !p.old.isEmpty() && h.apikey.getKey() != null && !text(c, R.id.tvMailId).isEmpty() && !text(o, R.id.tvDetailId).isEmpty());
        serverErrors();
        type(e, R.id.etUName, "renamed");
        type(e, R.id.etFName, "Renamed Person");
        e.findViewById(R.id.btnSubmit).performClick();
        type(p, R.id.etOldPass, PASSWORD);
        type(p, R.id.etNewPass, "fresh987");
        type(p, R.id.etConPass, "fresh987");
        p.findViewById(R.id.btnChange).performClick();
        type(h, R.id.etFeedbackId, "nice game");
        h.findViewById(R.id.btnSendFeedback).performClick();
        c.getContact();
        // getDataContent is private, so it is invoked by reflection to request page "3" while
        // calls fail.
        Method content = OtherActivity.class.getDeclaredMethod("getDataContent", String.class);
        content.setAccessible(true);
        content.invoke(o, "3");
        // No result is expected, so there is nothing to wait for; settle just gives any answer
        // time to arrive.
        settle();
        assertFalse(e.isFinishing() || p.isFinishing() || h.isFinishing());
        // The failed load of page "3" leaves the title of page "2" in place.
        assertEquals("About Us", text(o, R.id.titletxt));
    }

    @Test
    public void pagesShowTheirTitleAndTheServersText() throws Exception {
        String[] titles = {"About Us", "Payment Policy", "Gambling Policy", "Privacy Policy"};
        // iValue "2" to "5" select the four pages in this order; each page's server text begins
        // with its title.
        for (int i = 0; i < 4; i++) {
            OtherActivity a = open(OtherActivity.class, "iValue", String.valueOf(i + 2));
            waitFor(() -> !text(a, R.id.tvDetailId).isEmpty());
            assertEquals(titles[i], text(a, R.id.titletxt));
            assertTrue(text(a, R.id.tvDetailId).startsWith(titles[i]));
        }
    }
}
