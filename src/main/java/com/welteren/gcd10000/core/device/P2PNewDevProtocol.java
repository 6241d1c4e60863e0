/*
 * Drives network video devices through Protocol_APIs. It logs in to a device, keeps one
 * DeviceSession per device id, and opens live streams, history playback, PTZ moves, quality
 * changes and two-way talk, most of them on DevicesManage's cachedThreadPool with results reported
 * through mSettingListenerByProtocol. Incoming frames arrive in readStream and go into one
 * ProtocolDecodeThread per "did_channel" key. streamKeys maps a stream handle to its key, and
 * streamLocations, shared with P2PNewDev, maps the key to one of 16 decoder slots. Audio from
 * every source goes through one ByteQueue to the single ProtocolAudioThread that init starts, and
 * init must run before any stream is opened because it supplies both location maps. Local
 * recordings are played by a reader thread that feeds a paced decode thread and a separate audio
 * thread.
 */
package com.welteren.gcd10000.core.device;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.util.Logger;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.protocol.Protocol_APIs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that owns every device session, the routing maps for stream frames, and the flags
 * shared between caller threads and its worker threads.
 */
public class P2PNewDevProtocol {
    private static final String logTag = "P2PNewDevProtocol";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static P2PNewDevProtocol instance;
    /**
     * Keyed by device id; an entry exists only after a login succeeded, and nearly every method
     * treats its absence as "not logged in".
     */
    public ConcurrentHashMap<String, DeviceSession> devices = new ConcurrentHashMap<>();
    /**
     * Maps "did_channel" (or "did_recordId" for playback) to a decoder slot in the range 0..15;
     * stays null until init copies the map from P2PNewDev.
     */
    public ConcurrentHashMap<String, Integer> streamLocations;
    /**
     * Maps a stream handle returned by Protocol_APIs to its "did_channel" key; readStream drops
     * any frame whose handle has no entry here.
     */
    public ConcurrentHashMap<Integer, String> streamKeys = new ConcurrentHashMap<>(16);
    /**
     * Holds the "location" entry, the slot where allocateLocation starts its next search; null
     * until init.
     */
    public ConcurrentHashMap<String, Integer> locationCounters;
    /**
     * One decode thread per stream key, created on the first frame in readStream and stopped in
     * releaseStreamLocation.
     */
    public ConcurrentHashMap<String, ProtocolDecodeThread> decodeThreads = new ConcurrentHashMap<>(16);
    /**
     * True while a history stream is open; it changes decode pacing, buffer sizes, audio gating
     * and G.711 frame splitting.
     */
    private boolean playbackActive = false;
    /**
     * Set after a successful playbackSeek; the decode thread clears it and throws away the frames
     * it cached from before the seek.
     */
    private boolean playbackSeekPending = false;
    /**
     * Read by the decode thread during playback: while true, cached frames are held and not
     * decoded.
     */
    public boolean m_isPlaybackPauseByUser = false;
    /**
     * Single audio queue filled by feedAudio and feedTalkAudio and drained by ProtocolAudioThread.
     */
    private ByteQueue audioBuffer = new ByteQueue();
    /**
     * Loop flag for ProtocolAudioThread; stopThread clears it.
     */
    private boolean audioThreadRunning = false;
    /**
     * While true during playback, feedAudio discards all audio; playbackStart sets it so audio
     * stays off until setPlaybackPaused(false).
     */
    private boolean playbackPaused = false;
    /**
     * While true and no playback is open, feedAudio discards live audio.
     */
    public boolean liveStreamActive = true;
    /**
     * Handle whose audio feedAudio accepts; -1 means none, which is also the only state in which
     * feedTalkAudio queues data.
     */
    private int audioStreamHandle = -1;
    private boolean audioTrackStarted = false;
    private ProtocolAudioThread audioPlayThread = null;
    private AudioTrack audioTrack = null;
    /**
     * Set by the PTZ worker for the length of one move so that ptzNormal refuses overlapping
     * moves.
     */
    private boolean ptzBusy = false;
    /**
     * Device ids with a login under way, so that repeated login calls for the same id start only
     * one attempt.
     */
    private ConcurrentHashMap<String, Integer> pendingLogins = new ConcurrentHashMap<>(16);
    /**
     * Non-null while a local file is being played; releaseThreads resets it, and
     * startLocalPlayback does nothing while it is set.
     */
    LocalFileReadThread localPlayThread = null;
    /**
     * Listeners for local file playback, keyed "did_channel" and matched by substring in
     * LocalPlaybackThread.dispatchFrame.
     */
    private ConcurrentHashMap<String, IAVListener> localAVListeners = new ConcurrentHashMap<>();
    /**
     * Polled by LocalFileReadThread, which clears it once it has acted on it.
     */
    private boolean localStopRequested = false;
    private boolean localPaused = false;
    private boolean localAudioEnabled = false;
    /**
     * Target second for a local seek, matched exactly against tv_sec; -1 means no seek is
     * requested.
     */
    private int localSeekTime = -1;
    /**
     * While true the local reader keeps emptying the video and audio queues and waits.
     */
    private boolean localSeekPending = false;
    private ByteQueue localAudioBuffer = new ByteQueue();
    private OnMp4ConvertOver mp4ConvertListener;
    private SendAudioThread talkThread = null;
    /**
     * Loop flag for SendAudioThread; stopTalk clears it to end the capture loop.
     */
    private boolean talking = false;
    /**
     * Toggled by speak; microphone data is sent and talk audio is queued only while it is true.
     */
    private boolean speaking = false;

    public static P2PNewDevProtocol getInstance() {
        if (instance == null) {
            instance = new P2PNewDevProtocol();
        }
        return instance;
    }

    /**
     * Must run before streams are opened: it adopts P2PNewDev's slot map and counter so both
     * classes share the same 16 decoder slots, then starts the audio thread once, since later
     * calls find it already set.
     */
    public void init() {
        streamLocations = P2PNewDev.getInstance().channelLocations;
        locationCounters = P2PNewDev.getInstance().locationCounter;
        Protocol_APIs.getInstance().initCallBack();
        if (audioPlayThread == null) {
            audioThreadRunning = true;
            audioPlayThread = new ProtocolAudioThread();
            audioPlayThread.setName("ThreadPlayAudioByProtocol");
            audioPlayThread.start();
        }
    }

    /**
     * Calls Protocol_APIs directly on the caller's thread with a timeout argument of 10000. For an
     * unknown id the address is parsed from the id text; a known session reuses its stored ip
     * bytes and port.
     */
    public int isDeviceOnline(final String did) {
        if (!devices.containsKey(did)) {
            int last = did.lastIndexOf(":");
            String ip = did.substring(6, last);
            String port = did.substring(last + 1);
            int ret = Protocol_APIs.videoNetClientDeviceIsOnline(ip.getBytes(), Integer.parseInt(port), 10000);
            return ret;
        } else {
            DeviceSession protocolVO = devices.get(did);
            int ret = Protocol_APIs.videoNetClientDeviceIsOnline(protocolVO.ip, protocolVO.port, 10000);
            return ret;
        }
    }

    /**
     * Always returns -1; the outcome arrives only through retAuth. An id with a session is
     * answered with 0 and "ok" at once, an id already being logged in is only logged, and any
     * other id starts a background login.
     */
    public int login(final String did, final String userName, final String password) {
        if (!devices.containsKey(did)) {
            if (!pendingLogins.containsKey(did)) {
                pendingLogins.put(did, 0);
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int lastIndex = did.lastIndexOf(":");
                        String ip = did.substring(6, lastIndex);
                        String port = did.substring(lastIndex + 1);
                        int[] handle = new int[1];
                        // The login writes the user handle into handle[0], and that handle is the
                        // key for every later call on this device.
                        int ret = Protocol_APIs.transmitUserLoginInfo(ip, Integer.parseInt(port), userName, password, handle);
                        if (ret == 0) {
                            DeviceSession session = new DeviceSession();
                            session.did = did;
                            session.ip = ip.getBytes();
                            session.port = Integer.parseInt(port);
                            session.hUser = handle[0];
                            session.userName = userName;
                            session.password = password;
                            // The session becomes visible to other methods only here, after a
                            // successful login, so they all keep answering "not logged in" until
                            // then.
                            devices.put(did, session);
                            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, ret, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, ret, "failed");
                        }
                        // Removed after both success and failure, so a failed login can be
                        // retried.
                        pendingLogins.remove(did);
                    }
                });
            } else {
                Log.e(logTag, "verification:  did=" + did + "正在验证");
            }
        } else {
            DevicesManage.getInstance().mSettingListenerByProtocol.retAuth(did, 0, "ok");
        }
        return -1;
    }

    /**
     * Device info is fetched once and cached in the session; later calls answer from the cache,
     * and a null result from the device produces no callback.
     */
    public void getDeviceInfo(final String did) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "getDeviceInfo: 设备还没有登录" + did);
        } else {
            final DeviceSession session = devices.get(did);
            if (session.deviceInfoVO == null) {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        DeviceInfoVO deviceInfoVO = Protocol_APIs.videoNetClientGetDeviceInfo(session.hUser);
                        if (deviceInfoVO != null) {
                            session.deviceInfoVO = deviceInfoVO;
                            DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(session.did, deviceInfoVO);
                        }
                    }
                });
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceInfo(session.did, session.deviceInfoVO);
            }
        }
    }

    /**
     * Reports "no" for every device without contacting it.
     */
    public void getDeviceCap(String did) {
        DevicesManage.getInstance().mSettingListenerByProtocol.retDeviceCap(did, "no");
    }

    /**
     * Logout runs in the background, and the session leaves devices only when logout returns 0; on
     * any other result the device stays listed as logged in.
     */
    public synchronized void disconnectDev(final String did) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "disconnectDev: 设备还没有登录" + did);
        } else {
            final DeviceSession session = devices.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int ret = Protocol_APIs.videoNetClientUserLogout(session.hUser);
                    if (ret == 0) {
                        devices.remove(did);
                    }
                }
            });
        }
    }

    /**
     * Runs its connect calls on the caller's thread. The slot is reserved first so that the decode
     * thread created for the first frame can find it. The handle is recorded in hStreams and the
     * media type 4 in eMediaType even if the connect fails.
     */
    public void openVideoStream(final String did, final String channel, String stream) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "openVideoStream: 设备还没有登录" + did);
        } else {
            final DeviceSession session = devices.get(did);
            allocateLocation(session.did, channel);
            int[] handle = new int[1];
            // Arguments after the user handle are the channel number, 1, and media type 4;
            // setDeviceImageQuality reconnects with media type 1 or 4 in the same position.
            int result = Protocol_APIs.videoNetClientRealStreamConnect(session.hUser, Integer.parseInt(channel), 1, 4, handle);
            String key = did + "_" + channel;
            session.hStreams.put(key, handle[0]);
            Logger.warn("dev_", "key:" + key + ":value:" + handle[0]);
            session.eMediaType.put(channel, 4);
            if (result == 0) {
                int ret = Protocol_APIs.videoNetClientStreamMediaCB(handle[0]);
                if (ret == 0) {
                    Protocol_APIs.videoNetClientStreamMediaControl(handle[0], 1);
                    // The key is added to streamKeys only after the callback is registered and the
                    // stream is started, so readStream drops frames that arrive before this point.
                    streamKeys.put(handle[0], key);
                    DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "failed");
                }
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retOpenStream(did, channel, "failed");
            }
        }
    }

    /**
     * Routing stops at once on the caller's thread: the handle leaves streamKeys, and the slot is
     * freed while the decode thread is told to stop. The disconnect itself runs in the background,
     * and the hStreams entry is removed only when it returns 0.
     */
    public void closeVideoStream(final String did, final String channel) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "closeVideoStream: 设备还没有登录" + did);
        } else {
            final DeviceSession session = devices.get(did);
            final String key = did + "_" + channel;
            final int handle;
            if (session.hStreams.containsKey(key)) {
                handle = session.hStreams.get(key);
            } else {
                Log.e(logTag, "closeVideoStream: 设备还没有连接成功 " + key);
                return;
            }
            streamKeys.remove(handle);
            releaseStreamLocation(session.did, channel);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int ret = Protocol_APIs.videoNetClientRealStreamDisconnect(handle);
                    if (ret == 0) {
                        session.hStreams.remove(key);
                        DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(did, channel, "ok");
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retCloseStream(did, channel, "failed");
                    }
                }
            });
            // eMediaType is cleared without waiting for the background disconnect to finish.
            session.eMediaType.remove(channel);
        }
    }

    /**
     * Entry point for incoming video frames. The handle selects the key, the codec selects the
     * header, and the frame is queued on that key's decode thread. totalLen includes the 28-byte
     * header, so a 1028-byte frame carries 1000 media bytes.
     */
    public void readStream(byte[] streamData, int totalLen, int tvSec, int tvMsec, int channel, int frametype, int frameno, int hStream, int codecStream) {
        String key = streamKeys.get(hStream);
        if (key == null) {
            Log.e(logTag, "readStream m_hUserMap.get(hStream) = null hStream =" + hStream);
            return;
        } else if (!streamLocations.containsKey(key)) {
            Log.e(logTag, "readStream m_locationList.containsKey(key) = null key =" + key);
            return;
        }

        RealMediaHeader realMediaHeader;
        int media_len = totalLen - 28;

        // codecStream 0 is stored as codec id 78 and 4 as 80, which the decode thread handles as
        // H264 and H265; any other value drops the frame.
        if (codecStream == 0) {
            realMediaHeader = new RealMediaHeader(tvSec, tvMsec, channel, 78, frametype, frameno, media_len);
        } else if (codecStream == 4) {
            realMediaHeader = new RealMediaHeader(tvSec, tvMsec, channel, 80, frametype, frameno, media_len);
        } else {
            Log.e(logTag, "readStream 无法解码的类型: " + codecStream);
            return;
        }
        ProtocolDecodeThread decodeThread;
        decodeThread = decodeThreads.get(key);
        if (decodeThread == null) {
            // The device id is the key up to its last '_', so key "cam:1_3" gives "cam:1".
            String did = key.substring(0, key.lastIndexOf("_"));
            // Playback queues may hold 300 frames and live queues 60; the choice is made when the
            // thread is created, so a live thread keeps 60 even if playback starts later.
            if (playbackActive) {
                decodeThread = new ProtocolDecodeThread(key, did, channel, 300);
            } else {
                decodeThread = new ProtocolDecodeThread(key, did, channel, 60);
            }
            decodeThreads.put(key, decodeThread);
            decodeThread.start();
        }
        // The frame array is stored as passed; a later change to that array by the caller would
        // show in the queued node.
        decodeThread.frameCache.add(new VideoNodeByProtocol(realMediaHeader, streamData, media_len));
    }

    /**
     * Returns -2 while a move is in progress, -1 for an unknown device, and 0 once the move is
     * scheduled. The worker sends a start command, sleeps for step milliseconds, then sends the
     * same command with 0 to stop it.
     */
    public synchronized int ptzNormal(final String did, final String channel, final String command, final String speed, final String step) {
        if (ptzBusy) {
            return -2;
        }
        if (!devices.containsKey(did)) {
            Log.e(logTag, "ptzNormal: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // ptzBusy is set inside the worker, so two calls made before the worker starts
                    // both get 0 and both run.
                    ptzBusy = true;
                    // "up" and any unrecognised command both use 21; the other names map to fixed
                    // codes passed to videoNetClientPTZControl.
                    int commandType = 21;
                    if (!command.equals("up")) {
                        if (command.equals("down")) {
                            commandType = 22;
                        } else if (command.equals("left")) {
                            commandType = 23;
                        } else if (command.equals("right")) {
                            commandType = 24;
                        } else if (command.equals("zoomin")) {
                            commandType = 11;
                        } else if (command.equals("zoomout")) {
                            commandType = 12;
                        } else if (command.equals("focus_near")) {
                            commandType = 13;
                        } else if (command.equals("focus_far")) {
                            commandType = 14;
                        }
                    }
                    Protocol_APIs.videoNetClientPTZControl(session.hUser, Integer.parseInt(channel), commandType, 1, Integer.parseInt(speed));
                    try {
                        // step is parsed as a long number of milliseconds; a value such as "500"
                        // moves the head for about half a second, and a non-numeric value throws
                        // inside the worker.
                        Thread.sleep(Long.parseLong(step));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Protocol_APIs.videoNetClientPTZControl(session.hUser, Integer.parseInt(channel), commandType, 0, Integer.parseInt(speed));
                    ptzBusy = false;
                }
            });
        }
        return 0;
    }

    /**
     * Answers from the media type recorded at open time or by setDeviceImageQuality, without
     * asking the device; a channel with no recorded type gets only a log line.
     */
    public int getDeviceImageQuality(String did, String channel) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "getDeviceImageQuality: 设备还没有登录" + did);
            return -1;
        } else {
            DeviceSession session = devices.get(did);
            if (session.eMediaType.get(channel) == null) {
                Log.e(logTag, "getDeviceImageQuality: 没有通道的画质" + did + "  " + channel);
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retGetDeviceQuality(did, channel, session.eMediaType.get(channel));
            }
        }
        return 0;
    }

    //将画质设置给设备
    public int setDeviceImageQuality(final String did, final String channel, final int iQuality) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "setDeviceImageQuality: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            final String key = did + "_" + channel;
            if (!session.hStreams.containsKey(key)) {
                Log.e(logTag, "setDeviceImageQuality: 设备没有开流" + did);
                return -2;
            }
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int ret = Protocol_APIs.videoNetClientRealStreamDisconnect(session.hStreams.get(key));
                    if (ret == 0) {
                        session.hStreams.remove(key);
                        int mediaType;
                        if (iQuality == 6) {
                            mediaType = 1;
                        } else {
                            mediaType = 4;
                        }
                        int[] handle = new int[1];
                        Protocol_APIs.videoNetClientRealStreamConnect(session.hUser, Integer.parseInt(channel), 1, mediaType, handle);
                        // The new handle replaces the old one in hStreams and is added to
                        // streamKeys, so frames are routed again under the same key and the same
                        // decode thread.
                        session.hStreams.put(key, handle[0]);
                        streamKeys.put(handle[0], key);
                        session.eMediaType.put(channel, mediaType);
                        Protocol_APIs.videoNetClientStreamMediaCB(handle[0]);
                        Protocol_APIs.videoNetClientStreamMediaControl(handle[0], 1);
                        DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(did, channel, "ok");
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retSetDeviceQuality(did, channel, "failed");
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Audio is attached in the background because the stream handle may not exist yet;
     * AudioStartTask waits for it and then selects it as audioStreamHandle.
     */
    public void startPlayAudio(String did, String channel) {
        if (devices.containsKey(did)) {
            AudioStartTask audioThread = new AudioStartTask(did, channel);
            DevicesManage.getInstance().cachedThreadPool.execute(audioThread);
        }
    }

    /**
     * Ignores its arguments: it detaches every stream's audio and empties the shared queue.
     */
    public void clearAudioBuffer(String did, String channel) {
        audioStreamHandle = -1;
        audioBuffer.clear();
    }

    /**
     * Audio is queued only if it passes three gates, checked in order. Paused playback drops
     * everything, and live mode with liveStreamActive drops everything. Otherwise only the handle
     * selected in audioStreamHandle gets through, so with playbackActive false and
     * liveStreamActive false, live audio flows only after startPlayAudio has selected its handle.
     */
    public void feedAudio(byte[] audioData, int len, int handle) {
        if (playbackActive && playbackPaused) {
            return;
        } else if (!playbackActive && liveStreamActive) {
            return;
        } else if (handle == audioStreamHandle) {
            audioBuffer.offer(audioData, len);
        }
    }

    //获取录像信息根据月
    public synchronized int getRecordInfoByMonth(final String did, final String tag, String recordType, final String year, final String month) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "getRecordinfoByMonth: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String fileName = year + month;
                    int[] res = new int[1];
                    int ret = Protocol_APIs.videoNetClientDataExistCheck(session.hUser, fileName.getBytes(), res);
                    if (ret == 0) {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, res[0], "ok");
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordInfoByMonth(did, -1, "failed");
                    }
                }
            });
        }
        return 0;
    }

    //获取录像信息根据日
    public synchronized int getRecordInfoByDay(final String did, final String tag, String recordType, final String year, final String month, final String day) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "getRecordInfoByDay: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // indexTag is the position of the first '1' in tag, or -1 when tag has none;
                    // it is passed unchanged to the query.
                    int indexTag = tag.indexOf("1");
                    String strBeginTime = String.format("%04d%02d%02d000000", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                    String strEndTime = String.format("%04d%02d%02d235959", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                    int[] handle = new int[1];
                    int result = Protocol_APIs.videoNetClientHistoryStreamQueryConnect(session.hUser, indexTag, 1, 1, strBeginTime.getBytes(), strEndTime.getBytes(), handle);
                    if (result == 0) {
                        ArrayList<RecordListVO> finalList = new ArrayList<>();
                        ArrayList<RecordListVO> recordInfoVOList;
                        // Pages are fetched until one holds fewer than 128 (16 * 8) entries; 300
                        // matches come back as 128, 128 and 44. When the total is an exact
                        // multiple of 128, the final page is empty.
                        do {
                            recordInfoVOList = Protocol_APIs.videoNetClientHistoryStreamMultiTypeQueryNext(handle[0]);
                            finalList.addAll(recordInfoVOList);
                        } while (recordInfoVOList.size() >= 16 * 8);

                        DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, finalList, "ok", DevicesManage.getInstance().getRecordInfoByDayListener);
                        // The query is closed only after the listener has received the list.
                        Protocol_APIs.videoNetClientHistoryStreamQueryDisconnect(handle[0]);
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retGetRecordinfoByDay(did, null, "failed", DevicesManage.getInstance().getRecordInfoByDayListener);
                    }
                }

            });
        }
        return 0;
    }

    //开启回放
    public int playbackStart(final String did, String startTimeYMD, String endTimeYMD, final String startTime, final String endTime, final int iRecordId, final int iRecordType) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "playbackStart: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            final String key = did + "_" + iRecordId;
            allocateLocation(session.did, String.valueOf(iRecordId));
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Times are read by fixed positions: year 0-3, month 4-5, day 6-7, hour 9-10,
                    // minute 12-13 and the second from 15 to the end, so one separator character
                    // must sit at 8, 11 and 14.
                    int startYear = Integer.parseInt(startTime.substring(0, 4));
                    int startMonth = Integer.parseInt(startTime.substring(4, 6));
                    int startDay = Integer.parseInt(startTime.substring(6, 8));
                    int startHour = Integer.parseInt(startTime.substring(9, 11));
                    int startMinute = Integer.parseInt(startTime.substring(12, 14));
                    int startSecond = Integer.parseInt(startTime.substring(15));
                    int endYear = Integer.parseInt(endTime.substring(0, 4));
                    int endMonth = Integer.parseInt(endTime.substring(4, 6));
                    int endDay = Integer.parseInt(endTime.substring(6, 8));
                    int endHour = Integer.parseInt(endTime.substring(9, 11));
                    int endMinute = Integer.parseInt(endTime.substring(12, 14));
                    int endSecond = Integer.parseInt(endTime.substring(15));
                    int[] handle = new int[1];
                    // The start time of day is passed as 0, 0, 0, so the stream opens at the
                    // beginning of the start day; a non-midnight start is reached by the seek
                    // below.
                    int ret = Protocol_APIs.videoNetClientHistoryStreamMultiTypeCreate(handle, session.hUser, iRecordId,
                            startYear, startMonth, startDay, 0, 0, 0,
                            endYear, endMonth, endDay, endHour, endMinute, endSecond, iRecordType);
                    if (ret == 0) {
                        session.hHistory = handle[0];
                        int resultCallback = Protocol_APIs.videoNetClientHistoryStreamCB(handle[0]);
                        if (resultCallback == 0) {
                            // playbackPaused is set so that feedAudio drops playback audio until
                            // setPlaybackPaused(false) is called.
                            playbackActive = true;
                            playbackPaused = true;
                            Protocol_APIs.videoNetClientStreamMediaControl(handle[0], 1);
                            streamKeys.put(handle[0], key);
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "ok");
                            // A start such as 10:30:00 makes the worker call playbackSeek, which
                            // queues one more task to position the stream.
                            if (startHour != 0 || startMinute != 0 || startSecond != 0) {
                                playbackSeek(did, startTime);
                            }
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
                        }
                    } else {
                        DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackStart(did, "failed");
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Runs on the caller's thread and returns -2 when no history stream is open. Routing and the
     * slot are released before the destroy call, so frames stop even if destroy fails; the
     * playback flags are reset only when it returns 0.
     */
    public int playbackClose(String did, int iRecordId) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "playbackClose: 设备还没有登录" + did);
            return -1;
        } else {
            DeviceSession session = devices.get(did);
            if (session.hHistory == -1) {
                Log.e(logTag, "playbackStart: 设备还没有开启历史流" + did);
                return -2;
            }
            streamKeys.remove(session.hHistory);
            releaseStreamLocation(session.did, String.valueOf(iRecordId));
            int ret = Protocol_APIs.videoNetClientHistoryStreamDestroy(session.hHistory);
            if (ret == 0) {
                session.hHistory = -1;
                playbackActive = false;
                playbackSeekPending = false;
                playbackPaused = true;
                DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "ok");
            } else {
                DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackClose(did, "failed");
            }
        }
        return 0;
    }

    //回放暂停
    public synchronized int playbackPause2(final String did, final String pause) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "playbackPause: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            if (session.hHistory == -1) {
                Log.e(logTag, "playbackPause: 设备还没有开启历史流" + did);
                return -2;
            } else {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int nCommand = pause.equals("false") ? 1 : 2;
                        Protocol_APIs.videoNetClientStreamMediaControl(session.hHistory, nCommand);
                    }
                });
            }
        }
        return 0;
    }

    //回放定位回放到指定时间
    public synchronized int playbackSeek(final String did, final String strTime) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "playbackSeek: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            if (session.hHistory == -1) {
                Log.e(logTag, "playbackSeek: 设备还没有开启历史流" + did);
                return -2;
            } else {
                DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        int year = Integer.parseInt(strTime.substring(0, 4));
                        int month = Integer.parseInt(strTime.substring(4, 6));
                        int day = Integer.parseInt(strTime.substring(6, 8));
                        int hour = Integer.parseInt(strTime.substring(9, 11));
                        int minute = Integer.parseInt(strTime.substring(12, 14));
                        int second = Integer.parseInt(strTime.substring(15));
                        int ret = Protocol_APIs.videoNetClientHistoryStreamPosition(session.hHistory, 2, year, month, day, hour, minute, second);
                        if (ret == 0) {
                            playbackActive = true;
                            playbackSeekPending = true;
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "ok");
                        } else {
                            DevicesManage.getInstance().mSettingListenerByProtocol.retPlaybackSeek(did, "failed");
                        }
                    }
                });
            }
        }
        return 0;
    }

    /**
     * Pausing detaches audio and empties the queue. Resuming selects the current history handle,
     * or nothing if the device has no session, so playback audio is heard only after a call with
     * false.
     */
    public void setPlaybackPaused(String did, String channel, boolean isPause) {
        playbackPaused = isPause;
        if (isPause) {
            audioStreamHandle = -1;
            audioBuffer.clear();
        } else {
            if (devices.containsKey(did)) {
                DeviceSession protocolVO = devices.get(did);
                audioStreamHandle = protocolVO.hHistory;
            }
        }
    }

    //获取网卡信息
    public synchronized int getNetcardInfo(final String did) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "getNetcardInfo: 设备还没有登录" + did);
            return -1;
        }
        final DeviceSession session = devices.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int[] res = new int[1];
                int ret = Protocol_APIs.videoNetClientGetNetcardInfo(session.hUser, res);
                if (ret == 0) {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, res[0], "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcardInfo(did, 0, "failed");
                }
            }
        });
        return 0;
    }

    //获取网络配置
    public synchronized int getNetcfg(final String did) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "getNetcfg: 设备还没有登录" + did);
            return -1;
        }
        final DeviceSession session = devices.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                NetcfcVO netcfcVO = Protocol_APIs.videoNetClientGetNetcfg(session.hUser);
                if (netcfcVO != null) {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, netcfcVO, "ok");
                } else {
                    DevicesManage.getInstance().mSettingListenerByProtocol.getNetcfg(did, null, "failed");
                }
            }
        });
        return 0;
    }

    /**
     * 初始化AudioTrack
     */
    public synchronized boolean startAudioTrack(final int sSampleRate, final int iChannels, final int iFormat) {
        if (audioTrackStarted)
            return false;
        //AudioFormat.CHANNEL_CONFIGURATION_MONO指明音频单声道,也可使用AudioFormat.CHANNEL_CONFIGURATION_STEREO,数值依次为2与3
        int channelConfig = (iChannels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO);
        int sampleRateInHz = sSampleRate;
        int audioFormat = (iFormat == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
        int mode = AudioTrack.MODE_STREAM;
        int streamType = AudioManager.STREAM_MUSIC;
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        if (minBufferSize == AudioTrack.ERROR_BAD_VALUE ||
                minBufferSize == AudioTrack.ERROR) {
            return false;
        }
        try {
            audioTrack = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat,
                    minBufferSize, mode);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        audioTrack.play();
        audioTrackStarted = true;
        return true;
    }

    /**
     * Does nothing unless startAudioTrack succeeded; afterwards the next queued audio makes the
     * audio thread create a new track.
     */
    public synchronized void stopAudioTrack() {
        if (audioTrackStarted == false)
            return;

        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }

        audioTrackStarted = false;
    }

    /**
     * Holds one listener per "did_channel" key. A free key always takes the listener. An occupied
     * key is replaced only if the new listener is not yet stored under any key, so adding L to
     * "d_0" while L already sits at "d_1" changes nothing. Unknown devices are ignored.
     */
    public void addAVListener(String did, int channel, IAVListener listener) {
        DeviceSession session = devices.get(did);
        if (session == null) {
            return;
        }
        String key = did + "_" + channel;
        if (!session.avListeners.containsKey(key)) {
            session.avListeners.put(key, listener);
        } else {
            if (!session.avListeners.containsValue(listener)) {
                session.avListeners.put(key, listener);
            }
        }
    }

    /**
     * Removes the entry for the key when the given listener is stored under any key of the map,
     * not only under this one.
     */
    public void removeAVListener(String did, int channel, IAVListener listener) {
        DeviceSession session = devices.get(did);
        if (session == null) {
            return;
        }
        String key = did + "_" + channel;
        if (session.avListeners.containsKey(key) && session.avListeners.containsValue(listener)) {
            session.avListeners.remove(key);
        }
    }

    /**
     * Searches the 16 slots in a circle starting at the counter and takes the first one no key
     * holds; with the counter at 14 and slots 14 and 15 taken, slot 0 is chosen and the counter
     * becomes 1. A key that already has a slot keeps it, and when all 16 are taken no entry is
     * added.
     */
    private void allocateLocation(String did, String channel) {
        synchronized (this) {
            String key = did + "_" + channel;
            if (!streamLocations.containsKey(key)) {
                // The counter may hold 16 after slot 15 is chosen; the modulo keeps the search in
                // range. The "location" entry must exist, since unboxing a missing value throws.
                int maxLocation = locationCounters.get("location") + 16;
                for (int i = locationCounters.get("location"); i < maxLocation; i++) {
                    if (!streamLocations.containsValue(i % 16)) {
                        streamLocations.put(key, i % 16);
                        locationCounters.put("location", (i % 16) + 1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Frees the slot and tells the decode thread to stop; the thread finishes its current step,
     * then destroys its H265 decoder and clears its queue itself.
     */
    private synchronized void releaseStreamLocation(String did, String channel) {
        String key = did + "_" + channel;
        if (streamLocations.containsKey(key)) {
            streamLocations.remove(key);
        }
        if (decodeThreads.containsKey(key)) {
            ProtocolDecodeThread decodeThread = decodeThreads.get(key);
            decodeThread.disableRunning();
            decodeThreads.remove(key);
        }
    }

    /**
     * 录像
     */
    public void startRecord(String did, int iChannelNo, String strFileName) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "startRecord: 设备还没有登录" + did);
            return;
        }
        DeviceSession session = devices.get(did);
        String key = did + "_" + iChannelNo;
        if (!streamKeys.containsValue(key)) {
            Log.e(logTag, "startRecord: 设备没有开流" + did);
            return;
        }
        if (session.hHistory == -1) {
            Protocol_APIs.getInstance().recordhStream = session.hStreams.get(key);
            Protocol_APIs.getInstance().recordFileName = strFileName;
            Protocol_APIs.getInstance().isRecording = true;
        } else {
            Protocol_APIs.getInstance().recordhStream = session.hHistory;
            Protocol_APIs.getInstance().recordFileName = strFileName;
            Protocol_APIs.getInstance().isRecording = true;
        }
    }

    /**
     * Only raises the stop flag on Protocol_APIs; recording ends whenever that flag is acted on.
     */
    public void stopRecord() {
        Protocol_APIs.getInstance().isStopRecording = true;
    }

    /**
     * 本地录像监听
     * 回调数据
     */
    public void addLocalAVListener(String strDID, int iChannel, IAVListener listener) {
        String key = strDID + "_" + iChannel;
        if (!localAVListeners.containsKey(key)) {
            localAVListeners.put(key, listener);
        } else {
            if (!localAVListeners.containsValue(listener)) {
                localAVListeners.put(key, listener);
            }
        }
    }

    /**
     * Removes the key's entry when the listener is stored under any key, as in removeAVListener.
     */
    public void removeLocalAVListener(String strDID, int iChannel, IAVListener listener) {
        String key = strDID + "_" + iChannel;
        if (localAVListeners.containsKey(key) && localAVListeners.containsValue(listener)) {
            localAVListeners.remove(key);
        }
    }

    /**
     * 本地文件回放，同一时间只支持一个回放
     */
    public void startLocalPlayback(String did, String strFileName) {
        if (localPlayThread == null) {
            localStopRequested = false;
            localPaused = false;
            localAudioEnabled = false;
            localSeekTime = -1;
            localSeekPending = false;
            localAudioBuffer.clear();
            localPlayThread = new LocalFileReadThread(did, strFileName);
            localPlayThread.start();
        }
    }

    /**
     * Only raises a flag; the reader closes the file and stops its helper threads the next time it
     * checks.
     */
    public void requestLocalStop() {
        localStopRequested = true;
    }

    /**
     * Returns 0 when nothing plays, 1 while playing and 2 while paused.
     */
    public int getLocalPlayState() {
        if (localPlayThread == null) {
            return 0;
        } else {
            if (localPlayThread != null && !localPaused) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    public void setLocalPaused(boolean localPaused) {
        this.localPaused = localPaused;
    }

    public void setLocalAudioEnabled(boolean localAudioEnabled) {
        this.localAudioEnabled = localAudioEnabled;
        if (!this.localAudioEnabled) {
            localAudioBuffer.clear();
        }
    }

    /**
     * Scans the whole file, after a 19-byte lead, as records of a 28-byte header plus media bytes.
     * It returns the tv_sec of the last type 1 or 2 frame minus that of the first type 1 frame:
     * first at 100 and last at 160 gives 60. Any exception gives -1.
     */
    public int getLocalPlayTotalTime(String strFileName) {
        int beginTime = 0;
        int endTime = 0;
        FileInputStream inputStream = null;
        FileChannel fc = null;
        try {
            inputStream = new FileInputStream(strFileName);
            fc = inputStream.getChannel();
            long fileSize = fc.size();
            long filePointer = 19;
            inputStream.skip(19);
            byte[] localPlayHeadByte = new byte[28];
            RealMediaHeader realMediaHeader;
            while (filePointer < fileSize) {
                inputStream.read(localPlayHeadByte);
                realMediaHeader = Protocol_APIs.getLocalPlayHead(localPlayHeadByte);
                // A missing header or negative length ends the scan at that point, and the times
                // found so far are used.
                if (realMediaHeader == null || realMediaHeader.media_length < 0) {
                    break;
                }
                inputStream.skip(realMediaHeader.media_length);
                filePointer += (28 + realMediaHeader.media_length);
                // With no second video frame endTime stays 0, so the result is negative; a first
                // type 1 frame with tv_sec 0 is not taken as the start.
                if (beginTime == 0 && realMediaHeader.frametype == 1) {
                    beginTime = realMediaHeader.tv_sec;
                } else if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                    endTime = realMediaHeader.tv_sec;
                }
            }
            int i = endTime - beginTime;
            return i;
        } catch (Exception e) {
            Log.e("getLocalPlayTotolTime", " " + e.toString());
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                    Log.e("getLocalPlayTotolTime", " fc is close ");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                    Log.e("getLocalPlayTotolTime", " fileInputStream is close " + strFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Ignored unless playback is running; the reader then restarts from the top of the file and
     * looks for a frame with exactly this tv_sec.
     */
    public void setLocalSeekTime(int iSeekTime) {
        if (localPlayThread == null)
            Log.e("test_position", "没有开始回放");
        else
            this.localSeekTime = iSeekTime;
    }

    /**
     * While set to true the reader keeps emptying both queues and waits, which gives the caller
     * time to choose a seek target.
     */
    public void setLocalSeeking(boolean b) {
        if (localPlayThread == null) {
            Log.e("setlocalPlaySeek", "没有开始回放");
        } else {
            this.localSeekPending = b;
        }
    }

    //******双向语音通话*****/
    public synchronized int startTalk(final String did) {
        if (!devices.containsKey(did)) {
            Log.e("test_talk", "startTalk: 设备还没有登录" + did);
            return -1;
        } else {
            final DeviceSession session = devices.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    int[] res = new int[1];
                    int ret = Protocol_APIs.videoNetClientVoiceStreamConnect(res, session.hUser);
                    if (ret == 0) {
                        session.hTalk = res[0];
                        //开启对讲语音模式
                        Protocol_APIs.videoNetClientVoiceStreamCB(res[0]);
                        //流控制
                        Protocol_APIs.videoNetClientStreamMediaControl(res[0], 1);

                        talking = true;
                        talkThread = new SendAudioThread();
                        talkThread.setName("ThreadSendAudio_" + did);
                        talkThread.start();
                    }
                }
            });
        }
        return 0;
    }

    /**
     * Only "start" and "stop" change the speaking flag; any other command leaves it as it was and
     * still returns 0.
     */
    public synchronized int speak(final String did, final String command) {
        if (!devices.containsKey(did)) {
            Log.e("test_talk", "speak: 设备还没有登录" + did);
            return -1;
        }
        if ("start".equals(command)) {
            speaking = true;
        } else if ("stop".equals(command)) {
            speaking = false;
        }
        return 0;
    }

    /**
     * Ending the loop flag first lets the sending thread leave its loop and release the
     * microphone. The voice handle is then stopped with command 2, disconnected, and reset to -1
     * in the background.
     */
    public synchronized int stopTalk(String did) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "stopTalk: 设备还没有登录" + did);
            return -1;
        } else {
            talking = false;
            final DeviceSession session = devices.get(did);
            DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    //关闭监听
                    Protocol_APIs.videoNetClientStreamMediaControl(session.hTalk, 2);
                    //关闭双向语音连接
                    Protocol_APIs.videoNetClientVoiceStreamDisconnect(session.hTalk);
                    session.hTalk = -1;
                }
            });
        }
        return 0;
    }

    //对讲时没有在播放的音频流才放入音频缓存
    public void feedTalkAudio(byte[] audioData, int len, int handle) {
        if (-1 == audioStreamHandle && speaking) {
            audioBuffer.offer(audioData, len);
        }
    }

    /**
     * Asks the device to send a key frame on the channel; runs in the background and always
     * returns 0 for a logged-in device.
     */
    public int remoteForceIFrame(String did, final int channel) {
        if (!devices.containsKey(did)) {
            Log.e(logTag, "remoteForceIFrame: 设备还没有登录" + did);
            return -1;
        }
        final DeviceSession session = devices.get(did);
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Protocol_APIs.videoNetClientForceIFrame(session.hUser, channel);
            }
        });
        return 0;
    }

    /**
     * Takes milliseconds since the epoch as text and formats them in the default time zone; text
     * that is not a whole number throws NumberFormatException.
     */
    public static String formatTimestamp(String timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long longValue = new Long(timestamp);
        return format.format(new Date(longValue));
    }

    public void setOnMp4ConvertOver(OnMp4ConvertOver listener) {
        this.mp4ConvertListener = listener;
    }

    //读入pcm并发送到网络接口
    class SendAudioThread extends Thread {

        private AudioRecord audioRecord;
        private byte[] audioBuffer;

        @Override
        public void run() {
            int[] size = new int[1];
            boolean first = false;
            // Relies on talkThread already naming this thread, which startTalk does before start;
            // the session is looked up once, so the hTalk value at each send comes from that same
            // session object.
            String threadName = talkThread.getName();
            String key = threadName.replace("ThreadSendAudio_", "");
            DeviceSession protocolVO = devices.get(key);
            while (talking) {
                try {
                    Thread.sleep(20);
                    // The recorder is built inside the loop, so a failure there is logged and
                    // retried on the next 20 ms pass.
                    if (!first) {
                        startAudioRecord();
                        first = true;
                    }
                    if (!speaking) {
                        continue;
                    }
                    // Each pass reads one buffer of the recorder's minimum size, so one packet per
                    // pass is encoded and sent.
                    audioRecord.startRecording();
                    audioRecord.read(audioBuffer, 0, audioBuffer.length);
                    byte[] outBytes = new byte[audioBuffer.length];
                    AdpcmCodec.G711U_AudioEncode(outBytes, size, audioBuffer, audioBuffer.length);
                    //发送语音给视频服务器
                    Protocol_APIs.videoNetClientVoiceStreamSend(protocolVO.hTalk, outBytes, size[0]);

                } catch (Exception e) {
                    Log.e(logTag, "ThreadSendAudio," + e.toString());
                }
            }
            stopRecording();
        }

        /**
         * Captures 16-bit mono PCM at 8000 Hz with a buffer of exactly the minimum size, and that
         * size also sets the length of each read.
         */
        private void startAudioRecord() {
            // 音频源
            int audioSource = MediaRecorder.AudioSource.MIC;
            // 指定音频量化位数 ,在AudioFormaat类中指定了以下各种可能的常数。通常我们选择ENCODING_PCM_16BIT和ENCODING_PCM_8BIT PCM代表的是脉冲编码调制，它实际上是原始音频样本。
            // 因此可以设置每个样本的分辨率为16位或者8位，16位将占用更多的空间和处理能力,表示的音频也更加接近真实。
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            // 指定采样的频率,
            int sampleRateInHz = 8000;
            // 指定捕获音频的声道数目。在AudioFormat类中指定用于此的常数
            int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO; //单声道
            // 配置音频
            int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                    channelConfig, audioFormat);
            // 创建AudioRecord对象
            audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                    channelConfig, audioFormat, bufferSize);
            audioBuffer = new byte[bufferSize];
        }

        /**
         * 停止并释放录音
         */
        private void stopRecording() {
            if (null != audioRecord) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    //**********本地文件播放***********/
    class LocalFileReadThread extends Thread {
        private LocalPlaybackThread playbackThread;
        private PlayAudioThread audioThread;
        private FileInputStream fileStream;
        private long filePosition;
        private byte[] headerBuffer = new byte[28];
        private byte[] mediaBuffer;
        private String deviceId;
        private String filePath;

        public LocalFileReadThread(String origId, String strFileName) {
            // One shared media buffer of MAX_VIDEO_BUFF bytes is refilled for every frame; a
            // queued node must therefore hold its own data, or later reads would overwrite it.
            mediaBuffer = new byte[P2PNewDev.MAX_VIDEO_BUFF];
            this.deviceId = origId;
            this.filePath = strFileName;
        }

        /**
         * Rejects a missing header or a length that is negative or larger than the media buffer,
         * since reading such a frame would fail or run past the buffer.
         */
        private boolean isFrameLengthValid(RealMediaHeader header) {
            return header != null && header.media_length >= 0 && header.media_length <= mediaBuffer.length;
        }

        @Override
        public void run() {
            FileChannel channel = null;
            try {
                fileStream = new FileInputStream(filePath);
                // The first 19 bytes are skipped, and filePosition tracks the offset so that a
                // seek can rewind to the first header.
                fileStream.skip(19);
                filePosition = 19;
                channel = fileStream.getChannel();
                long fileLen = channel.size();

                // Local playback always uses key "did_0" and decoder slot 0.
                String threadKey = deviceId + "_0";
                playbackThread = new LocalPlaybackThread(threadKey, deviceId, 0, 20);
                playbackThread.start();

                audioThread = new PlayAudioThread();
                audioThread.start();

                RealMediaHeader realMediaHeader;
                while (filePosition < fileLen) {
                    // The stop flag is cleared before returning so that the next playback does not
                    // stop at once.
                    if (localStopRequested) {
                        localStopRequested = false;
                        if (channel != null)
                            channel.close();
                        if (fileStream != null)
                            fileStream.close();
                        releaseThreads();
                        return;
                    }

                    // While a seek is being chosen, frames already queued are thrown away so that
                    // old video does not play after the jump.
                    while (localSeekPending) {
                        if (playbackThread.frameBuffer.size() > 0) {
                            playbackThread.frameBuffer.clear();
                            localAudioBuffer.clear();
                        }
                        Thread.sleep(20);
                    }

                    if (localSeekTime != -1) {
                        // Skips back by the current offset minus 19, which places the stream at
                        // the first header again; FileInputStream allows a negative skip.
                        fileStream.skip(-filePosition + 19);
                        filePosition = 19;
                        while (filePosition < fileLen) {
                            fileStream.read(headerBuffer);
                            realMediaHeader = Protocol_APIs.getLocalPlayHead(headerBuffer);
                            if (!isFrameLengthValid(realMediaHeader)) {
                                break;
                            }
                            // Only a frame whose tv_sec equals the target exactly ends the search;
                            // it is queued at once, and lastTimestamp is reset so that pacing
                            // starts fresh and does not sleep for the jump.
                            if (realMediaHeader.tv_sec == localSeekTime) {
                                fileStream.read(mediaBuffer, 0, realMediaHeader.media_length);
                                filePosition = filePosition + headerBuffer.length + realMediaHeader.media_length;
                                if (localAudioEnabled) {
                                    if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2)
                                        playbackThread.frameBuffer.add(new VideoNodeByLocalPlayBack(realMediaHeader, mediaBuffer, realMediaHeader.media_length));
                                    else if (realMediaHeader.frametype == 8)
                                        localAudioBuffer.offer(mediaBuffer, realMediaHeader.media_length);
                                } else {
                                    if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2)
                                        playbackThread.frameBuffer.add(new VideoNodeByLocalPlayBack(realMediaHeader, mediaBuffer, realMediaHeader.media_length));
                                }
                                localSeekTime = -1;
                                playbackThread.lastTimestamp = 0;
                                break;
                            } else {
                                fileStream.skip(realMediaHeader.media_length);
                                filePosition += (headerBuffer.length + realMediaHeader.media_length);
                            }
                        }
                        // A target second that no frame carries ends the whole playback.
                        if (localSeekTime != -1) {
                            localSeekTime = -1;
                            Log.e("test_position", "没有找到定位时间");
                            releaseThreads();
                            return;
                        }
                    }
                    // Back-pressure: reading waits while more than 10 frames are queued, unless a
                    // stop is requested.
                    while (playbackThread.frameBuffer.size() > 10 && !localStopRequested) {
                        Thread.sleep(20);
                    }
                    fileStream.read(headerBuffer);
                    realMediaHeader = Protocol_APIs.getLocalPlayHead(headerBuffer);
                    if (!isFrameLengthValid(realMediaHeader)) {
                        break;
                    }
                    fileStream.read(mediaBuffer, 0, realMediaHeader.media_length);
                    filePosition = filePosition + headerBuffer.length + realMediaHeader.media_length;
                    // Types 1 and 2 go to the video queue and type 8 to the audio queue, the
                    // latter only when audio is enabled; other types are read and skipped.
                    if (localAudioEnabled) {
                        if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2)
                            playbackThread.frameBuffer.add(new VideoNodeByLocalPlayBack(realMediaHeader, mediaBuffer, realMediaHeader.media_length));
                        else if (realMediaHeader.frametype == 8)
                            localAudioBuffer.offer(mediaBuffer, realMediaHeader.media_length);
                    } else {
                        if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2)
                            playbackThread.frameBuffer.add(new VideoNodeByLocalPlayBack(realMediaHeader, mediaBuffer, realMediaHeader.media_length));
                    }
                }
                // At end of file the reader waits until the video queue is empty, so the last
                // frames are still shown; a stop request still ends it early.
                channel.close();
                fileStream.close();
                while (playbackThread.frameBuffer.size() > 0) {
                    if (localStopRequested) {
                        localStopRequested = false;
                        releaseThreads();
                        return;
                    }
                    Thread.sleep(20);
                }
            } catch (Exception e) {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (IOException e1) {
                        e.printStackTrace();
                    }
                }
                if (fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
            releaseThreads();
        }

        /**
         * Stops both helper threads and clears localPlayThread, which allows startLocalPlayback to
         * start a new run.
         */
        public void releaseThreads() {
            if (playbackThread != null) {
                playbackThread.disableRunning();
            }
            if (audioThread != null) {
                audioThread.stopPlaying();
            }
            playbackThread = null;
            localPlayThread = null;
            audioThread = null;
        }
    }

    /**
     * Decodes local video frames and paces them by their timestamps, then hands YUV frames to the
     * local listeners; it always uses decoder slot 0 and the FFmpeg channel name "0".
     */
    class LocalPlaybackThread extends Thread {
        boolean running = false;
        private int decodeWidth = 0, decodeHeight = 0;
        /**
         * Bounded queue filled by LocalFileReadThread; the reader keeps it at about 10 frames.
         */
        private LocalVideoNodeBuffer frameBuffer;
        private boolean firstFrame = true;
        private boolean waitingKeyFrame = true;
        private VideoNodeByLocalPlayBack currentNode;
        private int[] decodeInfo = new int[4];
        private byte[] yuvBuffer = new byte[0];
        private boolean decodeFailed = false;
        private String deviceKey;
        /**
         * startTime marks the end of the previous frame's work; decodeEndTime is the moment the
         * current decode finished.
         */
        private long startTime = 0, decodeEndTime = 0;
        /**
         * Milliseconds actually slept after the previous frame; they are subtracted from the next
         * measurement so that sleep is not counted as decode time.
         */
        private int sleepCompensation = 0;
        /**
         * Time by which decoding ran past the frame interval; it is carried into the next frame so
         * that the next sleep is shorter.
         */
        private int remainTime = 0;
        private int sleepTime = 0;
        public long lastTimestamp = 0;
        private int lastFrameNo = 0;
        private int[] spsSize = new int[2];
        private int channelNo = 0;
        private int streamSlot;
        private int reserved;
        private int timeSec;
        private int timeMsec;
        private long timestampMs;
        private String audioKey;
        private int channel;
        private int frameType;
        private String deviceId;
        private int mediaLength;
        private String streamKey;
        private int avFlag = 0;
        private Integer spsInfoA = new Integer(0);
        private Integer spsInfoB = new Integer(0);
        private Integer spsInfoC = new Integer(0);
        private Set<Map.Entry<String, IAVListener>> listenerEntries;
        private IAVListener entryListener;
        private String entryKey;
        private int frameSize;
        private int timeUsed;
        private int decodeResult = -1;
        private int decodeFailCount = 0;

        public LocalPlaybackThread(String origId, String strDeviceId, int iChannel, int iMaxCapacity) {
            frameBuffer = new LocalVideoNodeBuffer(iMaxCapacity);
            deviceKey = new String(origId);
            this.deviceId = new String(strDeviceId);
            this.channel = iChannel;
            this.streamSlot = 0;
            this.streamKey = String.valueOf(streamSlot);
            // Listener keys containing "did_10000" also get this device's local frames.
            this.audioKey = strDeviceId + "_10000";
            enableRunning();
        }

        /**
         * Frames before the first type 1 frame are discarded; that frame is decoded at once, and
         * normal decoding waits until 3 more are queued. After running is cleared it destroys its
         * decoder, drops its queue and reports the finish to mSettingListener.
         */
        @Override
        public void run() {
            startTime = System.currentTimeMillis();

            while (running) {
                try {
                    if (frameBuffer.isEmpty()) {
                        Thread.sleep(20);
                    } else {
                        if (localPaused) {
                            Thread.sleep(20);
                            continue;
                        }
                        if (firstFrame) {
                            if (waitingKeyFrame) {
                                currentNode = frameBuffer.poll();
                                if (currentNode.m_header.frametype == 1) {
                                    decodeFrame(currentNode.m_header, currentNode.pAVData, currentNode.nAVDataSize);
                                    waitingKeyFrame = false;
                                }
                                continue; //等到播放条数达到3帧再播放
                            } else if (frameBuffer.size() < 3) {
                                Thread.sleep(20);
                                continue;
                            } else {
                                firstFrame = false;
                            }
                        }
                        currentNode = frameBuffer.poll();
                        if (currentNode != null) {
                            decodeFrame(currentNode.m_header, currentNode.pAVData, currentNode.nAVDataSize);
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage(), e);
                }
            }
            releaseDecoder();
            releaseResources();
            DevicesManage.getInstance().mSettingListener.retLocalPlaybackFinish();
        }

        public void enableRunning() {
            running = true;
        }

        public void disableRunning() {
            running = false;
        }

        public void releaseResources() {
            frameBuffer.clear();
            frameBuffer = null;
            yuvBuffer = null;
        }

        /**
         * Destroys only the H265 decoder in slot 0 and marks the slot -1 when delete returns 0;
         * the FFmpeg channel is left as it is.
         */
        private void releaseDecoder() {
            if (ConstantsCore.m_nInitH265DecoderMore[streamSlot] != -1) {
                int ret = HWH265_APIs.delete(streamSlot);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[streamSlot] = -1;
                    Log.e(logTag, "销毁H265解码器：" + deviceKey + "  " + streamSlot);
                }
            }
        }

        /**
         * Decodes one frame with FFmpeg (codec 78) or the H265 decoder (codec 80), then sleeps so
         * that frames follow their timestamps. With frames 40 ms apart and 15 ms of decode, it
         * sleeps 25 ms; a frame taking 60 ms carries 20 ms into remainTime, so the next frame
         * sleeps 20 ms less.
         */
        private void decodeFrame(RealMediaHeader realMediaHeader, byte[] avHeadData, int nLen0) {
            reserved = realMediaHeader.getResevered()[0];
            timeSec = realMediaHeader.getTv_sec();
            timeMsec = realMediaHeader.getTv_msec();
            // The timestamp is tv_sec times 1000 plus tv_msec divided by 1000, using integer
            // division.
            timestampMs = (timeMsec / (long) (1000)) + ((long) timeSec * 1000);
            frameType = realMediaHeader.frametype;
            switch (realMediaHeader.codec_id) {
                case 78: //H264
                    // After a failed decode every frame is skipped until the next type 1 frame.
                    if (decodeFailed && frameType != 1)
                        return;
                    decodeFailed = false;
                    decodeResult = -1;
                    mediaLength = realMediaHeader.getMedia_length();
                    if (mediaLength <= 0)
                        return;

                    try {
                        if (frameType == 1) {
                            // On a type 1 frame the size comes from its sequence parameter set;
                            // when none is found, or the parsed size is not positive, 1920x1080 is
                            // assumed so that the buffer can be sized.
                            if (HWH265_GetWidth_APIs.getSpsInfoFromFrame(avHeadData, nLen0, spsInfoA, spsInfoB, spsInfoC, realMediaHeader.codec_id) >= 0) {
                                Arrays.fill(spsSize, 0);
                                HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(avHeadData, spsInfoB, spsSize, spsInfoA);
                                decodeWidth = spsSize[0];
                                decodeHeight = spsSize[1];
                            }
                            if (lastTimestamp == 0) { //收到第一帧数据进入计时
                                startTime = System.currentTimeMillis();
                            }
                            if (decodeWidth <= 0 || decodeHeight <= 0) //H264默认分辨率 1920*1080
                            {
                                decodeWidth = 1920;
                                decodeHeight = 1080;
                            }
                        }
                        if (decodeWidth <= 0 || decodeHeight <= 0)
                            return;
                        // A 4:2:0 YUV frame needs width * height * 3 / 2 bytes: 1920x1080 needs
                        // 3,110,400.
                        frameSize = (decodeWidth * decodeHeight * 3) / 2;
                        if (yuvBuffer.length != frameSize)
                            yuvBuffer = new byte[frameSize];
                        decodeResult = FfmpegIF.DecodingNewYUVWithStringChannel(streamKey, yuvBuffer, frameSize, avHeadData, mediaLength, decodeInfo);
                        if (decodeResult <= 0) {
                            mediaLength = 0;
                            decodeFailed = true;
                            decodeFailCount++;
                            // From the fifth failure in a row onwards, each failure releases the
                            // FFmpeg channel and creates it again at 640x360, until a successful
                            // decode resets the count.
                            if (decodeFailCount >= 5) {
                                FfmpegIF.DecodeReleaseWithStringChannel(streamKey);
                                ConstantsCore.m_nInitH264DecoderMore[streamSlot] = FfmpegIF.DecodeInitWithStringChannel(streamKey, 640, 360, 28); //初始化H264解码器
                            }
                            return;
                        }
                        decodeFailCount = 0;
                        // The size the decoder reports replaces the parsed one and sizes the
                        // buffer for the next frame.
                        if (decodeWidth != decodeInfo[0] || decodeHeight != decodeInfo[1]) {
                            decodeWidth = decodeInfo[0];
                            decodeHeight = decodeInfo[1];
                        }
                        decodeEndTime = System.currentTimeMillis();
                        if (lastTimestamp != 0) {
                            // The sleep target is the gap between frame timestamps; a gap of zero
                            // or less, or over 1000 ms, falls back to 40 ms.
                            sleepTime = (int) (timestampMs - lastTimestamp);
                            if (sleepTime <= 0) {
                                sleepTime = 40;
                            }
                        }
                        if (lastTimestamp == 0 || sleepTime > 1000) {
                            sleepTime = 40;
                        }
                        // A frame number that is not one more than the last one, for example after
                        // a seek, gets no sleep and drops the carried debt.
                        if (realMediaHeader.getFrameno() != lastFrameNo + 1) { //回放的时候跳帧处理
                            sleepTime = 0;
                            remainTime = 0;
                        }
                        lastFrameNo = realMediaHeader.getFrameno();
                        lastTimestamp = timestampMs;
                        // The time since the last frame finished, minus what was slept then, with
                        // anything over 1000 ms treated as 40.
                        timeUsed = (int) (decodeEndTime - startTime - sleepCompensation);
                        if (timeUsed > 1000) {
                            timeUsed = 40;
                        }
                        startTime = System.currentTimeMillis();
                        if (sleepTime > (timeUsed + remainTime)) {
                            sleepCompensation = sleepTime - timeUsed - remainTime;
                            Thread.sleep(sleepCompensation);
                            remainTime = 0;
                        } else {
                            remainTime = timeUsed + remainTime - sleepTime;
                            sleepCompensation = 0;
                            if (remainTime > 1000) {
                                remainTime = 0;
                            }
                        }
                        dispatchFrame(deviceId, channel, avHeadData, mediaLength, frameType, decodeWidth, decodeHeight, channelNo, realMediaHeader.codec_id, timeSec, (byte) reserved, avFlag, yuvBuffer);
                    } catch (Exception e) {
                        Log.e(logTag, e.toString(), e);
                    }
                    break;
                case 80: //H265
                    // Without a decoder in the slot only a type 1 frame can start decoding; all
                    // others are dropped and logged.
                    if (ConstantsCore.m_nInitH265DecoderMore[streamSlot] == -1 && frameType != 1) {
                        Log.e(logTag, "clear not I frame data key=" + deviceKey + ",framteType=" + frameType);
                        return;
                    }
                    if (decodeFailed && frameType != 1)
                        return;
                    decodeFailed = false;
                    // A type 1 frame creates the decoder at its parsed size, or destroys and
                    // recreates it when the size changed, so the decoder always matches the
                    // current resolution.
                    if (frameType == 1) { //I帧时解析分辨率
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(avHeadData, nLen0, spsInfoA, spsInfoB, spsInfoC, realMediaHeader.codec_id);
                        Arrays.fill(spsSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(avHeadData, spsInfoB, spsSize, spsInfoA);
                        if (ConstantsCore.m_nInitH265DecoderMore[streamSlot] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[streamSlot] = HWH265_APIs.createWithChannel(streamSlot, spsSize[0], spsSize[1]);
                            decodeWidth = spsSize[0];
                            decodeHeight = spsSize[1];
                        } else {
                            if (spsSize[0] != decodeWidth || spsSize[1] != decodeHeight) {
                                HWH265_APIs.delete(streamSlot);
                                ConstantsCore.m_nInitH265DecoderMore[streamSlot] = -1;
                                ConstantsCore.m_nInitH265DecoderMore[streamSlot] = HWH265_APIs.createWithChannel(streamSlot, spsSize[0], spsSize[1]);
                                decodeWidth = spsSize[0];
                                decodeHeight = spsSize[1];
                            }
                        }
                        if (lastTimestamp == 0) {
                            startTime = System.currentTimeMillis(); //第一帧开始计算时间
                        }
                    }
                    mediaLength = realMediaHeader.getMedia_length(); //得到从协议传过来的长度
                    // Runs at most once: mediaLength is set to 0 at the end of the pass, and a
                    // failed or size-changed decode returns early.
                    while (mediaLength > 0 && decodeWidth > 0 && decodeHeight > 0) {
                        try {
                            frameSize = (decodeWidth * decodeHeight * 3) / 2;
                            if (yuvBuffer.length != frameSize)
                                yuvBuffer = new byte[frameSize];
                            int ret = HWH265_APIs.decodeAU(streamSlot, avHeadData, mediaLength, yuvBuffer, frameSize, decodeInfo);
                            if (ret <= 0) {
                                Log.e(logTag, "no decode data");
                                decodeFailed = true;
                                return;
                            } else if (decodeInfo[0] > 0) {
                                if (decodeWidth != decodeInfo[0] || decodeHeight != decodeInfo[1]) {
                                    String testMsg = "bmp width and height,change=" + decodeInfo[2];
                                    Log.e(logTag, testMsg);
                                    return;
                                }
                            }
                            decodeEndTime = System.currentTimeMillis();
                            if (lastTimestamp != 0) {
                                sleepTime = (int) (timestampMs - lastTimestamp);
                                if (sleepTime <= 0) { //间隔无效时使用默认帧间距40
                                    sleepTime = 40;
                                }
                            }
                            if (lastTimestamp == 0 || sleepTime > 1000) {
                                sleepTime = 40;
                            }
                            if (realMediaHeader.getFrameno() != lastFrameNo + 1) { //回放的时候跳帧处理
                                sleepTime = 0;
                                remainTime = 0;
                            }
                            lastFrameNo = realMediaHeader.getFrameno();
                            lastTimestamp = timestampMs;
                            timeUsed = (int) (decodeEndTime - startTime - sleepCompensation);
                            if (timeUsed > 1000) {
                                timeUsed = 40;
                            }
                            Log.e("H265 m_nSleepTime", " " + sleepTime + " nTimeUsed:" + timeUsed + " m_nRemainTime:" + remainTime + " key:" + deviceKey + "   m_width:" + decodeWidth + " m_height:" + decodeHeight + "  size:" + frameBuffer.size());
                            startTime = System.currentTimeMillis(); //结束时间
                            if (sleepTime > (timeUsed + remainTime)) {
                                sleepCompensation = sleepTime - timeUsed - remainTime;
                                Log.e("m_nReSleepTime", " " + sleepCompensation + " key:" + deviceKey);
                                Thread.sleep(sleepCompensation);
                                remainTime = 0;
                            } else {
                                remainTime = timeUsed + remainTime - sleepTime;
                                sleepCompensation = 0;
                                if (remainTime > 1000) {
                                    remainTime = 0;
                                }
                            }
                            dispatchFrame(deviceId, channel, avHeadData, mediaLength, frameType, decodeWidth, decodeHeight, channelNo, realMediaHeader.codec_id, timeSec, (byte) reserved, avFlag, yuvBuffer); //得到数据后回调
                        } catch (Exception e) {
                            Log.e(logTag, e.toString(), e);
                        }
                        mediaLength = 0;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the frame to every local listener whose key contains this thread's key or the
         * "did_10000" key, so "d_0" also matches a key such as "xd_0". Each match gets the data,
         * date and YUV callbacks in that order, and an exception stops the rest.
         */
        public void dispatchFrame(String deviceId, int channel, byte[] avHeadData, int nLen0, int frameType, int width, int height, int channelNo, int codec_id, int timeSec, byte reserved, int avFlag, byte[] avData) {
            try {
                listenerEntries = localAVListeners.entrySet();
                for (Map.Entry<String, IAVListener> entry : listenerEntries) {
                    entryKey = entry.getKey();
                    if (entryKey.contains(deviceKey) || entryKey.contains(audioKey)) {
                        entryListener = entry.getValue();
                        entryListener.updateMoreDataAVInfo(deviceId, channel, avHeadData, nLen0, frameType, width, height, channelNo, codec_id);
                        entryListener.updateMoreDataAVInfoDate(deviceId, channel, timeSec, reserved);
                        entryListener.updateMoreYUVFrame(deviceId, channel, avData, width, height, avFlag, deviceKey);
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, e.getMessage(), e);
            }
        }
    }

    /**
     * Plays audio from local files: it waits for queued buffers, starts its own track at the first
     * one, and decodes each buffer from G.711 mu-law to PCM before writing it.
     */
    class PlayAudioThread extends Thread {
        private AudioTrack audioTrack = null;
        private boolean trackStarted = false;
        private boolean running = true;
        /**
         * 640-byte PCM output buffer for one decoded buffer at a time.
         */
        byte[] pcmBuffer = new byte[640];
        private int[] decodedSize = new int[1];

        /**
         * 线程方法
         */
        @Override
        public void run() {
            while (running) {
                try {
                    if (localAudioBuffer.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }
                    byte[] audioBuffer = localAudioBuffer.poll();
                    if (audioBuffer != null) {
                        if (!trackStarted) {
                            // (8000, 0, 1) selects 8000 Hz, the MONO constant and 16-bit PCM, as
                            // in startTrack's mapping.
                            startTrack(8000, 0, 1);
                        }
                        decodeAndWrite(137, audioBuffer, audioBuffer.length);
                    }
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage(), e);
                }
            }
            localAudioBuffer.clear();
            releaseTrack();
        }

        /**
         * 停止线程方法
         */
        public void stopPlaying() {
            running = false;
        }

        /**
         * Only stream type 137 is handled; the bytes written are the size reported by the decoder.
         */
        private void decodeAndWrite(int streamType, byte[] audioBuffer, int audioLen) {
            switch (streamType) {
                case 137:
                    decodedSize[0] = 0;
                    AdpcmCodec.G711U_AudioDecode(pcmBuffer, decodedSize, audioBuffer, audioLen);
                    audioTrack.write(pcmBuffer, 0, decodedSize[0]);
                    break;
                default:
                    break;
            }
        }

        /**
         * 初始化AudioTrack
         */
        public synchronized boolean startTrack(int sSampleRate, int iChannels, int iFormat) {
            if (trackStarted)
                return false;
            int channelConfig = (iChannels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO);
            int audioFormat = (iFormat == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
            int mode = AudioTrack.MODE_STREAM;
            int streamType = AudioManager.STREAM_MUSIC;
            int minBufferSize = AudioTrack.getMinBufferSize(sSampleRate, channelConfig, audioFormat);
            if (minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR) {
                return false;
            }
            try {
                audioTrack = new AudioTrack(streamType, sSampleRate, channelConfig, audioFormat, minBufferSize, mode);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
            audioTrack.play();
            trackStarted = true;
            return true;
        }

        /**
         * Called once after the loop ends; does nothing if no track was started.
         */
        public synchronized void releaseTrack() {
            if (trackStarted == false)
                return;
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            trackStarted = false;
        }
    }

    /**
     * Per-device login state. Handles use -1 for "not open". hStreams is keyed "did_channel",
     * eMediaType only by channel, and avListeners by "did_channel", including the "did_10000"
     * audio key.
     */
    public class DeviceSession implements Serializable {
        public String did;
        /**
         * Stored as bytes of the ip text and used as they are by isDeviceOnline.
         */
        public byte[] ip;//string 转连接时才转为byte[]
        public int port;
        public int hUser = -1;
        public ConcurrentHashMap<String, Integer> hStreams = new ConcurrentHashMap<>();
        public int hHistory = -1;
        public int hTalk = -1;
        public String password;
        public String userName;
        public DeviceInfoVO deviceInfoVO;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>();
        public HashMap<String, Integer> eMediaType = new HashMap<>();
    }

    /**
     * Decodes one live or playback stream and paces the frames, then sends YUV frames to the
     * session's listeners. During playback it also asks the device to pause or resume so that its
     * queue stays within bounds.
     */
    @SuppressLint("NewApi")
    class ProtocolDecodeThread extends Thread {
        private static final byte DEFAULT_BYTE =0;
        private static final int DEFAULT_INT =0;
        boolean running = false;
        private int videoWidth = 0, videoHeight = 0;
        /**
         * Bounded queue filled by readStream; its capacity of 60 or 300 is fixed at creation.
         */
        private ProtocolVideoBuffer frameCache;
        private int[] decodeInfo = new int[4];
        private byte[] yuvBuffer = new byte[0];
        /**
         * Set after a failed decode so that frames are skipped until the next type 1 frame.
         */
        private boolean waitKeyFrame = false;
        private String streamKey;
        private long decodeStartMs = 0, decodeEndMs = 0;
        private int sleepCompensation = 0;
        private int remainTime = 0;
        private int frameSleepMs = 0;
        private long lastTimestamp = 0;
        private int lastFrameNo = 0;
        private int[] spsSize = new int[2];
        private int timeSec;
        private int timeMsec;
        private long timestampMs;
        private int location;
        private String locationKey;
        private String audioKey;
        private long arrivalMs;
        private long elapsedMs;
        /**
         * Bitrate over the last full window of about one second, passed to listeners in the kbps
         * argument.
         */
        private int bitrateKbps = 0;
        private long windowStartMs;
        private long bytesInWindow;
        private int frameType;
        private Integer spsInfoA = new Integer(0);
        private Integer spsInfoB = new Integer(0);
        private Integer spsInfoC = new Integer(0);
        private int frameBytes;
        private int mediaLen;
        private int timeUsed;
        private int decodeResult;
        private int h264Result = -1;
        private int failCount = 0;
        private String deviceId;
        private int channelNo;
        private int remainingLen;
        private ConcurrentHashMap<String, IAVListener> listeners;
        private IAVListener currentListener;

        public ProtocolDecodeThread(String origId, String strDeviceId, int iChannelNo, int iMaxCapacity) {
            frameCache = new ProtocolVideoBuffer(iMaxCapacity);
            this.streamKey = new String(origId);
            this.deviceId = new String(strDeviceId);
            channelNo = iChannelNo;
            enableRunning();
        }

        /**
         * Captures the session's listener map once at start, so listeners added later still appear
         * because the map itself is shared. It exits when the device has no session, and waits in
         * 50 ms steps until the key has a slot.
         */
        public void run() {
            DeviceSession protocolVO = devices.get(deviceId);
            if (protocolVO != null) {
                listeners = protocolVO.avListeners;
            } else {
                Log.e(logTag, "FIFODecode  protocolVO is null");
                return;
            }
            while (streamLocations.get(streamKey) == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            location = streamLocations.get(streamKey);
            // The slot number as text is the FFmpeg channel name, and the slot itself indexes the
            // H265 decoder tables, so two streams never share a decoder.
            locationKey = String.valueOf(location);
            audioKey = deviceId + "_10000";
            windowStartMs = System.currentTimeMillis();
            bytesInWindow = 0;
            boolean firstFrame = true;
            // Frames before the first type 1 frame are discarded; that frame is decoded at once,
            // then decoding waits until 3 more are queued.
            boolean waitingKeyFrame = true;
            boolean pausedBypolicy = false;
            VideoNodeByProtocol rawFrame;
            while (running) {
                try {
                    if (frameCache.isEmpty()) {
                        Thread.sleep(20);
                    } else {
                        if (firstFrame) {
                            if (waitingKeyFrame) {
                                rawFrame = frameCache.poll();
                                if (rawFrame.m_header.frametype == 1) {
                                    //如果队列中第一帧为I帧,解码显示并开始计时
                                    decodeFrame(rawFrame.m_header, rawFrame.pAVData,rawFrame.nAVDataSize);
                                    waitingKeyFrame = false;
                                }
                                continue;
                            } else if (frameCache.size() < 3) {
                                Thread.sleep(20);
                                continue;
                            } else {
                                firstFrame = false;
                            }
                        }

                        // Flow control with hysteresis: at 100 or more cached frames it asks
                        // DevicesManage to pause playback, and it resumes at 30 or fewer, so a
                        // queue of 60 stays paused until 30 frames have been shown.
                        if (playbackActive) {
                            //当缓存大于100时通知服务器停止发送
                            if (frameCache.size() >= 100 && pausedBypolicy == false) {
                                pausedBypolicy = true;
                                DevicesManage.getInstance().playbackPause(deviceId, "true");
                            } else if (frameCache.size() <= 30 && pausedBypolicy == true) {
                                pausedBypolicy = false;
                                DevicesManage.getInstance().playbackPause(deviceId, "false");
                            }

                            if (m_isPlaybackPauseByUser) {
                                Thread.sleep(20);
                            } else {
                                // After a seek the cache is emptied; with 0 frames left, a policy
                                // pause is lifted at once so that frames from the new position
                                // arrive.
                                if (playbackSeekPending) {
                                    playbackSeekPending = false;
                                    frameCache.clear();
                                    if (frameCache.size() <= 30 && pausedBypolicy == true) {
                                        pausedBypolicy = false;
                                        DevicesManage.getInstance().playbackPause(deviceId, "false");
                                    }
                                    continue;
                                }
                                rawFrame = frameCache.poll();
                                if (rawFrame != null) {
                                    decodeFrame(rawFrame.m_header, rawFrame.pAVData,rawFrame.nAVDataSize);
                                }
                            }
                        } else {
                            rawFrame = frameCache.poll();
                            if (rawFrame != null) {
                                decodeFrame(rawFrame.m_header, rawFrame.pAVData,rawFrame.nAVDataSize);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage(), e);
                }
            }
            releaseDecoder();
            releaseResources();
        }

        public void enableRunning() {
            running = true;
        }

        public void disableRunning() {
            running = false;

        }

        public void releaseResources() {
            frameCache.clear();
            frameCache = null;
            yuvBuffer = null;
        }

        /**
         * Destroys only the H265 decoder for this slot; the FFmpeg channel is not released here.
         */
        private void releaseDecoder() {
            //销毁解码器
            if (location < 0) {
                Log.e("ReleaseDecode", " key=" + streamKey + " m_location=" + location);
                return;
            }
            if (ConstantsCore.m_nInitH265DecoderMore[location] != -1) {
                int ret = HWH265_APIs.delete(location);
                if (ret == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[location] = -1;
                    Log.e(logTag, "销毁H265解码器：" + streamKey + "  " + location);
                }
            }
        }

        /**
         * Updates the bitrate window, then decodes with FFmpeg (codec 78) or the H265 decoder
         * (codec 80) and paces the frame like the local decoder. Live streams sleep only when 3 or
         * fewer frames are waiting and otherwise decode at once to catch up.
         */
        private void decodeFrame(RealMediaHeader realMediaHeader, byte[] avHeadData, int encodedLen) {
            timeSec = realMediaHeader.tv_sec; //秒
            timeMsec = realMediaHeader.tv_msec;
            timestampMs = (timeMsec / (long) (1000)) + ((long) timeSec * 1000);
            arrivalMs = System.currentTimeMillis();
            elapsedMs = arrivalMs - windowStartMs;
            // Bytes add up until a full second has passed; 256,000 bytes over 1000 ms gives 256000
            // * 1000 / 1024 / 1000 = 250 kbps. The frame that closes the window is not counted in
            // either window.
            if (elapsedMs >= 1000) {
                bitrateKbps = (int) ((bytesInWindow * (long) (1000)) / 1024 / elapsedMs);
                windowStartMs = arrivalMs;
                bytesInWindow = 0;
            } else {
                bytesInWindow += (long) encodedLen;
            }
            frameType = realMediaHeader.frametype;
            switch (realMediaHeader.codec_id) {
                case 78: //H264
                    if (waitKeyFrame && frameType != 1)
                        return;
                    waitKeyFrame = false;
                    mediaLen = realMediaHeader.getMedia_length(); //得到从协议传过来的长度
                    if (mediaLen <= 0)
                        return;
                    try {
                        if (frameType == 1) { //I帧时解析分辨率
                            if (HWH265_GetWidth_APIs.getSpsInfoFromFrame(avHeadData, encodedLen, spsInfoA, spsInfoB, spsInfoC, realMediaHeader.codec_id) >= 0) {
                                Arrays.fill(spsSize, 0);
                                HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(avHeadData, spsInfoB, spsSize, spsInfoA);
                                videoWidth = spsSize[0];
                                videoHeight = spsSize[1];
                            }
                            if (lastTimestamp == 0) { //收到第一帧数据进入计时
                                decodeStartMs = System.currentTimeMillis();
                            }
                            if (videoWidth <= 0 || videoHeight <= 0) { //H264默认分辨率 1920*1080
                                videoWidth = 1920;
                                videoHeight = 1080;
                            }
                        }
                        if (videoWidth <= 0 || videoHeight <= 0)
                            return;
                        frameBytes = (videoWidth * videoHeight * 3) / 2;
                        if (yuvBuffer.length != frameBytes)
                            yuvBuffer = new byte[frameBytes];
                        // Decodes into the slot's FFmpeg channel; a result of 0 or less counts as
                        // a failure.
                        h264Result = FfmpegIF.DecodingNewYUVWithStringChannel(locationKey, yuvBuffer, frameBytes, avHeadData, mediaLen, decodeInfo);
                        if (h264Result <= 0) {
                            mediaLen = 0;
                            waitKeyFrame = true;
                            Log.e("decode fail", " retH264=" + h264Result + " m_width=" + videoWidth + " m_height=" + videoHeight + " key=" + streamKey + " arrDataSize[0]=" + decodeInfo[0] + "  arrDataSize[1]=" + decodeInfo[1] + " m_location=" + location + " frametype=" + frameType);
                            failCount++;
                            // From the fifth failure in a row onwards the FFmpeg channel is
                            // released and created again at 640x360 on each failure, until a
                            // success resets the count.
                            if (failCount >= 5) {
                                FfmpegIF.DecodeReleaseWithStringChannel(locationKey);
                                ConstantsCore.m_nInitH264DecoderMore[location] = FfmpegIF.DecodeInitWithStringChannel(locationKey, 640, 360, 28); //初始化H264解码器
                            }
                            return;
                        }
                        failCount = 0;
                        if (videoWidth != decodeInfo[0] || videoHeight != decodeInfo[1]) {
                            videoWidth = decodeInfo[0];
                            videoHeight = decodeInfo[1];
                        }
                        decodeEndMs = System.currentTimeMillis();
                        if (lastTimestamp != 0) {
                            frameSleepMs = (int) (timestampMs - lastTimestamp);
                            if (frameSleepMs <= 0) { //间隔无效时使用默认帧间距40
                                frameSleepMs = 40;
                            }
                        }
                        if (lastTimestamp == 0 || frameSleepMs > 1000) {
                            frameSleepMs = 40;
                        }
                        // A gap in frame numbers removes the sleep and the carried debt, so that
                        // playback jumps without waiting.
                        if (realMediaHeader.frameno != lastFrameNo + 1) { //回放的时候跳帧处理
                            frameSleepMs = 0;
                            remainTime = 0;
                        }
                        lastFrameNo = realMediaHeader.frameno;
                        lastTimestamp = timestampMs;
                        timeUsed = (int) (decodeEndMs - decodeStartMs - sleepCompensation);
                        if (timeUsed > 1000) {
                            timeUsed = 40;
                        }
                        decodeStartMs = System.currentTimeMillis();
                        // Playback frames are always paced, and remainTime is capped at 1000 ms.
                        if (playbackActive) {
                            if (frameSleepMs > (timeUsed + remainTime)) {
                                sleepCompensation = frameSleepMs - timeUsed - remainTime;
                                Thread.sleep(sleepCompensation);
                                remainTime = 0;
                            } else {
                                remainTime = timeUsed + remainTime - frameSleepMs;
                                sleepCompensation = 0;
                                if (remainTime > 1000) {
                                    remainTime = 0;
                                }
                            }
                        } else {
                            // Live frames are paced only when the queue is nearly empty; with 10
                            // frames waiting, pacing is skipped and the carried time reset, so the
                            // display catches up with the stream.
                            if (frameCache.size() <= 3) {
                                if (frameSleepMs > (timeUsed + remainTime)) {
                                    sleepCompensation = frameSleepMs - timeUsed - remainTime;
                                    Thread.sleep(sleepCompensation);
                                    remainTime = 0;
                                } else {
                                    remainTime = timeUsed + remainTime - frameSleepMs;
                                    sleepCompensation = 0;
                                }
                            } else {
                                remainTime = 0;
                                sleepCompensation = 0;
                            }
                        }
                        dispatchFrame(deviceId, channelNo, avHeadData, mediaLen, frameType, videoWidth, videoHeight, DEFAULT_INT, realMediaHeader.codec_id, timeSec, DEFAULT_BYTE, bitrateKbps, yuvBuffer);
                    } catch (Exception e) {
                        Log.e(logTag, e.toString(), e);
                    }
                    break;
                case 80:
                    // Without a decoder in this slot only a type 1 frame can create one; other
                    // frames are dropped and logged.
                    if (ConstantsCore.m_nInitH265DecoderMore[location] == -1 && frameType != 1) {
                        Log.e(logTag, "clear not I frame data key=" + streamKey + ",framteType=" + frameType);
                        return;
                    }
                    if (waitKeyFrame && frameType != 1)
                        return;
                    waitKeyFrame = false;
                    // A type 1 frame creates the decoder at its parsed size, or recreates it when
                    // the size changed.
                    if (frameType == 1) { //I帧时解析分辨率
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(avHeadData, encodedLen, spsInfoA, spsInfoB, spsInfoC, realMediaHeader.codec_id);
                        Arrays.fill(spsSize, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(avHeadData, spsInfoB, spsSize, spsInfoA);
                        if (ConstantsCore.m_nInitH265DecoderMore[location] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[location] = HWH265_APIs.createWithChannel(location, spsSize[0], spsSize[1]);
                            videoWidth = spsSize[0];
                            videoHeight = spsSize[1];
                        } else {
                            if (spsSize[0] != videoWidth || spsSize[1] != videoHeight) {
                                HWH265_APIs.delete(location);
                                ConstantsCore.m_nInitH265DecoderMore[location] = -1;
                                ConstantsCore.m_nInitH265DecoderMore[location] = HWH265_APIs.createWithChannel(location, spsSize[0], spsSize[1]);
                                videoWidth = spsSize[0];
                                videoHeight = spsSize[1];
                            }
                        }
                        if (lastTimestamp == 0) {
                            decodeStartMs = System.currentTimeMillis(); //第一帧开始计算时间
                        }
                    }
                    remainingLen = realMediaHeader.getMedia_length(); //得到从协议传过来的长度
                    // Runs at most once: remainingLen is set to 0 after the pass, and the error
                    // paths return.
                    while (remainingLen > 0) {
                        try {
                            if (videoWidth <= 0 || videoHeight <= 0) {
                                return;
                            }
                            frameBytes = (videoWidth * videoHeight * 3) / 2;
                            if (yuvBuffer.length != frameBytes) {
                                yuvBuffer = new byte[frameBytes];
                            }
                            decodeResult = HWH265_APIs.decodeAU(location, avHeadData, remainingLen, yuvBuffer, frameBytes, decodeInfo);
                            // A failed decode waits for the next type 1 frame before decoding
                            // again.
                            if (decodeResult <= 0) {
                                remainingLen = 0;
                                Log.e("test_decode", "retH265 no decode data");
                                waitKeyFrame = true;
                                return;
                            }
                            // A decoded size that differs from the expected size drops the frame
                            // without a callback.
                            if (decodeInfo[0] > 0) {
                                if (videoWidth != decodeInfo[0] || videoHeight != decodeInfo[1]) {
                                    String testMsg = "bmp width and height,change=" + decodeInfo[2];
                                    Log.e(logTag, testMsg);
                                    return;
                                }
                            }
                            decodeEndMs = System.currentTimeMillis();
                            if (lastTimestamp != 0) {
                                frameSleepMs = (int) (timestampMs - lastTimestamp);
                                if (frameSleepMs <= 0) { //间隔无效时使用默认帧间距40
                                    frameSleepMs = 40;
                                }
                            }
                            if (lastTimestamp == 0 || frameSleepMs > 1000) {
                                frameSleepMs = 40;
                            }
                            if (realMediaHeader.getFrameno() != lastFrameNo + 1) { //回放的时候跳帧处理
                                frameSleepMs = 0;
                                remainTime = 0;
                            }
                            lastFrameNo = realMediaHeader.getFrameno();
                            lastTimestamp = timestampMs;
                            timeUsed = (int) (decodeEndMs - decodeStartMs - sleepCompensation);
                            if (timeUsed > 1000) {
                                timeUsed = 40;
                            }
                            decodeStartMs = System.currentTimeMillis(); //结束时间
                            if (playbackActive) {
                                if (frameSleepMs > (timeUsed + remainTime)) {
                                    sleepCompensation = frameSleepMs - timeUsed - remainTime;
                                    Thread.sleep(sleepCompensation);
                                    remainTime = 0;
                                } else {
                                    remainTime = timeUsed + remainTime - frameSleepMs;
                                    sleepCompensation = 0;
                                    if (remainTime > 1000) {
                                        remainTime = 0;
                                    }
                                }
                            } else {
                                if (frameCache.size() <= 3) {
                                    if (frameSleepMs > (timeUsed + remainTime)) {
                                        sleepCompensation = frameSleepMs - timeUsed - remainTime;
                                        Thread.sleep(sleepCompensation);
                                        remainTime = 0;
                                    } else {
                                        remainTime = timeUsed + remainTime - frameSleepMs;
                                        sleepCompensation = 0;
                                    }
                                } else {
                                    remainTime = 0;
                                    sleepCompensation = 0;
                                }
                            }
                            dispatchFrame(deviceId, channelNo, avHeadData, remainingLen, frameType, videoWidth, videoHeight, DEFAULT_INT, realMediaHeader.codec_id, timeSec, DEFAULT_BYTE, bitrateKbps, yuvBuffer); //得到数据后回调
                        } catch (Exception e) {
                            Log.e(logTag, e.toString(), e);
                        }
                        remainingLen = 0;
                    }
                    break;
            }
        }

        /**
         * Both the listener for the stream key and the listener for "did_10000" get the date and
         * YUV callbacks, and each is skipped when absent. nLen0, codec_id and the other stream
         * details are not passed on.
         */
        public void dispatchFrame(String deviceId, int channel, byte[] avHeadData, int nLen0, int frameType, int width, int height, int channelNo, int codec_id, int timeSec, byte reserved, int kbps, byte[] avData) {
            currentListener = listeners.get(streamKey);
            if (currentListener != null) {
                currentListener.updateMoreDataAVInfoDate(deviceId, channel, timeSec, reserved);
                currentListener.updateMoreYUVFrame(deviceId, channel, avData, width, height, kbps, streamKey);
            }
            currentListener = listeners.get(audioKey);
            if (currentListener != null) {
                currentListener.updateMoreDataAVInfoDate(deviceId, channel, timeSec, reserved);
                currentListener.updateMoreYUVFrame(deviceId, channel, avData, width, height, kbps, streamKey);
            }
        }
    }

    /**
     * 音频处理线程
     */
    class ProtocolAudioThread extends Thread {
        public static final int MAX_PCM_BYTES = 5 * 1024;
        public static final int G711_FRAME_BYTES = 320;
        public static final int PCM_CHUNK_BYTES = 640;
        /**
         * PCM output for one queued buffer; 5 * 1024 bytes hold eight decoded 640-byte frames.
         */
        byte[] pcmOut = new byte[MAX_PCM_BYTES];
        byte[] pcmChunk = new byte[PCM_CHUNK_BYTES];
        List<byte[]> frameList;
        private int frameCount;
        private byte[] g711Buffer = new byte[1];
        private int[] decodeSize = new int[1];
        private int skipOffset = 0;
        private int pcmLength;

        /**
         * 线程方法
         */
        @Override
        public void run() {
            audioBuffer.clear();
            int counter = 0;
            while (audioThreadRunning) {
                try {
                    if (audioBuffer.isEmpty()) {
                        // After 100 empty checks at 20 ms, about 2 seconds, it polls once a second
                        // until audio arrives, and the counter resets when a buffer is taken.
                        if (counter >= 100) { //休眠后判断audioBuffer是否为空，超过2秒休眠1秒
                            Thread.sleep(1000);
                            continue;
                        }
                        counter++;
                        Thread.sleep(20);
                        continue;
                    }
                    counter = 0;
                    // The local name hides the field, so the outer queue is reached through
                    // P2PNewDevProtocol.this.
                    byte[] audioBuffer = P2PNewDevProtocol.this.audioBuffer.poll();
                    if (audioBuffer != null) {
                        if (!audioTrackStarted) {
                            startAudioTrack(8000, 0, 1);
                        }
                        // A buffer of 1028 bytes leaves 1000 bytes of encoded audio. A buffer
                        // shorter than 28 bytes makes a negative array size, and the exception is
                        // logged by the loop.
                        int encodedLen = audioBuffer.length - 28; //定长头不解析
                        if (g711Buffer.length != encodedLen) {
                            g711Buffer = new byte[encodedLen];
                        }
                        System.arraycopy(audioBuffer, 28, g711Buffer, 0, encodedLen);
                        decodeAndPlay(137, g711Buffer, encodedLen);
                    }
                    counter = 0;
                } catch (Exception e) {
                    Log.e(logTag, e.getMessage(), e);
                }
            }
            audioBuffer.clear();
            stopAudioTrack();
            Log.e(logTag, "---ThreadPlayAudio is exit.");
        }

        /**
         * 停止线程方法
         */
        public void stopThread() {
            audioThreadRunning = false;
            if (isAlive()) {
                try {
                    join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Types 137 and 138 select mu-law and A-law decoding, but run only ever passes 137. The
         * data is cut into 320-byte frames and any remainder is dropped: 960 bytes give 3 frames,
         * written as 1920 PCM bytes in one call.
         */
        private void decodeAndPlay(int streamType, byte[] audioBuffer, int audioLen) {
            switch (streamType) {
                case 137:
                case 138: {
                    byte[] g711Data = splitFrames(audioBuffer, audioLen);
                    int g711Len = g711Data.length;
                    pcmLength = 0;
                    Arrays.fill(decodeSize, 0);
                    frameCount = g711Len / 320;
                    for (int i = 0; i < frameCount; i++) {
                        // Moves frame i to the start of the array so that the decoder always reads
                        // from offset 0; this overwrites data that later frames no longer need.
                        System.arraycopy(g711Data, i * 320, g711Data, 0, 320);
                        if (streamType == 138) {
                            AdpcmCodec.G711A_AudioDecode(pcmChunk, decodeSize, g711Data, 320);
                        } else if (streamType == 137) {
                            AdpcmCodec.G711U_AudioDecode(pcmChunk, decodeSize, g711Data, 320);
                        }
                        System.arraycopy(pcmChunk, 0, pcmOut, pcmLength, 640);
                        pcmLength += 640;
                    }
                    audioTrack.write(pcmOut, 0, pcmLength);
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Outside playback, or for 320 bytes or less, the buffer is used as it is. During playback
         * a 320-byte chunk is taken at each 348-byte step and the bytes between are dropped: 696
         * bytes give chunks at 0 and 348, joined into 640 bytes.
         */
        private byte[] splitFrames(byte[] audioBuffer, int audioLen) {
            if (!playbackActive || audioLen <= 320) {
                return audioBuffer;
            }
            // The list is created once and cleared on later calls; audioLen is only its starting
            // capacity.
            if (frameList == null) {
                frameList = new ArrayList<byte[]>(audioLen);
            } else {
                frameList.clear();
            }
            skipOffset = 0;
            while (skipOffset < audioLen) {
                byte[] chunk = new byte[G711_FRAME_BYTES];
                System.arraycopy(audioBuffer, skipOffset, chunk, 0, G711_FRAME_BYTES);
                frameList.add(chunk);
                skipOffset += 348;
            }
            frameCount = frameList.size();
            byte[] result = new byte[frameCount * G711_FRAME_BYTES];
            int offset = 0;
            for (byte[] segment : frameList) {
                System.arraycopy(segment, 0, result, offset * G711_FRAME_BYTES, G711_FRAME_BYTES);
                offset++;
            }
            return result;
        }
    }

    /**
     * Waits in 500 ms steps until the live stream for "did_channel" has a handle in hStreams, then
     * selects it as the audio source. It waits without limit if that stream never opens.
     */
    class AudioStartTask implements Runnable {
        private String deviceId;
        private String suffix;

        public AudioStartTask(String did, String channel) {
            this.deviceId = did;
            this.suffix = channel;
        }

        @Override
        public void run() {
            String key = deviceId + "_" + suffix;
            if (devices.get(deviceId) != null) {
                Logger.warn("dev_", deviceId + " is going to play audio");
                DeviceSession player = devices.get(deviceId);
                while (player.hStreams.get(key) == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Selecting this handle is what lets feedAudio pass that stream's audio on, unless
                // playback is paused or live audio is turned off.
                audioStreamHandle = player.hStreams.get(key);
            }
        }
    }
}
