/*
 * Manages peer-to-peer links to remote camera devices, keyed by device id, and the background
 * threads that carry their traffic. connect opens a session and starts a receive thread that reads
 * command replies from channel 0 and hands them by reflection to the handler found in init.
 * sendCommand writes commands on channel 0 and, depending on the command number, starts or stops
 * the per-device stream reader, display-slot assignment, talk-back and file download. Each stream
 * reader splits channel 1 into video frames for per-channel decoder threads and audio packets for
 * one shared player, and can also record to a local file that is later converted to MP4. A
 * separate local-playback path reads such a file back through its own decoder and audio threads.
 * All threads share state through the singleton's fields, and init must run before connect.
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
import com.welteren.core.Mp4V2Converter;
import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.TalkHeader;
import com.welteren.gcd10000.core.entity.VideoNode;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.util.CoreHelper;
import com.welteren.gcd10000.core.util.Logger;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接类（非直连）
 *
 */
public class P2PNewDev {
    private static final String TAG = "P2PNewDev";

    //以下属性为保持与Ipc的连接所需
    private LinkedHashMap<String, DeviceSession> sessions = new LinkedHashMap<>();
    /**
     * Only one download runs at a time: command 107 creates it only while this is null, and
     * command 109 or the end of the download's run sets it back to null.
     */
    private FileDownloadThread fileDownloadThread;
    /**
     * One decoder per "did_channel" key. A stream reader creates each one lazily when the first
     * video frame arrives for a channel that has a display slot in channelLocations.
     */
    public ConcurrentHashMap<String, VideoDecodeRunnable> videoDecoders = new ConcurrentHashMap<>(16);
    /**
     * One stream reader per device id. Each reader removes its own entry when its run ends, and
     * assignLocation waits for that removal before it creates a replacement.
     */
    public ConcurrentHashMap<String, StreamReadRunnable> streamReaders = new ConcurrentHashMap<>(4);
    /**
     * Loop condition of the shared live audio player. stopAudioPlayThread clears it, and the
     * player then exits on its next pass and stops its AudioTrack.
     */
    private boolean audioPlayRunning = false;
    private AudioPlayRunnable audioPlayThread = null;
    /**
     * Starts true, so live audio is dropped both before it is queued (in the stream reader) and
     * after it is polled (in the player) until a caller unmutes it. Commands 402 and 406 mute it
     * again.
     */
    public boolean audioMuted = true;
    /**
     * Loop condition of the talk-back thread: command 104 sets it and command 106 clears it.
     */
    private boolean audioSendRunning = false;
    private AudioSendThread audioSendThread = null;
    /**
     * While false, the talk-back thread keeps looping but does not capture or send microphone
     * data.
     */
    private boolean audioRecording = false;
    //录像播放模式
    private boolean playbackMode = false;
    /**
     * Set by command 405 and cleared by 406 or by a decoder once it has resynchronised on a new
     * key frame. While set, playback decoders drop frames (see VideoDecodeRunnable.decodeFrame).
     */
    public boolean resyncRequested = false;
    /**
     * In playback mode a decoder stops taking frames from its queue while this is true, so frames
     * build up and can trigger the device-side pause.
     */
    public boolean m_isPlaybackPauseByUser = false;
    //码流存储状态管理
    public String playbackDid;
    public int playbackChannel;
    public String playbackFilePath;
    /**
     * playbackRequested arms recording. playbackStarted turns true only at the first key frame, so
     * a file never begins mid-group. playbackStopRequested is acted on by the reader on the next
     * packet it records.
     */
    public boolean playbackRequested = false;
    public boolean playbackStarted = false;
    public boolean playbackStopRequested = false;
    //显示通道分配
    public ConcurrentHashMap<String, Integer> channelLocations = new ConcurrentHashMap<>(16);
    /**
     * Holds one entry, "location", with the next slot to try, so slot allocation rotates instead
     * of always reusing the lowest free slot.
     */
    public ConcurrentHashMap<String, Integer> locationCounter = new ConcurrentHashMap<>(4);
    /**
     * Handles of MP4 conversions that are still open. Mp4ConvertThread destroys a handle only if
     * it is still listed here.
     */
    private Set<Integer> mp4Sessions = new HashSet<>();
    /**
     * Non-null exactly while a local playback reader is alive. Its cleanup sets this back to null,
     * which lets startLocalPlayback start a new one.
     */
    LocalStreamThread localStreamThread = null;
    /**
     * Listeners for local playback, keyed "did_channel". LocalPlaybackThread matches them by
     * substring against its own key.
     */
    private ConcurrentHashMap<String, IAVListener> avListenersByKey = new ConcurrentHashMap<>();
    /**
     * Local playback controls polled by LocalStreamThread and LocalPlaybackThread. seekTime -1
     * means no seek is pending.
     */
    private boolean stopRequested = false;
    private boolean playPaused = false;
    private boolean playbackAudioEnabled = false;
    private int seekTime = -1;
    private boolean playbackPaused = false;
    /**
     * Audio packets read from a local file, waiting to be played by AudioPlayThread.
     */
    private LocalAudioNodeQueue audioQueue = new LocalAudioNodeQueue();
    /**
     * At most one download listener per device id. FileDownloadThread reads it once, when it is
     * constructed.
     */
    public ConcurrentHashMap<String, IFileDownloadListener> fileDownloadListeners = new ConcurrentHashMap<>();
    /** 作爲標識的通道索引 */
    public final static byte DEFAULT_CHANNEL = 2;
    /**
     * Returned for unknown sessions, bad arguments or buffer overflow. It is negative, so callers
     * that treat negative results as failure handle it the same way as library error codes.
     */
    public final static int RESULT_ERROR = -5000;
    /**
     * Equal to the -1 that DeviceSession.handleSession starts with and returns to after clearData
     * or clear.
     */
    public static final int INVALID_SESSION = -1;
    /**
     * Resolved in init by reflection. ReceiveRunnable.dispatchCommand calls this method with the
     * device id and the received command bytes.
     */
    private Class devicesOperateClass;
    private Method receiveCommandMethod;
    /**
     * Shared outgoing buffer. It only ever grows, and sendCommand is synchronized so that two
     * callers do not interleave their bytes in it.
     */
    private byte[] sendBuffer = new byte[1];
    /**
     * Upper bound on the bytes requested from one PPCS_Read call. Every readFully caps each chunk
     * request at this size.
     */
    public static final int MAX_MEMORY = (int) ConstantsCore.lMaxMemory;
    /**
     * Size of each frame buffer. readFully returns RESULT_ERROR rather than write past it.
     */
    public static final int MAX_VIDEO_BUFF = (int) ConstantsCore.lMaxVideoBuff;
    /**
     * Output track for live audio. It is opened lazily by the player through startAudioTrack and
     * closed by stopAudioTrack.
     */
    private AudioTrack audioTrack = null;
    private boolean audioTrackStarted = false;
    /**
     * Raw live audio packets, each a 32-byte media header plus payload, handed from stream readers
     * to AudioPlayRunnable.
     */
    private ByteQueue packetQueue = new ByteQueue();
    /**
     * First four bytes of every packet built by sendCommand. ReceiveRunnable expects the same
     * 16-byte header shape on replies.
     */
    private static final byte[] COMMAND_HEADER = CoreHelper.intToBytes(0xFF0001A3);
    private int pendingIndex = -1;
    /**
     * Called with the MP4 path once a recording conversion has finished and the source file has
     * been deleted.
     */
    private OnMp4ConvertOver mp4ConvertListener;
    private StreamReadRunnable.Mp4ConvertThread decodeCallback;

    /**
     * Single shared instance, created by getInstance on its first call.
     */
    private static P2PNewDev instance = null;

    public static P2PNewDev getInstance() {
        if (instance == null) {
            instance = new P2PNewDev();
        }
        return instance;
    }

    /**
     * Read on every pass of AudioSendThread. Toggling it pauses or resumes capture without ending
     * the talk-back thread.
     */
    public void setAudioRecording(boolean audioRecording) {
        this.audioRecording = audioRecording;
    }

    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
    }

    /**
     * Sets up shared state that later calls depend on, and may be called again: the audio player
     * starts only while none is held, and the counter is reset to 0. If the reflection lookup
     * fails, only a stack trace is printed and the handler fields stay null.
     */
    public void init() {
        // Must exist before assignLocation and addMaskLocations run, because both unbox
        // locationCounter.get("location").
        locationCounter.put("location", 0);
        if (audioPlayThread == null) {
            audioPlayRunning = true;
            audioPlayThread = new AudioPlayRunnable();
            // The player runs on the shared cached pool for the singleton's whole life and sleeps
            // while there is no audio.
            DevicesManage.getInstance().cachedThreadPool.execute(audioPlayThread);
        }

        try {
            // The command handler is looked up by name at run time, so the receive path does not
            // link to it directly. Its signature must be (String, byte[]).
            devicesOperateClass = Class.forName("com.welteren.gcd10000.core.global.DevicesOperate");
            receiveCommandMethod = devicesOperateClass.getMethod("receiveCommand", String.class, byte[].class);
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Only signals the player to stop; it does not wait for it. Setting the reference to null lets
     * a later init start a new player.
     */
    public void stopAudioPlayThread() {
        if (audioPlayThread != null) {
            audioPlayRunning = false;
            audioPlayThread = null;
        }
    }

    /**
     * 库反初始化后释放：结束音频播放线程、各设备的接收/码流/解码线程并清空会话，之后可再次init
     */
    public void release() {
        stopAudioPlayThread();
        // clear sets isLoadThread false, which is the loop condition of each session's
        // ReceiveRunnable, so those threads end on their next pass.
        for (DeviceSession deviceSession : sessions.values()) {
            deviceSession.clear(); //接收线程随isLoadThread结束
        }
        sessions.clear();
        // streamReaders is not cleared here, because each reader removes its own entry as it
        // exits.
        for (StreamReadRunnable reader : streamReaders.values()) {
            reader.running = false;
        }
        // Decoders free their decoder slots after their loops end, so the map can be cleared right
        // away.
        for (VideoDecodeRunnable decoder : videoDecoders.values()) {
            decoder.running = false;
        }
        videoDecoders.clear();
        channelLocations.clear();
    }

    /***
     * 通过设备did执行连接指令
     */
    public int connect(String did) {
        DeviceSession deviceSession = sessions.get(did);
        // Sessions are kept after a failed connect, so a later call retries with the same entry
        // and any listeners already registered on it.
        if (deviceSession == null) {
            deviceSession = new DeviceSession();
            deviceSession.did = did;
            sessions.put(did, deviceSession);
        }

        int handleSession = deviceSession.handleSession; //上次操作的handleSession
        // A negative handle means the device was never connected, the last attempt failed, or
        // clearData reset it after reconnect or release.
        if (handleSession < 0) { //如果没有过联操作或者连操作失败，重连
            Logger.info("PPCS_ConnectByServer_", "did:" + did + " handleSession:" + handleSession);
            // The connect call and its init string are chosen from the did prefix. Each test needs
            // at least 6 characters even where only 5 are compared, and a shorter did falls
            // through to the plain PPCS_Connect. For example, a did beginning "KYPTP1" takes the
            // second branch.
            if (deviceSession.did != null && deviceSession.did.length() > 5 && (deviceSession.did.substring(0, 6).contains("NGL") || deviceSession.did.substring(0, 6).contains("NGLS"))) {
                handleSession = PPCS_APIs.PPCS_ConnectByServer(deviceSession.did, ((byte) 1),
                        0, "EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
            } else if (deviceSession.did != null && deviceSession.did.length() > 5 && ("KYPTP".equalsIgnoreCase(deviceSession.did.substring(0, 5)))) {
                handleSession = PPCS_APIs.PPCS_ConnectByServer(deviceSession.did, ((byte) 1),
                        0, "EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");
            } else if (deviceSession.did != null && deviceSession.did.length() > 5 && ("SZWAAA".equalsIgnoreCase(deviceSession.did.substring(0, 6)))) {
                handleSession = PPCS_APIs.PPCS_ConnectByServer(deviceSession.did, ((byte) 1),
                        0, "EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");
            } else if (deviceSession.did != null && deviceSession.did.length() > 5 && (deviceSession.did.substring(0, 6).contains("IOTB"))) {
                handleSession = PPCS_APIs.PPCS_ConnectByServer(deviceSession.did, ((byte) 1),
                        0, "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
            } else {
                handleSession = PPCS_APIs.PPCS_Connect(deviceSession.did, ((byte) 1), 0);
            }

            Logger.info("PPCS_ConnectByServer_over", "did:" + did + " handleSession:" + handleSession);
            // On failure the library's negative code is returned and the session stays in the map
            // with handle -1.
            if (handleSession < 0) {
                return handleSession;
            }
            // A fresh status struct is kept for the session. checkConnection later passes it to
            // PPCS_Check to be filled in.
            st_PPCS_Session st_session = new st_PPCS_Session();
            deviceSession.handleSession = handleSession;
            deviceSession.ppcsSession = st_session;
            did = deviceSession.did;
            sessions.put(did, deviceSession);
            // One receive thread per session. Because clearData and clear reset isLoadThread, a
            // connect after reconnect starts a new thread while the old one winds down.
            if (deviceSession.isLoadThread) { //如果已开启接收线程则不再执行
                return 0;
            } else {
                //否则开启接收线程
                deviceSession.isLoadThread = true;
                deviceSession.receiveThread = new ReceiveRunnable(did);
                // Command replies now arrive on channel 0 and are routed through dispatchCommand.
                DevicesManage.getInstance().cachedThreadPool.execute(deviceSession.receiveThread);
            }
        }
        return 0;
    }


    /**
     * 通过设备did执行重连指令，关闭原有连接，但不建立新连接
     */
    public void reconnect(String did) {
        //当前没有此设备
        if (!sessions.containsKey(did)) {
            return;
        }
        DeviceSession deviceSession = sessions.get(did);  //获取Ipc连接
        int handleSession = deviceSession.handleSession; //获取此Ipc连接ID
        Logger.info("reconnectDev", "did: handleSession" + handleSession);

        if (handleSession >= 0) {
            writeCommandPacket(handleSession, 0x0002, null, 0);
            writeCommandPacket(handleSession, 0x0004, null, 0);
            PPCS_APIs.PPCS_Close(handleSession);
            // clearData keeps avListeners, unlike clear, and its isLoadThread reset ends the
            // receive thread.
            deviceSession.clearData(); //初始化但不删除会话
        }
    }

    /**
     * 通过传入did关闭一个或多个P2p连接
     */
    public void closeDevices(String... dids) {
        if (dids == null || dids.length <= 0) {
            return;
        }

        for (String did : dids) {
            if (!sessions.containsKey(did)) {
                continue;
            }
            DeviceSession deviceSession = sessions.get(did);  //获取Ipc连接
            int handleSession = deviceSession.handleSession; //获取此Ipc连接ID
            if (handleSession >= 0) {
                writeCommandPacket(handleSession, 0x0002, null, 0);
                writeCommandPacket(handleSession, 0x0004, null, 0);
                PPCS_APIs.PPCS_Close(handleSession);
                deviceSession.clear(); //初始化且删除会话
                sessions.remove(deviceSession.did);
            }
        }
    }

    /**
     * 组装指令包并在2号通道发给Ipc
     * 头部中存指令
     * 有内容则存内容
     */
    public int writeCommandPacket(int handle, int command, byte[] buf, int bufLen/*数据包长度，不含头长度*/) {
        if (bufLen >= 0 && command >= 0) {
            int len = bufLen + 8;
            byte[] buffer = new byte[len];
            Arrays.fill(buffer, (byte) 0);
            // The first four bytes hold the packet length minus 4, laid out by
            // CoreHelper.intToBytes.
            System.arraycopy(CoreHelper.intToBytes(len - 4), 0, buffer, 0, 4);
            // Written after the length copy, so whatever byte intToBytes put at index 3 is
            // replaced by 0x03.
            buffer[3] = (byte) 0x03;
            buffer[4] = (byte) command;
            buffer[5] = (byte) (command >>> 8);
            if (buf != null) {
                // Only the low 16 bits of bufLen go into the header. The full bufLen bytes are
                // still copied, so buf must hold at least bufLen bytes.
                buffer[6] = (byte) bufLen;
                buffer[7] = (byte) (bufLen >>> 8);
                System.arraycopy(buf, 0, buffer, 8, bufLen);
            }
            return PPCS_APIs.PPCS_Write(handle, DEFAULT_CHANNEL, buffer, buffer.length);
        } else {
            return RESULT_ERROR;
        }
    }

    /**
     * 通过did与指令类型传递指令信息
     * <p>
     * 向did对应设备传入指令头与指令参数，获取返回值
     */
    public synchronized int sendCommand(String did, int command, byte[] buf, int bufLen/*数据包长度，不含头长度*/, String... str) {
        Logger.warn("core_send", "did:" + did);
        DeviceSession deviceSession = sessions.get(did); //获取设备会话
        if (deviceSession == null) {
            return RESULT_ERROR;
        }
        if (bufLen >= 0 && command >= 0) {
            // 100 and 402 reserve a display slot and make sure a stream reader exists. 402 also
            // enters playback mode and mutes audio.
            if (100 == command) {
                assignLocation(did, str[0]);  //为设备会话分配通道资源
            } else if (101 == command) {
                removeLocation(did, str[0]); //关闭设备会话通道
            } else if (402 == command) {
                playbackMode = true;
                audioMuted = true;
                assignLocation(did, str[0]); //为设备会话分配通道资源
            } else if (406 == command) {
                playbackMode = false;
                audioMuted = true;
                resyncRequested = false;
                removeLocation(did, str[0]); //关闭设备会话通道
            } else if (405 == command) {
                playbackMode = true;
                resyncRequested = true;
            } else if (104 == command) {
                //对讲开始
                audioSendRunning = true;
                // The thread name carries the did. AudioSendThread recovers the did from this name
                // to find its session.
                audioSendThread = new AudioSendThread(); //开启对讲线程
                audioSendThread.setName("ThreadSendAudio_" + did);
                audioSendThread.start();
            } else if (106 == command) {
                //对讲结束
                audioSendRunning = false;
            } else if (107 == command) {
                //开始下载
                if (fileDownloadThread == null) {
                    fileDownloadThread = new FileDownloadThread(did, str[0]);
                    DevicesManage.getInstance().cachedThreadPool.execute(fileDownloadThread); //开启下载
                }
            } else if (109 == command) {
                //停止下载
                if (fileDownloadThread != null) {
                    // Stopping only clears the flag. The thread closes its file and reports
                    // completion after its current read returns.
                    fileDownloadThread.running = false;
                    fileDownloadThread = null;
                }
            }
            if (buf != null) {
                // For example, a 2-character string whose UTF-8 encoding is 6 bytes is sent as 6
                // bytes, with 6 written in the header.
                bufLen = buf.length; // callers pass a whole String's bytes with its char count
            }
            // The header is 16 bytes. The payload starts at offset 16 and its length sits at
            // offset 12, which is where ReceiveRunnable reads lengths on replies.
            int length = bufLen + 16;
            // Grows only. Bytes past length from an earlier, longer command stay in the buffer but
            // are not sent.
            if (sendBuffer.length < length) {
                sendBuffer = new byte[length];
            }
            System.arraycopy(COMMAND_HEADER, 0, sendBuffer, 0, 4);
            sendBuffer[4] = (byte) command;
            sendBuffer[5] = (byte) (command >>> 8);

            if (buf != null) {
                System.arraycopy(CoreHelper.intToBytes(bufLen), 0, sendBuffer, 12, 4);
                System.arraycopy(buf, 0, sendBuffer, 16, bufLen);
            }
            // Channel 0 carries commands, the same channel the session's ReceiveRunnable reads
            // replies from.
            int ret = PPCS_APIs.PPCS_Write(deviceSession.handleSession, ((byte) 0), sendBuffer, length);
            if (ret < 0) {
                Log.e(TAG, "send command failed,did=" + did + ",ret=" + ret);
            }
            return ret;
        }
        return RESULT_ERROR;
    }

    /**
     * 清空缓存音频包
     */
    public void clearPackets() {
        if (packetQueue != null) {
            packetQueue.clear();
        }
    }

    /**
     * Makes sure did has a running stream reader and gives the requested channel, or each channel
     * set in a mask, a free display slot. For example, with the counter at 14, slot 14 taken and
     * slot 15 free, the key gets slot 15 and the counter becomes 16. If all 16 slots are taken the
     * key gets none, and the reader keeps dropping its frames.
     */
    private void assignLocation(String did, String str) {
        // Holds the instance monitor, the same lock sendCommand holds, so slot changes and thread
        // starts are serialised against commands.
        synchronized (this) {
            //等待之前的接收线程销毁
            while (streamReaders.containsKey(did) && !streamReaders.get(did).running) {
                try {
                    Thread.sleep(150);
                    Log.e("test_location", "之前的码流接收线程还没有销毁： " + did);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            //创建并启动线程
            if (!streamReaders.containsKey(did)) {
                StreamReadRunnable thread = new StreamReadRunnable(did);
                streamReaders.put(did, thread);
                DevicesManage.getInstance().cachedThreadPool.execute(thread);
            }
            //处理所需要显示的通道
            if (str.contains("mask")) {
                addMaskLocations(did, str);
            } else {
                String key = did + "_" + str;
                if (!channelLocations.containsKey(key)) {
                    // Tries 16 consecutive slots starting at the counter, wrapping with % 16. For
                    // example, a counter of 16 tries slots 0 to 15 in that order.
                    int len = locationCounter.get("location") + 16;
                    for (int i = locationCounter.get("location"); i < len; i++) {
                        if (!channelLocations.containsValue(i % 16)) {
                            channelLocations.put(key, i % 16);
                            // The counter moves past the slot just given, so the next request
                            // starts searching after it.
                            locationCounter.put("location", (i % 16) + 1);
                            break;
                        }
                    }
                    Log.e("test_location", " addLocation  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
                }
            }
        }
    }

    /**
     * Frees the slot for the channel, or for each channel set in a mask, and stops its decoder.
     * The device's stream reader is told to stop only when no key for this did keeps a slot.
     */
    private void removeLocation(String did, String str) {
        synchronized (this) {
            if (str.contains("mask")) {
                removeMaskLocations(did, str);
            } else {
                String key = did + "_" + str;
                if (channelLocations.containsKey(key)) {
                    Log.e("test_location", "  deleteLocation  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
                    channelLocations.remove(key);
                }
                //视频解码类(销毁)
                VideoDecodeRunnable thread = videoDecoders.get(key);
                if (thread != null) {
                    thread.running = false;
                    videoDecoders.remove(key);
                }
            }

            // Matching is by substring, so any remaining key that contains the did string keeps
            // the reader alive.
            boolean n = false;
            Iterator<String> it = channelLocations.keySet().iterator();
            while (it.hasNext()) {
                String k = it.next();
                if (k.contains(did)) {
                    n = true;
                    break;
                }
            }
            if (n) {
                return;
            }
            StreamReadRunnable streamReadThread = streamReaders.get(did);  //码流接收类
            if (streamReadThread != null) {
                // Only the flag is cleared. The reader removes itself from streamReaders when it
                // sees the flag at its next loop check.
                streamReadThread.running = false;
            }
        }

    }

    /**
     * Strips "mask" from the request, then treats the character at each position i as the flag for
     * channel i. For example, "mask0101" reserves slots for did_1 and did_3. Keys that already
     * have a slot keep it.
     */
    private boolean addMaskLocations(String did, String str) {
        synchronized (this) {
            str = str.replace("mask", "");
            int c = str.length();
            StringBuilder keyNames = new StringBuilder(25);
            for (int i = 0; i < c; i++) {
                if ("1".equals(str.substring(i, i + 1))) {
                    keyNames.setLength(0);
                    keyNames.append(did).append("_").append(i);
                    String key = keyNames.toString();
                    if (!channelLocations.containsKey(key)) {
                        // Puts the counter back to 0 after it has moved past slot 15. The search
                        // wraps with % 16 either way, so the same slots are tried.
                        if (locationCounter.get("location") == 16) {
                            locationCounter.put("location", 0);
                        }
                        int len = locationCounter.get("location") + 16;
                        for (int j = locationCounter.get("location"); j < len; j++) {
                            if (!channelLocations.containsValue(j % 16)) {
                                channelLocations.put(key, j % 16);
                                locationCounter.put("location", (j % 16) + 1);
                                Log.e("test_location", " addChannel  key=" + key + " location=" + String.valueOf(channelLocations.get(key)));
                                break;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Same mask decoding as addMaskLocations, e.g. "mask1000" frees did_0's slot and stops its
     * decoder. Stopping the stream reader is left to removeLocation.
     */
    private boolean removeMaskLocations(String did, String str) {
        synchronized (this) {
            str = str.replace("mask", "");
            int c = str.length();
            StringBuilder keyNames = new StringBuilder(25);
            for (int i = 0; i < c; i++) {
                if ("1".equals(str.substring(i, i + 1))) {
                    keyNames.setLength(0);
                    keyNames.append(did).append("_").append(i);
                    String key = keyNames.toString();
                    if (channelLocations.containsKey(key)) {
                        Log.e("test_location", " deleteChannel  key=" + key + " location=" + String.valueOf(channelLocations.get(key)) + "  mask= " + str);
                        channelLocations.remove(key);
                    }
                    if (videoDecoders.containsKey(key)) {
                        VideoDecodeRunnable et = videoDecoders.get(key);
                        videoDecoders.remove(key);
                        // The decoder is removed from the map before its flag drops, so the stream
                        // reader creates a fresh decoder if frames for this key arrive again.
                        et.running = false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 启动实时音频播放器
     */
    public synchronized boolean startAudioTrack(int frequency, int channel, int size) {
        if (!audioTrackStarted) {
            // 声音通道布局
            int nChannel = (channel == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
            // 编码制式
            int nSizePerByte = (size == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
            int nBufferSizes = AudioTrack.getMinBufferSize(frequency, nChannel, nSizePerByte);
            // getMinBufferSize signals unsupported parameters with these error codes instead of
            // throwing, so they are checked before the track is built.
            if (nBufferSizes == AudioTrack.ERROR_BAD_VALUE || nBufferSizes == AudioTrack.ERROR) {
                return false;
            }

            try {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        frequency, nChannel, nSizePerByte, nBufferSizes,
                        AudioTrack.MODE_STREAM);
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                return false;
            }
            audioTrack.play();
            audioTrackStarted = true;
            return true;
        }
        return false;

    }

    /**
     * Synchronized with startAudioTrack, so the track is not released while it is being created. A
     * later start can build a new track.
     */
    public synchronized void stopAudioTrack() {
        if (audioTrackStarted) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
            audioTrackStarted = false;
        }
    }

    /***
     * 在数据中查找音视频头同步码的偏移
     */
    private int findSyncCodeOffset(byte[] data) {
        int ret = 0;
        for (int i = 1; i < 29; i++) {
            // Reads 4 bytes at offset i as an int through PublicFunction.byteToInt and compares
            // its hex text to the two accepted values without regard to case.
            String head = Integer.toHexString(PublicFunction.byteToInt(data, i));
            if (("ff0001a5".equalsIgnoreCase(head)) || ("ff0001a6".equalsIgnoreCase(head))) {
                ret = i;
                return ret;
            }
        }
        return ret;
    }

    public void setMp4ConvertListener(OnMp4ConvertOver onMp4ConvertOver) {
        mp4ConvertListener = onMp4ConvertOver;
    }

    /***
     * 用DID获得会话,返回PPCS连接情况
     */
    public synchronized int checkConnection(String did) {
        DeviceSession p2pvo = sessions.get(did);
        if (p2pvo == null) {
            return RESULT_ERROR;
        }
        int sessionHandle = p2pvo.handleSession;
        int ret = PPCS_APIs.PPCS_Check(sessionHandle, p2pvo.ppcsSession);
        Logger.info("conn_", "did:" + did + " handleSession:" + sessionHandle + " ret:" + ret);
        return ret;
    }

    /***
     * 装入或删除设备会话上的音视频监听器
     *
     * @param did
     * @param channel
     * @param listener
     */
    public void registerAVListener(String did, int channel, IAVListener listener) {
        DeviceSession p2pvo = sessions.get(did);
        if (p2pvo == null) {
            return;
        }
        String key = did + "_" + channel;
        ConcurrentHashMap<String, IAVListener> localAVListener = p2pvo.avListeners;
        if (!localAVListener.containsKey(key)) {
            localAVListener.put(key, listener);
        } else if (!localAVListener.containsValue(listener)) {
            localAVListener.put(key, listener);
        }
    }

    /**
     * Removes the key's entry only if the listener is present somewhere in the session's map. The
     * check does not require it to be stored under this particular key.
     */
    public void unregisterAVListener(String did, int channel, IAVListener listener) {
        DeviceSession p2pvo = sessions.get(did);
        if (p2pvo == null) {
            return;
        }
        String key = did + "_" + channel;
        ConcurrentHashMap<String, IAVListener> localAVListener = p2pvo.avListeners;
        if (localAVListener.containsKey(key) && localAVListener.containsValue(listener)) {
            localAVListener.remove(key);
        }
    }

    /* ========== 码流存储相关 ========== */
    public void setPlaybackTarget(String did, int channel, String filePath) {
        playbackDid = did;
        playbackChannel = channel;
        playbackFilePath = filePath;
        playbackRequested = true;
    }

    /**
     * Acted on by the device's stream reader when it next handles a packet for playbackDid. It
     * closes the file, may start MP4 conversion, and resets the recording flags.
     */
    public void requestPlaybackStop() {
        playbackStopRequested = true;
    }

    /**
     * Same replace rule as registerAVListener, but stored on the instance for local playback
     * instead of on a device session.
     */
    public void addAVListenerByKey(String did, int channel, IAVListener avListener) {
        String key = did + "_" + channel;
        if (!avListenersByKey.containsKey(key)) {
            avListenersByKey.put(key, avListener);
        } else if (!avListenersByKey.containsValue(avListener)) {
            avListenersByKey.put(key, avListener);
        }
    }

    /**
     * Same removal rule as unregisterAVListener, applied to the local playback listeners.
     */
    public void removeAVListenerByKey(String did, int channel, IAVListener avListener) {
        String key = did + "_" + channel;
        if (avListenersByKey.containsKey(key) && avListenersByKey.containsValue(avListener)) {
            avListenersByKey.remove(key);
        }
    }

    /* ========== 本地回放控制 ========== */
    /**
     * 增加状态判断，确保不会重复开启本地回放线程
     *
     * @param did
     * @param filePath
     */
    public void startLocalPlayback(String did, String filePath) {
        if (localStreamThread == null) {
            stopRequested = false;
            playPaused = false;
            playbackAudioEnabled = false;
            seekTime = -1;
            playbackPaused = false;
            audioQueue.clear();
            localStreamThread = new LocalStreamThread(did, filePath);
            localStreamThread.start();
        }
    }

    /**
     * Polled by LocalStreamThread. It closes the file and stops the decoder and audio threads, and
     * it also cuts short the wait for the buffer to drain at end of file.
     */
    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Returns 0 when no local playback runs, 1 while it runs unpaused and 2 when
     * setPlayPaused(true) is in effect. setPlaybackPaused does not affect this result.
     */
    public int getPlaybackState() {
        if (localStreamThread == null) {
            return 0;
        } else if (localStreamThread != null && !playPaused) {
            return 1;
        }
        return 2;
    }

    /**
     * Only holds decoding: the reader keeps filling the video buffer up to its back-pressure limit
     * of 10 frames.
     */
    public void setPlayPaused(boolean paused) {
        playPaused = paused;
    }

    /**
     * Disabling drops queued audio at once, so stale samples are not played when audio is turned
     * back on.
     */
    public void setPlaybackAudioEnabled(boolean enabled) {
        playbackAudioEnabled = enabled;
        if (!playbackAudioEnabled) {
            audioQueue.clear();
        }
    }

    /**
     * 计算本地录像文件的时长（秒），失败返回-1
     */
    public int getFileDuration(String localPath) {
        FileInputStream fis = null;
        FileChannel fc = null;
        int duration = -1;
        int firstPts = 0;
        int lastPts = 0;
        try {
            fis = new FileInputStream(localPath);
            fc = fis.getChannel();
            long size = fc.size();
            // Counts bytes consumed so the loop stops at the file size. It starts at 19 to match
            // the skipped head.
            long len = 19;
            fis.skip(19);
            byte[] header = new byte[28];
            while (len < size) {
                fis.read(header);
                RealMediaHeader realMediaHeader = Protocol_APIs.getLocalPlayHead(header);
                // A header the parser rejects ends the scan, and the duration is computed from
                // what was seen up to that point.
                if (realMediaHeader == null) {
                    break;
                }
                fis.skip(realMediaHeader.media_length);
                len = len + 28 + realMediaHeader.media_length;
                // The first key frame only sets the start time; later key frames and other video
                // frames move the end time.
                if (firstPts == 0 && realMediaHeader.frametype == 1) {
                    firstPts = realMediaHeader.tv_sec; // 视频开始时间
                    continue;
                }
                if (realMediaHeader.frametype == 1 || realMediaHeader.frametype == 2) {
                    lastPts = realMediaHeader.tv_sec;
                }
            }
            duration = lastPts - firstPts;
            return duration;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Takes effect on LocalStreamThread's next pass, which rescans the file for the first key
     * frame at or after this tv_sec. Ignored when no local playback is running.
     */
    public void setSeekTime(int seekTime) {
        if (localStreamThread == null) {
            Log.e("test_position", "没有开始回放");
            return;
        } else {
            this.seekTime = seekTime;
        }
    }

    /**
     * Unlike setPlayPaused, this stops reading and keeps clearing queued video and audio while
     * set, so playback resumes with data read after the pause.
     */
    public void setPlaybackPaused(boolean paused) {
        if (localStreamThread == null) {
            Log.e("setlocalPlaySeek", "没有开始回放");
            return;
        } else {
            playbackPaused = paused;
        }
    }

    /* ========== 下载监听 ========== */
    public void addFileDownloadListener(String did, IFileDownloadListener listener) {
        if (!fileDownloadListeners.containsKey(did)) {
            fileDownloadListeners.put(did, listener);
        } else if (!fileDownloadListeners.containsValue(listener)) {
            fileDownloadListeners.put(did, listener);
        }
    }

    public void removeFileDownloadListener(String did, IFileDownloadListener listener) {
        if (fileDownloadListeners.containsKey(did) && fileDownloadListeners.containsValue(listener)) {
            fileDownloadListeners.remove(did);
        }
    }

    /**
     * 服务类型一：文件下载
     * 从4号通道接收文件数据并写入本地文件
     */
    @SuppressLint("NewApi")
    class FileDownloadThread implements Runnable {
        private int m_nReadResult;
        private int m_nExpectReadSize;
        /**
         * In/out size cell for PPCS_Read: set to the bytes requested before the call, and holds
         * the bytes actually read afterwards.
         */
        private int[] m_nRealReadSize = new int[1];
        private String m_strDID;
        private String m_filePath;
        private int m_nRecvSize;
        private int m_nCount;
        private IFileDownloadListener updateFileDownProgressListener;
        BufferedOutputStream bos;
        /**
         * Cleared by command 109, by a file open failure, or by the end-of-transfer record, and
         * checked between reads and during timeouts.
         */
        public boolean running = true;

        public FileDownloadThread(String did, String filePath) {
            m_strDID = did;
            m_filePath = filePath;
            updateFileDownProgressListener = fileDownloadListeners.get(did);
        }

        @Override
        public void run() {
            if (sessions.get(m_strDID) == null) {
                Log.e(TAG, " ThreadReadFile test_fileDownload P2PVO is null,0006,DID=" + m_strDID);
                running = false;
                return;
            }
            // The handle is read once. A later reconnect does not update it, so the loop keeps
            // reading from the old handle.
            int sessionHandle = sessions.get(m_strDID).handleSession;
            if (sessionHandle == INVALID_SESSION) {
                Log.e(TAG, " ThreadReadFile handleSession is -1 " + m_strDID);
                running = false;
                return;
            }
            Log.e("ThreadReadFile", "test_fileDownload 创建了码流接收线程: " + m_strDID + "  handleSession=" + sessionHandle);

            int[] nReadSize = new int[1];
            // recvTmpBuf receives one chunk per PPCS_Read, and recvData700kBuf collects the header
            // at 0 and the payload at 32.
            byte[] recvTmpBuf = new byte[MAX_MEMORY];
            byte[] recvData700kBuf = new byte[MAX_VIDEO_BUFF];
            // If the file cannot be opened, running is cleared, the loop is skipped and completion
            // is still reported.
            openFile();
            while (running) {
                nReadSize[0] = 32;
                // The header read uses a 20 ms timeout per attempt, so the loop rechecks running
                // often while the device is silent.
                if (readFully(sessionHandle, (byte) 4, recvData700kBuf, 0, recvTmpBuf, nReadSize, 20) == 0) {
                    RealMediaHeader head = new RealMediaHeader();
                    head.setData(recvData700kBuf);
                    // The payload length comes from the header. It is read with a 150 ms
                    // per-attempt timeout, since data is expected right after a header.
                    nReadSize[0] = head.media_length;
                    if (readFully(sessionHandle, (byte) 4, recvData700kBuf, 32, recvTmpBuf, nReadSize, 150) != 0) {
                        continue;
                    }
                    // Records without payload are skipped unless their frame type is 129, which
                    // ends the transfer.
                    if (nReadSize[0] <= 0) {
                        if (head.frametype == 129) {
                            running = false;
                        }
                        continue;
                    }
                    if (nReadSize[0] >= MAX_VIDEO_BUFF) {
                        continue;
                    }
                    // Offset 32 skips the device header, so the file receives only the payload
                    // bytes.
                    writeChunk(recvData700kBuf, 32, nReadSize[0]);
                }
            }
            closeFile();
            //发送下载完成的监听回调
            DevicesManage.getInstance();
            // Fired on every exit from the loop, including a stop by command 109.
            DevicesManage.mSettingListener.retRemoteImageDownloadFinish();
            fileDownloadThread = null;
            Log.e("ThreadReadFile", "test_fileDownload 码流接收线程销毁了: " + m_strDID);
        }

        /**
         * Collects exactly expectRecvSize[0] bytes into buffer at offset and returns 0, leaving
         * the count in expectRecvSize[0]. A library error other than timeout (-3) returns that
         * code with the partial count. More than 400 empty timeouts, at least 8 s at a 20 ms
         * timeout, return -3. Data that would run past MAX_VIDEO_BUFF returns RESULT_ERROR. For
         * example, a 32-byte request answered with 20 bytes asks for the remaining 12 next.
         */
        private int readFully(int handle, byte channelIndex, byte[] buffer, int offset, byte[] tmpBuffer, int[] expectRecvSize, int timeout) {
            m_nExpectReadSize = expectRecvSize[0];
            m_nRealReadSize[0] = expectRecvSize[0];
            m_nRecvSize = 0;
            m_nCount = 0;
            while (m_nRecvSize < m_nExpectReadSize) {
                // Caps each request at the size of the chunk buffer. running is checked on this
                // path so that large reads can still be abandoned.
                if (m_nRealReadSize[0] > MAX_MEMORY) {
                    m_nRealReadSize[0] = MAX_MEMORY;
                    Log.e(TAG, "readP2PVideoData:  " + m_nRealReadSize[0] + "  " + MAX_MEMORY + " nRet=" + m_nReadResult + " in_iTimeOut_ms=" + timeout);
                    if (!running) {
                        Log.e("test_location", "readP2PVideoData is Run isReadRun=" + running);
                        return m_nReadResult;
                    }
                }

                m_nReadResult = PPCS_APIs.PPCS_Read(handle, channelIndex, tmpBuffer, m_nRealReadSize, timeout);
                if (m_nReadResult < 0 && -3 != m_nReadResult) { //-3为timeout
                    expectRecvSize[0] = m_nRecvSize;
                    return m_nReadResult;
                }
                // Only timeouts that bring no data count toward the limit of 400. The counter is
                // not reset when data arrives.
                if (m_nRealReadSize[0] == 0 && -3 == m_nReadResult) {
                    m_nCount++;
                    if (m_nCount > 400) {
                        expectRecvSize[0] = m_nRecvSize;
                        return m_nReadResult;
                    } else if (!running) {
                        return m_nReadResult;
                    }
                }
                if (m_nRealReadSize[0] > 0) {
                    // The check includes offset, because the payload is placed after the 32-byte
                    // header.
                    if (m_nRecvSize + offset + m_nRealReadSize[0] > MAX_VIDEO_BUFF) {
                        Log.e(TAG, "====nRecvSize>1024000");
                        return RESULT_ERROR;
                    }
                    System.arraycopy(tmpBuffer, 0, buffer, m_nRecvSize + offset, m_nRealReadSize[0]);
                    m_nRecvSize += m_nRealReadSize[0];
                    // The next request asks for exactly the bytes still missing, so a read never
                    // overruns the expected size.
                    m_nRealReadSize[0] = m_nExpectReadSize - m_nRecvSize;
                } else {
                    m_nRealReadSize[0] = m_nExpectReadSize - m_nRecvSize;
                }
            }
            expectRecvSize[0] = m_nRecvSize;
            return 0;
        }

        /**
         * Opens in append mode, so an existing file at the path is extended rather than replaced.
         */
        private void openFile() {
            try {
                bos = new BufferedOutputStream(new FileOutputStream(m_filePath, true));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                running = false;
            }
        }

        /**
         * Flushes after every chunk, so the file on disk keeps pace with the progress reports. The
         * listener receives this chunk's length, not a running total.
         */
        private void writeChunk(byte[] data, int off, int len) {
            if (m_filePath != null) {
                try {
                    bos.write(data, off, len);
                    bos.flush();
                    if (updateFileDownProgressListener != null) {
                        updateFileDownProgressListener.updateFileDownProgress(m_strDID, len);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        private void closeFile() {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 本地回放的音频播放线程
     * G711码流解码后播放
     */
    class AudioPlayThread extends Thread {
        /**
         * Each 320-byte G.711 frame decodes to 640 bytes of 16-bit PCM, one sample per input byte.
         * The 5120-byte PCM buffer holds 8 decoded frames.
         */
        public static final int PCM_BUFFER_SIZE = 5120;
        public static final int FRAME_SIZE = 320;
        public static final int DECODED_FRAME_SIZE = 640;
        private int pcmOffset;
        private int frameCount;
        private AudioTrack audioTrack = null;
        private boolean trackStarted = false;
        private boolean running = true; //是否继续播放
        byte[] pcmBuffer = new byte[PCM_BUFFER_SIZE];
        byte[] decodedFrame = new byte[DECODED_FRAME_SIZE];
        /**
         * Decoder state passed to the codec; it is zeroed at the start of each packet.
         */
        private int[] decoderState = new int[1];
        private int splitOffset = 0;
        ArrayList<byte[]> frameList = new ArrayList<byte[]>();

        @Override
        public void run() {
            while (running) {
                try {
                    // Polls every 20 ms instead of blocking, so stopPlay takes effect within one
                    // poll.
                    if (audioQueue.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }
                    // A null poll result is skipped without sleeping.
                    LocalAudioNode audioData = audioQueue.poll();
                    if (audioData == null) {
                        continue;
                    }
                    if (!trackStarted) {
                        startAudioTrack(8000, 0, 1);
                    }
                    playAudioFrame(audioData.codeId, audioData.audioData, audioData.nAudioDataSize);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            audioQueue.clear();
            releaseTrack();
        }

        public void stopPlay() {
            running = false;
        }

        /**
         * Decodes a packet frame by frame and writes all of its PCM in one AudioTrack.write call.
         * 0x89 (137) uses the U decoder and 0x8a (138) the A decoder, and other codec ids are
         * ignored. For example, a 960-byte payload yields 3 frames and 1920 PCM bytes.
         * LocalStreamThread tags every packet 0x89.
         */
        private void playAudioFrame(int codecId, byte[] audioData, int size) {
            int compressedLength;
            switch (codecId) {
                case 137:
                case 138:
                    byte[] compressed = splitAudioFrames(audioData, size);
                    compressedLength = compressed.length;
                    //清空解码后的码流及偏移
                    pcmOffset = 0;
                    Arrays.fill(decoderState, 0);
                    //分帧
                    for (int i = 0; i < (compressedLength / 320); i++) {
                        // Moves frame i to the front, because the decoder reads from index 0.
                        // Earlier frames have already been decoded, so overwriting the front does
                        // no harm.
                        System.arraycopy(compressed, i * 320, compressed, 0, 320); //320为单帧数据
                        if (codecId == 0x8a) {
                            AdpcmCodec.G711A_AudioDecode(decodedFrame, decoderState, compressed, 320);
                        } else if (codecId == 0x89) {
                            AdpcmCodec.G711U_AudioDecode(decodedFrame, decoderState, compressed, 320);
                        }
                        //将执行解码后的数据拼接成新的pcm byte
                        System.arraycopy(decodedFrame, 0, pcmBuffer, pcmOffset, 640);
                        // 解码结果数量 = 320 -》 640
                        pcmOffset = pcmOffset + 640;
                    }
                    audioTrack.write(pcmBuffer, 0, pcmOffset);
                    break;
                default:
                    break;
            }
        }

        /**
         * Payloads longer than one frame are taken to be 320-byte frames separated by 28-byte
         * record headers; the headers are dropped and the frames joined. For example, a 668-byte
         * payload (320 + 28 + 320) yields frames at offsets 0 and 348, joined into 640 bytes. A
         * payload of 320 bytes or less is returned unchanged.
         */
        private byte[] splitAudioFrames(byte[] data, int length) {
            if (length <= FRAME_SIZE) {
                return data;
            }
            frameList.clear();
            splitOffset = 0;
            //每次循环填充一帧放入集合，帧间隔28字节头
            while (splitOffset < length) {
                byte[] frame = new byte[FRAME_SIZE];
                System.arraycopy(data, splitOffset, frame, 0, FRAME_SIZE);
                frameList.add(frame);
                // Steps over one frame plus its 28-byte header.
                splitOffset += FRAME_SIZE + 28;
            }
            frameCount = frameList.size();
            //将这一包音频的码流打到一起
            byte[] combined = new byte[frameCount * FRAME_SIZE];
            int index = 0;
            for (byte[] frame : frameList) {
                System.arraycopy(frame, 0, combined, index * FRAME_SIZE, FRAME_SIZE);
                index++;
            }
            return combined;
        }

        /**
         * 启动音频播放器
         *
         * @param nFrequency 播放频率
         * @param nChannel   声音通道编号
         * @param nSizePer   每声音通道大小
         * @return
         */
        public synchronized boolean startAudioTrack(int nFrequency,
                                                    int nChannel, int nSizePer) {

            if (!trackStarted) {
                // 声音通道布局
                int nChannel1 = (nChannel == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO
                        : AudioFormat.CHANNEL_CONFIGURATION_MONO;
                // 编码制式
                int nSizePerByte = (nSizePer == 1) ? AudioFormat.ENCODING_PCM_16BIT
                        : AudioFormat.ENCODING_PCM_8BIT;
                int nBufferSizes = AudioTrack.getMinBufferSize(nFrequency,
                        nChannel1, nSizePerByte);
                if (nBufferSizes == AudioTrack.ERROR_BAD_VALUE
                        || nBufferSizes == AudioTrack.ERROR) {
                    return false;
                }

                try {
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, // 指定流的类型
                            nFrequency,
                            nChannel1,
                            nSizePerByte,
                            nBufferSizes,
                            // 设置模式类型，在这里设置为流类型
                            AudioTrack.MODE_STREAM);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
                audioTrack.play();
                trackStarted = true;
                return true;
            }
            return false;
        }

        /**
         * Synchronized with startAudioTrack so the track is not released while it is being
         * created. The run loop calls it after the loop ends.
         */
        public synchronized void releaseTrack() {
            if (trackStarted) {
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.release();
                    audioTrack = null;
                }
                trackStarted = false;
            }
        }
    }

    /**
     * 本地回放的视频解码线程
     */
    class LocalPlaybackThread extends Thread {
        private int reserved;
        private int tvSec;
        private int tvMsec;
        private int frameType;
        private int yuv_size;
        private int mediaLength;
        private VideoNodeByLocalPlayBack currentNode;
        private int elapsedMs;
        private Set<Map.Entry<String, IAVListener>> avListeners;
        private String key_h;
        private IAVListener mDataAVListener;
        boolean running = false;
        private int width = 0;
        private int height = 0;
        /**
         * Public so a seek can reset them: decoding waits for a key frame and then for 3 queued
         * frames again.
         */
        public boolean buffering = true;
        public boolean waitingKeyFrame = true;
        private int[] arrDataSize = new int[4];
        private byte[] arrYUVDataBuffer = new byte[0];
        private boolean bDecodeFailed = false;
        private long timenow = 0;
        private long timenowN = 0;
        /**
         * sdDelay is the last sleep, subtracted from the next elapsed time so the sleep is not
         * counted as decode time. remianDelay is lateness carried over, which shortens later
         * sleeps.
         */
        private int sdDelay = 0;
        private int remianDelay = 0;
        private int m_frameInterval = 0;
        /**
         * Public so a seek can reset it to 0. That restarts pacing at a 40 ms interval, because a
         * jump in timestamps would otherwise be taken as a long gap.
         */
        public long lastFrameTimeMs = 0;
        private int lastFrameNo = 0;
        private int[] nSPSLen = new int[2];
        private int start_code_len = 0;
        private int bitrate = 0;
        private long timestamp = 0;
        private int decodeResult = -1;
        private Integer profile = new Integer(0);
        private Integer level = new Integer(0);
        private Integer start_code = new Integer(0);
        private int decodeFailCount = 0;
        private LocalVideoNodeBuffer videoBuffer;
        private String key;
        private String did;
        private int channel;
        private int m_decoderLocation;
        private String str_decoderLocation;
        private String channelKeyAlt;

        /**
         * cacheFrameSize sets the capacity of the video buffer. channelKeyAlt is "did_10000", the
         * same key the stream reader uses for its extra listener, so listeners under that key also
         * receive local frames.
         */
        public LocalPlaybackThread(String key, String did, int channel, int cacheFrameSize) {
            videoBuffer = new LocalVideoNodeBuffer(cacheFrameSize);
            this.key = new String(key);
            this.did = new String(did);
            this.channel = channel;
            m_decoderLocation = 0;
            str_decoderLocation = String.valueOf(m_decoderLocation);
            channelKeyAlt = did + "_10000";
            enable();
        }


        @Override
        public void run() {
            timenow = System.currentTimeMillis();
            while (running) {
                //视频缓存为空，解码线程休眠20ms
                try {
                    if (videoBuffer.isEmpty()) {
                        Thread.sleep(20);
                        continue;
                    }
                    if (playPaused) {
                        Thread.sleep(20);
                        continue;
                    }
                    if (buffering) {
                        if (waitingKeyFrame) {
                            VideoNodeByLocalPlayBack data = videoBuffer.poll();
                            if (data.m_header.frametype == 1) {
                                decodeFrame(data.m_header, data.pAVData, data.nAVDataSize);
                                waitingKeyFrame = false;
                            }
                            continue;
                        }
                        // The short backlog lets pacing sleep between frames rather than stall
                        // when the reader is momentarily slow.
                        if (videoBuffer.size() < 3) {
                            Thread.sleep(20);
                            continue;
                        }
                        buffering = false;
                    }
                    currentNode = videoBuffer.poll();
                    if (currentNode != null) {
                        decodeFrame(currentNode.m_header, currentNode.pAVData, currentNode.nAVDataSize);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // The decoder is freed before the buffers are dropped, and only then is the finish
            // callback fired.
            releaseDecoder();
            release();
            DevicesManage.getInstance();
            DevicesManage.mSettingListener.retLocalPlaybackFinish();
        }

        public void enable() {
            running = true;
        }

        public void disable() {
            running = false;
        }

        public void release() {
            videoBuffer.clear();
            videoBuffer = null;
            arrYUVDataBuffer = null;
        }

        // 销毁解码器
        private void releaseDecoder() {
            if (ConstantsCore.m_nInitH265DecoderMore[m_decoderLocation] != -1) {
                if (HWH265_APIs.delete(m_decoderLocation) == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_decoderLocation] = -1;
                    Logger.error(TAG, "销毁H265解码器：" + key + "  " + m_decoderLocation);
                }
            }
        }

        /**
         * 视频解码
         *
         * @param RealMediaHead
         * @param pAVData
         * @param pAVDataSize 该帧中的数据大小
         */
        private void decodeFrame(RealMediaHeader RealMediaHead, byte[] pAVData, int pAVDataSize) {
            reserved = RealMediaHead.getResevered()[0];
            tvSec = RealMediaHead.getTv_sec();
            tvMsec = RealMediaHead.getTv_msec();
            timestamp = tvMsec / 1000L + tvSec * 1000L;
            frameType = RealMediaHead.frametype;
            switch (RealMediaHead.codec_id) {
                case 80: {
                    // Without a decoder in this slot, only a key frame can create one, so earlier
                    // frames are dropped.
                    if (ConstantsCore.m_nInitH265DecoderMore[m_decoderLocation] == -1
                            && frameType != 1) {
                        Logger.error(TAG, "clear not I frame data "
                                + "key=" + key
                                + ",framteType=" + frameType
                        );
                        return;
                    }

                    // After a failed decode, later frames depend on a broken reference, so
                    // everything up to the next key frame is skipped.
                    if (bDecodeFailed && frameType != 1) {
                        return;
                    }
                    bDecodeFailed = false;

                    if (frameType == 1) {
                        HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, pAVDataSize, profile, level, start_code, 80);
                        Arrays.fill(nSPSLen, 0);
                        HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, level, nSPSLen, profile);
                        // A key frame carries the picture size. The decoder is created on first
                        // use, or deleted and recreated when the size changes.
                        if (ConstantsCore.m_nInitH265DecoderMore[m_decoderLocation] == -1) {
                            ConstantsCore.m_nInitH265DecoderMore[m_decoderLocation] = HWH265_APIs.createWithChannel(m_decoderLocation, nSPSLen[0], nSPSLen[1]);
                            width = nSPSLen[0];
                            height = nSPSLen[1];
                        } else if (nSPSLen[0] != width || nSPSLen[1] != height) {
                            HWH265_APIs.delete(m_decoderLocation);
                            ConstantsCore.m_nInitH265DecoderMore[m_decoderLocation] = -1;
                            ConstantsCore.m_nInitH265DecoderMore[m_decoderLocation] = HWH265_APIs.createWithChannel(m_decoderLocation, nSPSLen[0], nSPSLen[1]);
                            width = nSPSLen[0];
                            height = nSPSLen[1];
                        }
                        if (lastFrameTimeMs == 0) {
                            timenow = System.currentTimeMillis();
                        }
                    }

                    int nVideoSize = RealMediaHead.getMedia_length();
                    try {
                        // The loop body runs at most once, since it ends in break. It is skipped
                        // while the size is still unknown.
                        while (nVideoSize > 0 && width > 0 && height > 0) {
                            // 4:2:0 YUV takes width*height*3/2 bytes, e.g. 1920x1080 needs
                            // 3110400.
                            yuv_size = width * height * 3 / 2;

                            if (arrYUVDataBuffer.length != yuv_size) {
                                //判断是否需要重新分配空间
                                arrYUVDataBuffer = new byte[yuv_size];
                            }

                            if (HWH265_APIs.decodeAU(m_decoderLocation, pAVData, nVideoSize, arrYUVDataBuffer, yuv_size, arrDataSize) <= 0) {
                                Log.e(TAG, "no decode data");
                                bDecodeFailed = true;
                                return;
                            }
                            // If the decoder reports a size other than the one parsed from the
                            // stream, the frame is dropped and width and height are kept.
                            if (arrDataSize[0] > 0 && (width != arrDataSize[0] || height != arrDataSize[1])) {
                                Log.e(TAG, "bmp width and height,change=" + arrDataSize[2]);
                                return;
                            }

                            timenowN = System.currentTimeMillis();

                            // The interval is the timestamp difference to the previous frame. The
                            // first frame, or an interval of 0, below 0 or above 1000, falls back
                            // to 40 ms, and a break in frame numbers sets it to 0 so the frame is
                            // shown at once.
                            if (lastFrameTimeMs != 0) {
                                m_frameInterval = (int) (timestamp - lastFrameTimeMs);
                                if (m_frameInterval <= 0) {
                                    m_frameInterval = 40;
                                }
                            }
                            if (lastFrameTimeMs == 0 || m_frameInterval > 1000) {
                                m_frameInterval = 40;
                            }
                            if (RealMediaHead.getFrameno() != (lastFrameNo + 1)) {
                                m_frameInterval = 0;
                                remianDelay = 0;
                            }
                            lastFrameNo = RealMediaHead.getFrameno();
                            lastFrameTimeMs = timestamp;
                            // Time since the previous frame was handed out, minus the sleep taken
                            // then, i.e. the time spent waiting for and decoding this frame.
                            elapsedMs = (int) (timenowN - timenow - sdDelay);
                            if (elapsedMs > 1000) {
                                elapsedMs = 40; // 前后混乱
                            }
                            timenow = System.currentTimeMillis();

                            // Sleeps the part of the interval not already used. For example,
                            // interval 40 and elapsed 15 sleep 25 ms. When elapsed reaches 55
                            // instead, 15 ms of lateness is carried, so the next frame at elapsed
                            // 10 sleeps only 15 ms.
                            if (m_frameInterval > elapsedMs + remianDelay) {
                                sdDelay = m_frameInterval - elapsedMs - remianDelay;
                                Thread.sleep(sdDelay);
                                remianDelay = 0;
                            } else {
                                remianDelay = remianDelay + elapsedMs - m_frameInterval;
                                sdDelay = 0;
                                // Lateness above one second is dropped rather than carried, so
                                // playback does not rush for a long time after a stall.
                                if (remianDelay > 1000) {
                                    remianDelay = 0;
                                }
                            }

                            notifyListeners(did, channel, pAVData, nVideoSize, frameType, width, height, start_code_len, 80, tvSec, (byte) reserved, bitrate, arrYUVDataBuffer);
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }
                }
                break;
                // H.264 path. A key frame sets the size from its sequence parameters, or 1920x1080
                // if none could be read. A frame that parses but yields no usable sequence
                // parameters is dropped.
                case 78:
                    if (bDecodeFailed && frameType != 1) {
                        return;
                    }
                    bDecodeFailed = false;
                    mediaLength = RealMediaHead.getMedia_length();
                    if (mediaLength > 0) {
                        try {
                            if (frameType == 1) {
                                if (HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, pAVDataSize, profile, level, start_code, 78) >= 0) {
                                    Arrays.fill(nSPSLen, 0);
                                    if (HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, level, nSPSLen, profile) < 0) {
                                        return;
                                    }
                                    width = nSPSLen[0];
                                    height = nSPSLen[1];
                                }

                                if (lastFrameTimeMs == 0) {
                                    timenow = System.currentTimeMillis();
                                }
                                if (width <= 0 || height <= 0) {
                                    width = 1920;
                                    height = 1080;
                                }
                            }

                            if (width <= 0 || height <= 0) {
                                return;
                            }

                            yuv_size = width * height * 3 / 2;
                            if (arrYUVDataBuffer.length != yuv_size) {
                                arrYUVDataBuffer = new byte[yuv_size];
                            }
                            decodeResult = FfmpegIF.DecodingNewYUVWithStringChannel(str_decoderLocation, arrYUVDataBuffer, yuv_size, pAVData, mediaLength, arrDataSize);
                            if (decodeResult <= 0) {
                                mediaLength = 0;
                                bDecodeFailed = true;
                                decodeFailCount++;
                                // From the fifth consecutive failure on, every further failure
                                // re-initialises the decoder in this slot with the fixed arguments
                                // shown. A successful decode resets the count.
                                if (decodeFailCount >= 5) {
                                    FfmpegIF.DecodeReleaseWithStringChannel(str_decoderLocation);
                                    ConstantsCore.m_nInitH264DecoderMore[m_decoderLocation] = FfmpegIF.DecodeInitWithStringChannel(str_decoderLocation, 640, 360, 28);
                                }
                                return;
                            }
                            decodeFailCount = 0;
                            // The size the decoder reports is adopted, so the next buffer is
                            // allocated to match.
                            if (width != arrDataSize[0] || height != arrDataSize[1]) {
                                width = arrDataSize[0];
                                height = arrDataSize[1];
                            }

                            timenowN = System.currentTimeMillis();
                            if (lastFrameTimeMs != 0) {
                                m_frameInterval = (int) (timestamp - lastFrameTimeMs);
                                if (m_frameInterval <= 0) {
                                    m_frameInterval = 40;
                                }
                            }
                            if (lastFrameTimeMs == 0 || m_frameInterval > 1000) {
                                m_frameInterval = 40;
                            }
                            if (RealMediaHead.getFrameno() != (lastFrameNo + 1)) {
                                m_frameInterval = 0;
                                remianDelay = 0;
                            }
                            lastFrameNo = RealMediaHead.getFrameno();
                            lastFrameTimeMs = timestamp;
                            elapsedMs = (int) (timenowN - timenow - sdDelay);
                            if (elapsedMs > 1000) {
                                elapsedMs = 40; // 前后混乱
                            }
                            timenow = System.currentTimeMillis();

                            if (m_frameInterval > elapsedMs + remianDelay) {
                                sdDelay = m_frameInterval - elapsedMs - remianDelay;
                                Thread.sleep(sdDelay);
                                remianDelay = 0;
                            } else {
                                remianDelay = remianDelay + elapsedMs - m_frameInterval;
                                sdDelay = 0;
                                if (remianDelay > 1000) {
                                    remianDelay = 0;
                                }
                            }

                            notifyListeners(did, channel, pAVData, mediaLength, frameType, width, height, start_code_len, 78, tvSec, (byte) reserved, bitrate, arrYUVDataBuffer);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 向匹配本线程key的监听器分发帧数据、播放时间与YUV数据
         */
        public void notifyListeners(String did, int channel, byte[] data, int dataLength, int frameType, int width, int height, int startCodeLen, int codecId, int now_time, byte reserved, int bitrate, byte[] yuvBuffer) {
            avListeners = P2PNewDev.this.avListenersByKey.entrySet();
            for (Map.Entry<String, IAVListener> entry : avListeners) {
                key_h = entry.getKey();
                if (!key_h.contains(this.key) && !key_h.contains(channelKeyAlt)) {
                    continue;
                }
                mDataAVListener = entry.getValue();
                mDataAVListener.updateMoreDataAVInfo(did, channel, data, dataLength, frameType, width, height, startCodeLen, codecId);
                //播放时间
                mDataAVListener.updateMoreDataAVInfoDate(did, channel, now_time, reserved);
                //传输到显示
                mDataAVListener.updateMoreYUVFrame(did, channel, yuvBuffer, width, height, bitrate, this.key);
            }
        }
    }

    //////////// 本地回放 ////////////

    class LocalStreamThread extends Thread {
        private FileInputStream fileStream;
        /**
         * Byte offset of the next record in the file, used for the end-of-file test and for
         * rewinding on seek.
         */
        private long position;
        private LocalPlaybackThread playbackThread;
        private AudioPlayThread audioThread;
        private byte[] headerBuf = new byte[28];
        private byte[] dataBuf = new byte[MAX_VIDEO_BUFF];
        private String did;  //目前此码流接收方
        private String filePath; //码流存储位置

        public LocalStreamThread(String did, String filePath) {
            this.did = did;
            this.filePath = filePath;
        }

        @Override
        public void run() {
            FileChannel fc = null;
            try {
                fileStream = new FileInputStream(filePath);
                fileStream.skip(19);
                position = 19;
                fc = fileStream.getChannel();
                long fileSize = fc.size();
                String key = did + "_" + 0;
                // Local playback always uses channel 0, key "did_0" and a 20-frame buffer.
                playbackThread = new LocalPlaybackThread(key, did, 0, 20);  //解码优先路数为0
                playbackThread.start(); //开始视频解码
                audioThread = new AudioPlayThread(); //开始音频解码
                audioThread.start();
                while (true) {
                    // At end of file the thread waits until the decoder has used up the queued
                    // frames, so the last frames are still shown. A stop during this wait ends at
                    // once.
                    if (position >= fileSize) {
                        //保证绘制完视频才会停止
                        while (playbackThread.videoBuffer.size() > 0) {
                            if (stopRequested) {
                                cleanup();
                                stopRequested = false;
                                return;
                            }
                            Thread.sleep(20);
                        }
                        break;
                    }
                    if (stopRequested) {
                        if (fc != null) {
                            fc.close();
                        }
                        if (fileStream != null) {
                            fileStream.close();
                        }
                        cleanup();
                        return;
                    }
                    // While paused, nothing is read and queued frames and audio are dropped, so
                    // resuming shows data read after the pause.
                    while (playbackPaused) {
                        if (playbackThread.videoBuffer.size() > 0) {
                            playbackThread.videoBuffer.clear();
                            audioQueue.clear();
                        }
                        Thread.sleep(20);
                    }
                    //跳转到seekTime之后的第一个关键帧
                    if (seekTime != -1) {
                        playbackThread.buffering = true; //启用缓冲
                        playbackThread.waitingKeyFrame = true;//需要重新获取第一关键帧
                        //将IO流跳转到文件头之后
                        fileStream.skip(-position + 19);
                        int pos = 19;
                        while (pos < fileSize) {
                            fileStream.read(headerBuf);
                            RealMediaHeader RealMediaHead = Protocol_APIs.getLocalPlayHead(headerBuf);
                            if (RealMediaHead.tv_sec < seekTime || RealMediaHead.frametype != 1) {
                                fileStream.skip(RealMediaHead.media_length);
                                pos += 28;
                                pos += RealMediaHead.media_length;
                                continue;
                            }
                            fileStream.read(dataBuf, 0, RealMediaHead.media_length);
                            pos += 28;
                            int nextPos = pos + RealMediaHead.media_length;

                            if (playbackAudioEnabled) {
                                if (RealMediaHead.frametype == 1 || RealMediaHead.frametype == 2) {
                                    playbackThread.videoBuffer.add(new VideoNodeByLocalPlayBack(RealMediaHead, dataBuf, RealMediaHead.media_length));
                                } else if (RealMediaHead.frametype == 8) {
                                    audioQueue.offer(new LocalAudioNode(dataBuf, RealMediaHead.media_length, 0x89));
                                }
                            } else {
                                if (RealMediaHead.frametype == 1 || RealMediaHead.frametype == 2) {
                                    playbackThread.videoBuffer.add(new VideoNodeByLocalPlayBack(RealMediaHead, dataBuf, RealMediaHead.media_length));
                                }
                            }

                            position = nextPos;
                            seekTime = -1;
                            // The jump in timestamps must not be read as a long frame interval, so
                            // pacing restarts from the default.
                            playbackThread.lastFrameTimeMs = 0;
                            break;
                        }
                        if (seekTime != -1) {
                            seekTime = -1;
                            cleanup();
                            return;
                        }
                    }
                    // Back-pressure: reading waits while more than 10 frames are queued, half the
                    // buffer's capacity.
                    while (playbackThread.videoBuffer.size() > 10 && !stopRequested) {
                        Thread.sleep(20);
                    }
                    fileStream.read(headerBuf);
                    RealMediaHeader RealMediaHead = Protocol_APIs.getLocalPlayHead(headerBuf);
                    fileStream.read(dataBuf, 0, RealMediaHead.media_length);
                    position = position + 28 + RealMediaHead.media_length;
                    if (RealMediaHead.frametype != 1 && RealMediaHead.frametype != 2) {
                        // Audio is kept only while enabled and is always tagged codec 0x89 for
                        // AudioPlayThread. Other non-video records are skipped.
                        if (RealMediaHead.frametype == 8 && playbackAudioEnabled) {
                            audioQueue.offer(new LocalAudioNode(dataBuf, RealMediaHead.media_length, 0x89));
                        }
                        continue;
                    }
                    playbackThread.videoBuffer.add(new VideoNodeByLocalPlayBack(RealMediaHead, dataBuf, RealMediaHead.media_length));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fc != null) {
                    try {
                        fc.close();
                        Logger.error("ThreadReadLocalStream", " fc is close ");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fileStream != null) {
                    try {
                        fileStream.close();
                        Logger.error("ThreadReadLocalStream", " fileInputStream is close ");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            cleanup();
        }

        /**
         * Called from every exit path. Clearing the outer reference lets startLocalPlayback start
         * a new session even while the worker threads are still finishing.
         */
        public void cleanup() {
            if (playbackThread != null) {
                playbackThread.disable();
            }
            if (audioThread != null) {
                audioThread.stopPlay();
            }

            P2PNewDev.this.localStreamThread = null;
            playbackThread = null;
            audioThread = null;
        }
    }

    /**
     * 服务类型四：音频对讲
     */
    class AudioSendThread extends Thread {
        private byte[] audioData;
        private AudioRecord record;

        @Override
        public void run() {
            boolean bFirst = true;
            int[] outLen = new int[1];
            // sendCommand names the thread "ThreadSendAudio_" + did, so removing the prefix gives
            // the did. The name is read from the audioSendThread field, which holds the most
            // recently started talk-back thread.
            String did = audioSendThread.getName().replace("ThreadSendAudio_", "");
            DeviceSession p2pvo = sessions.get(did);
            while (audioSendRunning) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // The recorder and its buffer are created once, on the first pass, sized by
                // getMinBufferSize.
                if (bFirst) {
                    int frequency = 8000;
                    int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
                    int sampleBit = AudioFormat.ENCODING_PCM_16BIT;
                    int bufferSize = AudioRecord.getMinBufferSize(frequency, channel, sampleBit);
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channel, sampleBit, bufferSize);// 获取音频录音
                    audioData = new byte[bufferSize];
                    bFirst = false;
                }
                if (!audioRecording) {
                    continue;
                }
                record.startRecording();
                record.read(audioData, 0, audioData.length);
                byte[] mDataBuffer = new byte[audioData.length];
                // The encoded length is returned in outLen[0], and only that many bytes are
                // wrapped and sent.
                AdpcmCodec.G711U_AudioEncode(mDataBuffer, outLen, audioData, audioData.length);
                byte[] mBuffer = new TalkHeader().getData(mDataBuffer, outLen[0]);
                PPCS_APIs.PPCS_Write(p2pvo.handleSession, ((byte) 3), mBuffer, mBuffer.length);
            }
            releaseRecorder();

        }

        private void releaseRecorder() {
            if (record != null) {
                record.stop();
                record.release();
                record = null;
            }
        }
    }

    /**
     * 服务类型三：实时音频播放
     * G711原码流解码后播放
     */
    class AudioPlayRunnable implements Runnable {
        public static final int PCM_BUFFER_SIZE = 5120;
        public static final int FRAME_SIZE = 320;
        public static final int DECODED_FRAME_SIZE = 640;
        private int pcmOffset;
        private int m_nS32PCMLen;
        byte[] pcmData = new byte[PCM_BUFFER_SIZE];
        byte[] outbuf = new byte[DECODED_FRAME_SIZE];
        private byte[] audioData = new byte[1];
        private int[] decoderState = new int[1];
        ArrayList<byte[]> frameList = new ArrayList<byte[]>();

        @Override
        public void run() {
            byte[] frameData = new byte[1];
            packetQueue.clear();
            RealMediaHeader RealMediaHead = new RealMediaHeader();
            // Counts consecutive empty polls. After 100 of them the sleep grows from 20 ms to 1 s,
            // until a packet is polled again.
            int nNoDataSeconds = 0;
            boolean bFirst = true;
            while (audioPlayRunning) {
                if (packetQueue.isEmpty()) {
                    if (nNoDataSeconds > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        continue;
                    }
                    nNoDataSeconds++;
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }
                frameData = packetQueue.poll();
                // 没有数据或不进行播放音频
                if (frameData == null || audioMuted) {
                    nNoDataSeconds = 0;
                    continue;
                }
                // 启动音频播放器
                if (bFirst && startAudioTrack(8000, 0, 1)) {
                    audioTrack.play();
                    bFirst = false;
                }

                RealMediaHead.setData(frameData);
                // The payload is everything after the 32-byte header. The copy buffer is
                // reallocated only when the payload size changes.
                int nAudioDataSize = frameData.length - 32;
                if (audioData.length != nAudioDataSize) {
                    audioData = new byte[nAudioDataSize];
                }
                System.arraycopy(frameData, 32, audioData, 0, nAudioDataSize);
                playAudioFrame(RealMediaHead.codec_id, audioData, nAudioDataSize);
                nNoDataSeconds = 0;
            }
            stopAudioTrack();
            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * Only playback-mode packets contain several frames separated by 28-byte headers; live
         * packets are decoded as received.
         */
        private byte[] splitAudioFrames(byte[] data, int length) {
            if (!playbackMode) {
                return data;
            }
            if (length <= FRAME_SIZE) {
                return data;
            }
            frameList.clear();
            //回放音频每帧之间有28字节头
            for (int i = 0; i < length; i += FRAME_SIZE + 28) {
                byte[] frame = new byte[FRAME_SIZE];
                System.arraycopy(data, i, frame, 0, FRAME_SIZE);
                frameList.add(frame);
            }
            m_nS32PCMLen = frameList.size();
            byte[] AllBuffer = new byte[m_nS32PCMLen * FRAME_SIZE];
            int k = 0;
            for (byte[] frame : frameList) {
                System.arraycopy(frame, 0, AllBuffer, k * FRAME_SIZE, FRAME_SIZE);
                k++;
            }
            return AllBuffer;

        }

        /**
         * Decodes a packet in 320-byte frames, 138 with the A decoder and 137 with the U decoder,
         * and writes the PCM in one call. For example, a 640-byte live payload gives 2 frames and
         * 1280 PCM bytes. Other codec ids are ignored.
         */
        private void playAudioFrame(int codecId, byte[] data, int nAudioDataSize) {
            switch (codecId) {
                case 137:
                case 138:
                    byte[] byBuffer = splitAudioFrames(data, nAudioDataSize);
                    int length = byBuffer.length;
                    pcmOffset = 0;
                    Arrays.fill(decoderState, 0);
                    for (int i = 0; i < (length / FRAME_SIZE); i++) {
                        // Moves frame i to the front because the decoder reads from index 0.
                        // Earlier frames are already decoded, so overwriting them does no harm.
                        System.arraycopy(byBuffer, i * FRAME_SIZE, byBuffer, 0, FRAME_SIZE);
                        if (codecId == 138) {
                            AdpcmCodec.G711A_AudioDecode(outbuf, decoderState, byBuffer, FRAME_SIZE);
                        } else if (codecId == 137) {
                            AdpcmCodec.G711U_AudioDecode(outbuf, decoderState, byBuffer, FRAME_SIZE);
                        }
                        System.arraycopy(outbuf, 0, pcmData, pcmOffset, DECODED_FRAME_SIZE);
                        pcmOffset = pcmOffset + DECODED_FRAME_SIZE;
                    }
                    audioTrack.write(pcmData, 0, pcmOffset);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 服务类型二：实时码流解码线程
     * 解码H264/H265并回调YUV数据
     */
    @SuppressLint("NewApi")
    class VideoDecodeRunnable implements Runnable {
        private int yuvSize;
        private int nVideoSize;
        private int time1;
        private IAVListener mDataAVInfoListener;
        private long timefre;
        private long startTimestamp;
        private long totalByte;
        private long timenow;
        private int m_tvSec;
        private int m_tvMSec;
        private int m_nFrameType;
        public boolean running = true; //实时码流解码流程
        private int m_nWidth = 0, m_nHeight = 0;
        private int[] m_arrDataSize = new int[4];
        private byte[] m_arrYUVDataBuffer = new byte[0];
        private boolean m_bDecodeFailed = false;
        /**
         * Start and end times of the current decode, used to measure how long a frame took.
         */
        private long m_i64DecodeStartTimestamp = 0, m_i64DecodeEndTimestamp = 0;
        private int m_sdDelay = 0;
        private int m_remianDelay = 0;
        private int m_frameInterval = 0;
        private long m_i64LastTimestamp = 0;
        private int m_nLastFrameNo = 0;
        private int[] m_nSPSLen = new int[2];
        /**
         * Last reserved byte seen in frame headers, starting at -1. A resync waits until a key
         * frame carries a different value.
         */
        private byte m_reserved = -1;
        private long timestamp = 0;
        private int m_nDecodeResult = -1;
        private Integer m_nProfile = new Integer(0);
        private Integer m_nLevelIdc = new Integer(0);
        private Integer m_nSpsPpsOffset = new Integer(0);
        /**
         * Bitrate in KB per second, recomputed about every 5 seconds and passed to listeners with
         * each frame.
         */
        private int m_nBatrate = 0;
        private int m_nErrorCount = 0;
        /**
         * Public because the stream reader adds frames directly. Its capacity is 300 frames in
         * playback mode and 60 live.
         */
        public VideoNodeBuffer videoBuffer;
        private String key;
        private String m_strDID;
        private int m_nDataCh;
        int m_location;
        private String mLocation_s;
        private ConcurrentHashMap<String, IAVListener> avListeners;
        private IAVListener mDataAVInfoListener2;


        /**
         * Takes the session's listener map and looks up the second listener once, so a listener
         * later registered under listenerKey is not picked up. Without a session, running is
         * cleared and run ends at once.
         */
        public VideoDecodeRunnable(String key, String did, int channel, int cacheFrameSize, int m_location, String listenerKey) {
            videoBuffer = new VideoNodeBuffer(cacheFrameSize);
            this.key = new String(key);
            m_strDID = new String(did);
            m_nDataCh = channel; //视频真实通道
            this.m_location = m_location; //视频显示窗口位置
            mLocation_s = String.valueOf(this.m_location); //视频显示窗口位置字符串形态
            DeviceSession p2pvo = sessions.get(did);
            if (p2pvo == null) {
                running = false;
                Log.e("FIFODecode", "p2pvo is null");
                return;
            }
            avListeners = p2pvo.avListeners;
            mDataAVInfoListener2 = avListeners.get(listenerKey);
        }

        @Override
        public void run() {
            startTimestamp = System.currentTimeMillis();
            totalByte = 0;
            Log.e("FIFODecode", "创建解码线程：" + key + "  m_location=" + m_location);
            boolean bBuffering = true; //开始时先缓冲几帧
            boolean bFirst = true; //第一帧必须为I帧
            boolean paused = false;
            try {
                while (running) {
                    if (videoBuffer.isEmpty()) {  //分析解码缓存是否为空
                        Thread.sleep(20);
                        continue;  //如果为空，再次执行当前循环
                    }
                    // Like local playback: the first key frame is decoded and earlier frames
                    // dropped, then decoding waits for more than 3 queued frames.
                    if (bBuffering) {
                        if (bFirst) {
                            VideoNode data = videoBuffer.poll();
                            if (data.m_header.frametype == 1) {
                                decodeFrame(data.m_header, data.pAVData, data.nAVDataSize);
                                bFirst = false;
                            }
                            continue;
                        }
                        if (videoBuffer.size() <= 3) {
                            Thread.sleep(20);
                            continue;
                        }
                        bBuffering = false;
                    }

                    // Hysteresis: the device is paused at 100 or more queued frames and resumed
                    // once 30 or fewer remain, so it does not toggle on every frame. A pending
                    // resync forces a resume so new frames can arrive.
                    if (playbackMode) {
                        // 画面不能跟上IPC发送速率时暂停回放
                        if (!resyncRequested) {
                            if (videoBuffer.size() >= 100 && !paused) {
                                DevicesManage.getInstance().playbackPause(m_strDID, "true");
                                paused = true;
                            } else if (videoBuffer.size() <= 30 && paused) {
                                DevicesManage.getInstance().playbackPause(m_strDID, "false");
                                paused = false;
                            }
                        } else {
                            if (paused) {
                                DevicesManage.getInstance().playbackPause(m_strDID, "false");
                                paused = false;
                            }
                        }
                        // The user pause is checked after flow control, so the queue keeps filling
                        // and the device still gets paused at 100 frames.
                        if (m_isPlaybackPauseByUser) {
                            Thread.sleep(20);  //以毫秒为单位的休眠
                            continue;
                        }
                    }
                    VideoNode data = videoBuffer.poll();
                    if (data != null) {
                        decodeFrame(data.m_header, data.pAVData, data.nAVDataSize);
                    }
                }
            } catch (InterruptedException e) {
                Log.e("FIFODecode", "InterruptedException " + key + " " + e.getMessage());
            }

            /* 销毁 */
            releaseDecoder();
            release();
            Log.e("FIFODecode", "销毁解码线程：" + key + "  m_location=" + m_location);
        }

        /**
         * Drops the buffers and listeners once the loop has ended. updateAllDate stops sending as
         * soon as running is false.
         */
        public void release() {
            videoBuffer = null;
            m_arrYUVDataBuffer = null;
            mDataAVInfoListener = null;
            mDataAVInfoListener2 = null;
        }

        /**
         * Frees the H.265 decoder of this slot. The table entry returns to -1 only when delete
         * returns 0, so a failed delete leaves the slot marked as in use.
         */
        private void releaseDecoder() {
            if (ConstantsCore.m_nInitH265DecoderMore[m_location] != -1) {
                int result = HWH265_APIs.delete(m_location);
                if (result == 0) {
                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;
                }
            }
        }

        /***
         * 解码一帧并按时间戳控制播放节奏
         * @param RealMediaHead
         * @param pAVData
         * @param nAVDataSize
         */
        private void decodeFrame(RealMediaHeader RealMediaHead, byte[] pAVData, int nAVDataSize) {
            m_tvSec = RealMediaHead.tv_sec;
            m_tvMSec = RealMediaHead.tv_msec;
            m_nFrameType = RealMediaHead.frametype;
            if (playbackMode) {
                timestamp = m_tvMSec + m_tvSec * 1000L;
                // While a resync is requested, frames with the old reserved byte flush the queue,
                // and non-key frames with a new one are dropped. For example, with m_reserved 3,
                // frames tagged 3 are flushed and a key frame tagged 4 sets m_reserved to 4 and
                // ends the resync.
                if (resyncRequested) {
                    if (m_reserved == RealMediaHead.resevered[0]) {
                        videoBuffer.clear();
                        return;
                    } else {
                        if (m_nFrameType != 1) {
                            return;
                        } else {
                            m_reserved = RealMediaHead.resevered[0];
                            resyncRequested = false;
                        }
                    }
                } else {
                    m_reserved = RealMediaHead.resevered[0];
                }
                // In playback, a break in frame numbers drops frames until a key frame arrives.
                if (m_nLastFrameNo + 1 != RealMediaHead.frameno && m_nFrameType != 1) {
                    return;
                }
            } else {
                timestamp = m_tvMSec / 1000L + m_tvSec * 1000L;
            }
            timenow = System.currentTimeMillis();
            // Every 5 s or more the rate becomes totalByte*1000/1024/elapsed. For example, 2560000
            // bytes over 5000 ms give 500. The frame that triggers the recomputation is not
            // counted in the new window.
            timefre = timenow - startTimestamp;
            if (timefre >= 5000) {
                m_nBatrate = (int) (totalByte * 1000 / 1024 / timefre);
                startTimestamp = timenow;
                totalByte = 0;
            } else {
                totalByte = totalByte + nAVDataSize;
            }

            Logger.info("core_", "doVideoData channel:" + RealMediaHead.channel + "codec:" + RealMediaHead.codec_id + "frame:" + RealMediaHead.frametype);
            switch (RealMediaHead.codec_id) {
                case 80: {
                    // Without a decoder in this slot, non-key frames are logged and dropped, since
                    // only a key frame can create one.
                    if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1 && m_nFrameType != 1) {
                        Logger.error(TAG, "clear not I frame data key=" + key + ",framteType=" + m_nFrameType);
                    } else if (m_bDecodeFailed && m_nFrameType != 1) {
                        return;
                    } else {
                        m_bDecodeFailed = false;
                        if (m_nFrameType == 1) {
                            int nRet = HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, m_nProfile, m_nLevelIdc, m_nSpsPpsOffset, 80);
                            if (nRet < 0) {
                                Logger.error("core_", "getSpsInfoFromFrame 265_I Ret:" + nRet);
                                return;
                            }
                            Arrays.fill(m_nSPSLen, 0);
                            nRet = HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(pAVData, m_nLevelIdc, m_nSPSLen, m_nProfile);
                            if (nRet < 0) {
                                Logger.error("core_", "h265ParseSequenceParameterSet 265_I Ret:" + nRet);
                            }
                            // If no size could be parsed, 1920x1080 is assumed, so the decoder can
                            // still be created.
                            if (m_nSPSLen[0] <= 0 || m_nSPSLen[1] <= 0) {
                                m_nSPSLen[0] = 1920;
                                m_nSPSLen[1] = 1080;
                                Logger.warn("core_", "dataSize <= 0 resize 1920:1080");
                            }
                            if (ConstantsCore.m_nInitH265DecoderMore[m_location] == -1) {
                                ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, m_nSPSLen[0], m_nSPSLen[1]);
                                m_nWidth = m_nSPSLen[0];
                                m_nHeight = m_nSPSLen[1];
                            } else {
                                // A size change on a key frame replaces the decoder with one of
                                // the new size.
                                if (m_nSPSLen[0] != m_nWidth || m_nSPSLen[1] != m_nHeight) {
                                    HWH265_APIs.delete(m_location);
                                    ConstantsCore.m_nInitH265DecoderMore[m_location] = -1;

                                    ConstantsCore.m_nInitH265DecoderMore[m_location] = HWH265_APIs.createWithChannel(m_location, m_nSPSLen[0], m_nSPSLen[1]);
                                    m_nWidth = m_nSPSLen[0];
                                    m_nHeight = m_nSPSLen[1];
                                }
                            }
                            if (m_i64LastTimestamp == 0) {
                                m_i64DecodeStartTimestamp = System.currentTimeMillis();
                            }
                        }
                        // For live streams, a gap in frame numbers after the first frame drops
                        // frames until the next key frame.
                        if (!playbackMode && RealMediaHead.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                            Logger.warn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + RealMediaHead.frameno + "frametype:" + RealMediaHead.frametype + "key:" + key);
                            if (m_nFrameType != 1) {
                                return;
                            }
                        }

                        int nVideoSize = RealMediaHead.media_length;
                        try {
                            // Runs at most once because of the break. It is skipped while the size
                            // is unknown.
                            while (nVideoSize > 0 && m_nWidth > 0 && m_nHeight > 0) {
                                yuvSize = m_nWidth * m_nHeight * 3 / 2;
                                if (m_arrYUVDataBuffer.length != yuvSize) {
                                    //判断是否需要重新分配空间
                                    m_arrYUVDataBuffer = new byte[yuvSize];
                                }
                                int nRet = HWH265_APIs.decodeAU(m_location, pAVData, nVideoSize, m_arrYUVDataBuffer, yuvSize, m_arrDataSize);
                                if (nRet <= 0) {
                                    Logger.error("core_", "decodeAU 265_ Ret:" + nRet);
                                    m_bDecodeFailed = true;
                                    return;
                                }
                                // Unlike local playback, the size the decoder reports is adopted
                                // and the frame is still shown.
                                if (m_nWidth != m_arrDataSize[0] || m_nHeight != m_arrDataSize[1]) {
                                    Logger.error(TAG, "retH265 yuv width or height is chang: " + m_nWidth + " " + m_nHeight + " " + m_arrDataSize[0] + " " + m_arrDataSize[1] + " " + key);
                                    m_nWidth = m_arrDataSize[0];
                                    m_nHeight = m_arrDataSize[1];
                                }

                                // 此帧解码结束
                                m_i64DecodeEndTimestamp = System.currentTimeMillis();

                                if (m_i64LastTimestamp != 0) {
                                    m_frameInterval = (int) (timestamp - m_i64LastTimestamp);
                                    if (m_frameInterval <= 0) {
                                        m_frameInterval = 40;
                                    }
                                }
                                if (m_i64LastTimestamp == 0 || m_frameInterval > 1000) {
                                    m_frameInterval = 40;
                                }
                                // A break in frame numbers means no wait and no lateness carried
                                // over.
                                if (RealMediaHead.frameno != (m_nLastFrameNo + 1)) {
                                    m_frameInterval = 0;
                                    m_remianDelay = 0;
                                }

                                m_nLastFrameNo = RealMediaHead.frameno;
                                m_i64LastTimestamp = timestamp;

                                time1 = (int) (m_i64DecodeEndTimestamp - m_i64DecodeStartTimestamp - m_sdDelay);
                                if (time1 > 1000) {
                                    time1 = 40; // 前后混乱
                                }
                                m_i64DecodeStartTimestamp = System.currentTimeMillis();

                                // Playback always paces by timestamp. Live streams pace only while
                                // 3 or fewer frames are queued; a longer backlog drains at decode
                                // speed with lateness cleared.
                                if (playbackMode) {
                                    if (m_frameInterval > time1 + m_remianDelay) {
                                        m_sdDelay = m_frameInterval - time1 - m_remianDelay;
                                        Thread.sleep(m_sdDelay);
                                        m_remianDelay = 0;
                                    } else {
                                        m_remianDelay = m_remianDelay + time1 - m_frameInterval;
                                        m_sdDelay = 0;
                                        if (m_remianDelay > 1000) {
                                            m_remianDelay = 0;
                                        }
                                    }
                                } else {
                                    // For example, live with 2 frames queued, interval 40 and
                                    // decode time 10 sleeps 30 ms. With 8 frames queued it does
                                    // not sleep.
                                    if (videoBuffer.size() <= 3) {
                                        if (m_frameInterval > time1 + m_remianDelay) {
                                            m_sdDelay = m_frameInterval - time1 - m_remianDelay;
                                            Thread.sleep(m_sdDelay);
                                            m_remianDelay = 0;
                                        } else {
                                            m_remianDelay = m_remianDelay + time1 - m_frameInterval;
                                            m_sdDelay = 0;
                                        }
                                    } else {
                                        m_remianDelay = 0;
                                        m_sdDelay = 0;
                                    }
                                }
                                updateAllDate(m_strDID, m_nDataCh, m_nWidth, m_nHeight, m_tvSec, m_nBatrate, m_arrYUVDataBuffer);
                                break;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                        }

                    }
                    break;
                }
                // H.264 path, parallel to the H.265 one, but decoding goes through FfmpegIF with
                // the slot number as a string. Any result other than 1 counts as a failure.
                case 78: {
                    if (m_bDecodeFailed && m_nFrameType != 1) {
                        return;
                    }
                    m_bDecodeFailed = false;
                    nVideoSize = RealMediaHead.media_length;
                    if (nVideoSize > 0) {
                        if (m_nFrameType == 1) {
                            if (HWH265_GetWidth_APIs.getSpsInfoFromFrame(pAVData, nAVDataSize, m_nProfile, m_nLevelIdc, m_nSpsPpsOffset, 78) < 0) {
                                Logger.error("core_", "getSpsInfoFromFrame 264_I Ret:" + m_nDecodeResult);
                                return;
                            }
                            Arrays.fill(m_nSPSLen, 0);
                            if (HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(pAVData, m_nLevelIdc, m_nSPSLen, m_nProfile) < 0) {
                                Logger.error("core_", "h264ParseSequenceParameterSet 264_I Ret:" + m_nDecodeResult);
                            }
                            m_nWidth = m_nSPSLen[0];
                            m_nHeight = m_nSPSLen[1];
                            if (m_i64LastTimestamp == 0) {
                                m_i64DecodeStartTimestamp = System.currentTimeMillis();
                            }
                            if (m_nWidth <= 0 || m_nHeight <= 0) {
                                m_nWidth = 1920;
                                m_nHeight = 1080;
                            }
                        }
                        if (m_nWidth <= 0 || m_nHeight <= 0) {
                            return;
                        }
                        if (!playbackMode && RealMediaHead.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                            Logger.warn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + RealMediaHead.frameno + "frametype:" + RealMediaHead.frametype + "key:" + key);
                            if (m_nFrameType != 1) {
                                return;
                            }
                        }

                        yuvSize = m_nWidth * m_nHeight * 3 / 2;
                        if (m_arrYUVDataBuffer.length != yuvSize) {
                            m_arrYUVDataBuffer = new byte[yuvSize];
                        }
                        m_nDecodeResult = FfmpegIF.DecodingNewYUVWithStringChannel(mLocation_s, m_arrYUVDataBuffer, yuvSize, pAVData, nVideoSize, m_arrDataSize);
                        if (m_nDecodeResult != 1) {
                            Logger.error("doVideoData", " ret=" + m_nDecodeResult + " m_width=" + m_nWidth + " m_height=" + m_nHeight + " key=" + key + " arrDataSize[0]=" + m_arrDataSize[0] + "  arrDataSize[1]=" + m_arrDataSize[1] + " m_location=" + m_location + " frametype=" + m_nFrameType);
                            m_bDecodeFailed = true;
                            m_nErrorCount++;
                            // From the sixth consecutive failure on, the decoder is re-initialised
                            // on every further failure until a decode succeeds.
                            if (m_nErrorCount > 5) {
                                FfmpegIF.DecodeReleaseWithStringChannel(mLocation_s);
                                ConstantsCore.m_nInitH264DecoderMore[m_location] = FfmpegIF.DecodeInitWithStringChannel(mLocation_s, 640, 360, 28);
                                Logger.error("doVideoData", "销毁解码器  m_location=" + m_location + " key=" + key);
                            }
                            return;
                        }
                        m_nErrorCount = 0;
                        // The size the decoder reports is adopted, so the next YUV buffer is
                        // allocated to match.
                        if (m_nWidth != m_arrDataSize[0] || m_nHeight != m_arrDataSize[1]) {
                            Logger.error("doVideoData", "yuv width and height is change: " + m_nWidth + " " + m_nHeight + " " + m_arrDataSize[0] + " " + m_arrDataSize[1] + " " + key);
                            m_nWidth = m_arrDataSize[0];
                            m_nHeight = m_arrDataSize[1];
                        }

                        // 此帧解码结束
                        m_i64DecodeEndTimestamp = System.currentTimeMillis();

                        if (m_i64LastTimestamp != 0) {
                            m_frameInterval = (int) (timestamp - m_i64LastTimestamp);
                            if (m_frameInterval <= 0) {
                                m_frameInterval = 40;
                            }
                        }
                        if (m_i64LastTimestamp == 0 || m_frameInterval > 1000) {
                            m_frameInterval = 40;
                        }
                        if (RealMediaHead.frameno != (m_nLastFrameNo + 1)) {
                            m_frameInterval = 0;
                            m_remianDelay = 0;
                        }

                        m_nLastFrameNo = RealMediaHead.frameno;
                        m_i64LastTimestamp = timestamp;

                        time1 = (int) (m_i64DecodeEndTimestamp - m_i64DecodeStartTimestamp - m_sdDelay);
                        if (time1 > 1000) {
                            time1 = 40; // 前后混乱
                        }
                        m_i64DecodeStartTimestamp = System.currentTimeMillis();

                        if (!playbackMode) {
                            if (videoBuffer.size() <= 3) {
                                if (m_frameInterval > time1 + m_remianDelay) {
                                    m_sdDelay = m_frameInterval - time1 - m_remianDelay;
                                    try {
                                        Thread.sleep(m_sdDelay);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    m_remianDelay = 0;
                                } else {
                                    m_remianDelay = m_remianDelay + time1 - m_frameInterval;
                                    m_sdDelay = 0;
                                }
                            } else {
                                m_remianDelay = 0;
                                m_sdDelay = 0;
                            }
                        } else {
                            if (m_frameInterval > time1 + m_remianDelay) {
                                m_sdDelay = m_frameInterval - time1 - m_remianDelay;
                                try {
                                    Thread.sleep(m_sdDelay);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                m_remianDelay = 0;
                            } else {
                                m_remianDelay = m_remianDelay + time1 - m_frameInterval;
                                m_sdDelay = 0;
                                if (m_remianDelay > 1000) {
                                    m_remianDelay = 0;
                                }
                            }
                        }
                        updateAllDate(m_strDID, m_nDataCh, m_nWidth, m_nHeight, m_tvSec, m_nBatrate, m_arrYUVDataBuffer);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Does nothing once running is cleared, so a stopped decoder sends no late frames. The
         * main listener is looked up per frame, so registering or removing it takes effect at
         * once. The second listener was fixed when this decoder was built.
         */
        public final void updateAllDate(String did, int channel, int width, int height, int pstimestamp, int bitrate, byte[] buffer) {
            if (!running) {
                Logger.error("core_", "线程销毁 updateAllDate不再执行");
                return;
            }
            mDataAVInfoListener = avListeners.get(key);
            if (mDataAVInfoListener != null) {
                mDataAVInfoListener.updateMoreDataAVInfoDate(did, channel, pstimestamp, m_reserved);
                mDataAVInfoListener.updateMoreYUVFrame(did, channel, buffer, width, height, bitrate, key);
            }

            if (mDataAVInfoListener2 != null) {
                mDataAVInfoListener2.updateMoreDataAVInfoDate(did, channel, pstimestamp, m_reserved);
                mDataAVInfoListener2.updateMoreYUVFrame(did, channel, buffer, width, height, bitrate, key);
            }
        }

    }

    /**
     * 服务类型一：实时码流接收
     * 单独后台线程，用于接收码流数据，视频交给解码线程，音频交给音频播放线程，
     * 需要时把码流写入本地文件
     */
    @SuppressLint("NewApi")
    class StreamReadRunnable implements Runnable {

        private int m_nReadResult;
        private int m_nExpectReadSize;
        private int m_nRecvSize;
        private int m_nCount;
        private BufferedOutputStream bos;
        private byte[] p6SHeadBuf;
        public boolean running = true; //实时码流接收流程
        private int[] m_nRealReadSize = new int[1];
        /**
         * Recording timestamps. Presentation times advance by 90 ticks per millisecond and start
         * at 0 at the first recorded frame.
         */
        private long preTimeStamp = 0;
        private long preAudioTimeStamp = 0;
        private int v_pts = 0;
        private int a_pts = 0;
        private long head_timestamp = 0;
        private long a_timestamp = 0;
        private String m_strDID;
        private String key;

        public StreamReadRunnable(String did) {
            m_strDID = did;
            // Key of the extra listener that every decoder of this device also sends to.
            key = did + "_10000"; // 更多界面监听
        }

        @Override
        public void run() {
            Log.e("ThreadReadStream", "test_location 创建了码流接收线程: " + m_strDID);
            // Removing itself lets assignLocation create a new reader instead of waiting forever
            // for this one to go away.
            if (sessions.get(m_strDID) == null) {
                Log.e(TAG, "test_location ThreadReadStream P2PVO is null,0006,DID=" + m_strDID);
                running = false;
                streamReaders.remove(m_strDID); //释放线程
                return;
            }
            int sessionHandle = sessions.get(m_strDID).handleSession; //取得PPCS连接的会话ID
            if (sessionHandle == INVALID_SESSION) {
                Log.e(TAG, "test_location ThreadReadStream handleSession is -1 " + m_strDID);
                running = false;
                streamReaders.remove(m_strDID); //释放线程
                return;
            }

            int[] nReadSize = new int[1];
            byte[] recvTmpBuf = new byte[MAX_MEMORY];
            byte[] recvData700kBuf = new byte[MAX_VIDEO_BUFF];
            int nOffset;
            //显示当前所有码流的真实通道
            Map<Integer, String> connectChannels = new HashMap<>();

            while (running) {
                // The header read uses a 20 ms timeout per attempt, so running is checked often
                // while the stream is idle.
                nReadSize[0] = 32;
                m_nReadResult = readFully(sessionHandle, (byte) 1, recvData700kBuf, 0/*不偏移*/, recvTmpBuf, nReadSize, 20);
                Logger.info("core_", "readP2PVideoData ret = " + m_nReadResult);
                //码流头读取成功才执行
                if (m_nReadResult != 0) {
                    continue;
                }
                RealMediaHeader head = new RealMediaHeader();
                head.setData(recvData700kBuf);
                String sync = Integer.toHexString(head.sync_code);
                //同步码不对时查找真正的头并补齐
                if (!"ff0001a5".equalsIgnoreCase(sync) && !"ff0001a6".equalsIgnoreCase(sync)) {
                    Logger.error("core_", sync + " != ConstantsCore.AV_SYNC_CODE / playback");
                    int off = findSyncCodeOffset(recvData700kBuf);
                    if (off == 0) {
                        continue;
                    }
                    // For example, a sync code found at 5 moves bytes 5 to 31 (27 bytes) to the
                    // front and reads 5 more bytes at offset 27 to complete the header. If no sync
                    // code is found, the header is discarded and the next read starts fresh.
                    nReadSize[0] = off;
                    byte[] byBuffer = new byte[recvData700kBuf.length];
                    nOffset = 32 - off;
                    System.arraycopy(recvData700kBuf, off, byBuffer, 0, nOffset);
                    System.arraycopy(byBuffer, 0, recvData700kBuf, 0, byBuffer.length);
                    if (readFully(sessionHandle, (byte) 1, recvData700kBuf, nOffset, recvTmpBuf, nReadSize, 20) != 0) {
                        continue;
                    }
                    head.setData(recvData700kBuf);
                }

                nReadSize[0] = head.media_length;
                // The payload is read to offset 32, leaving the header in front of it. This is the
                // layout that VideoNode, the audio queue and recording expect.
                m_nReadResult = readFully(sessionHandle, (byte) 1, recvData700kBuf, 32, recvTmpBuf, nReadSize, 150);
                Logger.info("core_", "readP2PVideoData2 ret = " + m_nReadResult);
                int iChannelIndex = head.channel; //VideoDecodeRunnable绑定的通道ID
                //根据通道号取得Key
                String key = connectChannels.get(iChannelIndex);
                if (key == null) {
                    key = m_strDID + "_" + iChannelIndex;
                    connectChannels.put(iChannelIndex, key);
                }
                // Frames of channels without a display slot, failed reads and empty or oversized
                // payloads are dropped here, before decoding and before recording.
                if (channelLocations.get(key) == null || m_nReadResult != 0 || nReadSize[0] <= 0 || nReadSize[0] >= MAX_VIDEO_BUFF) {
                    continue;
                }
                if (head.frametype != 2 && head.frametype != 1) {
                    // Audio is queued with its header (payload + 32 bytes), because the player
                    // reads the codec from it. Nothing is queued while muted.
                    if (head.frametype == 8 && !audioMuted) { //播放音频（包括对讲）
                        packetQueue.offer(recvData700kBuf, nReadSize[0] + 32);
                    }
                } else {
                    // Decoders are created on first use, with the slot from channelLocations and a
                    // queue of 300 frames in playback or 60 live.
                    VideoDecodeRunnable thread = videoDecoders.get(key);
                    if (thread == null) {
                        try {
                            //该线程与iChannelIndex通道绑定
                            if (playbackMode) {
                                thread = new VideoDecodeRunnable(key, m_strDID, iChannelIndex, 300, channelLocations.get(key), this.key);
                            } else {
                                thread = new VideoDecodeRunnable(key, m_strDID, iChannelIndex, 60, channelLocations.get(key), this.key);
                            }
                            videoDecoders.put(key, thread);
                            DevicesManage.getInstance().cachedThreadPool.execute(thread);
                        } catch (Exception e) {
                            Logger.error("core_", "FIFODecode Integer.intvalue error");
                        }
                    }
                    if (thread != null) {
                        thread.videoBuffer.add(new VideoNode(head, recvData700kBuf, nReadSize[0]));
                    }
                }

                //把码流写入本地文件
                if (playbackRequested && m_strDID.equals(playbackDid)) {
                    if (!playbackStarted && head.frametype == 1 && playbackFilePath != null) {
                        playbackStarted = true;
                        openRecordFile();
                    }
                    if (playbackStarted && iChannelIndex == playbackChannel) {
                        // Converts the header per record. Audio is written with stream type 2,
                        // codec 78 with 0 and codec 80 with 4. Any other record gets no header and
                        // is not written. Playback mode multiplies tv_msec by 1000 before passing
                        // it on.
                        p6SHeadBuf = null;
                        if (head.frametype != 1 && head.frametype != 2) {
                            if (head.frametype == 8) {
                                if (playbackMode) {
                                    a_timestamp = head.tv_msec + head.tv_sec * 1000L;
                                } else {
                                    a_timestamp = head.tv_msec / 1000L + head.tv_sec * 1000L;
                                }
                                if (preAudioTimeStamp == 0) {
                                    a_pts = 0;
                                } else {
                                    // For example, audio packets 20 ms apart advance a_pts by
                                    // 1800.
                                    a_pts = a_pts + (int) (a_timestamp - preAudioTimeStamp) * 90;
                                }

                                if (playbackMode) {
                                    p6SHeadBuf = Protocol_APIs.getInstance().P2PtoP6SHead(head.frameno, head.frametype, 2, a_pts, head.tv_sec, head.tv_msec * 1000, head.resevered[0], head.media_length);
                                } else {
                                    p6SHeadBuf = Protocol_APIs.getInstance().P2PtoP6SHead(head.frameno, head.frametype, 2, a_pts, head.tv_sec, head.tv_msec, head.resevered[0], head.media_length);
                                }
                                preAudioTimeStamp = a_timestamp;
                            }
                        } else if (head.codec_id == 78) {
                            if (playbackMode) {
                                head_timestamp = head.tv_msec + head.tv_sec * 1000L;
                            } else {
                                head_timestamp = head.tv_msec / 1000L + head.tv_sec * 1000L;
                            }
                            if (preTimeStamp == 0) {
                                v_pts = 0;
                            } else {
                                // For example, video frames 40 ms apart advance v_pts by 3600.
                                v_pts = v_pts + (int) (head_timestamp - preTimeStamp) * 90;
                            }
                            if (playbackMode) {
                                p6SHeadBuf = Protocol_APIs.getInstance().P2PtoP6SHead(head.frameno, head.frametype, 0, v_pts, head.tv_sec, head.tv_msec * 1000, head.resevered[0], head.media_length);
                            } else {
                                p6SHeadBuf = Protocol_APIs.getInstance().P2PtoP6SHead(head.frameno, head.frametype, 0, v_pts, head.tv_sec, head.tv_msec, head.resevered[0], head.media_length);
                            }
                            preTimeStamp = head_timestamp;
                        } else if (head.codec_id == 80) {
                            if (playbackMode) {
                                head_timestamp = head.tv_msec + head.tv_sec * 1000L;
                            } else {
                                head_timestamp = head.tv_msec / 1000L + head.tv_sec * 1000L;
                            }
                            if (preTimeStamp == 0) {
                                v_pts = 0;
                            } else {
                                v_pts = v_pts + (int) (head_timestamp - preTimeStamp) * 90;
                            }
                            if (playbackMode) {
                                p6SHeadBuf = Protocol_APIs.getInstance().P2PtoP6SHead(head.frameno, head.frametype, 4, v_pts, head.tv_sec, head.tv_msec * 1000, head.resevered[0], head.media_length);
                            } else {
                                p6SHeadBuf = Protocol_APIs.getInstance().P2PtoP6SHead(head.frameno, head.frametype, 4, v_pts, head.tv_sec, head.tv_msec, head.resevered[0], head.media_length);
                            }
                            preTimeStamp = head_timestamp;
                        }
                        // Each record is the 28-byte converted header followed by the payload
                        // without its 32-byte device header.
                        if (p6SHeadBuf != null) {
                            writeRecord(p6SHeadBuf, 0, 28);
                            writeRecord(recvData700kBuf, 32, nReadSize[0]);
                        } else {
                            Log.e("test_frameHead", " 没有存储这一帧 " + head.frametype + "  " + head.codec_id + " ");
                        }
                    }
                    if (playbackStopRequested) {
                        // The file is closed while playbackStarted is still true, because
                        // closeRecordFile checks it before starting the MP4 conversion. Resetting
                        // the previous timestamps makes the next recording start its presentation
                        // times at 0.
                        closeRecordFile();
                        playbackRequested = false;
                        playbackStarted = false;
                        playbackStopRequested = false;
                        playbackFilePath = null;
                        preTimeStamp = 0;
                        preAudioTimeStamp = 0;
                    }
                }
            }

            // A recording still open when the reader stops is closed and converted the same way.
            // playbackDid is cleared too, so no other reader picks it up.
            if (playbackRequested && m_strDID.equals(playbackDid)) {
                closeRecordFile();
                playbackRequested = false;
                playbackStarted = false;
                playbackStopRequested = false;
                playbackFilePath = null;
                playbackDid = null;
            }
            streamReaders.remove(m_strDID); //本类线程
            Log.e("ThreadReadStream", "test_location 码流接收线程销毁了: " + m_strDID);
        }

        /**
         * Opens the file in append mode and writes the local file head first. The local readers
         * skip a 19-byte head before the first record.
         */
        private void openRecordFile() {
            try {
                bos = new BufferedOutputStream(new FileOutputStream(playbackFilePath, true));// 存放路径根据用户自己决定
                bos.write(ConstantsCore.LOCAL_FILE_HEAD);
                bos.flush();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        private void writeRecord(byte[] data, int off, int len) {
            if (playbackFilePath != null && bos != null) {
                try {
                    bos.write(data, off, len);
                    bos.flush();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Closes the file. In playback mode, with a recording started, it opens an MP4 conversion
         * to the same path with its extension replaced, e.g. "rec.dat" becomes "rec.mp4". If
         * opening succeeds, the handle is tracked and Mp4ConvertThread waits for the conversion to
         * finish.
         */
        private void closeRecordFile() {
            if (bos != null) {
                try {
                    bos.close();
                    if (playbackMode && playbackStarted) { //回放录像转为mp4，完成后删除原文件
                        String mp4Path = playbackFilePath.substring(0, playbackFilePath.lastIndexOf(".")) + ".mp4";
                        int[] result = Mp4V2Converter.createFile(0, playbackFilePath, mp4Path, 0, 0);
                        if (result != null && result[0] == 0) {
                            mp4Sessions.add(result[1]);
                            decodeCallback = new Mp4ConvertThread(playbackFilePath, mp4Path, result[1]);
                            decodeCallback.start();
                        }
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        /**
         * Same rules as FileDownloadThread.readFully. It returns 0 once all requested bytes are at
         * recv700kBuf[offset...]; it returns a non-timeout library error, -3 after more than 400
         * empty timeouts, or RESULT_ERROR past MAX_VIDEO_BUFF. recvSize[0] receives the count.
         */
        private int readFully(int handle, byte channelIndex, byte[] recv700kBuf, int offset/*recvBuf的偏移*/, byte[] recvTmpBuf, int[] recvSize, int timeout) {
            m_nExpectReadSize = recvSize[0];
            m_nRealReadSize[0] = recvSize[0];
            m_nRecvSize = 0;
            m_nCount = 0;
            while (m_nRecvSize < m_nExpectReadSize) {
                if (m_nRealReadSize[0] > MAX_MEMORY) {
                    m_nRealReadSize[0] = MAX_MEMORY;
                    Log.e(TAG, "readP2PVideoData:  " + m_nRealReadSize[0] + "  " + MAX_MEMORY + " nRet=" + m_nReadResult + " in_iTimeOut_ms=" + timeout);
                    if (!running) {
                        Log.e("test_location", "readP2PVideoData is Run isReadRun=" + running);
                        return m_nReadResult;
                    }
                }

                m_nReadResult = PPCS_APIs.PPCS_Read(handle, channelIndex, recvTmpBuf, m_nRealReadSize, timeout);
                if (m_nReadResult < 0 && -3 != m_nReadResult) {//-3 = PPCS_TIME_OUT
                    recvSize[0] = m_nRecvSize;
                    return m_nReadResult;
                }
                if (m_nRealReadSize[0] == 0 && -3 == m_nReadResult) {
                    ++m_nCount;
                    if (m_nCount > 400) {
                        recvSize[0] = m_nRecvSize;
                        return m_nReadResult;
                    } else if (!running) {
                        return m_nReadResult;
                    }
                }

                if (m_nRealReadSize[0] > 0) {
                    if (m_nRecvSize + offset + m_nRealReadSize[0] > MAX_VIDEO_BUFF) {
                        Log.e(TAG, "====nRecvSize>1024000");
                        return RESULT_ERROR;
                    }
                    System.arraycopy(recvTmpBuf, 0, recv700kBuf, m_nRecvSize + offset, m_nRealReadSize[0]);
                    m_nRecvSize += m_nRealReadSize[0];
                    m_nRealReadSize[0] = m_nExpectReadSize - m_nRecvSize;
                } else {
                    m_nRealReadSize[0] = m_nExpectReadSize - m_nRecvSize;
                }
            }
            recvSize[0] = m_nRecvSize;
            return 0;

        }

        /**
         * 等待MP4转换完成，成功后删除原录像文件并回调，超时则删除MP4文件
         */
        class Mp4ConvertThread extends Thread {
            String filePath = "";
            String mp4_rec_path = "";
            int msc_handler = -1;
            int time = 0;

            public Mp4ConvertThread(String str_filePath, String str_Path, int nHandler) {
                filePath = str_filePath;
                mp4_rec_path = str_Path;
                msc_handler = nHandler;

            }

            @Override
            public void run() {
                while (true) {
                    double process = Mp4V2Converter.getProgress(msc_handler);
                    Logger.info("core_", "map4 progress:" + process);
                    if (process >= 100) {
                        Logger.error("core", "mp4_success");
                        File mp4file = new File(mp4_rec_path);
                        if (mp4file.exists()) {
                            File recfile = new File(filePath);
                            if (recfile.exists()) {
                                recfile.delete();
                            }
                            Logger.info("core", "prv_delete" + filePath);
                            if (mp4ConvertListener != null) {
                                mp4ConvertListener.callback(mp4_rec_path);
                            }
                        }

                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The handle is destroyed only if it is still tracked, and it is untracked
                        // afterwards, so it is not destroyed twice.
                        if (mp4Sessions.contains(msc_handler)) {
                            Logger.info("core_", "mp4 destroy");
                            Mp4V2Converter.destroy(msc_handler);
                            mp4Sessions.remove(msc_handler);
                        }
                        return;
                    }
                    time++;
                    if (time > 1000) {
                        File mp4file = new File(mp4_rec_path);
                        if (mp4file.exists()) {
                            mp4file.delete();
                        }
                        return;
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }


    }

    /**
     * 服务类型五：指令接收线程
     * 0号通道接收接口，仅接收指令，不包含音视频数据
     */
    class ReceiveRunnable implements Runnable {
        private static final int RECEIVE_BUFFER_SIZE = 256000;
        private int readResult;
        private int expectedLength;
        private int receivedLength;
        private int timeoutCount;
        private DeviceSession session;
        /**
         * Reused for every call, so invocation does not allocate.
         */
        private Object[] invokeArgs = new Object[2];
        private int[] readSize = new int[1];
        private String did;

        public ReceiveRunnable(String did1) {
            did = did1;
        }

        @Override
        public void run() {
            session = sessions.get(did);
            if (session == null) {
                return;
            }
            // The handle is read once. After reconnect this thread stops through isLoadThread
            // instead of following the new handle.
            int handleSession = session.handleSession;
            if (handleSession == INVALID_SESSION) {
                return;
            }

            int[] nRecvDataSize = new int[1];
            byte[] recv256kBuf = new byte[RECEIVE_BUFFER_SIZE];
            byte[] recvHeadBuf = new byte[RECEIVE_BUFFER_SIZE];
            while (session.isLoadThread) { //成功连接则执行后续逻辑
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                nRecvDataSize[0] = 16;
                if (readFully(handleSession, (byte) 0, recv256kBuf, 0, recvHeadBuf, nRecvDataSize, 20) == 0 /*返回为0表示传输正常*/) {
                    // The body length is read from the header, using the same offset at which
                    // sendCommand stores it. A body longer than 255984 bytes (the 256000-byte
                    // buffer minus the header) makes readFully return RESULT_ERROR.
                    nRecvDataSize[0] = PublicFunction.byteToInt(recv256kBuf, 12);
                    if (readFully(handleSession, (byte) 0, recv256kBuf, 16, recvHeadBuf, nRecvDataSize, 20) == 0) {
                        dispatchCommand(session.did, recv256kBuf);
                    }
                }
            }
        }

        /**
         * Hands the handler the shared receive buffer itself. The call is synchronous, but if the
         * handler keeps the array, later reads overwrite it. Exceptions from the handler are
         * wrapped in InvocationTargetException, logged, and the loop continues.
         */
        protected void dispatchCommand(String did, byte[] recv256kBuf/*已接收到的完整命令串*/) {
            invokeArgs[0] = did;
            invokeArgs[1] = recv256kBuf;
            try {
                receiveCommandMethod.invoke(devicesOperateClass, invokeArgs);
            } catch (IllegalAccessException e1) {
                Log.e(TAG, "---ThreadReceive is IllegalAccessException.");
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                Log.e(TAG, "---ThreadReceive is InvocationTargetException.");
                e1.printStackTrace();
            }
        }

        /**
         * Same protocol as the other readFully methods. Each request is also capped by the
         * temporary buffer's length, the overflow check uses the destination's own length, and
         * silence ends early once the session's isLoadThread is cleared.
         */
        int readFully(int iLoginHandle, byte channelIndex, byte[] recvData256kBuf, int offset, byte[] recvHeadBuf, int[] param, int timeout) {
            expectedLength = param[0]; //需要接收的数据大小
            readSize[0] = param[0];
            receivedLength = 0; //已经接收到的数据大小
            timeoutCount = 0;
            while (receivedLength < expectedLength) {
                if (readSize[0] > MAX_MEMORY) {
                    readSize[0] = MAX_MEMORY;
                }
                if (readSize[0] > recvHeadBuf.length) {
                    readSize[0] = recvHeadBuf.length;
                }
                readResult = PPCS_APIs.PPCS_Read(iLoginHandle, channelIndex, recvHeadBuf, readSize, timeout);
                if (readResult < 0 && -3 != readResult) {
                    param[0] = receivedLength;
                    return readResult;
                }

                if (readSize[0] == 0 && -3 == readResult) {
                    ++timeoutCount;
                    if (timeoutCount > 400) {
                        param[0] = receivedLength;
                        return readResult;
                    } else if (!session.isLoadThread) {
                        Log.e("ThreadReceiveAction", "readP2PVideoData is Run isReadRun=" + session.isLoadThread + " in_iTimeOut_ms=" + timeout);
                        return readResult;
                    }
                }

                if (readSize[0] > 0) {
                    if (receivedLength + offset + readSize[0] > recvData256kBuf.length) {
                        Log.e(TAG, "====nRecvSize>1024000");
                        return RESULT_ERROR;
                    }
                    System.arraycopy(recvHeadBuf, 0, recvData256kBuf, receivedLength + offset, readSize[0]);
                    receivedLength += readSize[0];
                    readSize[0] = expectedLength - receivedLength;
                } else {
                    readSize[0] = expectedLength - receivedLength;

                }
            }
            param[0] = receivedLength; //已经接收到的数据量
            return 0;
        }
    }

    /**
     * Per-device link state kept in the sessions map: the PPCS handle, its status struct, the
     * listeners for the device's frames, and the receive thread. Two sessions are equal when their
     * did strings match; a null did is never equal.
     */
    public class DeviceSession implements Serializable { //设备会话
        private static final long serialVersionUID = -4742548729710406686L;
        public String did;  //远程设备ID
        public st_PPCS_Session ppcsSession; //表示连接的会话
        /**
         * -1 means not connected. connect opens a link only while this is negative.
         */
        public int handleSession = -1;
        public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<>(); //该设备的数据监听器
        /**
         * Marks that a receive thread was started and also serves as that thread's loop condition,
         * so clearing it both stops the thread and allows a new one.
         */
        public boolean isLoadThread = false; //接收线程是否运行
        public ReceiveRunnable receiveThread = null; // 该设备的接收线程

        /**
         * Used by reconnect: resets the link and stops the receive thread but keeps the listeners.
         * clear also drops the listeners and is used when a session is closed or released.
         */
        public void clearData() {
            this.handleSession = -1;
            this.ppcsSession = null;
            this.isLoadThread = false;
        }

        public void clear() {
            this.handleSession = -1;
            this.ppcsSession = null;
            this.isLoadThread = false;
            this.avListeners.clear();
        }

        @Override
        public String toString() {
            return "P2PVO [did=" + did + ", handleSession=" + handleSession + ", ppcsSession=" + ppcsSession + ", avListeners=" + avListeners + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (did != null && o != null && did.equals(((DeviceSession) o).did)) {
                return true;
            }
            return false;
        }
    }
}
