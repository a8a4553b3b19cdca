/*
 * Downloads a URL to a local file with OkHttp and reports each stage to a DownloadListener on the
 * Android main thread. Callers take a manager from getInstance, set URL, file path and optional
 * tag through chained setters, then call execute, which builds a fresh client and enqueues a GET.
 * A network interceptor wraps the response body so reading it reports progress, and FileCallback
 * writes the body to disk. Calls are kept in a static map by tag so cancelCall can stop them
 * later.
 */
package net.jalvovia.download;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OkHttpManager {
    public static final String TAG = "assert";

    /**
     * Holds the manager most recently created by getInstance; the setters return this field, not
     * the receiver, so a chain stays on one object only when it starts from getInstance.
     */
    public static OkHttpManager instance;
    /**
     * Shared by all managers and keyed by tag, or by URL when no tag is set; a second request with
     * the same key replaces the stored call, and entries are removed only by cancelCall.
     */
    public static HashMap<Object, Call> runningCalls = new HashMap<>();
    public RequestParams requestParams = new RequestParams();
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * No-op listener that execute substitutes for a null argument, so doRequest can invoke the
     * listener without null checks.
     */
    public DownloadListener defaultListener = new DownloadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(long currentLength, long totalLength, boolean done) {

        }

        @Override
        public void onSuccess(String downloadFilePath) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * 配置请求网址
     *
     * @param url 下载链接
     */
    public OkHttpManager setUrl(String url) {
        requestParams.setUrl(url);
        return instance;
    }

    /**
     * 配置文件保存路径
     *
     * @param filePath 文件保存路径
     */
    public OkHttpManager setFilePath(String filePath) {
        requestParams.setFilePath(filePath);
        return instance;
    }

    /**
     * 配置标记
     *
     * @param tag 标签
     */
    public OkHttpManager setTag(Object tag) {
        requestParams.setTag(tag);
        return instance;
    }

    /**
     * Each call creates a new manager with empty RequestParams and stores it in instance,
     * replacing the previous one.
     */
    public static OkHttpManager getInstance() {
        return instance = new OkHttpManager();
    }

    /**
     * 提交请求
     */
    public void execute(DownloadListener listener) {
        if (listener == null) {
            listener = defaultListener;
        }
        requestParams.setListener(listener);
        doRequest();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * 创建OkHttp的Call对象
     */
    public final void doRequest() {
        if (requestParams == null) {
            throw new NullPointerException("OkhttpRequestModel初始化失败");
        }
        String url = requestParams.getUrl();
        Object tag = requestParams.getTag();
        // Without an explicit tag the URL becomes the runningCalls key, so cancelCall(url) stops
        // such a download.
        if (tag == null) {
            tag = url;
        }
        Map<String, String> headers = requestParams.getHeaders();
        String filePath = requestParams.getFilePath();
        DownloadListener listener = requestParams.getListener();
        OkHttpClient.Builder clientBuilder = createClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        if (headers != null && headers.size() > 0) {
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                requestBuilder.addHeader(key, headers.get(key));
            }
        }
        //用ProgressResponseBody覆盖掉默认的响应体，以实现下载进度监听
        clientBuilder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                Response.Builder responseBuilder = originalResponse.newBuilder();
                // FileCallback reads this wrapped body, so each chunk it copies also posts a
                // progress update.
                responseBuilder.body(new ProgressResponseBody(originalResponse.body(), listener));
                return responseBuilder.build();
            }
        });
        // Posted before the call is enqueued, and the main looper runs posted tasks in order, so
        // onStart reaches the listener ahead of any progress or result callback.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        // A new client is built for every request, carrying the timeouts and TLS settings from
        // createClient.
        OkHttpClient client = clientBuilder.build();
        requestBuilder.get();
        Call call = client.newCall(requestBuilder.build());
        // Stored before enqueue so the call can be cancelled by tag as soon as doRequest returns.
        runningCalls.put(tag, call);
        call.enqueue(new FileCallback(this, listener, filePath));// 连接并传入回调
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void prepareFile(String downloadFilePath) {
        createFile(downloadFilePath);
    }

    /**
     * Cancels and removes the call stored under tag; an empty map, an unknown tag or a null entry
     * returns without change, and any exception is swallowed.
     */
    public static void cancelCall(Object tag) {
        try {
            if (runningCalls == null || runningCalls.size() <= 0) return;
            if (!runningCalls.containsKey(tag)) return;
            Call call = runningCalls.get(tag);
            if (call == null) return;
            if (!call.isCanceled()) call.cancel();
            runningCalls.remove(tag);
        } catch (Exception e) {

        }
    }

    /**
     * Makes sure the parent directory and the file exist; the directory is the path up to and
     * including the last slash, e.g. "/a/b/c.apk" gives "/a/b/". A failure to create the file is
     * printed and otherwise ignored.
     */
    public static void createFile(String downloadFilePath) {
        File file = new File(downloadFilePath.substring(0, downloadFilePath.lastIndexOf("/") + 1)),
                file1 = new File(downloadFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file1.exists()) {
            try {
                file1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a builder rather than a client so doRequest can add its interceptor first. TLS uses
     * the first trust manager of the platform's default TrustManagerFactory and the default
     * hostname verifier; connect, read and write timeouts are each 30 seconds.
     */
    public static OkHttpClient.Builder createClient() {
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;
        try {
            // 使用系统默认信任库校验服务器证书
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        SSLSocketFactory factory = sslContext.getSocketFactory();
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        OkHttpClient.Builder engine = new OkHttpClient.Builder();
        engine.connectTimeout(30000, TimeUnit.MILLISECONDS);
        engine.readTimeout(30000, TimeUnit.MILLISECONDS);
        engine.writeTimeout(30000, TimeUnit.MILLISECONDS);
        engine.sslSocketFactory(factory, trustManager);
        engine.hostnameVerifier(hostnameVerifier);
        return engine;
    }
}
