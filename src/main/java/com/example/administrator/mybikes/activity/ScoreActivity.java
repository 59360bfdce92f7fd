/*
 * Shows the user's credit screen: an arc gauge and a count built from the current credit, plus
 * three image-and-text blocks filled from one credit request sent with the stored token. init
 * binds the views, starts that request and only then attaches click handlers. The asynchronous
 * response fills the views and sets linkurl, which the rules row later passes on. Clicks close the
 * screen, open the score list, open the rules page or open FmActivity.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.ArcProgressbar;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import it.sephiroth.android.library.picasso.Picasso;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreActivity extends AppCompatActivity implements View.OnClickListener {

    MyApplication myApplication;
    LinearLayout mGofm;
    /**
     * Set only from rule.linkurl in a status-1 response; until then, or if parsing fails, it stays
     * null and the rules row sends a null url extra.
     */
    String linkurl;
    ImageView mScore_images, mScore_img, mScore_img1;
    TextView mScore_addtime, mScore_add, mScore_txt, mScore_txt1, mCount;
    /**
     * Gauge whose progress is derived from user.credit in the response handler, not from the
     * lastmonth credit text.
     */
    ArcProgressbar mScore_kd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        StatusBarUtils.setWindowStatusBarColor(ScoreActivity.this, R.color.baseColor);
        init();
    }

    FrameLayout score_back;

    public void init() {
        myApplication = (MyApplication) getApplication();
        score_back = (FrameLayout) findViewById(R.id.score_back);
        mScore_images = (ImageView) findViewById(R.id.mScore_images);
        mScore_addtime = (TextView) findViewById(R.id.mScore_addtime);
        mScore_add = (TextView) findViewById(R.id.mScore_add);
        TextView mScore_Go_list = (TextView) findViewById(R.id.mScore_Go_list);
        mScore_img = (ImageView) findViewById(R.id.mScore_img);
        mScore_txt = (TextView) findViewById(R.id.mScore_txt);
        mScore_img1 = (ImageView) findViewById(R.id.mScore_img1);
        mScore_txt1 = (TextView) findViewById(R.id.mScore_txt1);

        mCount = (TextView) findViewById(R.id.mCount);

        mScore_kd = (ArcProgressbar) findViewById(R.id.mScore_kd);

        mGofm = (LinearLayout) findViewById(R.id.mGofm);

        LinearLayout mGuize = (LinearLayout) findViewById(R.id.mGuize);

        // The request starts before the listeners are attached; its response arrives later and may
        // land after any of the clicks below.
        user_credit_home();
        mGuize.setOnClickListener(this);
        mScore_Go_list.setOnClickListener(this);
        score_back.setOnClickListener(this);
        mGofm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.score_back:
                finish();
                break;

            case R.id.mScore_Go_list:// 积分列表
                intent = new Intent(ScoreActivity.this, Credit_score.class);
                startActivity(intent);
                break;

            case R.id.mGuize://积分规则
                intent = new Intent(ScoreActivity.this, UserHelp_Activity.class);
                // linkurl is read at click time, so the page gets whatever the latest credit
                // response stored, or null.
                intent.putExtra("antype", 7);
                intent.putExtra("url", linkurl);
                startActivity(intent);
                break;

            case R.id.mGofm:
                intent = new Intent(ScoreActivity.this, FmActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void user_credit_home() {
        // A missing token is read as null and still sent as the token parameter.
        String token = myApplication.getSp().getString("token", null);
        PostRequest post = OkHttpUtils.post(BaseUrl.user_credit_home).params("token", token);
        post.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "我的信用: " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    // All four objects are fetched before status is checked, so a response lacking
                    // any of user, lastmonth, rule or koufen throws here and no view is filled,
                    // whatever the status.
                    Integer suc = js.getInt("status");
                    JSONObject user = js.getJSONObject("user");
                    JSONObject lastmonth = js.getJSONObject("lastmonth");
                    JSONObject rule = js.getJSONObject("rule");
                    JSONObject koufen = js.getJSONObject("koufen");
                    // Only status 1 fills the views; any other status leaves the layout's defaults
                    // and linkurl unchanged.
                    if (suc == 1) {

                        //第一部分
                        String picurl = lastmonth.getString("picurl");
                        String retime = lastmonth.getString("retime");
                        String credits = lastmonth.getString("credit");
                        //第二部分
                        String picurls = rule.getString("picurl");
                        String title = rule.getString("title");
                        linkurl = rule.getString("linkurl");
                        //第三部分
                        String picurl1 = koufen.getString("picurl");
                        String title1 = koufen.getString("title");

                        Integer credit = user.getInt("credit");

                        //仪表盘进度
                        if (credit >= 100) {
                            mScore_kd.setProgress(38);
                        } else {
                            Integer s1 = (credit / 30) * 10;
                            mScore_kd.setProgress(s1);
                        }

                        // Shows user.credit, while mScore_add below shows the lastmonth credit
                        // string; the two can differ.
                        mCount.setText(credit + "");
                        //第一部分赋值
                        if (picurl.equals("")) {
                            Picasso.with(ScoreActivity.this).load(R.mipmap.dialog_refund_bg_with_coupon).into(mScore_images);
                        } else {
                            Picasso.with(ScoreActivity.this).load(picurl).into(mScore_images);
                        }

                        mScore_addtime.setText("评估时间: " + retime);
                        mScore_add.setText("信用分: " + credits);

                        if (picurls.equals("")) {
                            Picasso.with(ScoreActivity.this).load(R.mipmap.dialog_refund_bg_with_coupon).into(mScore_img);
                        } else {
                            Picasso.with(ScoreActivity.this).load(picurls).into(mScore_img);
                        }
                        mScore_txt.setText(title);


                        if (picurl1.equals("")) {
                            Picasso.with(ScoreActivity.this).load(R.mipmap.dialog_refund_bg_with_coupon).into(mScore_img1);
                        } else {
                            Picasso.with(ScoreActivity.this).load(picurl1).into(mScore_img1);
                        }
                        mScore_txt1.setText(title1);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
