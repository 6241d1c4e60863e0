package com.welteren.gcd10000.core.widget.device;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Android's gesture detector (taps, double taps, scrolls, flings) that hands the events of two or
 * more fingers to an OnZoomInListener instead.
 */
public class GestureDetector extends android.view.GestureDetector {

    public interface OnZoomInListener {
        void onZoom(MotionEvent event);
    }

    public static class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
    }

    private OnZoomInListener zoomInListener;

    public GestureDetector(Context context, SimpleOnGestureListener listener) {
        super(context, listener);
    }

    public void setOnZoomInListener(OnZoomInListener listener) {
        zoomInListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with two or more fingers go only to the zoom listener, so the base detector never
        // sees them. Without a listener, they fall through to it.
        if (event.getPointerCount() > 1 && zoomInListener != null) {
            zoomInListener.onZoom(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
