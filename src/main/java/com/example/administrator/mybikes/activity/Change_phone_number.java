/*
 * Shows the user's current phone number, passed in as the "phone" extra, together with a notice
 * text loaded from the config endpoint. Submit opens Changes_moblie and passes the same number
 * along. A missing extra leaves phone null, and the label then reads "null" after the prefix.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Change_phone_number extends AppCompatActivity implements View.OnClickListener {

    private String phone;
    private TextView my_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);//设置状态栏颜色
        initView();
    }
    public void initView(){
        // Assigned only here, so every label refresh in this class shows the value the screen was
        // opened with.
        phone=getIntent().getStringExtra("phone");
        my_phone=(TextView) findViewById(R.id.my_phone);
        my_phone.setText("您当前手机号为  "+phone);

        FrameLayout my_change_phone_back=(FrameLayout) findViewById(R.id.my_change_phone_back);
        Button user_change_number_submit=(Button) findViewById(R.id.user_change_number_submit);
        // Assigned before config_get() so the response has a view to fill.
        mChangeNoticeText=(TextView) findViewById(R.id.mChangeNoticeText);

        config_get();
        my_change_phone_back.setOnClickListener(this);
        user_change_number_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int id=view.getId();
        switch (id){
            case R.id.my_change_phone_back:
                finish();
                break;

            case R.id.user_change_number_submit:
                Intent intent=new Intent(this,Changes_moblie.class);
                // Changes_moblie reads this extra to show the number that the SMS code is sent to.
                intent.putExtra("phone",phone);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        my_phone.setText("您当前手机号为  "+phone);
    }


    /**
     * Read inside the config_get callback, so it has to be assigned before that request is made.
     */
    TextView mChangeNoticeText;
    /**
     * Shows configs.ChangeNoticeText. A JSON error is only printed, and the label keeps its layout
     * text.
     */
    public void config_get() {
        OkHttpUtils.post(BaseUrl.Url_config_get).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jo = new JSONObject(s);
                    JSONObject configs = jo.getJSONObject("configs");
                    String changeNoticeText = configs.getString("ChangeNoticeText");
                    mChangeNoticeText.setText(changeNoticeText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
