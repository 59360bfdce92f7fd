/*
 * Reacts to push-service broadcasts by action: registration, custom-message and unknown actions
 * are only logged, while received and opened notifications read a JSON extra carrying type and
 * orderid and open a screen for it. For type 1 or 2 both paths first stop tracing through
 * MyApplication.mClient with MainActivity.mTrace, then start Order_Payment or RoutDetail with
 * type, orderid and the whole push bundle. The opened path also sends type 3 to a link screen and
 * any other type to MainActivity; the received path acts only on types 1 and 2, and only when its
 * resolve check passes.
 */
package com.example.administrator.mybikes.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.administrator.mybikes.MainActivity;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.activity.Order_Payment;
import com.example.administrator.mybikes.activity.RoutDetail;
import com.example.administrator.mybikes.activity.UserHelp_Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "test";
    /**
     * Fetched on the first broadcast and kept for this receiver instance; nothing here reads it.
     */
    private NotificationManager nm;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        Log.i(TAG, "onReceive: "+intent.getAction());
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.i(TAG, "JPush用户注册成功");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "接受到推送下来的自定义消息");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.i(TAG, "接受到推送下来的通知");
            Intent intent1 = new Intent();
            intent1.setClassName("com.example.administrator.mybikes", "MainActivity");
            // The second setClassName replaces the first, so only the "CaptureActivity" component
            // is checked; if resolveActivity finds no match, nothing is launched for this
            // notification.
            intent1.setClassName("com.example.administrator.mybikes", "CaptureActivity");
            if (intent1.resolveActivity(context.getPackageManager()) != null) {
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                try {
                    JSONObject extrasJson = new JSONObject(extras);
                    // orderid is read before branching, so a payload missing either key throws
                    // JSONException here and only a stack trace is printed.
                    Integer type = extrasJson.getInt("type");
                    String orderid = extrasJson.getString("orderid");
                    Log.i(TAG, "orderid: "+orderid );
                    Log.i(TAG, "type: "+type );
                    if (type==1){
                        MyApplication.mClient.stopTrace( MainActivity.mTrace,null);

                        Intent mIntent = new Intent(context, Order_Payment.class);
                        mIntent.putExtra("type",type);
                        mIntent.putExtra("orderid",orderid);
                        // putExtras adds every push field from the bundle alongside type and
                        // orderid.
                        mIntent.putExtras(bundle);
                        // A receiver's context is not an Activity, so Android requires
                        // FLAG_ACTIVITY_NEW_TASK to start an activity from it.
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    }else if (type==2){
                        MyApplication.mClient.stopTrace( MainActivity.mTrace,null);
                        Intent mIntent = new Intent(context, RoutDetail.class);
                        mIntent.putExtra("type",type);
                        mIntent.putExtra("orderid",orderid);
                        mIntent.putExtras(bundle);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.i(TAG, "用户点击了通知");
            openNotification(context, bundle);
        } else {
            Log.i(TAG, "Unhandled intent - " + intent.getAction());
        }

    }


    /**
     * Runs when the user taps a notification. Example: extras {"type":1,"orderid":"42"} stop
     * tracing and open Order_Payment with orderid "42". Any exception, such as a missing key or
     * extras that are not JSON, is logged under TAG and nothing opens.
     */
    private void openNotification(Context context, Bundle bundle) {
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        try {
            JSONObject extrasJson = new JSONObject(extras);
            Integer type = extrasJson.getInt("type");
            String orderid = extrasJson.getString("orderid");

            Log.i(TAG, "orderid: "+orderid );
            Log.i(TAG, "type: "+type );
            if (type==1){
                MyApplication.mClient.stopTrace( MainActivity.mTrace,null);
                Intent mIntent = new Intent(context, Order_Payment.class);
                mIntent.putExtra("type",type);
                mIntent.putExtra("orderid",orderid);
                mIntent.putExtras(bundle);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }else if (type==2){
                MyApplication.mClient.stopTrace( MainActivity.mTrace,null);
                Intent mIntent = new Intent(context, RoutDetail.class);
                mIntent.putExtra("type",type);
                mIntent.putExtra("orderid",orderid);
                mIntent.putExtras(bundle);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }else if (type==3){

                // linkurl is needed only for type 3; if it is missing getString throws, and an
                // empty value opens nothing.
                String linkurl = extrasJson.getString("linkurl");

                Log.i(TAG, "linkurl: "+linkurl );
                if (!linkurl.equals("")){
                Intent mIntent = new Intent(context, UserHelp_Activity.class);
                mIntent.putExtra("antype",11);
                mIntent.putExtra("url",linkurl);
                mIntent.putExtras(bundle);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
                }
            }else{
                // Any type other than 1, 2 or 3 opens the main screen with the push bundle and
                // does not stop tracing.
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtras(bundle);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mIntent);
            }
        } catch (Exception e) {
            Log.i(TAG, "extras: " + e);
        }
    }
}
