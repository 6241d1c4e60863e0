/*
 * Renders live video for one device ID and channel on an OpenGL ES 2 surface and turns touch
 * gestures into zoom and pan. Frames arrive through the IAVListener callbacks and are filtered by
 * DID and mchannel. Bitmaps then go through operateBmpData, and planar YUV goes through
 * operateYUVData and renderData into GLFrameRenderer. Pinch, double tap and scroll all write the
 * renderer's m_rate, m_transX and m_transY fields, which setZoomOut resets. clearDraw unbinds the
 * view and sets bIsDisplayFinished, so the next frame re-initializes the renderer.
 */
package com.welteren.gcd10000.core.device.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.widget.device.GestureDetector;

import java.nio.ByteBuffer;

public class Monitor extends BaseMonitor implements SurfaceHolder.Callback, IAVListener {
    protected static final String TAG = "Monitor";

    /**
     * Shared by every gesture path: m_rate is the zoom level, which pinch and double tap cap at
     * 50, and m_transX/m_transY are pan offsets moved in steps of 0.04, written from both the UI
     * thread and the double-tap thread.
     */
    public GLFrameRenderer glRenderer;

    protected GestureDetector mGestureDetector;

    /**
     * Size the renderer was last initialized for; each new frame is compared against it to detect
     * a size change, and clearDraw sets it to 0.
     */
    public int m_width;

    public int m_height;

    public byte[] m_yuvDatas;

    /**
     * Direction codes passed to isBorder.
     */
    private final static int BORDER_UP = 1;

    private final static int BORDER_DOWN = 2;

    private final static int BORDER_LEFT = 3;

    private final static int BORDER_RIGHT = 4;

    public boolean support_zoom = true;

    /**
     * While true, the next bitmap or YUV frame re-initializes the renderer even if its size is
     * unchanged; it starts true and clearDraw sets it back.
     */
    private boolean bIsDisplayFinished = true;

    public boolean isPTZCap = false;

    /**
     * Finger spread at the previous two-pointer event, the baseline for pinch deltas.
     */
    private float mPreviousDistance = 0;

    private boolean isDistan = false;

    /**
     * Sized in operateYUVData from the frame dimensions and reused for every frame of that size,
     * so renderData allocates nothing per frame.
     */
    private int planeSize;
    private int uvPlaneSize = 0, yuvSize, yuPlaneSize = 0;
    private byte[] yPlane, uPlane, vPlane;

    /**
     * Time of the last accepted double tap in milliseconds, used for a one-second debounce.
     */
    private long lastDoubleTime = 0;

    /**
     * 码率
     */
    public int codeRate = 0;
    /**
     * 没有数据的时间
     */
    public int NotDataTime = 0;
    /**
     * When false, onTouchEvent drops every event, so neither pinch nor gestures change the view.
     */
    private boolean mTouchAble = true;

    public Monitor(Context c) {
        super(c);
        // Must come before setRenderer; with RENDERMODE_WHEN_DIRTY the surface draws only when a
        // render is requested, not continuously.
        setEGLContextClientVersion(2);
        glRenderer = new GLFrameRenderer(this);
        setRenderer(glRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new GestureDetector(c, gestureListener);
    }

    public Monitor(Context c, AttributeSet attrs) {
        super(c, attrs);
        setEGLContextClientVersion(2);
        glRenderer = new GLFrameRenderer(this);
        setRenderer(glRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new GestureDetector(c, gestureListener);
    }

    /**
     * Splits one contiguous planar buffer: Y fills the first planeSize bytes, U the next
     * uvPlaneSize, and V starts at yuPlaneSize. operateYUVData must have sized the planes and
     * checked that src holds at least yuvSize bytes.
     */
    private final void renderData(byte[] src) {
        System.arraycopy(src, 0, yPlane, 0, planeSize);
        System.arraycopy(src, planeSize, uPlane, 0, uvPlaneSize);
        System.arraycopy(src, yuPlaneSize, vPlane, 0, uvPlaneSize);
        glRenderer.updateYuv(yPlane, uPlane, vPlane);
    }

    /**
     * 清空画面
     */
    public void clearDraw(boolean... clearScreen) {
        // Channel -1 and a null DID make updateMoreVFrame return at once, and updateMoreYUVFrame
        // accepts no frame until channel and DID are set again; called with no argument, the
        // renderer is cleared with false.
        this.mchannel = -1;
        setDID(null);
        this.m_yuvDatas = null;
        this.m_width = 0;
        this.m_height = 0;
        this.bIsDisplayFinished = true;
        boolean mClearScreen = false;
        if (clearScreen != null && clearScreen.length > 0) {
            mClearScreen = clearScreen[0];
        }
        glRenderer.clearRenderer(mClearScreen);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while touch is disabled leaves the event to parent views.
        if (!mTouchAble)
            return false;
        // Pinch zoom runs on every event before the gesture paths, whether or not support_zoom is
        // set.
        onZoom(event);
        if (support_zoom) {
            // With zoom allowed, the superclass handles the event first and the gesture detector
            // sees only events it did not consume; returning true keeps the rest of the gesture
            // coming to this view.
            if (!super.onTouchEvent(event) && mGestureDetector != null) {
                mGestureDetector.setOnZoomInListener(zoomInListener);
                mGestureDetector.onTouchEvent(event);
            }
        } else {
            if (mGestureDetector != null) {
                mGestureDetector.setOnZoomInListener(zoomInListener);
                mGestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * Called by the gesture detector; with zoom on it marks ZOOM mode and hands the event to the
     * superclass through touchSuper.
     */
    private GestureDetector.OnZoomInListener zoomInListener = new GestureDetector.OnZoomInListener() {
        @Override
        public void onZoom(MotionEvent event) {
            if (support_zoom) {
                mode = MODE.ZOOM;
                touchSuper(event);
            }
        }
    };

    /**
     * Only two-finger MOVE events change zoom, each compared with the previous spread. Example:
     * 100 px then 115 px gives +15, above the 10 px threshold, so m_rate rises by 1; 100 then 95
     * is inside ±10 and changes nothing.
     */
    private void onZoom(MotionEvent event) {
        int pointCount = event.getPointerCount();
        int action = event.getAction();
        if (pointCount == 2) {
            float currentDistance = 0;
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // 手指移动，处理放大与缩小
                    int x1 = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    int y1 = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    currentDistance = (float) Math.sqrt(x1 * x1 + y1 * y1);
                    float distance = currentDistance - mPreviousDistance;
                    if (distance > 10) {
                        // 向外滑动,放大
                        glRenderer.m_rate += 1.0;
                        if (glRenderer.m_rate >= 50.0f) {
                            glRenderer.m_rate = 50.0f;
                        }
                    } else if (distance < -10) {
                        // 向内滑动，缩小。
                        float temRate = glRenderer.m_rate;
                        glRenderer.m_rate -= 1.0;
                        if (temRate <= 0.0f) {
                            glRenderer.m_rate = 0.0f;
                        }
                        float perW = glRenderer.m_transX * 80.0f;
                        if (perW > temRate) {
                            glRenderer.m_transX -= 0.04f;
                        } else if (perW < -temRate) {
                            glRenderer.m_transX += 0.04f;
                        }
                        float perH = glRenderer.m_transY * 80.0f;
                        if (perH > temRate) {
                            glRenderer.m_transY -= 0.04f;
                        } else if (perH < -temRate) {
                            glRenderer.m_transY += 0.04f;
                        }
                    }
                    break;
            }
            // For two-finger actions other than MOVE, currentDistance stays 0, so the baseline
            // resets to 0.
            mPreviousDistance = currentDistance;
        }
        if (action == MotionEvent.ACTION_UP) {
            isDistan = false;
        }
    }

    public void touchSuper(MotionEvent event) {
        super.onTouchEvent(event);
    }

    /**
     * Single tap and fling are consumed with no effect; double tap toggles zoom and scroll pans.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            long now = System.currentTimeMillis();
            // Double taps within 1000 ms of the last accepted one are ignored; a full zoom-in
            // animation takes 25 × 20 ms = 500 ms.
            if (now - lastDoubleTime < 1000) {
                return true;
            }

            lastDoubleTime = now;
            // The zoom steps and their 20 ms pauses run on their own thread, so touch handling
            // and drawing go on while the renderer follows them.
            new Thread() {
                @Override
                public void run() {
                    // Any rate other than exactly 50 zooms in by up to 25 steps of 1. Example:
                    // rate 30 targets 55, capped at 50, so 20 steps at 20 ms each; at 50 it zooms
                    // all the way out instead.
                    float rate = glRenderer.m_rate;
                    if (rate != 50.0f) {
                        // 每次双击最多放大25，上限50
                        float target = rate + 25;
                        if (target >= 50.0f) target = 50.0f;
                        for (; rate < target; rate += 1) {
                            glRenderer.m_rate += 1;
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        // From rate 50 this takes 50 steps, each also nudging both pan offsets
                        // 0.04 toward centre. The assignments after the loop snap any remainder to
                        // exactly 0.
                        int step = 1;
                        while (rate > 0) {
                            rate -= step;
                            glRenderer.m_rate -= step;
                            float transW = glRenderer.m_transX;
                            float transH = glRenderer.m_transY;
                            // 恢复到中心位置
                            if (transH != 0) {
                                // 在下方
                                if (transH < 0) {
                                    glRenderer.m_transY += 0.04f;
                                }// 在上方
                                else if (transH > 0) {
                                    glRenderer.m_transY -= 0.04f;
                                }
                            }
                            if (transW != 0) {
                                // 在右边
                                if (transW < 0) {
                                    glRenderer.m_transX += 0.04f;
                                }// 在左边
                                else if (transW > 0) {
                                    glRenderer.m_transX -= 0.04f;
                                }
                            }
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                        }
                        glRenderer.m_transX = 0;
                        glRenderer.m_transY = 0;
                    }
                }
            }.start();
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // distanceX/Y are the scroll amounts since the last event. Moves under 5 px are
            // ignored, and each larger one shifts the pan by a fixed 0.04 unless isBorder reports
            // that edge. Example: rate 10 and m_transX 0.12 give 9.6 < 10, so a leftward scroll
            // raises m_transX to 0.16; then 12.8 ≥ 10 and further leftward scrolls stop.
            float rate = glRenderer.m_rate;
            float tempX = glRenderer.m_transX;
            float tempY = glRenderer.m_transY;
            if (distanceX > 5.0f) {// 检测到向左滑动
                if (isBorder(BORDER_LEFT, tempX, rate)) {
                    if (distanceX > 70.0f && !isDistan) {
                        isDistan = true;
                    }
                } else {
                    glRenderer.m_transX += 0.04f;
                }
            } else if (distanceX < -5.0f) {// 检测到向右滑动
                if (isBorder(BORDER_RIGHT, tempX, rate)) {
                    if (distanceX < -70.0f && !isDistan) {
                        isDistan = true;
                    }
                } else {
                    glRenderer.m_transX -= 0.04f;
                }
            }
            if (distanceY > 5.0f) {// 检测到向下滑动
                if (isBorder(BORDER_DOWN, tempY, rate)) {
                    if (distanceY > 70.0f && !isDistan) {
                        isDistan = true;
                    }
                } else {
                    glRenderer.m_transY += 0.04f;
                }
            } else if (distanceY < -5.0f) {// 检测到向上滑动
                if (isBorder(BORDER_UP, tempY, rate)) {
                    if (distanceY < -70.0f && !isDistan) {
                        isDistan = true;
                    }
                } else {
                    glRenderer.m_transY -= 0.04f;
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return true;
        }
    };

    /**
     * 移动时判断是否已经到边界
     */
    private static boolean isBorder(int direction, float presentValue,
                                    float jishu) {
        float perValue = presentValue * 80.0f;
        switch (direction) {
            case BORDER_UP:
                if (perValue <= -jishu) {
                    return true;
                }
                break;
            case BORDER_DOWN:
                if (perValue >= jishu) {
                    return true;
                }
                break;
            case BORDER_LEFT:
                if (perValue >= jishu) {
                    return true;
                }
                break;
            case BORDER_RIGHT:
                if (perValue <= -jishu) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void updateAVInfo(String did, int videoType, int audioType, int cnt, String way) {

    }

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap mBitmap) {
        // Returns while the view is unbound, as after clearDraw; the device ID match here ignores
        // case.
        if (DID == null || mchannel < 0)
            return;
        if (DID.equalsIgnoreCase(did) && mchannel == channel) {
            operateBmpData(mBitmap);
        }
    }

    @Override
    public void updateMoreDataAVInfo(String did, int buf_size, byte[] buf, int video_type, int net, int channel,
                                     int audio_type, int sample_rate, int timestamp) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int timestamp, int getdatenum, byte resend) {

    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] m_yuvDatas, int m_width, int m_height, int codeRate, String way) {
        // Frames for other devices or channels are logged and dropped; unlike updateMoreVFrame,
        // the device ID must match including case.
        if (channel == mchannel && did.equals(DID)) {
            if (m_yuvDatas == null || m_width < 0 || m_height < 0) {
                Log.e("updateMoreYUVFrame",
                        "Monitor 接收到错误的数据的数据: " + way + " width=" + m_width + " height=" + m_height);
                return;
            }
            operateYUVData(m_yuvDatas, m_width, m_height);
            // A codeRate of 0 keeps the last reported rate, and each accepted frame resets
            // NotDataTime to 0.
            if (codeRate != 0) {
                this.codeRate = codeRate;
            }
            NotDataTime = 0;
        } else {
            Log.e("updateMoreYUVFrame", "Monitor 接收到其他通道的数据: " + way + "  channel=" + mchannel + " DID:"
                    + DID);
        }
    }

    public void operateBmpData(final Bitmap mbitmap) {
        if (mbitmap == null)
            return;

        final int width = mbitmap.getWidth();
        final int height = mbitmap.getHeight();
        // Re-initializes the renderer only for the first frame after clearDraw or when the bitmap
        // size changes.
        if (bIsDisplayFinished || ((m_width != width) || (m_height != height))) {
            m_width = width;
            m_height = height;
            bIsDisplayFinished = false;
            glRenderer.init(1, m_width, m_height);
        }
        try {
            glRenderer.updateBmp(mbitmap);
            System.gc();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void operateYUVData(byte[] m_yuvDatas, int m_width, int m_height) {
        // Re-initializes the renderer and reallocates the planes only for the first frame after
        // clearDraw or on a size change.
        if (bIsDisplayFinished || ((this.m_width != m_width) || (this.m_height != m_height))) {
            this.m_width = m_width;
            this.m_height = m_height;
            bIsDisplayFinished = false;
            glRenderer.init(2, m_width, m_height);

            // Y平面后接U、V平面，各为Y的四分之一
            planeSize = m_width * m_height;
            uvPlaneSize = planeSize / 4;
            yuvSize = planeSize * 3 / 2;
            yuPlaneSize = planeSize + uvPlaneSize;
            yPlane = new byte[planeSize];
            uPlane = new byte[uvPlaneSize];
            vPlane = new byte[uvPlaneSize];
        }
        // The buffer reference is kept even when it turns out too short to render.
        this.m_yuvDatas = m_yuvDatas;

        // Frames shorter than the planar size are dropped, so the copies in renderData stay in
        // bounds.
        if (m_yuvDatas.length < yuvSize) {
            Log.e("updateMoreYUVFrame", "Wrong arrays size: " + m_yuvDatas.length + "  yuvSize: " + yuvSize);
            return;
        }

        renderData(m_yuvDatas);
    }

    /**
     * YUV数据转换成位图，如果错误则返回null
     */
    public static Bitmap convertBitmap(byte[] data, int width, int height) {
        if (data == null || data.length == 0)
            return null;
        Bitmap def = null;
        try {
            byte[] rgb = new byte[width * height * 2];
            FfmpegIF.changeYUV2RGB565(data, rgb, width, height);
            def = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            def.copyPixelsFromBuffer(ByteBuffer.wrap(rgb));
        } catch (Exception e) {
            Log.e("BaseMonitor", e.getMessage(), e);
        }
        return def;
    }

    /**
     * 设置不能缩放，在缩放时清空缩放倍数
     */
    public void setZoomOut() {
        // Zoom and pan reset at once; with zoom off, onTouchEvent sends events straight to the
        // gesture detector and skips the superclass handler.
        support_zoom = false;
        glRenderer.m_rate = 0.0f;
        glRenderer.m_transX = 0.0f;
        glRenderer.m_transY = 0.0f;
    }

    public void setTouchAble(boolean touchAble) {
        this.mTouchAble = touchAble;
    }

    public boolean isTouchAble() {
        return mTouchAble;
    }

}
