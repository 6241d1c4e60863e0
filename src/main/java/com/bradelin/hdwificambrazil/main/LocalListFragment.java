/*
 * Base fragment for a pull-to-refresh, load-more list filled from subclass queries. Each subclass
 * supplies the title, event code, page query, row binding and tap action. Every load goes through
 * getListData, which asks queryPage for the current page, appends it to models and notifies the
 * wrapping adapter. A refresh, a matching event or the first view creation resets to page 1, and
 * that reset clears models first. Load-more moves to the next page only while the previous page
 * came back full. The fragment registers on EventBus when its view is built and unregisters in
 * onDestroy.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.LoadMoreWrapper;
import com.bradelin.hdwificambrazil.base.adapter.MultiItemTypeAdapter;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A list of rows kept in the local database (pictures, recordings, notices), newest first and
 * paged in steps of pageSize; the BaseEvent code of its kind reloads it from page 1.
 */
public abstract class LocalListFragment<T> extends BaseFragment {
    private View rootView;
    protected Context mContext;
    private SwipeRefreshLayout swperefreshalyout;
    private View mEmptyView;
    private LoadMoreWrapper moreWrapper;
    /**
     * Row data that the adapter is built with; the code only clears it and appends to it and never
     * reassigns it, and taps look rows up in it by adapter position.
     */
    protected List<T> models = new ArrayList<>();
    /**
     * Pages are numbered from 1; page 1 replaces the list and any later page is appended.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    private int lastPageCount = 0; //上一页的条数，满页才继续加载

    protected abstract int titleRes();

    protected abstract int eventCode();

    protected abstract List<T> queryPage(int pageIndex, int pageSize);

    protected abstract void convert(ViewHolder holder, T model);

    protected void onItemClick(T model) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that onCreateView can inflate with it and init can build the layout manager and
        // adapter from it.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_local_list, container, false);
        // EventBus throws when the same subscriber registers twice, and onCreateView can run again
        // on the same instance while it is still registered, since unregistering waits for
        // onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Views and moreWrapper must exist before getListData, which touches mEmptyView and
        // moreWrapper.
        init();
        getListData();
        return rootView;
    }

    private void init() {
        swperefreshalyout = rootView.findViewById(R.id.swperefreshalyout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        mEmptyView = rootView.findViewById(R.id.empty_view);
        TextView titleName = rootView.findViewById(R.id.screenshot_title);
        titleName.setText(ResourceUtils.getString(titleRes()));

        rootView.findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setDrawerLayout();
            }
        });
        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes getListData clear the old rows before the reload, so
                // a pull never duplicates rows.
                pageIndex = 1;
                getListData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        CommonAdapter<T> commonAdapter = new CommonAdapter<T>(mContext, R.layout.item_local_list, models) {
            @Override
            protected void convert(ViewHolder holder, T model, int position) {
                LocalListFragment.this.convert(holder, model);
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position is used directly as an index into models, so rows and adapter
                // positions must stay in the same order.
                LocalListFragment.this.onItemClick(models.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning true consumes a long press without doing anything, so it is not also
                // treated as a tap.
                return true;
            }
        });

        // The RecyclerView gets the wrapper, not the CommonAdapter, so change notifications go
        // through moreWrapper (see getListData).
        moreWrapper = new LoadMoreWrapper(commonAdapter);
        moreWrapper.setLoadMoreView(R.layout.layout_load_more);
        moreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: with pageSize 20, a page of 20 rows lets the next request fetch page 2,
                // while a page of 7 marks the end and fetches nothing more.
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

    /** ctime is stored as milliseconds in text. */
    protected static String timeText(String ctime) {
        // An empty ctime gives an empty label; a non-numeric ctime makes Long.parseLong throw
        // NumberFormatException.
        return StringUtil.isEmpty(ctime) ? "" : TimeUtils.getYYYY_MM_DD_HH_MM_SS_22(Long.parseLong(ctime));
    }

    private void getListData() {
        // Stops the pull spinner up front; the query below runs synchronously on the calling
        // thread, which is the main thread for every caller here.
        if (swperefreshalyout != null)
            swperefreshalyout.setRefreshing(false);
        if (pageIndex == 1)
            models.clear();
        // queryPage must not return null, because its size is read straight away.
        List<T> page = queryPage(pageIndex, pageSize);
        lastPageCount = page.size();
        models.addAll(page);
        // The empty view depends on the whole list after the append, so a short later page never
        // shows it.
        mEmptyView.setVisibility(models.size() == 0 ? View.VISIBLE : View.GONE);
        // Posting puts the notify on a later turn of this thread's message loop, after the current
        // callback (such as a load-more request) has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(BaseEvent baseEvent) {
        // Events with any other code are ignored, so saving one kind of item reloads only the list
        // with that code.
        if (baseEvent.code == eventCode()) {
            pageIndex = 1;
            getListData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so that a fragment whose view was never created does not try to unregister.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
