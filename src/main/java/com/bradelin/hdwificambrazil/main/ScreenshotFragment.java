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

import com.bumptech.glide.Glide;
import com.greendao.gen.ScreenshotModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.LoadMoreWrapper;
import com.bradelin.hdwificambrazil.base.adapter.MultiItemTypeAdapter;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.picture.PicturePreviewActivity;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 本地截图：newest first, paged from the local database; event 10001 reloads from page 1.
 */
public class ScreenshotFragment extends BaseFragment {
    private View rootView;
    private Context mContext;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swperefreshalyout;
    private View mEmptyView;
    private LoadMoreWrapper moreWrapper;
    private List<ScreenshotModel> screenshotModels = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 20;
    private int lastPageCount = 0; //上一页的条数，满页才继续加载

    public static ScreenshotFragment newInstance() {
        return new ScreenshotFragment();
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
        titleName.setText(ResourceUtils.getString(R.string.screenshot_list));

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
        CommonAdapter<ScreenshotModel> commonAdapter = new CommonAdapter<ScreenshotModel>(mContext, R.layout.item_local_list, screenshotModels) {
            @Override
            protected void convert(ViewHolder holder, ScreenshotModel model, int position) {
                ImageView image = holder.getView(R.id.local_item_image);
                Glide.with(ScreenshotFragment.this).load(new File(model.getImageUrl())).error(R.drawable.home_device_default).into(image);
                holder.setText(R.id.local_item_title, model.getDeviceId());
                holder.setText(R.id.local_item_time, timeText(model.getCtime()));
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(getActivity(), PicturePreviewActivity.class);
                intent.putExtra("url", screenshotModels.get(position).getImageUrl());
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

    static String timeText(String ctime) {
        return StringUtil.isEmpty(ctime) ? "" : TimeUtils.getYYYY_MM_DD_HH_MM_SS_22(Long.parseLong(ctime));
    }

    private void getListData() {
        if (swperefreshalyout != null)
            swperefreshalyout.setRefreshing(false);
        if (pageIndex == 1)
            screenshotModels.clear();
        List<ScreenshotModel> page = GreenDaoUtilsWrapper.queryScreenshotAll(pageIndex, pageSize);
        lastPageCount = page.size();
        screenshotModels.addAll(page);
        mEmptyView.setVisibility(screenshotModels.size() == 0 ? View.VISIBLE : View.GONE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(BaseEvent baseEvent) {
        if (baseEvent.code == 10001) {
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
