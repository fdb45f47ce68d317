/*
 * Drives the wallet screens (My_Wallet, Send_to_bank, Add_Bank, PaymentSuccess) under Robolectric
 * against data seeded through api() calls. It checks history rows, adding money through the
 * PaytmPGService stub, saving payout numbers, withdrawals and deletion, and that a missing network
 * or server errors leave each screen running. Every test signs in its own user in setUp, seeds
 * data with the money and bank helpers, and only then builds or refreshes an activity. The list
 * helper waits for the adapter to reach an expected count and lays out rows, so getChildAt works
 * afterwards.
 */
package com.lorvodex.diamondludoking;

import static com.lorvodex.diamondludoking.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_BankDetail;
import com.lorvodex.diamondludoking.Model.Model_Game;
import com.paytm.pgsdk.PaytmPGService;

import org.junit.After;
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

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The signed-in user and that user's key; every seeding call passes the key.
     */
    ModelUser u;
    String key;

    @Before
    public void setUp() {
        start();
        u = signedIn("walt");
        key = key(u);
    }

    @After
    public void unpaid() {
        // answerPaid in the stub is static and so outlives a test; turning it back off keeps the
        // next test's payments unpaid.
        PaytmPGService.answerPaidForTest(false);
    }

    @Test
    public void historyShowsEntriesAndReloadsOnPull() throws Exception {
        My_Wallet w = Robolectric.buildActivity(My_Wallet.class).setup().get();
        // Nothing is seeded yet, so the history adapter must settle at 0 rows, with the list
        // hidden and the no-data image shown.
        ListView lv = list(w, R.id.historylv, 0);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(View.VISIBLE, w.findViewById(R.id.ivNoDataId).getVisibility());
        // The screen is already loaded, so these seeds appear only after the pull below. The
        // balance runs 50 after the refill, 70 after winning the 20 game, and 40 after the 30
        // redeem.
        money("50");
        ModelUser lola = register("lola");
        Model_Game g = game(u, lola, "20");
        String gid = g.getId();
        call(api().set_room_code(map("id", g.getModel_UsersRequest().getId(), "game_id", gid, "room_code", "ROOM1234", "key", key)));
        // The user reports a win as user1 and lola reports the loss as user2, each with their own
        // key, so both sides of the result are in.
        call(api().result_winner(map("action", "result_winner_user1", "game_id", gid, "user_id1", u.getId(), "user_id2", lola.getId(), "img", "w.jpg", "key", key)));
        call(api().result_loss(map("action", "result_loss_user2", "game_id", gid, "user_id1", u.getId(), "user_id2", lola.getId(), "key", key(lola))));
        bank("1", "9876543210");
        String bid = call(api().getbank(map("user_id", u.getId(), "key", key))).getModel_BankDetail().get(0).getId();
        call(api().insert_withdrawl_req(map("user_id", u.getId(), "bank_detail_id", bid, "amount", "30", "key", key)));
        start().payOut(u.getId());

        // The history is newest first, so the redeem is row 0 and the refill is row 2.
        pull(w.findViewById(R.id.swipe));
        list(w, R.id.historylv, 3);
        assertFalse(((SwipeRefreshLayout) w.findViewById(R.id.swipe)).isRefreshing());
        assertEquals(View.GONE, w.findViewById(R.id.ivNoDataId).getVisibility());
        row(lv.getChildAt(0), "- 30", "#D20B0B", R.drawable.ic_out_arrow, "Wallet Redeem", "40");
        row(lv.getChildAt(1), "+ 20", "#008000", R.drawable.ic_in_arrow, "Game won & game lost by lola", "70");
        assertEquals("Room ID: ROOM1234", text(lv.getChildAt(1), R.id.tvRoomId));
        row(lv.getChildAt(2), "+ 50", "#008000", R.drawable.ic_in_arrow, "Wallet Refill", "50");
        // Row 1's view, which shows a room id, is passed back as the convertView for row 2. This
        // checks that the adapter blanks tvRoomId instead of keeping the recycled text.
        assertEquals("", text(lv.getAdapter().getView(2, lv.getChildAt(1), lv), R.id.tvRoomId));
    }

    @Test
    public void addMoneyFailsUnpaidAndAddsWhenPaid() throws Exception {
        ActivityController<My_Wallet> c = Robolectric.buildActivity(My_Wallet.class).setup();
        My_Wallet w = c.get();
        list(w, R.id.historylv, 0);
        // With the amount still empty, a click only gives a toast.
        w.findViewById(R.id.btnAddMoneyId).performClick();
        assertEquals("please add some money!!!", ShadowToast.getTextOfLatestToast());
        ((EditText) w.findViewById(R.id.edtamount)).setText("75");
        // The stub answers TXN_FAILURE while unpaid, so the screen opens Failed.
        w.findViewById(R.id.btnAddMoneyId).performClick();
        started(w, Failed.class);
        PaytmPGService.answerPaidForTest(true);
        w.findViewById(R.id.btnAddMoneyId).performClick();
        Intent ok = started(w, PaymentSuccess.class);
        // PaymentSuccess is built from the exact intent My_Wallet started, so the "Rs. 75" text
        // comes from that intent's extras.
        PaymentSuccess p = Robolectric.buildActivity(PaymentSuccess.class, ok).setup().get();
        assertEquals("Rs. 75 added", text(p.getWindow().getDecorView(), R.id.tvAmountId));
        // Pausing and resuming makes the wallet reload, and the new refill shows as the only row.
        c.pause().resume();
        ListView lv = list(w, R.id.historylv, 1);
        assertEquals("+ 75", text(lv.getChildAt(0), R.id.tvRsId));
    }

    @Test
    public void addPayoutStoresEachWalletTypeAndChecksLength() throws Exception {
        Send_to_bank s = Robolectric.buildActivity(Send_to_bank.class).setup().get();
        s.findViewById(R.id.btnAddBankId).performClick();
        // The one Add_Bank intent is reused for each of the three wallet types below.
        Intent add = started(s, Add_Bank.class);
        int[] rb = {R.id.rbPaytm, R.id.rbPhonePay, R.id.rbGooglePay};
        int[] et = {R.id.etPaytmMobileNoId, R.id.etPhonepayMobileNoId, R.id.etGooglepayMobileNoId};
        String[] name = {"Paytm", "PhonePay", "GooglePay"};
        // Each pass gives a 5-digit number, which must be refused with that wallet's name, then a
        // 10-digit one. For i = 1 that is 9876543210, after which the activity finishes.
        for (int i = 0; i < 3; i++) {
            Add_Bank a = Robolectric.buildActivity(Add_Bank.class, add).setup().get();
            // A click is only made once the latest dialog has closed.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            a.findViewById(rb[i]).performClick();
            EditText no = a.findViewById(et[i]);
            no.setText("98765");
            a.findViewById(R.id.btnSubmitId).performClick();
            assertEquals("please enter valid " + name[i] + " number!!!", ShadowToast.getTextOfLatestToast());
            no.setText("98765432" + i + "0");
            a.findViewById(R.id.btnSubmitId).performClick();
            waitFor(a::isFinishing);
        }
        String got = "";
        for (Model_BankDetail b : call(api().getbank(map("user_id", u.getId(), "key", key))).getModel_BankDetail())
            got += b.getType() + ":" + b.getPaytm_mo_no() + " ";
        // The Paytm, PhonePay and GooglePay choices are stored as types 1, 3 and 4, in the order
        // they were added.
        assertEquals("1:9876543200 3:9876543210 4:9876543220 ", got);
    }

    @Test
    public void withdrawChecksAmountAgainstFreshBalanceThenBlocksWhilePending() throws Exception {
        money("40");
        bank("1", "9876543210");
        bank("4", "9876543211");
        Send_to_bank s = Robolectric.buildActivity(Send_to_bank.class).setup().get();
        // The type 1 row is titled PAYTM and the type 4 row GOOGLEPAY.
        ListView lv = list(s, R.id.lvBankId, 2);
        assertEquals("PAYTM", text(lv.getChildAt(0), R.id.tvTitleId));
        assertEquals("GOOGLEPAY", text(lv.getChildAt(1), R.id.tvTitleId));
        View withdraw = s.findViewById(R.id.btnWithdrawId);
        // Withdraw stays hidden until a payout row is chosen.
        assertEquals(View.GONE, withdraw.getVisibility());
        choose(lv, 1);
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        // This refill happens after the screen loaded, raising the balance from 40 to 140. The
        // amount is judged against this later balance: 141 is refused and 140 is accepted.
        money("100");
        withdraw.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOKId) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) d.findViewById(R.id.etAmountId)).getInputType());
        amount(d, "20");
        // 20 is below the 30 minimum, so only a toast appears and the dialog stays open.
        assertEquals("Please Enter Amount 30+ Rs.", ShadowToast.getTextOfLatestToast());
        amount(d, "141");
        assertEquals("Sorry Sufficient balance is not available in your wallet!!!", ShadowToast.getTextOfLatestToast());
        amount(d, "140");
        started(s, MainActivity.class);
        assertEquals("you will be get money back in within 24 hours!", ShadowToast.getTextOfLatestToast());
        // The accepted 140 is now held as pending_amount.
        assertEquals("140", call(api().getbank(map("user_id", u.getId(), "key", key))).getPending_amount());

        // A fresh screen sees the pending request, so it refuses a second withdrawal and refuses
        // to delete a row.
        Send_to_bank again = Robolectric.buildActivity(Send_to_bank.class).setup().get();
        lv = list(again, R.id.lvBankId, 2);
        choose(lv, 0);
        again.findViewById(R.id.btnWithdrawId).performClick();
        assertEquals("your request is already pending!", ShadowToast.getTextOfLatestToast());
        lv.getChildAt(0).findViewById(R.id.ivDelId).performClick();
        assertEquals("you can't delete detail there is a pending payment request!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksAndYesRemovesTheRow() throws Exception {
        bank("1", "9876543210");
        bank("3", "9876543211");
        // Deleting row 0 (type 1) must leave only the type 3 row, titled PHONEPAY.
        ListView lv = list(Robolectric.buildActivity(Send_to_bank.class).setup().get(), R.id.lvBankId, 2);
        lv.getChildAt(0).findViewById(R.id.ivDelId).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The delete completes asynchronously, so the test waits for the count and then lays rows
        // out again before reading row 0.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).populateItems();
        assertEquals("PHONEPAY", text(lv.getChildAt(0), R.id.tvTitleId));
    }

    @Test
    public void noKeyAndServerErrorsCrashNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, submitting a valid number must not finish Add_Bank. The saved
        // NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        payout(Robolectric.buildActivity(Add_Bank.class).setup().get());
        shadowOf(cm).setActiveNetworkInfo(network);
        Add_Bank a = Robolectric.buildActivity(Add_Bank.class).setup().get();
        // The key arrives asynchronously, so the test waits for it; the submit after serverErrors
        // then gets past the key step.
        waitFor(() -> a.apikey.getKey() != null);
        serverErrors();
        payout(a);
        // Clearing toasts keeps an earlier toast from satisfying the wait for "please try again
        // later!".
        ShadowToast.reset();
        My_Wallet broken = Robolectric.buildActivity(My_Wallet.class).setup().get();
        waitFor(() -> "please try again later!".equals(ShadowToast.getTextOfLatestToast()));
        pull(broken.findViewById(R.id.swipe));
        waitFor(() -> !((SwipeRefreshLayout) broken.findViewById(R.id.swipe)).isRefreshing());

        // start() runs again before the seeding below, whose one entry and one bank row the two
        // lists then wait for.
        start();
        money("40");
        bank("1", "9876543210");
        My_Wallet w = Robolectric.buildActivity(My_Wallet.class).setup().get();
        list(w, R.id.historylv, 1);
        Send_to_bank s = Robolectric.buildActivity(Send_to_bank.class).setup().get();
        ListView lv = list(s, R.id.lvBankId, 1);
        choose(lv, 0);
        // Errors begin only after both screens have loaded. A refresh, a paid top-up and a
        // withdraw click must each fail without a crash.
        serverErrors();
        pull(w.findViewById(R.id.swipe));
        waitFor(() -> !((SwipeRefreshLayout) w.findViewById(R.id.swipe)).isRefreshing());
        PaytmPGService.answerPaidForTest(true);
        ((EditText) w.findViewById(R.id.edtamount)).setText("75");
        w.findViewById(R.id.btnAddMoneyId).performClick();
        waitFor(() -> "money not added to wallet, please contact us!".equals(ShadowToast.getTextOfLatestToast()));
        s.findViewById(R.id.btnWithdrawId).performClick();
        settle();
        start();
        s.findViewById(R.id.btnWithdrawId).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnOKId) != null);
        serverErrors();
        // 30 meets the minimum and is within the 40 balance, so only the server error can stop it.
        // No activity may start after it.
        amount(ShadowDialog.getLatestDialog(), "30");
        settle();
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    /**
     * Submits a valid Paytm number and expects a failure: the progress dialog closes and the
     * activity does not finish.
     */
    private static void payout(Add_Bank a) throws InterruptedException {
        a.findViewById(R.id.rbPaytm).performClick();
        ((EditText) a.findViewById(R.id.etPaytmMobileNoId)).setText("9876543299");
        a.findViewById(R.id.btnSubmitId).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
    }

    /**
     * Clicking the radio changes row state, so rows are laid out again for later getChildAt reads.
     */
    private static void choose(ListView lv, int i) {
        lv.getChildAt(i).findViewById(R.id.rbId).performClick();
        shadowOf(lv).populateItems();
    }

    private static void amount(Dialog d, String amount) {
        ((EditText) d.findViewById(R.id.etAmountId)).setText(amount);
        d.findViewById(R.id.btnOKId).performClick();
    }

    private void money(String amount) {
        // nanoTime gives each refill its own order id, so two refills in one test never share one.
        call(api().addMoney(map("user_id", u.getId(), "amount", amount, "orderIdpytm", "o" + System.nanoTime(), "wallet_used_type", "1", "key", key)));
    }

    /**
     * The type is the wallet code seen in these tests: 1 is Paytm, 3 PhonePay and 4 GooglePay.
     */
    private void bank(String type, String no) {
        call(api().add_bank_detail(map("user_id", u.getId(), "type", type, "paytm_mo_no", no, "key", key)));
    }

    private static ListView list(Activity a, int id, int count) throws InterruptedException {
        ListView lv = a.findViewById(id);
        // The adapter is set asynchronously, so a count of 0 still waits for a non-null adapter.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
        // Robolectric does not lay out ListView children by itself; populateItems creates them so
        // getChildAt returns rows.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Checks one history row: amount text and colour, arrow drawable resource, status, balance
     * after the entry, and a date in a form like "05 Jan, 14:30".
     */
    private static void row(View r, String rs, String color, int arrow, String status, String bal) {
        assertEquals(rs, text(r, R.id.tvRsId));
        assertEquals(Color.parseColor(color), ((TextView) r.findViewById(R.id.tvRsId)).getCurrentTextColor());
        assertEquals(arrow, shadowOf(((ImageView) r.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
        assertEquals(status, text(r, R.id.tvPaidStatusId));
        assertEquals(bal, text(r, R.id.tvOldBalId));
        assertTrue(text(r, R.id.tvDateTimeId).matches("\\d\\d \\S+, \\d\\d:\\d\\d"));
    }

    /**
     * The refresh listener is normally called only from a swipe gesture, so it is read from
     * SwipeRefreshLayout's private mListener field. This breaks if the library renames that field.
     */
    private static void pull(SwipeRefreshLayout s) throws Exception {
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // Refreshing is set first, as a real swipe would do, so the test can then check that the
        // activity turns it off when loading ends.
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }
}
