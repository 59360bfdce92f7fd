/*
 * Shows the user's notices in a pull-to-refresh list, where tapping a row expands its content and
 * marks it read on the server. onCreate opens the loading dialog in initView and then calls init,
 * which replaces the list with page 1 and closes the dialog. Pull-down calls init again, and
 * pull-up advances the page field and appends that page through initTask. arraylist is shared by
 * the activity, the request callbacks and the inner adapter, and mExpandedMenuPos tells the
 * adapter which single row is open.
 */
package com.example.administrator.mybikes.activity;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.administrator.mybikes.ITem.My_newsItem;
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

/**
 * 我的消息
 */
public class My_news extends AppCompatActivity implements View.OnClickListener {
    private MyApplication myApplication;
    private MyListView news_listview; //消息
    private PullToRefreshScrollView news_ScrollView;// 刷新
    /**
     * Shown when the server's count is 0; the scroll view stays visible either way.
     */
    private LinearLayout news_null;
    private My_news_Adapter newsAdapter;
    private  ArrayList<My_newsItem> arraylist = new ArrayList<My_newsItem>();

    /**
     * Position of the one expanded row, or -1 for none; getView compares each position with it to
     * pick the content visibility and the arrow icon.
     */
    private int mExpandedMenuPos = -1;
    /**
     * Last page requested. init() always asks for page "1"; a pull-down resets this counter.
     */
    private Integer page=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news);
        StatusBarUtils.setWindowStatusBarColor(this , R.color.baseColor);
        myApplication = (MyApplication) getApplication();
        initView();
        // init comes after initView because its callback uses the scroll view, adapter and empty
        // view set up there, and it closes the dialog that initView opened.
        init();
    }

    public void initView() {
        MyDegrees.show(My_news.this, "正在加载...", false, null);
        FrameLayout    my_news = (FrameLayout) findViewById(R.id.my_news1);
        my_news.setOnClickListener(this);
         news_listview = (MyListView) findViewById(R.id.news_listview);
        news_ScrollView = (PullToRefreshScrollView) findViewById(R.id.news_ScrollView);
        news_ScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        news_null = (LinearLayout) findViewById(R.id.news_null);

        //消息
        newsAdapter = new My_news_Adapter(My_news.this,arraylist);
        news_listview.setAdapter(newsAdapter);


        /**
         * 点击事件
         */
      news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

              // The marker is looked up in the tapped row's own view, the same view in which
              // getView sets it from is_read.
              ImageView mBjs= (ImageView) view.findViewById(R.id.mBjs);
              // Tapping the open row closes it, and tapping another row opens that one instead.
              // For example, with row 2 open, a tap on 5 gives 5, and a second tap on 5 gives -1.
              if (position == mExpandedMenuPos) {
                  mExpandedMenuPos = -1;
              }else {
                  mExpandedMenuPos = position;
              }
              //滚动到底部
              if (position == arraylist.size()-1 ){
                  news_listview.setSelection(newsAdapter.getCount()-1);
              }

              Log.i("test","消息ID: "+arraylist.get(position).getNotice_id());
              // A read request goes out on every tap, including taps on rows already read and taps
              // that close a row.
              user_notice_read(mBjs,arraylist.get(position).getNotice_id());
              // Redraws at once for the new expansion state; the read marker only changes later,
              // when the request returns.
              newsAdapter.notifyDataSetChanged();

          }
      });

        /**
         * 刷新
         */
        news_ScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Reset so that, after init reloads page 1, the next pull-up asks for page 2
                // again.
                page=1;
                init();

            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    // Incremented before the request, so from 1 the first pull-up asks for page 2.
                    // Only onError steps it back; a reply with another status keeps the new value.
                    page= page+1;
                initTask(page);

            }
        });

    }

    public void init(){

        String token = myApplication.getSp().getString("token",null);
            OkHttpUtils.post(BaseUrl.Url_user_notice_list)
                    .params("token",token)
                    .params("page","1")
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                            Log.i("test",  "我的消息: "+s);
                            // Cleared as soon as any reply arrives, before parsing, so a pull-down
                            // replaces the rows rather than adding to them, and a body that fails
                            // to parse leaves the list empty.
                            arraylist.clear();
                            try {
                                JSONObject js = new JSONObject(s);
                                int status  = js.getInt("status");
                                String msg = js.getString("msg");
                                int count = js.getInt("count");
                                if (count==0){
                                    news_null.setVisibility(View.VISIBLE);
                                }else{
                                    news_null.setVisibility(View.GONE);
                                }
                                // Read before the status check, so a missing items array skips
                                // both the rows and the error toast.
                                JSONArray items = js.getJSONArray("items");
                                if (status==1){
                                    for (int i = 0 ; i<items.length(); i++){
                                        JSONObject ss = items.getJSONObject(i);
                                        int     notice_id = ss.getInt("notice_id");
                                        String  title = ss.getString("title");
                                        String  content = ss.getString("content");
                                        String  time = ss.getString("time");
                                        // getView hides the unread marker when is_read is 1 and
                                        // shows it for any other value.
                                        int     is_read = ss.getInt("is_read");
                                        My_newsItem ms =  new My_newsItem(notice_id,is_read,title,time,content);
                                        arraylist.add(ms);
                                    }

                                }else{
                                    Toast.makeText(My_news.this,msg,Toast.LENGTH_SHORT).show();
                                }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                            // Outside the try, so a reply that fails to parse also ends the
                            // refresh and closes the dialog.
                            newsAdapter.notifyDataSetChanged();
                            news_ScrollView.onRefreshComplete();
                            MyDegrees.stop();
                }

                        @Override
                        public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                            super.onError(isFromCache, call, response, e);
                            // Unlike onResponse, this path leaves the list as it was.
                            news_ScrollView.onRefreshComplete();
                            MyDegrees.stop();
                            Toast.makeText(My_news.this,"网络错误,请检查网络设置",Toast.LENGTH_SHORT).show();
                        }
            });
    }

    /**
     * The parameter shadows the page field, which onError therefore reaches as My_news.this.page.
     */
    public void initTask(final Integer page){

        String token = myApplication.getSp().getString("token",null);
        OkHttpUtils.post(BaseUrl.Url_user_notice_list)
                .params("token",token)
                .params("page",page.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {

                        try {
                            JSONObject js = new JSONObject(s);
                            int status  = js.getInt("status");
                            String msg = js.getString("msg");
                            JSONArray items = js.getJSONArray("items");
                            if (status==1){
                                    for (int i = 0 ; i<items.length(); i++){
                                        JSONObject ss = items.getJSONObject(i);
                                        int     notice_id = ss.getInt("notice_id");
                                        String  title = ss.getString("title");
                                        String  content = ss.getString("content");
                                        String  time = ss.getString("time");
                                        int     is_read = ss.getInt("is_read");
                                        My_newsItem ms =  new My_newsItem(notice_id,is_read,title,time,content);
                                        // Appended after the rows already held, with no check
                                        // against them.
                                        arraylist.add(ms);
                                    }


                            }else{
                                Toast.makeText(My_news.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                        // Runs for any status or a parse error, so the pull-up indicator ends even
                        // when the server reports an error.
                        newsAdapter.notifyDataSetChanged();
                        news_ScrollView.onRefreshComplete();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        My_news.this.page--;
                        news_ScrollView.onRefreshComplete();
                        Toast.makeText(My_news.this,"网络错误,请检查网络设置",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** 消息阅读
     */
  public void user_notice_read(final ImageView mBjs , Integer notice_id){

      // The marker view comes from the tapped row. A status other than 1, or a reply that fails to
      // parse, changes nothing and shows no message.
      String token = myApplication.getSp().getString("token",null);
      OkHttpUtils.post(BaseUrl.user_notice_read)
              .params("token",token)
              .params("notice_id",notice_id.toString())
              .execute(new StringCallback() {
                  @Override
                  public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                      Log.i("test", "s: " + s);
                      try {
                          JSONObject js = new JSONObject(s);
                          int status = js.getInt("status");
                          if (status == 1) {
                              // The item is marked read too, since getView sets the marker from
                              // it on each redraw.
                              mBjs.setVisibility(View.GONE);
                              for (My_newsItem item : arraylist) {
                                  if (item.getNotice_id() == notice_id) item.setIs_read(1);
                              }
                          }
                      } catch (JSONException e) {
                          e.printStackTrace();
                      }

                  }
              });

  }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.my_news1:
                finish();
                break;
            default:
                    break;
        }
    }

    /**
     * Holds the same list object as the activity, so the appends and clears done there appear
     * after notifyDataSetChanged. It also reads mExpandedMenuPos and, for is_read, the outer
     * arraylist directly.
     */
    class My_news_Adapter extends  BaseAdapter{

        Context context;
        ArrayList<My_newsItem> arrayList;
        LayoutInflater inflater;
        /**
         * Overwritten on every getView call, so it holds the marker of whichever row was drawn
         * last; each row's marker is found again from its own view.
         */
        ImageView mBjs;

        public My_news_Adapter(Context context, ArrayList<My_newsItem> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return arrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids follow list order and shift when the list is
            // cleared and reloaded.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder ;
            // A recycled row keeps its Holder in its tag, so the text and arrow views are looked
            // up only when a row is first inflated.
            if (view==null){
                holder = new Holder();
                view = inflater.inflate(R.layout.no_layoutitem,null,false);

                holder.title = (TextView) view.findViewById(R.id.news_title);
                holder.time = (TextView) view.findViewById(R.id.news_time);
                holder.content = (TextView)view.findViewById(R.id.news_content);
                holder.news_image = (ImageView) view.findViewById(R.id.news_image);
                holder.show_Notice = view.findViewById(R.id.show_Notice);
                view.setTag(holder);
            }else{
                holder = (Holder) view.getTag();
            }
            mBjs= (ImageView) view.findViewById(R.id.mBjs);
            // Every text is set on each call, since a recycled view still shows the values of the
            // row it last held.
            holder.title.setText(arrayList.get(i).getTitle());
            holder.time.setText(arrayList.get(i).getTime());
            holder.content.setText(arrayList.get(i).getContent());

            // Both branches set the visibility, so a recycled view never keeps another row's
            // marker.
            if (arraylist.get(i).getIs_read()==1){
                mBjs.setVisibility(View.GONE);
            }else{
                mBjs.setVisibility(View.VISIBLE);
            }

            // Only the row at mExpandedMenuPos shows its content block and the down arrow; -1
            // matches no row.
            holder.show_Notice.setVisibility(i==mExpandedMenuPos ? View.VISIBLE:View.GONE);
            if(mExpandedMenuPos ==i){
                holder.news_image.setBackgroundResource(R.mipmap.arrow_black_down);
            }else{
                holder.news_image.setBackgroundResource(R.mipmap.smallarrow);
            }


            return view;
        }

        /**
         * Caches the row's views for reuse; the read marker is not kept here and is looked up on
         * each call instead.
         */
        public class Holder{
            TextView  title,time, content;
            ImageView news_image;
            View show_Notice;
        }
    }
}
