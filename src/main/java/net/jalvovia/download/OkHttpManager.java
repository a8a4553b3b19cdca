package net.jalvovia.download;

import android.os.Handler;
import android.os.Looper;

import else_.class__2;
import else_.private_;
import else_.return_;
import else_.strictfp_;
import else_.switch_;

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

    public static OkHttpManager instance;
    /**
     * Shared by every manager and keyed by tag; only cancelCall removes entries, and a later
     * request with the same tag replaces the earlier entry.
     */
    public static HashMap<Object, class__2> runningCalls = new HashMap<>();
    public RequestParams requestParams = new RequestParams();
    /**
     * Created when the class loads and bound to the main looper, so posted runnables run on the
     * main thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * No-op listener put in place of null so later callbacks need no null checks.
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
        // Returns the manager last created by getInstance(), so calls can be chained after it.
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

    public static OkHttpManager getInstance() {
        // Creates a new manager on every call and stores it in instance, so each request starts
        // from fresh parameters.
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
        if (tag == null) {
            // Falls back to the url so cancelCall(url) can find the call.
            tag = url;
        }
        Map<String, String> headers = requestParams.getHeaders();
        String filePath = requestParams.getFilePath();
        DownloadListener listener = requestParams.getListener();
        return_.abstract_ clientBuilder = createClient();
        strictfp_.abstract_ requestBuilder = new strictfp_.abstract_();
        requestBuilder.extends__3(url);
        if (headers != null && headers.size() > 0) {
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                requestBuilder.abstract__4(key, headers.get(key));
            }
        }
        //用ProgressResponseBody覆盖掉默认的响应体，以实现下载进度监听
        clientBuilder.assert__3(new private_() {
            @Override
            public switch_ intercept(private_.abstract_ chain) throws IOException {
                switch_ originalResponse = chain.abstract__4(chain.break__3());
                switch_.abstract_ responseBuilder = originalResponse.i();
                responseBuilder.assert__3(new ProgressResponseBody(originalResponse.break__3(), listener));
                return responseBuilder.break__3();
            }
        });
        // Posted rather than called, so onStart runs on the main thread, not the caller's.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        return_ client = clientBuilder.break__3();
        requestBuilder.case__4();
        class__2 call = client.abstract__4(requestBuilder.assert__3());
        // Registered before the callback is attached, so cancelCall can reach the call while it
        // runs.
        runningCalls.put(tag, call);
        call.implements__2(new FileCallback(this, listener, filePath));// 连接并传入回调
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static void prepareFile(String downloadFilePath) {
        createFile(downloadFilePath);
    }

    public static void cancelCall(Object tag) {
        try {
            // Does nothing for an unknown tag or null entry, and swallows any exception.
            if (runningCalls == null || runningCalls.size() <= 0) return;
            if (!runningCalls.containsKey(tag)) return;
            class__2 call = runningCalls.get(tag);
            if (call == null) return;
            if (!call.case__4()) call.cancel();
            // The tag is removed whether or not cancel() ran.
            runningCalls.remove(tag);
        } catch (Exception e) {

        }
    }

    public static void createFile(String downloadFilePath) {
        // The directory part keeps everything up to and including the last "/": "/a/b/c.apk" gives
        // "/a/b/".
        File file = new File(downloadFilePath.substring(0, downloadFilePath.lastIndexOf("/") + 1)),
                file1 = new File(downloadFilePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file1.exists()) {
            try {
                // Failure is only printed; an unwritable path then surfaces when FileCallback
                // opens the file.
                file1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static return_.abstract_ createClient() {
        SSLContext sslContext = null;
        X509TrustManager trustManager = null;
        try {
            // 使用系统默认信任库校验服务器证书
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // Only the first trust manager is used, cast to X509TrustManager.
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

        return_.abstract_ engine = new return_.abstract_();
        // Three 30000 ms (30 s) timeouts are set on the builder.
        engine.catch__4(30000, TimeUnit.MILLISECONDS);
        engine.f(30000, TimeUnit.MILLISECONDS);
        engine.i(30000, TimeUnit.MILLISECONDS);
        // The trust manager goes in with the socket factory built from it.
        engine.h(factory, trustManager);
        engine.b(hostnameVerifier);
        return engine;
    }
}
