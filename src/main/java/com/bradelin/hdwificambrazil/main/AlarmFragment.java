/*
 * Feeds LocalListFragment with the alarm notices: the title string, refresh event 10003, a paged
 * query on the notice table and how each row is drawn.
 */
package com.bradelin.hdwificambrazil.main;

import android.widget.ImageView;

import com.greendao.gen.NoticeModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;

import java.util.List;

/**
 * 告警消息：the devices' alarm notices; event 10003 reloads the list.
 */
public class AlarmFragment extends LocalListFragment<NoticeModel> {

    public static AlarmFragment newInstance() {
        return new AlarmFragment();
    }

    @Override
    protected int titleRes() {
        return R.string.alarm;
    }

    @Override
    protected int eventCode() {
        return 10003;
    }

    @Override
    protected List<NoticeModel> queryPage(int pageIndex, int pageSize) {
        // pageIndex and pageSize go straight to the query helper unchanged.
        return GreenDaoUtilsWrapper.queryNoticeList(pageIndex, pageSize);
    }

    @Override
    protected void convert(ViewHolder holder, NoticeModel model) {
        ImageView image = holder.getView(R.id.local_item_image);
        image.setImageResource(R.drawable.ic_alarm_notice);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER); // the whole circle, not cropped
        // A notice whose device is no longer cached shows its raw device id instead of the
        // device's sid.
        DeviceModel device = DeviceCache.Instance().getDeviceItem(model.getDeviceId());
        holder.setText(R.id.local_item_title, device != null ? device.getSid() : model.getDeviceId());
        // The notice's ctime is formatted by the base list's timeText.
        holder.setText(R.id.local_item_time, timeText(model.getCtime()));
    }
}
