/*
 * Shows preset chat messages as tappable chips; tapping one sends its text to the server as a
 * message from the stored user to user_id_2 within gameid. The constructor stores the key,
 * recipient and game id, and creates one ProgressDialog that all rows share. Each tap shows that
 * dialog, and the request's callback closes it whatever the outcome.
 */
package com.lorvodex.diamondludoking.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Msg;
import com.lorvodex.diamondludoking.Model.Success;
import com.lorvodex.diamondludoking.R;
import com.robertlevonyan.views.chip.Chip;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Adapter_Chat extends RecyclerView.Adapter<Adapter_Chat.ViewHolder> {
    Utils utils;
    String apiKey, userid2, gameid;
    /**
     * Created once and reused by every chip, so with two sends pending, the first reply to arrive
     * closes the dialog for both.
     */
    ProgressDialog dialog;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        Chip chip;

        public ViewHolder(View itemView) {
            super(itemView);

            chip = itemView.findViewById(R.id.chip);
        }
    }

    Activity activity;
    private List<Msg> requestdata;
    /**
     * Element 0 is the sender; its id goes out as user_id1 on every send.
     */
    ModelUser[] modeluser;

    public Adapter_Chat(Activity activity, List<Msg> requestdata, String key, String user_id_2, String gameid) {
        this.dialog = new ProgressDialog(activity);
        this.gameid = gameid;
        this.userid2 = user_id_2;
        this.apiKey = key;
        this.activity = activity;
        this.requestdata = requestdata;
        utils = new Utils(activity);
        modeluser = utils.getUser();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        holder.chip.setText(requestdata.get(position).getMsg());

        holder.chip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.setTitle("Sending msg...");
                dialog.show();

                HashMap<String, String> map = new HashMap<>();
                map.put("key", apiKey);
                map.put("user_id1", modeluser[0].getId());
                map.put("user_id2", userid2);
                // The text is read from the chip at tap time, and onBindViewHolder set it from
                // this row's Msg.
                map.put("msg", holder.chip.getText().toString());
                map.put("gameid", gameid);


                Call<Success> sendCall = ApiHandler.getApiService().sendChatMsg(map);

                // The reply is ignored and only the dialog is closed, on both success and failure.
                sendCall.enqueue(new Callback<Success>() {
                    @Override
                    public void onResponse(Call<Success> call, Response<Success> response) {
                        dialog.dismiss();
                    }


                    @Override
                    public void onFailure(Call<Success> call, Throwable t) {
                        dialog.dismiss();
                        utils.showLog("Failure", t.toString());
                    }
                });

            }
        });


    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first position holding an equal Msg, which is the position itself
        // unless an earlier entry is equal.
        return requestdata.indexOf(getItem(position));

    }

    private Msg getItem(int pos) {
        return requestdata.get(pos);
    }

    @Override
    public int getItemCount() {
        return requestdata.size();
    }
}
