/*
 * Lists the user's bike orders in a pull-to-refresh scroll view, loading page 1 on create and on
 * every resume and appending later pages on pull-up. order_list clears arrayList, refills it from
 * page 1 and resets page to 2. order_listTask appends one later page. Both parse the same JSON
 * shape into Trip_item objects and then call notifyDataSetChanged on the adapter built over
 * arrayList. Tapping a row routes by its status string to a toast, Order_Payment or RoutDetail,
 * passing the item and its orderid.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.example.administrator.mybikes.Adapter.My_trip_Adapter;
import com.example.administrator.mybikes.ITem.Trip_item;
import com.example.administrator.mybikes.MainActivity;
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

public class My_trip extends AppCompatActivity implements View.OnClickListener {
    /**
     * Backing list handed to My_trip_Adapter in initView; the response callbacks change it and
     * then call notifyDataSetChanged so the list view follows.
     */
    private ArrayList<Trip_item> arrayList = new ArrayList<>();
    private PullToRefreshScrollView trip_ScrollView;
    private MyListView trip_listview;
    private My_trip_Adapter myTripAdapter;
    private MyApplication myApplication;
    private LinearLayout cre_null;
    /**
     * Next page a pull-up will request. It starts at 2 because order_list always fetches page 1
     * itself; order_list resets it and the pull-up listener advances it.
     */
    private Integer page = 2;
    /**
     * Overwritten with each parsed item's status in order_list, so after a load it holds the
     * status of the last item in the response.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trip);
        StatusBarUtils.setWindowStatusBarColor(My_trip.this,R.color.baseColor);

        myApplication = (MyApplication) getApplication();
        initView();
        // Because onResume also calls order_list, a fresh launch requests page 1 from both
        // onCreate and onResume.
        order_list();
    }

    public void initView() {
        // Shown before the first request; order_list's callbacks stop it on both success and
        // error.
        MyDegrees.show(this, "正在加载数据...", false, null);
        // Calls stopTrace on the application's mClient with MainActivity's static mTrace each time
        // this screen is built.
        myApplication.mClient.stopTrace(MainActivity.mTrace, null);

        FrameLayout Trip_backs = (FrameLayout) findViewById(R.id.Trip_backs);
        trip_listview = (MyListView) findViewById(R.id.trip_listview);
        trip_ScrollView = (PullToRefreshScrollView) findViewById(R.id.trip_ScrollView);
        cre_null = (LinearLayout) findViewById(R.id.cre_null);

        myTripAdapter = new My_trip_Adapter(this, arrayList);
        trip_listview.setAdapter(myTripAdapter);

        Trip_backs.setOnClickListener(this);

        // BOTH enables pull-down, which reloads page 1, and pull-up, which fetches the next page,
        // both handled by the listener set below.
        trip_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        trip_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Status is compared as a string, so a value such as "3" or "0" falls to the last
                // branch and opens RoutDetail.
                if (arrayList.get(position).getStatus().equals("1")) {
                    ToastUtil.s(My_trip.this, "正在用车...");
                } else if (arrayList.get(position).getStatus().equals("2")) {
                    Intent intent = new Intent(My_trip.this, Order_Payment.class);
                    Trip_item trip_item = arrayList.get(position);
                    intent.putExtra("item", trip_item);
                    intent.putExtra("orderid", arrayList.get(position).getOrderid());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(My_trip.this, RoutDetail.class);
                    Trip_item trip_item = arrayList.get(position);
                    intent.putExtra("item", trip_item);
                    intent.putExtra("orderid", arrayList.get(position).getOrderid());
                    startActivity(intent);
                }
            }
        });
        // Pull-down and pull-up share one list: pull-down replaces its contents, pull-up appends
        // to them.
        trip_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //下拉刷新
                order_list();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The current value is sent and then the counter advances, so successive pulls ask
                // for 2, 3, 4. A request that fails steps it back, so that page is asked for
                // again.
                order_listTask(page);
                page++;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Trip_backs:
                finish();
                break;
        }
    }

    /**
     * Example: after three pull-ups page is 5; a pull-down sets it back to 2 and clears the list,
     * so the next pull-up asks for page 2 again.
     */
    public void order_list() {
        // 重新加载第一页后，下一次上拉从第二页开始
        page = 2;
        // Token read from the app's preferences, null when none is stored; it is sent as-is.
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils
                .post(BaseUrl.order_list).
                params("token", token)
                .params("status", "0")
                .params("page", "1")
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        // Cleared before parsing, so when the JSON is malformed or status is not
                        // 1, the list ends up empty rather than stale.
                        arrayList.clear();

                        try {
                            JSONObject js = new JSONObject(result);
                            // getInt and getString throw JSONException on a missing key, which
                            // skips the rest of the try block but not the adapter refresh after
                            // the catch.
                            int suc = js.getInt("status");
                            String msg = js.getString("msg");
                            int count = js.getInt("count");
                            // The empty-state view is decided from count before status is checked,
                            // so count 0 shows it even on an error response.
                            if (count == 0) {
                                cre_null.setVisibility(View.VISIBLE);
                            } else {
                                cre_null.setVisibility(View.GONE);
                            }
                            JSONArray jsonArray = js.getJSONArray("items");
                            // Only status 1 fills the list; any other status shows the server's
                            // msg text as a toast.
                            if (suc == 1) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    String orderid = item.getString("orderid");
                                    String bikenumber = item.getString("bikenumber");
                                    String stime = item.getString("stime");
                                    String usetime = item.getString("usetime");
                                    status = item.getString("status");
                                    String total = item.getString("total");
                                    String discount = item.getString("discount");

                                    Trip_item ts = new Trip_item(orderid, bikenumber, stime, usetime, status, total, discount);
                                    arrayList.add(ts);
                                }
                            } else {
                                Toast.makeText(My_trip.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These run after the try/catch, so the adapter refresh, the end of the
                        // refresh gesture and the stopping of the loading indicator happen even
                        // when parsing fails.
                        myTripAdapter.notifyDataSetChanged();
                        trip_ScrollView.onRefreshComplete();
                        MyDegrees.stop();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // On a network error the list is not cleared, because clearing happens
                        // only in onResponse.
                        trip_ScrollView.onRefreshComplete();
                        MyDegrees.stop();
                        ToastUtil.s(My_trip.this,"网络错误,请检查网络设置");
                    }
                });
    }

    //请求后几页
    public void order_listTask(Integer page) {
        String token = myApplication.getSp().getString("token", null);
        OkHttpUtils
                .post(BaseUrl.order_list).
                params("token", token)
                .params("status", "0")
                .params("page", page.toString())
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Log.i("test", "订单列表: " + result);
                        try {
                            JSONObject js = new JSONObject(result);
                            int suc = js.getInt("status");
                            String msg = js.getString("msg");
                            int count = js.getInt("count");
                            JSONArray jsonArray = js.getJSONArray("items");
                            // Unlike order_list, nothing is cleared and cre_null is not touched,
                            // so a later page only ever adds rows after the existing ones.
                            if (suc == 1) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    String orderid = item.getString("orderid");
                                    String bikenumber = item.getString("bikenumber");
                                    String stime = item.getString("stime");
                                    String usetime = item.getString("usetime");
                                    String status = item.getString("status");
                                    String total = item.getString("total");
                                    String discount = item.getString("discount");
                                    Trip_item ts = new Trip_item(orderid, bikenumber, stime, usetime, status, total, discount);
                                    arrayList.add(ts);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        myTripAdapter.notifyDataSetChanged();
                        trip_ScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        // Qualified with My_trip.this because the method parameter named page
                        // shadows the field.
                        My_trip.this.page--;
                        trip_ScrollView.onRefreshComplete();
                        ToastUtil.s(My_trip.this,"网络错误,请检查网络设置");
                    }
                });
    }

    /**
     * Returning from Order_Payment or RoutDetail lands here, so page 1 and the row statuses are
     * fetched again each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //刷新状态
        order_list();
    }
}
