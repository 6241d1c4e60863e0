/*
 * Shows a list of the gimbal step sizes 1 to 10 and lets the user pick one. initView reads the
 * current step from the launching intent's "StepSpeed" extra and turns it into a zero-based row
 * index. initData wires up the list, adapter and click handling, then fills the list through
 * getListData. Each row is drawn by setConvert, which compares its position with selectPosition to
 * decide the check mark and text colour. A tap saves the chosen step (row index plus one) in both
 * the result intent and SPUtil under "StepSpeed", then closes the screen.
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
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 云台步长界面
 */
@SuppressLint("WrongConstant")
public class GimbalStepSizeActivity extends BaseActivity{
    private SwipeRefreshLayout swperefreshalyout;
    private RecyclerView recyclerView;
    private CommonAdapter commonAdapter;
    private LoadMoreWrapper moreWrapper;
    private View mEmptyView;
    private int pageIndex=1;
    private int maxPager =0;
    private int pageSize=10;
    /**
     * Zero-based index of the highlighted row, equal to the step value minus one: step 3 maps to
     * row 2, and -1 marks no row.
     */
    private int selectPosition=0;
    private List<Integer> stepSizes = new ArrayList<>();

    public void initView() {
        setContentView(R.layout.commen_recyclerview);
        setLeftImageVisibility(View.VISIBLE);
        setTitle(ResourceUtils.getString(R.string.dev_ptz_speed));
        swperefreshalyout = (SwipeRefreshLayout) findViewById(R.id.swperefreshalyout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mEmptyView = findViewById(R.id.empty_view);
        // Subtracting one turns the 1-based step into a row index; with no extra the default 0
        // becomes -1, which matches no position, so nothing is checked.
        selectPosition =getIntent().getIntExtra("StepSpeed",0)-1;
    }

    public void initData() {
        // Pull-to-refresh rebuilds the same fixed list, and getListData also stops the spinner.
        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                pageIndex=1;
                getListData();
            }
        });
        recyclerView.addItemDecoration(new SpaceItemDecoration(true, DensityUtils.dp2px(mContext, 1),false,false, DensityUtils.dp2px(mContext, 1)));
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        commonAdapter=new CommonAdapter(mContext, R.layout.common_textview,stepSizes) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                setConvert(holder,item.toString(),position);
            }
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                setConvert((ViewHolder) holder,  stepSizes.get(position)+"",position);
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Adding one undoes the offset from initView, so tapping the fifth row (position
                // 4) returns and saves step 5.
                selectPosition = position;
                Intent intent=new Intent();
                intent.putExtra("StepSpeed",position+1);
                SPUtil.put("StepSpeed", position + 1); // the live screen's PTZ reads it as a pref
                setResult(RESULT_OK,intent);
                finish();
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning true consumes long presses so they do nothing.
                return true;
            }
        });
        moreWrapper=new LoadMoreWrapper(commonAdapter);
        moreWrapper.setLoadMoreView(R.layout.layout_load_more);
        moreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                moreWrapper.setNoMoreData();

            }
        });
        recyclerView.setAdapter(moreWrapper);
        getListData();
    }

    private void setConvert(ViewHolder holder, String item, int position) {
        TextView textView=holder.getView(R.id.common_tv);
        textView.setText(item+"");
        Drawable drawable= getResources().getDrawable(R.mipmap.list_checkbox_btn_sel);
        drawable.setBounds(0, 0, DensityUtils.dp2px(25), DensityUtils.dp2px(25));//第一0是距左边距离，第二0是距上边距离，25分别是长宽

        // Both branches set the drawable and the colour because row views are reused; without the
        // else, a recycled row could keep a stale check mark.
        if(selectPosition == position){
            textView.setCompoundDrawables(null,null,drawable,null);
            textView.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
        }else{
            textView.setCompoundDrawables(null,null,null,null);
            textView.setTextColor(ResourceUtils.getColor(R.color.black));
        }

    }

    public void getListData() {
        if(swperefreshalyout!=null){
            swperefreshalyout.setRefreshing(false);
        }
        // Clearing first keeps repeated refreshes from appending duplicate entries.
        stepSizes.clear();
        for (int i = 1;i<=10;i++) {
            stepSizes.add(i);
        }
        // With ten fixed entries, the empty view ends up hidden.
        mEmptyView.setVisibility(stepSizes.size()==0?View.VISIBLE:View.GONE);
        moreWrapper.setNoMoreData();
        // Posts notifyDataSetChanged to the current thread's looper, so the adapter refresh runs
        // after this call returns rather than during it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });

    }
}
