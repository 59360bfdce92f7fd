/*
 * Lists the user's points records in a pull-to-refresh scroll view. initView shows the blocking
 * loading dialog, binds the adapter to arrayList and loads page 1 through Url_user_point_list,
 * which also chooses between the empty label and the list and then closes the dialog. Pulling up
 * loads later pages through Url_user_point_listTask and appends them to the same list. Pulling
 * down runs MyTask, which only waits and then redraws the rows already held. The page field holds
 * the next page to request and is shared by the pull-up handler and the request callbacks.
 */
package com.example.administrator.mybikes.activity;

import android.os.AsyncTask;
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

public class My_Jifen extends AppCompatActivity implements View.OnClickListener {
    MyListView jifen_listview;
    PullToRefreshScrollView jifen_ScrollView;
    TextView jifen_no;
    MyApplication myApplication;
    private Score_And_integral_Adapter adapter;
    /**
     * Owned by this activity and handed to the adapter by reference, so rows added here appear
     * after notifyDataSetChanged; the code shown only appends to it and never removes entries.
     */
    private ArrayList<Score_and_integral_item> arrayList = new ArrayList<Score_and_integral_item>();
    /**
     * Starts at 2 because the first load always fetches page 1. For example, the first pull-up
     * asks for page 2 and leaves this field at 3.
     */
    int page=2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__jifen);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        initView();

    }

    public void initView() {
        // Blocks with a non-cancelable dialog until the first-page request ends. MyDegrees.stop() in
        // its callback closes it.
        MyDegrees.show(My_Jifen.this, "正在加载数据...", false, null);
        myApplication = (MyApplication) getApplication();
        FrameLayout jifen_backs = (FrameLayout) findViewById(R.id.jifen_backs);
        jifen_listview = (MyListView) findViewById(R.id.jifen_listview);
        jifen_ScrollView = (PullToRefreshScrollView) findViewById(R.id.jifen_ScrollView);
        // BOTH lets the view fire both pull-down and pull-up, which the listener below handles.
        jifen_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        jifen_no = (TextView) findViewById(R.id.jifen_no);

        adapter = new Score_And_integral_Adapter(My_Jifen.this, arrayList);
        jifen_listview.setAdapter(adapter);
        Url_user_point_list();

        jifen_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // No request is made here: the task waits 1.5 s off the main thread, then redraws
                // and ends the pull-down indicator.
                new MyTask().execute();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The current value is sent before the increment. A request that fails or gets an
                // error status steps the counter back.
                Url_user_point_listTask(page);
               page++;
            }
        });
        jifen_backs.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.jifen_backs:
                finish();
                break;
            default:
                break;
        }

    }

    public void Url_user_point_list() {

        String token = myApplication.getSp().getString("token", null);
        // The first page is requested with no pagesize, whereas later pages send a pagesize of 6,
        // so the length of page 1 is up to the server's default.
        OkHttpUtils.post(BaseUrl.Url_user_point_list)
                .params("token", token)
                .params("page", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(s);
                            int status = js.getInt("status");
                            String msg = js.getString("msg");
                            int count = js.getInt("count");
                            // The decision uses the server's count, not the length of items. A
                            // count of 0 hides the whole scroll view, and with it the pull
                            // gestures, and shows the empty label instead.
                            if (count==0){
                                jifen_no.setVisibility(View.VISIBLE);
                                jifen_ScrollView.setVisibility(View.GONE);
                            }else {
                                jifen_no.setVisibility(View.GONE);
                                jifen_ScrollView.setVisibility(View.VISIBLE);
                            }


                            // Read before the status check, so a reply without an items array goes
                            // to the catch and adds nothing, whatever its status.
                            JSONArray items = js.getJSONArray("items");
                            if (status == 1) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject ji = items.getJSONObject(i);
                                    String title = ji.getString("title");
                                    String time = ji.getString("time");
                                    String point = ji.getString("point");
                                    Score_and_integral_item score = new Score_and_integral_item(title, time, point);
                                    // Appended without clearing first; in the code shown this
                                    // method runs only from initView, while the list is still
                                    // empty.
                                    arrayList.add(score);
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                ToastUtil.s(My_Jifen.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Placed outside the try, so the loading dialog closes on any status and
                        // on a parse error; onError closes it too.
                        MyDegrees.stop();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        MyDegrees.stop();
                        ToastUtil.s(My_Jifen.this,"网络错误,请检查网络设置");
                    }
                });
    }

    /**
     * The parameter shadows the page field, which is why the callbacks reach the field as
     * My_Jifen.this.page.
     */
    public void Url_user_point_listTask(final Integer page) {

        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_point_list)
                .params("token", token)
                .params("page",page.toString())
                .params("pagesize","6")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(s);
                            int status = js.getInt("status");
                            String msg = js.getString("msg");
                            JSONArray items = js.getJSONArray("items");
                            if (status == 1) {
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject ji = items.getJSONObject(i);
                                    String title = ji.getString("title");
                                    String time = ji.getString("time");
                                    String point = ji.getString("point");
                                    Score_and_integral_item score = new Score_and_integral_item(title, time, point);
                                    arrayList.add(score);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // Steps the field back so the next pull-up repeats this page. For
                                // example, a request for page 3 left the field at 4, and this
                                // brings it back to 3.
                                My_Jifen.this.page--;
                                ToastUtil.s(My_Jifen.this, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Outside the try, so the pull-up indicator ends on any status or a parse
                        // error.
                        jifen_ScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // The same step back as for an error status, so a network failure also
                        // repeats the page on the next pull-up.
                        My_Jifen.this.page--;
                        jifen_ScrollView.onRefreshComplete();
                        ToastUtil.s(My_Jifen.this,"网络错误,请检查网络设置");
                    }
                });
    }



    class MyTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the sleep only delays onPostExecute, and an interrupt just
            // ends the wait early.
            try {
                //模拟耗时操作
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread after the wait. The list data has not changed, so this only
            // redraws the existing rows before the indicator is ended.
            adapter.notifyDataSetChanged();
            jifen_ScrollView.onRefreshComplete();
        }
    }
}
