/*
 * Shows the details of one bike-rental order and lets the user pay it by Alipay, WeChat Pay or
 * cash. On create it reads the order id from the intent, fills the text views from an
 * order-details request, and posts one payment request per online channel so their signing data is
 * stored in fields. The radio listeners keep only one method checked and record it in payType,
 * which the pay button reads to choose pay(), pwx() or a cash request. Alipay runs on a worker
 * thread and returns its result string through mHandler, which closes the screen with result code
 * 1 on success or 2 on failure. Every request carries the login token kept in the application's
 * shared preferences.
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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.mybikes.ITem.Trip_item;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.ZFB.PayResult;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付
 */

public class Order_Payment extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
    /**
     * Payment method choices; onCheckedChanged unchecks the other two whenever one becomes
     * checked.
     */
    private RadioButton Order_zfb,Order_wx,Order_cash;
    /**
     * Chosen method: 1 Alipay, 2 WeChat, 3 cash. Starts at 1 to match the Alipay button checked in
     * initView.
     */
    private int payType=1;
    private TextView mobile_order,cost_money,usetime,etime;
    private Trip_item trip_item;
    private IWXAPI api;
    private Button pay_yes;
    /**
     * Order id taken from the intent; sent with the details request and with every payment
     * request.
     */
    private String orderid;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order__payment);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.baseColor);
        // The trip item arrives under the intent key "item" and the order id under "orderid".
        trip_item= (Trip_item) getIntent().getSerializableExtra("item");
        orderid =getIntent().getStringExtra("orderid");
        myApplication= (MyApplication) getApplication();
        initView();
        // Runs after initView so the text views already exist when the reply fills them.
        order_info(orderid);
    }
//控件初始化
    public void initView() {
        // The loading dialog stays up until order_info gets a reply or an error, both of which
        // call MyDegrees.stop.
        MyDegrees.show(this,"正在加载数据...",false,null);
        // The app id is not known yet; order_pay registers it with this object once the WeChat
        // reply arrives.
        api= WXAPIFactory.createWXAPI(this,null);

        Order_zfb= (RadioButton) findViewById(R.id.Order_zfb);
        Order_wx= (RadioButton) findViewById(R.id.Order_wx);
        Order_cash= (RadioButton) findViewById(R.id.Order_cash);
        // This runs before the listeners are attached, so onCheckedChanged is not called here.
        // payType keeps its initial value of 1.
        Order_zfb.setChecked(true);

        mobile_order= (TextView) findViewById(R.id.mobile_order);
        cost_money= (TextView) findViewById(R.id.cost_money);
        usetime= (TextView) findViewById(R.id.usetime);
        etime= (TextView) findViewById(R.id.etime);
        pay_yes= (Button) findViewById(R.id.pay_yes);
        FrameLayout order_backs= (FrameLayout) findViewById(R.id.order_backs);

        // Both Alipay and WeChat orders are requested up front so their data is ready before the
        // user taps pay. Tapping Alipay pay before its reply arrives only shows a toast; WeChat
        // would get null fields.
        order_pay("alipay");
        order_pay("weixin");
        Order_zfb.setOnCheckedChangeListener(this);
        Order_wx.setOnCheckedChangeListener(this);
        Order_cash.setOnCheckedChangeListener(this);
        pay_yes.setOnClickListener(this);
        order_backs.setOnClickListener(this);
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id=compoundButton.getId();
        switch (id){
            case R.id.Order_zfb:
                if (b){
                    payType=1;
                    Order_wx.setChecked(false);
                    Order_cash.setChecked(false);
                }
                break;
            case R.id.Order_wx:
                if (b){
                    payType=2;
                    Order_zfb.setChecked(false);
                    Order_cash.setChecked(false);
                }
                break;
            case R.id.Order_cash:
                if (b){
                    payType=3;
                    Order_zfb.setChecked(false);
                    Order_wx.setChecked(false);
                }
                break;
        }
    }

    //支付宝的支付信息
   private String orderstr;
    private static final int SDK_PAY_FLAG=1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler=new Handler(){
        @SuppressWarnings("unused")
        public void handleMessage(android.os.Message msg){
           switch (msg.what){
               case SDK_PAY_FLAG:{
                   @SuppressWarnings("unchecked")
                   PayResult payResult= new PayResult((String) msg.obj);
                   String result=payResult.getResult();
                   String resultStatus =payResult.getResultStatus();
                   //判断resultStatus为9000表示支付成功
                   if (TextUtils.equals(resultStatus,"9000")){
                       Toast.makeText(Order_Payment.this, "支付成功", Toast.LENGTH_SHORT).show();
                       setResult(1);
                       finish();
                   }else{
                       // 8000表示支付结果确认中
                       if (TextUtils.equals(resultStatus,"8000")){
                           Toast.makeText(Order_Payment.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                       }else {
                           //其余值就不是支付成功了
                           Toast.makeText(Order_Payment.this, "支付失败", Toast.LENGTH_SHORT).show();
                           setResult(2);
                           finish();
                       }
                   }
                   break;
                    }
               default:
                   break;
                }
            }
    };
    //支付宝支付
    public void pay(){
        if (orderstr == null) {
            ToastUtil.s(this, "未获取到支付信息");
            return;
        }
        // PayTask.pay blocks until the user finishes in the Alipay flow, so it runs off the main
        // thread and hands the raw result string back through mHandler.
        Runnable payRunnable=new Runnable() {
            @Override
            public void run() {
                // 构造payTask对象
                PayTask alipay=new PayTask(Order_Payment.this);
                // 调用支付接口，获取支付结果
                String result=alipay.pay(orderstr,true);

                Message msg=new Message();
                msg.what=SDK_PAY_FLAG;
                msg.obj=result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread =new Thread(payRunnable);
        payThread.start();
    }

    //微信支付的信息.
    private String partnerid,prepayid,noncestr,timestamp,sign,appid;
    //微信支付(直接调用第三方即可)
    public void pwx(){
        if (!api.isWXAppInstalled()){
            ToastUtil.s(this,"您还未安装微信客户端");
        }else {
            PayReq req=new PayReq();
            req.appId = appid;			// 微信开放平台审核通过的应用APPID
            req.partnerId = partnerid;			// 微信支付分配的商户号
            req.prepayId = prepayid;				// 预支付订单号，app服务器调用“统一下单”接口获取
            req.nonceStr = noncestr;		// 随机字符串，由服务器生成
            req.timeStamp = timestamp;			// 时间戳
            // WeChat Pay app requests use the fixed package value "Sign=WXPay"; the other fields
            // come from the server.
            req.packageValue = "Sign=WXPay";
            req.sign =sign;
            // The payment outcome is not delivered back to this activity's code; onClick stores a
            // pay type in the application before calling this.
            api.sendReq(req);
        }
    }
    //订单详情请求
    public void order_info(String orderid){
        // If no token was saved the value is null and is sent as it is.
        String token =myApplication.getSp().getString("token",null);
        PostRequest postRequest = OkHttpUtils.post(BaseUrl.order_info)
                .params("token", token)
                .params("orderid",orderid);
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test","订单详情order: "+ s);
                try {
                    JSONObject js=new JSONObject(s);
                    String status= js.getString("status");
                    // Only status "1" fills the views; any other status leaves them as laid out,
                    // though the dialog is still stopped below.
                    if (status.equals("1")){
                        JSONObject jo=js.getJSONObject("info");
                       String status1=jo.getString("status");
                        String bikenumber=jo.getString("bikenumber");
                        String stime= jo.getString("stime");
                        String duration= jo.getString("usetime");
                        String total= jo.getString("total");

                        mobile_order.setText("单车编号:"+bikenumber);
                        // An empty use time in the order shows the duration as unknown.
                        if (duration.equals("")){
                            usetime.setText("使用时长：未知");
                        }else {
                            usetime.setText("使用时长：" + duration);
                        }
                        etime.setText("租车时间："+stime);
                        // For example a total of "3.5" shows as 应付费用：3.5元.
                        cost_money.setText("应付费用："+total+"元");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the dialog is stopped even when the reply cannot be parsed.
                MyDegrees.stop();
            }
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                ToastUtil.s(Order_Payment.this,"网络错误,请检查网络设置");
                MyDegrees.stop();
            }
        });
    }
    /**
     * type is "alipay", "weixin" or "cash". Each value reads a different shape from the reply; a
     * failure status for any of them shows msg in the last branch.
     */
    public void order_pay(final String type){
        String token =myApplication.getSp().getString("token",null);
        PostRequest postRequest = OkHttpUtils.post(BaseUrl.order_pay)
                .params("token", token)
                .params("orderid",orderid)
                .params("payment",type);
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test","订单支付: "+ s);
                try {
                    JSONObject js=new JSONObject(s);

                    // getInt throws if "status" is missing; the catch below then leaves the
                    // payment fields unset.
                    if (type.equals("alipay") && js.getInt("status")==1){
                        // For Alipay the "msg" field carries the whole order string later passed
                        // to PayTask.pay.
                        orderstr=js.getString("msg");
                    }else  if (type.equals("weixin") && js.getInt("status")==1){
                        // For WeChat "msg" holds the prepay id, and the remaining signing fields
                        // sit in the "payinfo" object.
                        prepayid =js.getString("msg");
                        JSONObject jo=js.getJSONObject("payinfo");
                        appid=jo.getString("appid");
                        partnerid=jo.getString("partnerid");
                        noncestr=jo.getString("noncestr");
                        timestamp=jo.getString("timestamp");
                        sign=jo.getString("sign");
                        // Registers the app id from the reply so pwx can send a request through
                        // api.
                        api.registerApp(appid);
                    }else {
                        // Reached for cash replies and for any failed status; on success only cash
                        // reaches the toast-and-finish path.
                        String msg =js.getString("msg");
                        if (js.getInt("status")==1) {
                            Toast.makeText(Order_Payment.this, "支付成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(Order_Payment.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.pay_yes:{
                if (payType == 1) {
                   pay();
                } else if (payType == 2) {
                    // Records the WeChat pay type in the application before the request is sent.
                    myApplication.setPayType(1);
                    pwx();
                } else if (payType == 3) {
                    // Cash has no client SDK; the server request decides, and its reply is handled
                    // in the last branch of order_pay.
                    order_pay("cash");
                }
                break;
            }
            case R.id.order_backs:
                finish();
                break;
        }
    }
}
