/*
 * Shows the signed-in user's profile page: a header with avatar, name or phone, credit and
 * recharge/verification buttons above a list fed by User_Adapter. onCreate takes the shared
 * preferences from MyApplication and calls init. init wires the views and the scroll effect, then
 * fetches the profile with the stored token through User_Get_info. onResume fetches it again
 * through User_Get_infos, so both requests go out when the screen first opens. Both callbacks
 * write the parsed MyUser_info into the header views, the list rows and the application's photo,
 * mobile and user name, while a status of 99 from User_Get_info clears the preferences and sends
 * the user to Login.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.Adapter.User_Adapter;
import com.example.administrator.mybikes.ITem.MyUser_info;
import com.example.administrator.mybikes.ITem.User_iTem;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.CircleImageView;
import com.google.gson.Gson;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class User_info extends AppCompatActivity implements View.OnClickListener {
    private User_Adapter adapter;
    /**
     * Backing list shared with the adapter; User_Get_info appends one User_iTem per successful
     * response, while User_Get_infos only updates rows already here.
     */
    private ArrayList<User_iTem> arrayList = new ArrayList<>();
    private ListView User_list;
    //页面中间变化文字
    private TextView User_PETitle;
    private MyApplication myApplication;
    private SharedPreferences sp;
    //渐变ReLayout
    private RelativeLayout User_phr;
    //用户头像
    private CircleImageView user_xinxi;
    //用户手机号
    private TextView user_phone;
    /**
     * Last profile parsed by either request, replaced on each successful parse.
     */
    private MyUser_info userInfo;
    //充值按钮
    private LinearLayout user_register;
    //认证按钮
    private LinearLayout user_Rz;
    private TextView credit_score;
    /**
     * Editor over the same preferences as sp, created once in onCreate; used to wipe every stored
     * value when the server answers status 99.
     */
    private SharedPreferences.Editor edit;
    private TextView score_max;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Makes the status bar translucent so the window content is drawn beneath it.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        myApplication = (MyApplication) getApplication();
        sp = myApplication.getSp();
        edit = sp.edit();
        init();
    }

    public void init() {
        User_list = (ListView) findViewById(R.id.User_list);
        User_PETitle = (TextView) findViewById(R.id.User_PETitle);
        User_phr = (RelativeLayout) findViewById(R.id.User_phr);
        ImageView user_back = (ImageView) findViewById(R.id.user_back);
        user_back.setOnClickListener(this);
        adapter = new User_Adapter(this, arrayList);
        User_list.setAdapter(adapter);

        //头布局
        View view = LayoutInflater.from(this).inflate(R.layout.user_info_item, null, false);
        // The header takes list position 0, so the scroll listener's height map starts with the
        // header's height and data rows follow from position 1.
        User_list.addHeaderView(view);
        score_max = (TextView) view.findViewById(R.id.score_max);
        user_xinxi = (CircleImageView) view.findViewById(R.id.user_xinxi);
        user_phone = (TextView) view.findViewById(R.id.user_phone);
        credit_score = (TextView) view.findViewById(R.id.credit_score);
        user_register = (LinearLayout) view.findViewById(R.id.user_register);
        user_Rz = (LinearLayout) view.findViewById(R.id.user_Rz);

        user_register.setOnClickListener(this);
        user_Rz.setOnClickListener(this);
        user_xinxi.setOnClickListener(this);
        credit_score.setOnClickListener(this);


        //仿ios渐变
        final Dictionary<Integer, Integer> listViewItemHeights = new Hashtable<>();

        User_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Child 0 is the first visible row; it is null while the list has no children, and
                // then nothing changes.
                View c = view.getChildAt(0);
                if (c != null) {
                    // 第1个可见Item的顶部往上滚动时一直保持负数
                    int scrollY = -c.getTop();
                    // 记录滚动过程中，出现的所有item的高度
                    listViewItemHeights.put(view.getFirstVisiblePosition(), c.getHeight());
                    // 计算滚过的显示在屏幕以上的item的高度总和
                    for (int i = 0; i < view.getFirstVisiblePosition(); ++i) {
                        if (listViewItemHeights.get(i) != null) { // (这里Item之前不能加不存在的item，否则出错，因为是从0开始，而firstVisiblePosition不一定从0开始)
                            scrollY += listViewItemHeights.get(i);
                        }
                    }

                    // Example: first visible position 2, positions 0 and 1 recorded as 300 and
                    // 100, and this row's top at -40 give scrollY 440; a 120-pixel row gives
                    // threshold 20, so the title becomes 个人中心 and the bar takes baseColor.
                    // Positions never recorded add nothing. The threshold uses integer division
                    // (605 / 6 = 100), and when scrollY equals it exactly neither branch runs, so
                    // the previous look stays.
                    if (scrollY < c.getHeight() / 6) {
                        User_PETitle.setText("示例出行");
                        User_phr.setBackgroundResource(R.drawable.alph);
                    } else if (scrollY > c.getHeight() / 6) {
                        User_PETitle.setText("个人中心");
                        User_phr.setBackgroundResource(R.color.baseColor);
                    }
                }
            }
        });

        //网络请求
        User_Get_info();
    }

    //用户头像网络请求
    public void User_Get_info() {
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_info_get)//
                .params("token", token)//
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Log.i("test", "用户信息: " + result);
                        try {
                            JSONObject js = new JSONObject(result);
                            final int suc = js.getInt("status");
                            // Status 99 wipes every stored preference, token included, opens Login
                            // with a fade and closes this screen; the rest of the callback still
                            // runs.
                            if (suc == 99) {
                                edit.clear();
                                edit.commit();
                                startActivity(new Intent(User_info.this, Login.class));
                                overridePendingTransition(R.anim.fade, R.anim.hold);
                                finish();
                            }
                            // On failure msg is text shown as a toast; on success it holds the
                            // profile object parsed below.
                            String msg = js.getString("msg");
                            if (suc == 1) {
                                JSONObject ss = js.getJSONObject("msg");
                                //gson
                                Gson gson = new Gson();
                                // Gson maps the fields of the msg object onto MyUser_info.
                                userInfo = gson.fromJson(ss.toString(), MyUser_info.class);
                                // Each successful response adds one more row carrying these menu
                                // labels and the profile.
                                final User_iTem user_iTem = new User_iTem("我的积分", "积分商城", "我的钱包", "我的行程", "我的消息", "邀请好友", "用户指南", "设置", userInfo);
                                //添加item
                                arrayList.add(user_iTem);

                                // Only status 1 shows the recharge button here; the verification
                                // button keeps its layout visibility until User_Get_infos sets it.
                                if (userInfo.getStatus() == 1) {
                                    user_register.setVisibility(View.VISIBLE);
                                } else {
                                    user_register.setVisibility(View.GONE);
                                }
                                // An empty picture URL loads the bundled default avatar; a
                                // non-empty one loads from the network and falls back to the same
                                // default on error.
                                if (userInfo.getPicurl().equals("")) {
                                    Picasso.with(User_info.this)
                                            .load(R.mipmap.avatar_default_unlogin)
                                            .placeholder(R.mipmap.map_refresh_btn_arrow)
                                            .error(R.mipmap.avatar_default_unlogin)
                                            .into(user_xinxi);
                                } else {
                                    Picasso.with(User_info.this)
                                            .load(userInfo.getPicurl())
                                            .placeholder(R.mipmap.map_refresh_btn_arrow)
                                            .error(R.mipmap.avatar_default_unlogin)
                                            .into(user_xinxi);
                                }
                                // An empty user name falls back to the mobile number.
                                if (userInfo.getUsername().equals("")) {
                                    user_phone.setText(userInfo.getMobile());
                                } else {
                                    user_phone.setText(userInfo.getUsername());
                                }

                                //全局变量赋值
                                myApplication.setPhoto(userInfo.getPicurl());
                                myApplication.setMobile(userInfo.getMobile());
                                myApplication.setUserName(userInfo.getUsername());

                                // Leading spaces pad the credit value in the header.
                                score_max.setText("   " + userInfo.getCredit());
                            } else {
                                ToastUtil.s(User_info.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every response, parse failures included, so the list redraws
                        // with whatever rows exist.
                        adapter.notifyDataSetChanged();
                    }
                });

    }


    //用户头像网络请求
    public void User_Get_infos() {
        // Refresh used on each resume: the same request as User_Get_info, but status is not
        // checked; if msg is not a JSON object, getJSONObject throws and only the adapter refresh
        // runs. It adds no rows and sets both header buttons.
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_info_get)//
                .params("token", token)//
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            JSONObject ss = js.getJSONObject("msg");
                            //gson
                            Gson gson = new Gson();
                            userInfo = gson.fromJson(ss.toString(), MyUser_info.class);
                            // The menu row shows the fresh balance, points and message dot.
                            for (User_iTem item : arrayList) {
                                // Every existing row gets the new profile; on first open this loop
                                // does nothing if User_Get_info's answer has not yet added a row.
                                item.setMyUser_info(userInfo);
                            }
                            // Status 1 shows recharge and 11 shows verification, each hiding the
                            // other; other values hide both.
                            if (userInfo.getStatus() == 1) {
                                user_register.setVisibility(View.VISIBLE);
                                user_Rz.setVisibility(View.GONE);
                            } else if (userInfo.getStatus() == 11) {
                                user_Rz.setVisibility(View.VISIBLE);
                                user_register.setVisibility(View.GONE);
                            } else {
                                user_register.setVisibility(View.GONE);
                                user_Rz.setVisibility(View.GONE);
                            }
                            if (userInfo.getPicurl().equals("")) {
                                Picasso.with(User_info.this)
                                        .load(R.mipmap.avatar_default_unlogin)
                                        .placeholder(R.mipmap.map_refresh_btn_arrow)
                                        .error(R.mipmap.avatar_default_unlogin)
                                        .into(user_xinxi);
                            } else {
                                Picasso.with(User_info.this)
                                        .load(userInfo.getPicurl())
                                        .placeholder(R.mipmap.map_refresh_btn_arrow)
                                        .error(R.mipmap.avatar_default_unlogin)
                                        .into(user_xinxi);
                            }
                            if (userInfo.getUsername().equals("")) {
                                user_phone.setText(userInfo.getMobile());
                            } else {
                                user_phone.setText(userInfo.getUsername());
                            }
                            //全局变量赋值
                            myApplication.setPhoto(userInfo.getPicurl());
                            myApplication.setMobile(userInfo.getMobile());
                            myApplication.setUserName(userInfo.getUsername());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                    }
                });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the profile each time the screen comes back to the front, such as after the
        // screens opened from onClick.
        User_Get_infos();
        MyApplication mapp = (MyApplication) getApplication();
        // A false or missing ischeckd flag closes this screen right after the refresh request is
        // sent.
        boolean ischeckd = mapp.getSp().getBoolean("ischeckd", false);
        if (!ischeckd) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回出栈
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();    // 结束Activity&从栈中移除该Activity
            // Plays the same zoom pair as the back button in onClick.
            overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
        }
        // Returns false for every key and never calls super.onKeyDown, so no key, back included,
        // is reported as handled here.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.user_back:
                finish();
                overridePendingTransition(R.anim.zoom_enter1, R.anim.zoom_exit1);
                break;
            case R.id.user_xinxi:
                startActivity(new Intent(this, User_Sinxis.class));
                break;
            case R.id.credit_score:
                Intent intent = new Intent(this, ScoreActivity.class);
                startActivity(intent);
                break;
            case R.id.user_register:
                Intent intent2 = new Intent(this, Deposit_charge.class);
                // Deposit_charge receives the int extra no set to 2.
                intent2.putExtra("no", 2);
                startActivity(intent2);
                break;
            case R.id.user_Rz:
                Intent intent3 = new Intent(this, Ren_z.class);
                startActivity(intent3);
                break;
        }
    }
}
