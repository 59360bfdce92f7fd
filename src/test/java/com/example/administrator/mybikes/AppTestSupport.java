package com.example.administrator.mybikes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/** Test helpers: the in-process replacement server, main-looper waits and server calls. */
public final class AppTestSupport {
    private static BackendServer server;
    private static final OkHttpClient client = new OkHttpClient();

    private AppTestSupport() {
    }

    /** Starts the server once and points the JVM proxy properties at it. */
    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        return server;
    }

    /** Idles the main looper until the condition holds, 15 s at most. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception ignored) {
                // not there yet
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Posts a form to the server as the app does (key, value, key, value...). */
    public static JSONObject post(String name, String... keyValues) throws Exception {
        server();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url("http://api.mobility.example/" + name).post(form.build()).build();
        return new JSONObject(client.newCall(request).execute().body().string());
    }

    /** Signs in through the server's SMS login and stores the token and login flag as the Login screen does. */
    public static String login(MyApplication app, String mobile) throws Exception {
        post("sms.send", "mobile", mobile, "cometype", "2");
        JSONObject answer = post("user.login", "mobile", mobile, "vercode", server().smsCode(mobile), "cometype", "2");
        String token = answer.getJSONObject("userinfo").getString("token");
        app.getSp().edit().putString("token", token).putBoolean("ischeckd", true).commit();
        return token;
    }
}
