/*
 * Lists point-deduction records (title, time, credit) in a pull-to-refresh scroll view. The first
 * load and a pull-down call user_credit_koufen, which clears the shared list, resets the page
 * counter and fills the first page. A pull-up calls user_credit_koufenTask with the current page
 * and appends its items. Both callbacks change arrayList, which backs the adapter, then notify the
 * adapter and end the refresh animation.
 */
package com.example.administrator.mybikes.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.administrator.mybikes.Adapter.Score_And_integral_Adapter;
import com.example.administrator.mybikes.ITem.Score_and_integral_item;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FmActivity extends AppCompatActivity {

    MyApplication myApplication;
    PullToRefreshScrollView mFm_ScrollView;
    MyListView mFm_listview;
    private Score_And_integral_Adapter adapter;
    /**
     * Owned by the adapter as well; every change to it is followed by notifyDataSetChanged in the
     * same callback.
     */
    private ArrayList<Score_and_integral_item> arrayList=new ArrayList<>();
    FrameLayout mFm_backs;
    TextView mFm_wu;
    /**
     * The first load and pull-down refresh send no page, so pull-up paging starts at 2, and each
     * reply to them sets it back to 2.
     */
    Integer page=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);
        initView();
    }
    public void initView(){
        // This loading dialog is stopped when the user_credit_koufen request ends.
        MyDegrees.show(this, "正在加载...", false, null);
        myApplication=(MyApplication)getApplication();
        mFm_ScrollView=(PullToRefreshScrollView)findViewById(R.id.mFm_ScrollView);
        mFm_listview=(MyListView)findViewById(R.id.mFm_listview);
        // BOTH turns on the pull-down and pull-up gestures that the listener set below handles.
        mFm_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mFm_backs=(FrameLayout)findViewById(R.id.mFm_backs);
        mFm_wu=(TextView)findViewById(R.id.mFm_wu);
        adapter=new Score_And_integral_Adapter(this,arrayList);
        mFm_listview.setAdapter(adapter);
        // The initial load is the same request as a pull-down and receives the same reply
        // handling.
        user_credit_koufen();
        mFm_backs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFm_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                user_credit_koufen();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                user_credit_koufenTask(page);
                // Advances as soon as the request is sent, whatever the reply, so each pull-up
                // asks for the next number. A request that fails steps it back.
                page = page+1;
            }
        });

    }
    //扣罚积分
    public void user_credit_koufen(){
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.user_credit_koufen)
                .params("token",token)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        // Cleared and reset before parsing, so a refresh replaces the list and
                        // paging starts over; if parsing then fails, the list is left empty.
                        arrayList.clear();
                        page=2;
                        try {
                            JSONObject js = new JSONObject(result);
                            // count alone chooses between the empty-state text and the list, even
                            // when status is not 1.
                            int suc = js.getInt("status");
                            int count = js.getInt("count");
                            if (count==0){
                                mFm_wu.setVisibility(View.VISIBLE);
                                mFm_ScrollView.setVisibility(View.GONE);
                            }else {
                                mFm_ScrollView.setVisibility(View.VISIBLE);
                                mFm_wu.setVisibility(View.GONE);
                            }
                            JSONArray ji = js.getJSONArray("items");
                            // Rows are added only when status is 1; otherwise the list stays
                            // empty.
                            if (suc==1){
                               for (int i=0;i<ji.length();i++){
                                   JSONObject ja = ji.getJSONObject(i);
                                   String title=ja.getString("title");
                                   String time=ja.getString("time");
                                   String credit=ja.getString("credit");
                                   Score_and_integral_item score_and_integral_item=new Score_and_integral_item(title,time,credit);
                                   arrayList.add(score_and_integral_item);
                               }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These run after the try/catch, so the list, the loading dialog and the
                        // refresh header are settled after every reply, parsed or not.
                        adapter.notifyDataSetChanged();
                        MyDegrees.stop();
                        mFm_ScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        MyDegrees.stop();
                        mFm_ScrollView.onRefreshComplete();
                        ToastUtil.s(FmActivity.this,"网络错误,请检查网络设置");
                    }
                });
    }
    /**
     * The page parameter hides the field of the same name, so the error callback must name
     * FmActivity.this.page. The value goes out as text, for example "3".
     */
    public void user_credit_koufenTask(Integer page){
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.user_credit_koufen)
                .params("token",token)
                .params("page",page.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            int suc = js.getInt("status");
                            JSONArray ji = js.getJSONArray("items");
                            // Items are appended, never cleared. A page with no items leaves the
                            // list unchanged, but the counter has already moved on.
                            if (suc==1){
                                for (int i=0;i<ji.length();i++){
                                    JSONObject ja = ji.getJSONObject(i);
                                    String title=ja.getString("title");
                                    String time=ja.getString("time");
                                    String credit=ja.getString("credit");
                                    Score_and_integral_item score_and_integral_item=new Score_and_integral_item(title,time,credit);
                                    arrayList.add(score_and_integral_item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        mFm_ScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // Walk-through: the first pull-up sends 2 and the counter becomes 3; the
                        // next pull-up sends 3 and the counter becomes 4; if that request fails,
                        // the counter drops back to 3, so the next pull-up asks for 3 again.
                        FmActivity.this.page--;
                        mFm_ScrollView.onRefreshComplete();
                        ToastUtil.s(FmActivity.this,"网络错误,请检查网络设置");
                    }
                });
    }

}
