/*
 * Lists announcement images from the server in a pull-to-refresh scroll view. Tapping a row opens
 * AfficheActivity2 with that row's act_id. arrayList is the one list shared with MyAdapter.
 * article_activity_list empties and refills it when the screen opens and on pull-down.
 * article_activity_listTask appends the next page on pull-up, using the page counter. Every reply
 * and every network error ends with onRefreshComplete, so the refresh indicator always stops.
 */
package com.example.administrator.mybikes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.example.administrator.mybikes.ITem.ImgItem;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.RoundImageView;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.MyListView;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//公告活动
public class AfficheActivity1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in initView; its getSp() store supplies the "token" string sent with both list requests.
     */
    MyApplication myApplication;

    /**
     * Mode.BOTH enables the pull-down and pull-up gestures handled by the OnRefreshListener2 set
     * in initView.
     */
    PullToRefreshScrollView mAff_ScrollView;


    MyAdapter myAdapter;
    /**
     * The same instance is handed to MyAdapter, so adds and clears here appear after
     * notifyDataSetChanged; its order also maps click positions to act_id values.
     */
    ArrayList<ImgItem> arrayList = new ArrayList<>();
    MyListView mAff_listview;
    /**
     * Highest page requested so far; pull-up raises it before sending and each failure lowers it
     * again. Example: at 2, a pull-up sends page 3; a network error sets it back to 2, so the next
     * pull-up asks for 3 again.
     */
    int page = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_affiche1);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);

        initView();


    }

    public void initView() {
        myApplication = (MyApplication) this.getApplication();
        FrameLayout mAff_Back = (FrameLayout) findViewById(R.id.mAff_Back);
        mAff_ScrollView= (PullToRefreshScrollView) findViewById(R.id.mAff_ScrollView);
        mAff_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mAff_listview = (MyListView) findViewById(R.id.mAff_listview);
        // The adapter exists before the first request is sent because both response callbacks call
        // notifyDataSetChanged on it.
        myAdapter= new MyAdapter(this, arrayList);
        mAff_listview.setAdapter(myAdapter);
        article_activity_list();
        mAff_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AfficheActivity1.this, AfficheActivity2.class);
                // The clicked position indexes arrayList directly; AfficheActivity2 reads this int
                // with getIntExtra and a default of -1.
                intent.putExtra("actId", arrayList.get(position).getActId());
                startActivity(intent);

            }
        });
        mAff_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // 下拉刷新从第一页重新加载
            page = 1;
            article_activity_list();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented before the request so the parameter names the page after the last
                // one loaded.
                page+=1;
            article_activity_listTask(page);


            }
        });
        mAff_Back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAff_Back:
                finish();
                break;
        }


    }

    //公告活动 列表
    public void  article_activity_list(){
        // Defaults to an empty string when no token is stored, and the request is still sent.
        String  token = myApplication.getSp().getString("token", "");
        // No "page" parameter is sent here, so the server's default page fills the list.
        OkHttpUtils.post(BaseUrl.article_activity_list)
                .params("token", token)
                .execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                Log.i("test", "result: " + result);
                // Cleared only when a reply arrives, so the old rows stay visible while the
                // request is pending. The list is cleared before parsing, so a reply that fails to
                // parse leaves it empty.
                arrayList.clear();
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "items" key or entry field throws JSONException; rows added before
                    // the bad entry are kept.
                    JSONArray arr   = object.getJSONArray("items");
                    for (int i = 0; i <arr.length(); i++) {
                        JSONObject js = arr.getJSONObject(i);
                        int act_id =js.getInt("act_id");
                        String picurl =js.getString("picurl");
                        ImgItem item = new ImgItem(act_id,picurl);

                        arrayList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Outside the try, so the cleared list is shown and the refresh indicator stops
                // even when the reply fails to parse.
                myAdapter.notifyDataSetChanged();

                mAff_ScrollView.onRefreshComplete();
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // On a network error the list and page are left as they were; only the indicator
                // stops and a toast shows.
                super.onError(isFromCache, call, response, e);
                mAff_ScrollView.onRefreshComplete();
                ToastUtil.s(AfficheActivity1.this,"网络错误,请检查网络设置");
            }
        });

    }

    //公告活动 列表 分页
    public void  article_activity_listTask(Integer page){
        String  token = myApplication.getSp().getString("token", "");
        // Same endpoint as the first load, with the page number; results are appended rather than
        // replacing the list.
        OkHttpUtils.post(BaseUrl.article_activity_list)
                .params("token", token)
                .params("page",page.toString())
                .execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                Log.i("test", "result: " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray arr   = object.getJSONArray("items");
                    for (int i = 0; i <arr.length(); i++) {
                        JSONObject js = arr.getJSONObject(i);
                        int act_id =js.getInt("act_id");
                        String picurl =js.getString("picurl");
                        ImgItem item = new ImgItem(act_id,picurl);
                        // Rows are appended in arrival order, so a page's rows follow whatever the
                        // list already holds.
                        arrayList.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The page did not parse, so the next pull-up asks for it again.
                    AfficheActivity1.this.page--;
                }
                myAdapter.notifyDataSetChanged();
                mAff_ScrollView.onRefreshComplete();
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // Rolls the counter back so the next pull-up requests the page that just failed.
                AfficheActivity1.this.page--;
                mAff_ScrollView.onRefreshComplete();
                ToastUtil.s(AfficheActivity1.this,"网络错误,请检查网络设置");
            }
        });

    }

    /**
     * Adapts the shared ImgItem list to one rounded image per row; getItemId is simply the
     * position.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<ImgItem> arrayList;

        public MyAdapter(Context context, ArrayList<ImgItem> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a recycled row already carries its Holder in the tag, so
            // inflation and lookup run only for new rows.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.img_layout, null, false);
                holder.img = (RoundImageView) convertView.findViewById(R.id.mImg);
                // Set only when the row is created; recycled rows keep the round type.
                holder.img.setType(RoundImageView.TYPE_ROUND);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // An empty image string loads the placeholder resource directly. Any other value loads
            // as a URL, and the same placeholder is used if that load fails.
            if(arrayList.get(position).getImg().equals("")){
                Picasso.with(context)
                        .load(R.mipmap.hint_card_1)
                        .into(holder.img);
            }else {
                Picasso.with(context)
                        .load(arrayList.get(position).getImg())
                        .error(R.mipmap.hint_card_1)
                        .into(holder.img);
            }
            return convertView;
        }


        /**
         * Caches the row's image view so getView skips findViewById for recycled rows.
         */
        class Holder {
            RoundImageView img;
        }
    }
}
