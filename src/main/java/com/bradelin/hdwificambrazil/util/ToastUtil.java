/*
 * Shows short centred toasts from any thread by running the work on the main looper, optionally
 * inside a custom layout. init must run first, because s reads appContext and handler.
 * showToastCore keeps one Toast and only swaps its text on later calls; showMyToast shows it again
 * every second and cancels it after the given milliseconds. setCustomToast and cancelToast both
 * clear the cached toast, so the next message builds a fresh one.
 */
package com.bradelin.hdwificambrazil.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast 显示工具类 ，必须首先调用init方法进行初始化，建议在Application中初始化
 */
public class ToastUtil {
    /**
     * 全局context
     */
    private static Context appContext = null;
    /**
     * Cached across calls; null means the next showToastCore builds a new toast.
     */
    private static Toast toast = null;
    private static Handler handler;
    private static View customToastView = null;
    private static TextView customToastTextView;

    public static void init(Context context) {
        // Keeps the application context, so the static field does not hold the caller's own
        // context.
        appContext = context.getApplicationContext();
        // Bound to the main looper, so anything it posts runs on the UI thread.
        handler = new Handler(appContext.getMainLooper());
    }

    public static void s(@StringRes int resId) {
        String string = ResourceUtils.getString(resId);
        s(string);
    }

    /**
     * 显示toast，可在任意线程调用，如果在子线程调用也会自动切换到UI线程
     *
     * @param msg 显示内容
     */
    public static void s(final String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) return;
        long main = Thread.currentThread().getId();
        long id = appContext.getMainLooper().getThread().getId();
        // Thread ids are compared: on the main thread the toast is shown at once, otherwise the
        // work is posted through the handler.
        if (main == id) {
            showToastCore(msg);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToastCore(msg);
                }
            });
        }
    }

    /**
     * 取消显示toast信息
     */
    public static void cancelToast() {
        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 设置自定义Toast界面
     *
     * @param layoutId 自定义 Toast 布局id，不能为0
     * @param textId   自定义 Toast 布局中放 内容文字的TextView的id，不能为0
     */
    public static void setCustomToast(@LayoutRes int layoutId, @IdRes int textId) {
        // A zero id leaves the earlier custom view, if any, unchanged.
        if (layoutId == 0 || textId == 0) return;
        customToastView = View.inflate(appContext, layoutId, null);
        if (null == customToastView) {
            customToastView = null;
            return;
        }
        View findViewById = customToastView.findViewById(textId);
        // If the id does not resolve to a TextView, the custom view is dropped and the default
        // toast is used.
        if (null != findViewById && findViewById instanceof TextView) {
            customToastTextView = (TextView) findViewById;
            // Forces the next message to build a toast from the new custom view.
            toast = null;
        } else {
            customToastView = null;
        }
    }

    private static void showToastCore(String msg) {
        if (null == toast) {
            if (customToastView != null && customToastTextView != null) {
                // 自定义toast
                toast = new Toast(appContext);
                toast.setView(customToastView);
                toast.setDuration(Toast.LENGTH_SHORT);
            } else {
                // 系统默认toast
                toast = Toast.makeText(appContext, msg + "", Toast.LENGTH_SHORT);
            }
            // Gravity is set only when the toast is created; cached toasts keep it.
            toast.setGravity(Gravity.CENTER, 0, 0);
        }

        if (customToastView != null && customToastTextView != null) {
            customToastTextView.setText(msg);
        } else {
            toast.setText(msg);
        }
        // Keeps the toast up for about 2000 ms.
        showMyToast(toast, 2 * 1000);
    }

    /**
     * 每秒重复显示 toast，cnt 毫秒后取消
     */
    public static void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        // Fires at once and then every 1000 ms, showing the toast again until the second timer
        // stops it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    toast.show();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, 0, 1000);
        Timer timer1 = new Timer();
        timer1.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // After cnt ms, cancels the toast and stops the repeating timer.
                    toast.cancel();
                    timer.cancel();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, cnt);
    }
}
