// Stands in for the okhttputils HTTP helper library: callback that receives a response body as text on the main thread.
package com.lzy.okhttputils.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StringCallback {

    public abstract void onResponse(boolean isFromCache, String s, Request request, Response response);

    public void onError(boolean isFromCache, Call call, Response response, Exception e) {
    }
}
