/*
 * Shows msg as a short toast; call it from a thread with a looper.
 */
package com.example.administrator.mybikes.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
