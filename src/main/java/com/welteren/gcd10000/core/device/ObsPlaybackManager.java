/*
 * Plays back cloud-stored recordings: it asks an index server over OkHttp for storage credentials,
 * a day's file list, the file and byte position nearest a time, and a month's recording days. It
 * then downloads the files in byte ranges through ObsClient on a background thread. Downloaded
 * bytes go into a native stream parser named by streamHandle. onFrameData routes each parsed frame
 * by codec to a per-camera VideoDecodeThread queue or to the shared audio queue that
 * AudioPlayThread drains, and can also append frames to a record file. Decode threads hand YUV
 * frames to IAVListeners registered per "deviceId_channel" key, and they pause the download when
 * their queue reaches 200 frames, resuming it at 30 or fewer. The expected order is start2,
 * openStream, then queryRecordListByDay and queryIndexFile to fill fileList and currentFile, then
 * startPlayback; stopPlayback or stopStream end the download and parser, and release ends audio
 * playback.
 */
package com.welteren.gcd10000.core.device;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.welteren.core.FfmpegIF;
import com.welteren.core.ObsStreamParse;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.obs.ObsRetListener;
import com.welteren.gcd10000.core.entity.OBS_AUTH;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.entity.VideoNodeByProtocol;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.util.Logger;
import com.welteren.gcd10000.core.util.ObsJsonParser;
import com.welteren.gcd10000.core.util.TimeUtil;
import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;
import com.p2p.h265_api.HWH265_APIs;
import com.p2p.h265_api.HWH265_GetWidth_APIs;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OBS云存储播放流程管理
 */
public class ObsPlaybackManager {
    public static final String TAG = "ObsPlayManager";

    public static final String SALE_SERVER_PATH = "/sale-server"; //营销服务
    public static final String STORE_SERVER_PATH = "/store-server"; //仓储服务
    /**
     * Service prefixes go between baseUrl and an API path; every request built in this class uses
     * INDEXES_SERVER_PATH.
     */
    public static final String INDEXES_SERVER_PATH = "/indexes-server"; //索引服务
    public static final String USERS_CENTER_SERVER_PATH = "/users-center-server"; // 用户服务

    /**
     * Each index URL is baseUrl + INDEXES_SERVER_PATH + one of these paths, for example baseUrl +
     * "/indexes-server/api/v1/index/auth".
     */
    private static final String AUTH_PATH = "/api/v1/index/auth";// obs 接口统一验证
    private static final String RESOURCE_PATH = "/api/v1/index/resource";// 查询某一天的录像数据
    private static final String INDEX_PATH = "/api/v1/index/i-index";// obs 查询指定时间，指定设备，指定摄像头下一个最接近的位置
    public static final String CALENDAR_PATH = "/api/v1/query/calendar";// obs 日历查询，返回一个月有哪几天有录像
    public static final String LOGIN_PATH = "/api/v1/userCenter/login";// 登录接口
    public static final String THIRD_LOGIN_PATH = "/api/v1/userCenter/third-login";// 第三方登录接口
    /**
     * While this is empty, fetchObsAuth sends nothing. The query methods do not check it, so with
     * an empty value they build a URL that has no scheme or host.
     */
    public static String baseUrl = ""; // obs服务器地址

    /**
     * Created on the first getInstance call and kept for the life of the process, so all playback
     * state below is shared by every caller.
     */
    private static ObsPlaybackManager instance = null;
    /**
     * Copied from ConstantsCore and narrowed to int; the cast keeps only the low 32 bits of a
     * value larger than Integer.MAX_VALUE.
     */
    public static final int MAX_MEMORY = (int) ConstantsCore.lMaxMemory;
    public static final int MAX_VIDEO_BUFFER = (int) ConstantsCore.lMaxVideoBuff;

    /**
     * Keyed by "deviceId_channel". VideoDecodeThread.notifyListeners reads it on every frame, so a
     * listener registered mid-playback takes effect on the next decoded frame.
     */
    private ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();

    /***
     * 此值为记录当前组上显示的摄像头位置
     */
    public ConcurrentHashMap<String, Integer> channelLocations = new ConcurrentHashMap<String, Integer>(16);
    /**
     * Holds a single key, "location": the slot index where the next free-slot search starts.
     * start2 must have put it before assignLocation runs, or unboxing the missing value throws
     * NullPointerException.
     */
    public ConcurrentHashMap<String, Integer> locationCounter = new ConcurrentHashMap<String, Integer>(4);//下一个可分配的位置
    /**
     * Keyed by "id_chl". onFrameData creates a thread lazily for currentKey, and removeChannel
     * disables and removes it.
     */
    public ConcurrentHashMap<String, VideoDecodeThread> decodeThreads = new ConcurrentHashMap<String, VideoDecodeThread>(16);//每路视频一个解码线程

    private byte[] buffer;
    /**
     * Built at most once, in the fetchObsAuth response callback. Both download threads wait until
     * it is non-null before they request objects.
     */
    private ObsClient obsClient; //obs客户端
    /**
     * Replaced only by a non-empty result of queryRecordListByDay. The download thread iterates
     * this list and indexOfFile searches it, so it must be set before playback starts.
     */
    private List<OBS_FILE> fileList;
    /**
     * Set by queryIndexFile and cleared on its failure. It picks the download's starting file by
     * beginTime and the starting byte offset from pos.
     */
    private OBS_FILE currentFile;
    /**
     * Selects the decode-queue capacity (300 or 60) and turns on the decode thread's download flow
     * control and pause handling.
     */
    private boolean obsPlaying = false;//obs回放是否进行中
    /**
     * Read by both the video decode thread and the audio thread; while it is true, neither
     * dequeues frames for playback.
     */
    private boolean paused = false;
    /**
     * Set by assignLocation to "id_chl". onFrameData sends every parsed frame to the decode thread
     * under this key, whatever handle delivered it.
     */
    private String currentKey = ""; //当前添加数据的视频通道
    /**
     * -1 means no parser channel. feedStreamData and onFrameData ignore data while it is -1, and
     * that is how stopping drops in-flight bytes.
     */
    private int streamHandle = -1;
    private String deviceId = "";
    private String channel = "";
    private ObsRetListener listener;
    /**
     * Stopping clears the thread's running flag and drops the reference. The thread notices the
     * flag only at the top of its loop, so a chunk request already under way still completes.
     */
    private ObsDownloadThread downloadThread = null;
    /**
     * Opened lazily by onFrameData on the first frame after startRecording and closed on the first
     * frame after stopRecording, so opening and closing both happen on the frame-delivery thread.
     */
    private BufferedOutputStream recordStream;
    private boolean recording = false;//录像是否开启
    private String recordPath = "";//录像保存路径
    /**
     * Tells whether recordStream is currently open; comparing it with recording lets onFrameData
     * detect a start or stop request.
     */
    public boolean recordFileOpened = false;
    /**
     * Loop condition of AudioPlayThread; release clears it so the thread leaves its loop and stops
     * the AudioTrack.
     */
    private boolean playThreadRunning = false;//音频播放线程是否运行

    /***
     * obs回放音频的播放线程
     */
    private AudioPlayThread playThread = null;

    /**
     * Guards startAudioTrack and stopAudioTrack so each opens or closes the track once.
     */
    private boolean audioOpened = false; //音频播放是否已打开
    private AudioTrack audioTrack = null; //音频处理对应的播放控制

    /**
     * Audio frames waiting for AudioPlayThread, capacity 300. onFrameData adds to it only while
     * audioEnabled is true.
     */
    private ProtocolVideoBuffer frameQueue = new ProtocolVideoBuffer(300);//音频帧缓冲
    public boolean audioEnabled = false;//音频是否播放
    private String streamArg = "";
    /**
     * Written by the decode thread's flow control and by the start methods, read by
     * ObsDownloadThread, which sleeps in 500 ms steps while it is false.
     */
    private boolean obsDownloadEnabled = true;// 缓冲达到200帧时暂停下载，降到30帧以下恢复


    public static ObsPlaybackManager getInstance() {
        if (instance == null) {
            instance = new ObsPlaybackManager();
        }
        return instance;
    }

    private ObsPlaybackManager() {
    }

    /***
     * 获取obs播放初始化的一些参数
     */
    public void start2() {
        // Resets the slot search so the first camera assigned after this call gets slot 0 when it
        // is free.
        locationCounter.put("location", 0);
        // The parser and its callback must be set up before openStream creates a parse channel.
        ObsStreamParse.initialize();
        ObsStreamParse.getInstance().initCallback();
        // Only one audio thread is started. release nulls playThread, so a later start2 creates
        // and submits a new one.
        if (this.playThread == null) {
            this.playThreadRunning = true;
            this.playThread = new AudioPlayThread();
            DevicesManage.getInstance().cachedThreadPool.execute(this.playThread);
        }
    }

    /**
     * 创建流解析通道
     *
     * @param gid
     * @param args
     * @return
     */
    public int openStream(String gid, String args) {
        // Kept so recreateStream can rebuild the parse channel with the same arguments after a
        // download error.
        streamArg = args;
        // A leftover handle is only logged; the new handle below overwrites it without destroying
        // the old channel.
        if (streamHandle != -1) {
            Logger.info("core_", "obs未正确关闭");
        }
        // createStreamParse returns a status in retn[0] and the handle in retn[1]. The handle is
        // stored whatever the status, and a gid that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        int[] retn = ObsStreamParse.getInstance().createStreamParse(Integer.parseInt(gid), args);
        streamHandle = retn[1];
        return retn[0];
    }

    /**
     * obs回放的id和摄像头从active中传入，之后下载文件，并填充到视频缓冲区中
     *
     * @param id
     * @param chl
     */
    public void startPlayback(String id, String chl) {
        // Without a parse channel from openStream, playback does not start and no download thread
        // is created.
        if (streamHandle == -1) {
            return;
        }
        obsPlaying = true;
        paused = false;
        deviceId = id;
        channel = chl;
        // Also sets currentKey, which onFrameData uses to find the decode thread.
        assignLocation(id, chl);
        // The constructor reads currentFile and fileList now, so queryIndexFile and
        // queryRecordListByDay must have finished before this call.
        downloadThread = new ObsDownloadThread(fileList);
        downloadThread.start();
        obsDownloadEnabled = true;
    }

    /***
     *  将下载的数据送入流解析
     * @param buffer
     * @param lenth
     */
    public void feedStreamData(byte[] buffer, int lenth) {
        // Once a stop sets streamHandle to -1, the remaining chunks of a download thread that is
        // still finishing are dropped here.
        if (streamHandle != -1) {
            ObsStreamParse.input(streamHandle, buffer, lenth);
        }
    }

    /***
     * obs回放，用户控制是否暂停
     * @param paused
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /***
     * obs回放，关闭对应视频流
     * @param id
     * @param chl
     */
    public void stopPlayback(String id, String chl) {
        // Clearing obsPlaying first makes the decode thread skip flow control and pause handling
        // from its next pass on.
        obsPlaying = false;
        if (streamHandle != -1) {
            ObsStreamParse.destroy(streamHandle);
        }
        // Reset before the download thread is stopped, so a chunk that arrives late is ignored by
        // feedStreamData.
        streamHandle = -1;
        // Frees the camera's display slot and disables its decode thread, which then releases its
        // decoder and queue.
        removeChannel(id, chl);
        if (downloadThread != null) {
            downloadThread.running = false;
            downloadThread = null;
        }
        paused = false;
        audioEnabled = false;
        if (this.playThread != null) {
            // Clearing the audio queue and the pacing state keeps old timestamps from shaping the
            // first sleeps of the next playback.
            this.frameQueue.clear();
            this.playThread.reset();
        }
    }

    /***
     * 关闭视频流，视频流数据停止，但视频播放还继续
     */
    public void stopStream() {
        // Unlike stopPlayback, this keeps the channel slot and decode thread alive, so the last
        // picture stays on screen and a new stream can reuse the same thread.
        if (downloadThread != null) {
            downloadThread.running = false;
            downloadThread = null;
        }
        if (streamHandle != -1) {
            ObsStreamParse.destroy(streamHandle);
            streamHandle = -1;
        }
        // Only queued frames for currentKey are dropped; the decoder state in that thread is kept.
        VideoDecodeThread videoDecodeThread = decodeThreads.get(currentKey);
        if (null != videoDecodeThread) {
            videoDecodeThread.frameQueue.clear();
        }
        if (this.playThread != null) {
            this.frameQueue.clear();
            this.playThread.reset();
        }
    }

    /***
     * 重新下载obs回放视频流
     */
    public void startDownloadThread() {
        // Starts again from currentFile and its pos with the current fileList. Data reaches the
        // parser only if a parse channel exists at that time.
        downloadThread = new ObsDownloadThread(fileList);
        downloadThread.start();
        obsDownloadEnabled = true;
    }

    /***
     * 释放流解析并结束音频播放线程
     */
    public void release() {
        // Clearing playThreadRunning ends the audio loop on its next pass, after which the thread
        // stops the AudioTrack itself.
        ObsStreamParse.release();
        if (this.playThread != null) {
            this.playThreadRunning = false;
            this.playThread = null;
        }
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    /***
     * 流解析输出的一帧数据
     */
    public void onFrameData(int handle, byte[] data, int length, int reserved, int frameType, int frameNo, int tvSec,
            int tvMsec, int reserved2, int codecId) {
        // Logs every frame delivered, including frames from other handles that are dropped below.
        Logger.info("core_", "obs index" + handle + " frametype" + frameType + " frameno" + frameNo + " code_id:" + codecId);
        // The payload length is the reported length minus 28, for example 1028 gives 1000; this
        // value becomes media_length and the queued size.
        int dataLength = length - 28;
        // Frames from a handle other than the current one, such as a channel destroyed by
        // recreateStream, are ignored.
        if (handle != streamHandle) {
            return;
        }
        // Frames of type 134 are dropped before any decoding or recording.
        if (134 == frameType) {
            return;
        }
        RealMediaHeader header = null;
        // codecId 0 is queued with codec 78, which decodeFrame handles with H.264 parsing; codecId
        // 4 is queued with codec 80, handled by the H.265 path; codecId 2 goes to the audio queue
        // with codec 137; any other codecId is dropped.
        if (codecId == 0) {
            // parseInt(channel) needs the numeric channel set by startPlayback; an empty or
            // non-numeric value throws NumberFormatException.
            header = new RealMediaHeader(frameType, frameNo, Integer.parseInt(channel), 78, tvSec, tvMsec, dataLength);
        } else if (4 == codecId) {
            header = new RealMediaHeader(frameType, frameNo, Integer.parseInt(channel), 80, tvSec, tvMsec, dataLength);
        } else {
            if (2 != codecId) {
                Log.w(TAG, "readStream 无法解码的类型: " + codecId);
                return;
            }
            // 音频帧进入音频队列
            if (audioEnabled) {
                frameQueue.add(new VideoNodeByProtocol(
                        new RealMediaHeader(frameType, frameNo, Integer.parseInt(channel), 137, tvSec, tvMsec, dataLength),
                        data, dataLength));
            }
        }
        VideoDecodeThread decodeThread = decodeThreads.get(currentKey);
        if (decodeThread == null) {
            // The device id is everything before the last underscore, so ids that contain
            // underscores still split correctly: "a_b_3" gives "a_b".
            String id = currentKey.substring(0, currentKey.lastIndexOf("_"));
            // A decode thread created during playback holds up to 300 frames; otherwise up to 60.
            if (obsPlaying) {
                decodeThread = new VideoDecodeThread(currentKey, id, Integer.parseInt(channel), 300);
            } else {
                decodeThread = new VideoDecodeThread(currentKey, id, Integer.parseInt(channel), 60);
            }
            decodeThreads.put(currentKey, decodeThread);
            decodeThread.start();
        }
        if (header != null) {
            decodeThread.frameQueue.add(new VideoNodeByProtocol(header, data, dataLength));
        }
        // The first frame after startRecording opens the file. openRecordFile clears recording if
        // it fails, which is why the flag is checked again before writing.
        if (recording) {
            if (!recordFileOpened) {
                recordFileOpened = true;
                openRecordFile();
            }
            if (recording) {
                // The whole data array is written, not just dataLength bytes.
                writeRecord(data);
            }
        }
        // The first frame after stopRecording closes the file, so a stop takes effect only when
        // another frame arrives.
        if (recordFileOpened && !recording) {
            closeRecordFile();
            recordFileOpened = false;
        }
    }

    /***
     * 为摄像头分配一个空闲的显示位置
     * @param id
     * @param chl
     */
    private void assignLocation(String id, String chl) {
        // Searches 16 slots, starting at the counter and wrapping modulo 16, and takes the first
        // unused one. Example: counter 14, slots 14 and 15 in use, slot 0 free: i runs 14, 15, 16,
        // and 16 % 16 = 0 is assigned, leaving the counter at 1. If all 16 slots are taken, the
        // key gets none, and its decode thread keeps polling until one is freed.
        synchronized (this) {
            String key = id + "_" + chl;
            currentKey = key;
            //新增摄像头
            if (!channelLocations.containsKey(key)) {
                int locationIndex = locationCounter.get("location") + 16;
                for (int i = locationCounter.get("location"); i < locationIndex; i++) {
                    if (!channelLocations.containsValue(i % 16)) {
                        channelLocations.put(key, i % 16);
                        locationCounter.put("location", i % 16 + 1);
                        break;
                    }
                }
            }
        }
    }

    /***
     * obs通过 对应的摄像头id，来移除对应的视频流路数
     * @param id
     * @param chl
     */
    private synchronized void removeChannel(String id, String chl) {
        // Removing the entry frees the slot for assignLocation to reuse.
        String key = id + "_" + chl;
        if (channelLocations.containsKey(key)) {
            channelLocations.remove(key);
        }
        if (decodeThreads.containsKey(key)) {
            // disable ends the thread's loop; the thread then releases its H.265 decoder and its
            // queue on its own.
            decodeThreads.get(key).disable();
            decodeThreads.remove(key);
        }
    }

    /**
     * 播放界面设置视频图像监听
     */
    public void registerAVListener(String deviceID, int nChannel, IAVListener avListener) {
        // Key format is "deviceID_nChannel", for example "dev_1". A new key is always stored. For
        // an existing key, the listener replaces the old one only if it is not already registered
        // under any key.
        String key = deviceID + "_" + nChannel;
        if (!avListeners.containsKey(key)) {
            avListeners.put(key, avListener);
        } else {
            if (!avListeners.containsValue(avListener)) {
                avListeners.put(key, avListener);
            }
        }
    }

    /**
     * 清除已注册的监听
     */
    public void clearAVListeners() {
        if (avListeners != null) {
            avListeners.clear();
        }
    }


    /**
     * 获取obs的鉴权,之后公用的endpoint和bucketname也从此处而来
     */
    public void fetchObsAuth() {
        // Without a server address no auth request is made, and callers waiting for obsClient keep
        // retrying.
        if (baseUrl.length() <= 0) {
            return;
        }
        Request request = new Request.Builder().url(baseUrl + INDEXES_SERVER_PATH + AUTH_PATH).build();
        // Asynchronous. Failures are ignored, and the download threads keep calling this until
        // obsClient appears.
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                OBS_AUTH obs_auth = ObsJsonParser.parseAuth(result);
                // Only the first successful response creates the client and sets endpoint and
                // bucket; later responses are parsed and discarded.
                if (null != obs_auth && obsClient == null) {
                    obsClient = new ObsClient(obs_auth.accesskey, obs_auth.secretkey, obs_auth.endpoint);
                    endpoint = obs_auth.endpoint;
                    bucket = obs_auth.bucket;
                }
            }
        });
    }

    /**
     * endpoint and bucket are filled by the fetchObsAuth callback; bucket is the container both
     * download threads read objects from.
     */
    public static String endpoint = ""; //obs的相关参数
    public static String backupHost = ""; //obs备用参数
    public static String loginHost = "";//obs登录ip参数
    public static String bucket = ""; //obs的相关参数

    /**
     * 按天查询录像文件
     *
     * @param startTime
     * @param endTime
     * @param deviceId
     * @param channel
     * @param stream
     * @param listener
     */
    public void queryRecordListByDay(String startTime, String endTime, String deviceId, String channel, String stream, long userId, final ObsRetListener listener) {
        // Both times go to the server as the numbers TimeUtil.parseTime returns; the values are
        // appended without URL encoding.
        long bt = TimeUtil.parseTime(startTime);
        long et = TimeUtil.parseTime(endTime);

        String url = baseUrl + INDEXES_SERVER_PATH + RESOURCE_PATH +
                "?beginTime=" + bt
                + "&endTime=" + et
                + "&deviceId=" + deviceId
                + "&channel=" + channel
                + "&stream=" + stream
                + "&limit=0"
                + "&userId=" + userId;
        Request request = new Request.Builder().url(url).build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The listener is called on OkHttp's callback thread, both on failure and on
                // success.
                listener.retObsRecordList(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-empty result replaces fileList for later downloads; a null or empty result
                // reports null and leaves the previous fileList in place.
                List<OBS_FILE> _fileList = ObsJsonParser.parseFileList(response.body().string());
                List<RecordListVO> retList;
                if (_fileList != null && _fileList.size() > 0) {
                    Logger.error("core_", "obsGetRecordInfoByDay:" + _fileList.size());
                    if (_fileList.size() > 0) {
                        fileList = _fileList;
                        retList = ObsJsonParser.toRecordList(fileList);// 保留obs原始返回的OBS_FILE数据
                        listener.retObsRecordList(retList);
                    }
                } else {
                    listener.retObsRecordList(null);
                }
            }
        });
    }

    /**
     * obs查询指定时间，指定设备，指定摄像头下一个最接近的位置
     *
     * @param id
     * @param chl
     * @param stream
     * @param time
     * @param listener
     */
    public void queryIndexFile(String id, String chl, String stream, String time, String astrictMinTime, String astrictMaxTime, long userId, final ObsRetListener listener) {
        // All three times are converted the same way as in queryRecordListByDay.
        long t = TimeUtil.parseTime(time);
        long atormint = TimeUtil.parseTime(astrictMinTime);
        long atormaxt = TimeUtil.parseTime(astrictMaxTime);
        String url = baseUrl + INDEXES_SERVER_PATH + INDEX_PATH +
                "?time=" + t +
                "&deviceId=" + id +
                "&channel=" + chl +
                "&stream=" + stream +
                "&astrictMinTime=" + atormint +
                "&astrictMaxTime=" + atormaxt +
                "&userId=" + userId;
        Request request = new Request.Builder().url(url).build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clearing currentFile makes the next download thread start at file 0, byte 0.
                currentFile = null;
                listener.retObsFile(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Logger.error("core_", "IFrame");
                OBS_FILE file = ObsJsonParser.parseFile(body);
                // The parsed result, including a null one, becomes the download start point for
                // the next startPlayback or startDownloadThread.
                currentFile = file;
                listener.retObsFile(file);
            }
        });
    }

    /**
     * Matches by beginTime and returns 0 when file is null or nothing matches, so the download
     * then starts at the first file. fileList must be non-null when file is non-null.
     */
    private int indexOfFile(OBS_FILE file) {
        if (file == null) {
            return 0;
        }
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).beginTime == file.beginTime) {
                return i;
            }
        }
        return 0;
    }

    /***
     * 通过云中心获取，拖动月份后，重新获取当前月份的播放日期
     * @param time 年-月
     * @param utc
     * @param id
     * @param chl
     * @param stream
     * @param listener
     */
    public void queryMonthCalendar(String time, String utc, String id, String chl, String type, String stream, final ObsRetListener listener) {
        // time is expected as "year-month", because buildDayBitmap splits it on "-".
        String url = baseUrl + INDEXES_SERVER_PATH + CALENDAR_PATH +
                "?time=" + time +
                "&utc=" + utc +
                "&deviceId=" + id +
                "&channel=" + chl +
                "&stream=" + stream;
        Request request = new Request.Builder().url(url).get().build();
        ObsOkhttpManager.okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.getInfoByMonth(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<String> responseData = ObsJsonParser.parseTimeList(response.body().string());
                // The original time string is passed on, so the result lines up with the requested
                // month.
                listener.getInfoByMonth(buildDayBitmap(responseData, time));
            }
        });
    }

    /**
     * Returns one character per day of the month, '1' if "y-m-dd" appears in availableDays, else
     * '0'. Example: for a 30-day month where only days 3 and 30 are listed, the result has 30
     * characters with '1' at positions 3 and 30. The month string is used as given, so "4" will
     * not match a listed "04"; a null or empty list returns null instead of all zeros.
     */
    public String buildDayBitmap(List<String> availableDays, String date) {
        if (availableDays == null || availableDays.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        String y = date.split("-")[0];
        String m = date.split("-")[1];
        int dayInMonth = TimeUtil.daysInMonth(Integer.parseInt(y), Integer.parseInt(m));

        for (int i = 0; i < dayInMonth; i++) {
            // Days are formatted with two digits, so day 7 is looked up as "-07".
            if (availableDays.contains(y + "-" + m + "-" + String.format("%02d", (i + 1)))) {
                builder.append("1");
            } else {
                builder.append("0");
            }
        }
        return builder.toString();
    }

    /**
     * 重新创建视频流解析通道
     */
    private void recreateStream() {
        // Destroying the old channel and clearing queued video discards any partly parsed data
        // before the next file is fed in.
        if (streamHandle != -1) {
            ObsStreamParse.destroy(streamHandle);
        }
        VideoDecodeThread videoDecodeThread = decodeThreads.get(currentKey);
        if (null != videoDecodeThread) {
            videoDecodeThread.frameQueue.clear();
        }
        // Rebuilt with gid 1 and the saved streamArg; streamHandle is updated only when the status
        // is 0.
        int[] retn = ObsStreamParse.getInstance().createStreamParse(1, streamArg);
        if (retn[0] == 0) {
            streamHandle = retn[1];
        }
    }

    /**
     * 启动录像
     */
    public void startRecording(String path) {
        // Nothing is written until the next frame reaches onFrameData, which opens the file.
        recording = true;
        recordPath = path;
    }

    /**
     * 停止录像
     */
    public void stopRecording() {
        recording = false;
    }

    /**
     * 打开录像文件
     */
    private void openRecordFile() {
        try {
            // Opens in append mode and always writes LOCAL_FILE_HEAD, also when the path already
            // holds data.
            recordStream = new BufferedOutputStream(new FileOutputStream(recordPath, true));
            recordStream.write(ConstantsCore.LOCAL_FILE_HEAD);
            recordStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing recording stops onFrameData from writing to a stream that failed to open.
            recording = false;
        }
    }

    /**
     * 写入录像数据
     *
     * @param buffer
     */
    private void writeRecord(byte[] buffer) {
        try {
            // Flushes after every frame, so the file stays current even if it is never closed.
            recordStream.write(buffer, 0, buffer.length);
            recordStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void closeRecordFile() {
        if (recordStream != null) {
            try {
                recordStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * obs文件下载
     *
     * @param objectKey obs文件
     * @param localPath 保存地址
     */
    public void downloadFile(String objectKey, String localPath) {
        // Runs on its own thread and does not touch the playback parser; it fetches the whole
        // object, not byte ranges.
        ObsFileDownloadThread thread = new ObsFileDownloadThread(objectKey, localPath);
        thread.start();
    }

    /**
     * 整个文件下载的线程
     */
    private class ObsFileDownloadThread extends Thread {
        private String objectKey = "";//obs资源对应名称
        private String localPath = "";//文件输出的本地地址

        public ObsFileDownloadThread(String objectKey, String localPath) {
            this.objectKey = objectKey;
            this.localPath = localPath;
        }

        @Override
        public void run() {
            super.run();
            // Waits up to 10 s, retrying authentication every 200 ms, for the asynchronous auth
            // callback to create obsClient.
            for (int tries = 0; obsClient == null && tries < 50; tries++) {
                fetchObsAuth();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (obsClient == null) {
                return;
            }
            // Reads from the bucket that the auth callback set.
            ObsObject obsObject = obsClient.getObject(bucket, objectKey);
            InputStream inputStream = obsObject.getObjectContent();

            if (inputStream != null) {
                saveStreamToFile(localPath, inputStream);
            }
        }
    }

    /**
     * 保存Stream至文件地址
     *
     * @param localPath   本地文件保存地址
     * @param inputStream 输入流
     */
    public static void saveStreamToFile(String localPath, InputStream inputStream) {
        // The file is created before the null check, so a null stream still leaves an empty file
        // at localPath.
        File file = new File(localPath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream == null) {
            return;
        }
        DataInputStream inputPicture = new DataInputStream(inputStream);
        FileOutputStream outPicture;
        try {
            // FileOutputStream truncates the file. Data is copied in 1024-byte blocks, and both
            // streams are closed only when the copy finishes without an exception.
            outPicture = new FileOutputStream(file);
            int count;
            byte[] buf = new byte[1024];
            // read returns -1 at end of stream; the > 0 test also stops on a 0 return.
            while ((count = inputPicture.read(buf)) > 0) {
                outPicture.write(buf, 0, count);
            }
            inputPicture.close();
            outPicture.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * obs多片段下载
     */
    private class ObsDownloadThread extends Thread {
        /**
         * Ranges are inclusive, so each full request covers CHUNK_SIZE + 1 = 51200 bytes and
         * readPos advances by that amount.
         */
        private final int CHUNK_SIZE = 51199;//每次请求的字节范围
        private List<OBS_FILE> files;
        public boolean running = true;
        /**
         * Index into files of the file being downloaded; the thread ends once it passes the last
         * entry.
         */
        private int curIndex = 0;//当前下载的文件位置
        /**
         * Inclusive last byte to fetch from the current file, recomputed whenever firstChunk is
         * true.
         */
        private long lastPos = 0;//当前需要下载的最后位置
        private long readPos = 0; //读取到当前位置标记
        /**
         * True at the start of each file, so lastPos is worked out once per file.
         */
        private boolean firstChunk = true;
        private boolean clientReady = false; //obs是否鉴权结束
        public boolean hadError = false; //obs下载发生异常标记

        public ObsDownloadThread(List<OBS_FILE> _files) {
            files = _files;

            // Download starts at the list entry whose beginTime matches currentFile, or at entry 0
            // when none matches. The read starts at the byte offset currentFile.pos, or at 0 when
            // there is no current file.
            curIndex = indexOfFile(currentFile);
            readPos = currentFile != null ? currentFile.pos : 0;
            Logger.error("core_", "download thread begin: curIndex:" + curIndex + " readIndex:" + readPos);
        }

        @Override
        public void run() {
            // Loops until a stop clears running or the last file is done; a 403 or 404 on the last
            // file, or any other ObsException, ends it early.
            while (running) {
                // Flow control from the decode thread: downloading waits here, polling every 500
                // ms, until the queue drains.
                if (!obsDownloadEnabled) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // Unlike ObsFileDownloadThread, there is no retry limit: auth is requested every
                // 200 ms until obsClient exists or running is cleared.
                if (!clientReady) {
                    if (obsClient == null) {
                        fetchObsAuth();
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        clientReady = true;
                    }
                }
                // files must be non-null and curIndex in range here; the end checks below return
                // before curIndex can pass the last index.
                OBS_FILE limit = files.get(curIndex);
                // Middle files are fetched in full. The last file in the list stops at its pos
                // when pos is non-zero. Example: size 1,000,000 and pos 0 give lastPos 999,999.
                if (firstChunk) {
                    if (curIndex == files.size() - 1) {
                        //最后一个文件只下载到指定位置
                        if (limit.pos != 0) {
                            lastPos = limit.pos;
                        } else {
                            lastPos = limit.size - 1; // lastPos是第n字节结束
                        }
                    } else {
                        //中间的文件下载全部
                        lastPos = limit.size - 1; //lastPos是第n字节结束
                    }

                    firstChunk = false;
                }
                // Saved so an IOException while reading can retry exactly this range.
                int chunkIndex = curIndex;
                long chunkStart = readPos;
                GetObjectRequest request = new GetObjectRequest(bucket, limit.fileUrl);
                request.setRangeStart(readPos);
                // Example with readPos 0 and lastPos 999,999: requests cover 0–51199, 51200–102399
                // and so on. At readPos 972,800, 972,800 + 51199 ≥ 999,999, so the final request
                // is 972,800–999,999, and then curIndex moves to the next file and readPos returns
                // to 0.
                if (readPos + CHUNK_SIZE >= lastPos) {
                    //本文件的最后一个分片
                    readPos = lastPos;
                    request.setRangeEnd(readPos);
                    curIndex++;//当前文件结束则读取下一个文件
                    Logger.warn("download_", "obs downloadcurIndex:" + curIndex);
                    readPos = 0;
                    firstChunk = true;
                } else {
                    request.setRangeEnd(readPos + CHUNK_SIZE);
                    readPos += CHUNK_SIZE + 1;
                }
                ObsObject obsObject = null;
                try {
                    obsObject = obsClient.getObject(request);
                } catch (ObsException e) {
                    Logger.error("core_", "obs download error. index:" + curIndex + " e.getErrorCode()):" + e.getErrorCode());
                    // On error code "403" or response 404, the file is skipped, marked with
                    // hadError and the parser is rebuilt; if no files remain the thread ends. Any
                    // other storage error ends the thread at once.
                    if ("403".equals(e.getErrorCode()) || e.getResponseCode() == 404) {
                        curIndex++;
                        readPos = 0;
                        firstChunk = true;
                        if (curIndex > files.size() - 1) {
                            Logger.error("core_", "obs download break curIndex:" + curIndex);
                            return;
                        }
                        hadError = true;
                        // Rebuilding the parser keeps partial data from the skipped file from
                        // mixing with the next file.
                        recreateStream();
                        continue;
                    } else {
                        Logger.error("core_", "obs download break curIndex:" + curIndex);
                        return;
                    }
                }
                InputStream inputStream;
                try {
                    inputStream = obsObject.getObjectContent();
                    // The whole range, at most 51200 bytes, is read into memory before it is fed,
                    // so the parser gets one contiguous chunk per request.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] tmpChunk = new byte[1024];
                    int chunk;
                    while ((chunk = inputStream.read(tmpChunk)) != -1) {
                        out.write(tmpChunk, 0, chunk);
                    }
                    byte[] retBuffer = out.toByteArray();
                    out.close();
                    inputStream.close();
                    /***
                     * 将读取的视频流放入处理队列
                     */
                    feedStreamData(retBuffer, retBuffer.length);
                    Logger.info("core_", "obs download: : curIndex:" + curIndex + " next readIndex:" + readPos + " lastPos" + lastPos + " file:" + limit.fileUrl + " download:" + retBuffer.length);
                    // After the final chunk of the last file has been fed, the thread ends.
                    if (curIndex > files.size() - 1) {
                        Logger.error("core_", "obs download break curIndex:" + curIndex);
                        return;
                    }
                    try {
                        // A 10 ms pause between requests.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    Logger.error("core_", "obs download error. index:" + curIndex + " readIndex:" + readPos);
                    // Restoring the chunk's file and start offset makes the next pass request the
                    // same range again.
                    curIndex = chunkIndex;
                    readPos = chunkStart;
                }
            }
        }
    }

    /**
     * 视频解码线程
     */
    class VideoDecodeThread extends Thread {
        private static final int ZERO_INT = 0;
        private static final byte ZERO_BYTE = 0;
        /**
         * Set by the constructor; disable clears it to end run.
         */
        boolean running = false;
        /**
         * Filled by onFrameData and drained by run; release sets it to null when the thread ends.
         */
        private ProtocolVideoBuffer frameQueue;// 待解码的视频帧
        /**
         * The slot number as a string; FfmpegIF uses it to name the H.264 decoder channel.
         */
        private String channelKey;//解码通道
        /**
         * The "id_chl" key, used to wait for a slot and to find the main listener.
         */
        private String channelKeyName;
        /**
         * Second listener key, deviceId + "_10000"; a listener registered under it gets this
         * thread's frames as well.
         */
        private String channelKey2;
        private String deviceId;
        private int channel;
        private int width = 0;
        private int height = 0;
        /**
         * Filled by the decoders; elements 0 and 1 are read as the decoded width and height.
         */
        private int[] sizeInfo = new int[4];
        private int m_nDecodeResult = -1;
        private int m_nVideoDataLength;
        private int m_nDataLength;
        private int m_nDecodeLength;
        private int m_nH265DecodeResult;
        private byte[] m_yuvBuffer = new byte[0];
        private IAVListener avListener;
        /**
         * Set after a decode failure; until a frame of type 1 arrives, other frames are dropped.
         */
        private boolean waitingKeyFrame = false;
        /**
         * The display slot from channelLocations. It indexes the ConstantsCore decoder tables and
         * is the H.265 decoder id.
         */
        private int location;//当前所在位置
        private Integer m_pProfile_flag = new Integer(0);
        private Integer m_pLevel_flag = new Integer(0);
        private Integer m_nSpsFlag = new Integer(0);

        private int tmp_realMediaHeaderTvsec;
        private int tmp_realMediaHeaderTvMSec;
        private int tmp_realMediaHeaderFrameType;
        private long m_llstarttime = 0;
        private long m_llDecodeTime = 0;
        private int m_nReSleepTime = 0;
        private int m_nRemainTime = 0;
        private int m_nSleepTime = 0;
        /**
         * Presentation time of the current frame in milliseconds as computed in decodeFrame;
         * _CurrentPts holds the previous frame's value, and 0 there means no frame has been
         * decoded yet.
         */
        private long CurrentPts = 0;
        private long _CurrentPts = 0;
        private int m_nLastFrameNo = 0;
        private int m_nTimeUsed;
        private long llcurrenttime;
        private long llrecordTime;
        private long llduration;
        /**
         * Bytes received per second divided by 1024, recomputed about once a second and sent to
         * listeners.
         */
        private int nbitpersec = 0;
        private long llnum;
        private int m_nBadFileCount = 0;
        private int[] m_nwidthhight = new int[2];

        /**
         * Both listener keys get the same calls, tagged with channelKeyName. The yuvBuffer array
         * is reused for the next frame of the same size, so a listener that keeps it sees its
         * contents change.
         */
        public void notifyListeners(String deviceId, int channel, byte[] pData, int len, int frameType, int width, int height, int nBuffLeng, int codeID, int time, byte listenid, int nbitpersec, byte[] yuvBuffer) {
            avListener = avListeners.get(channelKeyName);
            if (avListener != null) {
                avListener.updateMoreDataAVInfoDate(deviceId, channel, time, listenid);
                avListener.updateMoreYUVFrame(deviceId, channel, yuvBuffer, width, height, nbitpersec, channelKeyName);
            }
            avListener = avListeners.get(channelKey2);
            if (avListener != null) {
                avListener.updateMoreDataAVInfoDate(deviceId, channel, time, listenid);
                avListener.updateMoreYUVFrame(deviceId, channel, yuvBuffer, width, height, nbitpersec, channelKeyName);
            }
        }

        @Override
        public void run() {
            // Polls every 50 ms until assignLocation has given this key a slot.
            while (channelLocations.get(channelKeyName) == null) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            location = channelLocations.get(channelKeyName);
            channelKey = String.valueOf(location);
            channelKey2 = deviceId + "_10000";
            llrecordTime = System.currentTimeMillis();
            llnum = 0;
            // 启动时先等待一个I帧，再等缓冲至少3帧
            boolean timeExpired = true, needIFrameOnly = true;
            // Any exception inside the loop is logged and the loop goes on, so only disable ends
            // the thread.
            while (running) {
                try {
                    if (frameQueue.isEmpty()) {
                        Thread.sleep(20);
                        Logger.info("test_decode", " m_fifoVideo.isEmpty()= true enabedownload" + obsDownloadEnabled);
                        continue;
                    }
                    // This gate runs once per thread: timeExpired is never set back to true.
                    // Frames before the first type-1 frame are discarded.
                    if (timeExpired) {
                        if (needIFrameOnly) {
                            VideoNodeByProtocol videoNode = frameQueue.poll();
                            if (videoNode.m_header.frametype == 1) {
                                decodeFrame(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
                                needIFrameOnly = false;
                            }
                            continue;
                        } else {
                            if (frameQueue.size() < 3) {
                                Thread.sleep(20);
                                continue;
                            } else {
                                timeExpired = false;
                            }
                        }
                    }
                    // Hysteresis: at 200 or more queued frames the download stops; it resumes only
                    // when the queue falls to 30 or fewer, and between those it is left as is.
                    if (obsPlaying) {
                        Logger.info("core_", "m_fifoVideo.getSize:" + frameQueue.size() + " " + obsDownloadEnabled);
                        if (frameQueue.size() >= 200) {// 200停止
                            obsDownloadEnabled = false;
                            Logger.error("core_", "obs >= enableObsDownload" + obsDownloadEnabled);
                        } else if (frameQueue.size() <= 30) {
                            obsDownloadEnabled = true;
                            Logger.error("core_", "obs >= enableObsDownload" + obsDownloadEnabled);
                        }
                        // Flow control still runs while paused, but no frame is decoded, so the
                        // queue stays full and the download stays stopped.
                        if (paused) {
                            Thread.sleep(200);
                            continue;
                        }
                    }
                    VideoNodeByProtocol videoNode = frameQueue.poll();
                    if (null != videoNode) {
                        decodeFrame(videoNode.m_header, videoNode.pAVData, videoNode.nAVDataSize);
                    }

                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // The decoder is released before the queue, after the loop ends.
            releaseDecoder();
            release();
        }

        /**
         * Calls enable so running is true before start; otherwise run would skip its loop at once.
         */
        public VideoDecodeThread(String key, String deviceId, int channel, int capacity) {
            frameQueue = new ProtocolVideoBuffer(capacity);
            this.channelKeyName = new String(key);
            this.deviceId = new String(deviceId);
            this.channel = channel;
            enable();
        }

        public void enable() {
            running = true;
        }

        public void disable() {
            running = false;
        }

        /**
         * Nulls the queue, so nothing may add to this thread's queue after it has ended.
         */
        public void release() {
            frameQueue.clear();
            frameQueue = null;
            m_yuvBuffer = null;
        }

        private void releaseDecoder() {
            // A negative slot is logged and nothing is released.
            if (location < 0) {
                Log.e("ReleaseDecode", " key=" + channelKeyName + " m_location=" + location);
                return;
            }
            //h265关闭解码
            if (ConstantsCore.m_nInitH265DecoderMore[location] != -1 && HWH265_APIs.delete(location) == 0) {
                ConstantsCore.m_nInitH265DecoderMore[location] = -1;
                Log.e(TAG, "销毁H265解码器：" + channelKeyName + "  " + location);
            }
        }

        /**
         * 解码
         *
         * @param RealMediaHeader
         * @param data
         */
        private void decodeFrame(RealMediaHeader RealMediaHeader, byte[] data, int dataleng) {
            tmp_realMediaHeaderTvsec = RealMediaHeader.tv_sec;
            tmp_realMediaHeaderTvMSec = RealMediaHeader.tv_msec;
            // tv_msec is divided by 1000 before it is added to tv_sec × 1000. Example: tv_sec 10
            // and tv_msec 500,000 give 10,500; any tv_msec below 1000 adds 0.
            CurrentPts = tmp_realMediaHeaderTvMSec / 1000L + tmp_realMediaHeaderTvsec * 1000L;
            // 每秒更新一次码率(KB/s)
            llcurrenttime = System.currentTimeMillis();
            // llnum collects frame sizes until 1000 ms have passed. Example: 256,000 bytes over
            // 1000 ms gives 256,000 × 1000 / 1024 / 1000 = 250. The frame that triggers the update
            // is not counted.
            llduration = llcurrenttime - llrecordTime;
            if (llduration >= 1000L) {
                nbitpersec = (int) (llnum * 1000L / 1024L / llduration);
                llrecordTime = llcurrenttime;
                llnum = 0L;
            } else {
                llnum += (long) dataleng;
            }
            tmp_realMediaHeaderFrameType = RealMediaHeader.frametype;
            int codec_id = RealMediaHeader.codec_id;

            if (codec_id == 78) {// H264
                // After a failure, only a frame of type 1 clears waitingKeyFrame.
                if (waitingKeyFrame && tmp_realMediaHeaderFrameType != 1) {
                    return;
                }
                waitingKeyFrame = false;
                m_nVideoDataLength = RealMediaHeader.media_length;
                if (m_nVideoDataLength <= 0) {
                    return;
                }
                try {
                    if (tmp_realMediaHeaderFrameType == 1) {
                        // Dimensions come from the SPS of type-1 frames. If parsing fails the
                        // previous size is kept, and if it is still unknown 1920×1080 is assumed.
                        int nGetFrameRt = HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, dataleng, m_pProfile_flag, m_pLevel_flag, m_nSpsFlag, 78);
                        if (nGetFrameRt >= 0) {
                            Arrays.fill(m_nwidthhight, ZERO_INT);
                            HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(data, m_pLevel_flag, m_nwidthhight, m_pProfile_flag);
                            width = m_nwidthhight[0];
                            height = m_nwidthhight[1];
                        }
                        // The first decoded frame starts the timing base.
                        if (_CurrentPts == 0) {
                            m_llstarttime = System.currentTimeMillis();
                        }
                        if ((width <= 0) || (height <= 0)) {
                            width = 1920;
                            height = 1080;
                        }
                    }

                    // m_nLastFrameNo is 0 before the first decode, so the first frame always
                    // passes. Example: after frame 41, frame 43 is dropped unless it is type 1.
                    // The last number is not updated on a drop, so following frames are also
                    // dropped until a type-1 frame.
                    if (RealMediaHeader.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                        // 帧号不连续时只从I帧开始解码
                        Logger.warn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + RealMediaHeader.frameno + "frametype:" + RealMediaHeader.frametype + "key:" + channelKeyName);
                        if (tmp_realMediaHeaderFrameType != 1) {
                            return;
                        }
                    }
                    if ((width <= 0) || (height <= 0)) {
                        return;
                    }
                    // Output buffer size is width × height × 3 / 2; 1920×1080 gives 3,110,400
                    // bytes. The buffer is reallocated only when that size changes.
                    m_nDecodeLength = width * height * 3 / 2;
                    if (m_yuvBuffer.length != m_nDecodeLength) {
                        m_yuvBuffer = new byte[m_nDecodeLength];
                    }
                    m_nDecodeResult = FfmpegIF.DecodingNewYUVWithStringChannel(channelKey, m_yuvBuffer, m_nDecodeLength, data, m_nVideoDataLength, sizeInfo);
                    // A failure drops the frame and waits for a type-1 frame. From the fifth
                    // failure in a row, every further failure also releases and reinitializes the
                    // channel's decoder; the count resets only on success.
                    if (m_nDecodeResult <= 0) {
                        m_nVideoDataLength = 0;
                        waitingKeyFrame = true;
                        m_nBadFileCount++;
                        // 连续解码失败5次后重建解码器
                        if (m_nBadFileCount >= 5) {
                            FfmpegIF.DecodeReleaseWithStringChannel(channelKey);
                            ConstantsCore.m_nInitH264DecoderMore[location] = FfmpegIF.DecodeInitWithStringChannel(channelKey, 640, 360, 28);
                        }
                        return;
                    }
                    m_nBadFileCount = 0;

                    // The decoder-reported size replaces the SPS size, so the next buffer is
                    // allocated to match.
                    if ((width != sizeInfo[0])
                            || (height != sizeInfo[1]))  //判断和初始化的宽高是不是不同，不同的话改变宽高值
                    {
                        width = sizeInfo[0];
                        height = sizeInfo[1];
                    }

                    // 按帧时间戳控制播放节奏
                    m_llDecodeTime = System.currentTimeMillis();
                    // Target gap is the timestamp difference to the previous frame. A first frame,
                    // a non-positive gap or one over 1000 ms uses 40 ms instead.
                    if (_CurrentPts != 0) {
                        m_nSleepTime = (int) (CurrentPts - _CurrentPts);
                        if (m_nSleepTime <= 0) {
                            m_nSleepTime = 40;
                        }
                    }
                    if (_CurrentPts == 0 || m_nSleepTime > 1000) {
                        m_nSleepTime = 40;
                    }
                    // After a frame-number jump there is no sleep and carried time is cleared, so
                    // a seek plays at once.
                    if (RealMediaHeader.frameno != m_nLastFrameNo + 1) {
                        m_nSleepTime = 0;
                        m_nRemainTime = 0;
                    }
                    m_nLastFrameNo = RealMediaHeader.frameno;
                    _CurrentPts = CurrentPts;
                    // m_llstarttime is taken before the sleep, so the previous sleep is subtracted
                    // to leave only decode and wait time. Values over 1000 ms, as after a pause,
                    // count as 40.
                    m_nTimeUsed = (int) (m_llDecodeTime - m_llstarttime - m_nReSleepTime);
                    if (m_nTimeUsed > 1000) {
                        m_nTimeUsed = 40;
                    }
                    m_llstarttime = System.currentTimeMillis();
                    // Example: gap 40, used 15, carried 0: sleep 25. Gap 40, used 50: no sleep, 10
                    // ms is carried and later sleeps shrink until it is used up; carried time over
                    // 1000 ms is dropped.
                    if (m_nSleepTime > m_nTimeUsed + m_nRemainTime) {
                        m_nReSleepTime = m_nSleepTime - m_nTimeUsed - m_nRemainTime;
                        Thread.sleep(m_nReSleepTime);
                        Logger.info("core_", "obs_playback_m_nReSleepTime" + m_nReSleepTime + " m_nSleepTime:" + m_nSleepTime + " nTimeUsed:" + m_nTimeUsed + " m_nRemainTime:" + m_nRemainTime);
                        m_nRemainTime = 0;
                    } else {
                        m_nRemainTime = m_nTimeUsed + m_nRemainTime - m_nSleepTime;
                        m_nReSleepTime = 0;
                        Logger.info("core_", "obs_playback_m_nRemainTime" + m_nRemainTime + " nTimeUsed:" + m_nTimeUsed + " m_nRemainTime:" + m_nRemainTime + " m_nSleepTime:" + m_nSleepTime);
                        if (m_nRemainTime > 1000) {
                            m_nRemainTime = 0;
                        }
                    }
                    notifyListeners(deviceId, channel, data, m_nVideoDataLength, tmp_realMediaHeaderFrameType, width, height, 0, 78, tmp_realMediaHeaderTvsec, (byte) 0, nbitpersec, m_yuvBuffer);
                } catch (Exception e) {
                    Log.e(TAG, e.toString(), e);
                }
            } else if (codec_id == 80) {// H265
                // Without a decoder for this slot, only a type-1 frame can create one, so earlier
                // frames are dropped.
                if (ConstantsCore.m_nInitH265DecoderMore[location] == -1 && tmp_realMediaHeaderFrameType != 1) {
                    Log.e(TAG, "clear not I frame data key=" + channelKeyName + ",framteType=" + tmp_realMediaHeaderFrameType);
                    return;
                }
                if (waitingKeyFrame && tmp_realMediaHeaderFrameType != 1) {
                    return;
                }
                waitingKeyFrame = false;

                // A type-1 frame creates the slot's decoder on first use, or deletes and recreates
                // it when the SPS reports a new size.
                if (tmp_realMediaHeaderFrameType == 1) {
                    HWH265_GetWidth_APIs.getSpsInfoFromFrame(data, dataleng, m_pProfile_flag, m_pLevel_flag, m_nSpsFlag, 80);
                    Arrays.fill(m_nwidthhight, ZERO_INT);
                    HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(data, m_pLevel_flag, m_nwidthhight, m_pProfile_flag);
                    if (ConstantsCore.m_nInitH265DecoderMore[location] == -1) {
                        ConstantsCore.m_nInitH265DecoderMore[location] = HWH265_APIs.createWithChannel(location, m_nwidthhight[0], m_nwidthhight[1]);
                        width = m_nwidthhight[0];
                        height = m_nwidthhight[1];
                    } else {
                        // 分辨率变化时重建解码器
                        if (m_nwidthhight[0] != width || m_nwidthhight[1] != height) {
                            HWH265_APIs.delete(location);
                            ConstantsCore.m_nInitH265DecoderMore[location] = -1;
                            ConstantsCore.m_nInitH265DecoderMore[location] = HWH265_APIs.createWithChannel(location, m_nwidthhight[0], m_nwidthhight[1]);
                            width = m_nwidthhight[0];
                            height = m_nwidthhight[1];
                        }
                    }
                    if (_CurrentPts == 0) {
                        m_llstarttime = System.currentTimeMillis();
                    }
                }

                // Same frame-number continuity rule as the H.264 path.
                if (RealMediaHeader.frameno != m_nLastFrameNo + 1 && m_nLastFrameNo != 0) {
                    // 帧号不连续时只从I帧开始解码
                    Logger.warn("core_", "丢帧或窜帧后从I帧开始解码m_nLastFrameNo:" + m_nLastFrameNo + "cur frameno:" + RealMediaHeader.frameno + "frametype:" + RealMediaHeader.frametype + "key:" + channelKeyName);
                    if (tmp_realMediaHeaderFrameType != 1) {
                        return;
                    }
                }
                m_nDataLength = RealMediaHeader.media_length;
                // The body runs once: every path ends in a return or sets m_nDataLength to 0.
                while (m_nDataLength > 0) {
                    try {
                        if ((width <= 0) || (height <= 0)) {
                            return;
                        }
                        m_nDecodeLength = width * height * 3 / 2;
                        if (m_yuvBuffer.length != m_nDecodeLength) {
                            m_yuvBuffer = new byte[m_nDecodeLength];
                        }
                        // Decodes into the slot's decoder, with the header's media_length as input
                        // size.
                        m_nH265DecodeResult = HWH265_APIs.decodeAU(location, data,
                                m_nDataLength, m_yuvBuffer, m_nDecodeLength,
                                sizeInfo);

                        if (m_nH265DecodeResult <= 0) {// 解码失败则等待下一个关键帧
                            m_nDataLength = 0;
                            Log.e("test_decode", "retH265 no decode data");
                            waitingKeyFrame = true;
                            return;
                        }

                        // A decoded size that differs from the current one skips the frame; width
                        // and height change only on the next type-1 frame's SPS.
                        if ((sizeInfo[0] > 0) && ((width != sizeInfo[0]) || (height != sizeInfo[1]))) {
                            Log.e(TAG, "bmp width and height,change=" + sizeInfo[2]);
                            return;
                        }

                        // 按帧时间戳控制播放节奏
                        m_llDecodeTime = System.currentTimeMillis();
                        // Same pacing as the H.264 path: target gap from timestamps, 40 ms
                        // fallback, no sleep after a frame-number jump.
                        if (_CurrentPts != 0) {
                            m_nSleepTime = (int) (CurrentPts - _CurrentPts);
                            if (m_nSleepTime <= 0) {
                                m_nSleepTime = 40;
                            }
                        }
                        if (_CurrentPts == 0 || m_nSleepTime > 1000) {
                            m_nSleepTime = 40;
                        }
                        if (RealMediaHeader.getFrameno() != m_nLastFrameNo + 1) {
                            m_nSleepTime = 0;
                            m_nRemainTime = 0;
                        }
                        m_nLastFrameNo = RealMediaHeader.getFrameno();
                        _CurrentPts = CurrentPts;
                        m_nTimeUsed = (int) (m_llDecodeTime - m_llstarttime - m_nReSleepTime);
                        if (m_nTimeUsed > 1000) {
                            m_nTimeUsed = 40;
                        }
                        m_llstarttime = m_llDecodeTime;
                        if (m_nSleepTime > m_nTimeUsed + m_nRemainTime) {
                            m_nReSleepTime = m_nSleepTime - m_nTimeUsed - m_nRemainTime;
                            Thread.sleep(m_nReSleepTime);
                            Logger.warn("core_", "obs sleepTime:" + m_nReSleepTime);
                            m_nRemainTime = 0;
                        } else {
                            m_nRemainTime = m_nTimeUsed + m_nRemainTime - m_nSleepTime;
                            m_nReSleepTime = 0;
                            if (m_nRemainTime > 1000) {
                                m_nRemainTime = 0;
                            }
                        }
                        // Listeners receive the frame only after its pacing sleep, so delivery
                        // follows the recorded timing.
                        notifyListeners(deviceId, channel, data, m_nDataLength, tmp_realMediaHeaderFrameType, width, height, 0, 80, tmp_realMediaHeaderTvsec, (byte) 0, nbitpersec, m_yuvBuffer);
                    } catch (Exception e) {
                        Log.e(TAG, e.toString(), e);
                    }
                    m_nDataLength = 0;
                }
            }
        }
    }

    class AudioPlayThread implements Runnable {
        /**
         * Holds 5120 / 640 = 8 decoded segments, so one playAudioFrame call can hold output from
         * at most 8 × 320 = 2560 input bytes.
         */
        public static final int PCM_BUFFER_SIZE = 5120;//解码后的音频数据缓冲
        public static final int FRAME_SIZE = 320;//每段G711数据长度
        /**
         * Each 320-byte input segment decodes to 640 bytes, twice its size.
         */
        public static final int DECODED_FRAME_SIZE = 640;//每段解码后的PCM长度
        byte[] pcmBuffer = new byte[PCM_BUFFER_SIZE];//音频读写buff
        byte[] decodedFrame = new byte[DECODED_FRAME_SIZE];

        private int frameCount;
        private byte[] audioData = new byte[1];
        private int[] pdwPcm = new int[1];
        private int outOffset; // audioTrack已获取的音频数据的偏移
        private int splitOffset = 0;
        private long lastPts = 0;
        private long llcurrenttime = 0;
        private long m_llRemainTime = 0;
        private long m_llTimeUsed = 0;
        private int m_nLastFrameno = 0;
        private long m_nSleepTime = 0;
        ArrayList<byte[]> frameList = new ArrayList<byte[]>();

        /**
         * With lastPts and m_nLastFrameno at 0, the next frame counts as continuous only if its
         * number is 1; otherwise it plays without a pacing sleep.
         */
        public void reset() {
            lastPts = 0;
            llcurrenttime = 0;
            m_llRemainTime = 0;
            m_llTimeUsed = 0;
            m_nLastFrameno = 0;
            m_nSleepTime = 0;
        }

        @Override
        public void run() {
            long lldiffenttime;
            byte[] decode_clip = new byte[1];
            // Frames queued before the thread started are discarded.
            frameQueue.clear();
            decode_clip[0] = 0;
            int time_count = 0;
            boolean needStartAudio = true;
            while (playThreadRunning) {
                // An empty queue is polled every 20 ms for the first 100 checks, then every 1 s;
                // polling a node resets the count.
                if (frameQueue.isEmpty()) {
                    // 长时间没有数据时降低轮询频率
                    if (time_count > 100) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        time_count++;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                } else if (!paused) {
                    VideoNodeByProtocol audioNode = frameQueue.poll();
                    // While audio is disabled, polled frames are thrown away, which drains the
                    // queue.
                    if (null == audioNode || !audioEnabled) {
                        time_count = 0;
                        continue;
                    }
                    // startAudioTrack(8000, 0, 1) asks for 8000 Hz, the mono channel setting and
                    // 16-bit PCM. needStartAudio stays true until opening succeeds.
                    if (needStartAudio) {
                        boolean _audioOpened = startAudioTrack(8000, 0, 1);
                        if (_audioOpened) {
                            audioTrack.play();
                            needStartAudio = false;
                        }
                    }
                    /***
                     * 按时间戳同步播放
                     */
                    long tmp_realMediaHeaderTvsec = audioNode.m_header.tv_sec;
                    long tmp_realMediaHeaderTvMSec = audioNode.m_header.tv_msec;
                    int tmp_realMediaHeaderFrameNo = audioNode.m_header.frameno;
                    // Same timestamp formula as the video path.
                    long currentPts = tmp_realMediaHeaderTvMSec / 1000L + tmp_realMediaHeaderTvsec * 1000L;
                    long duration = currentPts - lastPts;
                    // A frame-number gap or a gap over 1000 ms is not paced.
                    if ((tmp_realMediaHeaderFrameNo != m_nLastFrameno + 1) || duration > 1000) {
                        duration = 0;
                    }

                    long llsystime = System.currentTimeMillis();//系统时间

                    // Time since the previous frame minus the sleep taken then; over 1000 ms, as
                    // after a pause, it counts as 40.
                    m_llTimeUsed = llsystime - llcurrenttime - m_nSleepTime;
                    llcurrenttime = llsystime;

                    if (m_llTimeUsed > 1000)    // 多发生于播放暂停、跳帧等情形
                    {
                        m_llTimeUsed = 40;
                    }

                    Logger.error("core_", "audio:frameInterval:" + duration + " remainTime:" + m_llRemainTime + " timeUsed:" + m_llTimeUsed);

                    // Example: duration 40, used 10, carried 0: sleep 30. If used plus carried is
                    // larger, the excess is carried to the next frame and dropped above 1000 ms.
                    if (duration > m_llTimeUsed + m_llRemainTime) {
                        lldiffenttime = duration - m_llTimeUsed - m_llRemainTime;
                        try {
                            m_nSleepTime = lldiffenttime;
                            Thread.sleep(m_nSleepTime);
                            Logger.error("core_", "audio:sleep time:" + m_nSleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        m_llRemainTime = 0;
                    } else {
                        m_llRemainTime = m_llRemainTime + m_llTimeUsed - duration;
                        if (m_llRemainTime > 1000) {
                            m_llRemainTime = 0;
                        }
                        m_nSleepTime = 0;
                    }

                    int dataSize = audioNode.nAVDataSize;
                    if (audioData.length != dataSize) {
                        audioData = new byte[dataSize];
                    }
                    // The node's own array is used, and playAudioFrame overwrites its start while
                    // decoding.
                    audioData = audioNode.pAVData;
                    // Code 137 selects G711U decoding; decoding uses the array's length, not
                    // dataSize.
                    playAudioFrame(137, audioData, dataSize);// 137为G711U
                    lastPts = currentPts;
                    m_nLastFrameno = tmp_realMediaHeaderFrameNo;
                    time_count = 0;

                }
            }
            stopAudioTrack();

            Log.e(TAG, "---ThreadPlayAudio is exit.");
        }

        /**
         * During playback, input longer than 320 bytes is cut into 320-byte pieces starting every
         * 348 bytes and joined. Example: 696 bytes gives pieces at 0 and 348, 640 bytes in all.
         */
        private byte[] splitAudioFrames(byte[] audioData, int dataLen) {
            if (!obsPlaying || dataLen <= FRAME_SIZE) {
                return audioData;
            }
            frameList.clear();
            int len;
            splitOffset = 0;
            while (splitOffset < dataLen) {
                len = FRAME_SIZE;
                byte[] datas = new byte[len];
                System.arraycopy(audioData, splitOffset, datas, 0, len);
                frameList.add(datas);
                splitOffset += 348;
            }

            frameCount = frameList.size();
            byte[] splitedData = new byte[frameCount * FRAME_SIZE];
            int index = 0;
            for (byte[] frame : frameList) {
                System.arraycopy(frame, 0, splitedData, index * FRAME_SIZE, FRAME_SIZE);
                ++index;
            }

            return splitedData;
        }

        private void playAudioFrame(int encodeType, byte[] pData, int dataLen) {
            switch (encodeType) {
                case 137:
                case 138: {
                    int nAudioDataSize = pData.length;
                    Logger.info("core_", "nAudioDataSize:" + nAudioDataSize);
                    outOffset = 0;
                    Arrays.fill(pdwPcm, 0);
                    // Whole 320-byte segments only; the remainder is ignored. Example: 1000 bytes
                    // gives 3 segments and 1920 PCM bytes.
                    int frameCount = nAudioDataSize / FRAME_SIZE;
                    for (int i = 0; i < frameCount; i++) {
                        // Each segment is moved to the front because the decoder reads from offset
                        // 0; earlier segments have already been decoded by the time they are
                        // overwritten.
                        System.arraycopy(pData, i * FRAME_SIZE, pData, 0, FRAME_SIZE);//将第i段移到开头再解码
                        if (encodeType == 138) {
                            AdpcmCodec.G711A_AudioDecode(decodedFrame, pdwPcm, pData, FRAME_SIZE);
                        } else if (encodeType == 137) {
                            AdpcmCodec.G711U_AudioDecode(decodedFrame, pdwPcm, pData, FRAME_SIZE);
                        }
                        System.arraycopy(decodedFrame, 0, pcmBuffer, outOffset, DECODED_FRAME_SIZE);
                        outOffset += DECODED_FRAME_SIZE;
                    }
                    // All decoded segments are written to the track in one call.
                    audioTrack.write(pcmBuffer, 0, outOffset);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Returns false if a track is already open, if the minimum buffer size is an error code, or if
     * the track cannot be built.
     */
    public synchronized boolean startAudioTrack(int sampleRate, int channels, int bits) {
        if (audioOpened) {
            return false;
        }
        // channels == 1 selects the stereo setting and any other value the mono setting; bits == 1
        // selects 16-bit PCM, any other value 8-bit.
        int channelConfig = (channels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = (bits == 1) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int bufferSizeInBytes = 0; //缓冲区字节大小

        bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (bufferSizeInBytes == AudioTrack.ERROR_BAD_VALUE
                || bufferSizeInBytes == AudioTrack.ERROR) {
            return false;
        }

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    channelConfig, audioFormat, bufferSizeInBytes,
                    AudioTrack.MODE_STREAM);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        // The track is started here, and AudioPlayThread also calls play after a successful open.
        audioTrack.play();

        audioOpened = true;

        return true;
    }

    /***
     * 停止并释放音频播放
     */
    public synchronized void stopAudioTrack() {
        // Does nothing unless a track was opened, so calling it twice is harmless.
        if (!audioOpened) {
            return;
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        audioOpened = false;
    }

}
