/*
 * Shows a web page passed in by the caller inside a WebView, titles the screen from an integer
 * type, and sends the page's file-upload requests to a chooser activity. initView reads the url,
 * antype and Name extras, sets up the WebView and attaches WebChromeClientImpl. That client drives
 * the progress bar and starts the chooser. The chosen file comes back through onActivityResult,
 * which hands it to whichever pending callback field the chooser path stored: mUploadMessage for a
 * single Uri, or uploadMessage for a Uri array. The back key steps back through the page history
 * before it closes the screen.
 */
package com.example.administrator.mybikes.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.xutils.StatusBarUtils;

public class UserHelp_Activity extends AppCompatActivity {
    private WebView webview ;
    /**
     * Request code for the single-Uri chooser path started by the openFileChooser overloads; its
     * result goes to mUploadMessage.
     */
    private final static int FILECHOOSER_RESULTCODE = 2 ;
    /**
     * Pending single-file callback. Each openFileChooser overload sets it, and onActivityResult
     * clears it after delivering one value.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser. It holds at most one request and is
     * cleared once answered or when the chooser cannot start.
     */
    public ValueCallback<Uri[]> uploadMessage;
    /**
     * Kept distinct from FILECHOOSER_RESULTCODE so onActivityResult can tell which callback type a
     * result belongs to.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    ProgressBar mHelpProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_help_);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.baseColor);
        initView();
    }
    public void initView(){
        // A missing url extra gives null. A missing antype gives -1, which matches no branch
        // below, so the title keeps its layout text.
        String url = getIntent().getStringExtra("url");
       final int type = getIntent().getIntExtra("antype",-1);
        final String name = getIntent().getStringExtra("Name");
         webview = (WebView) findViewById(R.id.webview);
        FrameLayout userBack = (FrameLayout) findViewById(R.id.userBack);
        TextView userH_title = (TextView) findViewById(R.id.userH_title);
         mHelpProgressBar = (ProgressBar) findViewById(R.id.mHelpProgressBar);
        webview.requestFocusFromTouch();
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webSettings.setAppCacheEnabled(true);//是否使用缓存
        webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The page starts loading here for every type. Each matching branch below loads the same
        // url again and sets the title.
        webview.loadUrl(url);
        webview.requestFocus();
        // Without this client, progress updates and the page's file-input requests would not reach
        // this activity.
        WebChromeClient chromeClient = new WebChromeClientImpl();
        webview.setWebChromeClient(chromeClient);
        if (type ==1){
            webview.loadUrl(url);
            userH_title.setText("用户指南");
        }else if (type == 2){
            webview.loadUrl(url);
            userH_title.setText("客户服务");
        }
        else if (type == 3){
            webview.loadUrl(url);
            userH_title.setText("客户服务");
        }
        else if (type== 4){
            webview.loadUrl(url);
            userH_title.setText(name);
        }
        else if (type == 5){
            webview.loadUrl(url);
            userH_title.setText("活动公告");
        }
        else if (type == 6){
            webview.loadUrl(url);
            userH_title.setText("使用说明");
        }
        else if (type == 7){
            webview.loadUrl(url);
            userH_title.setText("规则解读");
        }
        else if (type == 8){
            webview.loadUrl(url);
            userH_title.setText("活动");
        }
        else if (type == 9){
            webview.loadUrl(url);
            userH_title.setText("活动公告");
        }
        else if (type == 10){
            webview.loadUrl(url);
            userH_title.setText("合作商家");
        }
        else if (type == 11){
            webview.loadUrl(url);
            userH_title.setText("活动公告");
        }


        userBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    public class WebChromeClientImpl extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {//载入进度改变而触发
            // Example: a value of 40 shows the bar at 40 and the next 100 hides it. A later load
            // that reports 10 makes the bar visible again.
            if (newProgress == 100) {//页面载入完毕,进度条gone掉
                mHelpProgressBar.setVisibility(View.GONE);
            } else {
                if (View.GONE == mHelpProgressBar.getVisibility()) {//开始载入页面ProgressBar Visibility变为VISIBLE
                    mHelpProgressBar.setVisibility(View.VISIBLE);
                }
                mHelpProgressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }


        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // A newer request replaces an unanswered one. The old callback gets null first so the
            // page is not left waiting on it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            // The intent is built from the page's file-input settings, such as its accepted types,
            // not from the fixed image type the older overloads use.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // Clearing the field and returning false tells the WebView that no chooser was
                // shown, so no callback stays pending here.
                uploadMessage = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result is sent as null, which still completes the page's request.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

        // On Lollipop and later, parseResult turns the result code and intent into a Uri array, or
        // into null when cancelled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                if (uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadMessage = null;
            }
        }
        else {
            // Below Lollipop, a FILECHOOSER_RESULTCODE result was already delivered and cleared by
            // the block above, so mUploadMessage is null here and this returns. Any other request
            // code shows the failure toast.
            if (requestCode == FILECHOOSER_RESULTCODE)
            {
                if (null == mUploadMessage)
                    return;
                Uri result = null;
                if (data != null && resultCode == RESULT_OK)
                {
                    result = data.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;

            }
            else {
                Toast.makeText(getBaseContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView history first. The default handling closes the activity
        // only when there is no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
