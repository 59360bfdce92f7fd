/*
 * Lets the user pick a destination, returns its coordinates to the caller through setResult(1,
 * ...) with "lati" and "lon" extras, and closes. With the search box empty it shows saved common
 * addresses from the server, hot keywords in a grid and a local SQLite search history. Typing
 * swaps these panels for Baidu suggestions. Each suggested point is reverse-geocoded, and the rows
 * appear only once every point of the batch has answered, so pts, strlist and listarrlist must
 * stay index-aligned. Picking a suggestion, a history row or a grid keyword also stores the place
 * in the history table as a JSON string, skipping exact duplicates.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.example.administrator.mybikes.Adapter.GridAdapter;
import com.example.administrator.mybikes.Adapter.SAdapter;
import com.example.administrator.mybikes.ITem.ComadreItem;
import com.example.administrator.mybikes.ITem.SGItem;
import com.example.administrator.mybikes.ITem.SItem;
import com.example.administrator.mybikes.MainActivity;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.MyListView;
import com.example.administrator.mybikes.xutils.RecordSQLiteOpenHelper;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for the views wired with setOnClickListener(this), and as
 * the suggestion and reverse-geocode listener, so those callbacks arrive in the methods below.
 */
public class MSearch extends AppCompatActivity implements View.OnClickListener, OnGetSuggestionResultListener, OnGetGeoCoderResultListener {

    LinearLayout mAddresGo;
    LinearLayout mSearch_linear;
    LinearLayout mCyadr;
    LinearLayout mRdsu;
    LinearLayout mAddressGO1;
    View mView;
    View mViewas;

    TextView mAddress1;
    TextView mAddress2;
    TextView mAddress3;
    TextView mAddress4;
    TextView mNo;

    ImageView mCkqb;
    ImageView mImages;
    ImageView mImages2;
    ImageView mSearch_image;
    private TextView Remen, tv_clear;
    //常用地址+右边内容
    LinearLayout mRdLinr;
    // 我的
    LinearLayout mMyadr;
    private View mse_clears;
    private ImageView txtdelete;
    private TextView Seardelete;
    private EditText editText;
    private GridView grid;
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * Rows of the result list shown by sAdapter. Row i is the place at pts.get(i), whether the
     * rows come from history or from a finished suggestion batch.
     */
    private ArrayList<SItem> listarrlist = new ArrayList<>();
    private SAdapter sAdapter;
    private GridAdapter gridAdapter;
    /**
     * Coordinates parallel to listarrlist. During a suggestion batch it holds every suggested
     * point before any row exists, and the failed ones are removed when the batch completes.
     */
    private List<LatLng> pts = new ArrayList<>();
    private MyApplication myApp;
    private TextView mydress;
    private String adress;
    private MyListView searlist;
    private GeoCoder mSearch = null;
    private String name;
    private LatLng center;
    /**
     * Suggestion keys parallel to pts during a batch. Each one becomes the first field of its
     * row's SItem, which the list click later sends to the server and stores as "city".
     */
    private ArrayList<String> strlist = new ArrayList<>();
    /**
     * Answers received for the current batch, failed ones included. The batch completes when this
     * equals adds.length.
     */
    private int num = 0;
    /**
     * The answer of each point of the current suggestion batch, at the point's index in pts: null
     * until it answers, its address, or "" when its lookup failed. Empty while pts holds history.
     */
    private String[] adds = new String[0];
    /**
     * Opens the history database. Each row of its records table holds, in the name column, a JSON
     * string with city, address, lati and lon.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);
    private SQLiteDatabase db;
    /**
     * Hot keywords from search_keyword_list, shown by gridAdapter. A grid position is the same
     * index in this list.
     */
    private ArrayList<SGItem> gridlist = new ArrayList<>();
    /**
     * sp holds the token and the ischeckd flag. sp1 holds "an", the expanded ("1") or collapsed
     * ("0") state of the common-address rows.
     */
    private SharedPreferences sp, sp1;
    private SharedPreferences.Editor edit, edit1;
    /**
     * Index into gridlist of the last tapped grid item, -1 until one is tapped.
     */
    private int gridPosition = -1;
    private boolean gridPicked = false;

    /**
     * Created on the main thread with the default constructor, so handleMessage runs there.
     * queryData and a completed suggestion batch post message 1 once listarrlist is filled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 means the rows are ready: redraw the list, stop the spinner and hide the
            // loading panel shown while typing.
            if (msg.what == 1) {
                sAdapter.notifyDataSetChanged();
                stopAnimation();
                mSearch_linear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msearch);
        StatusBarUtils.setWindowStatusBarColor(MSearch.this, R.color.baseColor);
        // initview must run first, because it creates sAdapter and the search helpers that the
        // later calls and the text watcher use.
        initview();
        search_keyword_list();
        // tv_clear is found here, before queryData, because queryData hides it when the history is
        // empty.
        tv_clear = (TextView) findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(this);
        // An empty filter loads the whole history, newest first.
        queryData("");
    }

    //获取常用收货地址
    ArrayList<ComadreItem> arItem = new ArrayList<>();


    //初始化控件
    public void initview() {
        // 热门
        Remen = (TextView) findViewById(R.id.hots);
        ////常用地址+右边内容
        mRdLinr = (LinearLayout) findViewById(R.id.mRdLinr);
        // 清除历史记录与下面列表
        mse_clears = findViewById(R.id.mse_clears);
        // The application object supplies the shared preferences, the map center, the current
        // address and the city used by the searches below.
        myApp = (MyApplication) getApplication();
        sp = myApp.getSp();
        center = myApp.getCenter();
        mSuggestionSearch = SuggestionSearch.newInstance();
        // Suggestion answers arrive in onGetSuggestionResult.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        //用于获取反地理编码数据
        mSearch = GeoCoder.newInstance();
        // Reverse-geocode answers for both suggestion points and tapped grid items arrive in
        // onGetReverseGeoCodeResult.
        mSearch.setOnGetGeoCodeResultListener(this);
        grid = (GridView) findViewById(R.id.grid);
        //搜索输入框
        editText = (EditText) findViewById(R.id.search_txt);
        //文本框删除
        txtdelete = (ImageView) findViewById(R.id.txt_delete);
        // 取消更换地址下单
        Seardelete = (TextView) findViewById(R.id.search_delete);
        //当前地址
        mydress = (TextView) findViewById(R.id.mydress);
        searlist = (MyListView) findViewById(R.id.searlist);
        mydress.setText(myApp.getAddress());
        //我的常用地址
        mMyadr = (LinearLayout) findViewById(R.id.mMyadr);
        //常用收货地址
        mCyadr = (LinearLayout) findViewById(R.id.mCyadr);
        mView = findViewById(R.id.mView);
        //判断是否是常用收货地址，如果到达值就显示，反之隐藏
        boolean s = sp.getBoolean("ischeckd", false);
        // ischeckd defaults to false, so the common-address block stays hidden until that flag has
        // been stored as true.
        if (s) {
            mCyadr.setVisibility(View.VISIBLE);
        } else {
            mCyadr.setVisibility(View.GONE);
        }
        //search_image动画
        mSearch_image = (ImageView) findViewById(R.id.mSearch_image);
        //加载大布局
        mSearch_linear = (LinearLayout) findViewById(R.id.mSearch_linear);
        //查看全部
        mCkqb = (ImageView) findViewById(R.id.mCkqb);
        //获取限定两个条目数据被隐藏
        mRdsu = (LinearLayout) findViewById(R.id.mRdsu);
        //条目图片一
        mImages = (ImageView) findViewById(R.id.mImages);
        //条目地址一
        mAddress1 = (TextView) findViewById(R.id.mAddress1);
        //条目地址二
        mAddress2 = (TextView) findViewById(R.id.mAddress2);
        //条目二图片
        mImages2 = (ImageView) findViewById(R.id.mImages2);
        //条目地址三
        mAddress3 = (TextView) findViewById(R.id.mAddress3);
        // 条目地址四
        mAddress4 = (TextView) findViewById(R.id.mAddress4);
        //条目地址一大布局
        mAddressGO1 = (LinearLayout) findViewById(R.id.mAddressGO1);
        //条目地址二大布局
        mAddresGo = (LinearLayout) findViewById(R.id.mAddresGo);
        //获取用户的常用地址列表
        user_address_list();
        //用于存储收货地址限定个数
        sp1 = myApp.getSp1();
        // A missing "an" reads as "-1", which falls into the else branch and shows the rows
        // expanded. "0" or "" collapses them and shows mRdsu so they can be expanded again.
        String an = myApp.getSp1().getString("an", "-1");
        //判断状态是开还是关
        if (an.equals("0") || an.equals("")) {
            //如果状态是0（close）就隐藏条目和可点击状态，失去点击
            mRdLinr.setVisibility(View.GONE);
            mRdsu.setVisibility(View.VISIBLE);
        } else {
            //显示条目
            mRdLinr.setVisibility(View.VISIBLE);
        }
        mViewas = findViewById(R.id.mViewas);
        mNo = (TextView) findViewById(R.id.mNo);
        //条目地址一点击
        mAddressGO1.setOnClickListener(this);
        //条目地址二点击
        mAddresGo.setOnClickListener(this);
        //查看全部
        mCkqb.setOnClickListener(this);
        //点击开开关，再次点击关
        mRdsu.setOnClickListener(this);
        //删除
        txtdelete.setOnClickListener(this);
        //取消
        Seardelete.setOnClickListener(this);
        // The adapter is given listarrlist. After each change to that list the code refreshes it,
        // either directly or through handler message 1.
        sAdapter = new SAdapter(MSearch.this, listarrlist);
        searlist.setAdapter(sAdapter);
        //给文本框添加监听事件
        editText.addTextChangedListener(new TextWatcher() {
            //在改变文本值之前
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                // Any edit starts the spinner and empties the list before the new text is applied,
                // so the rows of the previous query disappear at once.
                startAnimation();
                listarrlist.clear();
                //notify
                sAdapter.notifyDataSetChanged();
            }

            //在改变文本值时
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            //在改变文本值之后
            @Override
            public void afterTextChanged(Editable editable) {
                // Exceptions from the panel updates or the suggestion request are swallowed,
                // leaving the screen as far as it got.
                try {
                    //如果文本数据为0时，就显示 清楚历史记录
                    if (editable.length() == 0) {
                        // Empty text brings back the home panels and reloads the history instead
                        // of searching.
                        txtdelete.setVisibility(View.INVISIBLE);
                        tv_clear.setVisibility(View.VISIBLE);
                        mRdLinr.setVisibility(View.VISIBLE);
                        mMyadr.setVisibility(View.VISIBLE);
                        mCyadr.setVisibility(View.VISIBLE);
                        mView.setVisibility(View.VISIBLE);
                        mViewas.setVisibility(View.VISIBLE);
                        mse_clears.setVisibility(View.VISIBLE);
                        mSearch_linear.setVisibility(View.GONE);
                        mNo.setVisibility(View.GONE);
                        //判断在限定状态是开还是关
                        String an = myApp.getSp1().getString("an", "-1");
                        // Same rule as in initview: "0" or "" keeps the common-address rows
                        // collapsed.
                        if (an.equals("0") || an.equals("")) {
                            mRdLinr.setVisibility(View.GONE);
                            mRdsu.setVisibility(View.VISIBLE);
                            //如果是开
                        } else {
                            mRdLinr.setVisibility(View.VISIBLE);
                        }
                        //通知适配器更新
                        // The grid has no adapter until the hot keywords have answered.
                        if (gridAdapter != null) {
                            gridAdapter.notifyDataSetChanged();
                        }
                        // Besides reloading history, queryData drops any suggestion batch still
                        // answering by resetting adds.
                        queryData("");
                        //如果文本数据不为0，就显示
                    } else {
                        // Non-empty text hides the home panels and shows the loading panel until
                        // the rows arrive.
                        txtdelete.setVisibility(View.VISIBLE);
                        tv_clear.setVisibility(View.GONE);
                        mRdLinr.setVisibility(View.GONE);
                        mMyadr.setVisibility(View.GONE);
                        mCyadr.setVisibility(View.GONE);
                        mView.setVisibility(View.GONE);
                        mViewas.setVisibility(View.GONE);
                        mse_clears.setVisibility(View.GONE);
                        mSearch_linear.setVisibility(View.VISIBLE);
                        // mRdsu is hidden too. The request below asks for suggestions for the
                        // whole current text within the application's city, one request per edit.
                        mRdsu.setVisibility(View.GONE);
                        //展示出来
                        mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                                .keyword(editable.toString())
                                .city(myApp.getCity()));
                    }
                } catch (Exception e) {
                }
            }
        });

        //条目被点击时候的监听事件
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped keyword's coordinates go back to the caller as the result.
                Intent intent = new Intent(MSearch.this, MainActivity.class);
                //把点击的条目的经纬度传入MainActivity中
                intent.putExtra("lati", gridlist.get(position).getLati());
                intent.putExtra("lon", gridlist.get(position).getLon());
                setResult(1, intent);
                // finish() only schedules the close, so the lines after it still run and start the
                // history save.
                finish();
                // gridPicked routes the next reverse-geocode result to the history-saving branch
                // instead of the suggestion counter. gridPosition tells that branch which grid item
                // to read.
                gridPicked = true;
                // The keyword's point is reverse-geocoded to get a street address for the history
                // record, which is written in onGetReverseGeoCodeResult.
                LatLng point = new LatLng(gridlist.get(position).getLati(), gridlist.get(position).getLon());
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                gridPosition = position;
            }
        });

        //搜索列表的监听事件
        searlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the chosen place to the server, using the row's first field (a
                // suggestion key or a stored city) and the point at the same position in pts.
                search_keyword_search(listarrlist.get(position).getCity(), pts.get(position).latitude + "", pts.get(position).longitude + "");
                Intent intent = new Intent(MSearch.this, MainActivity.class);
                intent.putExtra("lati", pts.get(position).latitude);
                intent.putExtra("lon", pts.get(position).longitude);

                setResult(1, intent);
                finish();
                // The history record keeps the row's two texts with its coordinates, so queryData
                // can rebuild both the row and its point.
                JSONObject js = new JSONObject();
                try {
                    js.put("city", listarrlist.get(position).getCity());
                    js.put("address", listarrlist.get(position).getAddress());
                    js.put("lati", pts.get(position).latitude);
                    js.put("lon", pts.get(position).longitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // hasData compares the whole JSON string, so the same place with any differing
                // field is stored as a new record.
                boolean hasData = hasData(js.toString().trim());
                if (!hasData)
                    insertData(js.toString());
            }
        });
    }

    //网络请求常用地址列表
    public void user_address_list() {
        // The stored login token is sent with the request; if none is stored, the lookup gives
        // null.
        String token = myApp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.user_address_list)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Log.i("test", "用户常用地址列表: " + s);
                        try {
                            JSONObject js = new JSONObject(s);
                            int status = js.getInt("status");
                            // Any status other than 1 leaves the two rows as they were.
                            if (status == 1) {
                                JSONArray items = js.getJSONArray("items");
                                Log.i("test", "items: " + items.length());
                                // A row the list no longer fills goes back to its empty state and
                                // to opening the address search, so a deleted address is gone.
                                if (items.length() < 2) {
                                    mImages2.setBackgroundResource(R.mipmap.address_star_normal);
                                    mAddress3.setText("设置常用地址");
                                    mAddress4.setText("");
                                    mAddresGo.setOnClickListener(MSearch.this);
                                }
                                // With no items both rows are reset. getJSONObject(0) below then
                                // throws JSONException, which is caught at the end, so nothing
                                // further runs.
                                if (items.length() == 0) {
                                    mImages.setBackgroundResource(R.mipmap.address_star_normal);
                                    mAddress1.setText("设置常用地址");
                                    mAddress2.setText("");
                                    mAddressGO1.setOnClickListener(MSearch.this);
                                }
                                //第0个条目
                                JSONObject ji = items.getJSONObject(0);
                                String area = ji.getString("area");
                                final String address = ji.getString("address");
                                final double longitude = ji.getDouble("longitude");
                                final double latitude = ji.getDouble("latitude");
                                if (items.length() != 0) {
                                    mImages.setBackgroundResource(R.mipmap.address_star_select);
                                    mAddress2.setText(area);
                                    mAddress1.setText(address);
                                    // A filled row gets its own listener in place of onClick's
                                    // ComAdress branch, so tapping it returns the stored
                                    // coordinates as the result.
                                    mAddressGO1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(MSearch.this, MainActivity.class);
                                            intent.putExtra("lati", latitude);
                                            intent.putExtra("lon", longitude);
                                            setResult(1, intent);
                                            finish();
                                        }
                                    });
                                }

                                // With exactly one item this read throws and is caught, so the
                                // second row keeps the empty state set above while the first is
                                // already filled.
                                JSONObject ji2 = items.getJSONObject(1);
                                String area1 = ji2.getString("area");
                                final String address1 = ji2.getString("address");
                                final double longitude1 = ji2.getDouble("longitude");
                                final double latitude1 = ji2.getDouble("latitude");
                                if (items.length() != 0) {
                                    mImages2.setBackgroundResource(R.mipmap.address_star_select);
                                    mAddress4.setText(area1);
                                    mAddress3.setText(address1);
                                    mAddresGo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(MSearch.this, MainActivity.class);
                                            intent.putExtra("lati", latitude1);
                                            intent.putExtra("lon", longitude1);
                                            setResult(1, intent);
                                            finish();
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //更新当前值
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, for example back from ComAdress, so the rows
        // reflect addresses added or removed there.
        user_address_list();
    }

    public void startAnimation() {
        //动画
        Animation operatingAnim = AnimationUtils.loadAnimation(MSearch.this, R.anim.version_image_rotate);
        // A linear interpolator makes the rotation turn at a constant speed.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            mSearch_image.startAnimation(operatingAnim);
        }
    }

    public void stopAnimation() {
        //停止动画
        mSearch_image.clearAnimation();
    }

    //控件被点击的时候触发
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // Clearing the text fires the text watcher's empty branch, which restores the home
            // panels and the history.
            case R.id.txt_delete:
                //在输入框输入时，X可以点击清除
                editText.getText().clear();
                break;
            case R.id.search_delete:
                //取消更换地址
                finish();
                break;
            // Reached until user_address_list fills this row and swaps in a listener that returns
            // its coordinates. Both rows open ComAdress with NameType 0.
            case R.id.mAddressGO1:
                //常用地址的第一个条目被点击时
                Intent intent = new Intent(MSearch.this, ComAdress.class);
                intent.putExtra("NameType", 0);
                startActivity(intent);
                break;

            case R.id.mAddresGo:
                //常用地址的第二个条目被点击时
                Intent intent1 = new Intent(MSearch.this, ComAdress.class);
                intent1.putExtra("NameType", 0);
                startActivity(intent1);
                break;
            case R.id.mCkqb:
                // 限定关
                edit1 = sp1.edit();
                // Stores "0" so the collapsed state survives. initview and the text watcher read
                // it back.
                edit1.putString("an", "0");
                edit1.commit();
                mRdLinr.setVisibility(View.GONE);
                mRdsu.setVisibility(View.VISIBLE);
                break;
            case R.id.mRdsu:
                // 限定开
                edit1 = sp1.edit();
                // Stores "1", which expands the common-address rows now and on later visits.
                edit1.putString("an", "1");
                edit1.commit();
                mRdLinr.setVisibility(View.VISIBLE);
                mRdsu.setVisibility(View.GONE);
                break;
            // Deletes every history record, then reloads; the reload finds nothing and hides the
            // clear controls.
            case R.id.tv_clear:
                //清除历史记录
                deleteData();
                queryData("");
                break;
        }
    }

    //在输入框输入时
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // No answer: stop the spinner, show the no-result text and hide the loading panel. pts,
        // strlist and adds are left as they were.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            stopAnimation();
            mNo.setVisibility(View.VISIBLE);
            mSearch_linear.setVisibility(View.GONE);
            return;
        }
        mNo.setVisibility(View.GONE);
        // A new batch replaces the previous one, so pts, strlist and listarrlist are rebuilt
        // together.
        pts.clear();
        strlist.clear();
        listarrlist.clear();
        for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
            // Suggestions without a point are skipped, since a row needs coordinates to return.
            if (info.pt != null) {
                pts.add(info.pt);
                strlist.add(info.key);
            }
        }
        // num and adds restart for this batch, with one null slot per point for the
        // reverse-geocode handler to fill. For three points adds is [null, null, null], and the
        // rows appear once num reaches 3.
        num = 0;
        adds = new String[pts.size()];
        // One reverse-geocode request per point. The answers are matched back by location rather
        // than by arrival order.
        for (int i = 0; i < pts.size(); i++) {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(pts.get(i)));
        }
    }

    /**
     * Forward geocoding is never requested in this class, so this callback does nothing.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // An answer belongs to the point it was asked for: the tapped grid item's while gridPicked,
        // else the first point of this batch at its location that has not answered yet. One that
        // matches neither (a late answer of an earlier batch) is dropped.
        int i = 0;
        // Example: with pts = [p0, p1, p0], adds = ["X", null, null] and an answer at p0, the loop
        // stops at i = 2, the first unanswered slot at that location. If nothing matches, i ends
        // at adds.length.
        while (reverseGeoCodeResult != null && i < adds.length
                && (adds[i] != null || !pts.get(i).equals(reverseGeoCodeResult.getLocation()))) {
            i++;
        }
        // A failed lookup shows a toast. It does not advance gridPicked, and counts toward its
        // batch without a row.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.s(MSearch.this, "未搜索到结果");
            if (i < adds.length) {
                adds[i] = "";
                num++;
            }
        } else {
            // The grid branch is checked first and needs the answer's location to equal the tapped
            // item's point; otherwise the answer is handled as a suggestion answer. The keyword is
            // stored as the record's city, in the same field order as list rows.
            if (gridPicked && new LatLng(gridlist.get(gridPosition).getLati(), gridlist.get(gridPosition).getLon()).equals(reverseGeoCodeResult.getLocation())) {
                String adress = reverseGeoCodeResult.getAddress();
                JSONObject js = new JSONObject();
                try {
                    js.put("city", gridlist.get(gridPosition).getKeyword());
                    js.put("address", adress);
                    js.put("lati", gridlist.get(gridPosition).getLati());
                    js.put("lon", gridlist.get(gridPosition).getLon());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                boolean hasData = hasData(js.toString().trim());
                if (!hasData)
                    insertData(js.toString());
                // Cleared only after a matched success, so each grid tap saves at most one record.
                gridPicked = false;
            } else if (i < adds.length) {
                // Only a slot that is still null can be filled, so each point counts once toward
                // num.
                adds[i] = reverseGeoCodeResult.getAddress();
                num++;
            }
        }
        // The answer that completes the batch adds the rows in the order of pts and is the only
        // one that triggers the list refresh. A failed point gets no row and leaves pts and
        // strlist, so row i is still the place at pts.get(i).
        if (i < adds.length && num == adds.length) {
            // Walking from the end lets pts.remove(k) and strlist.remove(k) leave lower indices
            // untouched, and add(0, ...) rebuilds the rows in pts order. Example: adds = ["A", "",
            // "C"] gives rows [C] at k = 2, drops point 1 at k = 1, and gives [A, C] at k = 0,
            // with pts now [p0, p2].
            for (int k = adds.length - 1; k >= 0; k--) {
                if (adds[k].isEmpty()) {
                    pts.remove(k);
                    strlist.remove(k);
                } else {
                    listarrlist.add(0, new SItem(strlist.get(k), adds[k]));
                }
            }
            // Redraws the list through the handler, which also stops the spinner and hides the
            // loading panel.
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 插入数据操作
     * 当系统不存在数据时，才会执行insertData
     *
     * @param tempName
     */
    private void insertData(String tempName) {
        // Opens the database, writes one parameterized row holding the caller's JSON record, and
        // closes it.
        db = helper.getWritableDatabase();

        //执行插入语句
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        db.close();
    }

    /**
     * 查询操作
     *
     * @param tempName
     */
    private void queryData(String tempName) {
        // Both lists are rebuilt together so list positions and coordinates keep matching. A
        // suggestion batch still answering is dropped.
        listarrlist.clear();
        pts.clear();
        // An empty adds makes every pending suggestion answer miss its slot. The grid branch does
        // not use adds.
        adds = new String[0];
        //执行查询操作
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ",
                new String[]{"%" + tempName + "%"});
        // Rows come newest first by id. With tempName "" the pattern is "%%", which matches any
        // non-null name.
        while (cursor.moveToNext()) {
            int nameColumnIndex = cursor.getColumnIndex("name");
            String strValue = cursor.getString(nameColumnIndex);
            try {
                // A record that is not valid JSON or lacks a field throws before either add, so it
                // is skipped and both lists keep the same length.
                JSONObject js = new JSONObject(strValue);
                String city = js.getString("city");
                String address = js.getString("address");
                double lati = js.getDouble("lati");
                double lon = js.getDouble("lon");
                SItem sItem = new SItem(city, address);
                LatLng latLng = new LatLng(lati, lon);
                listarrlist.add(sItem);
                pts.add(latLng);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        // The list is redrawn through the handler, after this method returns.
        handler.sendEmptyMessage(1);

        // An empty history hides the clear button and its panel. The text watcher shows them just
        // before calling this, so an empty history ends with them hidden.
        if (listarrlist.size() == 0) {
            tv_clear.setVisibility(View.GONE);
            mse_clears.setVisibility(View.GONE);
        }
    }


    /**
     * 判断系统是否存在将要插入的数据，确保添加数据的唯一性
     */
    private boolean hasData(String tempName) {
        //从数据库中查询得到系统的记录，然后把它放入Cursor对象中
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?",
                new String[]{tempName});
        //当系统存在记录时
        return cursor.moveToNext();
    }

    /**
     * Removes every history record; the caller reloads the list afterwards.
     */
    private void deleteData() {
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    /**
     * 网络请求热门搜索
     */
    public void search_keyword_list() {
        // Asks the server for hot keywords near the application's map center.
        OkHttpUtils.post(BaseUrl.search_keyword_list)
                .params("latitude", myApp.getCenter().latitude + "")
                .params("longitude", myApp.getCenter().longitude + "")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(s);
                            // status is compared as a string here, but user_address_list reads it with
                            // getInt.
                            if (js.getString("status").equals("1")) {
                                // A successful answer replaces the keyword list and gets a new
                                // adapter. The text watcher's null check on gridAdapter covers the
                                // time before this.
                                gridlist.clear();
                                JSONArray items = js.getJSONArray("items");
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject jo = items.getJSONObject(i);
                                    String keyword = jo.getString("keyword");
                                    double latitude = jo.getDouble("latitude");
                                    double longitude = jo.getDouble("longitude");
                                    // The second field is left empty. The keyword is what later
                                    // becomes the history record's city.
                                    SGItem sgItem = new SGItem(keyword, "", latitude, longitude);
                                    gridlist.add(sgItem);
                                }
                                gridAdapter = new GridAdapter(MSearch.this, gridlist);
                                grid.setAdapter(gridAdapter);
                            } else {
                                // Other statuses show the server's msg text as a toast.
                                String msg = js.getString("msg");
                                Toast.makeText(MSearch.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Errors are left to the library callback's default handling.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

    /**
     * Sends the keyword and coordinates of the chosen place to the server. Nothing on screen
     * depends on the answer.
     */
    public void search_keyword_search(String word, String lati, String lon) {
        OkHttpUtils.post(BaseUrl.search_keyword_search)
                .params("keyword", word)
                .params("latitude", lati)
                .params("longitude", lon)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean b, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject js = new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

}
