/*
 * Shows an H5 page in a WebView. initView configures the view, then Config fetches the server
 * config and loads one of two URLs with the stored token appended. The type extra 2 picks
 * h5_exchange_home and also changes the title; any other value picks h5_activity_list.
 * WebChromeClientImpl drives the progress bar as pages load, and the back key walks the WebView
 * history before leaving.
 */
package com.example.administrator.mybikes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.mybikes.Adapter.Guide_Adapter4;
import com.example.administrator.mybikes.ITem.Guide_item4;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.MyListView;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AfficheActivity extends AppCompatActivity {

    private Guide_Adapter4 adapter4;
    private ArrayList<Guide_item4> arrayList = new ArrayList<>();
    private PullToRefreshScrollView aa_ScrollView;
    private MyListView aa_listview;
    private int page = 2;
    private LinearLayout aa_nulls;
    WebView mWebview;
    ProgressBar myProgressBar;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiche);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.baseColor);
        initView();
    }

    public void initView(){
        myApplication= (MyApplication) getApplication();
         // The value is -1 when the extra is missing, which takes the activity-list branch like
         // any value other than 2.
         int type=getIntent().getIntExtra("type",-1);
        TextView mTitles=(TextView)findViewById(R.id.mTitles);
        myProgressBar=(ProgressBar)findViewById(R.id.myProgressBar);
        if(type==2)
        {
            mTitles.setText("积分商城");
        }
        FrameLayout aa_news = (FrameLayout)findViewById(R.id.aa_news);
        mWebview=(WebView)findViewById(R.id.mWebview);

        mWebview.requestFocusFromTouch();
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setBuiltInZoomControls (true); // 设置显示缩放按钮
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Config is asynchronous. The URL loads only when the config response arrives, so the view
        // stays blank until then.
        Config(type);
        mWebview.requestFocus();
        WebChromeClient chromeClient=new WebChromeClientImpl();
        mWebview.setWebChromeClient(chromeClient);
        // Links open inside this view, so its history is there for the back key.
        mWebview.setWebViewClient(new WebViewClient());

        aa_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfficheActivity.this.finish();
            }
        });
    }

    public void Config(final  int type)
    {
        // Both URL fields are read before the branch, so a missing key for either one throws, and
        // nothing loads.
        OkHttpUtils.post(BaseUrl.Url_config_get).execute(new StringCallback() {
            @Override
            public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject  js=new JSONObject(s);
                    JSONObject configs=js.getJSONObject("configs");
                    String h5_activity_list=configs.getString("h5_activity_list");
                    String h5_exchange_home=configs.getString("h5_exchange_home");
                    if(type==2)
                    {
                        // The token is concatenated straight onto the configured URL: base U and
                        // token abc load Uabc. With no stored token, the text null is appended.
                        mWebview.loadUrl(h5_exchange_home+myApplication.getSp().getString("token",null));
                    }else
                    {
                        mWebview.loadUrl(h5_activity_list+myApplication.getSp().getString("token",null));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    public  class WebChromeClientImpl extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar hides. Any lower value shows it again and sets its progress, so each
            // new page load brings the bar back.
            if (newProgress == 100)
            {
                myProgressBar.setVisibility(View.GONE);
            }
            else
            {
                if (myProgressBar.getVisibility() == View.GONE)
                {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 覆盖默认的后退功能
        boolean result;
        // Back steps through the WebView history first. Only when there is no history left does
        // the default handling close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();// 返回前一个页面
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
