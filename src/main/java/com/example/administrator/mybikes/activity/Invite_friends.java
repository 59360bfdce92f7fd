/*
 * The invite screen loads the user's invite text, invite code and share content from the
 * user_share endpoint as soon as it is created. The share button opens a bottom popup with five
 * targets: two WeChat scenes, QQ, QQ Zone and Weibo. Every target reads the same four fields
 * (title, description, image, url), which stay null until the server response has been parsed. The
 * three share-SDK platforms report back through one shared listener that shows a toast. WeChat is
 * sent directly through its own API instead, and it uses a local thumbnail rather than the image
 * URL.
 */
package com.example.administrator.mybikes.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//邀请好友: user.share 的邀请文字、邀请码和分享菜单 (与 RoutDetail 相同)
public class Invite_friends extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled by user_share from the response's "txt" and "code" values.
     */
    private TextView invite_txt, invite_code;
    private MyApplication mapp;
    /**
     * These four come from the response's "share" object and are read by each share method at
     * click time.
     */
    private String title;
    private String description;
    private String image;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        mapp = (MyApplication) getApplication();
        invite_txt = (TextView) findViewById(R.id.invite_txt);
        invite_code = (TextView) findViewById(R.id.invite_code);
        findViewById(R.id.invite_back).setOnClickListener(this);
        findViewById(R.id.invite_share).setOnClickListener(this);
        // Requested once per creation. A rotation or other recreation fetches the data again.
        user_share();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.invite_back:
                finish();
                break;
            case R.id.invite_share:
                showShare();
                break;
        }
    }

    /*--------------------获取分享数据-----------------------*/
    public void user_share() {
        // Reads the token saved by Login. It is null if the user never logged in.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.user_share).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                try {
                    // If any key is missing, JSONException stops at the first missing key. Fields
                    // set before it keep their new values, and the rest keep their earlier ones.
                    JSONObject js = new JSONObject(result);
                    invite_txt.setText(js.getString("txt"));
                    invite_code.setText("邀请码：" + js.getString("code"));
                    JSONObject ji = js.getJSONObject("share");
                    title = ji.getString("title");
                    description = ji.getString("description");
                    image = ji.getString("image");
                    url = ji.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //分享弹框
    public void showShare() {
        // The popup is rebuilt on every tap, so each open gets fresh listeners and a fresh window.
        View view = LayoutInflater.from(this).inflate(R.layout.rout_shall, null, false);
        PopupWindow popu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving the popup a background drawable, even a transparent one, together with focusable
        // and outside-touchable, lets a tap outside or the back key dismiss it.
        popu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popu.setFocusable(true);
        popu.setOutsideTouchable(true);
        popu.setAnimationStyle(R.style.popanim);
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sha_weixinhaoyou: wechat(SendMessageToWX.Req.WXSceneSession); break;
                    case R.id.sha_pengouquan: wechat(SendMessageToWX.Req.WXSceneTimeline); break;
                    case R.id.sha_qqhaoyou: qq(); break;
                    case R.id.sha_qqkongjian: qqzone(); break;
                    case R.id.sha_weibo: weibo(); break;
                }
            }
        };
        // Every target button gets the single dispatcher above, which maps its view id to a share
        // call.
        int[] ids = {R.id.sha_weixinhaoyou, R.id.sha_pengouquan, R.id.sha_qqhaoyou, R.id.sha_qqkongjian, R.id.sha_weibo};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(l);
        }
        // Anchored to the activity's root view and pinned to the bottom edge with no offset.
        popu.showAtLocation((View) findViewById(R.id.activity_invite_friends), Gravity.BOTTOM, 0, 0);
    }

    //分享结果提示 (同 RoutDetail)
    private final PlatformActionListener listener = new PlatformActionListener() {
        // Shows the failure toast with the Throwable appended after a line break.
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            Toast.makeText(Invite_friends.this, "分享失败\n" + arg2, Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            Toast.makeText(Invite_friends.this, "分享成功", Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onCancel(Platform arg0, int arg1) {
            Toast.makeText(Invite_friends.this, "您已取消分享", Toast.LENGTH_SHORT).show();
        }
    };

    /*----------------QQ空间-------------*/
    public void qqzone() {
        // QZone takes a title link (setTitleUrl) instead of a plain URL. The QQ and QZone builders
        // fill the same four fields.
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(description);
        sp.setImageUrl(image);
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(listener);
        qzone.share(sp);
    }

    /*-----QQ好友-----*/
    private void qq() {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(description);
        sp.setImageUrl(image);
        // Only QQ is looked up with the activity as context. The other two platforms use the
        // context-free lookup.
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.setPlatformActionListener(listener);
        qq.share(sp);
    }

    /*----------微博----------*/
    public void weibo() {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setTitle(title);
        sp.setImageUrl(image);
        // Weibo takes the link through setUrl rather than setTitleUrl.
        sp.setUrl(url);
        sp.setText(description);
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(listener);
        weibo.share(sp);
    }

    /*------------微信-------------*/
    private void wechat(int scene) {
        // Each call builds a new API object with this ID. Messages are sent under whichever app is
        // registered for it.
        String APP_ID = "YOUR_WECHAT_APP_ID";    // 微信平台上申请的
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        // If WeChat is not installed, only a toast is shown and no request is built.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject web = new WXWebpageObject();
            web.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(web);
            msg.title = title;
            msg.description = description;
            // The thumbnail is a bundled resource, not the server's image URL, so the WeChat card
            // looks the same whatever user_share returned.
            Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.sharebgicon);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as a transaction tag that is unique per
            // request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // WXSceneSession sends to a single chat; WXSceneTimeline posts to the user's feed, as
            // chosen in showShare.
            req.scene = scene;
            api.sendReq(req);
        }
    }
}
