/*
 * Sends GET, JSON POST and file upload requests through OkHttp, rewriting each url to the
 * configured server and reporting the outcome to a Callback. Every request goes through request,
 * which builds a fresh client, enqueues the call, resends failed calls after a two-second delay
 * until the retry budget is spent, and delivers either the response body or the last error.
 */
package cn.fenbedex.lib.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okio.BufferedSink;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    /**
     * Content type for post bodies, JSON encoded as UTF-8.
     */
    public static final MediaType JSON_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Zero retries: one attempt, then any failure is delivered.
     */
    public static void get(String url, Callback callback) {
        get(url, 0, callback);
    }

    public static void get(String url, int retryTime, Callback callback) {
        Request request = new Request.Builder()
                .url(serverUrl(url))
                .build();
        request(request, retryTime, callback);
    }

    public static void post(String url, String json, Callback callback) {
        post(url, json, 0, callback);
    }

    public static void post(String url, String json, int retryTime, Callback callback) {
        RequestBody body = RequestBody.create(JSON_TYPE, json);
        Request request = new Request.Builder()
                .url(serverUrl(url))
                .post(body)
                .build();
        request(request, retryTime, callback);

    }

    /**
     * Posts the file at path as the request body, telling listener how much of it was sent.
     */
    public static void upload(String url, String path, final UploadListener listener, Callback callback) {
        final File file = new File(path);
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Try-with-resources closes the file even when writing to the sink fails.
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[2048];
                    long sent = 0;
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        sink.write(buffer, 0, n);
                        sent += n;
                        // For a 5000-byte file, reads of 2048, 2048 and 904 bytes report 0.4096,
                        // 0.8192 and 1.0.
                        listener.onProgress(sent * 1.0 / file.length());
                    }
                }
            }
        };
        // Uploads are never retried.
        request(new Request.Builder().url(serverUrl(url)).post(body).build(), 0, callback);
    }

    /**
     * The app's server is the one named by the system property duitu.server when it is set: the
     * url keeps its path and query, on that scheme, host and port.
     */
    static String serverUrl(String url) {
        String server = System.getProperty("duitu.server");
        HttpUrl from = HttpUrl.parse(url);
        HttpUrl to = server == null ? null : HttpUrl.parse(server);
        // If either url fails to parse, the url is used as given.
        if (from == null || to == null) {
            return url;
        }
        return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    // retryTime 小于 0 时无限重试
    private static void request(final Request request, final int retryTime, final Callback callback) {
        // Each call builds its own client: 10 seconds to connect, up to 120 seconds per read.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
        // A Holder lets the anonymous callback count attempts through a final local; the same
        // callback object is reused on every retry, so the count carries across them.
        final Holder<Integer> retries = new Holder<>();
        retries.value = 0;
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // With retryTime 2 the request is attempted three times: the first two failures
                // raise the count to 1 and 2, and the third fails this check and is delivered.
                if (retryTime < 0 || retries.value < retryTime) {
                    retries.value += 1;
                    Log.d("HttpUtils", "重试。。");
                    final okhttp3.Callback self = this;
                    // The delay is timed on the main thread's looper, and the new call is enqueued
                    // from there.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            client.newCall(request).enqueue(self);
                        }
                    }, 2000);
                    return;
                }
                // The failure is delivered once, after the last attempt.
                deliver(e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response, whatever its HTTP status, is delivered as a body string with a
                // null exception.
                deliver(null, response.body().string());
            }

            // Runs on the thread OkHttp uses for its callbacks, not the main thread; a null
            // callback drops the result.
            private void deliver(final Exception e, final String body) {
                if (callback == null) {
                    return;
                }
                callback.onResult(e, body);
            }
        });
    }

    public interface Callback {

        void onResult(Exception e, String body);
    }

    public interface UploadListener {

        void onProgress(double progress);
    }

}
