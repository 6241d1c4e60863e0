package com.bradelin.hdwificambrazil.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.greendao.gen.VideoModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.LoadMoreWrapper;
import com.bradelin.hdwificambrazil.base.adapter.MultiItemTypeAdapter;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.picture.VideoActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地录像：newest first, paged from the local database; event 10002 reloads from page 1. A .prv
 * recording plays in PrvVideoPlayActivity, an .mp4 in VideoActivity.
 */
public class VideoFragment extends BaseFragment {
    private View rootView;
    private Context mContext;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swperefreshalyout;
    private View mEmptyView;
    private LoadMoreWrapper moreWrapper;
    private List<VideoModel> videoModels = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 20;
    private int lastPageCount = 0; //上一页的条数，满页才继续加载

    public static VideoFragment newInstance() {
        return new VideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_local_list, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        init();
        getListData();
        return rootView;
    }

    private void init() {
        swperefreshalyout = rootView.findViewById(R.id.swperefreshalyout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        TextView titleName = rootView.findViewById(R.id.screenshot_title);
        titleName.setText(ResourceUtils.getString(R.string.video_list));

        rootView.findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setDrawerLayout();
            }
        });
        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getListData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        CommonAdapter<VideoModel> commonAdapter = new CommonAdapter<VideoModel>(mContext, R.layout.item_local_list, videoModels) {
            @Override
            protected void convert(ViewHolder holder, VideoModel model, int position) {
                ImageView image = holder.getView(R.id.local_item_image);
                image.setImageResource(R.drawable.ic_video_file);
                holder.setText(R.id.local_item_title, new File(model.getVideoUrl()).getName());
                holder.setText(R.id.local_item_time, ScreenshotFragment.timeText(model.getCtime()));
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                String videoPath = videoModels.get(position).getVideoUrl();
                Intent intent;
                if (videoPath.endsWith(".prv")) {
                    intent = new Intent(getActivity(), PrvVideoPlayActivity.class);
                } else {
                    intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("isLocal", true);
                }
                intent.putExtra("videoPath", videoPath);
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return true;
            }
        });

        moreWrapper = new LoadMoreWrapper(commonAdapter);
        moreWrapper.setLoadMoreView(R.layout.layout_load_more);
        moreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (lastPageCount == pageSize) {
                    pageIndex += 1;
                    getListData();
                } else {
                    moreWrapper.setNoMoreData();
                }
            }
        });
        recyclerView.setAdapter(moreWrapper);
    }

    private void getListData() {
        if (swperefreshalyout != null)
            swperefreshalyout.setRefreshing(false);
        if (pageIndex == 1)
            videoModels.clear();
        List<VideoModel> page = GreenDaoUtilsWrapper.queryVideoModelAll(pageIndex, pageSize);
        lastPageCount = page.size();
        videoModels.addAll(page);
        mEmptyView.setVisibility(videoModels.size() == 0 ? View.VISIBLE : View.GONE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(BaseEvent baseEvent) {
        if (baseEvent.code == 10002) {
            pageIndex = 1;
            getListData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
