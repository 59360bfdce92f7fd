/*
 * Shows the wallet transaction list in a pull-to-refresh scroll view. onCreate reads the stored
 * token once. initView then shows a loading dialog and wires the list, adapter and pull handlers,
 * and init asks for page 1, filling arrayList, toggling the empty view from count and closing the
 * dialog. Pulling up calls initTask with the page field, advances it and appends rows, while
 * pulling down runs MyTask, which waits and then only redraws and ends the refresh. initView must
 * run before init, because init's callbacks use the adapter, the empty view and the dialog it sets
 * up.
 */
package com.example.administrator.mybikes.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.example.administrator.mybikes.Adapter.Wallet_details_Adapter;
import com.example.administrator.mybikes.ITem.Wallet_details_item;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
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

public class Wallet_details extends AppCompatActivity {
    private ArrayList<Wallet_details_item> arrayList = new ArrayList<>();
    private MyListView detalis_listview;
    private Wallet_details_Adapter adapter;
    private PullToRefreshScrollView detalis_scrollview;
    /**
     * Next page for a pull-up; starts at 2 because init already loaded page 1. Example: the first
     * pull sends 2 and leaves 3; if that request fails, onError brings it back to 2.
     */
    private Integer page = 2;
    /**
     * Read once in onCreate and sent by every request; null if no token is stored.
     */
    private String token;
    //钱包明细为空
    private LinearLayout wallet_null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_details);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        MyApplication myApplication = (MyApplication) getApplication();
        token = myApplication.getSp().getString("token", null);
        initView();
        init();
    }

    public void initView() {
        // This loading dialog is closed only in init's callbacks.
        MyDegrees.show(this, "正在加载数据...", false, null);
        detalis_listview = (MyListView) findViewById(R.id.detalis_listview);
        detalis_scrollview = (PullToRefreshScrollView) findViewById(R.id.detalis_scrollview);
        FrameLayout wallet_back = (FrameLayout) findViewById(R.id.Wallet_back);
        // BOTH enables pull-down and pull-up, each handler ending its own refresh with
        // onRefreshComplete.
        detalis_scrollview.setMode(PullToRefreshBase.Mode.BOTH);

        wallet_null = (LinearLayout) findViewById(R.id.wallet_null);

        adapter = new Wallet_details_Adapter(this, arrayList);
        detalis_listview.setAdapter(adapter);

        detalis_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down fetches nothing; MyTask only waits and then closes the indicator.
                new MyTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The field's current value is passed, so the increment below does not change the
                // page this request sends.
                initTask(page);
                // The page advances as soon as the request is sent, whether or not it returns
                // rows, so each pull asks for the next page; a failed request steps it back.
                page++;

            }
        });
        wallet_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void init() {
        // Always page 1 at open; rows are appended to arrayList, which starts empty.
        OkHttpUtils.post(BaseUrl.Url_user_money_list)
                .params("token", token)
                .params("page", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Log.i("test", "钱包明细 : " + result);
                        try {
                            JSONObject js = new JSONObject(result);
                            int suc = js.getInt("status");
                            // count decides the empty view before status is checked; a response
                            // without count or items throws into the catch and leaves the empty
                            // view as it was.
                            int count = js.getInt("count");
                            if (count == 0) {
                                wallet_null.setVisibility(View.VISIBLE);
                            } else {
                                wallet_null.setVisibility(View.GONE);
                            }
                            JSONArray ji = js.getJSONArray("items");
                            if (suc == 1) {
                                // Each item needs title, time, money and payment; a missing field
                                // throws and skips the rest of the page, while rows already added
                                // stay.
                                for (int i = 0; i < ji.length(); i++) {
                                    JSONObject ja = ji.getJSONObject(i);
                                    String title = ja.getString("title");
                                    String time = ja.getString("time");
                                    String money = ja.getString("money");
                                    String payment = ja.getString("payment");

                                    Wallet_details_item wad = new Wallet_details_item(title, time, money, payment);
                                    arrayList.add(wad);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();

                        // Closes the dialog opened in initView after any response; onError closes
                        // it too.
                        MyDegrees.stop();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        MyDegrees.stop();
                    }
                });
    }

    public void initTask(Integer page) {
        OkHttpUtils.post(BaseUrl.Url_user_money_list)
                .params("token", token)
                .params("page", page.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(result);
                            int suc = js.getInt("status");
                            JSONArray ji = js.getJSONArray("items");
                            if (suc == 1) {
                                for (int i = 0; i < ji.length(); i++) {
                                    JSONObject ja = ji.getJSONObject(i);
                                    String title = ja.getString("title");
                                    String time = ja.getString("time");
                                    String money = ja.getString("money");
                                    String payment = ja.getString("payment");

                                    Wallet_details_item wad = new Wallet_details_item(title, time, money, payment);
                                    arrayList.add(wad);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Ends the pull-up indicator whether or not rows were added.
                        adapter.notifyDataSetChanged();
                        detalis_scrollview.onRefreshComplete();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // The failed page is asked for again on the next pull.
                        Wallet_details.this.page--;
                        detalis_scrollview.onRefreshComplete();
                    }
                });
    }

    /**
     * Raw AsyncTask used only as a delay for pull-down: doInBackground sleeps 1200 ms off the UI
     * thread, and onPostExecute runs on the UI thread, where it may touch the views.
     */
    class MyTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                Thread.sleep(1200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The result is not used beyond being handed to onPostExecute.
            return 1;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            adapter.notifyDataSetChanged();
            detalis_scrollview.onRefreshComplete();
        }
    }
}
