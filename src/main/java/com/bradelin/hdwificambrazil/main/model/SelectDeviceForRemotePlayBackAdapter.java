/*
 * Feeds an ExpandableListView with one group per DeviceAndChannelSelectModel, labelled by the
 * device's sid, and one child per channel, labelled by the channel name. The adapter keeps the
 * caller's list reference and reads it on every call, so a change to that list shows after the
 * list view refreshes. Row views are reused when a convertView is passed in and inflated
 * otherwise. Group rows show an expanded or collapsed arrow and grey out devices that have no
 * channels.
 */
package com.bradelin.hdwificambrazil.main.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.List;

public class SelectDeviceForRemotePlayBackAdapter extends BaseExpandableListAdapter {
    private List<DeviceAndChannelSelectModel> dataList;
    private Context context;

    public SelectDeviceForRemotePlayBackAdapter(Context context, List<DeviceAndChannelSelectModel> dataList) {
        this.dataList = dataList;
        this.context = context;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's layout params are not applied by
            // the list.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_favarit, null);
        }

        DeviceAndChannelSelectModel model = dataList.get(groupPosition);

        TextView item_favarit_name = (TextView) convertView.findViewById(R.id.item_favarit_name);
        ImageView item_favarit_left_icon = (ImageView) convertView.findViewById(R.id.item_favarit_left_icon);
        CheckBox item_favarit_right_icon = (CheckBox) convertView.findViewById(R.id.item_favarit_right_icon);


        // The label is getGroup's result, the device sid as a string.
        item_favarit_name.setText(getGroup(groupPosition).toString());
        // A device with zero channels shows in gray and any other device in black.
        item_favarit_name.setTextColor(ResourceUtils.getColor(model.getChannelModelList().size() == 0 ? R.color.gray_bg : R.color.black));
        Drawable ivLeftImg = context.getResources().getDrawable(R.mipmap.list_equipment);
        ivLeftImg.setBounds(0, 0, DensityUtils.dp2px(50), DensityUtils.dp2px(25));
        item_favarit_name.setCompoundDrawables(ivLeftImg, null, null, null);

        // The left arrow follows the expansion state passed in by the list view.
        item_favarit_left_icon.setImageResource(isExpanded ? R.mipmap.list_put_open : R.mipmap.list_put_away);
        // The checkbox in this shared layout is hidden on group rows.
        item_favarit_right_icon.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataList.get(groupPosition).getDevice().getSid();
    }

    @Override
    public int getGroupCount() {
        return dataList.size();
    }

    @Override
    public long getGroupId(int i) {
        // Group ids are the group positions themselves.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_textview, null);
        }
        ChannelModel channelModel = dataList.get(groupPosition).getChannelModelList().get(childPosition);


        TextView textView = convertView.findViewById(R.id.common_tv);
        // The label is getChild's result, the channel name.
        textView.setText(getChild(groupPosition, childPosition).toString());

        Drawable ivLeftImg = context.getResources().getDrawable(R.mipmap.list_channel);
        ivLeftImg.setBounds(0, 0, DensityUtils.dp2px(50), DensityUtils.dp2px(25));

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return dataList.get(groupPosition).getChannelModelList().get(childPosition).getName();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A device with an empty channel list gives a group that expands to no rows.
        return dataList.get(groupPosition).getChannelModelList().size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
