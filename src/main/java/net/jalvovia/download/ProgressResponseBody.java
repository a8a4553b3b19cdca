package net.jalvovia.download;

import android.os.Handler;
import android.os.Looper;

import else_.protected_;
import else_.synchronized_;

import enum_.continue__2;
import enum_.for__2;
import enum_.public_;

/**
 * Wraps a response body so reading it reports progress; type and length come straight from the
 * delegate.
 */
public class ProgressResponseBody extends synchronized_ {

    public final synchronized_ delegate; // 实际的待包装响应体
    public final DownloadListener listener;
    public continue__2 cachedSource; // 包装完成的BufferedSource
    /**
     * Bound to the main looper, so progress callbacks run on the main thread whichever thread
     * reads.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ProgressResponseBody(synchronized_ delegate, DownloadListener progressListener) {
        this.delegate = delegate;
        this.listener = progressListener;
    }

    /**
     * Static accessors used by ProgressForwardingSource and ProgressUpdateRunnable.
     */
    public static synchronized_ getDelegate(ProgressResponseBody responseBody) {
        return responseBody.delegate;
    }

    public static DownloadListener getListener(ProgressResponseBody responseBody) {
        return responseBody.listener;
    }

    public static Handler getHandler(ProgressResponseBody responseBody) {
        return responseBody.handler;
    }

    @Override
    public protected_ contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public continue__2 source() {
        if (cachedSource == null) {
            // Wrapped once and cached, so every read shares one ProgressForwardingSource and one
            // running total.
            cachedSource = for__2.break__3(wrapSource(delegate.source()));
        }
        return cachedSource;
    }

    public final public_ wrapSource(public_ source) {
        return new ProgressForwardingSource(this, source);
    }
}
