/*
 * Account top-up screen. On start it loads bonus tiers from the server into a grid. The user picks
 * a tier or types an amount, chooses Alipay or WeChat, then asks the server for an order. For
 * Alipay, PayTask runs on a worker thread and its result reaches mHandler on the main thread. For
 * WeChat, a PayReq built from the reply goes out through IWXAPI. number holds the amount chosen
 * last, from either a tier tap or typing. paymentType is kept in step by both the radio buttons
 * and the row clicks. The WeChat fields and orderstr are filled by the recharge reply just before
 * use.
 */
package com.example.administrator.mybikes.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.mybikes.Adapter.Re_adapter;
import com.example.administrator.mybikes.ITem.Re_item;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.ZFB.PayResult;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.MyGridView;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends AppCompatActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

    private RadioButton zfb,wx;
    /**
     * 1 means Alipay and 2 means WeChat; it starts at 1 to match zfb being checked in initView.
     */
    private int paymentType = 1;
    private Button recharge;
    private MyApplication myApplication;

    /**
     * Filled only by a successful weixin reply in user_recharge and read by wx() to build the
     * PayReq.
     */
    private String appid,partnerid,prepayid,noncestr,timestamp,sign;
    private IWXAPI api;

    private EditText number_money;
    /**
     * Amount sent to user_recharge. A tier tap sets it to the tier's money and every text change
     * sets it to the trimmed text; it is null until one of those happens.
     */
    private String number;

    MyGridView regrid;
    Re_adapter rgAdapter;
    /**
     * Tiers from user_prepaidrule. A tier is highlighted by replacing its item with a copy that
     * differs only in the drawable: rebg1 when selected, rebg otherwise.
     */
    ArrayList<Re_item> arrayList = new ArrayList<>();


    /**
     * The what value that pay() puts on its message and handleMessage switches on.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // The result code is set before finish so the caller receives 1. Failure
                        // sets 2 but leaves the screen open, and the 8000 case sets no result at
                        // all.
                        Recharge.this.setResult(1);
                        Recharge.this.finish();
                        Toast.makeText(Recharge.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 判断resultStatus 为"8000"则代表支付结果确认中，
                        Toast.makeText(Recharge.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值就可以判断为支付失败
                        Toast.makeText(Recharge.this, "支付失败", Toast.LENGTH_SHORT).show();
                        Recharge.this.setResult(2);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // 设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        myApplication=(MyApplication)getApplication();
        initView();
        user_prepaidrule();

    }
    public void initView(){
        // Created without an app id; registerApp is called later in user_recharge, with the appid
        // taken from the server reply.
        api = WXAPIFactory.createWXAPI(this, null);
        zfb=(RadioButton)findViewById(R.id.zfb);
        // Checked before the listeners are attached, so onCheckedChanged does not fire here;
        // paymentType's default of 1 already matches.
        zfb.setChecked(true);
        wx=(RadioButton)findViewById(R.id.wx);
        zfb.setOnCheckedChangeListener(this);
        wx.setOnCheckedChangeListener(this);

        FrameLayout recharge_back=(FrameLayout)findViewById(R.id.recharge_back);
        number_money=(EditText)findViewById(R.id.number_money);
        recharge=(Button)findViewById(R.id.recharges);
        regrid=(MyGridView)findViewById(R.id.regrid);
        LinearLayout mZZFb=(LinearLayout)findViewById(R.id.mZZFb);
        LinearLayout mWWx=(LinearLayout)findViewById(R.id.mWWx);



        rgAdapter = new Re_adapter(this, arrayList);
        regrid.setAdapter(rgAdapter);
        regrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Order matters: clearing the text fires the watcher, which sets number to "" and
                // disables the button. number and the enabled state are therefore set only after
                // the clear.
                number_money.clearFocus();
                number_money.getText().clear();
                number=arrayList.get(position).getMoney();
                // All tiers are reset to rebg first, then the tapped one is swapped for an rebg1
                // copy. Tapping position 2 of 4 leaves items 0, 1 and 3 normal and item 2
                // highlighted.
                clearHighlight();

                Re_item m=new Re_item(arrayList.get(position).getMoney(),arrayList.get(position).getSem(),arrayList.get(position).getJf(),R.drawable.rebg1);
                // Removing and re-adding at the same index keeps the list size and order, so grid
                // positions still match.
                arrayList.remove(position);
                arrayList.add(position,m);
                recharge.setBackgroundResource(R.drawable.base_btn);
                recharge.setAlpha(1f);
                recharge.setEnabled(true);
                rgAdapter.notifyDataSetChanged();

            }
        });
        recharge.setOnClickListener(this);
        mZZFb.setOnClickListener(this);
        mWWx.setOnClickListener(this);
        recharge_back.setOnClickListener(this);

        number_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A typed amount replaces any tier choice; clearing the field makes number "".
                number=number_money.getText().toString().trim();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only length is tested, so text of spaces enables the button even though number,
                // being trimmed, is "".
                if(editable.length()==0){
                    recharge.setBackgroundResource(R.drawable.base_btn);
                    recharge.setAlpha(0.5f);
                    recharge.setEnabled(false);
                }else{
                    recharge.setBackgroundResource(R.drawable.base_btn);
                    recharge.setAlpha(1f);
                    recharge.setEnabled(true);
                }
            }
        });
        number_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focusing the amount field unhighlights every tier and disables the button until
                // something is typed; number keeps its old value until the text changes.
                if(b){
                    for (int i = 0; i<arrayList.size(); i++) {
                        Re_item m=new Re_item(arrayList.get(i).getMoney(),arrayList.get(i).getSem(),arrayList.get(i).getJf(),R.drawable.rebg);
                        arrayList.remove(i);
                        arrayList.add(i,m);
                    }
                    rgAdapter.notifyDataSetChanged();
                    recharge.setBackgroundResource(R.drawable.base_btn);
                    recharge.setAlpha(0.5f);
                    recharge.setEnabled(false);
                }else{
                    number_money.clearFocus();
                }

            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.recharge_back:
                finish();
                break;
            case R.id.mZZFb:
                // Setting the radios fires onCheckedChanged, which sets paymentType to the same
                // value again.
                paymentType=1;
                wx.setChecked(false);
                zfb.setChecked(true);
                break;
            case R.id.mWWx:
                paymentType=2;
                zfb.setChecked(false);
                wx.setChecked(true);
                break;
            case R.id.recharges:
                // number is sent as it stands; the chosen payment decides which branch of the
                // reply is used.
                if(paymentType==1){
                    user_recharge("alipay",number);
                }else if(paymentType==2){
                    user_recharge("weixin",number);
                    // Set right after the WeChat request is issued, before any reply arrives.
                    myApplication.setPayType(1);
                }
                break;
        }
    }
    /**
     * Replaces each item in place with an rebg copy; it does not notify the adapter, so callers
     * must call notifyDataSetChanged.
     */
    public void clearHighlight() {
        for (int i = 0; i<arrayList.size(); i++) {
            Re_item m=new Re_item(arrayList.get(i).getMoney(),arrayList.get(i).getSem(),arrayList.get(i).getJf(),R.drawable.rebg);
            arrayList.remove(i);
            arrayList.add(i,m);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.zfb:
                if(b){
                    paymentType = 1;
                    uncheck(wx);
                }
                break;
            case R.id.wx:
                if(b){
                    paymentType =2;
                    uncheck(zfb);
                }
                break;
        }
    }
    public void uncheck(RadioButton one){
        one.setChecked(false);
    }
    public void pay(){
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and the
        // result string is handed to mHandler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(Recharge.this);
                // orderstr must already be set from the recharge reply. pay() is only called right
                // after that assignment.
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
    private String orderstr;
    public void wx(){
        // Without the WeChat client only a toast is shown and no request is sent; the fields from
        // the reply stay set.
        if(!api.isWXAppInstalled()){
            ToastUtil.s(this, "您还未安装微信客户端");
        }else{
            PayReq req = new PayReq();
            req.appId = appid;//微信开放平台审核通过的应用APPID
            req.partnerId = partnerid;//微信支付分配的商户号
            req.prepayId = prepayid;//预支付订单号
            req.nonceStr = noncestr;//随机字符串
            req.timeStamp =timestamp;//时间戳
            // Fixed value; every other PayReq field comes from the recharge reply.
            req.packageValue = "Sign=WXPay";//扩展字段
            req.sign = sign;//签名
            api.sendReq(req);
        }
    }

    /**
     * Called once from onCreate. Each reply item is appended to arrayList, so a second call would
     * add duplicate tiers. If an item lacks a key, the items already added stay in the list but
     * the adapter is not notified.
     */
    public void user_prepaidrule(){
        //账号充值之充值送活动
        OkHttpUtils
                .post(BaseUrl.user_prepaidrule)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Log.i("test","账号充值之充值送活动: "+result);
                        try {
                            JSONObject js=new JSONObject(result);
                            JSONArray items=js.getJSONArray("items");
                            for(int i=0;i<items.length();i++){
                                JSONObject item=items.getJSONObject(i);
                                String rechargemoney=item.getString("rechargemoney");
                                String givemoney=item.getString("givemoney");
                                String givepoint=item.getString("givepoint");
                                Re_item reItem=new Re_item(rechargemoney,givemoney,givepoint,R.drawable.rebg);
                                arrayList.add(reItem);
                            }
                            rgAdapter.notifyDataSetChanged();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
    /**
     * For alipay, msg is the order string. For weixin, msg is the prepay id and payinfo holds the
     * rest. A reply whose status is not 1 goes to the last branch, which shows msg on status 0;
     * a missing payinfo ends in the JSONException handler.
     */
    public void user_recharge(final String payment, final String money){

        // Token read from the application's shared preferences; it is null when none is stored.
        String token=myApplication.getSp().getString("token",null);
        OkHttpUtils
                .post(BaseUrl.user_recharge)
                .params("token",token)
                .params("payment",payment)
                .params("money",money)
                .params("cometype","2")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js=new JSONObject(result);
                            // payment and status are tested together, so a status 1 reply for the
                            // other payment type falls through to the last branch.
                            if(payment.equals("alipay") && js.getInt("status")==1){
                                orderstr =js.getString("msg");
                                pay();
                            }else if(payment.equals("weixin") && js.getInt("status")==1){
                                prepayid=js.getString("msg");
                                JSONObject jo=js.getJSONObject("payinfo");
                                appid=jo.getString("appid");
                                partnerid=jo.getString("partnerid");
                                noncestr=jo.getString("noncestr");
                                timestamp=jo.getString("timestamp");
                                sign=jo.getString("sign");
                                // The app id from this reply is registered before wx() sends the
                                // request.
                                api.registerApp(appid);
                                wx();
                            }else{
                                // Status values other than 0 and 1 end here without any message to
                                // the user.
                                int suc=js.getInt("status");
                                String msg=js.getString("msg");
                                if(suc==0){
                                    Toast.makeText(Recharge.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
