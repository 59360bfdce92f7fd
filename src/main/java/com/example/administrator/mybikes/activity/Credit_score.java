/*
 * Shows the user's credit history as a list that can be pulled from both ends. onCreate opens a
 * loading dialog, then init fetches page 1 with the stored token, replaces the rows, shows either
 * the list or the empty label according to the server's count, and closes the dialog. Pulling up
 * requests the next page through initTask and appends its items. Pulling down runs MyTask, which
 * waits two seconds and redraws the current rows without sending a request. Both pulls end by
 * calling onRefreshComplete.
 */
package com.example.administrator.mybikes.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.example.administrator.mybikes.xutils.StatusBarUtils;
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

public class Credit_score extends AppCompatActivity implements View.OnClickListener{

    private MyApplication myApplication;
   private  MyListView socre_listview;
    private Score_And_integral_Adapter adapter;
    private ArrayList<Score_and_integral_item> arrayList=new ArrayList<>();
    private PullToRefreshScrollView socre_ScrollView;
    /**
     * Last page requested. Only pull-up raises it, a pull-up that fails lowers it again, and it is
     * never reset on this screen.
     */
    private Integer page=1;
    /**
     * Label shown in place of the scroll view when the server reports a count of zero.
     */
    TextView noun_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_score);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
         myApplication= (MyApplication) getApplication();
            initView();
        init();
    }
    public void initView(){
        // The dialog opened here is closed by init's callback after any response, including one
        // that fails to parse, or after a failed request.
        MyDegrees.show(Credit_score.this,"正在加载数据...",false,null);
        FrameLayout Score_backs = (FrameLayout) findViewById(R.id.Score_backs);
        socre_listview = (MyListView) findViewById(R.id.socre_listview);
        socre_ScrollView = (PullToRefreshScrollView) findViewById(R.id.socre_ScrollView);
        // BOTH enables pull-down and pull-up, which are handled by the two methods of the listener
        // below.
        socre_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        noun_no = (TextView) findViewById(R.id.noun_no);

        adapter = new Score_And_integral_Adapter(this, arrayList);
        socre_listview.setAdapter(adapter);

        Score_backs.setOnClickListener(this);

        socre_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            //设置下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                new MyTask().execute();
            }
            //设置上拉刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is raised before the request goes out. For example, the first pull-up asks
                // for page 2, and if that request fails the error callback sets page back to 1.
                page++;
                initTask(page);
            }
        });

    }
    //先加载一次数据
    public void init(){
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_credit_list)
                .params("token",token)
                .params("page", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Log.i("test", "信用 : " + s);

                        // Cleared before parsing, so a repeated load never duplicates rows, and a
                        // response that fails to parse leaves the list empty.
                        arrayList.clear();
                        try {
                            JSONObject js=new JSONObject(s);
                            int suc=js.getInt("status");
                            int count=js.getInt("count");
                            // Visibility depends on count alone, and it is set before status is
                            // checked.
                            if (count==0){
                                noun_no.setVisibility(View.VISIBLE);
                                socre_ScrollView.setVisibility(View.GONE);
                            }else {
                                socre_ScrollView.setVisibility(View.VISIBLE);
                                noun_no.setVisibility(View.GONE);
                            }
                            JSONArray ji=js.getJSONArray("items");
                            // Items are added only when status is 1; any other status keeps the
                            // list empty.
                            if (suc==1){
                                for (int i = 0; i <ji.length() ; i++) {
                                    JSONObject ja=ji.getJSONObject(i);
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

                        // Runs after the catch, so the list is redrawn and the dialog closed even
                        // when parsing fails.
                        adapter.notifyDataSetChanged();
                        MyDegrees.stop();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        MyDegrees.stop();
                        ToastUtil.s(Credit_score.this,"网络错误,请检查网络设置");
                    }
                });
    }
    //加载数据，配合PullToRefreshScrollView使用
    public void  initTask(Integer page){
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_credit_list)
                .params("token",token)
                .params("page", page.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // Unlike init, this callback appends to the existing rows without clearing
                        // them, so pages build up in the order they are loaded.
                        try {
                            JSONObject js=new JSONObject(s);
                            int suc=js.getInt("status");
                            JSONArray ji=js.getJSONArray("items");
                            if (suc==1){
                                for (int i = 0; i <ji.length() ; i++) {
                                    JSONObject ja=ji.getJSONObject(i);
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
                        // Ends the pull-up indicator; the error callback below does the same, so a
                        // pull-up never stays stuck.
                        socre_ScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // Undoes the increment from the pull-up, so the next pull-up asks for the
                        // same page again.
                        Credit_score.this.page--;
                        socre_ScrollView.onRefreshComplete();
                        ToastUtil.s(Credit_score.this,"网络错误,请检查网络设置");
                    }
                });
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.Score_backs:
                Credit_score.this.finish();
                break;
        }
    }
        /**
         * Used by pull-down. It fetches nothing and only delays before redrawing the rows already
         * held.
         */
        class MyTask extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] objects) {


            try {
                // doInBackground runs off the main thread, so this two-second wait keeps the
                // pull-down indicator visible without blocking the UI.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The returned value is not read by onPostExecute.
            return 1;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after the wait, redraws the unchanged rows and ends the
            // pull-down indicator.
            adapter.notifyDataSetChanged();
            socre_ScrollView.onRefreshComplete();
        }
    }
}
