/*
 * Logs the user in with a phone number and an SMS code. Requesting a code first checks the
 * number's format, then starts a 60-second countdown that locks the SMS button, and then posts the
 * request. The submit button stays disabled until the code field holds exactly four characters. A
 * successful login saves the token and a true "ischeckd" flag to the application's shared
 * preferences, copies both into MyApplication, and closes the screen. Any non-1 status is shown to
 * the user as the server's message.
 */
package com.example.administrator.mybikes.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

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

/**
 * SMS login: stores the token and the "ischeckd" flag that the other screens read as logged in.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {
    private EditText login_phone, login_code;
    private Button login_sms, login_submit;
    private FrameLayout login_back;
    /**
     * A single timer is reused across requests. Calling start on it again restarts the 60 seconds.
     */
    private MyCount countdown;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);//设置状态栏颜色
        initView();
    }

    public void initView() {
        myApplication = (MyApplication) getApplication();
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_code = (EditText) findViewById(R.id.login_code);
        login_sms = (Button) findViewById(R.id.login_sms);
        login_submit = (Button) findViewById(R.id.login_submit);
        login_back = (FrameLayout) findViewById(R.id.login_back);
        // Sixty seconds in all, with one tick per second.
        countdown = new MyCount(60 * 1000, 1000);
        // Submit starts disabled because the code field starts empty. The watcher below re-enables
        // it.
        login_submit.setEnabled(false);

        login_sms.setOnClickListener(this);
        login_submit.setOnClickListener(this);
        login_back.setOnClickListener(this);

        login_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // 验证码为4位时才可登录
                login_submit.setBackgroundResource(R.drawable.base_btn);
                // A full code gives alpha 1. Any other length, such as "123" or "12345", dims the
                // button to half and disables it.
                login_submit.setAlpha(s.length() == 4 ? 1f : 0.5f);
                login_submit.setEnabled(s.length() == 4);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_sms:
                Get_code();
                break;
            case R.id.login_submit:
                User_login();
                break;
        }
    }

    //获取验证码
    public void Get_code() {
        String phone = login_phone.getText().toString().trim();
        // An invalid number starts neither the countdown nor any request.
        if (RegexUtil.isMobileNumber(phone)) {
            // The countdown starts before the server answers, so the button stays locked even if
            // sending fails.
            countdown.start();
            // Both requests send cometype "2" along with the phone number.
            OkHttpUtils.post(BaseUrl.Url_Sms).params("mobile", phone).params("cometype", "2")
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                            try {
                                JSONObject js = new JSONObject(result);
                                int suc = js.getInt("status");
                                String msg = js.getString("msg");
                                // A status of 1 means success. Any other value shows the server's
                                // own msg.
                                if (suc == 1) {
                                    ToastUtil.s(Login.this, "验证码发送成功,注意查看手机短信");
                                } else {
                                    ToastUtil.s(Login.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            ToastUtil.s(this, "请输入正确手机号");
        }
    }

    public void User_login() {
        String phone = login_phone.getText().toString().trim();
        String code = login_code.getText().toString().trim();
        // Sends the phone and code as typed, trimmed. The only client-side check is the
        // four-character gate on the submit button.
        OkHttpUtils.post(BaseUrl.Url_User_Login).params("mobile", phone).params("vercode", code).params("cometype", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            int suc = js.getInt("status");
                            String msg = js.getString("msg");
                            if (suc == 1) {
                                // The token sits inside the "userinfo" object of a successful
                                // response.
                                String token = js.getJSONObject("userinfo").getString("token");
                                SharedPreferences.Editor edit = myApplication.getSp().edit();
                                edit.putString("token", token);
                                edit.putBoolean("ischeckd", true);
                                // commit writes the preferences synchronously, so the token is on
                                // disk before finish returns the user to the previous screen.
                                edit.commit();
                                // The in-memory copy is updated too, so screens that read
                                // MyApplication see the login at once without reading preferences
                                // again.
                                myApplication.setToken(token);
                                myApplication.setStates(true);
                                finish();
                            } else {
                                ToastUtil.s(Login.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //短信验证倒计时
    class MyCount extends CountDownTimer {
        /**
         * An inner class, so it can reach login_sms directly.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            login_sms.setEnabled(false);
            // Integer division drops the fraction: 42,700 ms left shows as 42 seconds.
            login_sms.setText(millisUntilFinished / 1000 + "秒后重试");
        }
        @Override
        public void onFinish() {
            // Once the 60 seconds end, the button is usable again and offers to send a new code.
            login_sms.setEnabled(true);
            login_sms.setText("再次获取");
        }
    }
}
