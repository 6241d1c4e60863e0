/*
 * Plays a video whose path comes from the launching intent on a SurfaceView, with a seek bar that
 * follows and controls the position. A MediaPlayer is created in onResume and released in onPause.
 * Playback is started by onResume when the surface already exists, or by surfaceCreated otherwise,
 * and then runs through play, playVideo and prepareAsync to the onPrepared listener. That listener
 * starts the video, sizes the view and begins the seek bar updates. If the player reports an
 * error, the file is handed to another app and this screen closes.
 */
package com.bradelin.hdwificambrazil.picture;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.download.widget.CircleProgressbar;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.base.BaseActivity;
import com.bradelin.hdwificambrazil.util.BrightScreenUtil;
import com.bradelin.hdwificambrazil.util.IntentUtils;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ResourceUtils;
import com.bradelin.hdwificambrazil.util.ToastUtil;

import java.io.File;

public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * initData reads the same key as the literal "thumbnail".
     */
    public final static String THUMBNAIL = "thumbnail";
    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_STOP = 2;
    private static final int PLAY_STATE_PAUSE = 3;
    SurfaceView surfaceView;
    CircleProgressbar qq_pb;
    SeekBar videoSeekBar;
    private ImageView img;
    private MediaPlayer mediaPlayer;
    // 播放的路径
    private String videoPath;
    private String localPath;
    private SurfaceHolder surfaceHolder;
    private boolean isSurfaceCreated = false;
    private String thumbPath;
    private boolean isLocal = false;
    private Handler handlerTimes = new Handler();
    /**
     * Only timeRunnable sets this, and only to PLAYING.
     */
    private int playState = PLAY_STATE_STOP;// 默认设置播放状态为停止播放状态
    /**
     * Duration in milliseconds, set in onPrepared, and also the seek bar's maximum.
     */
    protected long videoLength = 0;
    // 计算进度条时间
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null) {
                return;
            }
            if (mediaPlayer.isPlaying()) {
                playState = PLAY_STATE_PLAYING;
                if (videoLength > 0) {
                    handlerTimes.postDelayed(this, 1000);
                    int currentLength = (int) mediaPlayer.getCurrentPosition();
                    videoSeekBar.setProgress(currentLength);
                }
            }
        }
    };

    @Override
    public void initView() {
        setContentView(R.layout.activity_video);
        surfaceView = (SurfaceView) findViewById(R.id.videoView);
        qq_pb = (CircleProgressbar) findViewById(R.id.qq_pb);
        videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        img = (ImageView) findViewById(R.id.img);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Registering here makes surfaceCreated, which starts playback, fire once the surface
        // exists.
        surfaceHolder.addCallback(this);
    }

    @Override
    public void initData() {

        isLocal = getIntent().getBooleanExtra("isLocal", false);
        videoPath = getIntent().getStringExtra("videoPath");
        thumbPath = getIntent().getStringExtra("thumbnail");

        //如果带有参数，需要去掉
        videoPath = getUrl(videoPath);
        initSeekBereListener();
        surfaceView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                IntentUtils.shareVideo(VideoActivity.this, new File(videoPath), ResourceUtils.getString(R.string.share));
                return true;
            }
        });
    }

    /**
     * Keeps only the text before the first '?', for example "clip.mp4?t=1" becomes "clip.mp4". url
     * must not be null.
     */
    private String getUrl(String url) {
        if (!url.contains("?")) {
            return url;
        }
        String[] tmp = url.split("[?]");
        return tmp[0];
    }

    /**
     * 判断手机中是否存在该视频
     * 返回 1：存在；0：本地视频不存在；2：非本地视频且未下载
     */
    private int isVideoHasDownloaded() {
        // Both branches use videoPath as the local file. Only the code for a missing file differs:
        // 0 for a local video, 2 for a remote one.
        if (isLocal) {
            localPath = videoPath;
            boolean hasDown = new File(localPath).exists();
            return hasDown ? 1 : 0;
        } else {
            localPath = videoPath;
            boolean hasDown = new File(localPath).exists();
            return hasDown ? 1 : 2;
        }
    }

    /**
     * 视频存在则播放
     */
    private void play() {
        int p = isVideoHasDownloaded();
        // Code 2, a remote video that is missing, matches no case and does nothing.
        switch (p) {
            case 0:
                //视频不存在
                ToastUtil.s(ResourceUtils.getString(R.string.push_Video_Exception));
                break;
            case 1:
                playVideo();
                break;
        }
    }

    private void playVideo() {
        BrightScreenUtil.setBright(this);
        videoSeekBar.setVisibility(View.VISIBLE);
        if (mediaPlayer != null) {
            //If media player was playing, stop it
            if (mediaPlayer.isPlaying()) {
                // A playing player is stopped, and its display stays attached. An idle one must
                // first be bound to a live surface, or the method gives up.
                mediaPlayer.stop();
            } else {
                if (!isSurfaceCreated) {
                    LogUtil.e("====isSurfaceCreated:" + isSurfaceCreated);
                    ToastUtil.s(ResourceUtils.getString(R.string.push_Video_Exception));
                    return;
                }
                mediaPlayer.setDisplay(surfaceHolder);
            }

            // reset returns the player to its idle state, which setDataSource requires.
            mediaPlayer.reset();
            try {
                LogUtil.e("====setDataSource:" + localPath);
                mediaPlayer.setDataSource(localPath);
            } catch (Exception e) {
                //如果没找到，说明该视频不存在
                ToastUtil.s(ResourceUtils.getString(R.string.push_Video_Exception));
                e.printStackTrace();
                return;
            }
            setMediaPlayerListener();
            // Preparation runs in the background, and onPrepared continues playback.
            mediaPlayer.prepareAsync();
        }
    }

    private void setMediaPlayerListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Ends the seek bar updates, fills the bar and then hides it.
                handlerTimes.removeCallbacks(timeRunnable);
                videoSeekBar.setProgress((int) videoLength);
                videoSeekBar.setVisibility(View.INVISIBLE);
                BrightScreenUtil.setDark(VideoActivity.this, 2000);
            }
        });
//        播放错误时间
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Hands the file to another app as a file URI with type "video/3gp", then
                    // closes this screen.
                    intent.setDataAndType(Uri.parse("file://" + videoPath), "video/3gp");
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    LogUtil.e("本地视频无法播放:file://" + videoPath);
                    ToastUtil.s(ResourceUtils.getString(R.string.push_Video_Exception));
                }
                // Returning true marks the error handled, so the completion listener is not called
                // for it.
                return true;
            }
        });
        //如果播放正常
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //开始播放
                mediaPlayer.start();
                //初始化大小
                initVideoSize();
                videoLength = mediaPlayer.getDuration();
                //获取视频的时间长度
                videoSeekBar.setMax((int) videoLength);
                //开始记录时间
                handlerTimes.postDelayed(timeRunnable, 100);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against starting playback twice for the same surface. surfaceDestroyed clears the
        // flag.
        if (!isSurfaceCreated) {
            isSurfaceCreated = true;
            play();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceCreated = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 设置视频的宽和高
        initVideoSize();
    }

    //初始化视频的宽高属性
    private void initVideoSize() {
        // Fits the video to the screen at its own aspect ratio and centres it. For a 1080x1920
        // screen and 1280x720 video, 0.5625 < 1.78, so height = 720*1080/1280 = 607 and the top
        // and bottom margins are (1920-607)/2 = 656. For a 1920x1080 screen and 640x480 video,
        // width = 640*1080/480 = 1440 and the side margins are 240. Multiplying before dividing
        // keeps the integer results close.
        if (mediaPlayer == null) return;
        int mVideoWidth = mediaPlayer.getVideoWidth();
        int mVideoHeight = mediaPlayer.getVideoHeight();
        // The size is 0 until the player knows it, so the layout is left alone.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            DisplayMetrics dm;
            dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            //如果窗口的宽高比大于视频宽高比，按高度铺满并左右居中
            if ((float) width / height > (float) mVideoWidth / mVideoHeight) {
                width = mVideoWidth * height / mVideoHeight;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                int marginLeft = (dm.widthPixels - width) / 2;
                layoutParams.setMargins(marginLeft, 0, marginLeft, 0);
                surfaceView.setLayoutParams(layoutParams);
            } else {
                //否则按宽度铺满并上下居中
                height = mVideoHeight * width / mVideoWidth;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                int marginTop = (dm.heightPixels - height) / 2;
                layoutParams.setMargins(0, marginTop, 0, marginTop);
                surfaceView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 停止mediaPlayer
     */
    private void stopMediaPlayer() {
        BrightScreenUtil.setDark(this, 2000);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            // After release the player cannot be reused. It is set to null so that every null
            // check treats it as gone until onResume makes a new one.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause released the previous player, so each resume needs a new one. If the surface
        // survived, surfaceCreated will not fire again, so playback is started here.
        mediaPlayer = new MediaPlayer();
        if (isSurfaceCreated) {
            play();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopMediaPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackClick(View view) {
        finish();
    }

    private void initSeekBereListener() {
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer == null) {
                    return;
                }
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

}
