/*
 * Real-name verification screen. On creation it posts the stored token to the user-info endpoint.
 * If the returned user status is anything other than 11, it relabels the submit button and shows
 * the Next view, so a click opens Start_Car directly. Otherwise a click checks the name and
 * ID-number fields and posts them to the ID-card update endpoint. A status-1 reply from that post
 * starts a second info request, opens Start_Car and closes this screen. A watcher on the ID field
 * shows or hides a clear icon.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the two input fields, the submit button whose label selects what a click does, and the
 * statuses read from the two info requests.
 */
public class Ren_z extends AppCompatActivity {
    /**
     * mRz_Name holds the full name and mRz_Num the ID number. Both are trimmed before validation
     * and sending.
     */
    private EditText mRz_Name, mRz_Num;
    private Button Rz_submit;
    private MyApplication myApplication;
    /**
     * Hidden until the first info reply reports a user status other than 11.
     */
    private TextView Next;
    /**
     * userStatus comes from userinfoget and updatedStatus from userinfogetUpdated. Both stay 0
     * until a reply with status 1 arrives.
     */
    private int userStatus,updatedStatus;
    /**
     * Visible only while the ID field has text. Tapping it empties the field.
     */
    private  ImageView clear_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renz);
        // The view lookups must run before the listeners are set and before any reply reaches the
        // button.
        initView();
    }

    public void initView() {
        myApplication = (MyApplication) getApplication();
        mRz_Name = (EditText) findViewById(R.id.mRz_Name);
        mRz_Num = (EditText) findViewById(R.id.mRz_Num);
        Rz_submit = (Button) findViewById(R.id.Rz_submit);
        clear_text=(ImageView)findViewById(R.id.clear_text);
        FrameLayout Rz_back = (FrameLayout) findViewById(R.id.Rz_back);
        Next = (TextView) findViewById(R.id.Next);
        //判断是否实名认证
        userinfoget();

        //清除输入数据
        mRz_Num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //输入文之前的状态
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // The two checks are exclusive: length 0 hides the icon, and any other length,
                // e.g. 3, shows it.
                if (s.length() == 0) {
                    clear_text.setVisibility(View.GONE);
                }
                if (s.length() != 0) {
                    clear_text.setVisibility(View.VISIBLE);
                }
            }
        });
        //提交认证信息
        Rz_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The branch follows the button's current label, and only userinfoget's reply
                    // changes that label. With the original label, the click validates and submits
                    // instead.
                    if (Rz_submit.getText().toString().equals("下一步")) {
                        startActivity(new Intent(Ren_z.this, Start_Car.class));
                        finish();
                    } else {
                        user_idcard_update();
                    }
                }
            });
            //点击清除内容
            clear_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text triggers afterTextChanged with length 0, which hides this
                    // icon.
                    mRz_Num.getText().clear();
                }
            });

            //返回
            Rz_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        //更新实名认证信息
        public void user_idcard_update () {
            // getString returns null when no token is stored, and that null is what gets sent.
            String token = myApplication.getSp().getString("token", null);
            String name = mRz_Name.getText().toString().trim();
            String num = mRz_Num.getText().toString().trim();
            // Name is checked before the ID number. Input "  " trims to empty and shows the name
            // toast; only when both are non-empty is the request posted.
            if (name.isEmpty()) {
                ToastUtil.s(Ren_z.this, "请输入姓名");
            } else if (num.isEmpty()) {
                ToastUtil.s(Ren_z.this, "请输入身份证号");
            } else {
                OkHttpUtils.post(BaseUrl.user_idcard_update)
                        .params("token", token)
                        .params("fullname", name)
                        .params("idcard", num)
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(boolean isFromCache, String s, Request request,
                                                   @Nullable Response response) {
                                try {
                                    JSONObject js = new JSONObject(s);
                                    // A missing or non-numeric status makes getInt throw, so the
                                    // catch shows the failure toast instead.
                                    int sucs = js.getInt("status");
                                    if (sucs == 1) {
                                        // This starts a separate info request. Its reply arrives
                                        // through its own callback and sets updatedStatus at that point.
                                        userinfogetUpdated();
                                        if (updatedStatus == 1 && updatedStatus == 2) {
                                            // updatedStatus is read right after the second request
                                            // has been started.
                                            finish();
                                        } else {
                                            // Start_Car is opened and this screen finished without
                                            // waiting for the userinfogetUpdated reply.
                                            startActivity(new Intent(Ren_z.this, Start_Car.class));
                                            finish();
                                        }
                                    } else {
                                        // On a failed update, the server's msg string is shown as
                                        // the toast.
                                        String msg = js.getString("msg");
                                        ToastUtil.s(Ren_z.this, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtil.s(Ren_z.this, "认证失败");
                                }
                            }
                        });
            }
        }

        //判断是否认证
        public void userinfoget() {
            String token = myApplication.getSp().getString("token", null);
            // This is the same endpoint and token that userinfogetUpdated uses, but this reply
            // also drives the UI.
            OkHttpUtils.post(BaseUrl.Url_user_info_get)
                    .params("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String string, Request request,
                                               @Nullable Response response) {
                            // The whole raw reply is logged under the tag test.
                            Log.i("test", "用户信息: " + string);
                            try {
                                JSONObject js = new JSONObject(string);
                                // The outer status reports whether the request succeeded. The
                                // user's own status is nested inside the msg object.
                                int sucs = js.getInt("status");
                                String msg1 = js.getString("msg");
                                if (sucs == 1) {
                                    JSONObject msg = js.getJSONObject("msg");
                                    // This is stored only on an outer status of 1, so userStatus
                                    // stays 0 after any other reply.
                                    userStatus = msg.getInt("status");
                                    // For example, a user status of 11 keeps the submit path,
                                    // while 10 switches the button to the direct path and shows
                                    // Next.
                                    if (userStatus != 11) {
                                        Rz_submit.setText("下一步");
                                        Next.setVisibility(View.VISIBLE);
                                    }
                                } else if (sucs == 99) {
                                    ToastUtil.s(Ren_z.this, msg1);
                                } else {
                                    ToastUtil.s(Ren_z.this, msg1);
                                }
                            } catch (JSONException e) {
                                // A parse failure is only printed, so the button keeps its submit
                                // label.
                                e.printStackTrace();
                            }
                        }
                    });
        }

    //判断是否认证
    public void userinfogetUpdated() {
        // Reads the same user info but only stores the nested status; it changes no views.
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_info_get)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String string, Request request,
                                           @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(string);
                            int sucs = js.getInt("status");
                            String msg1 = js.getString("msg");
                            // On an outer status of 1, the reply's msg is read as an object
                            // holding the user's status.
                            if(sucs==1) {
                                JSONObject msg = js.getJSONObject("msg");
                                // This is set only on status 1. Otherwise updatedStatus keeps its previous
                                // value.
                                updatedStatus = msg.getInt("status");
                            }
                            else{
                                ToastUtil.s(Ren_z.this, msg1);
                            }
                        } catch (JSONException e) {
                            // A parse failure is only printed and leaves updatedStatus unchanged.
                            e.printStackTrace();
                        }
                    }
                });
    }
    }
