/*
 * Shows the channels saved in one favorite and lets the user edit them. initView takes the
 * favorite from the "FavoriteModel" extra; initData then builds a RecyclerView wrapped in
 * LoadMoreWrapper, and getListData reloads the favorite by id from greenDAO into aisleModels, the
 * list the adapter shows. A long press removes one channel after confirmation and saves the
 * favorite, or deletes it when no channel is left. The top-right button opens
 * FavoriteDeviceListActivity in mode 4 with the current channels, and onActivityResult replaces
 * the list with the returned selection and saves it. After any edit, aisleModels is shared by the
 * adapter and favoriteModel.
 */
package com.bradelin.hdwificambrazil.main.favorite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.greendao.gen.FavoriteModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.LoadMoreWrapper;
import com.bradelin.hdwificambrazil.base.adapter.MultiItemTypeAdapter;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SpaceItemDecoration;
import com.bradelin.hdwificambrazil.view.dialog.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/*
 * 收藏的详情
 */
@SuppressLint("WrongConstant")
public class FavoriteEditActivit extends BaseActivity {
    private SwipeRefreshLayout swperefreshalyout;//下拉控件
    private RecyclerView recyclerView;
    private View mEmptyView;
    private CommonAdapter commonAdapter;//显示的适配器
    private LoadMoreWrapper moreWrapper;//加载更多的适配器
    private FavoriteModel favoriteModel;//收藏的数据
    /**
     * Backing list of commonAdapter; it is cleared and refilled in place so the adapter keeps the
     * same reference.
     */
    private ArrayList<AisleModel> aisleModels;//收藏内部数据
    /**
     * Request code for the picker; onActivityResult checks only the result code, not this value.
     */
    private Integer FAVORITE_EDIT_CODE=99;

    @Override
    public void initView() {
        setContentView(R.layout.commen_recyclerview);
        // Used until getListData replaces it with the stored row of the same id.
        favoriteModel=(FavoriteModel)getIntent().getSerializableExtra("FavoriteModel");
        setTitle(favoriteModel.getFname());
        setLeftImageVisibility(View.VISIBLE);
        showRightImage(R.mipmap.top_select_right);
        swperefreshalyout = (SwipeRefreshLayout) findViewById(R.id.swperefreshalyout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mEmptyView=findViewById(R.id.empty_view);

    }

    @Override
    public void onRightBtnClick(View view) {
        super.onRightBtnClick(view);

        Intent intent=new Intent(FavoriteEditActivit.this,FavoriteDeviceListActivity.class);
        // Mode 4 makes the picker preselect these channels and return its selection instead of
        // saving it.
        intent.putExtra("isRemotePlay",4);
        // Passes the current channels so the picker can preselect them. Matching there is by
        // device id and channel name.
        intent.putExtra("aisleModelLists",aisleModels);
        startActivityForResult(intent,FAVORITE_EDIT_CODE);
    }

    @Override
    public void initData() {
        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The data is local, so a pull only stops the spinner.
                swperefreshalyout.setRefreshing(false);
            }
        });
        recyclerView.addItemDecoration(new SpaceItemDecoration(true, DensityUtils.dp2px(mContext, 2), false, false, DensityUtils.dp2px(mContext, 0)));
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(manager);
        aisleModels=new ArrayList<>();
        commonAdapter = new CommonAdapter(mContext, R.layout.item_favorite_edit, aisleModels) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                setConvert(holder, (AisleModel) item, position);
            }

            // Binds straight from aisleModels by position instead of going through convert.
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,final int position) {
                setConvert((ViewHolder)holder, aisleModels.get(position), position);
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {

            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, final int i) {
                //长按删除
                SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(FavoriteEditActivit.this)
                        .setContentText(ResourceUtils.getString(R.string.sure_to_delete))
                        .setCancelText(ResourceUtils.getString(R.string.cancel))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                            }
                        })
                        .setConfirmText(ResourceUtils.getString(R.string.ok))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    sweetAlertDialog.dismiss();
                                    // Removes the row at the position captured when the long press
                                    // happened.
                                    aisleModels.remove(i);
                                    moreWrapper.notifyDataSetChanged();
                                    // Deleting the last channel deletes the whole favorite, posts
                                    // sticky BaseEvent 10005 (the code also posted when a favorite
                                    // is added) and closes the screen.
                                    if (aisleModels.size() == 0) {
                                        //从数据中删除
                                        GreenDaoUtilsWrapper.delete(favoriteModel);
                                        EventBus.getDefault().postSticky(new BaseEvent(10005));
                                        FavoriteEditActivit.this.finish();
                                    } else {
                                        // The update runs synchronously, so the loading dialog is
                                        // shown and dismissed within this call.
                                        loadingDialog.showDialog();
                                        // From here favoriteModel holds the same list object the
                                        // adapter shows.
                                        favoriteModel.setAisleModels(aisleModels);
                                        GreenDaoUtilsWrapper.update(favoriteModel);
                                        loadingDialog.dismiss();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                sweetAlertDialog.show();
                return true;
            }
        });
        moreWrapper = new LoadMoreWrapper<>(commonAdapter);
        moreWrapper.setLoadMoreView(R.layout.layout_load_more);
        moreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // All channels are already loaded, so any load-more request just ends loading.
                moreWrapper.setNoMoreData();
            }
        });
        recyclerView.setAdapter(moreWrapper);
        getListData();
    }

    /**
     * Each row shows the channel name and the device sid stored in the channel when it was picked.
     */
    private void setConvert(ViewHolder holder, AisleModel aisleModel,int i) {
        holder.setText(R.id.item_favorite_edit_channel, aisleModel.getAisleName());
        holder.setText(R.id.item_favorite_edit_name, aisleModel.getDevname());

    }



    //从本地获取数据
    private void getListData(){
        if(swperefreshalyout!=null){
            swperefreshalyout.setRefreshing(false);
        }
        aisleModels.clear();
        // Re-reads the favorite by id so the list shows the stored channels rather than the copy
        // in the intent extra.
        favoriteModel=GreenDaoUtilsWrapper.queryFavoriteID(favoriteModel.getId());
        aisleModels.addAll(favoriteModel.getAisleModels());
        // The empty view is set only here, from the reloaded list.
        mEmptyView.setVisibility(aisleModels.size()==0?View.VISIBLE:View.GONE);
        moreWrapper.setNoMoreData();
        // The refresh is posted to this thread's message queue, so it runs after the current call
        // returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });
    }
    //返回对象过来，所以需要回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the list unchanged; the picker returns RESULT_OK only when at
        // least one group is selected.
        if(resultCode==RESULT_OK){
            ArrayList<FavoriteDeviceListModel> deviceModelss = (ArrayList<FavoriteDeviceListModel>)data.getSerializableExtra("deviceModel");
            List<AisleModel>  aisleModelList=new ArrayList<AisleModel>();
            // Groups arrive with all their channels, so only flagged ones are kept; a returned
            // 4-channel group with channels 1 and 3 selected adds two entries.
            for (int i = 0; i <deviceModelss.size() ; i++) {
                for (int j = 0; j <deviceModelss.get(i).getAisleModels().size() ; j++) {
                    if(deviceModelss.get(i).getAisleModels().get(j).isSelect()){
                        aisleModelList.add(deviceModelss.get(i).getAisleModels().get(j));
                    }
                }
            }
            LogUtil.e("设备列表传过来的值=="+aisleModelList.size());
            updateFavoriteList(aisleModelList);
        }
    }
    private void  updateFavoriteList(List<AisleModel>  aisleModelList){
        loadingDialog.showDialog();
        aisleModels.clear();
        // The picker's result fully replaces the saved channels rather than merging with them.
        aisleModels.addAll(aisleModelList);
        LogUtil.e("count  == "+favoriteModel.getAisleModels().size());
        //更新到数据库
        //--更新收藏列表的数据
        favoriteModel.setAisleModels(aisleModels);
        // Ftime is refreshed to the current epoch milliseconds, as when a favorite is created.
        favoriteModel.setFtime(System.currentTimeMillis()+"");
        GreenDaoUtilsWrapper.update(favoriteModel);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });
        loadingDialog.closeDialog();
    }



}
