package com.welteren.gcd10000.core.shake;

import android.os.Handler;

/**
 * Runs one LAN search at a time with ShakeThread: the handler gets message 18 for each device
 * found and 17 when the search ends.
 */
public class ShakeManager {

    private static ShakeManager manager;

    private Handler handler;
    /** how long the search broadcasts, in ms (one broadcast a second) */
    private long searchTime = 10 * 1000;
    private ShakeThread shakeThread;

    public static synchronized ShakeManager getInstance() {
        if (manager == null) {
            manager = new ShakeManager();
        }
        return manager;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * This is read only when a search starts, so changing it mid-search has no effect.
     */
    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    /** Starts a search unless one is running. */
    public synchronized void shaking() {
        // A call while a search runs is ignored, even if the handler or searchTime has changed
        // since.
        if (shakeThread != null) {
            return;
        }
        shakeThread = new ShakeThread(handler);
        shakeThread.setHandler(handler);
        shakeThread.setIntervalMillis(searchTime);
        shakeThread.start();
    }

    public synchronized void stopShaking() {
        if (shakeThread != null) {
            shakeThread.stopRunning();
            // Cleared so the next shaking() starts a fresh thread, even while the stopped one is
            // still finishing.
            shakeThread = null;
        }
    }
}
