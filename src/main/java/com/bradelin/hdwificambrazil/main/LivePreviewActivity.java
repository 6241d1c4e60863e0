/*
 * Shows live video from camera channels in a grid of 1, 4, 9 or 16 cells, and lets the user
 * capture, record, talk, change quality, steer the camera and save favorites. initView binds views
 * and registers the broadcast receiver, then initData builds the favorite dialog and calls
 * checkAutoPlay, which fills devicesList from the saved target id and either reopens one stream or
 * builds the grid through initMonitor. Streams are opened on the device manager's thread pool, and
 * results arrive later as broadcasts that update cell play state, the stop-all button and the
 * cached quality. devicesList and list (the monitor cells) are paired by index, and
 * currentSelectDeviceId names the device that capture, record, audio, PTZ, quality and favorite
 * act on. Shared preferences carry targetId and per-target channel counts to and from the device
 * picker and playback screens.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.view.PopLiveview;
import com.welteren.gcd10000.core.view.PopQuality;
import com.welteren.gcd10000.core.widget.MonitorView;
import com.greendao.gen.FavoriteModel;
import com.greendao.gen.ScreenshotModel;
import com.greendao.gen.VideoModel;
import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.CamFileConfig;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.main.favorite.AisleModel;
import com.bradelin.hdwificambrazil.main.model.DevicesModel;
import com.bradelin.hdwificambrazil.model.DeviceCache;
import com.bradelin.hdwificambrazil.model.DeviceModel;
import com.bradelin.hdwificambrazil.user.model.UserModel;
import com.bradelin.hdwificambrazil.util.GlideUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.view.PageIndicatorsView;
import com.bradelin.hdwificambrazil.view.dialog.EditFavoriteDialog;
import com.velleno.pushcore.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements OnClickListener so one onClick switch serves the portrait and landscape buttons,
 * which are handled in matching pairs of ids.
 */
public class LivePreviewActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Creates an instance with the plain constructor; no field is set here and no view exists
     * until the framework starts the activity.
     */
    public static LivePreviewActivity newInstance() {
        LivePreviewActivity fragment = new LivePreviewActivity();
        return fragment;
    }

    private Context mContext;

    /**
     * Filled only by setLiveView with the 1-, 4-, 9- and 16-cell images.
     */
    private ImageView mImgOne, mImgFour, mImgNine, mImgHex;

    /**
     * 当前选中的设备号
     */
    private String currentSelectDeviceId;

    private LinearLayout ll_capture;
    private LinearLayout ll_record;
    private LinearLayout ll_liveview;
    private LinearLayout ll_quality;
    private LinearLayout ll_sound;
    private LinearLayout mLlPtz;
    private ImageView iv_capture;
    private ImageView iv_record;
    private ImageView liveview_page_img;
    private ImageView iv_quality;
    private ImageView iv_sound;
    private EditFavoriteDialog editFavoriteDialog;
    private LinearLayout ll_port_favo;
    private LinearLayout mLlSpeak;
    private LinearLayout mllSpeakAnim;
    private ImageView mImgSpeakAnim;
    /**
     * Frame animation of the talk overlay, kept so stopSpeakImage can stop the one that
     * startSpeakImage started.
     */
    private AnimationDrawable animation;
    private ImageView live_portrait_iv_fullscreen;
    private PopQuality popQuality;
    private PopLiveview popLiveview;
    /**
     * Created and enabled in startListener, disabled in onDestroy.
     */
    private OrientationEventListener mOrientationListener;

    private ImageView land_btn_split_1;
    private ImageView land_btn_split_4;
    private ImageView land_btn_split_9;
    private ImageView land_btn_split_16;

    /**
     * Extension given to files written by startRecord in onRecordClick.
     */
    private static final String P2P_VIDEO_TYPE = ".prv";
    private static final String SAVE_P2P_VIDEO_TYPE = ".mp4";

    /**
     * 1x1 RGB_565 bitmap pushed into a cell when its stream stops, replacing the last decoded
     * frame; being static, one instance is shared by every cell.
     */
    private static final Bitmap initBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

    /**
     * Device id and channel for each grid cell, in cell order, so entry i pairs with list.get(i);
     * an empty id marks an empty cell. initMonitor pads or trims it to exactly channelTotal
     * entries.
     */
    private List<DevicesModel> devicesList = new ArrayList<>();
    /**
     * Monitor cells returned by MonitorView for the current layout, null until initMonitor first
     * runs; a cell's DID and channel decide which stream feeds it, and closeAllVideo clears the
     * DID.
     */
    private List<Monitor> list;
    /**
     * True while the audio stream and decoder are open for currentSelectDeviceId; toggled by
     * resetSupportAudio and closed again in onDestroy.
     */
    private boolean isAudioDecode=false;
    private MonitorView monitorView;
    private LinearLayout monitorContent;
    private HorizontalScrollView mLandControlBar;
    private PageIndicatorsView indicatorsViewLand;
    /**
     * Follows the current configuration orientation; set in onConfigurationChanged and read by the
     * orientation listener.
     */
    private boolean mIsLand = false;
    private PageIndicatorsView land_liveview_pageindicator;
    private ImageView live_land_iv_back;
    /**
     * True after the fullscreen button forced landscape; handed to MonitorView's full-screen
     * methods by initVerticalMonitor.
     */
    private boolean fullScreen = false;

    /**
     * Each pause with a non-empty devicesList writes a frame of the selected cell to its
     * per-device cache file through savaImageUrl with cache true; any exception is only logged,
     * and the loading dialog is closed on both the normal and the exception path.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (devicesList != null && devicesList.size() != 0) {
            try{
                loadingDialog.showDialog();
                savaImageUrl(true);
                loadingDialog.closeDialog();
            } catch (Exception e) {
                loadingDialog.closeDialog();
                LogUtil.d("抓取截图异常:" + e.getMessage());
            }
        }
    }

    /**
     * Teardown order: stop receiving results, stop orientation events, close audio if it is open,
     * then stopPlay, which ends any recording and closes every stream.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        if (isAudioDecode) {
            isAudioDecode = false;
            // Channel "0" is the same audio stream that resetSupportAudio opens.
            DevicesManage.getInstance().closeAudioStream(currentSelectDeviceId, "0");
            DevicesManage.getInstance().closeAudioDecode(currentSelectDeviceId);
        }
        stopPlay();
        //退出清空通道数
        SPUtil.put(SPUtil.get("targetId", "") + "channelNum", "0");
        super.onDestroy();
    }

    /**
     * Handles asynchronous results from the device manager: stream open, stream close, quality
     * get, quality set and talk; other actions registered in regFilter only reach the first log
     * line.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("接收到广播消息" + intent.getAction());
            if ("com.welteren.gcd10000.RET_OPENSTREAM".equals(intent.getAction())) {
                LogUtil.d("开始播放");
                // Cleared on every open result, ok or not, so the stop-all button switches to
                // stopping.
                isStop = false;
                String status = intent.getStringExtra("result");
                if ("ok".equals(status)) {
                    String str = intent.getStringExtra("channel");
                    String deviceId = intent.getStringExtra("DID");
                    // On success, asks the device for its quality (answered by the get-quality
                    // broadcast), switches the stop-all button to close-all and marks the matching
                    // cell as playing; the channel arrives as a decimal string, and getVideoIndex
                    // falls back to cell 0 when no cell matches.
                    getVideoQuility(deviceId, str);
                    monitorView.onVideoPlayStateChange(true, getVideoIndex(deviceId, Integer.parseInt(str)));
                }
            } else if ("com.welteren.gcd10000.RET_CLOSESTREAM".equals(intent.getAction())) {
                LogUtil.d("结束播放");
                String deviceId = intent.getStringExtra("DID");
                String strChannel = intent.getStringExtra("channel");
                // Marks the closed cell as stopped and shows the resume state on the stop-all
                // button; isStop is left as it was.
                monitorView.onVideoPlayStateChange(false, getVideoIndex(deviceId, Integer.parseInt(strChannel)));
                ImageView all_stop = findViewById(R.id.iv_all_stop);
                all_stop.setImageResource(R.drawable.live_resume_all);
                TextView tv_all_stop = findViewById(R.id.tv_all_stop);
                tv_all_stop.setText(getResources().getString(R.string.recovery));
            } else if ("com.welteren.gcd10000.RET_GET_DEVICEQUALITY".equals(intent.getAction())) {
                String status = intent.getStringExtra("result");
                if ("ok".equals(status)) {
                    String deviceId = intent.getStringExtra("DID");
                    // The quality object is read from the extras bundle and its video quality
                    // string is stored on the cached device item by initVideoQuility.
                    ImageQualityVO quality = (ImageQualityVO) intent.getExtras().get("imageQuality");
                    initVideoQuility(deviceId, quality.getVideo().getQuality());
                }
            } else if ("com.welteren.gcd10000.RET_SET_DEVICEQUALITY".equals(intent.getAction())) {
                // Closes the dialog opened by toSetViewQuality whatever the result; on success the
                // quality is read back so the cached value follows the device.
                loadingDialog.closeDialog();
                String status = intent.getStringExtra("result");
                if ("ok".equals(status)) {
                    String str = intent.getStringExtra("channel");
                    String deviceId = intent.getStringExtra("DID");
                    getVideoQuility(deviceId, str);
                }
                LogUtil.d("设置清晰度" + intent.getStringExtra("result"));
            } else if ("com.welteren.gcd10000.RET_START_TALK".equals(intent.getAction())) {
                LogUtil.d("打开对讲" + intent.getStringExtra("result"));
                LogUtil.d("cmd902接口返回" + intent.getStringExtra("deviceId"));
                LogUtil.d("cmd902接口结果" + intent.getStringExtra("http"));
                // Talk results are only logged, together with the push manager's check of the
                // returned value.
                LogUtil.d("checkPush:" + PushManager.getInstance().checkDidValid(intent.getStringExtra("http")));
            }
        }
    };

    /**
     * True between the two clicks of onRecordClick; resetPTZControl does nothing and stopRecording
     * acts only while it is set.
     */
    private boolean isRecording = false;
    /**
     * Blink phase of the record icon, flipped by each message 0 in onHandleMsg.
     */
    private boolean flag = false;
    /**
     * Path of the current or last recording; savaVideoUrl stores it when recording stops.
     */
    private String filePath = null;
    /**
     * Decides the stop-all button: true means the next press starts all streams, false means it
     * stops them. Starts true, stopPlay sets it, and an open result or checkAutoPlay clears it.
     */
    private boolean isStop = true;
    /**
     * State flag for the PTZ pad; initMonitor sets it true right before resetPTZControl flips it,
     * and the PTZ icon follows it.
     */
    private boolean isSupportPTZ = false;

    /**
     * Binds views and click listeners; checkAutoPlay in initData uses ll_port_favo and
     * monitorContent, both bound here, so this has to run first.
     */
    @Override
    public void initView() {
        setContentView(R.layout.fragment_live_preview);
        hideTopTitleBar();
        mContext = this;
        // The receiver is registered before any stream is opened so no open result is missed.
        regFilter();
        findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Created before resetPTZControl first inflates the PTZ pad, which attaches this listener
        // to its four arrows.
        ptzListener = new PTZListener();
        indicatorsViewLand = findViewById(R.id.liveview_pageindicator);
        mLandControlBar = findViewById(R.id.land_hscroll_bottom);
        monitorContent = findViewById(R.id.ll_monitor_content);
        ll_capture = findViewById(R.id.ll_capture);
        ll_record = findViewById(R.id.ll_record);
        ll_liveview = findViewById(R.id.ll_liveview);
        ll_quality = findViewById(R.id.ll_quality);
        ll_sound = findViewById(R.id.ll_sound);

        iv_capture = findViewById(R.id.iv_capture);
        iv_record = findViewById(R.id.iv_record);
        liveview_page_img = findViewById(R.id.liveview_page_img);
        iv_quality = findViewById(R.id.iv_quality);
        iv_sound = findViewById(R.id.iv_sound);

        mLlSpeak = findViewById(R.id.ll_speak);
        live_portrait_iv_fullscreen = findViewById(R.id.live_portrait_iv_fullscreen);
        mllSpeakAnim = findViewById(R.id.ll_speak_anim);
        mImgSpeakAnim = findViewById(R.id.iv_speak_anim);
        live_land_iv_back = findViewById(R.id.live_land_iv_back);
        mLlPtz = findViewById(R.id.ll_ptz);

        // Also assigns ll_port_favo and the landscape split buttons and enables the orientation
        // listener.
        initOnClickListener();
    }

    @Override
    public void initData() {
        gestureDetector = new GestureDetector(mContext, onGestureListener);
        // The dialog callback stores a favorite with one channel entry for the selected device,
        // marks the favorite button selected and posts sticky BaseEvent 10005.
        editFavoriteDialog = new EditFavoriteDialog(mContext, new EditFavoriteDialog.EditFavoriteDialogListener() {
            @Override
            public void dialogListener(EditFavoriteDialog dialog, String name, boolean pushSwitch) {
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard after the dialog has been dismissed.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                FavoriteModel favoriteModel = new FavoriteModel();
                favoriteModel.setFname(name);

                List<AisleModel> list = new ArrayList<>();
                AisleModel model = new AisleModel();
                // The channel label string has 1 appended, e.g. label Channel gives Channel1; the
                // device id serves as both device name and id.
                model.setAisleName(ResourceUtils.getString(R.string.channel) + 1);
                model.setDevname(currentSelectDeviceId);
                model.setDid(currentSelectDeviceId);
                model.setSelect(false);
                list.add(model);

                favoriteModel.setAisleModels(list);
                favoriteModel.setFtime("" + System.currentTimeMillis());
                UserModel userModel = HdwificambrazilApplication.Instance().getUserModel();
                // User id "0" is stored when getUserModel returns null.
                favoriteModel.setUserid(userModel != null ? userModel.getUserId() : "0");
                GreenDaoUtilsWrapper.insert(favoriteModel);
                ll_port_favo.setSelected(true);
                EventBus.getDefault().postSticky(new BaseEvent(10005));
            }
        });
        // Decides the first grid layout and which streams open.
        checkAutoPlay();
    }

    /**
     * Reads targetId, its saved channel and initNum from preferences. When the grid exists,
     * currentAddIndex is valid and targetId is set, the device goes into the tapped cell;
     * otherwise only the call made while isFirstLoad is still true continues, adding initNum
     * entries for targetId and opening streams. Example: initNum 4 gives channelTotal 9 and
     * entries for channels 0 to 3, and initMonitor pads five more, channels 4 to 8.
     */
    private void checkAutoPlay() {
        String targetId = (String) SPUtil.get("targetId", "");
        String channel = (String) SPUtil.get(targetId + "channelNum", "0");
        String initNum = (String) SPUtil.get("initNum", "1");
        // Any initNum above 1 selects the nine-cell grid, whatever its value.
        if (Integer.parseInt(initNum) > 1) {
            channelTotal = 9;
        }
        // parseInt throws NumberFormatException if the stored channel is not a decimal number.
        int ncamera = Integer.parseInt(channel);
        // currentAddIndex starts at 0, so on a later resume with a built grid and a non-empty
        // targetId this path runs even without a cell tap.
        if (list != null && list.size() > 0 && currentAddIndex > -1 && !StringUtil.isEmpty(targetId)) {
            initMonitorByAdd(targetId, ncamera);
            return;
        }
        // isFirstLoad is cleared by the first onResume, so later calls stop here unless the add
        // path above applied.
        if (!isFirstLoad) {
            return;
        }
        ll_port_favo.setSelected(false);
        if (!StringUtil.isEmpty(targetId)) {
            for (int i = 0; i < Integer.parseInt(initNum); i++) {
                DevicesModel model = new DevicesModel();
                model.setDid(targetId);
                model.setChannel(i);
                devicesList.add(model);
            }
            // When cell 0 already shows the target, only its stream is reopened with quality value
            // 5, without rebuilding the grid.
            if (list != null && list.size() > 0 && list.get(0).getDID().equals(targetId)) {
                openVideoStream(currentSelectDeviceId, ncamera, 5);
            } else {
                initMonitor();
            }
            // Marks playback as running so the stop-all button stops.
            isStop = false;
        } else {
            initMonitor();
        }
    }

    /**
     * Puts the picked device and channel into the tapped cell (currentAddIndex) in both
     * devicesList and the monitor, selects it and opens its stream. Returns at once if any cell
     * already shows that device and channel, so the same pair is not added twice here.
     */
    private void initMonitorByAdd(String targetId, int ncamera) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDID().equals(targetId) && list.get(i).getMchannel() == ncamera) {
                return;
            }
        }
        DevicesModel model = new DevicesModel();
        model.setDid(targetId);
        model.setChannel(ncamera);
        // set replaces in place, so currentAddIndex must be below devicesList.size(), which
        // initMonitor keeps equal to channelTotal.
        devicesList.set(currentAddIndex, model);

        list.get(currentAddIndex).setDID(targetId);
        list.get(currentAddIndex).setMchannel(ncamera);
        currentSelectDeviceId = targetId;
        openVideoStream(currentSelectDeviceId, ncamera, 5);
    }

    /**
     * Portrait and landscape buttons share handling in onClick; the talk button also gets a
     * SpeakListener for touch events.
     */
    private void initOnClickListener() {
        ll_capture.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        ll_liveview.setOnClickListener(this);
        ll_quality.setOnClickListener(this);
        ll_sound.setOnClickListener(this);
        mLlPtz.setOnClickListener(this);
        findViewById(R.id.land_ll_capture).setOnClickListener(this);
        findViewById(R.id.land_ll_record).setOnClickListener(this);
        findViewById(R.id.land_ll_quality).setOnClickListener(this);
        findViewById(R.id.land_ll_sound).setOnClickListener(this);
        findViewById(R.id.land_ll_ptz).setOnClickListener(this);
        findViewById(R.id.ll_all_stop).setOnClickListener(this);
        findViewById(R.id.land_ll_all_stop).setOnClickListener(this);
        findViewById(R.id.land_ll_favo).setOnClickListener(this);
        live_portrait_iv_fullscreen.setOnClickListener(this);
        findViewById(R.id.ll_port_back).setOnClickListener(this);
        findViewById(R.id.land_ll_back).setOnClickListener(this);
        ll_port_favo = findViewById(R.id.ll_port_favo);
        ll_port_favo.setOnClickListener(this);
        findViewById(R.id.tv_all_stop).setOnClickListener(this);
        live_land_iv_back.setOnClickListener(this);
        live_portrait_iv_fullscreen.setOnClickListener(this);
        land_liveview_pageindicator = (PageIndicatorsView) findViewById(R.id.land_liveview_pageindicator);
        land_btn_split_1 = (ImageView) findViewById(R.id.land_btn_split_1);
        land_btn_split_1.setOnClickListener(this);
        land_btn_split_4 = (ImageView) findViewById(R.id.land_btn_split_4);
        land_btn_split_4.setOnClickListener(this);
        land_btn_split_9 = (ImageView) findViewById(R.id.land_btn_split_9);
        land_btn_split_9.setOnClickListener(this);
        land_btn_split_16 = (ImageView) findViewById(R.id.land_btn_split_16);
        land_btn_split_16.setOnClickListener(this);

        SpeakListener listener = new SpeakListener();
        mLlSpeak.setOnClickListener(listener);
        mLlSpeak.setOnTouchListener(listener);
        // The orientation listener is created and enabled here, once per initView.
        startListener();
    }

    /**
     * Number of grid cells: 1, 4, 9 or 16 from the split buttons and the layout popup, and 9 when
     * checkAutoPlay sees initNum above 1.
     */
    private int channelTotal = 1;

    /**
     * Rebuilds the grid for channelTotal: closes every current stream, creates a new MonitorView,
     * pads or trims devicesList to channelTotal entries, creates the matching cell layout, resets
     * the PTZ pad and opens streams for each configured device whose cached state is 2. The new
     * cells then get touch listeners.
     */
    private void initMonitor() {

        closeAllVideo();
        monitorContent.removeAllViews();
        monitorView = new MonitorView(LivePreviewActivity.this);
        // Negative when devicesList has more entries than cells, e.g. 9 entries and channelTotal 4
        // give -5, and then the loop adds nothing.
        int total = channelTotal - devicesList.size();
        for (int i = 0; i < total; i++) {
            DevicesModel model = new DevicesModel();
            // Padding cells take the saved targetId, so with a target set each padded cell shows
            // another channel of it.
            model.setDid((String) SPUtil.get("targetId", ""));
            // Padding channels continue after the existing entries, e.g. with 0 entries and
            // channelTotal 4 they are channels 0,1,2,3; with 3 entries and channelTotal 4 the single
            // pad is channel 3.
            model.setChannel(channelTotal - total + i);
            devicesList.add(model);
        }
        if (total < 0) {
            // Keeps the first channelTotal entries, e.g. 9 entries and 4 cells keep entries 0 to
            // 3; subList returns a view backed by the old list.
            devicesList = devicesList.subList(0, channelTotal);
        }
        // Any count other than 1, 4 or 9 falls to the sixteen-cell layout.
        if (channelTotal == 1) {
            isInitMode = 1;
            list = monitorView.createOneMonitor(monitorContent, devicesList, channelTotal);
            liveview_page_img.setImageResource(R.drawable.liveview_split_1);
        } else if (channelTotal == 4) {
            isInitMode = 4;
            list = monitorView.createFourMonitor(monitorContent, devicesList, 0, channelTotal);
            liveview_page_img.setImageResource(R.drawable.liveview_split_4);
        } else if (channelTotal == 9) {
            isInitMode = 9;
            list = monitorView.createNineMonitor(monitorContent, devicesList, 0, channelTotal);
            liveview_page_img.setImageResource(R.drawable.liveview_split_9);
        } else {
            isInitMode = 16;
            list = monitorView.createHexMonitor(monitorContent, devicesList, 0, channelTotal);
            liveview_page_img.setImageResource(R.drawable.liveview_split_16);
        }
        // Set true so the toggle in resetPTZControl passes false to ptzPointer and leaves the flag
        // false.
        isSupportPTZ = true;
        resetPTZControl();
        for (DevicesModel devicesModel : devicesList) {
            // getDeviceItem is queried for each non-empty id, and only state 2 opens a stream,
            // with quality value 5.
            if (!StringUtil.isEmpty(devicesModel.getDid()) && DeviceCache.Instance().getDeviceItem(devicesModel.getDid()).getState() == 2) {//在线
                openVideoStream(devicesModel.getDid(), devicesModel.getChannel(), 5);
            }
        }
        // Each rebuilt cell needs the touch listener so taps select it.
        touchOperateListener(list);//add event listener
    }

    /**
     * Grid size last built (1, 4, 9 or 16); drives the landscape split button highlight and the
     * choice of full-screen method.
     */
    private int isInitMode = 1;

    /**
     * Highlights the landscape split button for isInitMode, rebuilds the grid, then applies the
     * fullScreen flag through the method that fits the layout: the hex one for 16 cells, the nine
     * one for 9, and the general one for 1 and 4.
     */
    private void initVerticalMonitor() {
        // The landscape page indicator is reset to page 0 of 4 on each call.
        land_liveview_pageindicator.setPageInfo(0, 4);
        if (this.isInitMode == 1) {
            land_btn_split_16.setSelected(false);
            land_btn_split_9.setSelected(false);
            land_btn_split_4.setSelected(false);
            land_btn_split_1.setSelected(true);
        } else if (this.isInitMode == 4) {
            land_btn_split_16.setSelected(false);
            land_btn_split_9.setSelected(false);
            land_btn_split_4.setSelected(true);
            land_btn_split_1.setSelected(false);
        } else if (this.isInitMode == 9) {
            land_btn_split_16.setSelected(false);
            land_btn_split_9.setSelected(true);
            land_btn_split_4.setSelected(false);
            land_btn_split_1.setSelected(false);

        } else {
            land_btn_split_16.setSelected(true);
            land_btn_split_9.setSelected(false);
            land_btn_split_4.setSelected(false);
            land_btn_split_1.setSelected(false);
        }
        this.initMonitor();
        // isInitMode is read again here, after initMonitor has set it from channelTotal.
        if (this.isInitMode == 16) {
            monitorView.fullScreenViewByHex(channelTotal, this.fullScreen);
        } else if (this.isInitMode == 9) {
            monitorView.fullScreenViewByNine(channelTotal, this.fullScreen);
        } else {
            monitorView.fullScreenView(channelTotal, this.fullScreen);
        }
    }

    /**
     * Linear search of list for the cell with this device and channel; returns null when none
     * matches. equals is called on each cell's DID, so a cell DID must not be null.
     */
    private Monitor getMonitorByDid(String deviceId, int ncamera) {
        for (Monitor monitor : list) {
            if (monitor.getDID().equals(deviceId) && monitor.getMchannel() == (ncamera)) {
                return monitor;
            }
        }
        return null;
    }

    /**
     * Runs on the device manager's cached thread pool and returns at once; the open result arrives
     * later as a broadcast. The cell must already carry this device and channel, because without a
     * match the task returns without opening anything; currentSelectDeviceId is written from the
     * pool thread after the request.
     */
    private final void openVideoStream(final String deviceId, final int ncamera, final int quality) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            public void run() {
                Monitor monitor = getMonitorByDid(deviceId, ncamera);
                if (null == monitor) {
                    return;
                }
                monitor.setDID(deviceId);
                monitor.setMchannel(ncamera);
                // The monitor is registered as frame listener before the stream is opened so the
                // first frames reach it.
                DevicesManage.getInstance().regAVListener(deviceId, ncamera, monitor);
                DevicesManage.getInstance().openVideoStream(deviceId, "" + ncamera, Integer.toString(quality), null);
                currentSelectDeviceId = deviceId;
            }
        });
    }

    /**
     * Reverse of openVideoStream on the calling thread: unregister the listener, close the stream,
     * blank the cell with initBitmap and mark it stopped. An empty id or a cell without a match is
     * ignored.
     */
    private final void stopPlayVideo(final String deviceId, final int ncamera) {
        if (StringUtil.isEmpty(deviceId)) return;
        Monitor monitor = getMonitorByDid(deviceId, ncamera);
        if (monitor != null) {
            DevicesManage.getInstance().unregAVListener(deviceId, ncamera, monitor);
            DevicesManage.getInstance().closeVideoStream(deviceId, "" + ncamera);
            monitor.updateMoreVFrame(monitor.getDID(), ncamera, initBitmap);
            monitorView.onVideoPlayStateChange(false, getVideoIndex(deviceId, ncamera));
        }
    }

    /**
     * First copies device ids from devicesList into cells whose DID closeAllVideo cleared, pairing
     * by index up to the shorter list; the cells kept their channels, so only the id needs
     * restoring. Then opens streams for devices in state 2 and stops the rest.
     */
    private void startAllPlay() {
        //全部播放
        for (int i = 0; i < list.size() && i < devicesList.size(); i++) {
            if (StringUtil.isEmpty(list.get(i).getDID()) && !StringUtil.isEmpty(devicesList.get(i).getDid())) {
                list.get(i).setDID(devicesList.get(i).getDid());
            }
        }
        for (DevicesModel playVo : devicesList) {
            if (StringUtil.isEmpty(playVo.getDid())) {
                continue;
            }
            if (DeviceCache.Instance().getDeviceItem(playVo.getDid()).getState() == 2) {
                openVideoStream(playVo.getDid(), playVo.getChannel(), 5);
            } else {
                stopPlayVideo(playVo.getDid(), playVo.getChannel());
            }
        }
    }

    /**
     * Message 0 drives the record icon blink: each one flips the icon and schedules the next after
     * 300 ms, so the loop runs until onRecordClick or stopRecording removes pending message 0.
     */
    @Override
    protected void onHandleMsg(Message msg) {
        //录像
        if (msg.what == 0) {
            flag = !flag;
            iv_record.setImageResource(flag ? R.drawable.liveview_recording_sel : R.drawable.liveview_recording);
            myHandler.sendEmptyMessageDelayed(0, 300);
            LogUtil.d("录像中...");
        }
    }

    //录像
    private void onRecordClick() {
        // The first click starts recording the selected device to a new file <video dir>/<device
        // id>_<millis>.prv, starts the blink after 400 ms and asks the device for a key frame; the
        // second click stops the blink, restores the icon, stores the file record and stops
        // recording.
        if (!isRecording) {
            isRecording = true;
            myHandler.sendEmptyMessageDelayed(0, 400);
            ToastUtil.s(ResourceUtils.getString(R.string.startrecord));

            filePath = CamFileConfig.getVideoDir() + "/" + currentSelectDeviceId + "_" + System.currentTimeMillis() + P2P_VIDEO_TYPE;
            DevicesManage.getInstance().startRecord(currentSelectDeviceId, 0, filePath);

            // Ids with this prefix get the key-frame request through the new protocol; others get
            // a command string built with system index 1.
            if (currentSelectDeviceId.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(currentSelectDeviceId, 0);
            } else {
                String cmd901 = String.format("PUT /System/%d/RemoteForceIFrame", (1));
                DevicesManage.getInstance().cmd902(currentSelectDeviceId, cmd901, "");
            }
        } else {
            myHandler.removeMessages(0);
            iv_record.setImageResource(R.drawable.liveview_record_selector);
            isRecording = false;
            ToastUtil.s(ResourceUtils.getString(R.string.stoprecord));

            // filePath is set on the start branch, so it is empty only when no recording was
            // started in this instance.
            if (!TextUtils.isEmpty(filePath)) {
                savaVideoUrl(currentSelectDeviceId);
            }
            DevicesManage.getInstance().stopRecord(currentSelectDeviceId);
        }
    }

    /**
     * Stores a video record with the current filePath and time, state 1 and type 1, then posts
     * sticky BaseEvent 10002.
     */
    public void savaVideoUrl(String mUID) {
        VideoModel videoModel = new VideoModel();
        videoModel.setDeviceId(mUID);
        videoModel.setVideoUrl(filePath);
        videoModel.setCtime("" + System.currentTimeMillis());
        videoModel.setState(1);
        videoModel.setType(1);
        GreenDaoUtilsWrapper.insert(videoModel);
        EventBus.getDefault().postSticky(new BaseEvent(10002));
    }

    /**
     * Position in devicesList of the first entry whose id equals currentSelectDeviceId. With no
     * match, or a null selection, the loop runs to the end and the result is devicesList.size(),
     * e.g. 4 with four entries.
     */
    private int getCurrentIndex() {
        int index = 0;
        for (DevicesModel model : devicesList) {
            if (model.getDid() != null && model.getDid().equals(currentSelectDeviceId)) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Converts the selected cell's last YUV frame to a bitmap and saves it, returning early when
     * that cell has no device. With cache false it writes a new time-stamped file, shows a toast
     * and inserts a screenshot record; with cache true it silently overwrites one file per device.
     * Any successful save posts sticky BaseEvent 10001.
     */
    public void savaImageUrl(boolean cache) {
        int index = getCurrentIndex();
        if (StringUtil.isEmpty(list.get(index).getDID())) {
            return;
        }
        Bitmap bitmap = Monitor.convertBitmap(list.get(index).m_yuvDatas, list.get(index).m_width, list.get(index).m_height);

        // The time-stamped name is built first and replaced when caching, e.g. cache true gives
        // <device image dir>/<id>.cache, overwritten on each pause.
        String filePath = CamFileConfig.getImageDir() + "/" + currentSelectDeviceId + "_" + System.currentTimeMillis() + ".cache";
        if (cache) {
            filePath = CamFileConfig.getDeviceImageDir() + "/" + currentSelectDeviceId + ".cache";
        }
        // No frame, or a save that returns an empty path, is a failure; toasts are skipped when
        // caching.
        if (bitmap == null || TextUtils.isEmpty(GlideUtil.saveBitmap(bitmap, filePath))) {
            if (!cache) {
                ToastUtil.s(ResourceUtils.getString(R.string.tips_snapshot_failed));
            }
        } else {
            if (!cache) {
                ToastUtil.s(ResourceUtils.getString(R.string.tips_snapshot_ok));
                ScreenshotModel screenshotModel = new ScreenshotModel();
                screenshotModel.setDeviceId(currentSelectDeviceId);
                screenshotModel.setImageUrl(filePath);
                screenshotModel.setCtime("" + System.currentTimeMillis());
                screenshotModel.setState(1);
                screenshotModel.setType(1);
                GreenDaoUtilsWrapper.insert(screenshotModel);
            }

            EventBus.getDefault().postSticky(new BaseEvent(10001));
        }
    }

    /**
     * Actions that need a selected device return early when currentSelectDeviceId is empty; the
     * split buttons, layout popup and orientation toggle do not check it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.land_btn_split_1:
                setLandBtnSplitOnlick(1);
                break;

            case R.id.land_btn_split_16:
                setLandBtnSplitOnlick(16);
                break;

            case R.id.land_btn_split_4:
                setLandBtnSplitOnlick(4);
                break;

            case R.id.land_btn_split_9:
                setLandBtnSplitOnlick(9);
                break;

            case R.id.ll_all_stop:
            case R.id.land_ll_all_stop:
                // isStop decides whether this press starts every configured stream or stops them
                // all.
                if (isStop) {
                    startAllPlay();
                } else {
                    stopPlay();
                }
                break;
            case R.id.ll_port_back:
            case R.id.land_ll_back:
                // Stops all playback, passes the selected device through targetId and replaces
                // this screen with the playback screen.
                if (StringUtil.isEmpty(currentSelectDeviceId)) {
                    return;
                }
                stopPlay();
                SPUtil.put("targetId", currentSelectDeviceId);
                startActivity(new Intent(LivePreviewActivity.this, RemotePlaybackActivity.class));
                finish();
                break;
            case R.id.ll_capture:
            case R.id.land_ll_capture:
                if (StringUtil.isEmpty(currentSelectDeviceId)) {
                    return;
                }
                savaImageUrl(false);
                break;
            case R.id.ll_record:
            case R.id.land_ll_record:
                if (StringUtil.isEmpty(currentSelectDeviceId)) {
                    return;
                }
                onRecordClick();
                break;
            case R.id.ll_ptz:
            case R.id.land_ll_ptz:
                if (StringUtil.isEmpty(currentSelectDeviceId)) {
                    return;
                }
                resetPTZControl();
                break;

            case R.id.ll_sound:
            case R.id.land_ll_sound:
                if (StringUtil.isEmpty(currentSelectDeviceId)) {
                    return;
                }
                resetSupportAudio();
                break;
            case R.id.ll_port_favo:
            case R.id.land_ll_favo:
                if (StringUtil.isEmpty(currentSelectDeviceId)) {
                    return;
                }
                // The dialog is opened only while it is not showing, so repeated taps do not
                // reopen it.
                if ((null != currentSelectDeviceId) && (!editFavoriteDialog.isShowing())) {
                    editFavoriteDialog.setEditState(true);
                    editFavoriteDialog.show();
                }
                break;

            case R.id.ll_quality:
            case R.id.land_ll_quality:
                if (StringUtil.isEmpty(currentSelectDeviceId)) {
                    return;
                }
                // The quality popup is built from the cached item for the selected device.
                DeviceModel deviceModel = DeviceCache.Instance().getDeviceItem(currentSelectDeviceId);
                queryVideoQuality(deviceModel);
                break;

            case R.id.ll_liveview:
                openPopLiveview();
                break;

            case R.id.live_portrait_iv_fullscreen:
                onHorizontalVerticalScreenClick();
                break;

            case R.id.live_land_iv_back:
                onHorizontalVerticalScreenClick();
                break;

            default:
                break;
        }
    }

    /**
     * Sets the highlight mode and the cell count to the same value before rebuilding, so the
     * highlighted split button matches the new grid.
     */
    private void setLandBtnSplitOnlick(int channelTotal) {
        this.isInitMode = channelTotal;
        this.channelTotal = channelTotal;
        this.initVerticalMonitor();
    }


    /**
     * Toggles on the requested orientation, not the current one: anything other than forced
     * landscape, including unspecified, becomes landscape with fullScreen true. The grid is then
     * rebuilt, which closes and reopens the streams.
     */
    public void onHorizontalVerticalScreenClick() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            this.fullScreen = true;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.fullScreen = false;
        }
        initVerticalMonitor();
    }

    /**
     * Swaps the portrait and landscape control sets and resizes the grid container: MATCH_PARENT
     * both ways in landscape, WRAP_CONTENT height in portrait.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.e("-------------横屏-------------");
            mIsLand = true;

            findViewById(R.id.land_hscroll_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.land_ll_mode_change).setVisibility(View.VISIBLE);
            findViewById(R.id.land_fl_mode_change).setVisibility(View.VISIBLE);


            findViewById(R.id.ll).setVisibility(View.GONE);
            findViewById(R.id.layout_header).setVisibility(View.GONE);
            findViewById(R.id.fl_mode_change).setVisibility(View.GONE);
            findViewById(R.id.hscroll_bottom).setVisibility(View.GONE);


            live_portrait_iv_fullscreen.setVisibility(View.GONE);
            live_land_iv_back.setVisibility(View.VISIBLE);


            ViewGroup.LayoutParams para;
            para = monitorContent.getLayoutParams();
            para.height = ViewGroup.LayoutParams.MATCH_PARENT;
            para.width = ViewGroup.LayoutParams.MATCH_PARENT;
            monitorContent.setLayoutParams(para);

        } else {
            LogUtil.e("-------------竖屏-------------");
            mIsLand = false;

            findViewById(R.id.land_hscroll_bottom).setVisibility(View.GONE);
            findViewById(R.id.land_ll_mode_change).setVisibility(View.GONE);
            findViewById(R.id.land_fl_mode_change).setVisibility(View.GONE);


            findViewById(R.id.ll).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_mode_change).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
            findViewById(R.id.hscroll_bottom).setVisibility(View.VISIBLE);

            live_portrait_iv_fullscreen.setVisibility(View.VISIBLE);
            live_land_iv_back.setVisibility(View.GONE);

            ViewGroup.LayoutParams para;
            para = monitorContent.getLayoutParams();
            para.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            para.width = ViewGroup.LayoutParams.MATCH_PARENT;
            monitorContent.setLayoutParams(para);

        }
    }

    PTZListener ptzListener;

    /**
     * Inflated on the first resetPTZControl call and reused on every later call and grid rebuild.
     */
    private RelativeLayout ptzPointerLayout1;

    /**
     * Toggles the PTZ pad on the selected cell and is skipped entirely while recording. ptzPointer
     * receives the negation of isSupportPTZ, which is then flipped: from true it passes false and
     * the flag ends false; from false it passes true, the flag ends true and the selected icon
     * shows.
     */
    private void resetPTZControl() {
        if (isRecording) {
            return;
        }
        if (ptzPointerLayout1 == null) {
            ptzPointerLayout1 = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.live_ptz_posi_layout, null);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_up).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_right).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_down).setOnTouchListener(ptzListener);
            ptzPointerLayout1.findViewById(R.id.iv_ptz_left).setOnTouchListener(ptzListener);
        }

        int index = getCurrentIndex();
        // getCurrentIndex places the pad on the cell of the selected device.
        monitorView.ptzPointer(index, ptzPointerLayout1, isSupportPTZ ? false : true);
        isSupportPTZ = isSupportPTZ ? false : true;

        ImageView ptz = (ImageView) findViewById(R.id.iv_ptz);
        ptz.setImageResource(isSupportPTZ ? R.drawable.liveview_ptz_sel : R.drawable.liveview_ptz_selector);
    }

    /**
     * Toggles audio on stream "0" of the selected device: opening starts the stream before the
     * decoder, closing closes the stream before the decoder as onDestroy does, and the sound
     * button's selected state follows.
     */
    private void resetSupportAudio() {

        if (isAudioDecode) {
            isAudioDecode=false;
            DevicesManage.getInstance().closeAudioStream(currentSelectDeviceId, "0");
            DevicesManage.getInstance().closeAudioDecode(currentSelectDeviceId);
            changeAudioStatus(false);
        } else {
            isAudioDecode=true;
            DevicesManage.getInstance().openAudioStream(currentSelectDeviceId, "0");
            DevicesManage.getInstance().openAudioDecode(currentSelectDeviceId);
            changeAudioStatus(true);
        }
    }

    private void changeAudioStatus(boolean isOpen) {
        if (ll_sound != null) {
            ll_sound.setSelected(isOpen);
        }
    }

    /**
     * Maps taps low, mid and high to 0, 1 and 2; any other id keeps 0. The popup is placed at the
     * button's left with y = button top + button height - popup height, which lines its bottom up
     * with the button's bottom.
     */
    private void queryVideoQuality(DeviceModel deviceModel) {
        popQuality = new PopQuality(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popQuality.dismiss();
                int quality = 0;
                if (v.getId() == R.id.tv_quality_low) {
                    quality = 0;
                } else if (v.getId() == R.id.tv_quality_mid) {
                    quality = 1;
                } else if (v.getId() == R.id.tv_quality_high) {
                    quality = 2;
                }
                toSetViewQuality(deviceModel.getDid(), quality);
            }
        }, deviceModel.getImageQuility());
        int screen[] = new int[2];
        ll_quality.getLocationOnScreen(screen);
        popQuality.setFocusable(true);
        popQuality.setOutsideTouchable(true);
        popQuality.update();
        popQuality.showAtLocation(ll_quality, Gravity.NO_GRAVITY, screen[0], screen[1] + ll_quality.getHeight() - popQuality.getHeight());
    }

    /**
     * Maps the popup position to the device value: 0 to 5, 1 to 1, anything else to 6, sent for
     * channel 0. The loading dialog stays up until the set-quality broadcast closes it.
     */
    private void toSetViewQuality(String did, int qualityPosi) {
        loadingDialog.showDialog();
        int quality = 1;
        if (qualityPosi == 0) {
            quality = 5;
        } else if (qualityPosi == 1) {
            quality = 1;
        } else {
            quality = 6;
        }
        DevicesManage.getInstance().setDeviceImageQuality(did, 0, quality + "");
    }


    public void setLiveView(ImageView iv_1, ImageView iv_4, ImageView iv_9, ImageView iv_16) {
        this.mImgOne = iv_1;
        this.mImgFour = iv_4;
        this.mImgNine = iv_9;
        this.mImgHex = iv_16;
    }

    /**
     * Picks 1, 4, 9 or 16 cells, and any id other than the first three means 16; the choice
     * rebuilds the grid, which closes and reopens streams. The popup is placed the same way as the
     * quality popup.
     */
    public void openPopLiveview() {
        popLiveview = new PopLiveview(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.liveview_page_one_img) {
                    channelTotal = 1;
                } else if (v.getId() == R.id.liveview_page_four_img) {
                    channelTotal = 4;
                } else if (v.getId() == R.id.liveview_page_nine_img) {
                    channelTotal = 9;
                } else {
                    channelTotal = 16;
                }
                initMonitor();
                popLiveview.dismiss();
            }
        }, ll_liveview.getWidth() / 2, 0);
        int[] screen = new int[2];
        ll_liveview.getLocationOnScreen(screen);
        popLiveview.setFocusable(true);
        popLiveview.setOutsideTouchable(true);
        popLiveview.update();
        popLiveview.showAtLocation(ll_liveview, Gravity.NO_GRAVITY, screen[0], screen[1] + ll_liveview.getHeight() - popLiveview.getHeight());
    }

    //话筒小人动画
    private void startSpeakImage() {
        // Shows and starts the talk animation; bringToFront keeps the overlay above the video
        // cells, and the drawable has to be an AnimationDrawable for the cast to succeed.
        mllSpeakAnim.setVisibility(View.VISIBLE);
        mllSpeakAnim.bringToFront();
        mImgSpeakAnim.setImageResource(R.drawable.m_fg_speak);
        animation = (AnimationDrawable) mImgSpeakAnim.getDrawable();
        animation.start();
    }

    /**
     * Hides the overlay and stops the animation only if it exists and is running, so it also works
     * before any start.
     */
    private void stopSpeakImage() {
        mllSpeakAnim.setVisibility(View.GONE);
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    // 启动监听器
    private void startListener() {
        // Returns orientation to sensor control (unspecified) when the device is turned away from
        // the current layout: near upright (0 to 30, or 330 and up) while landscape, or 230 to 310
        // while portrait. Nothing happens while system auto-rotate is off; if the setting is
        // missing, the exception is printed and the check goes on. The value -1 reported for a
        // flat device matches neither range.
        mOrientationListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330) {
                    try {
                        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                            return;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (mIsLand) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                } else if ((orientation >= 230 && orientation <= 310)) {
                    try {
                        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 0) {
                            return;
                        }
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (!mIsLand) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }
        };
        mOrientationListener.enable();

    }

    //注册广播
    private void regFilter() {
        // Registers for the device manager's result actions and connectivity changes. From Android
        // 13 the receiver is registered not exported, so other apps cannot send to it while system
        // broadcasts still arrive; earlier versions use the two-argument form.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welteren.gcd10000.RET_AUTH");
        filter.addAction("com.welteren.gcd10000.RET_OPENSTREAM");//注册监听打开或关闭码流回应(打开或关闭码流)
        filter.addAction("com.welteren.gcd10000.RET_CLOSESTREAM");
        filter.addAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
        filter.addAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
        filter.addAction("MonitorView_RECORD_DEVICE_SUCCESS");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("com.welteren.gcd10000.GET_DEVICES_STATE");
        filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        filter.addAction("com.welteren.gcd10000.RET_START_TALK");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            LivePreviewActivity.this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            LivePreviewActivity.this.registerReceiver(receiver, filter);
        }
    }

    /**
     * Cell the user tapped while it was empty, set before the device picker opens and used by
     * initMonitorByAdd; starts at 0.
     */
    private int currentAddIndex = 0;

    /**
     * Requests the device quality, answered by the get-quality broadcast, and switches the
     * stop-all button to its close-all state.
     */
    private void getVideoQuility(String deviceId, String channel) {
        DevicesManage.getInstance().getDeviceImageQuality(deviceId, channel);
        ImageView all_stop = (ImageView) findViewById(R.id.iv_all_stop);
        all_stop.setImageResource(R.drawable.live_close_all);
        TextView tv_all_stop = (TextView) findViewById(R.id.tv_all_stop);
        tv_all_stop.setText(getResources().getString(R.string.live_buttom_closeAll));
    }

    /**
     * Returns 0 both when the first cell matches and when none does.
     */
    private int getVideoIndex(String deviceId, int channel) {
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDID().equals(deviceId) && list.get(i).getMchannel() == channel) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Stores the reported quality on the cached device item that the quality popup is later built
     * from.
     */
    private void initVideoQuility(String deviceId, String value) {
        LogUtil.d("获取设备清晰度：" + value);
        DeviceCache.Instance().getDeviceItem(deviceId).setImageQuilityValue(value);
    }

    /**
     * For each cell with a device: unregister the listener, close the stream, blank the frame,
     * then clear the DID. Channels stay, so startAllPlay can restore the ids from devicesList.
     * Does nothing before the grid is built.
     */
    private void closeAllVideo() {
        if (list == null || list.size() == 0) {
            return;
        }
        for (Monitor monitor : list) {
            if (!StringUtil.isEmpty(monitor.getDID())) {
                DevicesManage.getInstance().unregAVListener(monitor.getDID(), monitor.getMchannel(), monitor);
                DevicesManage.getInstance().closeVideoStream(monitor.getDID(), "" + monitor.getMchannel());
                monitor.updateMoreVFrame(monitor.getDID(), monitor.getMchannel(), initBitmap);
                monitor.setDID("");
            }
        }
    }

    /**
     * Same stop steps as the second branch of onRecordClick, without the toast; does nothing when
     * not recording.
     */
    private void stopRecording() {
        if (isRecording) {
            myHandler.removeMessages(0);
            iv_record.setImageResource(R.drawable.liveview_record_selector);
            isRecording = false;
            if (!TextUtils.isEmpty(filePath)) {
                savaVideoUrl(currentSelectDeviceId);
            }
            DevicesManage.getInstance().stopRecord(currentSelectDeviceId);
        }
    }

    //停止播放
    private void stopPlay() {
        // Any active recording is stopped on screen and on the device, and saved, before streams close.
        isStop = true;
        stopRecording();
        closeAllVideo();
    }

    /**
     * True until the first onResume, which separates the initial checkAutoPlay from the ones run
     * on later resumes.
     */
    private boolean isFirstLoad = true;

    /**
     * The first resume only clears isFirstLoad; later resumes, such as the return from the device
     * picker, run checkAutoPlay again to place a newly chosen device.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            checkAutoPlay();
        }
    }

    /**
     * Sends a start command on press and a stop on release or cancel for the touched arrow, on
     * channel "0" with value "500". Every touch is consumed, including other actions and other
     * views.
     */
    class PTZListener implements View.OnTouchListener {
        /**
         * Read once when the listener is built, default 5; only the up arrow uses it, while the
         * other arrows read StepSpeed on each event.
         */
        int speed = SPUtil.getInt("StepSpeed", 5);

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            switch (view.getId()) {
                case R.id.iv_ptz_up:
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "up", speed + "", "500", "start");
                        return true;
                    } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "up", speed + "", "500", "stop");
                        return true;
                    }
                    break;
                case R.id.iv_ptz_right:
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "right", SPUtil.get("StepSpeed", 5) + "", "500", "start");
                        return true;
                    } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "right", SPUtil.get("StepSpeed", 5) + "", "500", "stop");
                        return true;
                    }
                    break;
                case R.id.iv_ptz_down:
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "down", SPUtil.get("StepSpeed", 5) + "", "500", "start");
                        return true;
                    } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "down", SPUtil.get("StepSpeed", 5) + "", "500", "stop");
                        return true;
                    }
                    break;
                case R.id.iv_ptz_left:
                    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "left", SPUtil.get("StepSpeed", 5) + "", "500", "start");
                        return true;
                    } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                        DevicesManage.getInstance().ptzNormal(currentSelectDeviceId, "0", "left", SPUtil.get("StepSpeed", 5) + "", "500", "stop");
                        return true;
                    }
                    break;
            }

            return true;
        }
    }

    /**
     * Only the touch callback acts: press shows the talk animation, release or cancel hides it and
     * shows the stop-talk toast. It returns false so the view's own click handling still runs.
     */
    class SpeakListener implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (view.getId()) {
                case R.id.ll_speak:
                case R.id.land_ll_speak:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startSpeakImage();
                        break;
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        stopSpeakImage();
                        ToastUtil.s(ResourceUtils.getString(R.string.stop_talk));
                    }
                    break;
            }

            return false;
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    /**
     * Cell index stored by the cell touch listener for the next confirmed tap; reset to -1 after
     * each one.
     */
    private int currentTouchId = -1;

    /**
     * Created in initData and fed every touch of every cell by touchOperateListener.
     */
    private GestureDetector gestureDetector;

    /**
     * Only single taps act; double taps are consumed without action, and flings and long presses
     * fall through.
     */
    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent arg0) {
            super.onLongPress(arg0);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        // Highlights the tapped cell in 4, 9 and 16 cell grids and makes its device the selected
        // one. When the cell is empty, it remembers the cell in currentAddIndex, clears targetId
        // and opens the device picker with request code 11000; on return, onResume runs
        // checkAutoPlay, which places the picked device there.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtil.d("收到点击事件" + currentTouchId);

            if (currentTouchId >= 0) {
                // The highlight call is chosen by the number of cells; a one-cell grid has nothing
                // to highlight.
                if (list.size() == 4) {
                    monitorView.isSelectedChannel(currentTouchId);
                } else if (list.size() == 9) {
                    monitorView.isSelectedChannelByNine(currentTouchId);
                } else if (list.size() == 16) {
                    monitorView.isSelectedChannelByHex(currentTouchId);
                }
            }

            // The selection follows the tapped cell even when it is empty, leaving
            // currentSelectDeviceId empty until a device is placed.
            currentSelectDeviceId = list.get(currentTouchId).getDID();
            if (currentTouchId >= 0 && StringUtil.isEmpty(currentSelectDeviceId)) {
                currentAddIndex = currentTouchId;
                // Cleared so checkAutoPlay takes the add path only if targetId is set again before
                // the next resume.
                SPUtil.put("targetId", "");
                Intent intent = new Intent(mContext, SelectDeviceForRemotePlayBackActivity.class);
                intent.putExtra("onlyDevice", true);
                startActivityForResult(intent, 11000);
                overridePendingTransition(R.anim.anim_zoom_in, R.anim.anim_zoom_out);
            }
            currentTouchId = -1;
            return true;
        }
    };

    /**
     * Turns off zoom on every cell and routes its touches to the shared gestureDetector; each
     * listener returns what the detector returns.
     */
    private void touchOperateListener(List<Monitor> list) {
        for (Monitor monitor : list) {
            monitor.support_zoom = false;
            monitor.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        LogUtil.i("当前viewId:" + v.getId());
                    }
                    // Each monitor view's id is assumed to be MONITOR_ID plus its cell position, so
                    // subtracting MONITOR_ID yields the index into list; ids outside that scheme give
                    // a wrong or negative index.
                    currentTouchId = v.getId() - MonitorView.MONITOR_ID;
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }
}
