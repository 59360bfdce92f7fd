package com.example.administrator.mybikes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttputils.request.PostRequest;

import it.sephiroth.android.library.picasso.Picasso;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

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

    /**
     * Ends a test with nothing of it in flight: idles the main looper until no call of the HTTP helper, no AsyncTask,
     * no Picasso load and no other thread running the app's code is left, so that no late answer reaches the next
     * test. Each test class calls it after each test.
     */
    public static void settle() {
        if (server != null) {
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        waitFor("the app's work in flight", () -> {
            OkHttpClient helper = (OkHttpClient) field(PostRequest.class, null, "CLIENT");
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return helper.dispatcher().runningCallsCount() + helper.dispatcher().queuedCallsCount() == 0
                    && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && picassoIdle() && noOtherThreadInAppCode()
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Cuts the app off from the server (true), as a lost network does, or joins it again (false). */
    public static void offline(boolean off) throws Exception {
        int port = server().getPort();
        if (off) {
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
        ((OkHttpClient) field(PostRequest.class, null, "CLIENT")).connectionPool().evictAll();
    }

    /**
     * No image is being fetched or waits in the batch for the main thread, and Picasso's dispatcher is parked with no
     * message due (a request it has not taken in yet is in no map, and a message still queued when the test ends is
     * dropped with the looper's reset, which would leave its image in the hunter map for good).
     */
    private static boolean picassoIdle() throws Exception {
        Object picasso = field(Picasso.class, null, "singleton");
        if (picasso == null) {
            return true;
        }
        Object dispatcher = field(Picasso.class, picasso, "dispatcher");
        Class<?> type = dispatcher.getClass();
        return ((Map<?, ?>) field(type, dispatcher, "hunterMap")).isEmpty()
                && ((List<?>) field(type, dispatcher, "batch")).isEmpty()
                && ((Thread) field(type, dispatcher, "dispatcherThread")).getState() != Thread.State.RUNNABLE
                && ((Handler) field(type, dispatcher, "handler")).getLooper().getQueue().isIdle();
    }

    /** No thread but this one has a frame of the app on its stack (the app's own threads, an AsyncTask starting). */
    private static boolean noOtherThreadInAppCode() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.example.administrator.mybikes.")) {
                    return false;
                }
            }
        }
        return true;
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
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
