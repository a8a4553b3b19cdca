/*
 * Callbacks for one download's lifecycle: start, progress with byte counts, success with file
 * path, cancellation and error.
 */
package net.jalvovia.download;

public abstract class DownloadListener {
    public abstract void onStart();

    public abstract void onProgress(long currentLength, long totalLength, boolean done);

    public abstract void onSuccess(String filePath);

    public abstract void onCancel();

    public abstract void onError(String msg);
}
