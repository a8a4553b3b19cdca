package net.jalvovia.download;

import okhttp3.Call;

import java.io.IOException;

public class FileCallbackFailure implements Runnable {
    public final FileCallback callback;
    public final Call call;
    public final IOException e;

    public FileCallbackFailure(FileCallback callback, Call call, IOException e) {
        this.callback = callback;
        this.call = call;
        this.e = e;
    }

    @Override
    public void run() {
        // Runs on the main thread: onCancel when call.isCanceled() is true, otherwise onError with
        // the exception text.
        if (call.isCanceled()) {
            callback.listener.onCancel();
        } else {
            callback.listener.onError(e.toString());
        }
    }
}
