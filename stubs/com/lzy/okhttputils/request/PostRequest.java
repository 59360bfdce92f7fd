// Stands in for the okhttputils HTTP helper library: a POST (form, or multipart when a File is given) run asynchronously on okhttp3.
package com.lzy.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Only String and File params are kept; the library's headers, tags and cache modes have no
 * counterpart here.
 */
public class PostRequest {
    // The default ProxySelector honours the JVM's http.proxyHost / http.proxyPort.
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest params(String key, String value) {
        if (value != null) params.put(key, value);
        return this;
    }

    public PostRequest params(String key, File file) {
        if (file != null) params.put(key, file);
        return this;
    }

    public void execute(final StringCallback callback) {
        final Request request = new Request.Builder().url(url).post(body()).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, request, call, null, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    deliver(callback, request, call, response, null, null);
                    return;
                }
                try {
                    deliver(callback, request, call, response, response.body().string(), null);
                } catch (IOException e) {
                    deliver(callback, request, call, response, null, e);
                }
            }
        });
    }

    private RequestBody body() {
        boolean multipart = false;
        for (Object v : params.values()) multipart |= v instanceof File;
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) form.add(e.getKey(), (String) e.getValue());
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() instanceof File) {
                File f = (File) e.getValue();
                String type = URLConnection.guessContentTypeFromName(f.getName());
                parts.addFormDataPart(e.getKey(), f.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), f));
            } else {
                parts.addFormDataPart(e.getKey(), (String) e.getValue());
            }
        }
        return parts.build();
    }

    private static void deliver(final StringCallback callback, final Request request, final Call call,
                                final Response response, final String body, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // isFromCache is always false here, as the stub keeps no response cache;
                // okhttputils can answer from its cache and then passes true.
                if (body != null) callback.onResponse(false, body, request, response);
                else callback.onError(false, call, response, error);
            }
        });
    }
}
