/*
 * Shows a fixed list of eleven help topics and opens the tapped topic in WebViewActivity. initView
 * finds the refresh layout, the list and the empty view, and clears any refresh listener. initData
 * depends on those views: it installs a new refresh listener, the adapter and the click handler,
 * then fills the list through getListData. Each HelpModel pairs a localized title from string
 * resources with an HTML page name, and the whole model is passed to the web screen as the
 * "helpModel" extra. Rows show only the title and a right-hand arrow icon and have no selection
 * state.
 */
package com.bradelin.hdwificambrazil.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.LoadMoreWrapper;
import com.bradelin.hdwificambrazil.base.adapter.MultiItemTypeAdapter;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.setting.model.HelpModel;
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SpaceItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助界面
 */
@SuppressLint("WrongConstant")
public class HelpActivity extends BaseActivity {

    private SwipeRefreshLayout swperefreshalyout;
    private RecyclerView recyclerView;
    private CommonAdapter commonAdapter;
    private LoadMoreWrapper moreWrapper;
    private View mEmptyView;
    private int pageIndex = 1;
    private int maxPager = 0;
    private int pageSize = 10;
    /**
     * Holds the help topics despite its name; the adapter binds this same list instance, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<HelpModel> stepSizes = new ArrayList<>();

    public void initView() {
        setContentView(R.layout.commen_recyclerview);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.help));
        swperefreshalyout = (SwipeRefreshLayout) findViewById(R.id.swperefreshalyout);
        // Any listener is cleared here and initData installs the real one later, so pulling to
        // refresh does nothing until initData has run.
        swperefreshalyout.setOnRefreshListener(null);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.empty_view);
    }

    public void initData() {
        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getListData();
            }
        });
        recyclerView.addItemDecoration(new SpaceItemDecoration(true, DensityUtils.dp2px(mContext, 1), false, false, DensityUtils.dp2px(mContext, 1)));
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        commonAdapter = new CommonAdapter(mContext, R.layout.common_textview, stepSizes) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                // The adapter is raw, so convert casts the untyped item back to HelpModel.
                setConvert(holder, (HelpModel) item, position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                setConvert((ViewHolder) holder, stepSizes.get(position), position);
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The tapped HelpModel travels as a Serializable extra; this screen stays open
                // under the web view because it uses startActivity with no result.
                Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
                intent.putExtra("helpModel", (Serializable) stepSizes.get(position));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Consuming long presses keeps them from triggering anything.
                return true;
            }
        });
        moreWrapper = new LoadMoreWrapper(commonAdapter);
        moreWrapper.setLoadMoreView(R.layout.layout_load_more);
        moreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // All topics are loaded at once, so load-more only marks the list as finished.
                moreWrapper.setNoMoreData();

            }
        });
        recyclerView.setAdapter(moreWrapper);
        getListData();
    }

    private void setConvert(ViewHolder holder, HelpModel item, int position) {
        TextView textView = holder.getView(R.id.common_tv);
        textView.setText(item.getTitle());
        // Every row gets the same arrow, sized to 25dp square; setCompoundDrawables draws a
        // drawable using bounds that are already set, so setBounds must come first.
        Drawable drawable = getResources().getDrawable(R.mipmap.list_put_away);
        drawable.setBounds(0, 0, DensityUtils.dp2px(25), DensityUtils.dp2px(25));//第一0是距左边距离，第二0是距上边距离，25分别是长宽
        textView.setCompoundDrawables(null, null, drawable, null);

    }

    public void getListData() {
        if (swperefreshalyout != null) {
            swperefreshalyout.setRefreshing(false);
        }
        // Clearing before adding keeps refreshes from stacking duplicate topics, and the order of
        // the adds below is the order shown on screen.
        stepSizes.clear();
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.announce), "announce.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.icon), "iconDescription.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.cloud_account), "cloud_account.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.real_preview), "live.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.remote_play), "playback.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.device_equipment), "devices_list.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.file_management), "file_management.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.favorite), "favorite.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.alarm), "alarm.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.configuration), "configuration.html"));
        stepSizes.add(new HelpModel(ResourceUtils.getString(R.string.dev_set_info), "system.html"));
        // Eleven entries are always added, so the empty view stays hidden.
        mEmptyView.setVisibility(stepSizes.size() == 0 ? View.VISIBLE : View.GONE);
        moreWrapper.setNoMoreData();
        // Posting defers notifyDataSetChanged to a later message on the current thread's looper
        // instead of running it inside this call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });

    }
}
