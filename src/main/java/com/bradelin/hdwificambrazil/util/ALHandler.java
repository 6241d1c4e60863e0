/*
 * Handler base that holds its target only through a weak reference; handleMessage resolves the
 * target and passes each message to the subclass along with it, or silently drops the message once
 * the target has been collected.
 */
package com.bradelin.hdwificambrazil.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * <p>描述：抽象handler类，避免内存泄露</p>
 * <pre>
 * </pre>
 * <p>
 */
public abstract class ALHandler<T> extends Handler {
    /**
     * 上下文持有者
     */
    private WeakReference<T> weakReferenceUI = null;

    public ALHandler(T act) {
        this.weakReferenceUI = new WeakReference<T>(act);
    }

    public ALHandler(T act, Looper looper) {
        super(looper);
        this.weakReferenceUI = new WeakReference<T>(act);
    }

    @Override
    public void handleMessage(Message msg) {
        T act = weakReferenceUI.get();
        if (act != null) {
            hanldeMessage(msg, act);
        }
    }

    public abstract void hanldeMessage(Message msg, T act);
}
