// Stands in for the ShareSDK social sharing service: hands out the named platform.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(null, name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
