/*
 * Routes incoming stream blocks to the player and can also record them to disk. decodeData and
 * historyDecodeData send channel 1 and 2 blocks to P2PNewDevProtocol.readStream and channel 8
 * blocks to feedAudio. When outside code sets isRecording and a matching recordhStream, they also
 * append each raw block to recordFileName after a LOCAL_FILE_HEAD header. Setting isStopRecording
 * makes the next matching block close the file and start an Mp4V2Converter job, which an
 * Mp4ProgressThread polls. lastConvertIndex and destroySet are shared by saveRecordOver and that
 * thread, so each converter index is destroyed only while it is still listed. The remaining native
 * declarations expose login, stream, playback, PTZ and configuration calls.
 */
package com.p2p.protocol;

import android.util.Log;

import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.device.P2PNewDevProtocol;
import com.welteren.gcd10000.core.entity.DeviceInfoVO;
import com.welteren.gcd10000.core.entity.NetcfcVO;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.RecordListVO;
import com.welteren.gcd10000.core.global.ConstantsCore;
import com.welteren.gcd10000.core.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Used as a lazily created process-wide instance through getInstance; the recording flags below
 * are instance fields that callers set directly.
 */
public class Protocol_APIs {

    static {
        // Both libraries load once, at class initialization, before any native method here can
        // run.
        System.loadLibrary("videonetclient-lib");
        System.loadLibrary("Protocol_APIs");
    }

    /**
     * Path of the raw recording, which must contain a '.'. The MP4 name is everything before the
     * last dot plus ".mp4", e.g. "/x/rec.h265" becomes "/x/rec.mp4".
     */
    public String recordFileName;

    /**
     * Recording lifecycle: outside code sets isRecording with recordhStream, then the first
     * matching block sets isRecordPrepare and opens the file. isStopRecording makes the next
     * matching block the last one written, after which all three flags are cleared.
     */
    public boolean isRecording = false;
    public boolean isRecordPrepare = false;
    public boolean isStopRecording = false;

    /**
     * -1 means no stream is selected. It is compared with each block's stmHandle, so only one
     * stream records at a time.
     */
    public int recordhStream = -1;

    private static Protocol_APIs instance = null;
    /**
     * Open only between a successful recorePrepare and saveRecordOver; it is null at all other
     * times.
     */
    private BufferedOutputStream bufferedOutputStream = null;
    private Mp4ProgressThread mp4thread;
    /**
     * Converter index from the latest successful createFile, or -1 before any conversion. It is
     * used to stop that conversion before a new one starts.
     */
    private int lastConvertIndex = -1;
    /**
     * Converter indices not yet destroyed. Both saveRecordOver and Mp4ProgressThread remove an
     * index when they destroy it, so neither destroys an index the other already released.
     */
    private Set<Integer> destroySet = new HashSet<>();

    /**
     * 初始化C层
     */
    public native int initCallBack();

    public static Protocol_APIs getInstance() {
        if (instance == null) {
            instance = new Protocol_APIs();
        }
        return instance;
    }

    /**
     * A non-positive dataSize is only logged. Other channel numbers are not played, but a matching
     * stream still records them.
     */
    public void decodeData(byte[] data, int dataSize, int index, int channel, int frmNo,
                           int width, int height, int cType, int stmHandle, int streamtype) {
        if (dataSize>0) {
            if (channel == 1 || channel == 2) {
                P2PNewDevProtocol.getInstance().readStream(data, dataSize, channel, frmNo, width, height, cType, stmHandle, streamtype);
            } else if (channel == 8) {
                P2PNewDevProtocol.getInstance().feedAudio(data, dataSize, stmHandle);
            }
            if (isRecording && recordhStream == stmHandle) {
                // The flag is set before the call so later blocks skip preparation. If opening
                // fails, recorePrepare clears it and the next matching block retries.
                if (!isRecordPrepare && recordFileName != null) {
                    isRecordPrepare = true;
                    recorePrepare();
                }

                // Checked after preparation, so the block that opened the file is written right
                // after the header.
                if (isRecordPrepare) {
                    saveRecord(data);
                }

                // The block that arrives with the stop flag set is still written before the file
                // is closed. The reset then returns recording to idle.
                if (isStopRecording) {
                    saveRecordOver();
                    isRecording = false;
                    isRecordPrepare = false;
                    isStopRecording = false;
                    recordFileName = null;
                    recordhStream = -1;
                }
            }
        } else {
            Log.e("decodeData","  dataSize="+dataSize);
        }

    }

    /**
     * 录像文件头
     */
    public void recorePrepare() {
        try {
            // Opens in append mode, so an existing file at this path keeps its content and the
            // header is written after it.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(recordFileName,
                    true));
            bufferedOutputStream.write(ConstantsCore.LOCAL_FILE_HEAD);
            bufferedOutputStream.flush();
            Log.e("test_recore", "recorePrepare");
        } catch (Exception e) {
            // Clearing the flag keeps saveRecord from being called on a null stream. The next
            // matching block tries to open the file again.
            isRecordPrepare = false;
            e.printStackTrace();
        }
    }

    /**
     * 保存录像
     */
    public void saveRecord(byte[] data) {
        // Write errors are printed and ignored, and the stream stays open for later blocks.
        // Flushing each block puts data on disk even if a stop never arrives.
        if (recordFileName != null) {
            try {
                bufferedOutputStream.write(data);
                bufferedOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存录像结束
     */
    public void saveRecordOver() {
        // Does nothing if the file was never opened, for example when every prepare attempt
        // failed; the caller still resets the flags.
        if (bufferedOutputStream != null) {
            try {
                bufferedOutputStream.close();
                // Cleared before conversion starts so a later call does not close the stream
                // again.
                bufferedOutputStream = null;
                Log.e("test_recore", "saveRecordOver ");
                String inFile = recordFileName;
                String outFile =
                        inFile.substring(0, recordFileName.lastIndexOf(".")) + ".mp4";

                File file = new File(inFile);
                // An empty recording starts no conversion and the raw file is left in place.
                if (file.length() == 0) return;

                // The previous conversion is stopped first. The interrupt makes its thread return
                // from sleep without destroying, so the destroy here releases that index if it is
                // still listed.
                if (lastConvertIndex >= 0) {
                    if (mp4thread != null && mp4thread.isAlive()) {
                        Logger.error("core_", "mp4 thread interrupt");
                        mp4thread.interrupt();
                    }
                    if (destroySet.contains(lastConvertIndex)) {
                        Logger.error("core_", "mp4 destroy");
                        Mp4V2Converter.destroy(lastConvertIndex);
                        destroySet.remove(lastConvertIndex);
                    }
                }
                // Success means result[0] == 0, with the converter index in result[1]. On failure
                // no thread starts and the raw file is kept.
                int[] result = Mp4V2Converter.createFile(0, inFile, outFile, 0, 0);
                if (result != null && result[0] == 0) {
                    lastConvertIndex = result[1];
                    destroySet.add(result[1]);
                    mp4thread = new Mp4ProgressThread(inFile, outFile, result[1]);
                    mp4thread.start();

                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same routing and recording logic as decodeData, used for playback streams; only the log for
     * a non-positive size differs.
     */
    public void historyDecodeData(byte[] data, int dataSize, int index, int channel, int frmNo,
                                  int width, int height, int cType, int stmHandle, int streamtype) {
        if (dataSize>0) {
            if (channel == 1 || channel == 2) {
                P2PNewDevProtocol.getInstance().readStream(data, dataSize, channel, frmNo, width, height, cType, stmHandle, streamtype);
            } else if (channel == 8) {
                P2PNewDevProtocol.getInstance().feedAudio(data, dataSize, stmHandle);
            }
            if (isRecording && recordhStream == stmHandle) {
                if (!isRecordPrepare && recordFileName != null) {
                    isRecordPrepare = true;
                    recorePrepare();
                }

                if (isRecordPrepare) {
                    saveRecord(data);
                }

                if (isStopRecording) {
                    saveRecordOver();
                    isRecording = false;
                    isRecordPrepare = false;
                    isStopRecording = false;
                    recordFileName = null;
                    recordhStream = -1;
                }
            }
        } else {
            Log.e("historyDecodeData",
                    " \u6536\u5230\u9519\u8bef\u6570\u636e,\u8fd9\u4e2a\u6570\u636e\u8868\u793a\u53d1\u751f\u4e86\u4e8b\u4ef6 ");
        }
    }

    /**
     * Talk audio is only forwarded for playback and is never written to a recording.
     */
    public void talkDecodeData(byte[] data, int dataSize, int stmHandle) {
        if (dataSize > 0) {
            P2PNewDevProtocol.getInstance().feedTalkAudio(data, dataSize, stmHandle);
        }
    }

    /**
     * An inner class, so it reads and updates the enclosing instance's destroySet.
     */
    class Mp4ProgressThread extends Thread {
        String srcPath = "";
        String desPath = "";
        int index = -1;
        /**
         * Counts polls. After 1000 polls, each followed by a 200 ms sleep, the thread gives up:
         * about 200 seconds.
         */
        int whilecount = 0;

        public Mp4ProgressThread(String srcPath, String desPath, int index) {
            this.srcPath = srcPath;
            this.desPath = desPath;
            this.index = index;
        }

        @Override
        public void run() {
            while (true) {
                double progress = Mp4V2Converter.getProgress(index);
                Logger.error("core_", "map4 progress:" + progress);
                // A progress of 100 or more is treated as finished.
                if (progress >= 100) {
                    break;
                }
                whilecount++;
                // On timeout the converter is destroyed and any partial MP4 is deleted, while the
                // raw file is kept.
                if (whilecount > 1000) {
                    Mp4V2Converter.destroy(index);
                    File file = new File(desPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    return;
                }
                try {
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The raw file is deleted only when the MP4 exists, so a failed conversion never loses
            // the recording.
            File mp4_file = new File(desPath);
            if (mp4_file.exists()) {
                File file = new File(srcPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            // If interrupted during this pause, the thread returns without destroying the
            // converter. The index stays in destroySet for the next saveRecordOver to release.
            try {
                sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
            // Destroys only if the index is still listed, so it is not released twice when
            // saveRecordOver got there first.
            if (destroySet.contains(index)) {
                Logger.error("core_", "mp4 destroy");
                Mp4V2Converter.destroy(index);
                destroySet.remove(index);
            }
        }
    }

    public native static int videoNetClientStart();

    public native static int videoNetClientStop();

    /**
     * int[] parameters such as phTransmitHandle are arrays the native side can write into, because
     * Java passes arrays by reference.
     */
    public native static int videoNetClientVoiceStreamConnect(int[] phTransmitHandle,
                                                              int userLoginHandle);

    public native static int videoNetClientVoiceStreamDisconnect(int hStream);

    public native static int videoNetClientUserLogout(int loginhandle);

    public native static int videoNetClientRealStreamDisconnect(int hRealStream);

    public native static DeviceInfoVO videoNetClientGetDeviceInfo(int nPlayHandle);

    public native static int videoNetClientPTZControl(int nPlayHandle, int nPTZCmdType,
                                                      int nPresetPoint, int isOnlyFore, int nExtra);

    public native static NetcfcVO videoNetClientGetNetcfg(int nPlayHandle);

    public native static int videoNetClientVoiceStreamCB(int stmHandle);

    public native static int videoNetClientVoiceStreamSend(int stmHandle, byte[] dataBuffer,
                                                           int dataSize);

    public native static int videoNetClientStreamMediaCB(int phTransmitHandle);

    public native static int videoNetClientRealStreamConnect(int nLoginHandle, int nMediaType,
                                                             int dwEncryptMode, int nChannel, int[] pConnectMode);

    public native static int videoNetClientHistoryStreamDestroy(int nPlayHandle);

    public native static int videoNetClientHistoryStreamPosition(int nSrcPlayHandle, int nYear,
                                                                 int nMonth, int nDay, int nHour, int nMinute, int nSecond, int nExtra);

    public native static int videoNetClientHistoryStreamCB(int nhDataInst);

    public native static int videoNetClientHistoryStreamQueryConnect(int nRLoginIndex, int nMediaType,
                                                                     int dwEncryptMode, int nChannel, byte[] cStartTime, byte[] cStopTime, int[] phTransmitDataInst);

    public native static int videoNetClientHistoryStreamQueryDisconnect(int phTransmitDataInst);

    public native static ArrayList<RecordListVO> videoNetClientHistoryStreamMultiTypeQueryNext(
            int hDataInstStream);

    public native static int videoNetClientHistoryStreamMultiTypeCreate(int[] hTransmitDataInst,
                                                                      int nLoginIndex, int isRemote, int isMobilePlay, int phVideoList,
                                                                      int nCount,
                                                                      int canDelMat, int date, int month, int year, int hour,
                                                                      int minute,
                                                                      int second, int nmediaTpye, int findType, int eventAlarmtype);

    public native static int videoNetClientStreamMediaControl(int cHistoryStreamHandle,
                                                               int mediaControl);

    public native static int videoNetClientDataExistCheck(int nLRloginIndex, byte[] cStartTime,
                                                          int[] nFileSize);

    public native static int videoNetClientForceIFrame(int nPlayHandle, int nMediaFlag);

    public native static RealMediaHeader getLocalPlayHead(byte[] pMediaBlock);

    public native static int videoNetClientGetNetcardInfo(int nPlayHandle, int[] pCNetcardCount);

    static public native byte[] P2PtoP6SHead(int starttime, int endtime, int nChannel,
                                              int cType, int playLine, int handle, int width, int height);

    public static native int transmitUserLoginInfo(String transmitdomain_ip, int hStream,
                                                    String inTransmitdomain_cid, String hostname, int[] phuserloginhandle);

    public static native int videoNetClientSubscribeEvent(int hStream);

    public static native int videoNetClientUnSubscribeEvent(int hStream);

    public static native int videoNetClientDeviceIsOnline(byte[] hostname, int hStream,
                                                           int port);

    /**
     * The body is empty, so any event delivered through this method has no effect here.
     */
    public void receiveDeviceEvent(int cNetcardCount, int cChannel) {
    }

}
