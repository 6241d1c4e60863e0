/*
 * Adapts the activity's device groups and channel children to an ExpandableListView. Group rows
 * show the device name, an expand arrow and a checkbox, and child rows show the channel name with
 * a checkbox image. The adapter reads the list the activity passes by reference, so rows reflect
 * any change after notifyDataSetChanged. The group checkbox sets or clears every channel of its
 * group and the group flag in one step, while taps on channels are handled by the activity.
 */
package com.bradelin.hdwificambrazil.main.favorite;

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

public class FavoriteDeviceListAdapter extends BaseExpandableListAdapter {

    //父数据集合
    private List<FavoriteDeviceListModel> spaceModels;
    private Context context;

    public FavoriteDeviceListAdapter(Context context, List<FavoriteDeviceListModel> spaceModels) {
        this.spaceModels = spaceModels;
        this.context = context;
    }

    //返回父列表个数
    @Override
    public int getGroupCount() {

        return spaceModels.size();
    }

    //返回子标签数
    @Override
    public int getChildrenCount(int groupPosition) {

        // Expects every group to have a non-null channel list, which setLocalData always assigns.
        return spaceModels.get(groupPosition).getAisleModels().size();
    }

    //用来获取各个组的视图
    @Override
    public View getGroupView(final int groupPosition,  boolean isExpanded,  View convertView,  ViewGroup parent) {
        // Rows are recycled, so every view below is rebound on each call.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_favarit, null);
        }
        final  FavoriteDeviceListModel model = spaceModels.get(groupPosition);
        TextView textView = (TextView) convertView.findViewById(R.id.item_favarit_name);
        final ImageView item_favarit_left = (ImageView) convertView.findViewById(R.id.item_favarit_left_icon);
        final CheckBox group_check_box= (CheckBox) convertView.findViewById(R.id.item_favarit_right_icon);
        textView.setText(getGroup(groupPosition).toString());
        //如果没有子元素,颜色是不可点击的
        textView.setTextColor(ResourceUtils.getColor(model.getAisleModels().size()==0?R.color.gray_bg:R.color.black));
        //设置图片的显示
        Drawable drawable1 = context.getResources().getDrawable(R.mipmap.list_equipment);
        // setCompoundDrawables draws a drawable only within its bounds, so the icon is sized here
        // to 50 by 25 dp.
        drawable1.setBounds(0, 0, DensityUtils.dp2px(50), DensityUtils.dp2px(25));
        textView.setCompoundDrawables(drawable1, null, null, null);
        item_favarit_left.setImageResource(isExpanded?R.mipmap.list_put_open:R.mipmap.list_put_away);
        // The listener is replaced on each bind so a recycled row acts on its current
        // groupPosition; checking a 4-channel group selects all 4 channels and the group, and
        // unchecking clears them all.
        group_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = group_check_box.isChecked();
                for (AisleModel aisleModel : spaceModels.get(groupPosition).getAisleModels()) {
                    aisleModel.setSelect(checked);
                }
                model.setSelect(checked);
                notifyDataSetChanged();

            }
        });

        // Set after the listener; setChecked does not fire an OnClickListener, so restoring the
        // state here changes no data.
        group_check_box.setChecked(model.isSelect());
        return convertView;
    }

    //用来返回子项布局
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,  ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.common_textview, null);
        }
        final AisleModel aisleModel = spaceModels.get(groupPosition).getAisleModels().get(childPosition);

        TextView textView = (TextView) convertView.findViewById(R.id.common_tv);
        textView.setText(getChild(groupPosition, childPosition).toString());

        Drawable drawable1 = context.getResources().getDrawable(R.mipmap.list_channel);
        drawable1.setBounds(0, 0, DensityUtils.dp2px(50), DensityUtils.dp2px(25));
        // Selection is drawn as a right-side image rather than a real checkbox; the activity's
        // child click listener flips the flag and this picks the matching image.
        Drawable drawable2 = context.getResources().getDrawable(aisleModel.isSelect() ? R.mipmap.list_checkbox_btn_sel : R.mipmap.list_checkbox_btn);
        drawable2.setBounds(0, 0,DensityUtils.dp2px(25), DensityUtils.dp2px(25));
        textView.setCompoundDrawables(drawable1, null, drawable2, null);

        return convertView;
    }

    //获取父元素
    @Override
    public Object getGroup(int groupPosition) {
        // The group label is fname, which setLocalData fills with the device sid.
        return spaceModels.get(groupPosition).getFname();
    }

    //获取子元素
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return spaceModels.get(groupPosition).getAisleModels().get(childPosition).getAisleName();
    }

    //获取父元素id
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    //获取子元素id
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must stay selectable for ExpandableListView to deliver taps to the activity's
        // OnChildClickListener.
        return true;
    }

}
