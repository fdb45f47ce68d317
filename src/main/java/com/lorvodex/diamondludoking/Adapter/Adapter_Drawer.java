/*
 * Lists drawer entries from SettingModel items, each row showing an icon, a title and a bold black
 * count. A tap passes the entry's title to MainActivity.OpenDrawerItem, so the title string is
 * what selects the action. Nothing happens on a tap when the adapter was built with any other
 * Context.
 */
package com.lorvodex.diamondludoking.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvodex.diamondludoking.MainActivity;
import com.lorvodex.diamondludoking.Model.SettingModel;
import com.lorvodex.diamondludoking.R;

import java.util.ArrayList;

public class Adapter_Drawer extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private ArrayList<SettingModel> alSettting;

    public Adapter_Drawer(Context context, ArrayList<SettingModel> alSettting) {
        this.context = context;
        this.alSettting = alSettting;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return alSettting.size();
    }

    @Override
    public SettingModel getItem(int position) {
        return alSettting.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // A view is inflated and its children cached in the tag only when no recycled view is
        // passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_drawer, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.tvTitleId);
            holder.tvCount = convertView.findViewById(R.id.tvCountId);
            holder.ivIcon = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ivIcon.setImageResource(getItem(position).getImage());
        // Appending "" turns the title into text whatever its type.
        holder.tvName.setText(getItem(position).getTitle()+"");
        // The count is wrapped in HTML markup, which Html.fromHtml parses to show it bold and
        // black.
        holder.tvCount.setText(Html.fromHtml("<font color=#000000><b>"+getItem(position).getCount()+"</b></font>"));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof MainActivity)
                    ((MainActivity) context).OpenDrawerItem(getItem(position).getTitle());
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName, tvCount;



    }
}
