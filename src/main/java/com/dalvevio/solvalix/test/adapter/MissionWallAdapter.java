/*
 * Feeds a list of Mission objects into a list widget, one inflated adapter_mission_wall row per
 * mission. Callers hand over data through setItems or empty it with clearItems, then the widget
 * asks getCount and getView for each position. getView reuses rows through a ViewHolder stored as
 * the row's tag, and the mission type decides which Mission fields fill the icon, title and
 * description. Every item is logged each time its row is drawn, including a full Gson dump.
 */
package com.dalvevio.solvalix.test.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvevio.solvalix.R;
import com.dalvevio.solvalix.test.service.items.Mission;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import utils.AppLogger;

public class MissionWallAdapter extends BaseAdapter {
    private Context context;
    private List<Mission> items;

    public MissionWallAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * The caller's list itself is kept, not a copy, so later changes to that list, and clearItems,
     * act on the same object; neither method here calls notifyDataSetChanged.
     */
    public void setItems(List<Mission> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list, possible after setItems(null), counts as empty, so the widget never asks
        // getItem or getView for a position.
        if (items != null){
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Mission item = items.get(position);

        AppLogger.logApp("getView position >> " + position);
        AppLogger.logApp("getView Sn >> " + item.count);
        AppLogger.logApp("getView CatalogType >> " + item.typeCode);
        AppLogger.logApp("getView Game_ID >> " + item.title);
        AppLogger.logApp("getView Package_Name >> " + item.description);
        AppLogger.logApp("getView Game_Name >> " + item.link);
        AppLogger.logApp("getView GameIcon >> " + item.rewardText);
        AppLogger.logApp("itemString > " + new Gson().toJson(item));

        // A null convertView means there is no row to recycle: inflate one, look up its child
        // views once and store them in the tag; otherwise reuse the holder from that earlier
        // inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mission_wall, null);
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.ivIcon);
            holder.orderView = (TextView) convertView.findViewById(R.id.tv_order);

            holder.noDescButtonLayout = (RelativeLayout) convertView.findViewById(R.id.rl_button_no_desc);
            holder.noDescButtonIcon = (ImageView) convertView.findViewById(R.id.iv_button_no_desc);
            holder.noDescButtonDesc = (TextView) convertView.findViewById(R.id.tv_button_desc_no_desc);

            holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.ll_content);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.gameDescView = (TextView) convertView.findViewById(R.id.tv_game_desc);
            holder.tagsLayout = ((LinearLayout) convertView.findViewById(R.id.ll_tags));
            holder.executeButton = (Button) convertView.findViewById(R.id.btnExecute);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            AppLogger.logApp("item switch type > " + item.getMissionType());
            // Any exception here is caught below and logged, including a NullPointerException when
            // getMissionType returns null, so the row is still returned.
            switch (item.getMissionType()) {
                // Normal missions take the image from rewardText, the title from link and the
                // description from iconUrl.
                case Normal:
                    try {
                        // A value that fails to parse only loses the icon; the title and
                        // description are still set.
                        holder.icon.setImageURI(Uri.parse(item.rewardText));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    holder.titleView.setText(item.link);
                    holder.gameDescView.setText(item.iconUrl);
                    break;
                // _113 missions take the image from endDate, the title from startDate and the
                // description from status.
                case _113:
                    AppLogger.logApp("item.icon >> " + item.endDate);
                    try {
                        holder.icon.setImageURI(Uri.parse(item.endDate));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.titleView.setText(item.startDate);
                    holder.gameDescView.setText(item.status);
                    break;
            }
        } catch (Exception e) {
            AppLogger.printException(e);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated, not on every
     * getView call.
     */
    public class ViewHolder {
        public SimpleDraweeView icon;
        public TextView orderView;
        public RelativeLayout noDescButtonLayout;
        public ImageView noDescButtonIcon;
        public TextView noDescButtonDesc;
        public RelativeLayout contentLayout;
        public TextView titleView;
        public TextView gameDescView;
        public LinearLayout tagsLayout;
        public Button executeButton;
    }
}
