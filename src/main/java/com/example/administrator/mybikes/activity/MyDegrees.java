/*
 * Shows a modal loading dialog with a message and a rotating image, centred over a half-dimmed
 * background. show() builds a new dialog and keeps it and its context in static fields. stop()
 * dismisses whichever dialog show() created last, so each show must run before its stop, and a
 * second show replaces the reference to the first.
 */
package com.example.administrator.mybikes.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.mybikes.R;

public class MyDegrees extends Dialog {

    /**
     * Shared by all callers, so only the latest dialog can be reached through stop().
     */
    static MyDegrees dialog;
    static Context context1;


    public MyDegrees(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 利用Dialog，来打开显示进度条的dialog
     *
     * @param cancelable        是否能取消
     */
    public static MyDegrees show(Context context, CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        context1 = context;

        dialog = new MyDegrees(context, R.style.Custom_Progress);
        //设置显示的布局文件
        dialog.setContentView(R.layout.activity_my_degrees);
        dialog.findViewById(R.id.update_image).setVisibility(View.VISIBLE);
        TextView txt = (TextView) dialog.findViewById(R.id.message);
        txt.setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        //窗口居中
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        //背景变暗程度
        lp.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
        return dialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether focus is gained or lost, and restarts the rotation
        // each time with the context that show() saved.
        ImageView imageView = (ImageView) findViewById(R.id.update_image);
        Animation operatingAnim = AnimationUtils.loadAnimation(context1, R.anim.version_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        imageView.startAnimation(operatingAnim);
    }

    //关闭控件
    public static void stop() {
        dialog.dismiss();
    }
}
