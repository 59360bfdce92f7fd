/*
 * Lets the user change their nickname. The current name arrives as the "username" intent extra and
 * is shown as the field's hint, and onCreate reads the stored token from the application's shared
 * preferences. A text watcher enables the submit button and shows the clear icon only while the
 * field holds text, and onClick routes the back, submit and clear views. Myinfo_submit posts the
 * token and the trimmed name to the user info update URL and closes the screen when the server
 * answers with status 1.
 */
package com.example.administrator.mybikes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class Modify_nickname extends AppCompatActivity implements View.OnClickListener {

    private FrameLayout mod_back;
    private ImageView mod_clear_text;
    private EditText mod_Name;
    private TextView mod_submit_myinfo;
    private MyApplication myApplication;
    private String token;
    private String currentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.baseColor);
        myApplication = (MyApplication) getApplication();
        // Read once here and kept in a field for every submit, so a token stored later while this
        // screen is open is not picked up.
        token = myApplication.getSp().getString("token", null);
        initView();

    }

    public void initView() {
         String name = getIntent().getStringExtra("username");
        myApplication = (MyApplication) getApplication();
        mod_submit_myinfo = (TextView) findViewById(R.id.mod_submit_myinfo);
        mod_Name = (EditText) findViewById(R.id.mod_Name);
        mod_clear_text = (ImageView) findViewById(R.id.mod_clear_text);
        mod_back = (FrameLayout) findViewById(R.id.mod_back);

        // The name is shown only as a hint, so the field itself starts empty, and the submit
        // button below starts disabled to match.
        mod_Name.setHint(name);
        // The current name, which Myinfo_submit compares against.
        currentName = name;
        // Starts dimmed and disabled because the field is empty at this point; from here on
        // afterTextChanged keeps the alpha and enabled state in step with the text.
        mod_submit_myinfo.setAlpha(0.5f);
        mod_submit_myinfo.setEnabled(false);

        mod_submit_myinfo.setOnClickListener(this);
        mod_back.setOnClickListener(this);
        mod_clear_text.setOnClickListener(this);

        mod_Name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty content enables submit, even spaces only. Myinfo_submit trims and
                // checks again.
                if (s.length() != 0) {
                    mod_clear_text.setVisibility(View.VISIBLE);
                    mod_submit_myinfo.setAlpha(1f);
                    mod_submit_myinfo.setEnabled(true);
                } else {
                    mod_clear_text.setVisibility(View.GONE);
                    mod_submit_myinfo.setAlpha(0.5f);
                    mod_submit_myinfo.setEnabled(false);
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.mod_back:
                finish();
                break;
            case R.id.mod_submit_myinfo:
                Myinfo_submit();
                break;
            case R.id.mod_clear_text:
                // Clearing the text fires afterTextChanged with length 0, which hides this icon
                // and disables submit again.
                mod_Name.getText().clear();
                break;
            default:
                break;
        }
    }

    /**
     * The empty check runs before the equality check, so a field that trims to empty asks for a
     * nickname, and the current name is not sent again.
     */
    public void Myinfo_submit() {
        // Trimmed before both checks: with a current name of "Bob", an entry of "  Bob " becomes
        // "Bob" and is rejected as unchanged.
        String username = mod_Name.getText().toString().trim();
        if (username.isEmpty()) {
            ToastUtil.s(this, "请输入昵称");
        } else if (username.equals(currentName)) {
            ToastUtil.s(this, "昵称相同，请重新输入");
        } else {
            // Only this branch reaches the network, sending the stored token and the trimmed name
            // as form params.
            OkHttpUtils.post(BaseUrl.Url_user_info_update)
                    .params("token", token)
                    .params("username", username)
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            try {
                                JSONObject js = new JSONObject(s);
                                int status = js.getInt("status");
                                // msg is read before status is tested, so a reply that lacks msg
                                // goes to the failure toast even when its status is 1.
                                String msg= js.getString("msg");
                                // Status 1 closes the screen. Any other status shows the server's
                                // msg, and a reply that is not valid JSON a failure toast.
                                if (status == 1) {
                                    ToastUtil.s(Modify_nickname.this, "昵称修改成功");
                                    finish();
                                }else {
                                    ToastUtil.s(Modify_nickname.this,msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.s(Modify_nickname.this, "昵称修改失败");
                            }
                        }
                    });
        }
    }
}
