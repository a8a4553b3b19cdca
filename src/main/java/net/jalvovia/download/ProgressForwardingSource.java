/*
 * Counts bytes as the response body is read and posts one progress update to the main thread per
 * read, including the final end-of-stream read.
 */
package net.jalvovia.download;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Source;

import java.io.IOException;

public class ProgressForwardingSource extends ForwardingSource {
    public long totalBytesRead = 0L;
    public final ProgressResponseBody responseBody;

    public ProgressForwardingSource(ProgressResponseBody responseBody, Source delegate) {
        super(delegate);
        this.responseBody = responseBody;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);
        // An end-of-stream result of -1 adds nothing, so the total stays the number of bytes
        // actually read.
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        ProgressResponseBody.getHandler(responseBody).post(new ProgressUpdateRunnable(this, bytesRead));
        return bytesRead;
    }
}
