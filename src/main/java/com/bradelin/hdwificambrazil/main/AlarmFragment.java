package com.bradelin.hdwificambrazil.main;

import android.content.Context;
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

import com.greendao.gen.NoticeModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.LoadMoreWrapper;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 告警消息：the devices' alarm notices, newest first, paged from the local database; event 10003
 * reloads from page 1.
 */
public class AlarmFragment extends BaseFragment {
    private View rootView;
    private Context mContext;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swperefreshalyout;
    private View mEmptyView;
    private LoadMoreWrapper moreWrapper;
    private List<NoticeModel> noticeModels = new ArrayList<>();
    private int pageIndex = 1;
    private int pageSize = 20;
    private int lastPageCount = 0; //上一页的条数，满页才继续加载

    public static AlarmFragment newInstance() {
        return new AlarmFragment();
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
        titleName.setText(ResourceUtils.getString(R.string.alarm));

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
        CommonAdapter<NoticeModel> commonAdapter = new CommonAdapter<NoticeModel>(mContext, R.layout.item_local_list, noticeModels) {
            @Override
            protected void convert(ViewHolder holder, NoticeModel model, int position) {
                ImageView image = holder.getView(R.id.local_item_image);
                image.setImageResource(R.drawable.ic_alarm_notice);
                DeviceModel device = DeviceCache.Instance().getDeviceItem(model.getDeviceId());
                holder.setText(R.id.local_item_title, device != null ? device.getSid() : model.getDeviceId());
                holder.setText(R.id.local_item_time, ScreenshotFragment.timeText(model.getCtime()));
            }
        };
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
            noticeModels.clear();
        List<NoticeModel> page = GreenDaoUtilsWrapper.queryNoticeList(pageIndex, pageSize);
        lastPageCount = page.size();
        noticeModels.addAll(page);
        mEmptyView.setVisibility(noticeModels.size() == 0 ? View.VISIBLE : View.GONE);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(BaseEvent baseEvent) {
        if (baseEvent.code == 10003) {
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
