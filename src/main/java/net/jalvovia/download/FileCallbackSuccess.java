/*
 * Posted to the main thread once the file is fully written, passing the callback's file path to
 * onSuccess.
 */
package net.jalvovia.download;

public class FileCallbackSuccess implements Runnable {
    public final FileCallback callback;

    public FileCallbackSuccess(FileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.listener.onSuccess(callback.filePath);
    }
}
