/*
 * Shows the current user's saved favorites as a paged vertical list read from the local GreenDao
 * store, with pull-to-refresh and load-more. getListData is the one loading routine: the first
 * view creation, refresh, load-more and an EventBus event each set pageIndex and then call it.
 * Tapping a row stores selectPosition and opens FavoriteDialog, whose preview, delete, edit and
 * rename actions all act on the favorite at that position. The top-right add button and the rename
 * action share one EditFavoriteDialog, switched between states with setEditState. The fragment
 * registers with EventBus when its view is created and unregisters in onDestroy.
 */
package com.bradelin.hdwificambrazil.main.favorite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.greendao.gen.FavoriteModel;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.LoadMoreWrapper;
import com.bradelin.hdwificambrazil.base.adapter.MultiItemTypeAdapter;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.device.PlayActivity;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.main.MainActivity;
import com.bradelin.hdwificambrazil.user.model.UserModel;
import com.bradelin.hdwificambrazil.util.DensityUtils;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SpaceItemDecoration;
import com.bradelin.hdwificambrazil.view.dialog.EditFavoriteDialog;
import com.bradelin.hdwificambrazil.view.dialog.FavoriteDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏
 */
public class FavoriteFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swperefreshalyout;
    /**
     * Backing list shared by commonAdapter and every dialog callback; its indexes must match
     * adapter positions, because selectPosition is used for both.
     */
    private List<FavoriteModel> favoriteModels;
    private CommonAdapter commonAdapter;
    private LoadMoreWrapper moreWrapper;
    /**
     * 1-based page passed to queryFavoriteList; resetting it to 1 makes getListData clear the list
     * before loading.
     */
    private int pageIndex = 1;
    /**
     * Number of items returned by the most recent page load; a full page means more may follow.
     */
    private int maxPager = 0;
    /**
     * Rows requested per query; onLoadMoreRequested compares maxPager with this to decide whether
     * another page may exist.
     */
    private int pageSize = 10;

    private View rootView;
    private Context mContext;
    private View mEmptyView;
    private FavoriteDialog favoriteDialog;
    private int selectPosition = 0; //当前选中的收藏列表位置
    private EditFavoriteDialog editFavoriteDialog;

    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.frament_favarit, container, false);
        // The check avoids a second registration, because the view can be created again while the
        // fragment lives and unregistering happens only in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // init must run first, since getListData uses favoriteModels, mEmptyView and moreWrapper
        // created there.
        init();
        getListData();
        return rootView;
    }

    @SuppressLint("WrongConstant")
    private void init() {

        swperefreshalyout = rootView.findViewById(R.id.swperefreshalyout);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        mEmptyView = rootView.findViewById(R.id.empty_view);


        TextView titleName = rootView.findViewById(R.id.screenshot_title);
        titleName.setText(ResourceUtils.getString(R.string.collection));

        rootView.findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Assumes the host is MainActivity; any other host makes this cast throw
                // ClassCastException.
                MainActivity activity = (MainActivity) FavoriteFragment.this.getActivity();
                activity.setDrawerLayout();
            }
        });


        //右上角添加
        rootView.findViewById(R.id.favorite_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returning while the dialog is open keeps its current state; otherwise it is put
                // into add state before showing.
                if(editFavoriteDialog.isShowing()){
                    return;
                }
                editFavoriteDialog.setEditState(true);
                if (!editFavoriteDialog.isShowing())
                    editFavoriteDialog.show();
            }
        });

        //刷新功能
        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes getListData drop the loaded rows and reload from the
                // start.
                pageIndex = 1;
                getListData();
            }
        });

        recyclerView.addItemDecoration(new SpaceItemDecoration(
                true, DensityUtils.dp2px(mContext, 2), false,
                false, DensityUtils.dp2px(mContext, 0)));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        favoriteModels = new ArrayList<>();
        // Both convert and the overridden onBindViewHolder go through setConvert, which reads the
        // row from favoriteModels by position.
        commonAdapter = new CommonAdapter<FavoriteModel>(mContext, R.layout.common_textview, favoriteModels) {
            @Override
            protected void convert(ViewHolder holder, FavoriteModel favoriteModel, int position) {
                setConvert(holder, favoriteModel, position);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ViewHolder mholder = (ViewHolder) holder;
                setConvert(mholder, favoriteModels.get(position), position);
            }
        };

        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Saved for the dialog callbacks below, which all read favoriteModels at this
                // position, so it must be set before the dialog shows.
                selectPosition = position;

                if (!favoriteDialog.isShowing()) {
                    favoriteDialog.show();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning true consumes long presses without any action.
                return true;
            }
        });

        // The wrapper, not commonAdapter, is attached to the RecyclerView, so every change
        // notification in this class goes through moreWrapper.
        moreWrapper = new LoadMoreWrapper(commonAdapter);
        moreWrapper.setLoadMoreView(R.layout.layout_load_more);
        moreWrapper.setOnLoadMoreListener(new LoadMoreWrapper.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // A short last page marks the list as having no more data.
                if (maxPager == pageSize) {
                    pageIndex += 1;
                    getListData();
                } else {
                    moreWrapper.setNoMoreData();
                }
            }
        });

        recyclerView.setAdapter(moreWrapper);

        /**
         * 新增或重命名收藏的弹出窗口
         */
        editFavoriteDialog = new EditFavoriteDialog(getContext(), new EditFavoriteDialog.EditFavoriteDialogListener() {
            @Override
            public void dialogListener(EditFavoriteDialog dialog, String msg, boolean isRemotePlay) {
                dialog.dismiss();
                // When true, the entered text goes to FavoriteDeviceListActivity as "Rename" with
                // isRemotePlay 1; otherwise it becomes the new name of the favorite at
                // selectPosition.
                if (isRemotePlay) { //远程设备列表
                    Intent intent = new Intent(getActivity(), FavoriteDeviceListActivity.class);
                    intent.putExtra("Rename", msg);
                    intent.putExtra("isRemotePlay", 1);
                    startActivity(intent);
                } else {
                    //切换键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    favoriteModels.get(selectPosition).setFname(msg);
                    // Saved to the store before the row is redrawn, so a later reload from the
                    // store also shows the new name.
                    GreenDaoUtilsWrapper.update(favoriteModels.get(selectPosition));
                    moreWrapper.notifyItemChanged(selectPosition);
                }
            }
        });

        /**
         * 收藏列表的点击弹出窗口
         */
        favoriteDialog = new FavoriteDialog(getContext(), new FavoriteDialog.FavoriteDialogListener() {
            @Override
            public void dialogListener(FavoriteDialog dialog, int id) {
                dialog.dismiss();
                switch (id) {
                    case R.id.dialog_favorite_preview: //实时预览
                        Intent intent = new Intent(getActivity(), PlayActivity.class);
                        // Playback opens only for the did of the favorite's first channel entry.
                        intent.putExtra("did", favoriteModels.get(selectPosition).getAisleModels().get(0).getDid());
                        startActivity(intent);
                        break;
                    case R.id.dialog_favorite_delete: //删除
                        // Removed from the store, then from the list, then only that row is
                        // notified, so later rows shift up without reloading the page.
                        GreenDaoUtilsWrapper.delete(favoriteModels.get(selectPosition));
                        favoriteModels.remove(selectPosition);
                        moreWrapper.notifyItemRemoved(selectPosition);
                        break;
                    case R.id.dialog_favorite_edit: //编辑
                        Intent intentEditActivit = new Intent(getActivity(), FavoriteEditActivit.class);
                        // The cast requires FavoriteModel to implement Serializable; otherwise it
                        // throws here.
                        intentEditActivit.putExtra("FavoriteModel", (Serializable) favoriteModels.get(selectPosition));
                        startActivity(intentEditActivit);

                        break;
                    case R.id.dialog_favorite_rename: //重命名
                        // Rename reuses editFavoriteDialog in the non-edit state; its callback
                        // then writes the text to the favorite at selectPosition.
                        if (editFavoriteDialog.isShowing())
                            return;
                        editFavoriteDialog.setEditState(false);
                        editFavoriteDialog.show();
                        break;
                }
            }
        });
    }


    /**
     * Sets the favorite's name and puts a 30dp square "more" icon at the right end of the text;
     * position is not used.
     */
    private void setConvert(ViewHolder holder, FavoriteModel favoriteModel, int position) {
        TextView title = holder.getView(R.id.common_tv);
        title.setText(favoriteModel.getFname());

        Drawable ivLeftImg = getResources().getDrawable(R.mipmap.listview_item_more);
        ivLeftImg.setBounds(0, 0, DensityUtils.dp2px(30), DensityUtils.dp2px(30));
        title.setCompoundDrawables(null, null, ivLeftImg, null);
    }

    private void getListData() {
        // Stops the pull-to-refresh indicator before loading.
        if (swperefreshalyout != null)
            swperefreshalyout.setRefreshing(false);

        // Page 1 means a fresh load, so earlier rows are dropped before the query result is
        // appended.
        if (pageIndex == 1)
            favoriteModels.clear();

        UserModel userModel = HdwificambrazilApplication.Instance().getUserModel();
        // With no user model, the query runs for user id "0".
        String userId = "0";
        if (userModel != null) {
            userId = userModel.getUserId();
        }
        // maxPager counts only the rows this call added. With 23 stored favorites and pageSize 10,
        // pages 1 and 2 add 10 each, so load-more continues. Page 3 adds 3, which gives maxPager 3
        // and sets no more data. With exactly 20, page 3 adds 0 and ends the same way.
        int sizeBefore = favoriteModels.size();
        favoriteModels.addAll(GreenDaoUtilsWrapper.queryFavoriteList(pageIndex, pageSize, userId));
        maxPager = favoriteModels.size() - sizeBefore;
        // The empty view depends on the whole list, not only on the page just loaded.
        mEmptyView.setVisibility(favoriteModels.size() == 0 ? View.VISIBLE : View.GONE);
        // Marks no more data only when the loaded page was not full.
        if (maxPager < pageSize)
            moreWrapper.setNoMoreData();

        // Posting delays the full refresh until the current main-thread work has returned, instead
        // of notifying inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                moreWrapper.notifyDataSetChanged();
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoonEvent(BaseEvent baseEvent) {
        // Only an event with code 10005 reloads from page 1; every other code is ignored.
        if (baseEvent.code == 10005) {
            pageIndex = 1;
            LogUtil.d("刷新收藏列表成功。。。。");
            getListData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreateView.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
