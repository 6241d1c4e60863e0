/*
 * Shows a fixed list of four language names in a RecyclerView and marks the entry that matches the
 * system locale. initView calls getSystemLocale to pick selectPosition before any row is bound.
 * initData sets up the refresh listener, the adapter and its load-more wrapper, then fills the
 * list through getListData. Item clicks do nothing, so the mark comes only from the locale.
 */
package com.bradelin.hdwificambrazil.setting;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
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
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("WrongConstant")
public class SystemActivity extends BaseActivity {

    private SwipeRefreshLayout swperefreshalyout;
    private RecyclerView recyclerView;
    private LoadMoreWrapper moreWrapper;
    private CommonAdapter commonAdapter;
    private View mEmptyView;

    private int pageIndex = 1;
    private int maxPager = 0;
    private int pageSize = 10;

    private int selectPosition = 0;

    @Override
    public void initView() {
        setContentView(R.layout.commen_recyclerview);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.system));

        swperefreshalyout = findViewById(R.id.swperefreshalyout);
        recyclerView = findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.empty_view);
        getSystemLocale();
    }

    @Override
    public void initData() {

        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                getListData();
            }
        });

        //为RecyclerView设置样式
        recyclerView.addItemDecoration(new SpaceItemDecoration(true, DensityUtils.dp2px(mContext, 1f), false, false, DensityUtils.dp2px(mContext, 1f)));

        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        //初始化原始的布局显示
        commonAdapter = new CommonAdapter(mContext, R.layout.common_textview, stepSizes) {

            @Override
            protected void convert(ViewHolder holder, Object s, int position) {
                setConvert(holder, s.toString(), position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder recyclerholder, int position) {
                setConvert((ViewHolder) recyclerholder, stepSizes.get(position), position);
            }

        };

        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return true;
            }

        });


        moreWrapper = new LoadMoreWrapper<>(commonAdapter);
        moreWrapper.setLoadMoreView(R.layout.layout_load_more);
        // The list is fixed, so a load-more request only marks that there is no more data.
        moreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                moreWrapper.setNoMoreData();
            }
        });

        recyclerView.setAdapter(moreWrapper);
        getListData();
    }

    private void setConvert(ViewHolder recycleholder, String model, int position) {
        TextView textView = (TextView) recycleholder.getView(R.id.common_tv);
        textView.setText(model);

        // setCompoundDrawables draws with the drawable's own bounds, so a 25dp square is set here
        // first.
        Drawable drawable = getResources().getDrawable(R.mipmap.list_checkbox_btn_sel);
        drawable.setBounds(0, 0, DensityUtils.dp2px(25f), DensityUtils.dp2px(25f));

        // Non-selected rows are reset in full because recycled holders may still carry the mark
        // and colour.
        if (selectPosition == position) {
            textView.setCompoundDrawables(null, null, drawable, null);
            textView.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            textView.setTextColor(ResourceUtils.getColor(R.color.black));
        }
    }


    private List<String> stepSizes = new ArrayList<>();

    public void getListData() {
        if (swperefreshalyout != null) {
            swperefreshalyout.setRefreshing(false);
        }

        // Cleared first so a swipe refresh does not add duplicates. The order here, zh, en, pt,
        // es, must match the indexes 0–3 set in getSystemLocale.
        stepSizes.clear();

        stepSizes.add(ResourceUtils.getString(R.string.language_set_zh));
        stepSizes.add(ResourceUtils.getString(R.string.language_set_en));
        stepSizes.add(ResourceUtils.getString(R.string.lang_Portuguese));
        stepSizes.add(ResourceUtils.getString(R.string.lang_Spanish));

        // Four items are always added, so the empty view stays hidden.
        mEmptyView.setVisibility(stepSizes.size() != 0 ? View.GONE : View.VISIBLE);

        moreWrapper.setNoMoreData();
        // Posts the refresh to the current thread's looper, so it runs after the work now in
        // progress.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });

    }

    public void getSystemLocale() {
        String language = "";
        // From API 24 on, the first entry of the system locale list is used, otherwise the default
        // locale. A value such as "pt_BR" contains "pt" and gives 2.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            language = LocaleList.getDefault().get(0).toString();
        } else {
            language = Locale.getDefault().toString();
        }

        // The checks are not exclusive, so a later match overrides an earlier one. A locale that
        // matches none leaves selectPosition at its initial 0.
        if (language.contains("zh")) {
            selectPosition = 0;

        }
        if (language.contains("en")) {
            selectPosition = 1;

        }
        if (language.contains("pt")) {
            selectPosition = 2;

        }
        if (language.contains("es")) {
            selectPosition = 3;
        }
    }

}
