/*
 * Binds local recordings into the shared list: each row shows a fixed icon, the file name and the
 * time, and a tap picks a player from the path's extension.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.Intent;
import android.widget.ImageView;

import com.greendao.gen.VideoModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.picture.VideoActivity;

import java.io.File;
import java.util.List;

/**
 * 本地录像：event 10002 reloads the list; a .prv recording plays in PrvVideoPlayActivity, an .mp4
 * in VideoActivity.
 */
public class VideoFragment extends LocalListFragment<VideoModel> {

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    protected int titleRes() {
        return R.string.video_list;
    }

    @Override
    protected int eventCode() {
        return 10002;
    }

    @Override
    protected List<VideoModel> queryPage(int pageIndex, int pageSize) {
        return GreenDaoUtilsWrapper.queryVideoModelAll(pageIndex, pageSize);
    }

    @Override
    protected void convert(ViewHolder holder, VideoModel model) {
        ImageView image = holder.getView(R.id.local_item_image);
        // Every row gets the same icon; no thumbnail is made from the video file.
        image.setImageResource(R.drawable.ic_video_file);
        // Only the last path segment is shown, e.g. "/sdcard/rec/a1.mp4" shows "a1.mp4".
        holder.setText(R.id.local_item_title, new File(model.getVideoUrl()).getName());
        holder.setText(R.id.local_item_time, timeText(model.getCtime()));
    }

    @Override
    protected void onItemClick(VideoModel model) {
        String videoPath = model.getVideoUrl();
        Intent intent;
        // The check is case-sensitive, so "x.PRV" or any other extension goes to VideoActivity.
        if (videoPath.endsWith(".prv")) {
            intent = new Intent(getActivity(), PrvVideoPlayActivity.class);
        } else {
            intent = new Intent(getActivity(), VideoActivity.class);
            // Only VideoActivity gets "isLocal"; both players get the path under "videoPath".
            intent.putExtra("isLocal", true);
        }
        intent.putExtra("videoPath", videoPath);
        startActivity(intent);
    }
}
