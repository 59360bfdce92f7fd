/*
 * Screen for the user's deposit refund. On creation it requests the user info and shows the
 * deposit amount. It also immediately sends the refund request with cometype "2" and toasts the
 * server's "msg". Both requests run independently, so either reply may arrive first. Both the back
 * frame and the cancel_make button only close the screen.
 */
package com.example.administrator.mybikes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public  class Cancel_security extends AppCompatActivity implements View.OnClickListener{
    private MyApplication myApplication;
    private TextView no_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_security);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        initView();
        // Both requests are fired back to back from onCreate; the refund is sent without waiting
        // for any user action.
        getinfo();
        user_deposit_refund();

    }

    public void initView(){
        myApplication= (MyApplication) this.getApplication();
       Button cancel_make= (Button) findViewById(R.id.cancel_make);
        FrameLayout cancel_backs = (FrameLayout) findViewById(R.id.cancel_backs);
        no_money = (TextView) findViewById(R.id.no_money);
        cancel_backs.setOnClickListener( this);
        cancel_make.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.cancel_backs:
                finish();
                break;
            case R.id.cancel_make:
                finish();
                break;
        }
    }

    //获取保证金
    public  void getinfo(){
        // Here the token defaults to null rather than an empty string.
        String token= myApplication.getSp().getString("token",null);
       OkHttpUtils.post(BaseUrl.Url_user_info_get)
                .params("token",token)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsons =new JSONObject(result);
                            JSONObject jsonMsg = jsons.getJSONObject("msg");
                            // Shown after the fullwidth yen sign U+FFE5; as a double, 199 renders
                            // as "￥ 199.0". A missing "msg" object or "deposit" key leaves the
                            // text unchanged.
                            double deposit= jsonMsg.getDouble("deposit");
                            no_money.setText("\uffe5 "+deposit);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    //申请退还保证金
    public  void user_deposit_refund() {
        String token= myApplication.getSp().getString("token",null);
        OkHttpUtils.post(BaseUrl.user_deposit_refund)
                .params("token",token)
                .params("cometype","2")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsons =new JSONObject(result);
                            // msg tells the user the refund's outcome, done or refused.
                            jsons.getInt("status");
                            // The toast is skipped if "status" is missing or not an int, since
                            // that read throws first.
                            ToastUtil.s(Cancel_security.this, jsons.getString("msg"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

}
