/*
 * Keeps an activity's screen on, and later turns that off again through a static handler whose
 * message clears the keep-screen-on flag on whichever activity was passed in last.
 */
package com.bradelin.hdwificambrazil.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

public class BrightScreenUtil {

    private static Activity activity;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * loads this class; the message code is ignored.
     */
    private static Handler header = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    public static void setBright(Activity activity) {
        BrightScreenUtil.activity =  activity;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void setDark(Activity activity, int time) {
        BrightScreenUtil.activity = activity;
        if (time <= 0){
            header.sendEmptyMessage(1);
        } else {
            // time is in milliseconds; e.g. 5000 clears the flag about five seconds later.
            header.sendEmptyMessageDelayed(1, time);
        }
    }
}
