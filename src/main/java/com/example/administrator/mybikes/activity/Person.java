/*
 * Shows the personal-centre screen: a list of help articles under a header view that links to the
 * login screen. The articles are fetched once from the server, appended to the list backing
 * PerAdapter and shown after one refresh. A scroll listener works out how far the list has moved
 * and switches the title and colours between two looks. onResume closes the screen when the
 * "ischeckd" preference is true.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.administrator.mybikes.Adapter.PerAdapter;
import com.example.administrator.mybikes.ITem.PLITem;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心,所要需要用到HeaderView,ListView
 */

public class Person extends AppCompatActivity implements View.OnClickListener{
   private ImageView back;
   private TextView PETitle;
    private LinearLayout phr;
    private RelativeLayout activity_person;
    private PerAdapter perAdapter;
    private ListView list;
    /**
     * 帮助文章列表数据
     */
    private ArrayList<PLITem> arrayList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.mpas);
        list=(ListView)findViewById(R.id.Per_list);
        phr= (LinearLayout) findViewById(R.id.phr);
        PETitle= (TextView)findViewById(R.id.PETitle);
        back=(ImageView)findViewById(R.id.back);
        activity_person= (RelativeLayout)findViewById(R.id.activity_person);
        back.setOnClickListener(this);

        perAdapter=new PerAdapter(this,arrayList);
        list.setAdapter(perAdapter);

        //请求网络
        article_help_login();
        /**
         * 设置头部控件
         */
        View view=Headview();
        // The header takes adapter position 0, so the articles start at position 1.
        list.addHeaderView(view);

        // Row heights keyed by adapter position, recorded as rows become the first visible one;
        // positions never seen add nothing to the sum.
        Dictionary<Integer,Integer> listViewItemHeights=new Hashtable<>();//获取滑动距离
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //listview第一个可见项
                View c =view.getChildAt(0);
                if (c != null) {
                    // The first child's top goes negative as it scrolls off, so negating it gives
                    // the pixels scrolled within that row.
                    int scrollY = -(c.getTop());
                    listViewItemHeights.put(view.getFirstVisiblePosition(),c.getHeight());

                    // 循环 为求得 getFirstVisiblePosition()-1之前的项的高度 与顶部的scrollY
                    for (int i = 0; i < view.getFirstVisiblePosition(); ++i) {
                        // Adds the recorded heights of every row above the first visible one to
                        // get the total scroll offset.
                        if (listViewItemHeights.get(i)!=null)
                            // 此处之所以用get(i)!=null来判定，是因为该项的高度可能还没有记录
                            scrollY += listViewItemHeights.get(i);
                    }

                    // The threshold is half the first visible row's height. Example: a 400 px row
                    // scrolled 150 px gives 150 < 200 and keeps the first look; 250 px switches to
                    // the second. Exactly 200 changes nothing.
                    if (scrollY < c.getHeight()/2 ) {
                        PETitle.setText("乐拜单车");
                        StatusBarUtils.setWindowStatusBarColor ( Person.this, R.color.mpas);
                        phr.setBackgroundResource(R.drawable.alph);
                        activity_person.setBackgroundResource(R.color.mpas);
                    }else if (scrollY > c.getHeight()/2)  {
                        PETitle.setText("个人中心");
                        StatusBarUtils.setWindowStatusBarColor ( Person.this, R.color.mpaw);
                        phr.setBackgroundResource(R.color.mpaw);
                        activity_person.setBackgroundResource(R.color.mpaw);
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication mapp= (MyApplication) getApplication();
        // Defaults to false, so the screen stays open unless the preference was set to true.
        boolean ischeckd= mapp.getSp().getBoolean("ischeckd",false);
        if (ischeckd){
            finish();
        }
    }

    public View Headview(){
        // Inflated without a parent because addHeaderView attaches it to the list.
        View view= LayoutInflater.from(this).inflate(R.layout.plhlayout,null,false);
        TextView load= (TextView) view.findViewById(R.id.load);
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen with the fade and hold animations.
                startActivity(new Intent(Person.this,Login.class));
                overridePendingTransition(R.anim.fade,R.anim.hold);
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        switch (id){
            case R.id.back:
                finish();
                break;
        }
    }
    //获取数据
    public void article_help_login(){
        // Sends no token or parameters; the article list is fetched the same way for every user.
        final PostRequest postRequest = OkHttpUtils.post(BaseUrl.article_help_login);
        postRequest.execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "result: " + s);
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    // Each entry must have title, picurl and content; a missing key throws and
                    // ends the loop.
                    JSONArray items= jsonObject.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject ji=items.getJSONObject(i);
                        String title=ji.getString("title");
                        String picurl=ji.getString("picurl");
                        String txt=ji.getString("content");
                        PLITem pliTem=new PLITem(title,picurl,txt);
                        arrayList.add(pliTem);
                    }
                    // Called once after the loop so the list redraws a single time with all new
                    // rows.
                    perAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
