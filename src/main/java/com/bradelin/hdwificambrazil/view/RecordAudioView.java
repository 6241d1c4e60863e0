/*
 * Draws a fixed grey ring and, once started, an accent-coloured arc over it that grows clockwise
 * from the top. A background timer only posts messages; the handler updates the angle and redraws
 * on the view's thread, and the arc stops growing once it passes a full turn.
 */
package com.bradelin.hdwificambrazil.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.bradelin.hdwificambrazil.R;

import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioView extends View {

	private Paint mPaint;
	private int CIRCLE_R = 0; //外切圆半径
	private int CIRCLE_WIDTH = 30; //外圈线宽度

	private Context context;
	private Timer progressTimer;
	private int countTime = 15; // 秒

	private boolean drawProgress = false;

	private float progress = 0;//画笔转动的角度


	public RecordAudioView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The diameter is 130 dip; at density 2.0 that is 260 px, so the radius is 130 px.
		CIRCLE_R = dip2px(context, 130)/2;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);// 消除锯齿
		mPaint.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形
		mPaint.setStrokeWidth(CIRCLE_WIDTH);
	}

	public static int dip2px(Context context, float dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. 130 × 1.5 + 0.5 = 195.5 →
		// 195.
		return (int)(dip * density + 0.5f);
	}

	private void drawProgress(Canvas canvas){
		mPaint.setColor(getResources().getColor(R.color.colorAccent));
		int padding = 15;
		RectF rectF = new RectF(padding, padding, CIRCLE_R*2 - padding, CIRCLE_R*2 - padding);
		// The sweep starts at -90 degrees, the top of the ring, and runs clockwise by progress
		// degrees.
		canvas.drawArc(rectF, -90, progress, false, mPaint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(context.getResources().getColor(R.color.splite_line_color));
		int padding = 15;
		RectF rectF = new RectF(padding, padding, CIRCLE_R*2 - padding, CIRCLE_R*2 - padding);
		canvas.drawArc(rectF, 0, 360, false, mPaint);
		if (drawProgress)
			drawProgress(canvas);
	}

	public void resetProgress(){
		drawProgress = false;
		progress = 0;
		postInvalidate();
	}

	public void start(){
		resetProgress();
		drawProgress = true;
		progressTimer = new Timer(true);
		// A daemon timer fires every 5 ms, nominally 200 ticks a second, which the handler's step
		// assumes.
		progressTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		}, 0, 5);
	}

	public void stop(){
		// progressTimer is only created in start(), so this must follow a start() call.
		progressTimer.cancel();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// Each tick adds 360 / 15 / 200 = 0.12 degrees; at 200 ticks a second that is 24
				// degrees a second, a full turn in 15 s.
				progress = progress + 360f/countTime/200;
				if (progress > 360) {
					postInvalidate();
					progressTimer.cancel();
					return;
				}
				postInvalidate();
			}
		}
	};

}
