/*
 * Plays back today's recordings from a saved camera id: it shows frames in a Monitor view, shows a
 * RuleView timeline, and offers pause, stop, seek, snapshot, recording and sound controls.
 * checkAutoPlayBack reads the id and calls getRecordDataNew. That method fills remoteFileList and
 * then calls startPlayBack, which registers listeners and starts the stream. Frame timestamps
 * arrive in updateMoreDataAVInfoDate, which posts message 0 so onHandleMsg can move the timeline.
 * stopPlayBack undoes startPlayBack. It runs when the fragment is hidden, stopped or destroyed,
 * and checkAutoPlayBack runs again on unhide or on a later resume.
 */
package com.bradelin.hdwificambrazil.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.welteren.gcd10000.core.DevRetCallback;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.greendao.gen.ScreenshotModel;
import com.greendao.gen.VideoModel;
import com.bradelin.hdwificambrazil.R;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IAVListener only to receive per-frame timestamps through updateMoreDataAVInfoDate;
 * its other callbacks have empty bodies.
 */
public class RemotePlaybackFragment extends BaseFragment implements IAVListener {

	private int width;
	private View rootView;
	private Context mContext;
	/**
	 * Recorded spans of the current day in milliseconds, cleared and refilled on each successful
	 * query and passed to the RuleView on every timeline update.
	 */
	private List<RemoteFile> remoteFileList = new ArrayList<>();

	private boolean isAudioDecode = false;  //是否打开声音
	private boolean isRecording = false;   // 是否正在录像
	private boolean flag = false;  // 录像
	private String filePath = null;  // 录像路径
	/**
	 * True while the play icon is shown. It starts true, is flipped by the play button, is forced
	 * true by the stop button and is set false by the RET_PLAYBACK_PAUSE broadcast.
	 */
	private boolean isStop = true;
	private static final String SAVE_P2P_VIDEO_TYPE = ".mp4";
	private static final String P2P_VIDEO_TYPE = ".prv";
	private ImageView iv_record;


	public static RemotePlaybackFragment newInstance() {
		return new RemotePlaybackFragment();
	}

	/**
	 * Takes widthPixels in portrait and heightPixels otherwise, so width keeps the same screen
	 * dimension in both orientations.
	 */
	@Override
	public void onStart() {
		super.onStart();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		if(isScreenOriatationPortrait(mActivity)){
			width = dm.widthPixels;
		}else{
			width = dm.heightPixels;
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(mContext).inflate(R.layout.remote_playback_fragment, container, false);
		// The receiver is registered before init so it is already listening when checkAutoPlayBack
		// starts a playback request.
		regFilter();
		init();
		return rootView;
	}

	private void init() {
		rootView.findViewById(R.id.home_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				activity.setDrawerLayout();
			}
		});
		rootView.findViewById(R.id.screenshot_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectDeviceForRemotePlayBackActivity.class);
				startActivity(intent);
			}
		});

		mSingleMonitor = rootView.findViewById(R.id.single_monitor);
		remote_ruleview = rootView.findViewById(R.id.remote_ruleview);
		tv_play_back_time = rootView.findViewById(R.id.tv_play_back_time);

		// Dragging the ruler pauses playback, seeks to the chosen time in the device's text
		// format, and updates the time label at once instead of waiting for the next frame.
		remote_ruleview.setOnTimeSeeklistener(new RuleView.OnTimeSeeklistener() {
			@Override
			public void updatePlay(long time, boolean isTouch) {
				String means = TimeUtils.formatP6SToString(time);
				LogUtil.d("跳转进度条:" + time + "---" + means);
				DevicesManage.getInstance().playbackPause(did, "false");
				DevicesManage.getInstance().playbackSeek(did, means);
				tv_play_back_time.setText(TimeUtils.long2String(time));

			}
		});

//		暂停
		rootView.findViewById(R.id.ll_remote_playback_controlbar_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the opposite of the current isStop, then flips it; from the initial true
				// state it sends false and switches the icon to pause.
				DevicesManage.getInstance().myPlaybackPause(did, !isStop);
				isStop = !isStop;
				showPlayState();
			}
		});
//		停止

		rootView.findViewById(R.id.ll_remote_playback_controlbar_stop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stop tears playback down completely, so playing again requires a new start
				// through checkAutoPlayBack.
				stopPlayBack();
				isStop = true;
				showPlayState();
			}
		});
		rootView.findViewById(R.id.iv_add_monitor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectDeviceForRemotePlayBackActivity.class);
				startActivity(intent);
			}
		});

		rootView.findViewById(R.id.ll_remote_playback_controlbar_live).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		rootView.findViewById(R.id.ll_remote_playback_controlbar_capture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// false selects the user snapshot path: a timestamped file name and a success or
				// failure toast.
				savaImageUrl(false);
			}
		});
		rootView.findViewById(R.id.ll_remote_playback_controlbar_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRecordClick();
			}
		});

		rootView.findViewById(R.id.ll_remote_playback_controlbar_soundopen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSupportAudio();

			}
		});
		iv_record = rootView.findViewById(R.id.remote_playback_controlbar_record);
		m_calendar = Calendar.getInstance();
		// Negated zone plus daylight offset. For a zone eight hours ahead of UTC this is
		// -(28,800,000 + 0) = -28,800,000 ms, which updateMoreDataAVInfoDate adds to device
		// timestamps.
		m_timezoneOffset = -(m_calendar.get(java.util.Calendar.ZONE_OFFSET) + m_calendar.get(java.util.Calendar.DST_OFFSET));
		m_calendar.setTimeInMillis(System.currentTimeMillis());
		remote_ruleview.isRecording = false;
		// Called last because it uses the views and m_calendar set up above.
		checkAutoPlayBack();
	}

	/**
	 * 根据保存的设备自动开始回放
	 */
	private void checkAutoPlayBack() {
		// Null when no device has been chosen yet, and then only the add-device button is shown.
		did = (String) SPUtil.get("targetId", null);
		if (!StringUtil.isEmpty(did)) {
			loadingDialog.showDialog();
			rootView.findViewById(R.id.iv_add_monitor).setVisibility(View.GONE);
			// The text channel "1" goes to the record query and playbackStart, separate from the
			// int ichannel 0 used for listeners and playbackClose.
			channel = "1";
			resetRuleView();
			showPlayState();
			// The loading dialog stays up after a successful query until the RET_PLAYBACK_PAUSE
			// broadcast closes it; only a failed query closes it here.
			getRecordDataNew();
		} else {
			rootView.findViewById(R.id.iv_add_monitor).setVisibility(View.VISIBLE);
		}
	}

	private void showPlayState() {
		// Chooses the icon from isStop alone, so callers must update isStop first.
		ImageView tv = rootView.findViewById(R.id.remote_playback_controlbar_play);
		tv.setImageResource(isStop ? R.drawable.local_playback_controlbar_play_white : R.drawable.local_playback_controlbar_pause_white);
	}


	/**
	 * 开启、关闭声音
	 */
	private void resetSupportAudio() {
		// Toggles sound: the audio stream and its decoding are opened or closed together, and the
		// button's selected state mirrors isAudioDecode.
		if (isAudioDecode) {
			isAudioDecode = false;
			DevicesManage.getInstance().closeAudioStream(did, "0");
			DevicesManage.getInstance().closeAudioDecode(did);
			rootView.findViewById(R.id.ll_remote_playback_controlbar_soundopen).setSelected(false);

		} else {
			isAudioDecode = true;
			DevicesManage.getInstance().openAudioStream(did, "0");
			DevicesManage.getInstance().openAudioDecode(did);
			rootView.findViewById(R.id.ll_remote_playback_controlbar_soundopen).setSelected(true);
		}
	}

	/**
	 * 截图
	 */
	public void savaImageUrl(boolean isDeviceImage) {
		// Builds the picture from the monitor's most recent YUV frame and its size.
		Bitmap btp = Monitor.convertBitmap(mSingleMonitor.m_yuvDatas, mSingleMonitor.m_width, mSingleMonitor.m_height);
		String imagePath = CamFileConfig.getImageDir() + "/" + did + "_" + System.currentTimeMillis() + ".cache";
		if (isDeviceImage) {  //设备列表的截图
			// Device-list images are named by id only, so each new one replaces the previous file
			// for that device.
			imagePath = CamFileConfig.getDeviceImageDir() + "/" + did + ".cache";
		}
		// A failure toast is shown when no bitmap was produced or it could not be saved; no
		// database row is written then.
		if (btp == null || TextUtils.isEmpty(GlideUtil.saveBitmap(btp, imagePath))) {
			if (!isDeviceImage) {
				ToastUtil.s(ResourceUtils.getString(R.string.tips_snapshot_failed));
			}
			return;
		} else {
			if (!isDeviceImage) {
				ToastUtil.s(ResourceUtils.getString(R.string.tips_snapshot_ok));
			}
		}

		// Reached only after a successful save, so every stored row points to an existing file.
		ScreenshotModel model = new ScreenshotModel();
		model.setDeviceId(did);
		model.setImageUrl(imagePath);
		model.setCtime(System.currentTimeMillis() + "");
		model.setState(1);
		model.setType(1);
		GreenDaoUtilsWrapper.insert(model);

		// Posted sticky so a subscriber that registers later still receives the latest event.
		EventBus.getDefault().postSticky(new BaseEvent(10001));

	}

	/**
	 * 录像
	 */
	private void onRecordClick() {
		if (!isRecording) {
			if (TextUtils.isEmpty(did)) {
				return;
			}
			isRecording = true;
			// Starts the blinking record icon after 400 ms; onHandleMsg keeps it going every 300
			// ms until the stop branch removes message 1.
			myHandler.sendEmptyMessageDelayed(1, 400);
			ToastUtil.s(ResourceUtils.getString(R.string.startrecord));
			filePath = CamFileConfig.getVideoDir() + "/" + did + "_" + System.currentTimeMillis() + P2P_VIDEO_TYPE;
			DevicesManage.getInstance().startRecord(did, 0, filePath);

			//强制刷新I帧
			if (did.startsWith("p6s---")) {
				P2PNewDevProtocol.getInstance().remoteForceIFrame(did, 0);
			} else {
				// Builds "PUT /System/1/RemoteForceIFrame" for devices whose id lacks the "p6s---"
				// prefix.
				String strIFrame = String.format("PUT /System/%d/RemoteForceIFrame", 1);
				DevicesManage.getInstance().cmd902(did, strIFrame, "");
			}
		} else {
			myHandler.removeMessages(1);
			// Restores the normal icon because the blink may have left the recording image
			// showing.
			iv_record.setImageResource(R.drawable.liveview_record_selector);
			isRecording = false;
			ToastUtil.s(ResourceUtils.getString(R.string.stoprecord));
			if (!TextUtils.isEmpty(filePath)) {
				// Passes did, which savaVideoUrl stores as the device id. The row is written
				// before stopRecord, using the filePath chosen when recording started.
				savaVideoUrl(did);
			}
			DevicesManage.getInstance().stopRecord(did);
		}
	}

	/**
	 * 保存视频地址
	 */
	public void savaVideoUrl(String videoPath) {
		// Depends on filePath from the last recording start; onRecordClick calls it only when that
		// path is non-empty.
		VideoModel model = new VideoModel();
		model.setDeviceId(videoPath);
		// 录像文件为.prv，保存对应的.mp4路径
		model.setVideoUrl(filePath.replace(P2P_VIDEO_TYPE, SAVE_P2P_VIDEO_TYPE));
		model.setCtime(System.currentTimeMillis() + "");
		model.setState(1);
		model.setType(1);
		GreenDaoUtilsWrapper.insert(model);

		EventBus.getDefault().postSticky(new BaseEvent(10002));
	}

	private Calendar m_calendar;
	private int m_timezoneOffset;
	private TextView tv_play_back_time;
	private RuleView remote_ruleview;
	private Monitor mSingleMonitor;

	private String ppcsStartTime;
	private String ppcsEndTime;
	private String channel;
	private String did;
	private String myYear;
	private String myMonth;
	private String myDay;
	private String myHour = "00";
	private String myMinute = "00";
	private int iMonthViewCurrentYear;
	private int iMonthViewCurrentMonth;
	private int iMonthViewCurrentDay = 0;

	private int ichannel = 0;
	private String curStream = "";


	/**
	 * 获取录像
	 */
	private void getRecordDataNew() {
		// The record query always targets the current local day.
		Calendar curCal = Calendar.getInstance();
		curCal.setTimeInMillis(System.currentTimeMillis());
		iMonthViewCurrentYear = curCal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get the calendar month the device query
		// expects.
		iMonthViewCurrentMonth = curCal.get(Calendar.MONTH) + 1;
		iMonthViewCurrentDay = curCal.get(Calendar.DAY_OF_MONTH);
		myYear = String.valueOf(iMonthViewCurrentYear);
		myMonth = String.valueOf(iMonthViewCurrentMonth);
		myDay = String.valueOf(iMonthViewCurrentDay);
		DevicesManage.getInstance().getRecordInfoByDay(did, channel, "all", myYear,
				myMonth, myDay, new DevRetCallback.GetRecordInfoByDayListener() {
					@Override
					public void onSuccess(List<RecordListVO> recordInfoList) {
						LogUtil.d("获取录像success:" + GsonUtil.objToString(recordInfoList));
						// Clearing first keeps repeated queries from duplicating spans.
						remoteFileList.clear();
						for (RecordListVO vo : recordInfoList) {
							RemoteFile r = new RemoteFile(TimeUtils.formatP6SToMills(vo.getStart_time()), TimeUtils.formatP6SToMills(vo.getEnd_time()), vo.getType());
							remoteFileList.add(r);
						}
						// Playback starts only after the list is filled, so the first timeline
						// update already has the recorded spans.
						startPlayBack();
					}

					@Override
					public void onFail() {
						LogUtil.d("获取录像fail");
						loadingDialog.closeDialog();
						ToastUtil.s(R.string.no_playback_data);
					}
				});
	}

	private void startPlayBack() {
		if (TextUtils.isEmpty(did)) {
			return;
		}
		mSingleMonitor.setDID(did);

		// %02d pads fields, so month 3, day 7 and hour "00" become "0307 00:00:00" after the
		// four-digit year; Locale.ENGLISH keeps ASCII digits.
		ppcsStartTime = String.format(Locale.ENGLISH, "%04d%02d%02d %02d:%02d:00", Integer.valueOf(myYear), Integer.valueOf(myMonth),
				Integer.valueOf(myDay), Integer.valueOf(myHour), Integer.valueOf(myMinute));
		// Reset after use, so the next start also begins at midnight.
		myHour = "00";
		myMinute = "00";
		// The end stamp is rebuilt on every start, so it is always 23:59:59 of the current day.
		ppcsEndTime = String.format(Locale.ENGLISH, "%04d%02d%02d 23:59:59", Integer.valueOf(myYear), Integer.valueOf(myMonth), Integer.valueOf(myDay));
		mSingleMonitor.setMchannel(ichannel);
		// The monitor receives frames under ichannel and this fragment under 10000; stopPlayBack
		// unregisters exactly these two pairs.
		DevicesManage.getInstance().regAVListener(did, ichannel, mSingleMonitor);

		DevicesManage.getInstance().regAVListener(did, 10000, this);

		DevicesManage.getInstance().playbackStart(did, channel, "all", ppcsStartTime, ppcsEndTime, ichannel, curStream);

		String s = TimeUtils.long2String(System.currentTimeMillis());
		// The same stamps in milliseconds bound the timeline drawn by the RuleView.
		endTimeByMills = TimeUtils.formatP6SToMills(ppcsEndTime);
		startTimeByMills = TimeUtils.formatP6SToMills(ppcsStartTime);
		remote_ruleview.setMiddleTime(s, startTimeByMills, endTimeByMills, remoteFileList);
	}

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
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Handles SDK result broadcasts. Only the close and pause actions change the UI; the others
	 * are only logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String retCode = intent.getStringExtra("result");
			String action = intent.getAction();
			LogUtil.d("接到广播通知：" + action + "--" + action.hashCode());
			switch (action) {
				case "com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH":
					break;
				case "com.welteren.gcd10000.RET_PLAYBACK_START":
					break;
				case "com.welteren.gcd10000.RET_PLAYBACK_SEEK":
					break;
				case "com.welteren.gcd10000.RET_PLAYBACK_CLOSE":
					// After the device closes playback, the add-device button appears again so
					// another device can be chosen.
					rootView.findViewById(R.id.iv_add_monitor).setVisibility(View.VISIBLE);

					break;
				case "com.welteren.gcd10000.RET_AUDIOSTART":
					break;
				case "com.welteren.gcd10000.RET_AUDIOSTOP":
					break;
				case "com.welteren.gcd10000.RET_PLAYBACK_PAUSE":
					// The pause result is treated as playback running: the loading dialog closes
					// and the pause icon is shown.
					loadingDialog.closeDialog();
					isStop = false;
					showPlayState();
					break;
				case "ChoosePlayBackActivity_RET_SET_CODEC_CFG_SUCCESS":
					break;
			}
		}
	};

	/**
	 * Reverses startPlayBack: it closes the stream, removes both listeners, blanks and un-zooms
	 * the monitor, and empties the timeline.
	 */
	private void stopPlayBack() {
		DevicesManage.getInstance().playbackClose(did, ichannel);
		DevicesManage.getInstance().unregAVListener(did, ichannel, mSingleMonitor);
		DevicesManage.getInstance().unregAVListener(did, 10000, this);
		mSingleMonitor.clearDraw();
		mSingleMonitor.setZoomOut();
		resetRuleView();
	}

	private void resetRuleView() {
		// Empties the timeline by centring it on the current time with a zero range and no
		// recorded spans.
		tv_play_back_time.setText("00:00:00");
		String s = TimeUtils.long2String(System.currentTimeMillis());
		remote_ruleview.setMiddleTime(s, 0, 0, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A running recording is stopped first so its video row is saved while did and filePath
		// are still set.
		if (isRecording) {
			onRecordClick();
		}
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		stopPlayBack();

		// Dismisses the loading dialog if it is still open.
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (receiver != null) {
			// Unregistering is wrapped in try/catch so an exception is logged instead of being
			// thrown out of onDestroy.
			try {
				if (mActivity != null) {
					mActivity.unregisterReceiver(receiver);
				}
			} catch (Exception e) {
				LogUtil.e("PlayBackFragment" + e.getMessage().toString());
			}
		}

	}

	@Override
	public void updateAVInfo(String did, int videowidth, int videoheight, int framerate, String flag) {

	}

	private long startTime = 0;
	private long middleTimeLong = 0;
	private long startTimeByMills = 0;
	private long endTimeByMills = 0;

	@Override
	public void updateMoreDataAVInfoDate(String did, int avChannel, int nFrameIdx, byte nFrameFlag) {
		// Small indexes are taken as seconds from startTime, which this class never changes from
		// 0. Larger values are device time in seconds shifted by m_timezoneOffset. The 1000L
		// factor keeps the product in long: 1,700,000,000 * 1000 would overflow an int.
		if (nFrameIdx < 1000) {
			m_calendar.setTimeInMillis(nFrameIdx * 1000L + startTime);
		} else {
			// With the offset above, 1,700,000,000 becomes 1,700,000,000,000 - 28,800,000 ms.
			m_calendar.setTimeInMillis(nFrameIdx * 1000L + m_timezoneOffset);
		}
		long time = m_calendar.getTimeInMillis();
		// Posts a UI update only when the value changes, so repeated frames with the same
		// timestamp cause no redraw.
		if (middleTimeLong != time) {
			middleTimeLong = time;
			myHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void updateMoreDataAVInfo(String did, int ichannel, byte[] data, int datalen, int videowidth, int videoheight, int framerate, int width, int height) {

	}

	@Override
	public void updateMoreVFrame(String did, int ichannel, Bitmap btp) {

	}

	@Override
	public void updateMoreYUVFrame(String did, int ichannel, byte[] data, int z, int w, int h, String flag) {

	}


	@Override
	protected void onHandleMsg(Message msg) {
		if (msg.what == 0) {
			// Skipped while the user drags the ruler, so frame updates don't pull the timeline
			// away from the finger.
			if (remote_ruleview.getIsTouching()) {
				return;
			}
			String means = TimeUtils.long2String(middleTimeLong);
			tv_play_back_time.setText(means);
			remote_ruleview.setMiddleTime(means, startTimeByMills, endTimeByMills, remoteFileList);
		} else if (msg.what == 1) {
			// 录像
			flag = !flag;
			// Alternates between the two recording images to make the icon blink.
			iv_record.setImageResource(flag ? R.drawable.liveview_recording_sel : R.drawable.liveview_recording);
			// Reposts itself, so the blink continues until onRecordClick removes message 1.
			myHandler.sendEmptyMessageDelayed(1, 300);
			LogUtil.d("录像中...");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding releases the stream and listeners; showing the fragment again rereads the saved
		// device and restarts playback.
		if (hidden) {
			stopPlayBack();

		} else {
			checkAutoPlayBack();
		}

	}

	private boolean isFirstLoad = true;

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped because init already called checkAutoPlayBack during
		// onCreateView.
		if (isFirstLoad) {
			isFirstLoad = false;
		} else {
			checkAutoPlayBack();

		}
	}
}
