/*
 * Lists guide articles fetched from the server and opens a tapped one in UserHelp_Activity with
 * type 1, which gives that screen the title 用户指南. The adapter is bound to arrayList before the
 * request is sent, and the response appends to that same list and then notifies the adapter.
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

import com.example.administrator.mybikes.Adapter.Guide_Adapter2;
import com.example.administrator.mybikes.ITem.Guide_item2;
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

public class User_guide extends AppCompatActivity {
    private ListView guide_listview;
   /**
    * Shared with the adapter and only ever appended to, so entries are never cleared.
    */
   private ArrayList<Guide_item2> arrayList = new ArrayList<>();
   private Guide_Adapter2 guide_adapter;
    private MyApplication myApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.baseColor);
        initView();
    }

    public void initView(){
        myApplication = (MyApplication) getApplication();
        guide_listview = (ListView) findViewById(R.id.guide_listview);
        FrameLayout user_guide = (FrameLayout) findViewById(R.id.user_guide1);
       guide_adapter = new Guide_Adapter2(this, arrayList);
        guide_listview.setAdapter(guide_adapter);
        userguide();
        guide_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(User_guide.this, UserHelp_Activity.class);
                intent.putExtra("antype",1);
                // position indexes arrayList directly, which holds because the adapter shows that
                // same list.
                intent.putExtra("url",arrayList.get(position).getLinkurl());
                startActivity(intent);
            }
        });
        user_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void userguide(){
        // A null token, when none is stored, is still sent as the token param.
        String token = myApplication.getSp().getString("token", null);
        PostRequest ticket = OkHttpUtils.post(BaseUrl.article_guide_list)
                .params("token",token)
                .params("istop","0");
        ticket.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray items = jsonObject.getJSONArray("items");
                    // Entries keep the server's order. A missing title or linkurl throws and stops
                    // the loop, leaving the items already added in the list.
                    for (int i=0; i<items.length();i++){
                        JSONObject ji = items.getJSONObject(i);
                        String title = ji.getString("title");
                        String linkurl = ji.getString("linkurl");
                        Guide_item2 guide_item = new Guide_item2(title,linkurl);
                        arrayList.add(guide_item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch as well, so items parsed before a JSON error still appear.
                guide_adapter.notifyDataSetChanged();
            }
        });

    }

}
