/*
 * Receives the outcome of an enqueued download call on an OkHttp worker thread and passes it to
 * the listener on the main thread. A failed call is posted as FileCallbackFailure. A response is
 * streamed into filePath, then FileCallbackSuccess is posted, or FileCallbackException if any
 * exception occurs.
 */
package net.jalvovia.download;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCallback implements Callback {
    public final DownloadListener listener;
    public final String filePath;

    public FileCallback(OkHttpManager okHttpManager, DownloadListener listener, String filePath) {
        this.listener = listener;
        this.filePath = filePath;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e(OkHttpManager.getTag(), "onFailure:" + e.toString());
        OkHttpManager.getMainHandler().post(new FileCallbackFailure(this, call, e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        int len = 0;
        FileOutputStream fos = null;
        // Creates missing parent directories and an empty file before FileOutputStream opens it.
        OkHttpManager.prepareFile(filePath);
        try {
            is = response.body().byteStream();
            response.body().contentLength();
            File file = new File(filePath);
            fos = new FileOutputStream(file);
            // Copies in 2048-byte chunks; the body is the ProgressResponseBody set by the network
            // interceptor, so each read also posts a progress update.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            // Success is posted only after the whole stream has been written and flushed.
            OkHttpManager.getMainHandler().post(new FileCallbackSuccess(this));
        } catch (final Exception e) {
            OkHttpManager.getMainHandler().post(new FileCallbackException(this, e));
        } finally {
            // Both streams are closed even after an error, and close failures are ignored so they
            // cannot replace the result already posted.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
