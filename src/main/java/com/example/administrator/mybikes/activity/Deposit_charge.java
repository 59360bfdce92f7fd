/*
 * Shows the deposit amount and lets the user pay it with Alipay or WeChat. config_get fills the
 * amount label, and init sends one order request per payment type; the replies fill orderstr or
 * the WeChat request fields. The user picks a method with the rows or the radio buttons, which
 * keep payType in step. The charge button then calls pay() or pwx(). pay() runs Alipay on a worker
 * thread and posts the raw result to mHandler, which turns it into a toast and an activity result.
 */
package com.example.administrator.mybikes.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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

public class Deposit_charge extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private RadioButton depo_zfb;
    private RadioButton depo_wx;
    /**
     * Tag carried in msg.what so that mHandler knows the message holds an Alipay result string.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Stays null until the "alipay" order reply comes back with status "1"; pay() refuses to start
     * while it is null.
     */
    private String orderstr;
    //支付宝1，微信2
    private int payType = 1;
    private MyApplication myApplication;
    private TextView chearge_money;
    /**
     * Created in init. It is registered with the appid from the "weixin" order reply before pwx
     * can send a useful request.
     */
    private IWXAPI api;
    /**
     * appid, partnerid, prepayid, noncestr, sign and timestamp are filled together by one "weixin"
     * reply, and pwx copies all of them into a PayReq.
     */
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String sign;
    private String timestamp;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string from PayTask.pay; only the status code
                    // decides the branch below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(Deposit_charge.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // The caller gets result 1 on success and 2 on failure. "8000" sets
                        // nothing, so the result is left as it was, which is Android's default
                        // RESULT_CANCELED if nothing was set before.
                        setResult(1);
                        startActivity(new Intent(Deposit_charge.this, Ren_z.class));
                        finish();
                    } else {
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(Deposit_charge.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(Deposit_charge.this, "支付失败", Toast.LENGTH_SHORT).show();
                            setResult(2);
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_charge);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.gray_deep1);
        myApplication = (MyApplication) getApplication();
        // config_get is called before init, yet its reply writes to chearge_money, which init
        // assigns; this works because the reply is handled asynchronously, after onCreate has run.
        config_get();
        init();

    }

    public void init() {
        api = WXAPIFactory.createWXAPI(this, null);
        // The extra defaults to -1, and only the value 1 shows the Tiasg link, which opens
        // User_info and closes this screen.
        int no = getIntent().getIntExtra("no", -1);
        TextView Tiasg = (TextView) findViewById(R.id.Tiasg);
        if (no == 1) {
            Tiasg.setVisibility(View.VISIBLE);
            Tiasg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Deposit_charge.this, User_info.class));
                    finish();
                }
            });
        } else {
            Tiasg.setVisibility(View.INVISIBLE);
        }
        FrameLayout chearge_back = (FrameLayout) findViewById(R.id.chearge_back);
        chearge_back.setOnClickListener(this);
        chearge_money = (TextView) findViewById(R.id.chearge_money);
        depo_zfb = (RadioButton) findViewById(R.id.depo_zfb);
        // Checked before the listeners are attached, so onCheckedChanged does not fire; this
        // matches payType's default of 1.
        depo_zfb.setChecked(true);
        depo_wx = (RadioButton) findViewById(R.id.depo_wx);
        Button go_charge = (Button) findViewById(R.id.go_charge);
        LinearLayout mZfb_Linr = (LinearLayout) findViewById(R.id.mZfb_Linr);
        LinearLayout mWx_Linr = (LinearLayout) findViewById(R.id.mWx_Linr);
        // Both order requests go out up front so either payment choice has data ready. Until the
        // matching reply arrives, or when it fails, those fields are still null.
        user_deposit_create("alipay");
        user_deposit_create("weixin");
        mZfb_Linr.setOnClickListener(this);
        mWx_Linr.setOnClickListener(this);
        go_charge.setOnClickListener(this);
        depo_zfb.setOnCheckedChangeListener(this);
        depo_wx.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.chearge_back:
                finish();
                break;
            case R.id.mZfb_Linr:
                payType = 1;
                depo_zfb.setChecked(true);
                depo_wx.setChecked(false);
                break;
            case R.id.mWx_Linr:
                payType = 2;
                depo_zfb.setChecked(false);
                depo_wx.setChecked(true);
                break;
            case R.id.go_charge:
                // Either path works only after the matching order reply from user_deposit_create
                // has filled its fields.
                if (payType == 1) {
                    pay();
                } else {
                    pwx();
                }
                break;

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int id = compoundButton.getId();
        switch (id) {
            case R.id.depo_zfb:
                if (b) {
                    payType = 1;
                    depo_wx.setChecked(false);
                }
                break;
            case R.id.depo_wx:
                if (b) {
                    payType = 2;
                    depo_zfb.setChecked(false);
                }
                break;
        }
    }


    /**
     * 支付宝
     */
    public void pay() {
        // An early tap, before the reply arrives, or a failed order request ends here.
        if (orderstr == null) {
            ToastUtil.s(this, "未获取到支付信息");
            return;
        }
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. Its result
        // string reaches the UI only through mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Deposit_charge.this);
                String result = alipay.pay(orderstr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信
     */
    public void pwx() {
        // The pay type is stored on the application object before the install check, so it is set
        // even when WeChat is missing.
        myApplication.setPayType(2);
        if (!api.isWXAppInstalled()) {
            ToastUtil.s(this, "您还未安装微信客户端");
        } else {
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            // Fixed package value that WeChat app payment expects. Every other field comes from
            // the "weixin" user_deposit_create reply.
            req.packageValue = "Sign=WXPay";
            req.sign = sign;
            api.sendReq(req);

        }
    }

    //获取充值金额
    public void config_get() {
        // Reads configs.deposit from the config reply; for example, "99" shows as "￥ 99". A JSON
        // error leaves the label unchanged.
        OkHttpUtils.post(BaseUrl.Url_config_get)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            JSONObject jo = js.getJSONObject("configs");
                            String deposit = jo.getString("deposit");
                            chearge_money.setText("￥ " + deposit);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //获取支付订单信息
    public void user_deposit_create(final String type) {
        // The saved login token, or null if none is saved, which is sent as it is.
        String token = myApplication.getSp().getString("token", null);
        // Each call posts the token, the payment type and a fixed cometype of "2". The final type
        // parameter tells the reply callback which fields to fill.
        OkHttpUtils.post(BaseUrl.Url_user_deposit_create).params("token", token)
                .params("payment", type)
                .params("cometype", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            // Calls in this class pass only "alipay" or "weixin"; a failure status
                            // goes to the last branch, which shows msg. For Alipay, "msg" holds
                            // the whole order string that pay() hands to PayTask.
                            if (type.equals("alipay") && js.getString("status").equals("1")) {
                                orderstr = js.getString("msg");
                            } else if (type.equals("weixin") && js.getString("status").equals("1")) {
                                // For WeChat, msg carries the prepay id and payinfo carries the
                                // rest. registerApp binds api to that appid before pwx sends.
                                prepayid = js.getString("msg");
                                JSONObject jo = js.getJSONObject("payinfo");
                                appid = jo.getString("appid");
                                partnerid = jo.getString("partnerid");
                                noncestr = jo.getString("noncestr");
                                timestamp = jo.getString("timestamp");
                                sign = jo.getString("sign");
                                api.registerApp(appid);
                            } else {
                                // Only status "0" shows the server message; any other status here
                                // is ignored silently.
                                String status = js.getString("status");
                                if (status.equals("0")) {
                                    String msg = js.getString("msg");
                                    ToastUtil.s(Deposit_charge.this, msg);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);

                    }
                });

    }

}
