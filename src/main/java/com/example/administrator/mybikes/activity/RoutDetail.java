/*
 * Shows one finished ride on a Baidu map with its figures, and lets the user share it. initView
 * reads the order id from the launching intent, fills the rider header from MyApplication and
 * posts the id to the order-info endpoint. A successful answer fills the ride figures, then runs
 * initListener and queryHistoryTrack in that order. The trace client then returns the processed
 * track, whose callback draws a polyline plus start and end markers. In parallel, user_share loads
 * the title, description, image and url fields that the popup's WeChat, QQ, Qzone and Weibo
 * handlers later read.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.TransportMode;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.overlayutil.OverlayManager;
import com.example.administrator.mybikes.util.AndroidBug54971Workaround;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.CircleImageView;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import it.sephiroth.android.library.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//路线详情
public class RoutDetail extends AppCompatActivity {

    private MapView mapView;
    /**
     * Map controller taken from mapView in initView; the track callback clears and redraws its
     * overlays on each response.
     */
    private BaiduMap mBaiduMap;
    private TextView routt; //骑行时常
    private TextView distance; //里程
    private TextView carbon; //碳排放
    private TextView nereny; //消耗卡伦
    private TextView bikenum;
    private RoutePlanSearch mSearch = null;    // 搜索模块
    private DrivingRouteResult nowResultdrive = null;
    private DrivingRouteLine route = null;
    private OverlayManager routeOverlay = null;
    private LatLng starpoint, endpoint;
    /**
     * Read from the intent extra "orderid" and sent as is to the order-info endpoint; the track
     * itself is queried by the ordersn that endpoint returns, not by this value.
     */
    private String orderid;
    private MyApplication mapp;
    private CircleImageView mphoto;
    private TextView mphone;
    /**
     * photo, mobile and userName are copied from MyApplication once in initView and only feed the
     * header avatar and name.
     */
    String photo;
    String mobile;
    String userName;
    /**
     * Built anew on each queryHistoryTrack call from the app's tag, service id and the order's
     * ordersn.
     */
    HistoryTrackRequest historyTrackRequest;
    private OnTrackListener trackListener = null;

    /**
     * Share content filled by user_share's response and read by qqzone, qq, weibo and wechat;
     * until that response is parsed these stay null, so an early share passes null values.
     */
    private String title;
    private String description;
    private String image;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the status bar tint, the workaround that looks up
        // activity_rout_detail, and initView's findViewById calls; initView and user_share then
        // each start their own network request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rout_detail);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        AndroidBug54971Workaround.assistActivity(findViewById(R.id.activity_rout_detail));
        initView();
        user_share();
    }

    public void initView() {
        // The loading dialog opened here is closed by MyDegrees.stop() when the order-info
        // request answers or fails.
        MyDegrees.show(this, "正在加载...", false, null);
        // orderid is null if the extra is missing and is passed on to order_info unchanged.
        Intent i = getIntent();
        orderid = i.getStringExtra("orderid");
        // MyApplication supplies the user's photo, mobile and name here, and later the trace tag,
        // service id and client used for the track query.
        mapp = (MyApplication) getApplication();
        photo = mapp.getPhoto();
        mobile = mapp.getMobile();
        userName = mapp.getUserName();
        mapView = (MapView) findViewById(R.id.detailmap);
        mBaiduMap = mapView.getMap();
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // Removes the map view's child at index 1, so this depends on the order of children the
        // MapView creates.
        mapView.removeViewAt(1);

        mphoto = (CircleImageView) findViewById(R.id.mphoto);
        mphone = (TextView) findViewById(R.id.mphone);

        // Any exception here, such as a null photo or mobile or a mobile shorter than eleven
        // characters, lands in the empty catch; the steps after the failing one are skipped, so
        // the avatar or name may stay unset.
        try {
            if (photo.equals("")) {
                Picasso.with(this).load(R.mipmap.avatar_default_unlogin).error(R.mipmap.avatar_default_unlogin).into(mphoto);
            } else {
                Picasso.with(this).load(photo).error(R.mipmap.avatar_default_unlogin).into(mphoto);
            }
            // 有手机号时显示打码后的号码，否则显示用户名
            if (!mobile.equals("")) {
                // Keeps the first three and the last four of eleven characters: 12345678901
                // becomes 123****8901; characters past index 10 are dropped.
                String maskedMobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                mphone.setText(maskedMobile);
            } else {
                mphone.setText(userName);
            }
        } catch (Exception e) {
        }

        distance = (TextView) findViewById(R.id.distance);//行程里程
        bikenum = (TextView) findViewById(R.id.bikenum); //单车号
        routt = (TextView) findViewById(R.id.routt);  //行程时间
        carbon = (TextView) findViewById(R.id.carbon); //碳排放
        nereny = (TextView) findViewById(R.id.nereny);//卡伦消耗
        FrameLayout rout_back = (FrameLayout) findViewById(R.id.rout_back);
        TextView rout_shall = (TextView) findViewById(R.id.rout_shall);
        // Starts the asynchronous order request; points is assigned just below, and it is only
        // filled by the track callback, which is reached after this request answers and
        // queryHistoryTrack runs.
        order_info(orderid);

        points = new ArrayList<>();
        rout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rout_shall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare();
            }
        });

    }

    /**
     * Reused buffer for the drawn track: the track callback clears and refills it on each
     * response, then hands it to the polyline.
     */
    List<LatLng> points ;

    //根据订单号查询历史轨迹
    private void queryHistoryTrack(String orderisn, String stime) {
        // 此处设置开启纠偏
        historyTrackRequest = new HistoryTrackRequest(mapp.getTag(),
                mapp.getServiceId(), orderisn);
        // The query window, in seconds, is the day from the trip's start (stime, to the minute), so
        // a trip of any date finds its track. Without a readable stime it is the last 24 hours.
        long startTime = System.currentTimeMillis() / 1000 - 60 * 60 * 24;
        try {
            // Parsed in the device's default time zone; Locale.CHINA sets only the locale.
            // optString yields an empty string for a missing stime, which fails to parse and keeps
            // the 24-hour fallback.
            startTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(stime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: a trip that started three hours ago gets a three-hour window ending now; one
        // that started two days ago gets start to start plus 86400 seconds, so any part of a trip
        // after its first day is left out.
        long endTime = Math.min(startTime + 60 * 60 * 24, System.currentTimeMillis() / 1000);
        historyTrackRequest.setStartTime(startTime);
        historyTrackRequest.setEndTime(endTime);
        // A processed track is requested, with denoising, vacuating, map matching and a radius
        // threshold of 100, all in riding mode.
        historyTrackRequest.setProcessed(true);
        ProcessOption processOption = new ProcessOption();
        processOption.setNeedDenoise(true);
        processOption.setNeedVacuate(true);
        processOption.setNeedMapMatch(true);
        processOption.setRadiusThreshold(100);
        processOption.setTransportMode(TransportMode.riding);
        historyTrackRequest.setProcessOption(processOption);
        //历史轨迹补偿方式
        historyTrackRequest.setSupplementMode(SupplementMode.riding);
        // The answer is delivered to trackListener, which initListener must have set beforehand;
        // that callback does all the drawing.
        MyApplication.mClient.queryHistoryTrack(historyTrackRequest, trackListener);
    }



    /**
     * This must run before queryHistoryTrack, because that call passes trackListener, which stays
     * null until this assigns it. order_info calls the two in that order.
     */
    private void initListener() {
        trackListener = new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {
                super.onHistoryTrackCallback(historyTrackResponse);
                // Any exception while drawing, for example a response without a start or end
                // point, is swallowed by the empty catch; overlays added before the failing step
                // stay on the map.
                try {
                    // Clearing the map and the list first makes a repeated response replace the
                    // previous track instead of adding to it.
                    mBaiduMap.clear();
                    points.clear();

                    // Each track point becomes a LatLng in the order returned, so the polyline
                    // follows the ride's sequence.
                    for (int i = 0; i < historyTrackResponse.getTrackPoints().size(); i++) {
                        double lati = historyTrackResponse.getTrackPoints().get(i).getLocation().getLatitude();
                        double lon = historyTrackResponse.getTrackPoints().get(i).getLocation().getLongitude();
                        LatLng p1 = new LatLng(lati, lon);
                        points.add(p1);
                    }
                    OverlayOptions ooPolyline = new PolylineOptions().width(10)
                            .color(0xAAFF0000).points(points);
                     mBaiduMap.addOverlay(ooPolyline);

                    //起点
                    LatLng ll = new LatLng(historyTrackResponse.getStartPoint().getLocation().getLatitude(), historyTrackResponse.getStartPoint().getLocation().getLongitude());
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // The camera centers on the start point at zoom 17 rather than fitting the
                    // whole track, so a long ride can run off the screen.
                    builder.target(ll).zoom(17.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                    //结束点覆盖物
                    LatLng point = new LatLng(historyTrackResponse.getEndPoint().getLocation().getLatitude(), historyTrackResponse.getEndPoint().getLocation().getLongitude());
                     BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_end);
                    OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
                    mBaiduMap.addOverlay(option);
                    //开始点覆盖物
                    LatLng point1 = new LatLng(historyTrackResponse.getStartPoint().getLocation().getLatitude(), historyTrackResponse.getStartPoint().getLocation().getLongitude());
                    BitmapDescriptor bitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.icon_start);
                    OverlayOptions option1 = new MarkerOptions().position(point1).icon(bitmap1);
                    mBaiduMap.addOverlay(option1);

                } catch (Exception e) {

                }
            }
        };
    }

    /**
     * Posts the saved token and orderid. Only status 1 fills the views and triggers the track
     * query; any other status toasts the server's msg; a JSONException is only printed.
     * MyDegrees.stop sits after the catch, so it also runs when parsing fails.
     */
    public void order_info(final String orderid) {
        // The null default makes token null when none is saved, and that null is what gets posted.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.order_info)
                .params("token", token)
                .params("orderid", orderid)
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                        Log.i("test", "订单详情: " + result);
                        try {
                            JSONObject js = new JSONObject(result);
                            int status = js.getInt("status");
                            if (status == 1) {
                                JSONObject jo = js.getJSONObject("info");
                                // getString throws if any of these keys is missing, which skips
                                // every later step in the block, including the track query.
                                String bikenumber = jo.getString("bikenumber");//单车编号
                                String ordersn = jo.getString("ordersn");//订单号
                                Log.i("test", "列表订单号: " + ordersn);
                                String usetime = jo.getString("usetime");//骑车时间
                                String usemileage = jo.getString("usemileage");//里程
                                String energy = jo.getString("energy");//碳排放
                                String calorie = jo.getString("calorie");//消耗卡路里
                                bikenum.setText("单车编号:" + bikenumber);
                                distance.setText(usemileage);

                                // Only an empty usetime is replaced by 未知; mileage, energy and
                                // calorie are shown exactly as returned, even when empty.
                                if (usetime.equals("")){
                                    routt.setText("未知");
                                }else{
                                    routt.setText(usetime);
                                }
                                carbon.setText(energy);
                                nereny.setText(calorie);
                                //初始化 轨迹监听
                                initListener();
                                //绘制轨迹
                                queryHistoryTrack(ordersn, jo.optString("stime"));

                            } else {
                                String msg = js.getString("msg");
                                ToastUtil.s(RoutDetail.this, msg);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MyDegrees.stop();
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        super.onError(isFromCache, call, response, e);
                        MyDegrees.stop();
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and destroy forwarded to it; these three
        // overrides do only that, after calling super.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

   //分享弹框
   public void showShare() {
        // Inflated without a parent, so the popup's own size applies: full screen width and the
        // content's height.
        View view = LayoutInflater.from(this).inflate(R.layout.rout_shall, null, false);
        PopupWindow popu = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets setOutsideTouchable and setFocusable dismiss the popup on an
        // outside touch or the back key.
        popu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popu.setFocusable(true);
        popu.setOutsideTouchable(true);
       popu.setAnimationStyle(R.style.popanim);
       TextView sha_weixinhaoyou = (TextView) view.findViewById(R.id.sha_weixinhaoyou);
       TextView sha_pengouquan = (TextView) view.findViewById(R.id.sha_pengouquan);
       TextView sha_qqhaoyou = (TextView) view.findViewById(R.id.sha_qqhaoyou);
       TextView sha_qqkongjian = (TextView) view.findViewById(R.id.sha_qqkongjian);
       TextView sha_weibo = (TextView) view.findViewById(R.id.sha_weibo);

        // Each option calls one share method, which reads the title, description, image and url
        // fields at the moment of the tap.
        sha_weixinhaoyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // WXSceneSession shares to a single chat.
                wechat(SendMessageToWX.Req.WXSceneSession);
            }
        });
        sha_pengouquan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WXSceneTimeline shares to Moments.
                wechat(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        sha_qqhaoyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qq();
            }
        });
        sha_qqkongjian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                qqzone();
            }
        });
        sha_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weibo();
            }
        });
        // Anchored to the root layout at the bottom with no offset, using popanim for its show and
        // hide animation.
        popu.showAtLocation((View) findViewById(R.id.activity_rout_detail), Gravity.BOTTOM, 0, 0);
    }

    /*--------------------获取分享数据-----------------------*/
    public void user_share() {
        // Posts only the token. The response must hold msg, txt, code and a share object; a
        // missing key throws before the later fields are set, leaving them null, and the exception
        // is only printed.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.user_share).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String result, Request request, @Nullable Response response) {
                Log.i("test", "分享 : " + result);
                try {
                    JSONObject js = new JSONObject(result);
                    String msg = js.getString("msg");
                    String txt = js.getString("txt");
                    String code = js.getString("code");
                    JSONObject ji = js.getJSONObject("share");
                    title = ji.getString("title");
                    description = ji.getString("description");
                    image = ji.getString("image");
                    url = ji.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*----------------QQ空间-------------*/
    public void qqzone(){
        // Qzone receives the link through setTitleUrl, along with the same title, text and image
        // as the QQ share.
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(title);  //分享标题
        sp.setTitleUrl(url);    //设置连接的网址
        sp.setText(description);     //分享文本
        sp.setImageUrl(image); //网络图片地址
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        // The result callbacks only toast success, failure with the throwable's text, or cancel;
        // nothing else changes.
        qzone.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(RoutDetail.this, "分享失败\n" + arg2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                Toast.makeText(RoutDetail.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(RoutDetail.this, "您已取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        qzone.share(sp);
    }

    /*-----QQ好友-----*/
   private void qq() {
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(title);  //分享标题
        sp.setTitleUrl(url); //设置链接的网址

        sp.setText(description);     //分享文本
        sp.setImageUrl(image);   //网络图片地址

        // Unlike the Qzone and Weibo calls, this getPlatform also receives the activity.
        Platform qq = ShareSDK.getPlatform(this ,QQ.NAME);
        qq.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(RoutDetail.this, "分享失败\n" + arg2, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                Toast.makeText(RoutDetail.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(RoutDetail.this, "您已取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        //执行分享
        qq.share(sp);
    }

    /*----------微博----------*/
    public void weibo() {
        // Weibo takes the link through setUrl, whereas QQ and Qzone use setTitleUrl.
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setTitle(title);  //分享标题
        sp.setImageUrl(image);   //网络图片地址
        sp.setUrl(url);    //设置链接的网址
        sp.setText(description);     //分享文本
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(RoutDetail.this, "分享失败\n" + arg2, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                Toast.makeText(RoutDetail.this, "分享成功", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(RoutDetail.this, "您已取消分享", Toast.LENGTH_SHORT).show();
            }
        });
        //执行分享
        weibo.share(sp);
    }

    /*------------微信-------------*/
    private void wechat(int scene){
        String APP_ID = "YOUR_WECHAT_APP_ID";    // 微信平台上申请的
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        // 检查是否安装微信客户端
        if (!api.isWXAppInstalled()) {
            // Without the WeChat client only this toast appears and nothing is sent.
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        }else {
            // 初始化一个WXWebpageObject对象
            WXWebpageObject web = new WXWebpageObject();
            // 填写网页的url
            web.webpageUrl = url;
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(web);
            // 填写网页标题、描述、位图
            msg.title = title;//网页标题
            msg.description = description;//网页描述
            // The thumbnail comes from the local sharebgicon resource, not from the image field,
            // so the WeChat card never shows the server's image.
            Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.sharebgicon);
            msg.setThumbImage(thumb);
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());  // 唯一标示
            req.message = msg;
            // scene is the value passed from the popup: WXSceneSession for a chat or
            // WXSceneTimeline for Moments.
            req.scene = scene;
            // 调用api接口发送数据到微信
            api.sendReq(req);
        }
    }


}
