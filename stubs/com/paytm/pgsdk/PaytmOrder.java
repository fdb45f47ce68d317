// Stand-in for Paytm's payment SDK (com.paytm.pgsdk), which no registry here serves. Written from
// its caller (My_Wallet): an order is the map of its request parameters.
package com.paytm.pgsdk;

import java.util.HashMap;

public class PaytmOrder {
    final HashMap<String, String> params;

    public PaytmOrder(HashMap<String, String> params) {
        this.params = params;
    }
}
