// Stand-in for Paytm's payment SDK (com.paytm.pgsdk), which no registry here serves. Written from
// its caller (My_Wallet). No money moves: every transaction answers unpaid (STATUS TXN_FAILURE)
// unless a test has called answerPaidForTest(true).
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {
    private static boolean answerPaid = false;
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /**
     * For tests only: true makes the following transactions answer TXN_SUCCESS, false unpaid again.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    /**
     * Answers on the main thread, as the payment page would on its return.
     */
    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG, PaytmPaymentTransactionCallback callback) {
        // Unlike Paytm's SDK, no payment page opens; the answer comes at once and the two flags
        // are ignored.
        Bundle response = new Bundle();
        response.putString("STATUS", answerPaid ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("ORDERID", order.params.get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.params.get("TXN_AMOUNT"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionResponse(response));
    }
}
