package net.jalvovia.download;

import else_.class__2;

import java.io.IOException;

public class FileCallbackFailure implements Runnable {
    public final FileCallback callback;
    public final class__2 call;
    public final IOException e;

    public FileCallbackFailure(FileCallback callback, class__2 call, IOException e) {
        this.callback = callback;
        this.call = call;
        this.e = e;
    }

    @Override
    public void run() {
        // Runs on the main thread: onCancel when call.case__4() is true, otherwise onError with
        // the exception text.
        if (call.case__4()) {
            callback.listener.onCancel();
        } else {
            callback.listener.onError(e.toString());
        }
    }
}
