/*
 * Shows the user's balance and deposit, and routes to the recharge, wallet detail, deposit payment
 * and deposit refund screens. config_get stores the configured deposit amount in deposit. getinfo
 * fills the balance, the deposit text and the wall_security label. Both run on create and again on
 * each resume. The recharge button re-fetches user info in userInfo to choose between a deposit
 * prompt and Recharge. The deposit label's own text decides between Cash and the refund
 * description dialog. All responses arrive on callbacks, so fields such as deposit stay null until
 * their request answers.
 */
package com.example.administrator.mybikes.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import it.sephiroth.android.library.picasso.Picasso;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class My_wallet extends AppCompatActivity implements View.OnClickListener {

    private Button recharge;
    private TextView wallet_money, cash_pledge, file_image;
    private MyApplication myApplication;
    /**
     * deposit_one is the user's current deposit from getinfo; deposit is the amount from
     * config_get that Show_Dialog prints.
     */
    private String deposit_one, deposit;
    /**
     * Its text doubles as state: onClick reads it back to choose between paying and refunding the
     * deposit.
     */
    TextView wall_security;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        myApplication = (MyApplication) getApplication();
        initView();
        // Both requests are asynchronous, and nothing orders their responses relative to each
        // other.
        config_get();
        getinfo();
    }

    public void initView() {
        MyDegrees.show(this, "正在加载数据...", false, null);

        FrameLayout Wallet_backs = (FrameLayout) findViewById(R.id.Wallet_backs);
        recharge = (Button) findViewById(R.id.recharge);
        TextView detail = (TextView) findViewById(R.id.detail);
        wall_security = (TextView) findViewById(R.id.wall_security);

        cash_pledge = (TextView) findViewById(R.id.cash_pledge);
        wallet_money = (TextView) findViewById(R.id.wallet_money);

        wall_security.setOnClickListener(this);
        Wallet_backs.setOnClickListener(this);
        recharge.setOnClickListener(this);
        detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Wallet_backs:
                finish();
                break;
            case R.id.recharge://充值
                // Recharge goes through a fresh user-info request instead of opening Recharge
                // directly, so the response can divert to the deposit dialog.
                userInfo();
                break;
            case R.id.detail://钱包明细
                startActivity(new Intent(My_wallet.this, Wallet_details.class));
                break;

            case R.id.wall_security:// 押金：充值或退款
                // Trimmed because getinfo sets the label with leading spaces: "    充押金" trims to
                // "充押金". A nonzero deposit sets "    退押金", which leads to the refund branch.
                if (wall_security.getText().toString().trim().equals("充押金")) {
                    startActivity(new Intent(My_wallet.this, Cash.class));
                } else {
                    try {
                        // Show_Dialog1 declares Exception because getVersionName can throw
                        // PackageManager.NameNotFoundException; here it is only printed, and no
                        // dialog appears.
                        Show_Dialog1();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    //充值接口
    public void userInfo() {
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils
                .post(BaseUrl.Url_user_info_get)
                .params("token", token)
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            // msg is read as an object only on status 1; otherwise it is the
                            // text shown in the toast below.
                            String msg1 = js.getString("msg");
                            int suc = js.getInt("status");
                            if (suc == 1) {
                                // Routing by the nested status: {"status":1,"msg":{"status":1}}
                                // shows Show_Dialog, while {"status":1,"msg":{"status":0}} opens
                                // Recharge.
                                int status = js.getJSONObject("msg").getInt("status");
                                if (status == 1) {
                                    Show_Dialog();
                                } else {
                                    startActivity(new Intent(My_wallet.this, Recharge.class));
                                }
                            } else {
                                Toast.makeText(My_wallet.this, msg1, Toast.LENGTH_SHORT).show();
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

    public void Show_Dialog() {
        // The dialog is shown before setContentView because AlertDialog installs its own content
        // when first shown; setting the window content afterwards replaces it with dialog_wallet.
        final AlertDialog dialog = new AlertDialog.Builder(My_wallet.this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_wallet);

        file_image = (TextView) dialog.getWindow().findViewById(R.id.file_image);
        // If config_get has not answered yet, deposit is null and string concatenation prints
        // "null" in the amount.
        file_image.setText("骑行示例单车必须支付" + deposit + "元押金，押金可退还。");

        // Each button opens its screen and then dismisses the dialog: Q_chongZhi leads to
        // Recharge, C_Yajin to Cash.
        dialog.getWindow().findViewById(R.id.Q_chongZhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(My_wallet.this, Recharge.class));
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.C_Yajin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(My_wallet.this, Cash.class));
                dialog.dismiss();
            }
        });
    }

    //获取余额、押金
    public void getinfo() {
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils
                .post(BaseUrl.Url_user_info_get)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            // msg must be an object here; when it is a plain string, getJSONObject
                            // throws and the balance and labels keep their previous text.
                            JSONObject msg = js.getJSONObject("msg");
                            String money = msg.getString("money");
                            deposit_one = msg.getString("deposit");
                            wallet_money.setText(money);
                            // This exact format is compared in the refund dialog: a deposit of
                            // "0.00" yields "押金0.00元", which blocks the refund.
                            cash_pledge.setText("押金" + deposit_one + "元");
                            // Only the exact string "0.00" switches the label; any other deposit
                            // sets it back to the refund text.
                            if (deposit_one.equals("0.00")) {
                                wall_security.setText("    充押金");
                            } else {
                                wall_security.setText("    退押金");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        MyDegrees.stop();
    }

    //申请退分（退押金）
    public void Show_Dialog1() throws Exception {
        // Only delegates, so the refund dialog is built from the server's response rather than
        // from local text.
        user_deposit_refunddesc();
    }

    public void user_deposit_refunddesc() throws Exception {
        String token = myApplication.getSp().getString("token", null);
        // appver comes from the package's versionName and is sent with a fixed cometype of "2".
        String appver = getVersionName();
        OkHttpUtils
                .post(BaseUrl.user_deposit_refunddesc)
                .params("token", token)
                .params("appver", appver)
                .params("cometype", "2")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {

                        Log.i("test", "result : " + result);
                        try {
                            JSONObject js = new JSONObject(result);
                            JSONObject desc = js.getJSONObject("desc");
                            String picurl = desc.getString("picurl");
                            String text = desc.getString("text");
                            final AlertDialog dialog = new AlertDialog.Builder(My_wallet.this).create();
                            dialog.show();
                            dialog.getWindow().setContentView(R.layout.security);
                            ImageView dia_image = (ImageView) dialog.getWindow().findViewById(R.id.dia_image);
                            TextView dia_text = (TextView) dialog.getWindow().findViewById(R.id.dia_text);
                            // An empty picurl loads the bundled mipmap directly; otherwise the URL
                            // is loaded with the same mipmap as the error fallback.
                            if (picurl.equals(""))
                                Picasso.with(My_wallet.this).load(R.mipmap.minebackimage).into(dia_image);
                            else
                                Picasso.with(My_wallet.this).load(picurl).error(R.mipmap.minebackimage).into(dia_image);
                            dia_text.setText(text);
                            dialog.getWindow().findViewById(R.id.sec_dimss).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.getWindow().findViewById(R.id.sec_yes).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Decides from the displayed deposit text that getinfo set,
                                    // not from a fresh request.
                                    if (cash_pledge.getText().toString().equals("押金0.00元")) {
                                        ToastUtil.s(My_wallet.this, "当前没有可退押金");
                                    } else {
                                        // commit writes synchronously, so pay=false is stored in
                                        // the "pay" preferences before Cancel_security is started.
                                        SharedPreferences sp = getSharedPreferences("pay", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putBoolean("pay", false);
                                        edit.commit();
                                        Intent intent = new Intent(My_wallet.this, Cancel_security.class);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends no token; it only reads configs.deposit into the deposit field, and a parse error
     * leaves the field at its previous value.
     */
    public void config_get() {
        OkHttpUtils
                .post(BaseUrl.Url_config_get)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            JSONObject configs = js.getJSONObject("configs");
                            deposit = configs.getString("deposit");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 返回当前程序版本名
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // versionName from the manifest of this package, read with flags 0.
        return packInfo.versionName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because onCreate also calls config_get and getinfo, a fresh launch sends each request
        // twice, once from each method.
        MyDegrees.show(this, "加载中...", false, null);
        //刷新状态
        config_get();
        getinfo();
    }
}
