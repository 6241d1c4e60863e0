/*
 * Records a voice clip while the user holds the image, then lets the user replay it or pass it on
 * as bytes. ACTION_DOWN starts a MediaRecorder writing a new AMR-NB file and a Timer that posts a
 * tick every second to mHandler. mHandler counts the ticks and stops everything once the count
 * passes 15. ACTION_UP stops recording early. The try button toggles playback of the last file.
 * The apply button reads that file into a byte array for the listener, releases the player and
 * recorder, and dismisses. audioFile, mRecorder, mPlayer and recordTime are shared between these
 * paths.
 */
package com.bradelin.hdwificambrazil.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.view.RecordAudioView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordDialog extends Dialog {

    private ImageView iv_audio;
    private RecordAudioView record_audio_view;
    private TextView tv_try, tv_application;
    private Timer progressTimer;
    private String dirPath;
    /**
     * Counts one-second timer ticks since the current press began; each ACTION_DOWN resets it to
     * 0.
     */
    private int recordTime = 0;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    /**
     * Path of the latest recording, null until the first press; it stays set after recording stops
     * so the try and apply buttons can reuse it.
     */
    private String audioFile = null;
    private OnAudioDataResultListener onAudioDataResultListener;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Ticks arrive at about 1 s, 2 s and so on; ticks 1 to 16 raise recordTime to 16,
                // and the tick near 17 s sees 16 > 15 and stops the recorder, the view animation
                // and the timer.
                if (recordTime > 15) {
                    stopRecoder();
                    record_audio_view.stop();
                    progressTimer.cancel();
                } else {
                    recordTime++;
                }
            }
        }
    };

    public AudioRecordDialog(@NonNull Context context) {
        super(context);
    }

    public AudioRecordDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AudioRecordDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_audio_recod);
        iv_audio = (ImageView) findViewById(R.id.iv_audio);
        record_audio_view = (RecordAudioView) findViewById(R.id.record_audio);
        tv_try = (TextView) findViewById(R.id.tv_try);
        tv_application = (TextView) findViewById(R.id.tv_application);
        iv_audio.setOnTouchListener(new AudioTouchListener());
        // Recordings are written straight into the root of external storage.
        dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        initListener();
    }

    private void initListener() {
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                stopAll();
            }
        });
        tv_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 试听
                startPlay();
            }
        });
        tv_application.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets null when nothing was recorded yet or the file could not be
                // read.
                if (onAudioDataResultListener != null)
                    onAudioDataResultListener.audioData(getBytesByFile());
                stopAll();
                dismiss();
            }
        });
    }

    /**
     * Releases the player and recorder if present and nulls both, so later calls start from a
     * fresh object; runs on cancel and after apply.
     */
    private void stopAll() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void startRecoder() {
        // Each press gets a new file named by the current millisecond count, so earlier recordings
        // are not overwritten.
        audioFile = dirPath + File.separator + System.currentTimeMillis() + ".amr";
        try {
            // MediaRecorder requires this order: source, then output format, then output file and
            // encoder, then prepare and start; calling them out of order throws
            // IllegalStateException.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setOutputFile(audioFile);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioEncodingBitRate(8); //比特率：单位为b
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            // On prepare failure the recorder is released and nulled, so the stopRecoder call on
            // release returns early.
            LogUtil.e("prepare() failed");
            mRecorder.release();
            mRecorder = null;
        }
    }

    private void stopRecoder() {
        if (mRecorder == null) return;
        // stop() throws a RuntimeException when no valid audio was captured, for example on a very
        // short press; the recorder is released below either way.
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            LogUtil.e("stop() failed");
        }
        mRecorder.release();
        mRecorder = null;
    }

    private void startPlay() {
        try {
            // A tap while playback is running stops it instead of restarting it.
            if (mPlayer != null && mPlayer.isPlaying()) {
                stopPlay();
                return;
            }
            // A fresh player is created for every play and reads the file at audioFile.
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(audioFile);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            LogUtil.e("播放失败");
        }
    }

    private void stopPlay() {
        if (mPlayer != null) {
            // Release alone ends playback; nulling the field makes startPlay build a new player
            // next time.
            mPlayer.release();
            mPlayer = null;
        }
    }

    public AudioRecordDialog setOnAudioDataResultListener(OnAudioDataResultListener listener) {
        this.onAudioDataResultListener = listener;
        return this;
    }

    public interface OnAudioDataResultListener {
        void audioData(byte[] bytes);
    }

    class AudioTouchListener implements View.OnTouchListener {
        private AudioTouchListener() {}

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    record_audio_view.start();
                    recordTime = 0;
                    startRecoder();
                    progressTimer = new Timer();
                    // First fires after 1000 ms and then every 1000 ms, each time posting message
                    // 1 to mHandler.
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        }
                    }, 1000, 1000);
                    break;
                case MotionEvent.ACTION_UP:
                    record_audio_view.stop();
                    stopRecoder();
                    progressTimer.cancel();
                    // A press that ended with recordTime of 3 or less resets the progress view.
                    if (recordTime <= 3) {
                        record_audio_view.resetProgress();
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
            }
            // Returning true consumes ACTION_DOWN, which is what keeps ACTION_UP coming to this
            // listener.
            return true;
        }
    }

    /**
     * Reads the recording into memory in 1000-byte chunks; returns null if nothing was recorded or
     * if opening or reading the file fails.
     */
    private byte[] getBytesByFile() {
        byte[] buffer = null;
        if (audioFile == null) return null;
        File file = new File(audioFile);
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
            int item;
            byte[] bytes = new byte[1000];
            while ((item = fis.read(bytes)) != -1) {
                bos.write(bytes, 0, item);
            }
            fis.close();
            bos.close();
            buffer = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
