// Stands in for the ShareSDK social sharing service: a platform whose share hands off to its client app,
// so without that app installed it reports the error the service gives.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        // The params are never read, and onCancel is never called. The real ShareSDK sends the
        // given URL, title, text and image to the platform, but this stub only reports completion
        // or a missing client.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (clientInstalled()) listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                else listener.onError(Platform.this, ACTION_SHARE, new Throwable(name + " client not installed"));
            }
        });
    }

    private boolean clientInstalled() {
        String pkg = "QQ".equals(name) || "QZone".equals(name) ? "com.tencent.mobileqq"
                : "SinaWeibo".equals(name) ? "com.sina.weibo"
                : "Wechat".equals(name) || "WechatMoments".equals(name) ? "com.tencent.mm" : null;
        try {
            Context c = context != null ? context
                    : (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            c.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) { // NameNotFoundException, or no context to ask
            return false;
        }
    }

    public static class ShareParams {
        private final HashMap<String, Object> values = new HashMap<>();

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }
    }
}
