/*
 * Shows the detail page of one announcement and lets the user share it. The actId from the
 * launching intent is posted to the info endpoint. The reply gives the URL loaded into the
 * WebView, the title text, and four share_* fields. showShare opens a bottom popup whose five
 * buttons each start a ShareSDK share (WeChat friend, WeChat Moments, QQ, QZone, Weibo) built from
 * those fields. WebChromeClientImpl drives the progress bar, and the back key walks the WebView
 * history before leaving.
 */
package com.example.administrator.mybikes.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//公告 详情
public class AfficheActivity2 extends AppCompatActivity  {

    WebView mWebview;
    TextView mTitles;
    ProgressBar myProgressBar;//  进度条

    /**
     * These four are filled only when the info reply is parsed; until then they stay null, and a
     * share started earlier carries null values.
     */
    String share_title;  //分享标题
    String share_desc;   //分享内容
    String share_picurl; //分享图片
    String share_url;    //分享连接
    private MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiche2);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        initView();








    }

    public  void  initView(){
        myApplication = (MyApplication) this.getApplication();
        mTitles = (TextView) findViewById(R.id.mTitles1);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        FrameLayout aa_news = (FrameLayout) findViewById(R.id.aa_news);
        TextView mShare_text = (TextView) findViewById(R.id.mShare_text);
        mWebview = (WebView) findViewById(R.id.mWebview);
        mWebview.requestFocusFromTouch();
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true); //是否可访问Content Provider的资源，默认值 true
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true); //和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
       // A missing extra gives -1, which is still sent as act_id "-1".
       int actId= getIntent().getIntExtra("actId",-1);
       article_activity_info(actId);
       mWebview.requestFocus();
       WebChromeClient chromeClient=  new WebChromeClientImpl();
        mWebview.setWebChromeClient(chromeClient);
        mShare_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare();

            }
        });
        aa_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //公告活动 详情
    public void article_activity_info(Integer actId){
        // The token defaults to an empty string, as on the list screen.
        String  token = myApplication.getSp().getString("token", "");
        OkHttpUtils.post(BaseUrl.article_activity_info)
                .params("token",token)
                .params("act_id",actId.toString())
                .execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                Log.i("test", "info: " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Keys are read in order and any missing one throws. Because loadUrl and
                    // setText come after all five reads, a reply lacking e.g. share_url loads no
                    // page and sets no title, and later share fields stay unset.
                    JSONObject js = object.getJSONObject("info");
                    String web_url= js.getString("web_url");
                    share_title= js.getString("share_title");
                    share_desc= js.getString("share_desc");
                    share_picurl= js.getString("share_picurl");
                    share_url= js.getString("share_url");
                    mWebview.loadUrl(web_url);
                    mTitles.setText(share_title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //分享
    public void showShare(){
        // Inflated with no parent; the popup spans the full width and wraps its content height.
        View view  = LayoutInflater.from(this).inflate(R.layout.rout_shall, null, false);
        final PopupWindow  popu = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it; focusable lets it receive key events.
        popu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popu.setFocusable(true);

        popu.setOutsideTouchable(true);
        popu.setAnimationStyle(R.style.popanim);
        TextView sha_weixinhaoyou = (TextView) view.findViewById(R.id.sha_weixinhaoyou);
        TextView  sha_pengouquan= (TextView) view.findViewById(R.id.sha_pengouquan);
        TextView  sha_qqhaoyou= (TextView) view.findViewById(R.id.sha_qqhaoyou);
        TextView  sha_qqkongjian= (TextView) view.findViewById(R.id.sha_qqkongjian);
        TextView  sha_weibo= (TextView) view.findViewById(R.id.sha_weibo);
        // Dims the activity to 60% opacity while the popup is shown. onDismiss restores full
        // opacity on every dismissal, whether from a button or an outside touch.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        popu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);

            }
        });
        sha_weixinhaoyou.setOnClickListener(new View.OnClickListener() {//微信好友
            @Override
            public void onClick(View view) {
                // Each button starts its share and then dismisses the popup; the share result
                // arrives later through that platform's listener as a toast.
                wx();
                popu.dismiss();
            }
        });
        sha_pengouquan.setOnClickListener(new View.OnClickListener() {//朋友圈
            @Override
            public void onClick(View view) {
                wxmsg();
                popu.dismiss();
            }
        });

        sha_qqhaoyou.setOnClickListener(new View.OnClickListener() {//QQ好友
            @Override
            public void onClick(View view) {
                qq();
                popu.dismiss();
            }
        });
        sha_qqkongjian.setOnClickListener(new View.OnClickListener() {//QQ空间
            @Override
            public void onClick(View view) {
                qqzone();
                popu.dismiss();
            }
        });
        sha_weibo.setOnClickListener(new View.OnClickListener() {//微博
            @Override
            public void onClick(View view) {
                weibo();
                popu.dismiss();
            }
        });
        // Anchored to the activity's root view and placed at the bottom edge with no offset.
        popu.showAtLocation(((View) findViewById(R.id.activity_affiche2)), Gravity.BOTTOM, 0, 0);
    }

    //QQ空间

    public void qqzone() {
        // QZone and QQ take the link through setTitleUrl, while Weibo uses setUrl and the WeChat
        // methods use setUrl with SHARE_WEBPAGE.
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(share_title);
        sp.setTitleUrl(share_url); // 标题的超链接
        sp.setText(share_desc);
        sp.setImageUrl(share_picurl);

        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                // The QQ, QZone and Weibo error toasts append the Throwable's text; the WeChat
                // listeners show a fixed message.
                Toast.makeText(AfficheActivity2.this, "分享失败\n" + arg2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                Toast.makeText(AfficheActivity2.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(AfficheActivity2.this, "您已取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        qzone.share(sp);
    }

    //QQ好友
    private void qq() {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(share_title);
        sp.setTitleUrl(share_url); // 标题的超链接
        sp.setText(share_desc);
        sp.setImageUrl(share_picurl);

        // Unlike the other platforms, QQ is looked up with this activity passed as context.
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(AfficheActivity2.this, "分享失败\n" + arg2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                Toast.makeText(AfficheActivity2.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(AfficheActivity2.this, "您已取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        qq.share(sp);

    }
    //微博
    public void weibo() {
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setTitle(share_title);
        sp.setImageUrl(share_picurl);
        sp.setUrl(share_url);
        sp.setText(share_desc);

        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(AfficheActivity2.this, "分享失败\n" + arg2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                Toast.makeText(AfficheActivity2.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(AfficheActivity2.this, "您已取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        weibo.share(sp);
    }

    // 微信好友  sharesdk 分享
    public void wx() {
        // Uses generic Platform.ShareParams with SHARE_WEBPAGE, so share_url becomes the shared
        // link and share_picurl its thumbnail.
        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setUrl(share_url);
        shareParams.setText(share_desc);
        shareParams.setTitle(share_title);
        shareParams.setImageUrl(share_picurl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(AfficheActivity2.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(AfficheActivity2.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(AfficheActivity2.this, "您取消了分享", Toast.LENGTH_SHORT).show();
            }
        });
        platform.share(shareParams);
    }

    // 微信朋友圈 sharesdk 分享
    public void wxmsg() {
        // Same parameters as wx, sent to WechatMoments instead of Wechat.
        Platform platform = ShareSDK.getPlatform(WechatMoments.NAME);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setUrl(share_url);
        shareParams.setText(share_desc);
        shareParams.setTitle(share_title);
        shareParams.setImageUrl(share_picurl);
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(AfficheActivity2.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(AfficheActivity2.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(AfficheActivity2.this, "您取消了分享", Toast.LENGTH_SHORT).show();
            }
        });
        platform.share(shareParams);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps one page back and consumes the event.
        // Otherwise the default handling runs, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Hooked in initView to mirror page-load progress on myProgressBar.
     */
    public class WebChromeClientImpl extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Example: progress 30 shows the bar if it was hidden and sets it to 30; 100 hides it;
            // a later load reporting 10 shows it again.
            if (newProgress == 100) {
                myProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            }
            else {
                if (View.GONE == myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                myProgressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
