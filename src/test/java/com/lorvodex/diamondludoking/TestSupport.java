package com.lorvodex.diamondludoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Api.ApiInterface;
import com.lorvodex.diamondludoking.Helper.Constant;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_Game;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import standin.GameServer;

/** The phone's part for tests: the stand-in, the device id, waiting on callbacks, ready users. */
public class TestSupport {
    public static final String PASSWORD = "secret12";
    /**
     * Shared by every test in the JVM, so numbers never repeat within a run.
     */
    private static final AtomicInteger numbers = new AtomicInteger();

    public static GameServer start() {
        GameServer server = GameServer.startForApp();
        // "device-1" is the device token the helpers send at login.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        return server;
    }

    /** Idles the main looper until done holds, for at most 5 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) fail("condition not met within 5 s");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Points the app's calls at a path the stand-in does not serve: each gets HTTP 404, no body. */
    public static void serverErrors() {
        // Each call appends another "missing/", and nothing here removes it.
        Constant.base_url += "missing/";
    }

    /** Idles the main looper for half a second, time enough for the stand-in's answers. */
    public static void settle() throws InterruptedException {
        // 50 rounds of 10 ms, about 0.5 s.
        for (int i = 0; i < 50; i++, Thread.sleep(10)) shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another, and checks that it is of class c. */
    public static Intent started(Activity a, Class<?> c) throws InterruptedException {
        // Peek first, because get removes the intent it returns.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    /** A WhatsApp number no other test has used. */
    public static String newNumber() {
        // "7" followed by the counter padded to nine digits, e.g. 1 gives "7000000001", ten digits
        // in all.
        return String.format("7%09d", numbers.incrementAndGet());
    }

    /** A new user registered with PASSWORD (as on another phone). */
    public static ModelUser register(String name) {
        // Registration needs a key from getApiKeyReg.
        String key = call(api().getApiKeyReg()).getKey();
        return call(api().getRegister(map("username", name, "fnm", name + " Player", "wmno", newNumber(),
                "password", PASSWORD, "key", key))).getModelUser().get(0);
    }

    /** A new user, signed in on this phone as the app stores it ("user_detail", "is_regi"). */
    public static ModelUser signedIn(String name) {
        ModelUser user = register(name);
        String key = call(api().getApiKeyReg()).getKey();
        // Logs in with the same device token start() set, so the app sees this phone.
        call(api().getLogin(map("mno", user.getWmno(), "pwd", PASSWORD, "device_token", "device-1", "key", key)));
        new Utils(RuntimeEnvironment.getApplication()).editor.putString("user_detail", new Gson().toJson(new ModelUser[]{user}))
                .putBoolean("is_regi", true).commit();
        return user;
    }

    public static String key(ModelUser user) {
        // A key bound to this user's id.
        return call(api().getApiKey(map("user_id", user.getId()))).getKey();
    }

    /** A game set by creator, requested by joiner and accepted, as getGame1 answers it. */
    public static Model_Game game(ModelUser creator, ModelUser joiner, String amount) {
        String k1 = key(creator), k2 = key(joiner);
        String id = call(api().setGame(map("user_id", creator.getId(), "amount", amount, "key", k1))).getGame_id();
        call(api().send_game_request(map("game_id", id, "user_id", joiner.getId(), "key", k2)));
        call(api().accept_game_request(map("game_id", id, "user_id", joiner.getId(), "key", k1)));
        return call(api().getGame1(map("user_id", creator.getId(), "id", id, "key", k1))).getModel_Game();
    }

    public static HashMap<String, String> map(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    public static ApiInterface api() {
        return ApiHandler.getApiService();
    }

    /**
     * Runs the call on this thread. A non-2xx answer gives a null body, and an IOException fails
     * the test.
     */
    public static <T> T call(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
