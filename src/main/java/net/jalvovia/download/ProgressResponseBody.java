/*
 * Wraps an OkHttp response body so reading it reports progress: content type and length come from
 * the wrapped body, while source returns a buffered ProgressForwardingSource around the wrapped
 * source. The static getters let the forwarding source and the update runnable reach the listener,
 * handler and wrapped body.
 */
package net.jalvovia.download;

import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    public final ResponseBody delegate; // 实际的待包装响应体
    public final DownloadListener listener;
    public BufferedSource cachedSource; // 包装完成的BufferedSource
    /**
     * Bound to the main looper, so progress callbacks run on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public ProgressResponseBody(ResponseBody delegate, DownloadListener progressListener) {
        this.delegate = delegate;
        this.listener = progressListener;
    }

    public static ResponseBody getDelegate(ProgressResponseBody responseBody) {
        return responseBody.delegate;
    }

    public static DownloadListener getListener(ProgressResponseBody responseBody) {
        return responseBody.listener;
    }

    public static Handler getHandler(ProgressResponseBody responseBody) {
        return responseBody.handler;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Created once and reused, so repeated source() calls share one byte counter and one
        // underlying stream.
        if (cachedSource == null) {
            cachedSource = Okio.buffer(wrapSource(delegate.source()));
        }
        return cachedSource;
    }

    public final Source wrapSource(Source source) {
        return new ProgressForwardingSource(this, source);
    }
}
