/*
 * Verifies a phone number by SMS code and then logs in with it. Get_code checks the number, starts
 * a 60-second countdown on the send button and asks the server for a code. Submit is enabled only
 * while the code field holds exactly 4 characters. Submit runs validate, and only a status of 1
 * from it leads to User_login. User_login stores the returned token in shared preferences and on
 * the application object, then opens Phone_Changes with that token and closes this screen.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.RegexUtil;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Changes_moblie extends AppCompatActivity implements View.OnClickListener {
    private String mobile;
    private FrameLayout moblie_dimss;
    private TextView moblie_phone;
    private EditText moblie_phone_code;
    private Button moblie_phone_sms,moblie_phone_submit;
    /**
     * Created once in initView and started again by each valid Get_code call. MyCount drives the
     * send button's label and enabled state.
     */
    private MyCount countdown;//custom countDownTimer
    private MyApplication myApplication;
    /**
     * Obtained in User_login just before the token is written.
     */
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changes_moblie);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);//设置状态栏颜色
        initView();
    }
    public void initView(){
        mobile=this.getIntent().getStringExtra("phone");
        myApplication=(MyApplication) getApplication();
        sp=myApplication.getSp();
        moblie_phone=(TextView) findViewById(R.id.moblie_phone);
        moblie_phone.setText(mobile);
        moblie_phone_code=(EditText) findViewById(R.id.moblie_phone_code);
        moblie_phone_sms=(Button) findViewById(R.id.moblie_phone_sms);
        moblie_phone_submit=(Button) findViewById(R.id.moblie_phone_submit);
        moblie_dimss=(FrameLayout) findViewById(R.id.moblie_dimss);

        //初始化CountDownTimer
        countdown=new MyCount(60*1000,1000);
        moblie_phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Stays disabled until the code field's watcher sees a length of 4.
        moblie_phone_submit.setEnabled(false);

        moblie_phone_sms.setOnClickListener(this);
        moblie_phone_submit.setOnClickListener(this);
        moblie_dimss.setOnClickListener(this);

        //add edit change listener
        moblie_phone_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // 验证码为4位时才可提交
                if (editable.length()!=4){
                    moblie_phone_submit.setBackgroundResource(R.drawable.base_btn);
                    moblie_phone_submit.setAlpha(0.5f);
                    moblie_phone_submit.setEnabled(false);
                }else {
                    moblie_phone_submit.setBackgroundResource(R.drawable.base_btn);
                    moblie_phone_submit.setAlpha(1.0f);
                    moblie_phone_submit.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch(id){
            case R.id.moblie_dimss:
                finish();
                break;
            case R.id.moblie_phone_sms:
                Get_code();
                break;
            case R.id.moblie_phone_submit:
                validate();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep running and updating this closed screen.
        countdown.cancel();
    }
    /**
     * An invalid number does nothing, not even a toast. With a valid number, the countdown starts
     * before the request, so the button stays locked for 60 seconds even if sending fails.
     */
    public void Get_code(){
        String phone=moblie_phone.getText().toString().trim();
        //验证输入手机号直返回true
        if(RegexUtil.isMobileNumber(phone)){
            //倒计时
            countdown.start();
            OkHttpUtils.post(BaseUrl.Url_Sms).params("mobile", phone).params("cometype", "2")
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                            try {
                                JSONObject js=new JSONObject(s);
                                int suc=js.getInt("status");
                                String msg=js.getString("msg");
                                // Status 1 gives a fixed success toast, and any other status shows
                                // the server's msg.
                                if(suc==1){
                                    ToastUtil.s(Changes_moblie.this,"验证码发送成功,注意查看手机短信");
                                }else {
                                    ToastUtil.s(Changes_moblie.this,msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }
    /**
     * Sends the trimmed number and code. Only status 1 goes on to User_login, which sends the same
     * pair again with cometype "2".
     */
    public void validate(){
        String phone=moblie_phone.getText().toString().trim();
        String code=moblie_phone_code.getText().toString().trim();
        OkHttpUtils.post(BaseUrl.Url_sms_validate).params("mobile", phone).params("vercode", code)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject js=new JSONObject(s);
                            int suc=js.getInt("status");
                            String msg=js.getString("msg");
                            if(suc==1){
                                User_login();
                            }else {
                                ToastUtil.s(Changes_moblie.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    public void User_login(){
        String phone=moblie_phone.getText().toString().trim();
        String code=moblie_phone_code.getText().toString().trim();
        OkHttpUtils.post(BaseUrl.Url_User_Login).params("mobile", phone).params("vercode", code).params("cometype","2")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject js=new JSONObject(s);
                            int suc=js.getInt("status");
                            String msg=js.getString("msg");
                            // Status 0 shows msg. Statuses other than 0 or 1 are ignored without
                            // feedback.
                            if(suc==0){
                                ToastUtil.s(Changes_moblie.this,msg);
                            }
                            if(suc==1){
                                // userinfo is read only on success, so a failure reply without it
                                // still shows its msg.
                                JSONObject userinfo=js.getJSONObject("userinfo");
                                String token= userinfo.getString("token");
                                // commit writes the token synchronously, so it is saved before
                                // this screen opens the next one and closes.
                                edit = sp.edit();
                                myApplication.setToken(token);
                                myApplication.setStates(true);
                                edit.putString("token",token);
                                edit.commit();
                                Intent intent=new Intent(Changes_moblie.this,Phone_Changes.class);
                                intent.putExtra("token",token);
                                startActivity(intent);
                                // Closes this screen so that back from Phone_Changes does not
                                // return to it.
                                finish();
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //定义一个倒计时的内部类
    class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Disables the button on every tick, which covers each restart of the countdown.
            moblie_phone_sms.setEnabled(false);
            moblie_phone_sms.setText(millisUntilFinished / 1000 + "秒后重试");

        }
        @Override
        public void onFinish() {
            // Re-enables sending and relabels the button once the 60 seconds are over.
            moblie_phone_sms.setEnabled(true);
            moblie_phone_sms.setText("再次获取");
        }
    }
}
