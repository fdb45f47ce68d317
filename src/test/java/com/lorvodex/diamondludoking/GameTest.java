/*
 * Tests the game screen, Ludo_PlayGame, end to end under Robolectric against the GameServer
 * returned by start(). Two players, Ann and Bob, share one game. Each test builds the screen once
 * per player in the same app, switching the signed-in user with as() before every build. It then
 * drives clicks and typed codes, and advances the main looper with poll() so the screen's timed
 * server reads run. Finally it checks views, toasts, dialogs and the request stored on the server,
 * which it reads back through fresh() with Ann's key.
 */
package com.lorvodex.diamondludoking;

import static com.lorvodex.diamondludoking.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvodex.diamondludoking.Helper.Constant;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_Game;
import com.lorvodex.diamondludoking.Model.Model_UsersRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    Application app;
    GameServer server;
    ModelUser me, other;
    Model_Game game;

    @Before
    public void setUp() {
        server = start();
        app = RuntimeEnvironment.getApplication();
        // Ann is user 1, who sets the room code; Bob is user 2, who confirms it.
        me = signedIn("Ann");
        other = register("Bob");
        game = game(me, other, "50");
    }

    @Test
    public void openFromListShowsRolesOpponentTableAndStoredStatus() throws Exception {
        // Bob posts a loss before either screen opens. The stored status must show as Bob's
        // preselected Lost button, while Ann's group stays unchecked (-1).
        call(api().result_loss(map("action", "result_loss_user2", "game_id", game.getId(), "user_id1", me.getId(),
                "user_id2", other.getId(), "key", key(other))));
        Ludo_PlayGame a = fromList(me), b = fromList(other);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llRoomCodeId).getVisibility());
        assertEquals(View.VISIBLE, a.linresult.getVisibility());
        assertEquals(View.GONE, a.llConfirmRoomCodeId.getVisibility());
        // Each player sees the other's name, the other's mobile and the shared table, joined here
        // into one string.
        assertEquals(other.getUsername() + other.getWmno() + game.getGametable(), text(a, R.id.tvOppoNmaeId) + text(a, R.id.tvMobnoId) + text(a, R.id.txtGameTableNumber));
        assertEquals(-1, a.rg.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, b.llConfirmRoomCodeId.getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.llRoomCodeId).getVisibility());
        assertEquals(View.GONE, b.linresult.getVisibility());
        assertEquals(me.getUsername() + me.getWmno() + game.getGametable(), text(b, R.id.tvOppoNmaeId) + text(b, R.id.tvMobnoId) + text(b, R.id.txtGameTableNumber));
        assertEquals(R.id.rbLostId, b.rg.getCheckedRadioButtonId());
    }

    @Test
    public void setRoomCodeOnceThenReset() throws Exception {
        Ludo_PlayGame a = open(me);
        type(a, R.id.etRoomCodeId, "1234567");
        toast("please enter room code of 8 digit");
        poll();
        // The error line appears only after poll(), from the screen's next refresh, not from the
        // rejected click.
        waitFor(() -> a.findViewById(R.id.tvErrorRC).getVisibility() == View.VISIBLE);
        setCode(a, "ROOM1234");
        assertEquals(View.GONE, a.findViewById(R.id.btnSetRoomCodeId).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvErrorRC).getVisibility());
        assertEquals("ROOM1234", request().getRoom_code());
        // Blanking the shown code proves the next refresh rewrites it from the server.
        a.tvRoomCodeId.setText("");
        poll();
        waitFor(() -> text(a, R.id.tvRoomCodeId).equals("ROOM1234"));
        type(a, R.id.etRoomCodeId, "ROOM9999");
        toast("sorry you can't change room code");
        // Called directly: it clears the code on the server and in the screen's model, which
        // waitFor watches.
        a.reset_room_code();
        waitFor(() -> a.m.getModel_UsersRequest().getRoom_code() == null);
        assertNull(request().getRoom_code());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvErrorRC).getVisibility());
    }

    @Test
    public void confirmRoomCodeWaitsThenMatchesAndReachesAdmin() throws Exception {
        Ludo_PlayGame b = open(other);
        type(b, R.id.tvRoomCodeIdConfirm, "ROOM1234");
        // Bob tries to confirm before Ann has set any code.
        toast("Please wait for opponent to set code");
        setCode(open(me), "ROOM1234");
        poll();
        // Bob's screen learns the code only from a refresh, so the poll must come before the
        // length and match checks.
        waitFor(() -> b.m.getModel_UsersRequest().getRoom_code() != null);
        // The rules apply in order: 6 characters fail the length check, a wrong 8-character code
        // fails the match, and only the exact code goes through.
        type(b, R.id.tvRoomCodeIdConfirm, "ROOM12");
        toast("please enter room code of 8 digit");
        type(b, R.id.tvRoomCodeIdConfirm, "ROOM4321");
        toast("please enter same room code as opponent");
        assertEquals(View.GONE, b.linresult.getVisibility());
        type(b, R.id.tvRoomCodeIdConfirm, "ROOM1234");
        // A matching code reaches the server's admin record, read with adminRoomCode, and opens
        // Bob's result section.
        waitFor(() -> "ROOM1234".equals(server.adminRoomCode(game.getId())));
        assertEquals(View.VISIBLE, b.linresult.getVisibility());
    }

    @Test
    public void copyLinkCopiesRoomCodeOnlyWhenSet() throws Exception {
        Ludo_PlayGame a = open(me);
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Application.CLIPBOARD_SERVICE);
        a.findViewById(R.id.tvCCId).performClick();
        // With no code set, the copy button leaves the clipboard empty.
        assertFalse(cm.hasPrimaryClip());
        setCode(a, "ROOM1234");
        a.findViewById(R.id.tvCCId).performClick();
        assertEquals("ROOM1234", cm.getText().toString());
    }

    @Test
    public void quickChatReachesOpponentOnce() throws Exception {
        Ludo_PlayGame a = open(me);
        // The chat list fills asynchronously; waiting for a child means
        // findViewHolderForAdapterPosition finds a laid-out row.
        waitFor(() -> a.recyChat.getChildCount() > 0);
        assertEquals(5, a.chatAdapter.getItemCount());
        View chip = a.recyChat.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chip);
        assertEquals("Hi, ready to play?", ((TextView) chip).getText().toString());
        chip.performClick();
        // Sending shows a dialog, and its closing marks the first message as sent.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        View second = a.recyChat.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.chip);
        second.performClick();
        Ludo_PlayGame b = open(other);
        // Bob's screen shows the first message in an alert titled Message.
        waitFor(() -> "Message".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hi, ready to play?", shadowOf(first).getMessage().toString());
        poll();
        // After a refresh, the second message replaces the first alert, which must then be closed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertEquals(((TextView) second).getText().toString(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(first.isShowing());
        // Counts the dialogs shown so far. After another refresh replaces Bob's game model, no new
        // dialog may appear, so each message is shown only once.
        int shown = ShadowDialog.getShownDialogs().size();
        Model_Game g = b.m;
        poll();
        waitFor(() -> b.m != g);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void winAgainstLossPaysWinnerEndsGameAndPollCloses() throws Exception {
        Ludo_PlayGame a = open(me), b = open(other);
        setCode(a, "ROOM1234");
        poll();
        waitFor(() -> b.m.getModel_UsersRequest().getRoom_code() != null);
        a.findViewById(R.id.rbWonId).performClick();
        // Picking the result image also uploads it; its file name must end up stored as user 1's
        // result photo.
        File f = pick(a);
        a.findViewById(R.id.btnPostResultId).performClick();
        // Posting twice must still leave results(game) at 2 at the end, one per player.
        a.findViewById(R.id.btnPostResultId).performClick();
        waitFor(a::isFinishing);
        assertEquals(f.getName(), request().getUser_id1_result_photo());
        b.findViewById(R.id.rbLostId).performClick();
        b.findViewById(R.id.btnPostResultId).performClick();
        waitFor(b::isFinishing);
        // This screen is opened before the game has ended on the server, and it must close itself
        // on its next refresh.
        Ludo_PlayGame stale = open(me);
        as(me);
        My_Wallet w = Robolectric.buildActivity(My_Wallet.class).setup().get();
        ListView h = w.findViewById(R.id.historylv);
        waitFor(() -> h.getAdapter() != null);
        // Ann's wallet history gains one entry, and the game drops out of both players' lists.
        assertEquals(1, h.getCount());
        assertEquals(0, list(me).getCount());
        assertEquals(0, list(other).getCount());
        poll();
        waitFor(stale::isFinishing);
        assertEquals(2, server.results(game.getId()));
    }

    @Test
    public void pollThroughServerErrorsKeepsTheGameOpen() throws Exception {
        Ludo_PlayGame a = open(me);
        // While the server fails, a refresh must not be taken as a finished game.
        serverErrors();
        poll();
        settle();
        assertFalse(a.isFinishing());
    }

    @Test
    public void resultRulesAndCancel() throws Exception {
        Ludo_PlayGame a = open(me);
        // Validation order: nothing chosen, then Won without an image, then Lost without a room
        // code; Cancel needs neither.
        a.findViewById(R.id.btnPostResultId).performClick();
        toast("please select game result!");
        a.findViewById(R.id.rbWonId).performClick();
        assertEquals(View.VISIBLE, a.llImg.getVisibility());
        a.findViewById(R.id.btnPostResultId).performClick();
        toast("please select image for your game result");
        a.findViewById(R.id.rbLostId).performClick();
        a.findViewById(R.id.btnPostResultId).performClick();
        toast("please enter roomcode");
        a.findViewById(R.id.rbCancelGameId).performClick();
        a.findViewById(R.id.btnPostResultId).performClick();
        waitFor(a::isFinishing);
        // Status "3" is what the server stores for user 1's cancel.
        assertEquals("3", request().getUser_id1_status());
        game = fresh();
        // After Ann cancels, Bob's screen opens with the result section visible.
        assertEquals(View.VISIBLE, open(other).linresult.getVisibility());
    }

    @Test
    public void galleryPickSetsPictureAndUploads() throws Exception {
        Ludo_PlayGame a = open(me);
        a.findViewById(R.id.btnBrowseId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(123, shadowOf(a).getNextStartedActivityForResult().requestCode);
        File f = pick(a);
        assertEquals(f.getPath(), a.img);
        // The preview keeps the picked 40 by 30 image at its own width of 40.
        assertEquals(40, a.iv.getDrawable().getIntrinsicWidth());
        // served() returns null until the upload lands, so waitFor keeps retrying; then the served
        // bytes must equal the file's.
        waitFor(() -> served(f.getName()) != null);
        assertArrayEquals(Files.readAllBytes(f.toPath()), served(f.getName()));
    }

    @Test
    public void imageCompressionScalesUploadsAndFallsBackToStoredUrl() throws Exception {
        Ludo_PlayGame a = open(me);
        File out = new File(app.getFilesDir(), "small.jpg");
        String big = png(1600, 800).getPath();
        // img is the output path that the task writes the compressed file to before uploading.
        a.img = out.getPath();
        a.new ImageCompression().execute(big);
        waitFor(() -> out.length() > 0);
        waitFor(() -> a.img.equals("small.jpg"));
        byte[] up = served(me.getId() + "/small.jpg");
        assertArrayEquals(Files.readAllBytes(out.toPath()), up);
        // The 1600 by 800 source comes back 1280 wide.
        assertEquals(1280, BitmapFactory.decodeByteArray(up, 0, up.length).getWidth());
        String up0 = Constant.upload_image_result;
        try {
            // A broken upload URL makes the upload fail, so img must stay the local path; the
            // finally block restores the shared static for later tests.
            Constant.upload_image_result += "x";
            a.img = out.getPath();
            a.new ImageCompression().execute(big);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(out.getPath(), a.img);
        } finally {
            Constant.upload_image_result = up0;
        }
        a.img = "small.jpg";
        // With no argument and img already a bare name, the task loads the stored URL, which then
        // shows up in ImageLoader's memory cache.
        a.new ImageCompression().execute();
        String url = Constant.display_image_result + me.getId() + "/small.jpg";
        ImageLoader il = ImageLoader.getInstance();
        waitFor(() -> !MemoryCacheUtils.findCachedBitmapsForImageUri(url, il.getMemoryCache()).isEmpty());
    }

    @Test
    public void openingFillsContactViews() throws Exception {
        Ludo_PlayGame a = open(me);
        // The contact views are filled from a server reply after the screen opens.
        waitFor(() -> text(a, R.id.tvMailId).equals("support@example.com"));
        assertEquals("5550100101", text(a, R.id.tvMobileId));
        a.findViewById(R.id.tvCallId).performClick();
        // The call link opens a view intent built from the shown mobile number, with an empty text
        // parameter.
        assertEquals("http://api.whatsapp.com/send?phone=5550100101&text=", shadowOf(a).getNextStartedActivity().getDataString());
    }

    private void as(ModelUser u) {
        // Stores u as the signed-in user, as a one-element JSON array under user_detail. Both
        // players share this one preference, so it is set just before every screen build.
        new Utils(app).editor.putString("user_detail", new Gson().toJson(new ModelUser[]{u})).commit();
    }

    private Ludo_PlayGame open(ModelUser u) throws Exception {
        // Passes the test's game object straight in as the "m" extra, skipping the list.
        return ready(Robolectric.buildActivity(Ludo_PlayGame.class, new Intent(app, Ludo_PlayGame.class).putExtra("m", game)), u);
    }

    private Ludo_PlayGame ready(ActivityController<Ludo_PlayGame> c, ModelUser u) throws Exception {
        as(u);
        Ludo_PlayGame a = c.setup().get();
        // chatAdapter is set once the screen's start-up work finishes; tests read its views only
        // after that.
        waitFor(() -> a.chatAdapter != null);
        return a;
    }

    private ListView list(ModelUser u) throws Exception {
        as(u);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView lv = main.findViewById(R.id.lvGameId);
        // The game list is filled from a server reply, so this waits for its adapter.
        waitFor(() -> lv.getAdapter() != null);
        return lv;
    }

    private Ludo_PlayGame fromList(ModelUser u) throws Exception {
        ListView lv = list(u);
        // Clicks the first row; the intent the list screen started carries the game as the list
        // built it.
        shadowOf(lv).performItemClick(0);
        Intent i = shadowOf((Activity) lv.getContext()).getNextStartedActivity();
        return ready(Robolectric.buildActivity(Ludo_PlayGame.class, i), u);
    }

    private void setCode(Ludo_PlayGame a, String code) throws Exception {
        type(a, R.id.etRoomCodeId, code);
        // Waits for the screen's own model, not the server, to hold the code.
        waitFor(() -> code.equals(a.m.getModel_UsersRequest().getRoom_code()));
    }

    private File pick(Ludo_PlayGame a) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.btnBrowseId).performClick();
        // Item 0 of the browse dialog starts a chooser, which the test answers with a file URI as
        // a gallery would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File f = png(40, 30);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    private File png(int w, int h) throws Exception {
        // Files are named by width only, so two calls with the same width overwrite the same file.
        File f = new File(app.getFilesDir(), "p" + w + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /**
     * Any error, such as a file not yet uploaded, yields null.
     */
    private static byte[] served(String path) {
        try (InputStream in = new URL(Constant.display_image_result + path).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }

    private Model_Game fresh() {
        // Reads the game as Ann sees it, using her key.
        return call(api().getGame1(map("user_id", me.getId(), "id", game.getId(), "key", key(me)))).getModel_Game();
    }

    private Model_UsersRequest request() {
        return fresh().getModel_UsersRequest();
    }

    /** Types into the field and clicks the button below it. */
    private static void type(Activity a, int field, String s) {
        ((TextView) a.findViewById(field)).setText(s);
        // Only etRoomCodeId pairs with the set button; every other field, here
        // tvRoomCodeIdConfirm, clicks the confirm button.
        a.findViewById(field == R.id.etRoomCodeId ? R.id.btnSetRoomCodeId : R.id.btnConfirmRoomCodeId).performClick();
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static void toast(String s) {
        // Compares against the latest toast only, so each call must directly follow the click that
        // raised it.
        assertEquals(s, ShadowToast.getTextOfLatestToast());
    }

    private static void poll() {
        // Advances the main looper by two seconds of simulated time, running any delayed work due
        // in that span, such as the screen's refresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
