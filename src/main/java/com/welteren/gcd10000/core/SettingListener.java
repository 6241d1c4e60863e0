/*
 * Turns replies from a remote camera device into Android broadcasts. Each callback parses a reply,
 * usually a JSON string, and copies chosen fields into an Intent whose action names the reply
 * type. Most handlers also add the device id under "DID" before calling sendBroadcast on the
 * static mcontext. That Context has to be set, normally by the first getInstance call, before any
 * callback runs. When a reply fails to parse, the exception is logged or printed and nothing is
 * broadcast. Two paths also write images: binary snapshot frames are decoded through FfmpegIF and
 * saved, and raw bytes from getScreenShotByHttp go to a timestamped file chosen by appType.
 */
package com.welteren.gcd10000.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welteren.core.FfmpegIF;
import com.welteren.core.utils.FieldUtils;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;
import com.welteren.gcd10000.core.entity.APListVO;
import com.welteren.gcd10000.core.entity.ChannalInfo;
import com.welteren.gcd10000.core.entity.ChannelStatus;
import com.welteren.gcd10000.core.entity.EmailVO;
import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.evsatro.common.tools.data.DataType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields. All shared state sits in the statics mcontext, manager and appType, so
 * any instance behaves the same as the one getInstance hands out.
 */
public class SettingListener implements IReceiveSettingListener {
	/**
	 * Log tag used by most handlers. The download and channel-status handlers log under their own
	 * literal tags instead.
	 */
	static final String TAG = "SettingListener";
	/**
	 * The single instance returned by getInstance. It stays null until the first call, and nothing
	 * shown resets it.
	 */
	private static SettingListener manager;
	/**
	 * Every handler calls sendBroadcast on this Context; a few also use it for getPackageName or
	 * the default shared preferences. In the code shown it is written only on the first
	 * getInstance call, so a Context passed on any later call is ignored.
	 */
	public static Context mcontext;

	/**
	 * Read once when the class initializes. Every screenshot directory below is built from this
	 * value and does not follow any later change to external storage.
	 */
	private static final String BASE_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Screenshot directory used when appType is 0. The trailing slash matters because
	 * deleteOldImageFromScreenShotByDevice appends bare file names straight onto this string.
	 */
	private static final String P6SPRO_SCREEN_SHOT_BY_DEVICE_PATH = BASE_STORAGE_PATH + "/p2pviewcam/screenshotByDevice/";
	/**
	 * Screenshot directory used for any non-zero appType. It is built the same way as the previous
	 * constant, trailing slash included.
	 */
	private static final String P6SLITE_SCREEN_SHOT_BY_DEVICE_PATH = BASE_STORAGE_PATH + "/p6slite/screenshotByDevice/";


	/**
	 * Timestamp pattern for screenshot file names, with precision to the second. Two HTTP
	 * screenshots of the same device in the same second get the same name, and the second write
	 * replaces the first because the stream is opened without append.
	 */
	private static final String FORMAT_TIME_1 = "yyyy_MM_dd_HH_mm_ss";
	private static final String IMAGE_TYPE = ".jpg";// set screenshot type
	// 0: P6SPro, other: P6SLite
	public static int appType = 0;

	/**
	 * Lazily creates the shared instance and, on that first call only, stores the given Context in
	 * mcontext. Later calls return the same object and leave mcontext unchanged. The method is
	 * static synchronized, so two threads cannot both see manager as null and build two instances.
	 */
	public static synchronized SettingListener getInstance(Context mContext) {
		if (manager == null) {
			synchronized (SettingListener.class) {
				mcontext = mContext;
				manager = new SettingListener();
			}
		}
		return manager;
	}

	// 取得ret_auth
	@Override
	public void retAuth(String did, String message) {

		// optString returns an empty string for a missing key, so receivers get "" rather than
		// null for "result" or "DeviceShared" when the device leaves them out.
		try {
			JSONObject jObj = new JSONObject(message);
			String result = jObj.optString("auth");
			String deviceShared = jObj.optString("DeviceShared");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUTH");
			intent.putExtra("DID", did);
			intent.putExtra("result", result);
			intent.putExtra("DeviceShared", deviceShared);
			// Implicit broadcast with no package restriction. Only getEmailSetting, getChannelList
			// and getSetConfigByHttp limit their broadcasts to this app's package.
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 取得ret_auth V2
	@Override
	public void retAuthV2(String did, String message) {

		// Parses the same fields as retAuth but broadcasts under a separate action, so a receiver
		// can tell which of the two authentication requests is being answered.
		try {
			JSONObject jObj = new JSONObject(message);
			String result = jObj.optString("auth");
			String deviceShared = jObj.optString("DeviceShared");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_AUTHV2");
			intent.putExtra("DID", did);
			intent.putExtra("result", result);
			intent.putExtra("DeviceShared", deviceShared);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void message(String did, String data) {

	}

	@Override
	public void retMsgNotify(String did, String data) {
		// Forwards only the "result" field of the notification reply, together with the device id.
		try {
			JSONObject jObj = new JSONObject(data);
			String result = jObj.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_MSG_NOTIFY");
			intent.putExtra("DID", did);
			intent.putExtra("result", result);
			mcontext.sendBroadcast(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retGetFirewareDescList(String did, String data) {

	}

	@Override
	public void retModifyPwd(String did, String data) {
		// Passes the device's password-change result through as a plain string and does not
		// interpret it.
		try {
			JSONObject jObj = new JSONObject(data);
			String result = jObj.optString("result");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_MODIFY_PWD");
			intent.putExtra("DID", did);
			intent.putExtra("result", result);
			mcontext.sendBroadcast(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retDeviceInfo(String did, String data) {
		try {
			// Unlike the optString-everything handlers, this one copies only the keys actually
			// present. A field the device omits therefore has no extra at all, and getStringExtra
			// returns null for it rather than "".
			JSONObject jObj = new JSONObject(data);

			Intent intent = new Intent();

			intent.setAction("com.welteren.gcd10000.RET_DEVICEINFO");

			String key;
			// Walks the reply's own keys and copies only the seven names that are whitelisted; any
			// other key is dropped.
			for (@SuppressWarnings("rawtypes")
				Iterator i = jObj.keys(); i.hasNext(); ) {
				key = (String) i.next();

				if ("model".equals(key)) {
					intent.putExtra("model", jObj.optString("model"));
				} else if ("verdor".equals(key)) {
					intent.putExtra("verdor", jObj.optString("verdor"));
				} else if ("serial_no".equals(key)) {
					intent.putExtra("serial_no", jObj.optString("serial_no"));
				} else if ("channel".equals(key)) {
					intent.putExtra("channel", jObj.optString("channel"));
				} else if ("version".equals(key)) {
					intent.putExtra("version", jObj.optString("version"));
				} else if ("limit".equals(key)) {
					intent.putExtra("limit", jObj.optString("limit"));
				} else if ("dev_type".equals(key)) {
					intent.putExtra("dev_type", jObj.optString("dev_type"));
				}
			}

			// DID is added after the loop and is not one of the whitelisted keys, so the device's
			// reply cannot overwrite it.
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retDeviceCap(String did, String data) {
		try {
			// Capability flags are forwarded with the same present-keys-only rule as
			// retDeviceInfo, so an unsupported capability the device omits shows up as a missing
			// extra.
			JSONObject jObj = new JSONObject(data);

			Intent intent = new Intent();

			intent.setAction("com.welteren.gcd10000.RET_DEVICECAP");

			String key;
			for (@SuppressWarnings("rawtypes")
				Iterator localIterator = jObj.keys(); localIterator.hasNext();) {
				key = (String) localIterator.next();
				if ("sd".equals(key)) {
					intent.putExtra("sd", jObj.optString("sd"));
				} else if ("hdd".equals(key)) {
					intent.putExtra("hdd", jObj.optString("hdd"));
				} else if ("wifi".equals(key)) {
					intent.putExtra("wifi", jObj.optString("wifi"));
				} else if ("other".equals(key)) {
					intent.putExtra("other", jObj.optString("other"));
				} else if ("audio".equals(key)) {
					intent.putExtra("audio", jObj.optString("audio"));
				} else if ("two_way_audio".equals(key)) {
					intent.putExtra("two_way_audio", jObj.optString("two_way_audio"));
				} else if ("ptz".equals(key)) {
					intent.putExtra("ptz", jObj.optString("ptz"));
				} else if ("alarmin".equals(key)) {
					intent.putExtra("alarmin", jObj.optString("alarmin"));
				} else if ("alarmout".equals(key)) {
					intent.putExtra("alarmout", jObj.optString("alarmout"));
				} else if ("support_mask_for_realstream".equals(key)) {
					intent.putExtra("support_mask_for_realstream", jObj.optString("support_mask_for_realstream"));
				} else if ("support_alarm_push".equals(key)) {
					intent.putExtra("support_alarm_push", jObj.optString("support_alarm_push"));
				}
			}
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retOpenStream(String did, String data) {
		try {
			// Both "result" and "open stream" write into the same "result" extra. Whichever of the
			// two the key iterator yields last decides the value the receiver sees.
			JSONObject jObj = new JSONObject(data);

			Intent intent = new Intent();

			intent.setAction("com.welteren.gcd10000.RET_OPENSTREAM");
			intent.putExtra("DID", did);

			String key;
			for (@SuppressWarnings("rawtypes")
				Iterator localIterator = jObj.keys(); localIterator.hasNext();) {
				key = (String) localIterator.next();
				// These are separate if statements rather than else-if, but each key matches at
				// most one branch, so each iteration adds at most one extra.
				if ("channel".equals(key)) {
					intent.putExtra("channel", jObj.optString("channel"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", jObj.optString("result"));
				}
				if ("open stream".equals(key)) {
					// The device may report the outcome under "open stream" instead of "result";
					// both are normalized to the single extra name "result".
					intent.putExtra("result", jObj.optString("open stream"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retCloseStream(String did, String data) {
		try {
			// Mirrors retOpenStream. "close stream" and "result" both land in the "result" extra,
			// and the later key in iteration order wins.
			JSONObject jObj = new JSONObject(data);

			Intent intent = new Intent();

			intent.setAction("com.welteren.gcd10000.RET_CLOSESTREAM");
			intent.putExtra("DID", did);

			String key;
			for (@SuppressWarnings("rawtypes")
				Iterator localIterator = jObj.keys(); localIterator.hasNext();) {
				key = (String) localIterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", jObj.optString("channel"));
				}
				if ("close stream".equals(key)) {
					intent.putExtra("result", jObj.optString("close stream"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", jObj.optString("result"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retAudioStart(String did, String data) {
		try {
			// Same normalization as the stream handlers: "open audio" or "result", whichever comes
			// later, becomes the "result" extra.
			JSONObject jObj = new JSONObject(data);

			Intent intent = new Intent();

			intent.setAction("com.welteren.gcd10000.RET_AUDIOSTART");
			intent.putExtra("DID", did);

			String key;
			for (Iterator localIterator = jObj.keys(); localIterator.hasNext();) {
				key = (String) localIterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", jObj.optString("channel"));
				}
				if ("open audio".equals(key)) {
					intent.putExtra("result", jObj.optString("open audio"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", jObj.optString("result"));
				}
			}
			mcontext.sendBroadcast(intent);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void retAudioStop(String did, String data) {
		try {
			// "close audio" and "result" share the "result" extra in the same way as the
			// audio-start handler.
			JSONObject jObj = new JSONObject(data);

			Intent intent = new Intent();

			intent.setAction("com.welteren.gcd10000.RET_AUDIOSTOP");
			intent.putExtra("DID", did);

			String key;

			for (Iterator localIterator = jObj.keys(); localIterator.hasNext();) {
				key = (String) localIterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", jObj.optString("channel"));
				}
				if ("close audio".equals(key)) {
					intent.putExtra("result", jObj.optString("close audio"));
				}
				if ("result".equals(key)) {
					intent.putExtra("result", jObj.optString("result"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void retSnapshot(String did, byte[] data) {
		// The reply is either a JSON status message or a binary frame. A single Intent is filled
		// by whichever path applies and then broadcast once at the end.
		try {
			// get result
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SNAPSHOT");
			// Decodes the whole payload as UTF-8 only to inspect its first character. The binary
			// path passes on the original bytes, not this string.
			String re = new String(data, 0, data.length, "UTF-8");

			// A leading "{" is the only test that separates a JSON status from a frame, so a
			// binary payload whose first byte decodes to "{" would go down the JSON path.
			if (re.startsWith("{")) {
				JSONObject jsonObject = new JSONObject(re);
				intent.putExtra("result", jsonObject.optString("result"));
			} else {
				// binary frame data: decode and save the picture
				snapshot(did, data, intent);
			}

			// DID is added on both paths. If snapshot returned early or failed, the broadcast
			// still goes out, but without "result" and "channel".
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Parse the snapshot frame header, decode the frame and save it as an image.
	 */
	private void snapshot(String did, byte[] data, Intent intent) {
		// Reads a fixed header: bytes 0-1 hold the result, 2-3 the channel, 6-7 the frame type and
		// 12-15 the frame length, with the encoded frame starting at byte 48. A payload shorter
		// than 16 bytes makes arraycopy throw; the catch below logs it and leaves the intent
		// without extras.
		try {
			byte[] shortBytes = new byte[2];
			System.arraycopy(data, 0, shortBytes, 0, 2);
			// PublicFunction.getLong is called on the two-byte copy with the index range 0 to 1.
			// The same scratch array is then refilled for the channel and the frame type.
			int result = PublicFunction.getLong(shortBytes, 0, shortBytes.length - 1);
			System.arraycopy(data, 2, shortBytes, 0, 2);
			int channel = PublicFunction.getLong(shortBytes, 0, shortBytes.length - 1);
			// Bytes 4-5 and 8-11 of the header are skipped and never read.
			System.arraycopy(data, 6, shortBytes, 0, 2);
			int frameType = PublicFunction.getLong(shortBytes, 0, shortBytes.length - 1);
			byte[] intBytes = new byte[4];
			// The frame length comes from a separate four-byte buffer because it is wider than the
			// two-byte fields above it.
			System.arraycopy(data, 12, intBytes, 0, 4);
			int frameLength = PublicFunction.getLong(intBytes, 0, intBytes.length - 1);
			// Only frame type 2 is decoded and saved. Any other type goes straight to the result
			// and channel extras with no image written.
			if (frameType == 2) {
				// The frame must fit between the 48-byte header and the end of the payload. With
				// 1048 bytes of data, a length of 1000 passes and 1001 returns early, so arraycopy
				// never reads past the array.
				if (frameLength < 0 || frameLength > data.length - 48) {
					return;
				}
				byte[] frame = new byte[frameLength];
				System.arraycopy(data, 48, frame, 0, frameLength);
				int[] size = new int[4];
				// Fixed-size output buffer for the decoder. FfmpegIF.DecodingNew fills it and
				// writes the picture dimensions into size.
				byte[] decoded = new byte[4147200];
				// A negative return from the decoder counts as failure. The method then returns
				// before adding any extras.
				if (FfmpegIF.DecodingNew(decoded, frame, frame.length, size) < 0) {
					return;
				}
				// The product is computed in long so that a huge width times height cannot wrap
				// around in int and slip past the check against the decoder buffer.
				if (size[0] <= 0 || size[1] <= 0 || (long) size[0] * size[1] * 2 > decoded.length) {
					return;
				}
				// RGB_565 uses two bytes per pixel, so a 640 by 480 picture needs 640 × 480 × 2 =
				// 614400 bytes. Exactly that many bytes are copied out of the larger decoder
				// buffer.
				byte[] pixels = new byte[size[0] * size[1] * 2];
				System.arraycopy(decoded, 0, pixels, 0, pixels.length);
				// size[0] is used as the width and size[1] as the height, matching the order of
				// the pixel count checked above.
				Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.RGB_565);
				ByteBuffer buffer = ByteBuffer.wrap(pixels);
				bitmap.copyPixelsFromBuffer(buffer);
				((Buffer) buffer).rewind();
				// Pictures go into a per-user folder when a "USER_ID" preference is set. When it
				// is empty, userDir stays empty and the folder is SCREENSHOT_DIR itself.
				String userDir = PreferenceManager.getDefaultSharedPreferences(mcontext).getString("USER_ID", "");
				if (!DataType.isEmpty(userDir)) {
					userDir = "/" + userDir;
				}
				// The directory is created before saving. The file name is device id, underscore,
				// channel and ".jpg", so every snapshot of one device and channel gets the same
				// name.
				PublicFunction.createPath(ConstantsCore.SCREENSHOT_DIR + userDir + "/");
				PublicFunction.saveImageToGallery(mcontext, bitmap, ConstantsCore.SCREENSHOT_DIR + userDir + "/",
						did + "_" + channel + IMAGE_TYPE);
			}
			// Result and channel are sent as decimal strings so receivers read them the same way
			// as the JSON path's string extras.
			intent.putExtra("result", String.valueOf(result));
			intent.putExtra("channel", String.valueOf(channel));
		} catch (Exception e) {
			// Catches Exception, not only JSONException, so header, decode and file errors all end
			// here and retSnapshot still sends its broadcast.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void retGetDeviceTime(String did, String data) {
		try {
			// The device time is rebuilt into a Calendar only when the result is "ok". In every
			// other case the "time" extra is null.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DEVICETIME");
			String result = jsonObject.optString("result");

			Calendar time = null;

			// The device id goes out under both "deviceId" here and "DID" further down, so
			// receivers can use either key.
			intent.putExtra("deviceId", did);
			if ("ok".equals(result)) {

				time = Calendar.getInstance();

				String year = jsonObject.optString("year");
				String month = jsonObject.optString("month");
				String day = jsonObject.optString("day");
				String hour = jsonObject.optString("hour");
				String min = jsonObject.optString("minute");
				String second = jsonObject.optString("second");
				String zone = jsonObject.optString("tz_offset");
				// Calendar months count from zero, so the device's month "1" becomes 0, which is
				// January. A non-numeric field throws NumberFormatException here.
				time.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
						Integer.parseInt(day), Integer.parseInt(hour),
						Integer.parseInt(min), Integer.parseInt(second));
				/**
				 * setting zone
				 */
				TimeZone timeZone = time.getTimeZone();
				// tz_offset is taken as seconds and setRawOffset wants milliseconds. An offset of
				// "28800" becomes 28,800,000 ms, which is eight hours ahead of UTC.
				timeZone.setRawOffset(Integer.parseInt(zone) * 1000);
				time.setTimeZone(timeZone);
			}
			intent.putExtra("result", result);
			// Calendar is Serializable, so this resolves to putExtra(String, Serializable). A null
			// time is stored as a null extra.
			intent.putExtra("time", time);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}

	}

	@Override
	public void retSetDeviceTime(String did, String data) {
		try {
			// Forwards the device's answer to a set-time request, with no further parsing of the
			// reply.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DEVICETIME");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retGetDeviceQuality(String did, String data) {
		try {
			// Result and channel are always sent; the quality details are added only when the
			// result is "ok".
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DEVICEQUALITY");
			String result = jsonObject.optString("result");
			String channel = jsonObject.optString("channel");

			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			intent.putExtra("channel", channel);
			if ("ok".equals(result)) {
				// FieldUtils.convertBeanByJson maps the whole reply onto an ImageQualityVO, which
				// travels as the "imageQuality" extra.
				ImageQualityVO iqv = (ImageQualityVO) FieldUtils.convertBeanByJson(ImageQualityVO.class,
						jsonObject.toString());
				intent.putExtra("imageQuality", iqv);
				try {
					// When "video" is missing, optJSONObject returns null and the call on it
					// throws. The empty catch swallows that, leaving "quality" unset while the
					// rest of the broadcast still goes out.
					JSONObject videoj = jsonObject.optJSONObject("video");
					intent.putExtra("quality", videoj.optString("quality"));
				} catch (Exception e) {

				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retSetDeviceQuality(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DEVICEQUALITY");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);

			// Scans the keys instead of calling optString, so "channel" is added only when the
			// device actually sent it.
			@SuppressWarnings("rawtypes")
			Iterator localIterator1 = jsonObject.keys();
			while (localIterator1.hasNext()) {
				String key = (String) localIterator1.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", jsonObject.optString("channel"));
				}
			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void vRetGetDeviceStatus(String did, int status) {
		// Maps the raw status code onto this app's values: 0 becomes 1, and any other code, such
		// as 5 or -1, becomes 2.
		int s = 2; // 离线
		switch (status) {
			case 0: // 在线
				s = 1;
				break;
			default:
				break;
		}
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.GET_DEVICES_STATE");
		intent.putExtra("status", s);
		intent.putExtra("DID", did);
		mcontext.sendBroadcast(intent);
	}

	@Override
	public void retPTZCap(String did, String data) {
		try {
			// Renames the device's snake_case fields to camelCase extras, for example
			// max_preset_cnt to "maxPresetCnt". This broadcast carries no device id.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_CAP");
			String result = jsonObject.optString("result");
			String ptzSupport = jsonObject.optString("ptz_support");
			String homeSupport = jsonObject.optString("home_support");
			String maxPresetCnt = jsonObject.optString("max_preset_cnt");
			String maxTrackCnt = jsonObject.optString("max_track_cnt");
			String maxCruiseCnt = jsonObject.optString("max_cruise_cnt");
			intent.putExtra("result", result);
			intent.putExtra("ptzSupport", ptzSupport);
			intent.putExtra("homeSupport", homeSupport);
			intent.putExtra("maxPresetCnt", maxPresetCnt);
			intent.putExtra("maxTrackCnt", maxTrackCnt);
			intent.putExtra("maxCruiseCnt", maxCruiseCnt);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPTZNormal(String did, String data) {
		try {
			// "channel" is added only when the reply contains that key. As with the other PTZ
			// replies, no device id is attached.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_NORMAL");
			intent.putExtra("result", jsonObject.optString("result"));
			@SuppressWarnings("rawtypes")
			Iterator localIterator = jsonObject.keys();
			while (localIterator.hasNext()) {
				String key = (String) localIterator.next();
				if ("channel".equals(key)) {
					intent.putExtra("channel", jsonObject.optString("channel"));
				} 

			}
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPTZPreset(String did, String data) {
		try {
			// Forwards only the result of a preset command.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_PRESET");
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPTZTrack(String did, String data) {
		try {
			// Forwards only the result of a track command.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_TRACK");
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPTZCruise(String did, String data) {
		try {
			// Always adds "channel", as "" when the device omits it.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PTZ_CRUISE");
			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retGetRecordInfoByMonth(String did, String data) {
		try {
			// The device's "query_result" field is forwarded under the renamed extra
			// "queryResult"; its content is passed through unparsed.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_MONTH");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("queryResult", jsonObject.optString("query_result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retGetRecordinfoByDay(String did, String data) {
		try {

			// Handles a by-day recording query. The reply is parsed, turned into a list of
			// RecordListVO sorted by start time, and broadcast.
			int len = data.length();
			// Anything before the first "{" is discarded, so the message has to contain a "{". The
			// JSON object is parsed from there to the end of the string.
			String isname = data.substring(data.indexOf("{"), len); // skip anything before the JSON body
			JSONObject jsonObject = new JSONObject(isname);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
			String count = jsonObject.optString("count");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("count", count);
			ArrayList<RecordListVO> recordList = new ArrayList<RecordListVO>();
			// Records are read only when "count" is non-empty and parses to more than zero. "0" or
			// a missing count gives an empty list.
			if (!TextUtils.isEmpty(count) && (Integer.parseInt(count) > 0)) {
				JSONArray jsonArrays = jsonObject.optJSONArray("record_list");
				// The loop follows the array's real length, not the count. If count says 3 but
				// record_list holds two entries, two records are returned.
				int size = jsonArrays.length();
				for (int i = 0; i < size; i++) {
					JSONObject rd = jsonArrays.optJSONObject(i);
					recordList.add((RecordListVO) FieldUtils.convertBeanByJson(RecordListVO.class,
							rd.toString()));
				}
			}

			/**
			 * sort by start time
			 */
			if (!recordList.isEmpty()) {
				// Sorting is skipped for fewer than two records. Collections.sort is stable, so
				// records with equal start times keep the device's order.
				if (recordList.size() > 1) {
					Collections.sort(recordList, new Comparator<RecordListVO>() {
						@Override
						public int compare(RecordListVO lhs, RecordListVO rhs) {
							String st = lhs.getStart_time();
							String st2 = rhs.getStart_time();
							// convert strips spaces and colons and compares the results as
							// numbers, so every start_time must reduce to digits only.
							long start1 = convert(st);
							long start2 = convert(st2);
							if (start1 < start2) {
								return -1;
							} else if (start1 > start2) {
								return 1;
							} else {
								return 0;
							}
						}
					});
				}
			}

			// The ArrayList is put as a Serializable extra, so each RecordListVO must be
			// serializable for the broadcast to carry it.
			intent.putExtra("recordList", recordList);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retGetRecordinfoByDay(String did, String message,
									  DevRetCallback.GetRecordInfoByDayListener listener) {
		try {
			// Same parsing and sorting as the broadcast version, but the result reaches the caller
			// through listener.onSuccess. The intent built here is never sent.
			int len = message.length();
			String isname = message.substring(message.indexOf("{"), len); // skip anything before the JSON body
			JSONObject jsonObject = new JSONObject(isname);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORDINFO_BY_DAY");
			String count = jsonObject.optString("count");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("count", count);
			ArrayList<RecordListVO> recordList = new ArrayList<RecordListVO>();
			if (!TextUtils.isEmpty(count) && (Integer.parseInt(count) > 0)) {
				JSONArray jsonArrays = jsonObject.optJSONArray("record_list");
				int size = jsonArrays.length();
				for (int i = 0; i < size; i++) {
					JSONObject rd = jsonArrays.optJSONObject(i);
					recordList.add((RecordListVO) FieldUtils.convertBeanByJson(RecordListVO.class,
							rd.toString()));
				}
			}

			/**
			 * sort by start time
			 */
			if (!recordList.isEmpty()) {
				if (recordList.size() > 1) {
					Collections.sort(recordList, new Comparator<RecordListVO>() {
						@Override
						public int compare(RecordListVO lhs, RecordListVO rhs) {
							String st = lhs.getStart_time();
							String st2 = rhs.getStart_time();
							long start1 = convert(st);
							long start2 = convert(st2);
							if (start1 < start2) {
								return -1;
							} else if (start1 > start2) {
								return 1;
							} else {
								return 0;
							}
						}
					});
				}
			}

			intent.putExtra("recordList", recordList);
			// The list may be empty, for example when count is "0". An empty list still counts as
			// success.
			listener.onSuccess(recordList);

		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
			// onFail is called only for JSONException. Other exceptions leave without either
			// listener callback.
			listener.onFail();
		}
	}

	/**
	 * Turns a time string into a number by removing spaces and colons.
	 */
	private long convert(String str) {
		// Removing spaces and colons turns "08:05:00" into "080500", which Long.parseLong reads as
		// 80500. Any other character left in the string makes parseLong throw
		// NumberFormatException.
		str = str.replace(" ", "");
		str = str.replace(":", "");
		return Long.parseLong(str);
	}

	@Override
	public void retPlaybackStart(String did, String data) {
		try {
			// The playback start, speed, manage-channel, seek and close handlers forward only
			// "result" and attach no device id.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_START");
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackSpeed(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_SPEED");
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackManageChannel(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_MANAGE_CHANNEL");
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackSeek(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_SEEK");
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackClose(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_CLOSE");
			intent.putExtra("result", jsonObject.optString("result"));
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retPlaybackPause(String did, String data) {
		try {

			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_PLAYBACK_PAUSE");
			intent.putExtra("result", jsonObject.optString("result"));
			// Of the playback handlers, only pause adds the device id.
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@SuppressLint("UseSparseArrays")
	@Override
	public void retGetRecordSchedule(String did, String data) {
		// Non-"ok" replies are broadcast with just result and DID. Only a successful reply carries
		// channel, stream settings and the per-day schedule.
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_RECORD_SCHEDULE");
			String result = jsonObject.optString("result");

			intent.putExtra("result", result);
			intent.putExtra("DID", did);

			if (!"ok".equals(result)) {
				mcontext.sendBroadcast(intent);
				return;
			}

			intent.putExtra("channel", jsonObject.optString("channel"));

			@SuppressWarnings("rawtypes")
			Iterator localIterator = jsonObject.keys();
			// Copies switch, streamformat and streamtype only when present. The "schedule" branch
			// does nothing because the array is read separately below.
			while (localIterator.hasNext()) {
				String key = localIterator.next().toString();
				if ("switch".equals(key)) {
					intent.putExtra("switch", jsonObject.optString(key));
				} else if ("streamformat".equals(key)) {
					intent.putExtra("streamformat", jsonObject.optString(key));
				} else if ("streamtype".equals(key)) {
					intent.putExtra("streamtype", jsonObject.optString(key));
				} else if ("schedule".equals(key)) {
				}
			}

			// Written again unconditionally, so a "streamtype" extra always exists, as "" when the
			// device omits it.
			intent.putExtra("streamtype",
					jsonObject.optString("streamtype"));

			// Each entry pairs a numeric "day" with a "time" string. A non-numeric day makes
			// Integer.parseInt throw.
			JSONArray jsonArray = jsonObject.optJSONArray("schedule");
			int len = jsonArray.length();
			Map<Integer, String> map = new HashMap<Integer, String>();
			for (int i = 0; i < len; i++) {
				JSONObject jobj = jsonArray.optJSONObject(i);
				String time = jobj.optString("time");
				int day = Integer.parseInt(jobj.optString("day"));

				// Keys are unique, so a repeated day keeps its last entry: entries for day 1 with
				// times "a" and then "b" end up as {1: "b"}.
				map.put(day, time);
			}

			// The cast picks the putExtra overload for Serializable; HashMap is serializable while
			// the Map interface is not.
			intent.putExtra("schedule", (HashMap<Integer, String>) map);

			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retSetRecordSchedule(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_RECORD_SCHEDULE");

			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retGetIRcutSetting(String did, String data) {
		try {
			// Only an "ok" reply carries mode and time window; anything else is broadcast with
			// result and DID alone.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_IRCUT_SETTING");
			String result = jsonObject.optString("result");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);

			if (!"ok".equals(result)) {
				mcontext.sendBroadcast(intent);
				return;
			}

			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("mode", jsonObject.optString("mode"));

			String start_hour = jsonObject.optString("start_hour");
			String start_min = jsonObject.optString("start_min");
			String stop_hour = jsonObject.optString("stop_hour");
			String stop_min = jsonObject.optString("stop_min");

			// The parts are joined with no zero-padding: start_hour "7" and start_min "5" become
			// "7:5". Missing fields become just ":".
			StringBuffer buffer = new StringBuffer()
					.append(start_hour).append(":").append(start_min);
			StringBuffer buffer2 = new StringBuffer()
					.append(stop_hour).append(":").append(stop_min);

			intent.putExtra("startTime", buffer.toString());
			intent.putExtra("endTime", buffer2.toString());
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retSetIRcutSetting(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_IRCUT_SETTING");

			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retGetSDcardInfo(String did, String data) {
		// Card details are sent only when the result is "ok". They stay as the device's strings
		// and are not parsed into numbers.
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_INFO");
			String result = jsonObject.optString("result");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);

			if (!"ok".equals(result)) {
				mcontext.sendBroadcast(intent);
				return;
			}

			intent.putExtra("sdcard_token", jsonObject.optString("sdcard_token"));
			intent.putExtra("sdcard_name", jsonObject.optString("sdcard_name"));
			intent.putExtra("total", jsonObject.optString("total"));
			intent.putExtra("available", jsonObject.optString("available"));
			intent.putExtra("status", jsonObject.optString("status"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retFormatSDcard(String did, String data) {
		try {
			// Forwards the result of the format command. Formatting progress comes separately
			// through retGetSDcardFormattingProcess.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_FORMAT_SDCARD");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retGetSDcardFormattingProcess(String did, String data) {
		try {
			// "process" is passed through as the device's string, with no numeric parsing.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_SDCARD_FORMATTING_PROCESS");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("process", jsonObject.optString("process"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);

		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retTooManyClient(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.TOO_MANY_CLIENT");
			// This reply carries its status under "error", which is forwarded under the common
			// extra name "result".
			intent.putExtra("result", jsonObject.optString("error"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void resumeFactory(String did, String data) {
		try {
			// Forwards the device's result for the factory-reset request with its device id.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_RESUME_FACTORY");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void startTalk(String did, String data) {
		try {
			// startTalk, speak and stopTalk each forward only the device's result and id, under
			// three separate actions.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_START_TALK");
			intent.putExtra("result",
					jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retLocalPlaybackFinish() {
		// Carries no data or device id, only the action.
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.LOCAL_PLAYBACK_FINISH");
		mcontext.sendBroadcast(intent);
	}

	@Override
	public void speak(String did, String data) {
		try {
			// Same shape as startTalk under the RET_SPEAK action.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SPEAK");
			intent.putExtra("result",
					jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void stopTalk(String did, String data) {
		try {
			// Same shape as startTalk under the RET_STOP_TALK action.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_STOP_TALK");
			intent.putExtra("result",
					jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getMirrorMode(String did, String data) {
		try {
			// Forwards the mirror mode as the device's string, without interpreting it.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_MIRROR_MODE");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("mode", jsonObject.optString("mode"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setMirrorMode(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_MIRROR_MODE");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getEmailSetting(String did, String data) {
		try {
			// Builds an EmailVO from the nested "email" and "action" objects. This handler sends
			// no "result" extra.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");

			JSONObject jsonObject2 = jsonObject.optJSONObject("email");
			// A missing "email" object is replaced by an empty one, so every email field becomes
			// "" instead of failing.
			if (jsonObject2 == null) {
				jsonObject2 = new JSONObject();
			}

			String enable = jsonObject2.optString("enable");
			String host = jsonObject2.optString("host");
			String port = jsonObject2.optString("port");
			String auth_enable = jsonObject2.optString("auth_enable");
			String security = jsonObject2.optString("security");
			String sender_addr = jsonObject2.optString("sender_addr");
			String sender_psw = jsonObject2.optString("sender_psw");
			String receiver_1 = jsonObject2.optString("receiver_1");
			String receiver_2 = jsonObject2.optString("receiver_2");
			String receiver_3 = jsonObject2.optString("receiver_3");

			JSONObject jsonObject3 = jsonObject.optJSONObject("action");
			// The same fallback applies to "action": attach_snapshot and interval become "" when
			// it is absent.
			if (jsonObject3 == null) {
				jsonObject3 = new JSONObject();
			}

			String attach_snapshot = jsonObject3.optString("attach_snapshot");
			String interval = jsonObject3.optString("interval");

			EmailVO emailVO = new EmailVO(enable, host, port, auth_enable,
					security, sender_addr, sender_psw, receiver_1, receiver_2,
					receiver_3, attach_snapshot, interval);
			intent.putExtra("email", emailVO);
			// Restricting the broadcast to this app's package keeps the email settings, including
			// sender_psw, from reaching other apps' receivers.
			intent.setPackage(mcontext.getPackageName());
			intent.setAction("com.welteren.gcd10000.RET_GET_EMAIL_SETTING");
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setEmailSetting(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_EMAIL_SETTING");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void enterAPMode(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_ENTER_AP_MODE");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getNetcfg(String did, String data) {
		try {
			// A missing "result" key counts as "ok", so a reply that only lists network cards is
			// still taken as success.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_NETCFG");
			@SuppressWarnings("rawtypes")
			Iterator localIterator = jsonObject.keys();
			String result = "ok";
			while (localIterator.hasNext()) {
				String key = (String) localIterator.next();
				// Stops at the first "result" key; the remaining keys are not scanned.
				if ("result".equals(key)) {
					result = jsonObject.optString("result");
					break;
				}
			}
			intent.putExtra("result", result);

			if (!"ok".equals(result)) {
				intent.putExtra("DID", did);
				mcontext.sendBroadcast(intent);
				return;
			}

			// Each entry of "netcard" becomes a NetworkVO. On a successful reply the array is
			// expected to be present.
			JSONArray jsonArray = jsonObject.optJSONArray("netcard");
			ArrayList<NetworkVO> list = new ArrayList<NetworkVO>();
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jobj = jsonArray.optJSONObject(i);
				// Entries that are not JSON objects are skipped rather than added as empty
				// records.
				if (jobj != null) {

					String type = jobj.optString("type");
					String dhcp = jobj.optString("dhcp");
					String ip = jobj.optString("ip");
					String netmask = jobj.optString("netmask");
					String gw = jobj.optString("gw");
					String mac = jobj.optString("mac");
					String dns1 = jobj.optString("dns1");
					String dns2 = jobj.optString("dns2");

					list.add(new NetworkVO(type, dhcp, ip, netmask, gw, mac,
							dns1, dns2));
				}
			}
			intent.putExtra("network", (ArrayList<NetworkVO>) list);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setNetcfg(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_NETCFG");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getWifiInfo(String did, String data) {
		try {
			// Forwards the result, MAC, SSID and the device's "random" value as strings.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String mac = jsonObject.optString("mac");
			String ssid = jsonObject.optString("ssid");
			String random = jsonObject.optString("random");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
			intent.putExtra("result", result);
			intent.putExtra("mac", mac);
			intent.putExtra("ssid", ssid);
			intent.putExtra("random", random);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setWifiInfo(String did, String data) {
		try {
			// Reads the same four fields as getWifiInfo, for the answer to a set request.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String mac = jsonObject.optString("mac");
			String ssid = jsonObject.optString("ssid");
			String random = jsonObject.optString("random");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_WIFI_INFO");
			intent.putExtra("result", result);
			intent.putExtra("mac", mac);
			intent.putExtra("ssid", ssid);
			intent.putExtra("random", random);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getAPList(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			JSONArray jsonArray = jsonObject.optJSONArray("ap_list");
			ArrayList<APListVO> list = new ArrayList<APListVO>();
			// A missing "ap_list" is treated as an empty array, so the broadcast still goes out,
			// with an empty list.
			int len = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < len; ++i) {
				JSONObject jsonObject2 = jsonArray.optJSONObject(i);
				String ssid = jsonObject2.optString("ssid");
				String signal = jsonObject2.optString("signal");

				// Access points with an empty SSID are dropped; each remaining one becomes an
				// APListVO.
				if (!TextUtils.isEmpty(ssid)) {
					APListVO vo = new APListVO(ssid, signal);
					list.add(vo);
				}
			}
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_AP_LIST");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			intent.putExtra("apList", (ArrayList<APListVO>) list);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void remoteReboot(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Forwards the device's result for the reboot request with its id.
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getNetcardInfo(String did, String data) {
		try {
			// The device's "AP_mode" field is forwarded as the "apMode" extra and "netcard_type"
			// as "netcardType".
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String netcardType = jsonObject.optString("netcard_type");
			String APMode = jsonObject.optString("AP_mode");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_NETWORK_INFO");
			intent.putExtra("result", result);
			intent.putExtra("netcardType", netcardType);
			intent.putExtra("apMode", APMode);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getMotion(String did, String data) {
		try {
			// Sensitivity is passed on as the device's string, with no range check.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String channel = jsonObject.optString("channel");
			String sensitivity = jsonObject.optString("sensitivity");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_MOTION");
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("sensitivity", sensitivity);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setMotion(String did, String data) {
		try {
			// Forwards the result of a motion-setting change along with the channel and device id.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String channel = jsonObject.optString("channel");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_MOTION");
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getDST(String did, String data) {
		try {
			// Copies every daylight-saving field under its own key name. All of them stay strings,
			// and "" is used for any field the device leaves out.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String begin_month = jsonObject.optString("begin_month");
			String begin_week = jsonObject.optString("begin_week");
			String begin_week_day = jsonObject.optString("begin_week_day");
			String begin_hour = jsonObject.optString("begin_hour");
			String begin_minute = jsonObject.optString("begin_minute");
			String begin_second = jsonObject.optString("begin_second");
			String end_month = jsonObject.optString("end_month");
			String end_week = jsonObject.optString("end_week");
			String end_week_day = jsonObject.optString("end_week_day");
			String end_hour = jsonObject.optString("end_hour");
			String end_minute = jsonObject.optString("end_minute");
			String end_second = jsonObject.optString("end_second");
			String adjust_minutes = jsonObject.optString("adjust_minutes");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_DST");
			intent.putExtra("begin_month", begin_month);
			intent.putExtra("begin_week", begin_week);
			intent.putExtra("begin_week_day", begin_week_day);
			intent.putExtra("begin_hour", begin_hour);
			intent.putExtra("begin_minute", begin_minute);
			intent.putExtra("begin_second", begin_second);
			intent.putExtra("end_month", end_month);
			intent.putExtra("end_week", end_week);
			intent.putExtra("end_week_day", end_week_day);
			intent.putExtra("end_hour", end_hour);
			intent.putExtra("end_minute", end_minute);
			intent.putExtra("end_second", end_second);
			intent.putExtra("adjust_minutes", adjust_minutes);
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setDST(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Forwards the device's result for a daylight-saving update.
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_DST");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getOSD(String did, String message) {
		try {
			// Forwards every OSD field as a string under the device's own key names, coordinates
			// included, with no numeric parsing.
			JSONObject jsonObject = new JSONObject(message);
			String result = jsonObject.optString("result");
			String channel = jsonObject.optString("channel");
			String osdNameShow = jsonObject.optString("osd_name_show");
			String osdNameText = jsonObject.optString("osd_name_text");
			String osdNameX = jsonObject.optString("osd_name_x");
			String osdNameY = jsonObject.optString("osd_name_y");
			String osdTimeShow = jsonObject.optString("osd_time_show");
			String osdTimeX = jsonObject.optString("osd_time_x");
			String osdTimeY = jsonObject.optString("osd_time_y");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_OSD");
			intent.putExtra("osd_name_show", osdNameShow);
			intent.putExtra("osd_name_text", osdNameText);
			intent.putExtra("osd_name_x", osdNameX);
			intent.putExtra("osd_name_y", osdNameY);
			intent.putExtra("osd_time_show", osdTimeShow);
			intent.putExtra("osd_time_x", osdTimeX);
			intent.putExtra("osd_time_y", osdTimeY);
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setOSD(String did, String data) {
		try {
			// Forwards the result of an OSD change along with the channel.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String channel = jsonObject.optString("channel");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_OSD");
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getCodecCfg(String did, String data) {
		try {
			// Result, channel and which_stream are always sent; the seven video fields are added
			// only when a "video" object comes back.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String channel = jsonObject.optString("channel");
			String which_stream = jsonObject.optString("which_stream");

			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_CODEC_CFG");
			JSONObject videoObject = jsonObject.optJSONObject("video");
			// The video fields are added only when DataType.isEmpty reports the object as
			// non-empty; otherwise those extras are simply missing.
			if (!DataType.isEmpty(videoObject)) {
				String codec = videoObject.optString("codec");
				String only_video = videoObject.optString("only_video");
				String resolution = videoObject.optString("resolution");
				String fps = videoObject.optString("fps");
				String bitrate_type = videoObject.optString("bitrate_type");
				String picture_quality_when_vbr = videoObject.optString("picture_quality_when_vbr");
				String bitrate_when_cbr = videoObject.optString("bitrate_when_cbr");

				intent.putExtra("codec", codec);
				intent.putExtra("only_video", only_video);
				intent.putExtra("resolution", resolution);
				intent.putExtra("fps", fps);
				intent.putExtra("bitrate_type", bitrate_type);
				intent.putExtra("picture_quality_when_vbr", picture_quality_when_vbr);
				intent.putExtra("bitrate_when_cbr", bitrate_when_cbr);
			}

			intent.putExtra("which_stream", which_stream);

			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setCodecCfg(String did, String data) {
		try {
			// Forwards the result of a codec change along with the channel.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String channel = jsonObject.optString("channel");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_CODEC_CFG");
			intent.putExtra("result", result);
			intent.putExtra("channel", channel);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getVencPrompt(String did, String data) {
		try {
			// The "switch" field is held in _switch only because switch is a reserved word in
			// Java.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String _switch = jsonObject.optString("switch");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_GET_VENC_PROMPT");
			intent.putExtra("result", result);
			intent.putExtra("switch", _switch);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setVencPrompt(String did, String data) {
		try {
			// Forwards the device's result for a prompt-setting change.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.RET_SET_VENC_PROMPT");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getDeviceVersion(String did, String data) {
		try {
			// Forwards the version and update fields as strings; no versions are compared here.
			// The action has no RET_ prefix.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			String isSTAmode = jsonObject.optString("isSTAmode");
			String boardVersion = jsonObject.optString("boardVersion");
			String serverVersion = jsonObject.optString("serverVersion");
			String isUpdate = jsonObject.optString("isUpdate");
			String random = jsonObject.optString("random");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.GET_DEVICE_VERSION");
			intent.putExtra("result", result);
			intent.putExtra("isSTAmode", isSTAmode);
			intent.putExtra("boardVersion", boardVersion);
			intent.putExtra("serverVersion", serverVersion);
			intent.putExtra("isUpdate", isUpdate);
			intent.putExtra("random", random);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setDeviceUpdate(String did, String data) {
		try {
			// Forwards only the result of the update request with the device id.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.SET_DEVICE_UPDATE");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getLight(String did, String data) {
		try {
			// Forwards the light's channel and switch state as strings.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.GET_LIGHT");
			intent.putExtra("result", result);
			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("switch", jsonObject.optString("switch"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setLight(String did, String data) {
		try {
			// Forwards the result of a light change along with the channel.
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.SET_LIGHT");
			intent.putExtra("channel", jsonObject.optString("channel"));
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getChannelList(String did, String data) {
		try {
			// Turns each entry of "list" into a ChannalInfo; a missing list gives an empty one.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			List<ChannalInfo> list = new ArrayList<ChannalInfo>();
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			int size = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				String uid = object.optString("uid");
				String ipcAddress = object.optString("ipc_address");
				String ch = object.optString("ch");
				String port = object.optString("port");
				String username = object.optString("username");
				String psw = object.optString("password");
				String proto = object.optString("proto");
				// The device's reply carries no status here, so every entry starts as "disabled".
				// Live states come separately from getChanelStatusList.
				String status = "disabled";
				// The first constructor argument is the entry's position counted from one, so the
				// third entry gets "3" whatever its "ch" value is.
				ChannalInfo c = new ChannalInfo(String.valueOf((i + 1)), uid,
						ipcAddress, ch, port, username, psw, proto, status);
				list.add(c);
			}

			Intent intent = new Intent();
			// The List is cast to Serializable to pick that putExtra overload. The ArrayList and
			// the ChannalInfo items must be serializable for the broadcast to carry them.
			intent.putExtra("list", (Serializable) list);
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			intent.setAction("com.welteren.gcd10000.GET_FRONT_DEVICE_LIST");
			// The broadcast is limited to this app's package because the entries carry usernames
			// and passwords.
			intent.setPackage(mcontext.getPackageName());
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void setChannelList(String did, String data) {
		try {
			// Forwards the device's result for a channel-list change.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.SET_FRONT_DEVICE_LIST");
			intent.putExtra("result", result);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getChanelStatusList(String did, String data) {
		try {
			// Pairs each channel number with its status string. The broadcast carries only the
			// list and DID, not the parsed result.
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			List<ChannelStatus> list = new ArrayList<ChannelStatus>();
			JSONArray jsonArray = jsonObject.optJSONArray("list");
			int size = jsonArray == null ? 0 : jsonArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject object = jsonArray.optJSONObject(i);
				if (object != null) {
					String ch = object.optString("ch");
					String status = object.optString("status");
					ChannelStatus c = new ChannelStatus(ch, status);
					list.add(c);
				} else {
					// Entries that are not objects are logged by index and left out, so the list
					// can be shorter than the array.
					Log.e("Test_getChannelStatus2", " " + i + "is  null");
				}
			}
			Intent intent = new Intent();
			intent.putExtra("list", (Serializable) list);
			intent.putExtra("DID", did);
			intent.setAction("com.welteren.gcd10000.GET_FRONT_DEVICE_STATUS_LIST");
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getDetectedDeviceList(String did, String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			String result = jsonObject.optString("result");
			List<Object> list = new ArrayList<Object>();

		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getSetConfigByHttp(String deviceId, String http, String tag) {
		// "result" is always "ok" because this callback receives no device status. The HTTP text
		// and tag pass through unchanged, restricted to this app's package.
		Intent intent = new Intent();
		intent.putExtra("result", "ok");
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("http", http);
		intent.putExtra("tag", tag);
		intent.setAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
		intent.setPackage(mcontext.getPackageName());
		mcontext.sendBroadcast(intent);
	}

	@Override
	public void retRemoteImageDownloadFinish() {
		// Signals that a remote image download has finished; the broadcast carries no data or
		// device id.
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");
		mcontext.sendBroadcast(intent);
	}

	@Override
	public void retStartDownload(String did, String data) {
		// The raw reply is logged in full before parsing.
		Log.e("test_fileDownload", "retStartDownload  " + did + "  " + data
				+ "  ");
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			intent.setAction("com.welteren.gcd10000.START_DOWNLOAD");
			// Task id and file size stay strings; file_size is not parsed into a number here.
			String result = jsonObject.optString("result");
			String task_id = jsonObject.optString("task_id");
			String file_size = jsonObject.optString("file_size");
			intent.putExtra("result", result);
			intent.putExtra("task_id", task_id);
			intent.putExtra("file_size", file_size);
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retDownload(String did, String data) {
		Log.e("test_fileDownload", "retDownload  " + did + "  " + data + "  ");
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			// Forwards the result of one download step with the device id.
			intent.setAction("com.welteren.gcd10000.DOWNLOAD");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void retStopDownload(String did, String data) {
		Log.e("test_fileDownload", "retStopDownload  " + did + "  " + data + "  ");
		try {
			JSONObject jsonObject = new JSONObject(data);
			Intent intent = new Intent();
			// Forwards the result of stopping a download with the device id.
			intent.setAction("com.welteren.gcd10000.STOP_DOWNLOAD");
			intent.putExtra("result", jsonObject.optString("result"));
			intent.putExtra("DID", did);
			mcontext.sendBroadcast(intent);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	@Override
	public void getScreenShotByHttp(final String deviceId, final byte[] camData, final int offset, final int length) {
		// Deletes one earlier screenshot of this device before writing the new one, so the folder
		// holds roughly one screenshot per device.
		deleteOldImageFromScreenShotByDevice(deviceId);
		// first clean old image. then create new name to save snapshot;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try {
			// Opened without append, so a name that already exists, for example from the same
			// second, is overwritten.
			fos = new FileOutputStream(getScreenShotName(deviceId), false);
			bos = new BufferedOutputStream(fos);
			// Writes only the slice that starts at offset and runs for length bytes. Offset plus
			// length must stay within camData.
			bos.write(camData, offset, length);
			bos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			// Closing the buffered stream also closes the FileOutputStream it wraps, so there is
			// no separate close for fos.
			if (bos!=null){
				try {
					bos.close();
				}catch (IOException e){
					e.printStackTrace();
				}
			}
		}
		// The broadcast is sent even when writing failed, so receivers cannot tell from it whether
		// the file exists.
		Intent intent = new Intent();
		intent.setAction("com.welteren.gcd10000.RET_SCREENSHOT_BY_HTTP");
		intent.putExtra("DID", deviceId);
		mcontext.sendBroadcast(intent);
	}


	
	
	/**
	 * Creates the directory, parents included, when it is missing, and returns its absolute path.
	 * java.io.File drops the trailing slash of the constant.
	 */
	private static final String getParentPath(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	
	/**
	 * set screenShotName
	 * 
	 * @param deviceId
	 * @return
	 */
	private static final String getScreenShotName(String deviceId) {
		// appType 0 picks the P6SPRO_SCREEN_SHOT_BY_DEVICE_PATH folder and any other value the
		// P6SLITE one. Because getParentPath drops the trailing slash, exactly one separator is
		// added back here.
		String pp = appType == 0 ? getParentPath(P6SPRO_SCREEN_SHOT_BY_DEVICE_PATH)
				: getParentPath(P6SLITE_SCREEN_SHOT_BY_DEVICE_PATH);
		StringBuffer sb = new StringBuffer();
		sb.append(pp).append("/").append(deviceId).append("_snapshot")
				.append(getFormatTime1()).append(IMAGE_TYPE);
		return sb.toString();
	}
	
	/**
	 * current time
	 * 
	 * @return
	 */
	private static final String getFormatTime1() {
		// A new SimpleDateFormat is built on each call, because the class is not thread-safe and
		// cannot be shared safely between threads.
		return new SimpleDateFormat(FORMAT_TIME_1).format(new Date());
	}

	/**
	 * delete old screenShot
	 * 
	 * @param deviceId
	 */
	private static final void deleteOldImageFromScreenShotByDevice(
			String deviceId) {
		// Lists the bare file names in the appType folder. The method returns quietly when the
		// folder does not exist or cannot be listed.
		String[] filepaths = appType == 0 ? getFileListByDir(P6SPRO_SCREEN_SHOT_BY_DEVICE_PATH)
				: getFileListByDir(P6SLITE_SCREEN_SHOT_BY_DEVICE_PATH);
		if (filepaths == null)
			return;
		for (String filepath : filepaths) {
			// Matches on the name prefix, which is where getScreenShotName puts the device id.
			if (!filepath.startsWith(deviceId)) {
				continue;
			}
			String mPath = appType == 0 ? P6SPRO_SCREEN_SHOT_BY_DEVICE_PATH : P6SLITE_SCREEN_SHOT_BY_DEVICE_PATH;
			deleteImageByPath(mPath + filepath);
			// Stops after the first match, so at most one file is removed per call. Which one
			// depends on File.list order, which is not specified.
			break;
		}
	}

	/**
	 * Get the name of the file in the folder
	 * 
	 * @param dirPath
	 * @return return file`s name
	 */
	private static final String[] getFileListByDir(String dirPath) {
		// Returns null for a missing directory. File.list itself can also return null, and callers
		// must handle both cases.
		File dir = new File(dirPath);
		if (!dir.exists()) {
			return null;
		}
		return dir.list();
	}

	/**
	 * delete image by path
	 * 
	 * @param path
	 */
	private static final void deleteImageByPath(String path) {
		// The result of delete is ignored, so a file that could not be removed stays without any
		// error being reported.
		File file = new File(path);
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	@Override
	public void getUpgradeStatus(String deviceId, String data) {
	}

	@Override
	public void startUpgrade(String deviceId, String data) {
	}

	@Override
	public void stopUpgrade(String deviceId, String data) {

	}

}
