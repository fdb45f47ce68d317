/*
 * Declares the Retrofit service whose methods each map to one POST endpoint under the Api/ path,
 * relative to the base URL the Retrofit instance is built with. Most methods send the caller's
 * HashMap as form-urlencoded fields, so the calling code chooses the field names and values. The
 * returned Call does nothing until it is executed or enqueued. A Call runs only once, so clone it
 * to retry. Responses are turned into the model classes by whatever converter that Retrofit
 * instance carries.
 */
package com.lorvodex.diamondludoking.Api;

import com.lorvodex.diamondludoking.Model.ApiKey;
import com.lorvodex.diamondludoking.Model.GameSetSuccess;
import com.lorvodex.diamondludoking.Model.GetPasswordModel;
import com.lorvodex.diamondludoking.Model.LoginModel;
import com.lorvodex.diamondludoking.Model.ModelChat;
import com.lorvodex.diamondludoking.Model.ModelChatUser;
import com.lorvodex.diamondludoking.Model.ModelOther;
import com.lorvodex.diamondludoking.Model.ModelVersion;
import com.lorvodex.diamondludoking.Model.Model_Contactus;
import com.lorvodex.diamondludoking.Model.Model_PT_DATA;
import com.lorvodex.diamondludoking.Model.Model_Selected_Game;
import com.lorvodex.diamondludoking.Model.Model_Success;
import com.lorvodex.diamondludoking.Model.Success;
import com.lorvodex.diamondludoking.Model.WalletBalModel;

import java.util.HashMap;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("Api/registerApi")
    Call<LoginModel> getRegister(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/getOtherContentApi")
    Call<ModelOther> getOtherContent(@FieldMap HashMap<String, String> param);

    /**
     * getLogin, getRegister, getuserIdByMob, update_profile and changePassword all parse into
     * LoginModel, so a change to that model's fields affects every one of these calls.
     */
    @FormUrlEncoded
    @POST("Api/loginApi")
    Call<LoginModel> getLogin(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/getUserChatMsgApi")
    Call<ModelChatUser> getUserChatMsg(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/getPTApi")
    Call<Model_PT_DATA> get_pt_data(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/getContactUs")
    Call<Model_Contactus> get_contactus(@FieldMap HashMap<String, String> param);

    @POST("Api/versionApi")
    Call<ModelVersion> getVersion();

    @POST("Api/getApiKeyReg")
    Call<ApiKey> getApiKeyReg();

    /**
     * Returns the same ApiKey type as getApiKeyReg, but this endpoint also receives form fields
     * from the caller.
     */
    @FormUrlEncoded
    @POST("Api/getApiKey")
    Call<ApiKey> getApiKey(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/getChatMsgApi")
    Call<ModelChat> getChatMsg(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/getWalletBalance")
    Call<WalletBalModel> getWallletBalance(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/addMoneyApi")
    Call<Success> addMoney(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/getUserIdApi")
    Call<LoginModel> getuserIdByMob(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/insertWithdrawalReqApi")
    Call<Success> insert_withdrawl_req(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/sendChatMsgApi")
    Call<Success> sendChatMsg(@FieldMap HashMap<String, String> params);


    @FormUrlEncoded
    @POST("Api/setFeedbackIssue")
    Call<Success> sendQuery(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/updateUserApi")
    Call<LoginModel> update_profile(@FieldMap HashMap<String, String> params);


    @FormUrlEncoded
    @POST("Api/setUserOnlineApi")
    Call<Success> setUserOnline(@FieldMap HashMap<String, String> params);

    /**
     * Some endpoints return Success and others Model_Success or another model. Callers must read
     * the type declared on each method rather than assume one shared shape.
     */
    @FormUrlEncoded
    @POST("Api/setRoomCode")
    Call<Model_Success> set_room_code(@FieldMap HashMap<String, String> params);


    @FormUrlEncoded
    @POST("Api/setRoomCodeAdminApi")
    Call<Success> setRoomCodeAdmin(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/setGameRequestApi")
    Call<Success> send_game_request(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/getGameApi")
    Call<Model_Success> getGame(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/getGame1Api")
    Call<Model_Selected_Game> getGame1(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/changePasswordApi")
    Call<LoginModel> changePassword(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/declineGameRequestApi")
    Call<Model_Success> decline_game_request(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/cancelGameRequestApi")
    Call<Model_Success> cancel_game_request(@FieldMap HashMap<String, String> params);

    @FormUrlEncoded
    @POST("Api/acceptGameRequestApi")
    Call<Success> accept_game_request(@FieldMap HashMap<String, String> params);

    /**
     * Multipart upload of the single part the caller builds. The response is declared as Object,
     * so the converter decides what it is parsed into.
     */
    @Multipart
    @POST("Api/uploadImageApi")
    Call<Object> uploadImage(@Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("Api/setGameApi")
    Call<GameSetSuccess> setGame(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/addBankDetailsApi")
    Call<Success> add_bank_detail(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/resetRoomCode")
    Call<Model_Success> reset_room_code(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/getBankApi")
    Call<Model_Success> getbank(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/getPasswordApi")
    Call<GetPasswordModel> getpassword(@FieldMap HashMap<String, String> param);


    @FormUrlEncoded
    @POST("Api/resultLossApi")
    Call<Model_Success> result_loss(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/deleteGameRequestApi")
    Call<Model_Success> delete_game(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/resultcancelApi")
    Call<Success> result_cancel(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/getWalletHistoryApi")
    Call<Model_Success> getWalletHistory(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("Api/resultWinnerApi")
    Call<Model_Success> result_winner(@FieldMap HashMap<String, String> param);



}
