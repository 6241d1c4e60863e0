/*
 * Draws a 270-degree arc whose start angle follows a ValueAnimator from 0 to 360 every 1.2 s,
 * repeating without end. The view stays still until startAnim is called, and keeps turning until
 * stopAnim.
 */
package com.bradelin.hdwificambrazil.view.loadding;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bradelin.hdwificambrazil.R;

/**
 * The loading dialog's spinner: an arc that turns round, easing in and out on each turn.
 */
public class CircleProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float angle;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public void startAnim() {
        // Any running animator is cancelled first, so two animators never drive the angle at once.
        stopAnim();
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new EaseInOutCubicInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The update listener only stores the angle and invalidates; onDraw reads the
                // stored value on the next frame.
                angle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            // the loading dialog is closed from the device's reply threads too; animators run on
            // the main thread
            new Handler(Looper.getMainLooper()).post(animator::cancel);
            // The field is cleared at once while the cancel runs later on the main thread, so a
            // startAnim right after this builds a new animator without waiting.
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the smaller side, and the oval is inset by that much so the
        // whole stroke stays inside the view. A 100x100 view gets stroke 10 and an oval from 10 to
        // 90.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // Subtracting 90 starts the arc at the top, since Canvas angle 0 points right; the missing
        // 90 degrees leave the gap that shows the turning.
        canvas.drawArc(oval, angle - 90, 270, false, paint);
    }
}
