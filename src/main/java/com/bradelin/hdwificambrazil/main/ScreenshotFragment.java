/*
 * Binds saved screenshots into the shared local list: each row loads the image file from its
 * stored path and shows the device id and time, and a tap hands that path to the preview screen.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.greendao.gen.ScreenshotModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.picture.PicturePreviewActivity;

import java.io.File;
import java.util.List;

/**
 * 本地截图：event 10001 reloads the list; a picture opens in PicturePreviewActivity.
 */
public class ScreenshotFragment extends LocalListFragment<ScreenshotModel> {

    public static ScreenshotFragment newInstance() {
        return new ScreenshotFragment();
    }

    @Override
    protected int titleRes() {
        return R.string.screenshot_list;
    }

    @Override
    protected int eventCode() {
        return 10001;
    }

    @Override
    protected List<ScreenshotModel> queryPage(int pageIndex, int pageSize) {
        // The paging is left to the DAO, with the base's page index (from 1) and page size.
        return GreenDaoUtilsWrapper.queryScreenshotAll(pageIndex, pageSize);
    }

    @Override
    protected void convert(ViewHolder holder, ScreenshotModel model) {
        ImageView image = holder.getView(R.id.local_item_image);
        // The image is read from the local file path; when the file is missing or cannot be
        // decoded, Glide shows home_device_default in its place.
        Glide.with(this).load(new File(model.getImageUrl())).error(R.drawable.home_device_default).into(image);
        holder.setText(R.id.local_item_title, model.getDeviceId());
        holder.setText(R.id.local_item_time, timeText(model.getCtime()));
    }

    @Override
    protected void onItemClick(ScreenshotModel model) {
        Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
        // The extra named "url" carries a local file path here, not a web address.
        intent.putExtra("url", model.getImageUrl());
        startActivity(intent);
    }
}
