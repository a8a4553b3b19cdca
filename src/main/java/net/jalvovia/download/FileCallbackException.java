/*
 * Runs on the main thread after streaming a response fails: an exception whose message is exactly
 * "Socket closed" becomes onCancel, and any other becomes onError with the exception's text.
 */
package net.jalvovia.download;

import android.util.Log;

public class FileCallbackException implements Runnable {

    public final FileCallback callback;
    public final Exception exception;

    public FileCallbackException(FileCallback callback, Exception exception) {
        this.callback = callback;
        this.exception = exception;
    }

    @Override
    public void run() {
        Log.e(OkHttpManager.getTag(), "onFailure:" + exception.getMessage());
        if ("Socket closed".equals(exception.getMessage())) {
            callback.listener.onCancel();
        } else {
            callback.listener.onError(exception.toString());
        }
    }
}
