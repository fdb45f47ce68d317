/*
 * Lists wallet history entries; each row shows the room id, a Paytm marker, a formatted time, a
 * status line, a signed coloured amount, a direction icon and the balance stored on the entry.
 * wallet_used_type "1" marks money in (plus sign, green, in-arrow, "Wallet Refill"), and any other
 * value marks money out. Rows are recycled through a ViewHolder kept in the view's tag, and all
 * text comes from the Model_WalletHistory at that position.
 */
package com.lorvodex.diamondludoking.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.Model.Model_WalletHistory;
import com.lorvodex.diamondludoking.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Adapter_Wallet extends BaseAdapter {

    private ArrayList<Model_WalletHistory> requestdata;
    Activity activity;
    String mybal;
    static double currentbal;
    Utils utils;

    public Adapter_Wallet(Activity activity, ArrayList<Model_WalletHistory> requestdata, String mybal) {
        this.activity = activity;
        this.requestdata = requestdata;
        this.mybal = mybal;
        utils = new Utils(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The inflater is looked up on every call, recycled views included.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_wallet_list, null);
            holder = new ViewHolder();
            holder.tvpaytmId = convertView.findViewById(R.id.tvpaytmId);
            holder.tvRoomId = convertView.findViewById(R.id.tvRoomId);
            holder.tvOldBalId = convertView.findViewById(R.id.tvOldBalId);
            holder.tvRemainalId = convertView.findViewById(R.id.tvRemainalId);
            holder.tvPaidStatus = convertView.findViewById(R.id.tvPaidStatusId);
            holder.tvDateTime = convertView.findViewById(R.id.tvDateTimeId);
            holder.tvRs = convertView.findViewById(R.id.tvRsId);
            holder.ivType = convertView.findViewById(R.id.ivType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (getItem(position).getRoomid() != null) {
            holder.tvRoomId.setText("Room ID: " + getItem(position).getRoomid());
        } else {
            // Recycled rows are cleared so a previous entry's room id cannot linger.
            holder.tvRoomId.setText("");
        }
        // The match ignores case, so a message such as "Paytm withdrawal" shows the marker; a null
        // message hides it.
        if (getItem(position).getMsg() != null && getItem(position).getMsg().toLowerCase().indexOf("paytm") != -1) {
            holder.tvpaytmId.setVisibility(View.VISIBLE);

        } else {
            holder.tvpaytmId.setVisibility(View.GONE);

        }

        // The created time is shown as "dd MMM, HH:mm"; text that does not parse is shown as it is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input pattern needs both the date and the time, so a value holding only a time such
        // as 14:05:09 fails to parse.
        java.util.Date created = null;
        try {
            created = sdf.parse(getItem(position).getCreated());

        } catch (Exception e) {
            e.printStackTrace();
        }

        sdf = new SimpleDateFormat("dd MMM, HH:mm");


        holder.tvDateTime.setText(created == null ? getItem(position).getCreated() : sdf.format(created));

        // The suffix is added only for a non-blank loser name: message "Game won" with loser "abc"
        // gives "Game won & game lost by abc".
        String loss_usernme = "";
        if (getItem(position).getLoss_username() != null && getItem(position).getLoss_username().trim().length() > 0) {
            loss_usernme = " & game lost by " + getItem(position).getLoss_username();
        }
        // A null or blank message falls back to "Wallet Refill" for type "1" and "Wallet Redeem"
        // otherwise; getWallet_used_type must be non-null, since equalsIgnoreCase is called on it.
        holder.tvPaidStatus.setText(getItem(position).getMsg() == null || getItem(position).getMsg().trim().length() == 0 ? (getItem(position).getWallet_used_type().equalsIgnoreCase("1") ? "Wallet Refill" : "Wallet Redeem") : (getItem(position).getMsg() + loss_usernme));
        // Example: type "1" with amount 50 gives "+ 50" in green; any other type gives "- 50" in
        // red.
        holder.tvRs.setText((getItem(position).getWallet_used_type().equalsIgnoreCase("1") ? "+ " : "- ") + "" + getItem(position).getAmount());
        holder.ivType.setImageResource(getItem(position).getWallet_used_type().equalsIgnoreCase("1") ? R.drawable.ic_in_arrow : R.drawable.ic_out_arrow);
        holder.tvRs.setTextColor(Color.parseColor(getItem(position).getWallet_used_type().equalsIgnoreCase("1") ? "#008000" : "#D20B0B"));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The stored balance is shown unformatted, with "" turning any value into text.
        holder.tvOldBalId.setText(getItem(position).getCurrent_bal()+"");
        return convertView;
    }


    @Override
    public int getCount() {
        return requestdata.size();
    }

    @Override
    public Model_WalletHistory getItem(int pos) {
        return requestdata.get(pos);
    }

    @Override
    public long getItemId(int p) {
        // indexOf gives the first position holding an equal entry, normally the position itself.
        return requestdata.indexOf(getItem(p));
    }

    private class ViewHolder {
        TextView tvDateTime, tvRoomId, tvPaidStatus, tvRs, tvfrom, tvTo_From, tvOldBalId, tvRemainalId;
        ImageView ivType;
        LinearLayout tvpaytmId;
    }
}
