/*
 * Draws a horizontal time ruler spanning four hours across the view. A centre line marks the
 * middle time, and the ruler shows hour labels, ticks and coloured bars for recorded segments
 * inside the visible window. The centre time is kept as a formatted string and parsed back to
 * milliseconds for arithmetic. Dragging shifts it by the seconds-per-pixel scale and reports
 * positions inside the playable range to a listener.
 */
package com.bradelin.hdwificambrazil.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.view.model.EntityConversionTime;
import com.bradelin.hdwificambrazil.view.model.RemoteFile;
import com.bradelin.hdwificambrazil.view.model.TimeUtils;

import java.util.List;

public class RuleView extends View {
    private Paint m_clearPaint;

    private int m_middleLineResource;
    private int m_RuleDegResource;

    /**
     * This is the canvas of the draw in progress, set by drawView so the helpers can reach it.
     */
    private Canvas mCanvas;

    public int mViewWidth;
    public int mViewHeight;
    private Paint mPaint;
    private String middleTime = TimeUtils.long2String(System.currentTimeMillis());
    /**
     * The playable range is in milliseconds; while either end is zero, no record bars are drawn
     * and no seek callbacks fire.
     */
    private long sTime = 0L, eTime = 0L;

    private RectF rectF = new RectF(); // RectF对象

    private static final String COLOR_PLAY_RECT = "#4CB050";//录制视屏的时间轴颜色

    private static final String COLOR_MANUAL = "#71c297";
    private static final String COLOR_ALARM = "#FF4081";
    private static final String COLOR_MOTION = "#FF4081";
    private static final String COLOR_AI = "#8000FF";
    private static final String RECORD_MANUAL = "manaul";
    private static final String RECORD_ALARM = "alarm";
    private static final String RECORD_MOTION = "motion";
    private static final String RECORD_AI = "aievent";
    private static final String RECORD_TIME = "time";
    private static final int NUM = 4;
    private List<RemoteFile> remoteFileList;

    /**
     * Seconds per pixel; the ruler always spans 4 × 3600 = 14400 seconds.
     */
    private double timePrecent;
    /**
     * Pixels per second; a 1440 px wide view gives 0.1 px/s and 10 s/px.
     */
    private double millsWidthPrecent;

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_clearPaint = new Paint();
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        m_middleLineResource = getResources().getColor(R.color.colorPrimaryNormal);
        m_RuleDegResource = getResources().getColor(R.color.black);
    }

    private void clearView(Canvas canvas) {
        canvas.drawPaint(m_clearPaint);
    }

    /**
     * 根据录制开始到结束，画录像时间轴
     *
     * @param startTime
     * @param endTime
     * @param colorStartTime
     * @param colorEndTime
     */
    private void drawByStartAndEnd(long startTime, long endTime, long colorStartTime, long colorEndTime, String type) {
        // startTime and endTime are the window edges in milliseconds; this branch covers a record
        // that begins left of the window and reaches into it, so its bar starts at x = 0.
        if (colorStartTime >= startTime - colorEndTime - colorStartTime && colorStartTime < startTime
                && colorEndTime >= startTime) {
            if (RECORD_MOTION.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RECORD_TIME.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MANUAL.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else if (RECORD_AI.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_AI));
            } else {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            StartAndEndRectF.left = 0;
            StartAndEndRectF.top = (mViewHeight * 1) / 3;
            // The millisecond difference is divided by 1000 in long arithmetic before scaling, so
            // bar ends snap to whole seconds.
            StartAndEndRectF.right = (float) (((colorEndTime - startTime) / 1000) * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        } else if (colorStartTime >= startTime && colorStartTime < endTime) {
            if (RECORD_MOTION.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_MOTION));
            } else if (RECORD_TIME.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            } else if (RECORD_MANUAL.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_MANUAL));
            } else if (RECORD_AI.equals(type)) {
                mPaint.setColor(Color.parseColor(COLOR_AI));
            } else {
                // Types without a branch, "alarm" among them, get the play colour.
                mPaint.setColor(Color.parseColor(COLOR_PLAY_RECT));
            }
            StartAndEndRectF.left = (float) (((colorStartTime - startTime) / 1000) * millsWidthPrecent);
            StartAndEndRectF.top = (mViewHeight * 1) / 3;
            StartAndEndRectF.right = (float) (((colorEndTime - startTime) / 1000) * millsWidthPrecent);
            StartAndEndRectF.bottom = mViewHeight;
            mCanvas.drawRect(StartAndEndRectF, mPaint);
        }
    }

    private RectF StartAndEndRectF = new RectF(); // RectF对象

    /**
     * 绘制中间刻度值
     */
    private void drawRuleDeg() {
        mPaint.setColor(m_RuleDegResource);
        mPaint.setTextSize(mViewHeight / 8);
        EntityConversionTime timeConversion = TimeUtils.getCurrentTimeEntity(middleTime);
        // Seconds to the next full hour, 3600 − minute × 60 − second; at 10:15:30 this is 2670.
        int secondHalfHourTime = ((60 - timeConversion.getMinute() - 1) * 60)
                + 60 - timeConversion.getSecond();
        // Seconds since the last full hour; at 10:15:30 this is 930.
        int firstHalfHourTime = (timeConversion.getMinute() * 60)
                + timeConversion.getSecond();
        int time = timeConversion.getHourOfDay();

        // Hour marks sit at the previous two and next two full hours, offsets converted to pixels;
        // at 10:15:30 they read 9, 10, 11 and 12.
        drawLineText((float) ((mViewWidth / 2) - ((firstHalfHourTime + 3600) * millsWidthPrecent)), time - 1);
        drawLineText((float) ((mViewWidth / 2) - (firstHalfHourTime * millsWidthPrecent)), time);
        drawLineText((float) ((mViewWidth / 2) + (secondHalfHourTime * millsWidthPrecent)), time + 1);
        drawLineText((float) ((mViewWidth / 2) + ((secondHalfHourTime + 3600) * millsWidthPrecent)), time + 2);

        mCanvas.drawLine(0, mViewHeight * 1 / 3, mViewWidth, mViewHeight * 1 / 3, mPaint);

        if (sTime != 0 && eTime != 0) {
            // 时间轴左右两侧
            long leftPrecent = (long) (TimeUtils.string2long(middleTime) - ((mViewWidth / 2) * (timePrecent) * 1000));
            long rightPrecent = (long) (TimeUtils.string2long(middleTime) + ((mViewWidth / 2) * (timePrecent) * 1000));
            if (null != remoteFileList && remoteFileList.size() > 0) {
                for (RemoteFile tsDate : remoteFileList) {
                    drawByStartAndEnd(leftPrecent, rightPrecent, tsDate.getStartT(), tsDate.getEndT(), tsDate.recordType);
                }
            }
        }

    }

    /**
     * 绘制hour
     *
     * @param x
     * @param time
     */
    private void drawLineText(float x, int time) {
        // The label box is 40 px wide, centred on x.
        rectF.left = x - 20;
        rectF.top = -10;
        rectF.right = 20 + x;
        rectF.bottom = mViewHeight / 2;
        // 小时取值限制在0-23
        if (time > 23) {
            time = time - 24;
        }
        // With hours from 0 to 23, the arguments span -1 to 25, which these two rules wrap.
        if (time == -1) {
            time = 23;
        }
        // Hours below 10 are zero-padded, e.g. 9 gives "09:00".
        if (time > 9) {
            drawCenterView(rectF, mCanvas, mPaint, time + ":00");
        } else {
            drawCenterView(rectF, mCanvas, mPaint, "0" + time + ":00");
        }
        mCanvas.drawLine(x, mViewHeight * 1 / 3 - 10, x, mViewHeight * 1 / 3,
                mPaint);
    }

    /**
     * 绘制顶部时间
     *
     * @param currentTime
     */
    private void drawTextTopMiddle(String currentTime) {
        middleTime = currentTime;
        mPaint.setColor(Color.BLACK);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mViewHeight / 6);
        RectF rectF = new RectF(0, 0, mViewWidth, mViewHeight / 3);
        drawCenterView(rectF, mCanvas, mPaint, currentTime);
    }

    /**
     * 绘制文字居中显示
     */
    private void drawCenterView(RectF rectF, Canvas mCanvas, Paint mPaint, String text) {
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // The box height minus the font's top-to-bottom span, halved, is the space above the
        // glyphs; subtracting the negative fontMetrics.top turns it into a baseline.
        int baseline = (int) (rectF.top + (rectF.bottom - rectF.top
                - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        // Text is drawn at size 28 whatever the caller set; the baseline above used the size in
        // effect before this line.
        mPaint.setTextSize(28);
        mCanvas.drawText(text, rectF.centerX(), baseline, mPaint);
    }

    /**
     * 绘制中间录像视屏标识竖线
     */
    private void drawMiddleLine() {
        mPaint.setColor(m_middleLineResource);
        mPaint.setStrokeWidth(2f);
        mCanvas.drawLine(mViewWidth / 2, 4, mViewWidth / 2, mViewHeight - 4,
                mPaint);
    }

    /**
     * 绘制轴
     *
     * @param canvas
     */
    private void drawView(Canvas canvas) {
        // drawMiddleLine sets a stroke width of 2 that the later ruler lines reuse.
        mCanvas = canvas;
        drawMiddleLine();// 中间竖线
        drawRuleDeg();// 绘制刻度值
    }

    /**
     * 初始化参数
     */
    private void initData() {
        // The null check makes this run once, fixing size and both scales at the first draw, and a
        // width already set through the public field is kept.
        if (mPaint == null) {
            mPaint = new Paint();
            mViewHeight = getHeight();
            if (mViewWidth == 0) {
                mViewWidth = getWidth();
            }
            millsWidthPrecent = (double) mViewWidth / (60 * 60 * 4);
            timePrecent = (double) (60 * 60 * 4) / mViewWidth;
        }
    }

    /**
     * 获取最中间对应时间
     *
     * @return
     */
    public long getMiddleTimeByLong() {
        // 获取中间时间轴时间戳
        long currentMiddleTime = TimeUtils.string2long(middleTime);
        return currentMiddleTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clearView(canvas);
        // initData must precede drawView, which needs mPaint and the scales.
        initData();
        drawView(canvas);
        super.onDraw(canvas);
    }

    /**
     * 是否正在触摸时间轴
     */
    private boolean isTouching = false;

    public boolean getIsTouching() {
        return isTouching;
    }

    /**
     * 是否正在录像，录像时忽略触摸
     */
    public boolean isRecording = false;
    /**
     * 触摸锚点坐标
     */
    private float startX, endX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While recording, every touch is consumed and ignored.
        if (isRecording) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                startX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                endX = event.getX();
                // Moving the finger left gives a positive distance and a later time; at 10 s/px a
                // 30 px drag adds 300 s.
                float longMeters = startX - endX;
                if (longMeters != 0) {
                    // 进行距离移动
                    middleTime = TimeUtils.long2String((long) (TimeUtils.string2long(middleTime) + ((timePrecent) * longMeters * 1000)));
                }
                invalidate();
                // Resetting the anchor makes each move apply only its own increment.
                startX = event.getX();
                // 获取中间时间轴时间戳
                if (sTime != 0 && eTime != 0) {
                    long currentMiddleTime = TimeUtils.string2long(middleTime);
                    // The listener only hears about centre times inside [sTime, eTime).
                    if (null != onTimeSeeklistener && currentMiddleTime >= sTime && currentMiddleTime < eTime) {
                        onTimeSeeklistener.updatePlay(currentMiddleTime, true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                startX = endX = 0;
                // 获取中间时间轴时间戳
                if (sTime != 0 && eTime != 0) {
                    long currentMiddleTime = TimeUtils.string2long(middleTime);
                    if (null != onTimeSeeklistener && currentMiddleTime >= sTime && currentMiddleTime < eTime) {
                        onTimeSeeklistener.updatePlay(currentMiddleTime, false);
                    }
                }
                isTouching = false;
                break;
        }
        return true;
    }

    /**
     * Replaces time, range and records together, keeping the list by reference, and schedules a
     * redraw.
     */
    public void setMiddleTime(String time, long sTime, long eTime, List<RemoteFile> tfl) {
        this.middleTime = time;
        this.sTime = sTime;
        this.eTime = eTime;
        remoteFileList = tfl;
        invalidate();
    }

    private OnTimeSeeklistener onTimeSeeklistener;

    public void setOnTimeSeeklistener(OnTimeSeeklistener onTimeSeeklistener) {
        this.onTimeSeeklistener = onTimeSeeklistener;
    }

    public interface OnTimeSeeklistener {
        /**
         * The flag is true while dragging and false on release.
         */
        void updatePlay(long time, boolean up);
    }

}
