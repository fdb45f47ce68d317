package com.lorvodex.diamondludoking.paytmHelper;

import com.lorvodex.diamondludoking.Helper.Constant;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The game server's checksum request for a Paytm order.
 */
public interface ApiPaytm {

    /**
     * Constant.base_url as it is when this interface is first used (an interface field is fixed
     * then), so the start and the tests set Constant.base_url before the first payment.
     */
    String BASE_URL = Constant.base_url;

    @FormUrlEncoded
    @POST("paytm/generateChecksum.php")
    Call<ChecksumPaytm> getChecksum(
            @Field("MID") String mId,
            @Field("ORDER_ID") String orderId,
            @Field("CUST_ID") String custId,
            @Field("CHANNEL_ID") String channelId,
            @Field("TXN_AMOUNT") String txnAmount,
            @Field("WEBSITE") String website,
            @Field("CALLBACK_URL") String callbackUrl,
            @Field("INDUSTRY_TYPE_ID") String industryTypeId
    );
}
