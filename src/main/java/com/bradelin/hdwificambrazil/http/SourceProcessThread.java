package com.bradelin.hdwificambrazil.http;

import java.util.concurrent.Callable;

/**
 * Runs one request on the application's thread pool: CallSource fetches the result, sendMessage
 * then hands it to the source's listener and handler.
 */
public class SourceProcessThread implements Callable<Object> {
    private final ISource iSource;

    public SourceProcessThread(ISource iSource) {
        this.iSource = iSource;
    }

    @Override
    public Object call() {
        iSource.CallSource();
        // Runs after CallSource on the same pool thread, so the result is ready when sent.
        iSource.sendMessage();
        // The source itself is the task's result.
        return iSource;
    }
}
