/*
 * Shows a short toast with the given text; a single static call that keeps no state.
 */
package com.example.administrator.mybikes.Server;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper for trace messages.
 */
public class ViewUtil {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
