/*
 * Plays back a remote camera's recordings for one chosen day and lets the user pause, seek,
 * snapshot, record and toggle audio. Setup goes initData → regFilter → init → checkAutoPlayBack,
 * which reads the device id from SPUtil under "targetId" and asks DevicesManage for that day's
 * record list. The list comes back through the handler as message 2: dealRecordResult turns it
 * into RemoteFile spans, and startPlayBack registers the frame and progress listeners and starts
 * the stream. Progress arrives in updateMoreDataAVInfoDate, which posts message 0 to move the time
 * label and the RuleView; dragging the ruler seeks the stream. stopPlayBack undoes the work of
 * startPlayBack, and onResume, onDestroy and a date change in the picker all call it.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.greendao.gen.ScreenshotModel;
import com.greendao.gen.VideoModel;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.base.BaseEvent;
import com.bradelin.hdwificambrazil.base.BaseFragment;
import com.bradelin.hdwificambrazil.base.CamFileConfig;
import com.bradelin.hdwificambrazil.greendao.GreenDaoUtilsWrapper;
import com.bradelin.hdwificambrazil.util.GlideUtil;
import com.bradelin.hdwificambrazil.util.GsonUtil;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.SPUtil;
import com.bradelin.hdwificambrazil.util.StringUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.view.RuleView;
import com.bradelin.hdwificambrazil.view.model.RemoteFile;
import com.bradelin.hdwificambrazil.view.model.TimeUtils;
import com.bradelin.hdwificambrazil.view.timeselectdialog.DateListener;
import com.bradelin.hdwificambrazil.view.timeselectdialog.TimeSelectorDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class RemotePlaybackActivity extends BaseActivity implements IAVListener {
    /**
     * Today's date as unpadded strings. getRecordDataNew fills each one only when it fills the
     * matching empty field from the clock, and the date picker uses them as its upper bound.
     */
    private String toDayYear = "";
    private String toDayMonth = "";
    private String toDayDay = "";
    private Context mContext;
    /**
     * The day being played, as unpadded strings such as "3" for March. It is null until
     * getRecordDataNew fills it from today's date or the date picker sets it.
     */
    private String myYear;
    private String myMonth;
    private String myDay;
    private TextView tv_play_back_time;
    /**
     * Start hour and minute for the next startPlayBack. They are reset to "00" right after use, so
     * each start begins at midnight of the selected day.
     */
    private String myHour = "00";
    private String myMinute = "00";
    /**
     * True while playback is shown as stopped or paused; showPlayState picks the button icon from
     * it.
     */
    private boolean isStop = true;
    private Calendar m_calendar;
    private List<RecordListVO> recordList;
    /**
     * Last playback position in ms. Message 0 is posted only when this value changes.
     */
    private long middleTimeLong = 0L;
    private Monitor mSingleMonitor;
    private int iMonthViewCurrentYear;
    private int iMonthViewCurrentMonth;
    private int iMonthViewCurrentDay = 0;
    /**
     * End bound in the "yyyyMMdd HH:mm:ss" form that playbackStart takes. startPlayBack fills it
     * only when it is empty, and the date picker clears it so a new day gets its own 23:59:59 end.
     */
    private String ppcsEndTime;
    private String ppcsStartTime;
    private String channel;
    /**
     * Numeric channel used for the monitor, listener registration and playbackClose. The string
     * channel above is set to "1" in checkAutoPlayBack and passed to the record queries.
     */
    private int ichannel = 0;
    private String did;
    private String curStream = "";
    private int width;
    /**
     * Recorded spans for the selected day, in ms. dealRecordResult rebuilds the list and the ruler
     * draws it.
     */
    private List<RemoteFile> remoteFileList = new ArrayList();
    private boolean isAudioDecode = false;
    private boolean isRecording = false;
    /**
     * Alternates on each message 1 so the record icon blinks while recording.
     */
    private boolean flag = false;
    /**
     * Path of the running recording, ending in .prv. savaVideoUrl stores it with .mp4 in place of
     * that extension.
     */
    private String filePath = null;
    private static final String P2P_VIDEO_TYPE = ".prv";
    private static final String SAVE_P2P_VIDEO_TYPE = ".mp4";
    private RuleView remote_ruleview;
    private ImageView iv_record;
    /**
     * Minus the local zone and DST offset in ms. For UTC+8 with no DST this is -28800000, which
     * updateMoreDataAVInfoDate adds to device timestamps of 1000 or more.
     */
    private int m_timezoneOffset;
    /**
     * Bounds of the current playback range in ms. They are parsed from ppcsStartTime and
     * ppcsEndTime in startPlayBack and passed to the ruler on every progress update.
     */
    private long startTimeByMills = 0L;
    private long endTimeByMills = 0L;
    /**
     * Result broadcasts from the device layer. Each action is matched by hashCode and then by
     * equals. A PAUSE result closes the loading dialog, clears isStop and redraws the play button,
     * and a CLOSE result shows the add-monitor icon again. The other registered actions end
     * without any effect.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            intent.getStringExtra("result");
            String action = intent.getAction();
            LogUtil.d("接到广播通知：" + action + "--" + action.hashCode());
            switch (action.hashCode()) {
                case 2026554406:
                    if (action.equals("ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS")) {
                        break;
                    }
                case 412390010:
                    if (action.equals("com.welteren.gcd10000.RET_AUDIOSTART")) {
                        break;
                    }
                case 1902573633:
                    if (action.equals("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH")) {
                        break;
                    }
                case 1007973964:
                    if (action.equals("com.welteren.gcd10000.RET_PLAYBACK_START")) {
                        break;
                    }
                case 1004656608:
                    if (action.equals("com.welteren.gcd10000.RET_PLAYBACK_PAUSE")) {
                        loadingDialog.closeDialog();
                        RemotePlaybackActivity.this.isStop = false;
                        RemotePlaybackActivity.this.showPlayState();
                        break;
                    }
                case 992972770:
                    if (action.equals("com.welteren.gcd10000.RET_PLAYBACK_CLOSE")) {
                        RemotePlaybackActivity.this.findViewById(R.id.iv_add_monitor).setVisibility(View.VISIBLE);
                        break;
                    }
                case 1260229322:
                    if (action.equals("com.welteren.gcd10000.RET_AUDIOSTOP")) {
                        break;
                    }
                case 1695068974:
                    action.equals("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds an instance directly; no layout or data is set up until initView and initData run.
     */
    public static RemotePlaybackActivity newInstance() {
        return new RemotePlaybackActivity();
    }

    /**
     * Stores the screen width only in portrait; in landscape width keeps its previous value, 0 on
     * first use.
     */
    public void initView() {
        setContentView(R.layout.remote_playback_fragment);
        hideTopTitleBar();
        mContext = this;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (BaseFragment.isScreenOriatationPortrait(this)) {
            width = dm.widthPixels;
        }
    }

    /**
     * The receiver is registered before init, because init can start playback at once through
     * checkAutoPlayBack.
     */
    public void initData() {
        regFilter();
        init();
    }

    /**
     * 初始化控件
     */
    private void init() {
        findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.screenshot_filter).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RemotePlaybackActivity.this, SelectDeviceForRemotePlayBackActivity.class);
                startActivity(intent);
            }
        });

        mSingleMonitor = (Monitor) findViewById(R.id.single_monitor);
        remote_ruleview = (RuleView) findViewById(R.id.remote_ruleview);
        tv_play_back_time = (TextView) findViewById(R.id.tv_play_back_time);

        // A drag on the ruler pauses with "false" and then seeks to the HH:mm:ss form of the
        // chosen time. The label is set at once, and message 0 is held back while the ruler is
        // touched.
        remote_ruleview.setOnTimeSeeklistener(new RuleView.OnTimeSeeklistener() {
            public void updatePlay(long time, boolean isdragDown) {
                String hhmmss = TimeUtils.formatP6SToString(time);
                LogUtil.d("跳转进度条:" + time + "---" + hhmmss);
                DevicesManage.getInstance().playbackPause(did, "false");
                DevicesManage.getInstance().playbackSeek(did, hhmmss);
                tv_play_back_time.setText(TimeUtils.long2String(time));
            }
        });

        tv_play_back_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                timeSelectTime();
            }
        });

        // 暂停按钮
        findViewById(R.id.ll_remote_playback_controlbar_play).setOnClickListener(new View.OnClickListener() {
            // With no device id the button does nothing. Otherwise myPlaybackPause gets the
            // inverse of isStop, so true while playing, before the flag flips and the icon is
            // redrawn.
            public void onClick(View v) {
                if (TextUtils.isEmpty(did)) {
                    return;
                }
                DevicesManage.getInstance().myPlaybackPause(did, !isStop);
                isStop = !isStop;
                showPlayState();
            }
        });

        findViewById(R.id.ll_remote_playback_controlbar_stop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the stream and resets the ruler. isStop is then forced to true so the
                // play icon returns.
                stopPlayBack();
                isStop = true;
                showPlayState();
            }
        });
        //选择监视器
        findViewById(R.id.iv_add_monitor).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SelectDeviceForRemotePlayBackActivity.class);
                startActivity(intent);
            }
        });
        // 切换回直播界面
        findViewById(R.id.ll_remote_playback_controlbar_live).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calling finish here triggers onDestroy, which stops playback and any running
                // recording before the live screen takes over.
                Intent intent = new Intent(RemotePlaybackActivity.this, LivePreviewActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // 抓拍
        findViewById(R.id.ll_remote_playback_controlbar_capture).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                savaImageUrl(false);
            }
        });

        // 录像
        findViewById(R.id.ll_remote_playback_controlbar_record).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onRecordClick();
            }
        });
        //声音打开
        findViewById(R.id.ll_remote_playback_controlbar_soundopen).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetSupportAudio();
            }
        });

        iv_record = (ImageView) findViewById(R.id.remote_playback_controlbar_record);
        m_calendar = Calendar.getInstance();
        // Worked out from the calendar's fields before its time is set; only the zone matters for
        // this value.
        m_timezoneOffset = -(m_calendar.get(Calendar.ZONE_OFFSET) + m_calendar.get(Calendar.DST_OFFSET));
        m_calendar.setTimeInMillis(System.currentTimeMillis());

        remote_ruleview.isRecording = false;

        // Starts playback at once if a device id was saved earlier.
        checkAutoPlayBack();
    }

    /**
     * Reads the saved "targetId". When it is present, this shows the loading dialog, fixes the
     * query channel to "1", clears the ruler and requests the record list for myYear, myMonth and
     * myDay, which are null on the first call and so mean today. When there is no id, it only
     * shows the add-monitor icon.
     */
    private void checkAutoPlayBack() {
        did = (String) SPUtil.get("targetId", null);
        if (!StringUtil.isEmpty(did)) {
            loadingDialog.showDialog();
            channel = "1";
            resetRuleView();
            showPlayState();
            getRecordDataNew(myYear, myMonth, myDay);
        } else {
            findViewById(R.id.iv_add_monitor).setVisibility(View.VISIBLE);
        }
    }

    /**
     * isStop true shows the play icon and false shows the pause icon.
     */
    private void showPlayState() {
        ((ImageView) findViewById(R.id.remote_playback_controlbar_play)).
                setImageResource(isStop ?
                        R.drawable.local_playback_controlbar_play_white :
                        R.drawable.local_playback_controlbar_pause_white);
    }

    /**
     * Opens the picker in date mode (type 3), preset to the selected day or to today. Month and
     * day are not zero-padded when they come from the fields.
     */
    private void timeSelectTime() {
        TimeSelectorDialog dialog = new TimeSelectorDialog(this);
        dialog.setTimeTitle(getResources().getString(R.string.Playback_time_selection));
        //设置日期界面
        dialog.setIsShowtype(3);
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = "";
        if (TextUtils.isEmpty(myYear)) {
            currentDate = timeformat.format(new Date());
        } else {
            currentDate = myYear + "-" + myMonth + "-" + myDay;
        }
        dialog.setCurrentDate(currentDate);

        // Earliest year the picker offers.
        dialog.setStartYear(1888);
        dialog.setDateListener(new DateListener() {
            @Override
            public void onReturnDate(String date, int currentYear, int currentMonth, int currentDay, int currentHour, int currentMinute, int currentSecond, int currentMillisecond) {
                // A day after today's date is refused. A limit is only applied once
                // getRecordDataNew has filled it.
                if (!TextUtils.isEmpty(toDayYear)) {
                    if (currentYear > Integer.valueOf(toDayYear)) {
                        showToast(getResources().getString(R.string.time_erro_select));
                        return;
                    }
                }
                if (!TextUtils.isEmpty(toDayMonth)) {
                    if (currentYear == Integer.valueOf(toDayYear) && currentMonth > Integer.valueOf(toDayMonth)) {
                        showToast(getResources().getString(R.string.time_erro_select));
                        return;
                    }
                }
                if (!TextUtils.isEmpty(toDayDay)) {
                    if (currentYear == Integer.valueOf(toDayYear) && currentMonth == Integer.valueOf(toDayMonth)
                            && currentDay > Integer.valueOf(toDayDay)) {
                        showToast(getResources().getString(R.string.time_erro_select));
                        return;
                    }
                }
                // Only a date that passed the checks reaches here. It closes the current stream,
                // stores the new day, clears ppcsEndTime so the end bound is rebuilt, and reloads
                // the record list through checkAutoPlayBack.
                stopPlayBack();
                myYear = "" + currentYear;
                myMonth = "" + currentMonth;
                myDay = "" + currentDay;
                ppcsEndTime = null;
                checkAutoPlayBack();
            }

            @Override
            public void onReturnDate(String date) {

            }
        });
        dialog.show();
    }

    /**
     * Toggles the audio stream and the decoder together, both with "0", and marks the sound button
     * as selected whenever isAudioDecode is true. With no device id it does nothing.
     */
    private void resetSupportAudio() {
        if (TextUtils.isEmpty(did)) {
            return;
        }
        if (isAudioDecode) {
            isAudioDecode = false;

            DevicesManage.getInstance().closeAudioStream(did, "0");
            DevicesManage.getInstance().closeAudioDecode(did);

            findViewById(R.id.ll_remote_playback_controlbar_soundopen).setSelected(false);
        } else {
            isAudioDecode = true;

            DevicesManage.getInstance().openAudioStream(did, "0");
            DevicesManage.getInstance().openAudioDecode(did);

            findViewById(R.id.ll_remote_playback_controlbar_soundopen).setSelected(true);
        }
    }

    /**
     * 保存截图
     */
    public void savaImageUrl(boolean isDeviceIcon) {
        // Converts the monitor's current YUV buffer to a bitmap. The file is
        // "<did>_<millis>.cache" in the image directory, or "<did>.cache" in the device image
        // directory when isDeviceIcon is set, so each new device icon replaces the last. Toasts
        // appear only for normal snapshots. The database row and the refresh event are written
        // only when the bitmap exists and saveBitmap returns a path.
        Bitmap bitmap = Monitor.convertBitmap(
                mSingleMonitor.m_yuvDatas,
                mSingleMonitor.m_width,
                mSingleMonitor.m_height);
        String filenName = CamFileConfig.getImageDir() + "/" +
                did + "_" + System.currentTimeMillis() + ".cache";
        if (isDeviceIcon) {
            filenName = CamFileConfig.getDeviceImageDir() + "/" + did + ".cache";
        }
        if ((bitmap == null) || TextUtils.isEmpty(GlideUtil.saveBitmap(bitmap, filenName))) {
            if (!isDeviceIcon) {
                ToastUtil.s(ResourceUtils.getString(R.string.tips_snapshot_failed));
            }
        } else {
            if (!isDeviceIcon) {
                ToastUtil.s(ResourceUtils.getString(R.string.tips_snapshot_ok));
            }
            ScreenshotModel model = new ScreenshotModel();
            model.setDeviceId(did);
            model.setImageUrl(filenName);
            model.setCtime(System.currentTimeMillis() + "");
            model.setState(1);
            model.setType(1);
            GreenDaoUtilsWrapper.insert(model);
            EventBus.getDefault().postSticky(
                    new BaseEvent(10001));//请求刷新本地截图
        }
    }

    /**
     * 录像
     */
    private void onRecordClick() {
        // Start branch: it needs a device id. It sets isRecording, starts the icon blink after 400
        // ms, writes to "<did>_<millis>.prv" and asks the device for a key frame; ids that start
        // with "p6s---" use the new protocol call. Stop branch: it cancels the blink, restores the
        // icon, saves the database row when filePath is set and then stops the recorder.
        if (!isRecording) {
            if (TextUtils.isEmpty(did)) {
                return;
            }
            isRecording = true;
            myHandler.sendEmptyMessageDelayed(1, 400);
            ToastUtil.s(ResourceUtils.getString(R.string.startrecord));
            //开始录像
            filePath = CamFileConfig.getVideoDir() + "/" + did + "_" + System.currentTimeMillis() + P2P_VIDEO_TYPE;
            DevicesManage.getInstance().startRecord(did, 0, filePath);
            if (did.startsWith("p6s---")) {
                P2PNewDevProtocol.getInstance().remoteForceIFrame(did, 0);
            } else {
                // Formats to "PUT /System/1/RemoteForceIFrame".
                String p2pCmd1 = String.format("PUT /System/%d/RemoteForceIFrame", 1);
                DevicesManage.getInstance().cmd902(did, p2pCmd1, "");
            }
        } else {
            myHandler.removeMessages(1);
            iv_record.setImageResource(R.drawable.liveview_record_selector);
            isRecording = false;
            ToastUtil.s(ResourceUtils.getString(R.string.stoprecord));
            if (!TextUtils.isEmpty(filePath)) {
                savaVideoUrl(did);
            }
            DevicesManage.getInstance().stopRecord(did);
        }
    }

    /**
     * Stores a VideoModel row with state 1 and type 1 for the current filePath, with .prv replaced
     * by .mp4, then posts a sticky event 10002. filePath must be non-null here; onRecordClick
     * checks this first.
     */
    public void savaVideoUrl(String did) {
        VideoModel model = new VideoModel();
        model.setDeviceId(did);
        //保存的时候变成mp4格式
        model.setVideoUrl(filePath.replace(P2P_VIDEO_TYPE, SAVE_P2P_VIDEO_TYPE));
        model.setCtime(System.currentTimeMillis() + "");
        model.setState(1);
        model.setType(1);
        GreenDaoUtilsWrapper.insert(model);
        EventBus.getDefault().postSticky(new BaseEvent(10002));//请求刷新本地录像
    }

    /**
     * 获取录像
     */
    private void getRecordDataNew(String myYear, String myMonth, String myDay) {
        // Each empty parameter is filled from the current date and copied into the matching toDay
        // field; a given value is kept. In both cases the value goes back into the instance
        // fields, which the request and startPlayBack then read.
        Calendar beginCalendar = Calendar.getInstance();
        long currentTimeMillis = System.currentTimeMillis();
        beginCalendar.setTimeInMillis(currentTimeMillis);
        iMonthViewCurrentYear = beginCalendar.get(Calendar.YEAR);
        iMonthViewCurrentMonth = beginCalendar.get(Calendar.MONTH) + 1;
        iMonthViewCurrentDay = beginCalendar.get(Calendar.DAY_OF_MONTH);
        String currentYear = "";
        String currentMonth = "";
        String currentDay = "";
        if (TextUtils.isEmpty(myYear)) {
            currentYear = String.valueOf(iMonthViewCurrentYear);
            this.myYear = currentYear;
            toDayYear = currentYear;
        } else {
            currentYear = myYear;
            this.myYear = myYear;
        }
        if (TextUtils.isEmpty(myMonth)) {
            currentMonth = String.valueOf(iMonthViewCurrentMonth);
            this.myMonth = currentMonth;
            toDayMonth = currentMonth;
        } else {
            currentMonth = myMonth;
            this.myMonth = myMonth;
        }
        if (TextUtils.isEmpty(myDay)) {
            currentDay = String.valueOf(iMonthViewCurrentDay);
            this.myDay = currentDay;
            toDayDay = currentDay;
        } else {
            currentDay = myDay;
            this.myDay = myDay;
        }
        // Cleared before the request so a failure leaves null, and dealRecordResult then reports
        // no data instead of replaying the previous list.
        recordList = null;
        DevicesManage.getInstance().getRecordInfoByDay(did, channel, "all",
                this.myYear,
                this.myMonth, this.myDay,
                new DevRetCallback.GetRecordInfoByDayListener() {
                    @Override
                    public void onSuccess(List<RecordListVO> list) {
                        // Only success closes the loading dialog. On failure dealRecordResult
                        // dismisses it through the empty-list branch, because both callbacks post
                        // message 2.
                        loadingDialog.closeDialog();
                        recordList = list;
                        myHandler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onFail() {
                        LogUtil.d("获取录像fail");
                        myHandler.sendEmptyMessage(2);
                    }
                });
    }

    /**
     * 开始播放
     */
    private void startPlayBack() {
        // myYear, myMonth and myDay must already hold numeric strings, since Integer.valueOf
        // parses them. The day's fields are set by getRecordDataNew, and dealRecordResult calls
        // this only after that. The hour and minute parsed alongside them default to "00".
        if (TextUtils.isEmpty(did)) {
            return;
        }
        mSingleMonitor.setDID(did);
        // Zero-pads the fields, so month "3" and day "7" become "03" and "07", followed by "
        // HH:mm:00".
        ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:00",
                Integer.valueOf(myYear), Integer.valueOf(myMonth),
                Integer.valueOf(myDay), Integer.valueOf(myHour), Integer.valueOf(myMinute));
        myHour = "00";
        myMinute = "00";
        if (TextUtils.isEmpty(ppcsEndTime)) {
            ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:%02d",
                    Integer.valueOf(myYear), Integer.valueOf(myMonth),
                    Integer.valueOf(myDay), 23, 59, 59);
        }
        // The monitor receives frames on ichannel, while this object listens on 10000 for the
        // progress timestamps that drive the ruler.
        mSingleMonitor.setMchannel(ichannel);
        DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor); //监听帧数据
        DevicesManage.getInstance().regAVListener(did, 10000, this);//监听外层信息（进度在此）
        DevicesManage.getInstance().playbackStart(did, channel, "all", ppcsStartTime, ppcsEndTime, ichannel, curStream);

        Long currentTime = System.currentTimeMillis();
        String nowTime = TimeUtils.long2String(currentTime);
        // Both bounds are parsed back to ms so the ruler can place the day's spans between them.
        endTimeByMills = TimeUtils.formatP6SToMills(ppcsEndTime);
        startTimeByMills = TimeUtils.formatP6SToMills(ppcsStartTime);
        //设置中间时间的值
        remote_ruleview.setMiddleTime(nowTime, startTimeByMills, endTimeByMills, remoteFileList);
    }

    /**
     * Registers exactly the eight actions that the receiver's switch checks.
     */
    private void regFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_START");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
        intentFilter.addAction("com.welteren.gcd10000.RET_AUDIOSTART");
        intentFilter.addAction("com.welteren.gcd10000.RET_AUDIOSTOP");
        intentFilter.addAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
        intentFilter.addAction("ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS");
        //注册广播
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 停止播放
     */
    private void stopPlayBack() {
        // Mirrors startPlayBack: it closes the stream and unregisters both listeners, then blanks
        // and un-zooms the monitor and resets the ruler. onResume, onDestroy and the date picker
        // call it without checking whether anything is playing.
        if (TextUtils.isEmpty(did)) {
            return;
        }
        DevicesManage.getInstance().playbackClose(did, ichannel);
        DevicesManage.getInstance().unregAVListener(did, ichannel, mSingleMonitor);
        DevicesManage.getInstance().unregAVListener(did, 10000, this);
        mSingleMonitor.clearDraw();
        mSingleMonitor.setZoomOut();

        resetRuleView();
    }

    /**
     * Resets the label to 00:00:00 and gives the ruler a 0..0 range with no spans, so no recorded
     * spans are drawn.
     */
    private void resetRuleView() {
        tv_play_back_time.setText("00:00:00");
        Long currentTime = System.currentTimeMillis();
        String nowTime = TimeUtils.long2String(currentTime);
        remote_ruleview.setMiddleTime(nowTime, 0L, 0L, null);
    }

    /**
     * A running recording is stopped through onRecordClick first, so its database row is written
     * before the stream is closed. loadingDialog is cleared only if it is still showing.
     */
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (isRecording) {
            onRecordClick();
        }
        stopPlayBack();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Not used here; frame size information goes to the monitor, which is registered on its own in
     * startPlayBack.
     */
    public void updateAVInfo(String did, int channel, int width, int height, String fmtP) {
    }

    public void updateMoreDataAVInfoDate(String did, int channel, int fmtP, byte secondError) {
        // fmtP is in seconds. Values below 1000 are added to startTime as seconds. Larger values
        // are taken as absolute seconds and shifted by m_timezoneOffset, so fmtP 1000 with a UTC+8
        // offset gives 1000000 - 28800000 ms.
        if (fmtP < 1000) {
            m_calendar.setTimeInMillis((long) fmtP * 1000 + startTime);
        } else {
            m_calendar.setTimeInMillis((long) fmtP * 1000 + m_timezoneOffset);
        }

        //隔1秒发一次
        if (middleTimeLong != m_calendar.getTimeInMillis()) {
            middleTimeLong = m_calendar.getTimeInMillis();
            myHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Frame data is drawn by mSingleMonitor, so these callbacks are left empty here.
     */
    public void updateMoreDataAVInfo(String did, int channel, byte[] bytesAVData, int StartSize, int EndSize, int frameType, int frameSize, int timeStamp, int reserved) {
    }

    public void updateMoreYUVFrame(String did, int channel, byte[] yuvFrame, int width, int height, int nMp4Offset, String frameUuid) {
    }

    public void updateMoreVFrame(String did, int m_channel, Bitmap bmp) {
    }

    /**
     * Base in ms for small timestamps in updateMoreDataAVInfoDate; no shown code assigns it after
     * this initializer.
     */
    private long startTime = 0;
    /**
     * Lets onResume skip the first resume, because initData has already started playback.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onHandleMsg(Message msg) {
        if (msg.what == 0) {
            // Progress updates are dropped while the ruler is touched, so they do not pull it away
            // from the user's drag.
            if (remote_ruleview.getIsTouching()) {
                return;
            }

            String nowTime = TimeUtils.long2String(middleTimeLong);
            tv_play_back_time.setText(nowTime);

            //设置中间时间的值
            remote_ruleview.setMiddleTime(nowTime, startTimeByMills, endTimeByMills, remoteFileList);
        } else if (msg.what == 1) {
            // Re-posts itself every 300 ms and keeps blinking until onRecordClick removes message
            // 1.
            flag = !flag;
            iv_record.setImageResource(flag ? R.drawable.liveview_recording_sel : R.drawable.liveview_recording);
            myHandler.sendEmptyMessageDelayed(1, 300);
            LogUtil.d("录像中...");
        } else if (msg.what == 2) {
            dealRecordResult();
        }
    }

    /**
     * The span list is cleared first, so an empty result never leaves the previous day's spans on
     * the ruler. A null or empty list dismisses the dialog, shows a toast and does not start
     * playback. Otherwise each record's start and end strings are parsed to ms with its type,
     * playback starts and the add-monitor icon is hidden.
     */
    private void dealRecordResult() {
        LogUtil.d("获取录像success:" + GsonUtil.objToString(recordList));
        remoteFileList.clear();
        if (recordList == null || recordList.size() == 0) {
            loadingDialog.dismiss();
            showToast(R.string.no_playback_data);
            return;
        }
        for (RecordListVO recordInfo : recordList) {
            RemoteFile mFile = new RemoteFile(TimeUtils.formatP6SToMills(recordInfo.getStart_time()),
                    TimeUtils.formatP6SToMills(recordInfo.getEnd_time()), recordInfo.getType());
            remoteFileList.add(mFile);
        }
        startPlayBack();
        findViewById(R.id.iv_add_monitor).setVisibility(View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as returning from the device selection screen, close the stream and
        // re-read "targetId". The selected day fields are kept, so the same day is reloaded.
        if (isFirstLoad) {
            isFirstLoad = false;
        } else {
            stopPlayBack();
            checkAutoPlayBack();
        }
    }

}
