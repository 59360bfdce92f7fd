/*
 * Takes the bike deposit through Alipay or WeChat Pay. On creation it loads the deposit amount
 * from the config endpoint and asks the server for a deposit order for each payment type; the
 * replies fill orderstr or the WeChat fields. Clicking the rows or radio buttons sets payType, and
 * submit runs pay() or pwx() to match. The Alipay result returns through mHandler, which sets
 * result code 1 or 2 and closes the screen, except on "8000", where the screen stays open. The
 * WeChat path only sends the request, and its outcome is not read back in this class.
 */
package com.example.administrator.mybikes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.ZFB.PayResult;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Cash extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public static String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    public static String SELLER = "YOUR_ALIPAY_PARTNER_ID";
    public static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    public static String TRAORDER = "148791931181267";
    public static String NOTIFY;

    /**
     * Tags the Alipay result message posted to mHandler, and it is the only case handleMessage
     * acts on.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;
    /**
     * Both onClick and onCheckedChanged keep this in step with the checked button, and the submit
     * listener reads it.
     */
    private int payType = 1;//1.支付宝,2.微信
    private TextView cash_deposit,cash_deposit1;
    private Button c_submit;
    private RadioButton c_zfb,c_wx;
    private MyApplication mapp;
    private String token;
    /**
     * Filled from the "weixin" reply in user_deposit_create. Until then they are null, and pwx
     * copies them into the request as they are.
     */
    public String appid, noncestr, prepayid, partnerid, sign, timestamp;
    /**
     * orderstr holds the "msg" of a successful "alipay" reply, and pay() hands it to PayTask.
     */
    public String orderstr,subject,body,totalFee;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(Cash.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // Codes 1 (paid) and 2 (failed) reach the activity that started this one
                        // for a result.
                        setResult(1);
                        finish();
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(Cash.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(Cash.this, "支付失败", Toast.LENGTH_SHORT).show();
                            setResult(2);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);//设置状态栏颜色

        mapp=(MyApplication) getApplication();
        token=mapp.getSp().getString("token",null);
        // Created with no app id. The id from the server reply is registered later through
        // registerApp.
        api= WXAPIFactory.createWXAPI(this,null);
        config_get();
        initView();//获取控件，绑定监听
        // Both orders are fetched up front. Until the matching response arrives, or when it fails,
        // orderstr and the WeChat fields stay null.
        user_deposit_create(token,"weixin");
        user_deposit_create(token,"alipay");
    }
    public void initView() {
        FrameLayout cash_back=(FrameLayout) findViewById(R.id.cash_back);
        cash_deposit=(TextView) findViewById(R.id.cash_deposit);
        cash_deposit1=(TextView) findViewById(R.id.cash_deposit1);
        c_zfb=(RadioButton) findViewById(R.id.c_zfb);
        // Matches the initial payType of 1. The checked-change listeners are attached only
        // afterwards, so this call triggers no callback.
        c_zfb.setChecked(true);//默认支付宝
        c_wx=(RadioButton) findViewById(R.id.c_wx);
        c_submit=(Button) findViewById(R.id.c_submit);
        LinearLayout mZfb=(LinearLayout) findViewById(R.id.mZfb);
        LinearLayout mWx=(LinearLayout) findViewById(R.id.mWx);

        c_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType==1){
                    pay();
                }else{
                    // Records pay type 1 on the shared application object before the WeChat
                    // request goes out.
                    mapp.setPayType(1);
                    pwx();
                }
            }
        });


        // Checking either button makes onCheckedChanged clear the other, so at most one stays
        // checked.
        c_zfb.setOnCheckedChangeListener(this);
        c_wx.setOnCheckedChangeListener(this);

        cash_back.setOnClickListener(this);
        mZfb.setOnClickListener(this);
        mWx.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch(id){
            case R.id.cash_back:
                finish();
                break;
            // Tapping a row sets payType and flips both buttons. The setChecked(true) call also
            // fires onCheckedChanged, which sets the same payType again.
            case R.id.mZfb:
                payType=1;
                c_wx.setChecked(false);
                c_zfb.setChecked(true);
                break;
            case R.id.mWx:
                payType=2;
                c_zfb.setChecked(false);
                c_wx.setChecked(true);
                break;
        }
    }


    /**
     * PayTask.pay blocks until the user finishes, so it runs on its own thread and reports back
     * through mHandler. Without an order string from the alipay reply it only shows a toast.
     */
    public void pay(){
        if (orderstr == null) {
            ToastUtil.s(this, "未获取到支付信息");
            return;
        }
        //支付宝
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(Cash.this);
                // Blocks the worker thread until the Alipay flow returns its raw result string.
                String result = alipay.pay(orderstr,true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result to the main thread, because the UI may not be touched from this
                // thread.
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    //微信
    public void pwx(){
        // If WeChat is missing, nothing is sent. Otherwise the request is built from whatever the
        // "weixin" reply has stored so far.
        if (!api.isWXAppInstalled()) {
            ToastUtil.s(this,"您还未安装微信客户端");
        } else {
            PayReq req = new PayReq();
            req.appId   = appid;
            req.partnerId   = partnerid;
            req.prepayId    = prepayid;
            req.nonceStr    = noncestr;
            req.timeStamp   = timestamp;
            // The fixed package value that WeChat app payment uses.
            req.packageValue = "Sign=WXPay";
            req.sign = sign;
            api.sendReq(req);
        }


    }

    //获取全局变量
    public void config_get(){
        // Reads configs.deposit as text. For a deposit of "99", the labels show "￥ 99" and the
        // sentence that quotes 99 yuan. A JSON error is only printed, and the labels keep their
        // layout text.
        OkHttpUtils.post(BaseUrl.Url_config_get).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                Log.i("test","全局变量接口信息: "+s);
                try {
                    JSONObject jo=new JSONObject(s);
                    JSONObject configs=jo.getJSONObject("configs");
                    String deposit = configs.getString("deposit");
                        cash_deposit.setText("￥ "+deposit);
                    cash_deposit1.setText("骑行乐拜单车必须支付"+deposit+"元押金，押金可退还。");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //支付宝微信请求
    public void user_deposit_create(String token, final String type){

        // Called once per payment type. Both calls share the same endpoint, token and cometype
        // "2", and differ only in the payment value, which also picks the branch below.
        OkHttpUtils.post(BaseUrl.Url_user_deposit_create).params("token", token).params("payment", type).params("cometype", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject js=new JSONObject(s);
                            // For alipay, "msg" is the whole order string passed to PayTask.pay.
                            // For weixin, it is the prepay id. A failure status goes to the last
                            // branch, which shows msg.
                            if(type.equals("alipay") && js.getString("status").equals("1")){
                                orderstr=js.getString("msg");
                            }else if(type.equals("weixin") && js.getString("status").equals("1")){
                                prepayid=js.getString("msg");
                                JSONObject jo=js.getJSONObject("payinfo");
                                appid=jo.getString("appid");
                                partnerid=jo.getString("partnerid");
                                noncestr=jo.getString("noncestr");
                                timestamp=jo.getString("timestamp");
                                sign=jo.getString("sign");
                                // Needed before sendReq, because the api was created without an
                                // app id.
                                api.registerApp(appid);
                            }else{
                                // A status other than "0" or "1" falls through here silently. For
                                // example, {"status":"0","msg":"…"} shows that msg as a toast.
                                if (js.getString("status").equals("0")){
                                    String msg=js.getString("msg");
                                    Toast.makeText(Cash.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Only the default handling runs. A failed "alipay" request leaves
                        // orderstr null, so submit then shows the missing-info toast.
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id=compoundButton.getId();
        switch (id){
            case R.id.c_zfb:
                if(isChecked){
                    payType=1;
                    uncheck(c_wx);
                }
                break;
            case R.id.c_wx:
                if(isChecked){
                    payType=2;
                    uncheck(c_zfb);
                }
                break;
        }
    }
    public void uncheck(RadioButton one){
        one.setChecked(false);
    }
}
