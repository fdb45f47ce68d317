/*
 * Lists saved payout entries (Paytm, PhonePe, Google Pay or bank) as a single-choice list and runs
 * a withdrawal from the chosen one. getView binds each row, records the checked row's index in pos
 * and shows the shared withdraw button. Tapping the button calls count_wallet, which fetches the
 * balance, asks for an amount in a dialog and, once the checks pass, calls insert_withdrawl_req
 * for the item at pos. Checked state lives in each model's isChecked string, so the radio handler
 * rewrites the whole list and asks for a rebind. Every network call is queued through Retrofit,
 * and its results are handled only in the callbacks.
 */
package com.lorvodex.diamondludoking.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvodex.diamondludoking.Api.ApiHandler;
import com.lorvodex.diamondludoking.Helper.Utils;
import com.lorvodex.diamondludoking.MainActivity;
import com.lorvodex.diamondludoking.Model.Balance;
import com.lorvodex.diamondludoking.Model.ModelUser;
import com.lorvodex.diamondludoking.Model.Model_BankDetail;
import com.lorvodex.diamondludoking.Model.Success;
import com.lorvodex.diamondludoking.Model.WalletBalModel;
import com.lorvodex.diamondludoking.R;

import java.util.ArrayList;
import java.security.SecureRandom;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * List adapter for saved payout details; one row can be selected, and btnWithdraw, shared by all
 * rows, withdraws to that selection.
 */
public class Adapter_BankDetail extends BaseAdapter {
    boolean isValidToDel;
    private ArrayList<Model_BankDetail> alBank;
    public Activity context;
    LayoutInflater inflater;
    Double avail_wallet;
    View btnWithdraw;
    Utils utils;
    /**
     * Read once in the constructor; element 0 supplies the id and username sent with every
     * request, so the array must be non-empty before any request is made.
     */
    ModelUser[] model_user;
    EditText etAmount;
    /**
     * w_amt starts at 0.0 and is replaced by the fetched balance each time count_wallet succeeds;
     * the constructor's w_amt argument goes to avail_wallet, not here.
     */
    Double tot_prev = 0.0, w_amt = 0.0;
    /**
     * Sent as the key parameter on both the balance request and the withdrawal request.
     */
    String key;

    /**
     * avail_wallet takes w_amt; the balance checked before a withdrawal is fetched afresh; tot_prev
     * is added to each requested amount; isValidToDel gates both withdrawing and deleting.
     */
    public Adapter_BankDetail(Activity context, ArrayList<Model_BankDetail> alBank, View btnWithdraw, Double w_amt, Double tot_prev, boolean isValidToDel, String key) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        utils = new Utils(this.context);
        this.btnWithdraw = btnWithdraw;
        this.isValidToDel = isValidToDel;
        avail_wallet=w_amt;
        this.tot_prev=tot_prev;
        this.alBank = alBank;
        model_user = utils.getUser();
        this.key = key;
    }

    @Override
    public int getCount() {
        return alBank.size();
    }

    @Override
    public Model_BankDetail getItem(int position) {
        return alBank.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
        // when convertView is null.
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bank_detail, null);
            holder = new ViewHolder();
            holder.tvTitle = convertView.findViewById(R.id.tvTitleId);
            holder.tvPaytmNo = convertView.findViewById(R.id.tvPaytmId);
            holder.tvAccNo = convertView.findViewById(R.id.tvAccNoId);
            holder.tvAccName = convertView.findViewById(R.id.tvAccNameId);
            holder.tvIFSC = convertView.findViewById(R.id.tcIFSCCodeId);
            holder.tvCity = convertView.findViewById(R.id.tvCityId);
            holder.llBank = convertView.findViewById(R.id.llBankId);
            holder.llPaytm = convertView.findViewById(R.id.llPaytmId);
            holder.rb = convertView.findViewById(R.id.rbId);
            holder.ivDel = convertView.findViewById(R.id.ivDelId);

            // New rows hide the shared button until a checked row has been bound; that bind shows
            // it, so it stays visible only while some row is checked.
            if (pos == -1)
                btnWithdraw.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type codes map as "1" Paytm, "3" PhonePe, "4" Google Pay, and anything else Bank; by the
        // two lines below, a type outside "1" to "4" gets the Bank title but shows neither llBank
        // nor llPaytm.
        holder.tvTitle.setText(getItem(position).getType().equalsIgnoreCase("1") ? "PAYTM" : getItem(position).getType().equalsIgnoreCase("3") ? "PHONEPAY" : getItem(position).getType().equalsIgnoreCase("4") ? "GOOGLEPAY" : "BANK");
        holder.llBank.setVisibility(getItem(position).getType().equalsIgnoreCase("2") ? View.VISIBLE : View.GONE);
        holder.llPaytm.setVisibility(getItem(position).getType().equalsIgnoreCase("1") || getItem(position).getType().equalsIgnoreCase("3") || getItem(position).getType().equalsIgnoreCase("4") ? View.VISIBLE : View.GONE);

        // The wallet label falls through to Google Pay for any type other than "1" and "3", bank
        // rows included.
        setLabelledText(holder.tvPaytmNo, getItem(position).getType().equalsIgnoreCase("1") ? "Paytm No : " : getItem(position).getType().equalsIgnoreCase("3") ? " PHONE PAY NO: " : "GOOGLE PAY NO : ", getItem(position).getPaytm_mo_no());
        setLabelledText(holder.tvAccNo, "Acc No : ", getItem(position).getAcc_no());
        setLabelledText(holder.tvAccName, "Acc Name : ", getItem(position).getAcc_name());
        setLabelledText(holder.tvIFSC, "IFSC Code : ", getItem(position).getIfsc_code());
        setLabelledText(holder.tvCity, "City : ", getItem(position).getCity());

        // The check comes only from the model's isChecked string, so a recycled row never keeps a
        // check from the row it showed before.
        holder.rb.setChecked(getItem(position).getIsChecked().equalsIgnoreCase("1"));

        if (holder.rb.isChecked())
        {
            btnWithdraw.setVisibility(View.VISIBLE);
            // pos becomes the index of the last checked row bound; the amount dialog's OK handler
            // withdraws to getItem(pos), and the button is only shown after such a bind.
            pos = position;
        }


        // The listener is replaced on every bind, but each copy does the same thing, so whichever
        // was set last acts.
        btnWithdraw.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                if (isValidToDel)
                    count_wallet();
                else
                    utils.showTost("your request is already pending!");
            }
        });


        holder.rb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // parseInt needs isChecked to be a plain integer string; anything else throws
                // NumberFormatException.
                int chk = Integer.parseInt(getItem(position).getIsChecked());

                holder.rb.setChecked(chk == 0);
                // Clearing every row before setting this one keeps at most one row checked.
                // Example: flags [1, 0], tapping row 1 gives [0, 1]; tapping row 1 again gives [0,
                // 0] and leaves no selection.
                for (int i = 0; i < alBank.size(); i++)
                    alBank.get(i).setIsChecked("0");
                alBank.get(position).setIsChecked(chk == 0 ? "1" : "0");

                // The button is hidden here and shown again by the rebind only if some row ends up
                // checked; pos is updated only by that rebind, not here.
                btnWithdraw.setVisibility(View.GONE);

                notifyDataSetChanged();
                notifyDataSetInvalidated();

            }
        });

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (isValidToDel)
                    {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes removes the row from the list shown (the rebind shows the button
                                // again while a row is checked); No only dismisses.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        dialog.dismiss();
                                        // position is the index captured when this row was last
                                        // bound; this handler changes only the in-memory list and
                                        // makes no server call.
                                        alBank.remove(position);
                                        btnWithdraw.setVisibility(View.GONE);
                                        notifyDataSetChanged();

                                        //Yes button clicked
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked

                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Are you sure you want to delete?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();

                    }
                    else
                    {
                        utils.showTost("you can't delete detail there is a pending payment request!!");




                    }

            }


        });

        return convertView;
    }

    //Set the label in black and the value in gray
    void setLabelledText(TextView textView, String s1, String s2) {
        // Each span covers its part's full length, so s1 and s2 must be non-null, since length()
        // is called on both.
        SpannableStringBuilder builder = new SpannableStringBuilder();

//the first String
        SpannableString labelSpannable = new SpannableString(s1);
        labelSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s1.length(), 0);
        builder.append(labelSpannable);

//the second String
        SpannableString valueSpannable = new SpannableString(s2);
        valueSpannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.gray)), 0, s2.length(), 0);
        builder.append(valueSpannable);

//set text on label
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private class ViewHolder {
        TextView tvTitle, tvPaytmNo, tvAccNo, tvIFSC, tvCity, tvAccName;
        RadioButton rb;
        LinearLayout llBank, llPaytm;
        ImageView ivDel;
    }

    /**
     * Returns a value from min to max inclusive, because nextInt's bound is max - min + 1;
     * randInt(0, 9999999) yields one of 10,000,000 values. A range whose width overflows int makes
     * the bound non-positive, which nextInt rejects with IllegalArgumentException.
     */
    public static int randInt(int min, int max) {
        SecureRandom rand = new SecureRandom();
        return rand.nextInt((max - min) + 1) + min;
    }

/**
 * Stays -1 until a checked row is bound; while it is -1, newly inflated rows hide the withdraw
 * button.
 */
int pos=-1;
    /**
     * Posts a withdrawal for one payout entry; amount is the trimmed text typed into the amount
     * dialog, sent as it was entered.
     */
    public void insert_withdrawl_req(String bank_detail_id, String amount) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", model_user[0].getId());
        map.put("bank_detail_id", bank_detail_id);
        map.put("amount", amount);
        // transitionId and trans_id are drawn separately from randInt(0, 9999999), so they usually
        // differ.
        map.put("transitionId", randInt(0, 9999999) + "");
        map.put("trans_id", randInt(0, 9999999) + "");
        map.put("username", model_user[0].getUsername());
        map.put("key", key);
        Call<Success> withdraw = ApiHandler.getApiService().insert_withdrawl_req(map);
        withdraw.enqueue(new Callback<Success>() {
            @Override
            public void onResponse(Call<Success> call, retrofit2.Response<Success> response) {
                // Any value other than "1" gives no feedback.
                if (response.body().getSuccess().equalsIgnoreCase("1"))
                {
                    utils.showTost("you will be get money back in within 24 hours!");
                    // On success the app restarts at MainActivity with a cleared task, so this
                    // screen and its adapter are discarded.
                    context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }

            @Override
            public void onFailure(Call<Success> call, Throwable t) {
                // Failures are only logged; the user sees nothing.
                utils.showLog("Failure", t.toString());
            }
        });
    }

    /**
     * Runs only from the withdraw button; all later steps happen in the balance callback, so the
     * amount dialog appears only once the reply arrives.
     */
    public void count_wallet() {
        HashMap<String, String> map = new HashMap<>();
        map.put("request_for_ludoking_devsample121", "get_balance");
        map.put("user_id", model_user[0].getId());
        map.put("key", key);
        Call<WalletBalModel> balanceCall = ApiHandler.getApiService().getWallletBalance(map);
        balanceCall.enqueue(new Callback<WalletBalModel>() {
            @Override
            public void onResponse(Call<WalletBalModel> call, retrofit2.Response<WalletBalModel> response) {
                WalletBalModel res = response.body();
                if (res.getSuccess().equalsIgnoreCase("1"))
                {
                    // Only the first balance entry is read; a null amount or the literal text
                    // "null" counts as 0.
                    String strAmt = res.getBalance().get(0).getAmount();

                    double a;
                    if (strAmt == null || strAmt.equalsIgnoreCase("null")) {
                       a=0;
                    } else {
                        a =Double.parseDouble(strAmt);
                    }
                    // The check below compares against this fresh balance.
                    w_amt=a;
                    utils.showLog("TEST AMT",w_amt+"*");

                    // Back presses and outside taps cannot close this dialog; only Cancel, or an
                    // OK that passes every check, closes it.
                    Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.popup_getamount);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    // Copying the current attributes before overriding width, height and gravity
                    // keeps the window's other settings.
                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    lp.copyFrom(dialog.getWindow().getAttributes());
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    dialog.getWindow().setAttributes(lp);


                    etAmount = dialog.findViewById(R.id.etAmountId);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;        // Setting animation for dialog
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.findViewById(R.id.btnCancelId).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.btnOKId).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Input must be a non-empty whole number of at least 30; parseInt
                            // throws NumberFormatException for text such as 30.5 instead of
                            // showing a toast.
                            String enteredAmount = etAmount.getText().toString().trim();
                            if (enteredAmount == null || enteredAmount.length() == 0) {
                                utils.showTost("Please Enter Valid Amount");
                                return;

                            } else if (Integer.parseInt(enteredAmount.trim()) < 30) {
                                utils.showTost("Please Enter Amount 30+ Rs.");
                                return;
                            }
                            else
                            {


                                // Example: tot_prev 50 and input 100 give 150, which must not
                                // be above the available balance.
                                Double requestedTotal=tot_prev+Integer.parseInt(enteredAmount);

                                // Equality passes: with tot_prev 50 and input 100, a balance of
                                // 150 lets the request through, while a balance of 149 shows the
                                // toast.
                                if (w_amt>=requestedTotal)
                                {
                                    dialog.dismiss();
                                    // pos chooses the payout entry; the amount sent is the entered
                                    // text, not the total that includes tot_prev.
                                    insert_withdrawl_req(getItem(pos).getId(), enteredAmount.trim());
                                }
                                else
                                {
                                    utils.showTost("Sorry Sufficient balance is not available in your wallet!!!");
                                }

                            }




                        }
                    });
                    dialog.show();
                }
                else {
                    // A balance reply whose success is not "1" shows the same insufficient-balance
                    // toast.
                    utils.showTost("Sorry Sufficient balance is not available in your wallet!!!");

                }
            }


            @Override
            public void onFailure(Call<WalletBalModel> call, Throwable t) {
                utils.showLog("Failure", t.toString());
            }
        });
    }



}
