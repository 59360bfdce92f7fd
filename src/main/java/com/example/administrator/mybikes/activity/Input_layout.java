/*
 * Lets the user unlock a bike by typing its eight-character number, and offers a torch for reading
 * the number in the dark. The submit button checks the length and calls bike_open, which closes
 * the screen when the server reports success. getConfig fills a warning text from the server
 * config. The torch uses the legacy Camera API through open() and close(), and torchOff is shared
 * by the torch button, open/close, onResume and onPause to keep the light and its icon in step.
 */
package com.example.administrator.mybikes.activity;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.jungly.gridpasswordview.GridPasswordView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Input_layout extends AppCompatActivity {
    private FrameLayout input_back;
    private GridPasswordView gridPasswordView;
    private TextView tv;
    private MyApplication myApplication;
    private LinearLayout off_diantong;
    private ImageView diantong_;
    /**
     * True means the torch is off, so the next tap turns it on. While the screen is paused, false
     * marks a torch that onResume lights again.
     */
    boolean torchOff = true;
    private CameraManager manager;
    /**
     * Non-null only while open() holds the camera for a lit torch; close() releases it and sets it
     * back to null.
     */
    private Camera m_Camera = null;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_layout);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        // The project's camera manager is set up here, and onPause closes its driver.
        com.example.administrator.mybikes.camera.CameraManager.init(getApplication());
        context = this;
        initView();
    }

    public void initView() {
        gridPasswordView = (GridPasswordView) findViewById(R.id.pswView);
        myApplication = (MyApplication) getApplication();
        tv = (TextView) findViewById(R.id.text);
        input_back = (FrameLayout) findViewById(R.id.input_back);
        off_diantong = (LinearLayout) findViewById(R.id.off_diantong);
        diantong_ = (ImageView) findViewById(R.id.diantong_);
        Button submit_num = (Button) findViewById(R.id.submit_num);
        TextView mMessage = (TextView) findViewById(R.id.mMessage);
        getConfig(mMessage);
        //密码改变监听
        gridPasswordView.setPasswordVisibility(true);
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                tv.setText("正在输入单车编号...");
            }

            @Override
            public void onInputFinish(String psw) {
                tv.setText("输入完成");
            }
        });
        //手电
        off_diantong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (torchOff) {
                    open();
                    // The icon shows the torch on only when it did light.
                    if (!torchOff) {
                        diantong_.setBackgroundResource(R.mipmap.scan_qrcode_flash_light_on);
                    }
                } else {
                    // torchOff is set to true after close whether or not close succeeded, so the
                    // next tap always tries to open again.
                    diantong_.setBackgroundResource(R.mipmap.scan_qrcode_flash_light_off);
                    close();
                    torchOff = true;
                }
            }
        });
        input_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an entry of exactly eight characters reaches bike_open. An empty entry gets
                // its own message, and any other length, for example 7, gets the length message.
                String number = gridPasswordView.getPassWord();
                if (number.isEmpty()) {
                    ToastUtil.s(context, "请输入单车编号");
                } else {
                    if (number.length() != 8) {
                        ToastUtil.s(context, "单车编号不能少于八位");
                    } else {
                        bike_open(number);
                    }
                }
            }
        });
    }

    //用户开锁
    public void bike_open(String number) {
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.bike_open)
                .params("token", token)
                .params("number", number)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            int suc = js.getInt("status");
                            String msg = js.getString("msg");
                            // On status 1 the screen closes after the toast. Any other status
                            // keeps the screen open so the number can be corrected.
                            if (suc == 1) {
                                ToastUtil.s(context, msg);
                                finish();
                            } else {
                                ToastUtil.s(context, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    //闪动手电 关闭
    private void close() {
        try {
            // If m_Camera is null, this call throws; the exception is printed, and torchOff keeps
            // its value.
            Camera.Parameters parameters = m_Camera.getParameters();
            parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
            m_Camera.setParameters(parameters);
            m_Camera.release();
            m_Camera = null;
            torchOff = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //闪动手电 打开
    private void open() {
        try {
            // Opens the default camera. If this or a later call throws, the catch below releases
            // whatever was opened.
            m_Camera = Camera.open();
            m_Camera.startPreview();
            Camera.Parameters parameters = m_Camera.getParameters();
            parameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
            m_Camera.setParameters(parameters);
            // Reached only if every call above succeeded. A failed open leaves torchOff true, so the
            // next tap tries to open again.
            torchOff = false;
        } catch (Exception e) {
            e.printStackTrace();
            // A camera opened before the failure is released, so the next open can take it.
            if (m_Camera != null) {
                m_Camera.release();
                m_Camera = null;
            }
        }
    }

    private void lightSwitch(boolean lightStatus) {
        if (lightStatus) {
            // 关
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    manager.setTorchMode("0", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (m_Camera != null) {
                    m_Camera.stopPreview();
                    m_Camera.release();
                    m_Camera = null;
                }
            }
        } else {
            // 开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    manager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PackageManager pm = this.getPackageManager();
                FeatureInfo[] features = pm.getSystemAvailableFeatures();
                for (FeatureInfo f : features) {
                    if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                        if (m_Camera == null) {
                            m_Camera = Camera.open();
                        }
                        Camera.Parameters parameters = m_Camera.getParameters();
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        m_Camera.setParameters(parameters);
                        m_Camera.startPreview();
                    }
                }
            }
        }
    }
    //温馨提示
    public void getConfig(final  TextView textView){
        // Same config endpoint the deposit screen reads; here only configs.warnmessage is shown. A
        // JSON error leaves the text unchanged.
        OkHttpUtils.post(BaseUrl.Url_config_get)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            JSONObject jo = js.getJSONObject("configs");
                            String warnmessage = jo.getString("warnmessage");
                            textView.setText(warnmessage);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A torch that onPause put out is lit again.
        if (!torchOff) {
            torchOff = true;
            open();
            // The icon is set to off only when the torch could not be lit again; on success it
            // keeps the "on" image set before the pause.
            if (torchOff) {
                diantong_.setBackgroundResource(R.mipmap.scan_qrcode_flash_light_off);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the driver of the camera manager that onCreate set up.
        com.example.administrator.mybikes.camera.CameraManager.get().closeDriver();
        // A lit torch is put out and its camera released while the screen is away; torchOff stays
        // false, so onResume lights it again.
        if (!torchOff) {
            close();
            torchOff = false;
        }
    }
}
