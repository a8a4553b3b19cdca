/*
 * Main-thread task that reports bytes read so far, the body's content length, and done when the
 * read that posted it reached end of stream.
 */
package net.jalvovia.download;

public class ProgressUpdateRunnable implements Runnable {
    public final ProgressForwardingSource forwardingSource;
    public final long bytesRead;

    public ProgressUpdateRunnable(ProgressForwardingSource forwardingSource, long bytesRead) {
        this.forwardingSource = forwardingSource;
        this.bytesRead = bytesRead;
    }

    @Override
    public void run() {
        // totalBytesRead is read when this runs, not when it was posted, so it may already include
        // later reads.
        ProgressResponseBody.getListener(forwardingSource.responseBody).
                onProgress(forwardingSource.totalBytesRead,
                        ProgressResponseBody.getDelegate(forwardingSource.responseBody)
                        .contentLength(), bytesRead == -1);
    }
}
