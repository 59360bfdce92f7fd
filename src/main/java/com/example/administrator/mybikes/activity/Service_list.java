/*
 * Lists service articles as titled rows fetched from the server with the stored token. The rows
 * live in arrayList, which the adapter shows and the row click reads by position. Tapping a row
 * opens UserHelp_Activity with that row's link. The back frame closes the screen.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.example.administrator.mybikes.Adapter.Guide_Adapter1;
import com.example.administrator.mybikes.ITem.Guide_item1;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Service_list extends AppCompatActivity {

    private ListView server_listview;
    /**
     * The adapter gets this same list object, so appending here and then calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    private ArrayList<Guide_item1> arrayList = new ArrayList<>();
    private Guide_Adapter1 guide_adapter;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_list);
        StatusBarUtils.setWindowStatusBarColor(Service_list.this, R.color.baseColor);
        initView();
    }

    public void initView() {
        myApplication = (MyApplication) getApplication();
        server_listview = (ListView) findViewById(R.id.server_listview);
        FrameLayout server_back = (FrameLayout) findViewById(R.id.server_back);
        //通过Adapter加载先关联的数据
        guide_adapter = new Guide_Adapter1(Service_list.this, arrayList);
        server_listview.setAdapter(guide_adapter);
        // Started before the item listener is set; the list stays empty, with nothing to tap,
        // until the response is parsed.
        article_service_list();
        server_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Service_list.this, UserHelp_Activity.class);
                intent.putExtra("antype",3);
                // position indexes arrayList directly, which matches the adapter because both
                // share the list.
                intent.putExtra("url",arrayList.get(position).getLinkurl());
                startActivity(intent);
            }
        });

        server_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void article_service_list() {
        // A missing token is read as null and still sent.
        String token = myApplication.getSp().getString("token", null);
        PostRequest post = OkHttpUtils.post(BaseUrl.article_service_list).params("token", token);
        post.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject result = new JSONObject(s);
                    JSONArray items = result.getJSONArray("items");
                    // Rows are appended to whatever is already in the list; nothing clears it
                    // first.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject ji = items.getJSONObject(i);
                        String title = ji.getString("title");
                        String linkurl = ji.getString("linkurl");
                        Guide_item1 guide_item = new Guide_item1(title, linkurl);
                        arrayList.add(guide_item);
                    }
                    // Runs once after the loop. If any row lacks title or linkurl, the exception
                    // skips this call, so rows added before it sit in the list without the adapter
                    // being told.
                    guide_adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
