/*
 * Shows DeviceCache's devices in a pull-to-refresh list, grouped into server and local devices.
 * Each row has a name, id, colored state, thumbnail and a settings button. The fragment registers
 * with the cache when its view is made and unregisters in onDestroy. Every load goes through
 * getListData, which refills in place the list the adapter holds. The settings dialog's actions
 * use the device id kept in selectDid.
 */
package com.bradelin.hdwificambrazil.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.add.AddByLanActivity;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.adapter.CommonAdapter;
import com.bradelin.hdwificambrazil.base.adapter.MultiItemTypeAdapter;
import com.bradelin.hdwificambrazil.base.adapter.ViewHolder;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.model.DeviceStateChangeListener;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.setting.DeviceSettingActivity;
import com.bradelin.hdwificambrazil.view.dialog.HomeDeviceSettingDialog;
import com.bradelin.hdwificambrazil.view.dialog.SweetAlertDialog;
import com.welteren.gcd10000.core.global.DevicesManage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页：设备列表。
 * The devices of DeviceCache with their connection state; the cache's listener callbacks (from
 * any thread) reload the list on the main thread. A tap on an online device opens its live
 * preview; the row's settings button opens HomeDeviceSettingDialog.
 */
public class HomeFragment extends BaseFragment implements DeviceStateChangeListener {
    private View rootView;
    private Context mContext;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swperefreshalyout;
    private View mEmptyView;
    private CommonAdapter<DeviceModel> commonAdapter;
    /**
     * The adapter holds this exact instance; getListData refills it in place, so it must never be
     * reassigned.
     */
    private List<DeviceModel> deviceModels = new ArrayList<>();
    private HomeDeviceSettingDialog settingDialog;
    private String selectDid; //设置弹窗对应的设备
    /**
     * registerListener and destoryListener must receive this same key.
     */
    private final String listenerKey = "HomeFragment" + hashCode(); //每个实例各自注册

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken after attach, so it is set when onCreateView inflates with it.
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_home, container, false);
        // Registered on each view creation and removed only in onDestroy.
        DeviceCache.Instance().registerListener(listenerKey, this);
        // init must run first because getListData uses mEmptyView and commonAdapter.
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
        titleName.setText(ResourceUtils.getString(R.string.device_equipment));

        // The cast requires the host activity to be MainActivity.
        rootView.findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setDrawerLayout();
            }
        });

        //下拉刷新：重新检测设备状态
        swperefreshalyout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getListData stops the spinner at once, so the list shows the states as they
                // stand right after refreshState is called.
                DeviceCache.Instance().refreshState();
                getListData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // deviceModels is passed by reference, so the adapter and the click handler work on the
        // same items.
        commonAdapter = new CommonAdapter<DeviceModel>(mContext, R.layout.item_home_device, deviceModels) {
            @Override
            protected void convert(ViewHolder holder, DeviceModel deviceModel, int position) {
                setConvert(holder, deviceModel);
            }
        };
        commonAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes deviceModels, the list the adapter displays.
                openLivePreview(deviceModels.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning true consumes the long press without any action.
                return true;
            }
        });
        recyclerView.setAdapter(commonAdapter);

        settingDialog = new HomeDeviceSettingDialog(mContext, new HomeDeviceSettingDialog.HomeDeviceSettingDialogListener() {
            @Override
            public void dialogListener(HomeDeviceSettingDialog dialog, int viewId) {
                // The dialog closes before any action runs; each action uses selectDid, which the
                // row's settings button sets before showing the dialog.
                dialog.dismiss();
                switch (viewId) {
                    case R.id.update_device: //修改设备：AddByLanActivity 带 did 即为修改
                        Intent intent = new Intent(getActivity(), AddByLanActivity.class);
                        intent.putExtra("did", selectDid);
                        startActivity(intent);
                        break;
                    case R.id.delete_device: //删除设备
                        confirmDelete(selectDid);
                        break;
                    default: //高级设置
                        Intent setting = new Intent(getActivity(), DeviceSettingActivity.class);
                        setting.putExtra("did", selectDid);
                        startActivity(setting);
                        break;
                }
            }
        });
    }

    private void setConvert(ViewHolder holder, final DeviceModel model) {
        //分组标题：服务端设备 / 本地设备
        TextView group = holder.getView(R.id.home_item_group);
        // The header shows only on a row flagged as the first server or first local device; every
        // other row hides it, so a recycled row never keeps an old header.
        if (model.isFirstServer()) {
            group.setText(ResourceUtils.getString(R.string.home_server_devices));
        } else if (model.isFirstLocal()) {
            group.setText(ResourceUtils.getString(R.string.home_local_devices));
        }
        group.setVisibility(model.isFirstServer() || model.isFirstLocal() ? View.VISIBLE : View.GONE);

        holder.setText(R.id.home_item_name, model.getSid());
        holder.setText(R.id.home_item_did, model.getDid());
        TextView state = holder.getView(R.id.home_item_state);
        state.setText(model.getStateString());
        state.setTextColor(ResourceUtils.getColor(stateColor(model.getState())));

        ImageView image = holder.getView(R.id.home_item_image);
        // Glide.with(this) ties the load to the fragment's lifecycle; a missing or unreadable file
        // shows home_device_default instead.
        Glide.with(this).load(new File(model.getDeviceImageUrl())).error(R.drawable.home_device_default).into(image);

        // Set on every bind, so the button of a recycled row acts on its current device.
        holder.getView(R.id.home_item_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDid = model.getDid();
                settingDialog.show();
                settingDialog.setDid(selectDid); //onCreate 之后才能调用
            }
        });
    }

    /**
     * Maps a device state to a color: 2 online, -1 offline, -2 refused, and any other value, e.g.
     * 0, the connecting color.
     */
    private int stateColor(int state) {
        if (state == 2) {
            return R.color.home_state_online;
        } else if (state == -1) {
            return R.color.home_state_offline;
        } else if (state == -2) {
            return R.color.home_state_refused;
        }
        return R.color.home_state_connecting;
    }

    /**
     * LivePreviewActivity plays the device named by pref targetId, initNum of its channels.
     */
    private void openLivePreview(DeviceModel model) {
        // A device not in state 2 is not opened: its state text is shown and a fresh state check
        // starts.
        if (model.getState() != 2) {
            ToastUtil.s(model.getStateString());
            model.checState();
            return;
        }
        SPUtil.put("targetId", model.getDid());
        // An empty channel count falls back to "1"; both prefs are written before the activity
        // starts because it reads them.
        SPUtil.put("initNum", StringUtil.isEmpty(model.getChannelNum()) ? "1" : model.getChannelNum());
        Intent intent = new Intent(getActivity(), LivePreviewActivity.class);
        intent.putExtra("did", model.getDid());
        startActivity(intent);
    }

    private void confirmDelete(final String did) {
        new SweetAlertDialog(mContext)
                .setContentText(ResourceUtils.getString(R.string.home_delete_confirm))
                .setCancelText(ResourceUtils.getString(R.string.home_cancel))
                .setConfirmText(ResourceUtils.getString(R.string.home_ok))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The connection is dropped before the device leaves the cache.
                        DevicesManage.getInstance().disconnectDevice(did);
                        DeviceCache.Instance().removeDevice(did);
                    }
                })
                .show();
    }

    private void getListData() {
        // getListData also runs from onRefresh, so this is what stops the pull spinner.
        if (swperefreshalyout != null)
            swperefreshalyout.setRefreshing(false);
        deviceModels.clear();
        // countFirstTip runs before the copy; setConvert reads the first-server and first-local
        // flags of the copied items.
        DeviceCache.Instance().countFirstTip();
        deviceModels.addAll(DeviceCache.Instance().getDeviceList());
        // The empty view shows only when the cache holds no device.
        mEmptyView.setVisibility(deviceModels.size() == 0 ? View.VISIBLE : View.GONE);
        // A full refresh, because the list was cleared and refilled as a whole.
        commonAdapter.notifyDataSetChanged();
    }

    /**
     * MainActivity.onResume: checks every device's state again and shows the list as it stands.
     */
    public void refreshByMainResume() {
        // Before onCreateView the views do not exist and getListData would fail, so nothing
        // happens.
        if (rootView == null) {
            return;
        }
        DeviceCache.Instance().refreshState();
        getListData();
    }

    private void refreshOnMain() {
        // Cache callbacks can come from any thread; posting runs getListData on myHandler's
        // thread, and the check skips it until the view exists.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rootView != null) {
                    getListData();
                }
            }
        });
    }

    /**
     * Any device change, add or removal reloads the whole list, not just the affected row.
     */
    @Override
    public void onDeviceUpdate(String did) {
        refreshOnMain();
    }

    @Override
    public void onDeviceAdd(String did) {
        refreshOnMain();
    }

    @Override
    public void onDeviceRemove(String did) {
        refreshOnMain();
    }

    @Override
    public void onDestroy() {
        // The listener is removed first so no callback posts new work; super.onDestroy then clears
        // any runnable already posted to myHandler.
        DeviceCache.Instance().destoryListener(listenerKey);
        super.onDestroy();
    }
}
