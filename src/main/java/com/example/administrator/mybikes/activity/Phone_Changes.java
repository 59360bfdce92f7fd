/*
 * Lets a user move their account to a new mobile number. Reaching 11 characters in the number
 * field asks the server whether that number can be used, and the reply can switch the SMS button
 * on or off. Tapping the SMS button starts a 60-second MyCount countdown and requests a code. A
 * 4-character code enables submit, which calls validate, then post_submit with the login token,
 * then edit_login's dialog. The counting flag is shared by the text watcher, the check reply and
 * MyCount, so nothing re-enables the SMS button while a countdown runs.
 */
package com.example.administrator.mybikes.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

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

public class Phone_Changes extends AppCompatActivity implements View.OnClickListener{

    private EditText change_phone,change_code;
    private Button change_sms,change_phone_submit;
    private MyCount countdown;
    private boolean counting;//true while the countdown runs
    private ImageView cheange_clear_text;
    private FrameLayout changes_dimss;
    private MyApplication myApplication;
    /**
     * Login token from the launching intent; only post_submit sends it, and it is null when the
     * intent carries no "token" extra.
     */
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone__changes);
        // 设置状态栏颜色
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        initView();
    }
    public void initView(){
        //拿到登录token
        token=getIntent().getStringExtra("token");
        myApplication=(MyApplication)getApplication();
        change_phone=(EditText)findViewById(R.id.change_phone);
        change_code=(EditText)findViewById(R.id.change_code);
        change_sms=(Button)findViewById(R.id.change_sms);
        change_phone_submit=(Button)findViewById(R.id.change_phone_submit);
        cheange_clear_text=(ImageView)findViewById(R.id.cheange_clear_text);
        changes_dimss=(FrameLayout)findViewById(R.id.changes_dimss);
        // Submit starts disabled and only the code watcher below enables it, when the code field
        // holds exactly four characters.
        change_phone_submit.setEnabled(false);
        // 60000 ms in total with a 1000 ms tick; onTick shows whole seconds by integer division,
        // so 42500 ms left is shown as 42.
        countdown=new MyCount(60000, 1000);

        change_phone_submit.setOnClickListener(this);
        change_sms.setOnClickListener(this);
        cheange_clear_text.setOnClickListener(this);
        changes_dimss.setOnClickListener(this);

        change_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows for any non-empty text and hides once the field is emptied,
                // including by the clear tap in onClick.
                if(s.length()!=0){
                    cheange_clear_text.setVisibility(View.VISIBLE);
                }else{
                    cheange_clear_text.setVisibility(View.GONE);
                }
                // The server check runs only when the length is exactly 11, so a 12th character
                // sends nothing, while deleting and retyping the last digit sends a new request
                // each time.
                if(s.length()==11){
                    User_mobile();
                }
                // Any length of 11 or more enables the SMS button straight away, unless the
                // countdown runs. A later User_mobile reply with status 0 can disable it again.
                if (s.length()<11) {
                    change_sms.setBackgroundResource(R.drawable.base_sms);
                    change_sms.setAlpha(0.5f);
                    change_sms.setEnabled(false);
                }else{
                    change_sms.setBackgroundResource(R.drawable.base_sms);
                    change_sms.setAlpha(1f);
                    change_sms.setEnabled(!counting);
                }
            }
        });
        change_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length()!=4) {
                    change_phone_submit.setBackgroundResource(R.drawable.base_btn);
                    change_phone_submit.setAlpha(0.5f);
                    change_phone_submit.setEnabled(false);
                }else{
                    change_phone_submit.setBackgroundResource(R.drawable.base_btn);
                    change_phone_submit.setAlpha(1f);
                    change_phone_submit.setEnabled(true);
                }
            }
        });
    }
    public void User_mobile(){

        // The number is captured as final when the request is made, so the reply is judged against
        // the number that was sent and not the field's current text.
        final String phone=change_phone.getText().toString().trim();
        //获取用户手机号是否被注册
        OkHttpUtils
                .post(BaseUrl.Url_User_mobile)
                .params("mobile",phone)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Log.i("test","手机号是否被注册: "+result);
                        try {
                            JSONObject js=new JSONObject(result);
                            int suc=js.getInt("status");
                            String msg=js.getString("msg");
                            // Status 1 turns the button back on only if the sent number is still
                            // 11 characters after trimming, and never while counting is true.
                            if(suc==1){
                                if(phone.length()==11){
                                    change_sms.setBackgroundResource(R.drawable.base_sms);
                                    change_sms.setAlpha(1f);
                                    change_sms.setEnabled(!counting);
                                }
                            }
                            // Status 0 disables the button and shows the server message; any other
                            // status leaves the button as the watcher set it.
                            if(suc==0){
                                change_sms.setBackgroundResource(R.drawable.base_sms);
                                change_sms.setAlpha(0.5f);
                                change_sms.setEnabled(false);
                                ToastUtil.s(Phone_Changes.this,msg);
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON or lacks status or msg is only logged, and
                            // the button keeps its current state.
                            e.printStackTrace();
                        }
                    }
                });

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.changes_dimss:
                finish();
                break;
            case R.id.cheange_clear_text:
                // Clearing the text fires the number watcher with length 0, which hides the icon
                // and disables the SMS button.
                change_phone.getText().clear();
                break;
            case R.id.change_sms:
                //获取验证码
                Get_code();
                break;
            case R.id.change_phone_submit:   //验证验证码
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
    //获取验证码
    public void Get_code(){
        String phone=change_phone.getText().toString().trim();
        // The format is checked locally first; an invalid number only shows a toast, and neither
        // the countdown nor the counting flag is touched.
        if(RegexUtil.isMobileNumber(phone)){
            // counting is set before the timer starts and is cleared only in MyCount.onFinish; the
            // countdown runs whether or not the SMS request later succeeds.
            counting=true;
            countdown.start();
            OkHttpUtils
                    .post(BaseUrl.Url_Sms)
                    .params("mobile", phone)
                    .params("cometype","2")
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                            //json对象
                            Log.i("test"," 验证码 : "+result);
                            try {
                                JSONObject js=new JSONObject(result);
                                int suc=js.getInt("status");
                                String msg=js.getString("msg");
                                // Status 1 shows a fixed success toast; any other status shows the
                                // server's msg.
                                if(suc==1){
                                    ToastUtil.s(Phone_Changes.this,"验证码发送成功,注意查看手机短信");
                                }else{
                                    ToastUtil.s(Phone_Changes.this,msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }else{
            ToastUtil.s(this,"请输入正确手机号");
        }
    }

    /**
     * First of two round trips: the typed number and code are checked, and only a status 1 reply
     * goes on to post_submit. Both values are read from the fields again here, so edits made after
     * the code was sent are what gets validated.
     */
    public void validate(){
        String phone=change_phone.getText().toString().trim();
        String code=change_code.getText().toString().trim();
        OkHttpUtils
                .post(BaseUrl.Url_sms_validate)
                .params("mobile", phone)
                .params("vercode",code)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js=new JSONObject(result);
                            int suc=js.getInt("status");
                            String msg=js.getString("msg");
                            if(suc==1){
                                post_submit();
                            }else{
                                ToastUtil.s(Phone_Changes.this,msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * Sends the token together with the same number and code that validate just accepted; status 1
     * opens the confirmation dialog, and any other status shows the server message.
     */
    public  void post_submit(){
        String phone=change_phone.getText().toString().trim();
        String code=change_code.getText().toString().trim();
        OkHttpUtils
                .post(BaseUrl.Url_user_mobile_update)
                .params("token",token)
                .params("mobile", phone)
                .params("vercode",code)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Log.i("test","更换手机号 : "+result);
                        try {
                            JSONObject js=new JSONObject(result);
                            int suc=js.getInt("status");
                            String msg=js.getString("msg");
                            if(suc==1){
                                edit_login();
                            }else {
                                ToastUtil.s(Phone_Changes.this,msg);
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
         * Only forwards the total time and the tick interval. onTick keeps the SMS button disabled
         * and shows the seconds left, and onFinish clears counting and relabels the button for a
         * retry.
         */
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Disabling on every tick means the button stays off for the whole countdown, whatever
            // the watcher or the check reply did in between.
            change_sms.setEnabled(false);
            change_sms.setText(millisUntilFinished / 1000+ "后重试");
        }
        @Override
        public void onFinish() {
            counting=false;
            // The button is enabled here without looking at the current number's length.
            change_sms.setEnabled(true);
            change_sms.setText("再次获取");
        }
    }

    public void edit_login(){

        // The dialog is shown first and only then given the custom layout through its window, so
        // mQd is looked up from that layout after setContentView.
        final AlertDialog dialog1 = new AlertDialog.Builder(Phone_Changes.this).create();
        dialog1.show();
        Window window = dialog1.getWindow();
        window.setContentView(R.layout.phone_dialog);
        window.setWindowAnimations(R.style.popwin_anim_style);
        View mQd=dialog1.findViewById(R.id.mQd);
        mQd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes the whole activity, not just the dialog.
                finish();
            }
        });
    }

}
