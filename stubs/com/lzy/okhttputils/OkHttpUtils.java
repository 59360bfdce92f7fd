// Stands in for the okhttputils HTTP helper library: entry point of a small client on okhttp3.
package com.lzy.okhttputils;

import com.lzy.okhttputils.request.PostRequest;

public class OkHttpUtils {

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
