/*
 * Lets the user search for a place and save it as a frequent address. Each edit of the search text
 * clears the rows and asks the suggestion search for matches in the app's current city.
 * Suggestions that carry a point form a batch in pts and strlist, and each point is
 * reverse-geocoded. When every point of the batch has answered, rows are built in the order of pts
 * and the handler redraws the list and stops the spinner. Tapping a row posts that row's data and
 * point: NameType 1 updates the entry named by the ssid extra, any other value adds one, and
 * status 1 closes the screen.
 */
package com.example.administrator.mybikes.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.example.administrator.mybikes.Adapter.SAdapter;
import com.example.administrator.mybikes.ITem.SGItem;
import com.example.administrator.mybikes.ITem.SItem;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener of both searches, so their answers arrive in
 * onGetSuggestionResult and onGetReverseGeoCodeResult below.
 */
public class ComAdress extends AppCompatActivity implements View.OnClickListener, OnGetSuggestionResultListener, OnGetGeoCoderResultListener {
    private ListView mComListview;
    private EditText search_txts;
    private SAdapter sAdapter;
    /**
     * Rows shown by sAdapter. Once a batch is built, row i stands for the place at pts.get(i),
     * which the row tap relies on.
     */
    private ArrayList<SItem> listarrlist = new ArrayList<>();
    private GeoCoder mSearch = null;
    private SuggestionSearch mSuggestionSearch = null;
    /**
     * Points of the current suggestion batch, kept parallel to strlist. Both are filled together
     * in onGetSuggestionResult and shrunk together when a lookup fails.
     */
    private List<LatLng> pts = new ArrayList<>();
    private String adress;
    private ImageView mSearch_images;
    private LinearLayout mSearch_linears;
    private ArrayList<String> strlist = new ArrayList<>();
    /**
     * Number of answers received for the current batch, compared with adds.length to detect the
     * last one.
     */
    private int num = 0;
    /**
     * The answer of each point of the current batch, at the point's index in pts: null until it
     * answers, its address, or "" when its lookup failed.
     */
    private String[] adds = new String[0];
    private MyApplication myApp;
    private boolean gridPicked = false;
    private int gridPosition = -1;
    private ArrayList<SGItem> gridlist = new ArrayList<>();
    private TextView mNos;
    /**
     * Id of the saved entry to replace, taken from the ssid extra and sent only on the update
     * path.
     */
    private String ssid;
    /**
     * From the NameType extra, -1 when absent. Only 1 selects update; every other value adds a new
     * entry.
     */
    private int NameType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_adress);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        initView();
    }

    public void initView() {
        myApp = (MyApplication) getApplication();
        myApp.getCenter();

        NameType = getIntent().getIntExtra("NameType", -1);
        ssid = getIntent().getStringExtra("ssid");

        //找到搜索栏
        mSuggestionSearch = SuggestionSearch.newInstance();
        // Both searches must exist before any text is typed, because the text watcher below calls
        // requestSuggestion on the first edit.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        //地理编码
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        mComListview = (ListView) findViewById(R.id.mComListview);
        sAdapter = new SAdapter(ComAdress.this, listarrlist);
        mComListview.setAdapter(sAdapter);

        search_txts = (EditText) findViewById(R.id.search_txts);
        mSearch_images = (ImageView) findViewById(R.id.mSearch_images);
        mSearch_linears = (LinearLayout) findViewById(R.id.mSearch_linears);
        TextView mCom_back = (TextView) findViewById(R.id.mCom_back);
        mNos = (TextView) findViewById(R.id.mNos);

        search_txts.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, so each keystroke drops the old rows and restarts the
                // spinner before a new request goes out.
                startAnimation();
                listarrlist.clear();
                sAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only nonempty text is searched. Clearing the field hides the spinner area and
                // the no-result label without sending a request.
                if (s.length() != 0) {
                    mSearch_linears.setVisibility(View.VISIBLE);
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                            .keyword(s.toString())
                            .city(myApp.getCity()));
                } else {
                    mSearch_linears.setVisibility(View.GONE);
                    mNos.setVisibility(View.GONE);
                }
            }
        });

        mCom_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComAdress.this.finish();
            }
        });
        mComListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tap index i is used for both listarrlist and pts, so the posted point is the
                // tapped row's place.
                if (NameType == 1) {
                    MyDegrees.show(ComAdress.this,"正在提交..",false,null);
                    user_address_update(listarrlist.get(i).getAddress(),listarrlist.get(i).getCity(),pts.get(i).longitude,pts.get(i).latitude);
                }else {
                    MyDegrees.show(ComAdress.this,"正在提交..",false,null);
                    user_address_add(i,listarrlist.get(i).getAddress(),listarrlist.get(i).getCity(),pts.get(i).longitude,pts.get(i).latitude);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void user_address_add(int i, String area, String address, double longitude, double latitude) {
        // Token stored in the app's shared preferences, or null when none is stored.
        final String token = myApp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.user_address_add).params("token", token)
                .params("area", area)
                .params("address", address)
                .params("longitude", longitude + "")
                .params("latitude", latitude + "")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Log.i("test", "添加常用地址: " + s);
                        try {
                            JSONObject js = new JSONObject(s);
                            int status = js.getInt("status");
                            String msg = js.getString("msg");
                            // Only status 1 closes the screen. Any other status shows the server's
                            // msg and closes the dialog, so the user can pick another row.
                            if (status == 1){
                                MyDegrees.stop();
                                ComAdress.this.finish();
                            }else {
                                ToastUtil.s(ComAdress.this,msg);
                                MyDegrees.stop();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //修改常用地址
    public void user_address_update(String area, String address, double longitude, double latitude) {
        String token = myApp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.user_address_update)
                .params("addressid", ssid)
                .params("token", token)
                .params("area", area)
                .params("address", address)
                .params("longitude", longitude + "")
                .params("latitude", latitude + "")
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        Log.i("test", "修改常用地址: " + s);
                        try {
                            JSONObject js = new JSONObject(s);
                            int status = js.getInt("status");
                            String msg = js.getString("msg");
                            if (status == 1){
                              MyDegrees.stop();
                                ComAdress.this.finish();
                            }else {
                                ToastUtil.s(ComAdress.this,msg);
                                MyDegrees.stop();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }



    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // An answer belongs to the first point of this batch at its location that has not
        // answered yet. A null result, or one that matches no such point (a late answer of an
        // earlier batch), is dropped.
        int i = 0;
        while (reverseGeoCodeResult != null && i < adds.length
                && (adds[i] != null || !pts.get(i).equals(reverseGeoCodeResult.getLocation()))) {
            i++;
        }
        if (reverseGeoCodeResult == null || i == adds.length) {
        } else if (gridPicked) {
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
            gridPicked = false;

        } else {
            // A failed lookup counts too, so the batch ends. Once every point has answered, the
            // rows are added in the order of pts and message 1 is posted, so the list is redrawn
            // once per batch. A failed point gets no row and leaves pts and strlist, so row i is
            // still the place at pts.get(i).
            adds[i] = reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR ? "" : reverseGeoCodeResult.getAddress();
            num++;
            if (num == adds.length) {
                // Walks backwards so that removing index k never shifts a lower index still to be
                // read, and add(0) restores forward order. For example, with answers ["A", "",
                // "C"]: k=2 adds C, k=1 removes the second point and key, and k=0 puts A in front,
                // giving rows A, C, which match pts.
                for (int k = adds.length - 1; k >= 0; k--) {
                    if (adds[k].isEmpty()) {
                        pts.remove(k);
                        strlist.remove(k);
                    } else {
                        listarrlist.add(0, new SItem(strlist.get(k), adds[k]));
                    }
                }
                // Redrawing is done through the handler's message 1, which also stops the spinner
                // and hides the search area.
                handler.sendEmptyMessage(1);
            }
        }
    }
    //自定义handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is handled; it is sent once per completed batch.
            if (msg.what == 1) {
                sAdapter.notifyDataSetChanged();
                stopAnimation();
                mSearch_linears.setVisibility(View.GONE);
            }
        }
    };
    //模糊查询
    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A missing result or missing list shows the no-result label and stops the spinner; the
        // old batch state is left as it was.
        if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
            stopAnimation();
            mNos.setVisibility(View.VISIBLE);
            mSearch_linears.setVisibility(View.GONE);
            return;
        } else {
            mNos.setVisibility(View.GONE);
            pts.clear();
            strlist.clear();
            listarrlist.clear();
            for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                // Suggestions without a point are skipped, so index k names the same place in pts
                // and strlist.
                if (info.pt != null) {
                    pts.add(info.pt);
                    strlist.add(info.key);
                }
            }
            // Must be zero before the requests go out, because each result increments it and the
            // last one is detected by num == adds.length.
            num = 0;
            adds = new String[pts.size()];
            // One reverse lookup per point. The answers return separately and are matched back to
            // their index by location.
            for (int i = 0; i < pts.size(); i++) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(pts.get(i)));
            }
        }
    }

    //搜索图片开始旋转
    public void startAnimation() {
        // Loads the rotation animation and sets a linear interpolator so the search icon spins at
        // a constant speed.
        final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.version_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            mSearch_images.startAnimation(operatingAnim);
        }
    }

    //停止搜索图片运转
    public void stopAnimation() {
        // Stops the spin started by startAnimation. It is called when a batch is shown or when the
        // suggestion search returns nothing.
        mSearch_images.clearAnimation();
    }
}
