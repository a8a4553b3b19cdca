/*
 * Mutable holder for one download's settings, filled by OkHttpManager's setters and execute, then
 * read by doRequest.
 */
package net.jalvovia.download;

import java.util.Map;

/**
 * Describe: OkHttp请求对象
 */
public class RequestParams {

    public String url;
    /**
     * Null or empty means no extra headers; each entry becomes one request header.
     */
    public Map<String, String> headers;
    public String filePath;
    public DownloadListener listener;
    /**
     * When null, doRequest uses the URL as the key for cancellation.
     */
    public Object tag;

    public String getFilePath() {
        return filePath;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
