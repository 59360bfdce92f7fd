/*
 * Runs the home screen of a bike-sharing client on a Baidu map. It follows the device location,
 * draws nearby bikes and merchants as markers, and handles reservations, QR-code unlocking and
 * trip tracing through HTTP calls made with OkHttpUtils. onCreate fires several independent
 * requests, and their callbacks fill shared fields such as guide URL lists, the top-ad count,
 * marker icon URLs and service links. Later clicks and popups read those fields, so a tap made
 * before a response arrives sees empty lists or null values. The first location fix starts the
 * bike search, the pending-reservation check and the pop-up ad, and each later map pan clears the
 * overlays and searches again around the new center. Opening a lock starts a trace on the shared
 * application client, and the trace callbacks write the trace and gather state into preferences
 * and register a screen and GPS receiver.
 */
package com.example.administrator.mybikes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.trace.Trace;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.fence.FenceAlarmPushInfo;
import com.baidu.trace.api.fence.MonitoredAction;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.model.LocationMode;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.PushMessage;
import com.example.administrator.mybikes.Adapter.MFAdapter;
import com.example.administrator.mybikes.Add_verend.DownloadService;
import com.example.administrator.mybikes.Add_verend.NetworkTypeUtils;
import com.example.administrator.mybikes.Add_verend.SPUtils;
import com.example.administrator.mybikes.Add_verend.VersionUtils;
import com.example.administrator.mybikes.Server.CommonUtil;
import com.example.administrator.mybikes.Server.TrackReceiver;
import com.example.administrator.mybikes.Server.ViewUtil;
import com.example.administrator.mybikes.Utils.MapUtil;
import com.example.administrator.mybikes.activity.AfficheActivity1;
import com.example.administrator.mybikes.activity.Cash;
import com.example.administrator.mybikes.activity.Login;
import com.example.administrator.mybikes.activity.MSearch;
import com.example.administrator.mybikes.activity.MyDegrees;
import com.example.administrator.mybikes.activity.Person;
import com.example.administrator.mybikes.activity.Ren_z;
import com.example.administrator.mybikes.activity.Routa;
import com.example.administrator.mybikes.activity.Service_list;
import com.example.administrator.mybikes.activity.UserHelp_Activity;
import com.example.administrator.mybikes.activity.User_info;
import com.example.administrator.mybikes.util.AndroidBug54971Workaround;
import com.example.administrator.mybikes.util.BaseUrl;
import com.example.administrator.mybikes.util.MyOrientationListener;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.CircleImageView;
import com.example.administrator.mybikes.xutils.StatusBarUtils;
import com.example.administrator.mybikes.xutils.Util;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the reverse-geocoding callback for mSearch and is the single click listener for the
 * map-screen buttons that init wires up by view id.
 */
public class MainActivity extends AppCompatActivity implements OnGetGeoCoderResultListener, View.OnClickListener {
    /**
     * Trace for the current order, created only by a successful OpenLock and named by that order's
     * number. Being static, it is shared by every instance of this activity, and onActivityResult
     * changes its object-storage setting.
     */
    public static Trace mTrace = null;

    /**
     * The map view holds the map, and mBaiduMap is taken from it in init. Every marker, camera
     * move and my-location update in this class goes through mBaiduMap.
     */
    private MapView mMapView;
    /**
     * Registered with mLocClient in init. Every fix it receives updates the my-location layer, and
     * the first successful fix also starts the searches.
     */
    public MyLocationListener myListener = new MyLocationListener();
    private BaiduMap mBaiduMap;
    /**
     * Cleared on the first successful fix, so the camera jump, bike search, reservation check and
     * pop-up ad run once per activity instance.
     */
    boolean isFirstLoc = true;
    /**
     * Reverse geocoder whose results fill the address label. init creates the first instance, and
     * appointBike and loadAppointment each replace it with a new one that also reports back to
     * this activity.
     */
    private GeoCoder mSearch = null;

    /**
     * center and point start at the same fixed coordinate, and the first fix replaces both. center
     * is where the recenter button returns, and point follows the last settled map target.
     */
    private LatLng center = new LatLng(39.92235, 116.380338);
    private LatLng point = new LatLng(39.92235, 116.380338);

    private LatLng pone = new LatLng(39.92235, 116.380338);
    boolean istouch = false;
    /**
     * Page index of the guide pager. onPageSelected updates it, the swipe-to-close check reads it,
     * and a swipe that closes the popup sets it to -1.
     */
    private int currentItem = 0;

    /**
     * URLs from the items array of article_help_list, used as pages by showdialog. arrayListb
     * holds the logins array used by showdialog1. Both lists only grow, since each response
     * appends to them.
     */
    private ArrayList<String> arrayLista = new ArrayList<>();
    private ArrayList<String> arrayListb = new ArrayList<>();

    /**
     * Shared by showpou, showdialog and showdialog1. Each call assigns a new window here, and the
     * listeners inside those methods dismiss whichever window the field holds when they run.
     */
    private PopupWindow popupWindow;
    /**
     * ctImage is the center pin that drops when the map settles. txtnum shows the reserved bike
     * number, and shuomings is the help button whose visibility follows the login flag.
     */
    private ImageView ctImage;
    private TextView txtnum;
    private Button shuomings;
    /**
     * Spinner container and image. Both show while the map moves and are hidden once a marker-icon
     * download returns a bitmap.
     */
    private LinearLayout Myprocess_linear;
    private ImageView Myprocess_image;
    WebView mTopWebView;
    ImageView mImg;
    TextView mTit;
    Button getda;
    private SharedPreferences.Editor edit;

    /**
     * Time in milliseconds of the last back press that showed the exit hint, compared against in
     * onKeyDown.
     */
    private long time = 0;

    private CircleImageView image_one;
    private CircleImageView image_two;
    private CircleImageView image_three;
    private CircleImageView image_four;
    private FrameLayout main_set;
    private TextView text_one;
    private TextView text_two;
    private TextView text_three;
    private TextView text_four;
    private TextView kegufuwu;
    private LinearLayout No_lock;
    private LinearLayout fault;
    private LinearLayout matter, reles;

    /**
     * Links of the first three service items. article_service_top sets them, and the matching rows
     * of the showpou popup open them. They are null until that response arrives.
     */
    private String linkurl, linkurl1, linkurl2;
    /**
     * Link of the first top ad. article_help_list sets it, and the top banner click opens it.
     */
    String mLinkurl;

    /**
     * open is the scan or unlock entry. The two guide popups hide it while they show and restore
     * it when dismissed.
     */
    private LinearLayout open;

    //    侧滑
    private ViewPager mvp;
    /**
     * Pages of the current guide popup, rebuilt by GetViews or GetViews1. The swipe-to-close check
     * reads its size to find the last page.
     */
    private ArrayList<View> views;
    /**
     * The five radio buttons of the current guide popup in page order. GetViews and GetViews1
     * index it to reveal one button per page, so it must be filled before they run.
     */
    private ArrayList<RadioButton> rbtn;

    /**
     * Gate for remembering a dismissed update in progressVersion. apk_version is stored only when
     * this flag is true.
     */
    private Boolean isCheck = false;

    private View view;
    /**
     * main_diaog is the service entry. It opens the service popup when logged in and the guide
     * popup otherwise, and loadServiceIcon and article_service_top load its icon.
     */
    private ImageView main_diaog;


    /**
     * Marker icon URLs from the config response. DownImgAsyncTask downloads icon_bike for bikes,
     * and DownImgAsync downloads icon_merchant for merchants.
     */
    String icon_bike;
    String icon_merchant;

    //    店铺定位图标
    private BitmapDescriptor bikeIcon;
    //我的位置定位图标
    private BitmapDescriptor locationIcon;
    //自定义弹框界面
    private ImageView bkcenter;
    /**
     * Reservation panel. It shows after a successful appointment or a pending one found by
     * loadAppointment, and Mycount hides it when the countdown ends.
     */
    private LinearLayout dialog;
    /**
     * eadress shows the last reverse-geocoded address, reout_time the remaining minutes and
     * seconds, and photo the bike picture.
     */
    private TextView eadress;
    private TextView reout_time;
    private TextView delepoint;
    private ImageView photo;
    /**
     * Position of the bike last tapped or of the pending reservation. appointBike geocodes it, and
     * the delepoint button routes to it.
     */
    private double longitude1;
    private double latitude1;

    /**
     * Views inside the current bike-marker dialog. loadBikeInfo's response writes into whichever
     * dialog assigned them last.
     */
    private ImageView home_image;
    private TextView home_text;
    private String boximg;

    /**
     * Number of top ads in the last article_help_list response. It is 0 until that response
     * arrives.
     */
    int topAdCount;
    /**
     * Bike number sent by appointBike. The reserve button sets it from the tapped marker title,
     * but each loadBikes response also overwrites it with the last listed bike.
     */
    private String num;

    //    单车预约时间
    private Mycount mycount;

    /**
     * msearchs opens the announcements screen, and mBjs is the badge that loadBikes shows when the
     * reply has is_notice equal to 1.
     */
    FrameLayout msearchs;
    ImageView mTopImg;
    ImageView mBjs;
    TextView mTopText;
    /**
     * Top banner container. onResume decides its visibility and click target from the login flag
     * and topAdCount.
     */
    LinearLayout mTopLinr;

    /**
     * Request code for the QR scan activity, matched in onActivityResult and reused when the
     * camera permission is granted.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Digits taken from the scanned text and passed to OpenLock.
     */
    private String bikeNumber;

    /**
     * Application object holding the preferences, the trace client, the trace flags and the cached
     * user profile that this screen reads and writes.
     */
    private MyApplication mapp;

    // 电源管理
    private PowerManager powerManager = null;

    /**
     * Partial wake lock taken in acquireWakeLock, released in onDestroy and handed to
     * TrackReceiver.
     */
    private PowerManager.WakeLock wakeLock = null;
    private TrackReceiver trackReceiver = null;
    /**
     * entityListener and trackListener are passed to the location loop in RealTimeLocRunnable, and
     * traceListener is passed to startTrace and startGather in OpenLock.
     */
    private MapUtil mapUtil = null;
    private OnTraceListener traceListener = null;
    private OnTrackListener trackListener = null;
    private OnEntityListener entityListener = null;
    /**
     * Handler on which RealTimeLocRunnable reposts itself.
     */
    private RealTimeHandler realTimeHandler = new RealTimeHandler();
    private RealTimeLocRunnable realTimeLocRunnable = null;
    @SuppressLint("NewApi")
    private NotificationManager notificationManager = null;
    /**
     * Incremented for every fence alarm, so each alarm gets its own notification id instead of
     * replacing the previous one.
     */
    private int notifyId = 0;
    /**
     * Pack interval from the last settings result. onActivityResult copies it here and to the
     * trace client.
     */
    public int packInterval = 30;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);
        StatusBarUtils.setWindowStatusBarColor(MainActivity.this, R.color.homecolor);
        // Applied to the root view only after setContentView, because it needs the inflated
        // layout.
        AndroidBug54971Workaround.assistActivity(findViewById(R.id.activity_main));
        //操作
        mapp = (MyApplication) getApplication();
        UserInfo();
        init();
        initMyLoc();
        loadConfig();
        yyInit();
        acquireWakeLock();
    }


    /**
     * Takes a partial wake lock that keeps the CPU running with the screen off. The null check
     * makes repeated calls do nothing, and onDestroy releases the lock if it is still held. The
     * lock is tagged with the class's canonical name.
     */
    private void acquireWakeLock() {
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) this
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    getClass().getCanonicalName());
            if (null != wakeLock) {
                Log.i("test", "call acquireWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * 轨迹服务需要初始化
     */
    private void yyInit() {
        // powerManager is kept for registerReceiver, which may need to create a wake lock, and for
        // the battery-optimisation check in onResume.
        powerManager = (PowerManager) mapp.getSystemService(Context.POWER_SERVICE);
        trackReceiver = new TrackReceiver(wakeLock);
        notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Interval 10 becomes a repeat of 10 × 3000 = 30000 ms inside RealTimeLocRunnable.
        startRealTimeLoc(10);
        // Listener for trace and gather events. Its callbacks copy the service state into mapp
        // flags and into the trackConf preferences, so other code can read whether tracing and
        // gathering are running.
        traceListener = new OnTraceListener() {
            /**
             * 绑定服务回调接口
             * @param errorNo
             *          状态码
             */
            @Override
            public void onBindServiceCallback(int errorNo, String message) {
                // Only logs the message, because binding results change no state here.
                Log.i("test", "绑定服务回调接口: " + message);
            }

            /**
             * 开启服务回调接口
             * @param errorNo
             *          状态码
             */
            @Override
            public void onStartTraceCallback(int errorNo, String message) {
                Log.i("test", "开启服务回调接口: " + message);
                // Besides 0, any errorNo of 10003 or higher is also treated as started. In all
                // those cases the flags are set and the receiver is registered.
                if (0 == errorNo || 10003 <= errorNo) {
                    mapp.isTraceStarted = true;
                    // The flag is written to preferences as well as to mapp, with apply so the
                    // write happens in the background.
                    SharedPreferences.Editor editor = mapp.trackConf.edit();
                    editor.putBoolean("is_trace_started", true);
                    editor.apply();
                    // Registration waits until trace start is confirmed, and registerReceiver
                    // itself ignores repeat calls.
                    registerReceiver();
                }
            }

            /**
             * 停止服务回调接口
             * @param errorNo
             *          状态码
             */
            @Override
            public void onStopTraceCallback(int errorNo, String message) {
                Log.i("test", "停止服务回调接口: " + message);
                // Only 0 and 11004 clear state. Stopping the trace also marks gathering as
                // stopped, since both keys are removed.
                if (0 == errorNo || 11004 == errorNo) {
                    mapp.isTraceStarted = false;
                    mapp.isGatherStarted = false;
                    SharedPreferences.Editor editor = mapp.trackConf.edit();
                    editor.remove("is_trace_started");
                    editor.remove("is_gather_started");
                    editor.apply();
                }
            }

            /**
             * 开启采集回调接口
             * @param errorNo
             *          状态码
             */
            @Override
            public void onStartGatherCallback(int errorNo, String message) {
                Log.i("test", "开启采集回调接口: " + message);
                // Only 0 and 12003 mark gathering as started.
                if (0 == errorNo || 12003 == errorNo) {
                    mapp.isGatherStarted = true;
                    SharedPreferences.Editor editor = mapp.trackConf.edit();
                    editor.putBoolean("is_gather_started", true);
                    editor.apply();
                }
            }

            /**
             * 停止采集回调接口
             * @param errorNo
             *          状态码
             */
            @Override
            public void onStopGatherCallback(int errorNo, String message) {
                Log.i("test", "停止采集回调接口: " + message);
                // Only 0 and 13003 clear the gather flag, and the trace flag is left as it is.
                if (0 == errorNo || 13003 == errorNo) {
                    mapp.isGatherStarted = false;
                    SharedPreferences.Editor editor = mapp.trackConf.edit();
                    editor.remove("is_gather_started");
                    editor.apply();
                }
            }

            /**
             * 推送消息回调接口
             * @param messageType 类型
             * @param pushMessage 消息
             */
            @Override
            public void onPushCallback(byte messageType, PushMessage pushMessage) {
                Log.i("test", "推送消息回调接口: " + pushMessage);
                // Message types other than 0x03 and 0x04 are shown as a plain toast of the message
                // text. Only those two types go on to the fence-alarm handling below.
                if (messageType < 0x03 || messageType > 0x04) {
                    ViewUtil.showToast(MainActivity.this,
                            pushMessage.getMessage());
                    return;
                }

                FenceAlarmPushInfo alarmPushInfo = pushMessage.getFenceAlarmPushInfo();
                // A fence-type push without alarm details falls back to a toast showing the raw
                // type and message.
                if (null == alarmPushInfo) {
                    ViewUtil.showToast(MainActivity.this,
                            String.format("onPushCallback, messageType:%d, messageContent:%s ", messageType, pushMessage));
                    return;
                }

                StringBuffer alarmInfo = new StringBuffer();
                // Builds one line from the alarm. It holds the point's time (getLocTime()
                // multiplied by 1000L before formatting), enter or leave, cloud for 0x03 or local
                // for 0x04, and the fence name.
                alarmInfo.append("您于").append(CommonUtil.getHMS(alarmPushInfo.getCurrentPoint().getLocTime() * 1000L)).append(alarmPushInfo.getMonitoredAction() == MonitoredAction.enter ? "进入" : "离开").append(messageType == 0x03 ? "云端" : "本地").append("围栏：").append(alarmPushInfo.getFenceName());

                // Posts a notification only above API level 16. On older devices the text is built
                // but never shown.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    // The builder uses the application object as its context, so the notification
                    // does not depend on this activity still being alive.
                    notificationManager.notify(notifyId++, new Notification.Builder(mapp)
                            .setContentTitle(getResources().getString(R.string.alarm_push_title))
                            .setContentText(alarmInfo.toString())
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setWhen(System.currentTimeMillis())
                            .build());
                }
            }
        };
    }

    /**
     * Only the most recent runnable is kept in the field, and stopRealTimeLoc removes only that
     * one.
     */
    public void startRealTimeLoc(int interval) {
        realTimeLocRunnable = new RealTimeLocRunnable(interval);
        realTimeHandler.post(realTimeLocRunnable);
    }

    /**
     * Removes pending runs of the current runnable. onDestroy calls it so the loop ends with the
     * activity.
     */
    public void stopRealTimeLoc() {
        if (null != realTimeHandler && null != realTimeLocRunnable) {
            realTimeHandler.removeCallbacks(realTimeLocRunnable);
        }
    }

    /**
     * 我的位置设置
     */
    private LocationClient mLocClient;
    //定位方向监听器
    private MyOrientationListener myOrientationListener;
    //定位坐标
    private double mCurrentLatitude;
    /**
     * mCurrentLatitude and mCurrentLongitude hold the latest successful fix. The orientation
     * callback reuses them, so before the first fix it publishes 0.0 coordinates.
     */
    private double mCurrentLongitude;
    //定位的精度
    private float mCurrentAccuracy;
    //方向
    float mLastX;

    /**
     * Combines the compass heading with the last fix. Every orientation change rebuilds the
     * my-location data from mCurrentAccuracy, mCurrentLatitude and mCurrentLongitude plus the new
     * heading, so the arrow turns between location fixes. onDestroy stops the listener.
     */
    private void initMyLoc() {
        /**
         * 我的位置初始化
         */

        locationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.location_marker);
        myOrientationListener = new MyOrientationListener(this);
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        // The int cast truncates the heading to whole degrees, so 123.8 becomes
                        // 123.0.
                        mLastX = (int) x;
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(mCurrentAccuracy)
                                .direction(mLastX)
                                .latitude(mCurrentLatitude)
                                .longitude(mCurrentLongitude).build();
                        mBaiduMap.setMyLocationData(locData);

                        // NORMAL mode with direction enabled and the custom locationIcon.
                        // MyLocationListener applies the same configuration on every fix, so both
                        // paths draw the same marker.
                        MyLocationConfiguration configuration = new MyLocationConfiguration(
                                MyLocationConfiguration.LocationMode.NORMAL,
                                true, locationIcon);
                        mBaiduMap.setMyLocationConfigeration(configuration);
                    }
                });
        // Starts sensor updates right away. The callbacks use mBaiduMap, which init has already
        // created.
        myOrientationListener.start();
    }


    /**
     * Preferences from mapp, first assigned in onResume. appointBike and the click handlers read
     * the ischeckd login flag from it, so they rely on onResume having run at least once.
     */
    private SharedPreferences sp;
    /**
     * Cached login flag, refreshed in onResume and appointBike.
     */
    boolean isLogin;

    @Override
    protected void onResume() {
        super.onResume();
        sp = mapp.getSp();
        isLogin = sp.getBoolean("ischeckd", false);
        if (isLogin) {
            shuomings.setVisibility(View.GONE);
        } else {
            shuomings.setVisibility(View.VISIBLE);
        }
        // The top banner shows only when logged in and article_help_list found at least one top ad
        // (topAdCount > 0). When logged in with no ads, the early return also skips the battery
        // optimisation prompt below.
        if (isLogin) {
            if (topAdCount == 0) {
                mTopLinr.setVisibility(View.GONE);
                return;
            } else {
                mTopLinr.setVisibility(View.VISIBLE);
                // A new listener is attached on every resume, and it reads mLinkurl when clicked
                // rather than when attached.
                mTopLinr.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainActivity.this, UserHelp_Activity.class);
                        // antype is 9 for the banner, 8 for the pop-up ad and 2 for the service
                        // rows.
                        intent.putExtra("antype", 9);
                        intent.putExtra("url", mLinkurl);
                        startActivity(intent);
                    }
                });
            }
        } else {
            mTopLinr.setVisibility(View.GONE);
        }

        /**
         * 忽略电源
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = mapp.getPackageName();
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName);
            if (!isIgnoring) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLocClient.stop();
        myOrientationListener.stop();
        stopRealTimeLoc();
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Registers trackReceiver on the application object only once, because the
     * mapp.isRegisterReceiver flag blocks later calls from any instance of this activity. A
     * missing wake lock or receiver is created first. The filter covers screen off, screen on,
     * user present and the trace SDK's GPS status action.
     */
    private void registerReceiver() {
        if (!mapp.isRegisterReceiver) {
            if (null == wakeLock) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "track upload");
            }
            if (null == trackReceiver) {
                trackReceiver = new TrackReceiver(wakeLock);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("com.baidu.trace.action.GPS_STATUS");
            mapp.registerReceiver(trackReceiver, filter);
            mapp.isRegisterReceiver = true;
        }
    }

    /**
     * 初始化
     */
    public void init() {

        // Shows a loading dialog that loadBikes closes when its reply or error arrives. It then
        // starts the help-list request that fills the guide URL lists and the top banner.
        MyDegrees.show(this, "加载中...", true, null);
        article_help_list();
        /***
         * 店铺位置设置
         */
        //初始化图标
        bikeIcon = BitmapDescriptorFactory.fromResource(R.mipmap.bike);

        // 地图初始化
        mMapView = (MapView) findViewById(R.id.map);
        // mBaiduMap must exist before the listeners below and MyLocationListener use it.
        mBaiduMap = mMapView.getMap();
        mSearch = GeoCoder.newInstance();
        // Reverse-geocode results return to onGetReverseGeoCodeResult, which writes the address
        // into eadress.
        mSearch.setOnGetGeoCodeResultListener(this);
        ctImage = (ImageView) findViewById(R.id.ctImage);
        bkcenter = (ImageView) findViewById(R.id.bkcenter);
        shuomings = (Button) findViewById(R.id.shuomings);
        txtnum = (TextView) findViewById(R.id.txtnum);
//       首页广告页
        FrameLayout msearch = (FrameLayout) findViewById(R.id.msearch);
        // These views must be looked up here because later callbacks such as the spinner toggles,
        // loadBikes and article_help_list write into them.
        Myprocess_linear = (LinearLayout) findViewById(R.id.Myprocess_linear);
        Myprocess_image = (ImageView) findViewById(R.id.Myprocess_image);
        mTopImg = (ImageView) findViewById(R.id.mTopImg);
        mTopWebView = (WebView) findViewById(R.id.mTopWebView);
        mTopLinr = (LinearLayout) findViewById(R.id.mTopLinr);
        mTopText = (TextView) findViewById(R.id.mTopText);


        // isLogin still holds its default false here, because it is first read in onResume. The
        // button therefore starts visible and onResume sets its final state.
        if (isLogin) {
            shuomings.setVisibility(View.GONE);
        } else {
            shuomings.setVisibility(View.VISIBLE);
        }
        mMapView.showScaleControl(false);//隐藏比例
        mMapView.showZoomControls(false);//隐藏缩放工具
        mMapView.removeViewAt(1);//隐藏logo
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        // Fixes go to myListener. GPS is on, coordinates are bd09ll to match the map, and address
        // lookup is enabled so the first fix can store address and city in mapp.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setOpenAutoNotifyMode(5, 10, 2);
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        // Fixes start arriving after this call, and the first successful one sets off the bike
        // search.
        mLocClient.start();
//  主界面控件

        main_diaog = (ImageView) findViewById(R.id.main_diaog);
        main_set = (FrameLayout) findViewById(R.id.main_set);
        open = (LinearLayout) findViewById(R.id.open);
        msearchs = (FrameLayout) findViewById(R.id.msearchs);
        mBjs = (ImageView) findViewById(R.id.mBjs);

        // All of these views go to onClick below, which switches on the view id.
        main_diaog.setOnClickListener(this);
        main_set.setOnClickListener(this);
        bkcenter.setOnClickListener(this);
        msearch.setOnClickListener(this);
        msearchs.setOnClickListener(this);
        open.setOnClickListener(this);
        shuomings.setOnClickListener(this);

//       预约时间
        mycount = new Mycount(300000, 1000);

        // Pan handling: the start shows the spinner and the finish starts a new search around the
        // settled target.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                // The spinner stays visible for the whole pan and is hidden only when a
                // marker-icon download returns a bitmap.
                Myprocess_linear.setVisibility(View.VISIBLE);
                startAnimation();
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Every settled pan clears the overlays and fetches them again around the new
                // target, so markers never pile up. The reverse geocode updates the address label
                // for that target.
                dropAnimation(ctImage);
                mBaiduMap.clear();
                point = mapStatus.target;

                loadBikes(point);
//                    通过一个结果来反向解析出地址
                LatLng ptCenter = mBaiduMap.getMapStatus().target;
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
            }
        });

//        	   点击mark弹出单车或商家详情
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
//                    地面覆盖物
                if (marker.isFlat()) {
                    // Stored so appointBike and the delepoint button use the tapped bike's
                    // position.
                    longitude1 = marker.getPosition().longitude;
                    latitude1 = marker.getPosition().latitude;

                    final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                    dialog.show();
                    // The dialog must be shown before its content is replaced and its views are
                    // looked up.
                    dialog.getWindow().setContentView(R.layout.home_dialog);
                    home_image = (ImageView) dialog.getWindow().findViewById(R.id.home_image);
                    home_text = (TextView) dialog.getWindow().findViewById(R.id.home_text);
                    Button home_yuyue = (Button) dialog.getWindow().findViewById(R.id.home_yuyue);
                    Button home_qianw = (Button) dialog.getWindow().findViewById(R.id.home_qianw);
                    // Fills home_image, home_text and photo when the reply arrives. The fields
                    // were just pointed at this dialog's views, so the request has to start after
                    // the lookups above.
                    loadBikeInfo(marker.getPosition().longitude, marker.getPosition().latitude);
                    home_yuyue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // num must be set before appointBike runs, because that call sends it.
                            // The label shows the same number.
                            txtnum.setText("单车编号\n" + marker.getTitle());
                            num = marker.getTitle();
                            appointBike();
                            dialog.dismiss();
                        }
                    });
                    home_qianw.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, Routa.class);
                            intent.putExtra("lati", marker.getPosition().latitude);
                            intent.putExtra("lon", marker.getPosition().longitude);
                            // Request code 2. onActivityResult moves the map when resultCode is
                            // 0x01 with lati and lon extras, whatever the request code.
                            startActivityForResult(intent, 2);
                            dialog.dismiss();
                        }
                    });
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
                    dialog.show();
                    dialog.getWindow().setContentView(R.layout.seller_pop);
                    WebView mWeb = (WebView) dialog.findViewById(R.id.mWeb);
                    mWeb.requestFocusFromTouch();
                    mWeb.requestFocus();
                    // A merchant marker's title holds its link URL, so the page loads straight
                    // from it.
                    mWeb.loadUrl(marker.getTitle());
                    dialog.findViewById(R.id.mGqw).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(MainActivity.this, Routa.class);
                            intent.putExtra("lati", marker.getPosition().latitude);
                            intent.putExtra("lon", marker.getPosition().longitude);
                            startActivityForResult(intent, 2);
                            dialog.dismiss();
                        }
                    });
                }
                // Returning true consumes the tap, so the map does not handle it as well.
                return true;
            }
        });
//  单车预约后提交数据
        eadress = (TextView) findViewById(R.id.eadress);//地址
        dialog = (LinearLayout) findViewById(R.id.dialog);//提示
        reout_time = (TextView) findViewById(R.id.reout_time);  //时间
        photo = (ImageView) findViewById(R.id.photo); //展示照片
        // The empty listener makes the reservation panel clickable, so taps on it do not reach the
        // map underneath.
        dialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        delepoint = (TextView) findViewById(R.id.delepoint);//前往
        // Routes to latitude1 and longitude1. These stay 0.0 until a marker is tapped or
        // loadAppointment finds a reservation.
        delepoint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Routa.class);
                intent.putExtra("lati", latitude1);
                intent.putExtra("lon", longitude1);
                startActivityForResult(intent, 2);

            }
        });


        // Loads the service entry icon into main_diaog.
        loadServiceIcon();
    }




    /**
     * Shows the first pop-up ad from the popads array of article_service_top, and runs one second
     * after the first fix. With an empty array, getJSONObject(0) throws a JSONException, which is
     * caught, so no popup appears.
     */
    public void showPopAd() {
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.article_service_top).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {

                    JSONObject js = new JSONObject(s);
                    JSONArray pop = js.getJSONArray("popads");
                    // 只弹出第一条广告
                    for (int i = 0; i < 1; i++) {

                        JSONObject ji = pop.getJSONObject(i);
                        Integer adid = Integer.valueOf(ji.getInt("adid")); //Int	广告id
                        String picurl = ji.getString("picurl");          //String	广告图片
                        final String linkurl = ji.getString("linkurl");           //String	广告连接
                        final View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.pop_wins, null, false);
                        // The window is built only after the reply, so the picture and link come
                        // from the ad. It is full width and sized to its content.
                        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Focusable and outside-touchable, so a tap outside or the back key closes
                        // it, as does the close button.
                        popupWindow.setOutsideTouchable(true);
                        popupWindow.setFocusable(true);

                        Button mBtn = (Button) view.findViewById(R.id.mBtn1);
                        mBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        // mImg and mTit are fields and point at the views of the most recent
                        // popup.
                        mImg = (ImageView) view.findViewById(R.id.mImg);
                        mTit = (TextView) view.findViewById(R.id.mTit);
                        // An empty picurl falls back to a bundled image.
                        if (picurl.equals("")) {
                            Picasso.with(MainActivity.this).load(R.mipmap.minebackimage).into(mImg);
                        } else {
                            Picasso.with(MainActivity.this).load(picurl).into(mImg);
                        }

                        mImg.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the picture opens the ad link in UserHelp_Activity and
                                // closes the popup.
                                Intent intent = new Intent(MainActivity.this, UserHelp_Activity.class);
                                intent.putExtra("antype", 8);
                                intent.putExtra("url", linkurl);
                                startActivity(intent);
                                popupWindow.dismiss();
                            }
                        });

                        // Centered on the screen.
                        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 预约单车
     */
    public void appointBike() {
        // Reads the stored login flag again first, and logged-out users go to Person. Otherwise
        // the reservation request is sent, and on status 1 the countdown starts, the panel opens
        // and the bike's address is looked up.
        isLogin = sp.getBoolean("ischeckd", false);
        if (!isLogin) {
            startActivity(new Intent(MainActivity.this, Person.class));
        } else {
            String token = mapp.getSp().getString("token", null);
            // Sends num, the number of the tapped bike shown in txtnum.
            OkHttpUtils.post(BaseUrl.bike_appoint).params("token", token).params("number", num).execute(new StringCallback() {
                @Override
                public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    Log.i("test", "预约单车: " + s);
                    try {
                        JSONObject js = new JSONObject(s);
                        String msg = js.getString("msg");
                        String status = js.getString("status");
                        // Status 99 or 0 shows the server message. For 0 it is shown again after
                        // the userstatus check, so the same text can appear twice.
                        if (status.equals("99") || status.equals("0")) {
                            ToastUtil.s(MainActivity.this, msg);
                        }

                        // userstatus is read for every status, so a reply without it throws here
                        // and none of the branches below run.
                        int userstatus = js.getInt("userstatus");
                        if (status.equals("0")) {
                            switch (userstatus) {
                                // userstatus 1 opens Cash, and any other value only shows the
                                // message.
                                case 1:
//                           没有支付押金
                                    Intent intent = new Intent(MainActivity.this, Cash.class);
                                    startActivity(intent);
                                    break;
                            }
                            ToastUtil.s(MainActivity.this, msg);
                        } else if (status.equals("1")) {
                            // Starts the shared five-minute timer and opens the reservation panel.
                            mycount.start();
                            dialog.setVisibility(View.VISIBLE);

                            LatLng point1 = new LatLng(latitude1, longitude1);
                            // A new GeoCoder replaces mSearch, so the address of latitude1 and
                            // longitude1 reaches eadress through onGetReverseGeoCodeResult.
                            mSearch = GeoCoder.newInstance();
                            mSearch.setOnGetGeoCodeResultListener(MainActivity.this);
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point1));
                        }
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

    /**
     *将选取的bu位置显示到地图中次地点为车辆位置
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        //实现移动mark到定位位置的效果
        MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(geoCodeResult.getLocation());
        // A forward-geocode result pans the map to the found location without changing the zoom.
        mBaiduMap.animateMapStatus(status);
    }

    /**
     * 获取mark点中心点地理位置
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // A null or failed reverse lookup shows a toast and leaves the address label as it was.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.s(this, "未找到结果");
            return;
        } else {
            if (istouch) {
                final Message msg = new Message();
                msg.what = 18;
                msg.obj = result.getAddress();
                istouch = false;
            }
            // Both the map-center lookup and the reservation lookups write here, so the label
            // shows whichever result arrived last.
            eadress.setText(result.getAddress());
        }
    }


    @Override
    public void onClick(View v) {
        // Handles the buttons wired in init by view id. Ids not listed fall through and do
        // nothing.
        int id = v.getId();
        switch (id) {
            case R.id.shuomings:
                // Opens Person with a zoom transition.
                startActivity(new Intent(MainActivity.this, Person.class));
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                break;
            //        切换到人员界面
            case R.id.main_set:
                // The login flag is read fresh from preferences, not from the isLogin field.
                boolean s = sp.getBoolean("ischeckd", false);
                if (s) {
                    startActivity(new Intent(MainActivity.this, User_info.class));
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                } else {
                    startActivity(new Intent(MainActivity.this, Person.class));
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
                break;
//        切换到搜索界面
            case R.id.msearch:
                Intent intent = new Intent(MainActivity.this, MSearch.class);
                // Request code 0. A chosen place returns under resultCode 0x01 and moves the map
                // there.
                startActivityForResult(intent, 0);
                break;
//       点击titil跳转到公告界面
            case R.id.msearchs:
                Intent intent3 = new Intent(MainActivity.this, AfficheActivity1.class);
                // type 1 is passed to the announcements screen.
                intent3.putExtra("type", 1);
                startActivity(intent3);
                break;
            case R.id.bkcenter:
                // Returns to center, which is the first fix rather than the latest one, resets the
                // zoom to 17 and pans there.
                LatLng ct = new LatLng(center.latitude, center.longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ct).zoom(17.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(ct);
                mBaiduMap.animateMapStatus(status);
                break;
            // Logged-in users go through userinfoget, which chooses between Cash, Ren_z and the
            // scanner. Others see the guide popup that offers login.
            case R.id.open:
                boolean strs = sp.getBoolean("ischeckd", false);
                if (strs) {
                    userinfoget();
                } else {
                    showdialog1(v);
                }
                break;
//登录后切换界面
            case R.id.main_diaog:
                // Uses the isLogin field as last set by onResume or appointBike().
                if (isLogin) {
                    showpou(v);
                } else {
                    showdialog(v);
                }
                break;
        }
    }

    /**
     * Shown when a fix reports one of the listed location-failure types, and each such fix opens
     * another dialog.
     */
    public void locationDialog() {

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.location_dialog);
        // A touch outside does not close it. The exit button or any other dismissal, such as back,
        // finishes the activity.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        // The settings button opens this app's details page and leaves the dialog showing.
        dialog.getWindow().findViewById(R.id.go_set).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    /**
     * 登录后弹出底部栏
     *
     * @param v
     */
    private void showpou(View v) {

        // Built anew on each tap of main_diaog when logged in. The row handlers read linkurl,
        // linkurl1 and linkurl2 only when tapped, so they use whatever the latest
        // article_service_top reply stored.
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        image_one = (CircleImageView) view.findViewById(R.id.image_one);
        image_two = (CircleImageView) view.findViewById(R.id.image_two);
        image_three = (CircleImageView) view.findViewById(R.id.image_three);
        image_four = (CircleImageView) view.findViewById(R.id.image_four);
        text_one = (TextView) view.findViewById(R.id.text_one);
        text_two = (TextView) view.findViewById(R.id.text_two);
        text_three = (TextView) view.findViewById(R.id.text_three);
        text_four = (TextView) view.findViewById(R.id.text_four);
        kegufuwu = (TextView) view.findViewById(R.id.kegufuwu);
        No_lock = (LinearLayout) view.findViewById(R.id.No_lock);
        fault = (LinearLayout) view.findViewById(R.id.fault);
        matter = (LinearLayout) view.findViewById(R.id.matter);
        reles = (LinearLayout) view.findViewById(R.id.reles);


        // Must come after the view lookups above, because the reply writes into text_one to
        // text_four, image_one to image_four, kegufuwu and main_diaog.
        article_service_top();

        // Each of the first three rows opens its link in UserHelp_Activity with antype 2 and
        // closes the popup.
        No_lock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserHelp_Activity.class);
                intent.putExtra("url", linkurl);
                intent.putExtra("antype", 2);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        fault.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserHelp_Activity.class);
                intent.putExtra("url", linkurl1);
                intent.putExtra("antype", 2);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        reles.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, UserHelp_Activity.class);
                intent.putExtra("url", linkurl2);
                intent.putExtra("antype", 2);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // The fourth row opens Service_list instead of a link.
        matter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Service_list.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        // Shown 50 px above the bottom edge, using the pop-up animation style set above.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            // 定位
            if (data.hasExtra("locationMode")) {
                // valueOf throws IllegalArgumentException if the string names no LocationMode
                // constant.
                LocationMode locationMode = LocationMode.valueOf(data.getStringExtra("locationMode"));
                mapp.mClient.setLocationMode(locationMode);
            }

            // 轨迹查询
            if (data.hasExtra("isNeedObjectStorage")) {
                boolean isNeedObjectStorage = data.getBooleanExtra("isNeedObjectStorage", false);
                // Applies to the trace of the current order as created by OpenLock.
                mTrace.setNeedObjectStorage(isNeedObjectStorage);
            }

            // 采集频率
            if (data.hasExtra("gatherInterval") && data.hasExtra("packInterval")) {
                // Both keys were checked to be present, so the defaults of 5 and 30 apply only if
                // the extras hold values that are not ints.
                int gatherInterval = data.getIntExtra("gatherInterval", 5);
                int packInterval = data.getIntExtra("packInterval", 30);
                this.packInterval = packInterval;
                mapp.mClient.setInterval(gatherInterval, packInterval);
            }
            // resultCode 0x01 carries a point to show. The camera moves there at zoom 17 and bikes
            // are searched around it.
            switch (resultCode) {
                case 0x01:
                    double lati = data.getDoubleExtra("lati", 0.00);
                    double lon = data.getDoubleExtra("lon", 0.00);
                    LatLng ll = new LatLng(lati, lon);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(17.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    loadBikes(ll);
                    break;
            }
            switch (requestCode) {
                case SCANNIN_GREQUEST_CODE:
                    if (resultCode == RESULT_OK) {
                        // The scanner returns its text inside a bundle extra named bundle, under
                        // the key result.
                        Bundle bundle = data.getBundleExtra("bundle");
                        String resultString = bundle.getString("result");
                        // Every match of a slash followed by digits overwrites bikeNumber, so the last
                        // one wins. For example, "a/b/0042" matches "/" and then "/0042", giving
                        // "0042". With no match, bikeNumber stays null and no number is sent.
                        Pattern p = Pattern.compile("/[0-9]*");
                        Matcher m = p.matcher(resultString);
                        bikeNumber = null;
                        while (m.find()) {
                            bikeNumber = m.group().replaceAll("/", "");
                        }
                        OpenLock(bikeNumber);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true only when the camera is already granted. Otherwise it requests the permission
     * with code 1002 and returns false, and the scan then starts from onRequestPermissionsResult
     * if the user grants it.
     */
    private boolean checkPer() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1002);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002:
                // An empty grantResults array, which arrives when the request is interrupted,
                // counts as denied and shows cameraDialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent1 = new Intent();
                    intent1.setClass(MainActivity.this, CaptureActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Uses the same request code as the normal scan path, so the result reaches
                    // the same branch in onActivityResult.
                    startActivityForResult(intent1, SCANNIN_GREQUEST_CODE);
                } else {
                    cameraDialog();
                }
                break;
        }
    }

    /**
     * Unlike locationDialog, exit here only dismisses, so the map stays usable without the camera.
     * The settings button opens this app's details page.
     */
    public void cameraDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.location_dialog1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().findViewById(R.id.exit1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.go_set1).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }


    /**
     * 登录界面底部栏
     *
     * @param v
     */
    private void showdialog(View v) {

        // Guide popup opened from main_diaog while logged out. Its pages come from arrayLista
        // through GetViews, the login button is hidden, and the open button is hidden while the
        // popup shows and restored when it is dismissed.
        view = LayoutInflater.from(MainActivity.this).inflate(R.layout.unpopu, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button btn = (Button) view.findViewById(R.id.podis);
        RadioGroup rp = (RadioGroup) view.findViewById(R.id.mainrp);
        // rbtn is rebuilt before GetViews because GetViews indexes it to reveal one radio button
        // per page.
        rbtn = new ArrayList<>();
        final RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.one);
        rbtn.add(radioButton1);
        final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.two);
        rbtn.add(radioButton2);
        final RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.three);
        rbtn.add(radioButton3);
        final RadioButton radioButton4 = (RadioButton) view.findViewById(R.id.four);
        rbtn.add(radioButton4);
        final RadioButton radioButton5 = (RadioButton) view.findViewById(R.id.five);
        rbtn.add(radioButton5);
        // 加载图片资源
        views = GetViews();
        MFAdapter mf = new MFAdapter(views);
        mvp = (ViewPager) view.findViewById(R.id.mainvp);
        Button logins = (Button) view.findViewById(R.id.logins);
        mvp.setAdapter(mf);
        logins.setVisibility(View.GONE);

        // Checking a radio button jumps the pager to the matching page, and ids other than the
        // five do nothing.
        rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.one:
                        mvp.setCurrentItem(0);
                        break;
                    case R.id.two:
                        mvp.setCurrentItem(1);
                        break;
                    case R.id.three:
                        mvp.setCurrentItem(2);
                        break;
                    case R.id.four:
                        mvp.setCurrentItem(3);
                        break;
                    case R.id.five:
                        mvp.setCurrentItem(4);
                        break;
                }
            }
        });
        mvp.setOnTouchListener(new OnTouchListener() {
            // 在最后一页向左滑动超过屏宽四分之一时关闭弹窗
            float startX;
            float endX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // The close button comes back on every finger lift after a drag hid it.
                        btn.setVisibility(View.VISIBLE);
                        endX = event.getX();
                        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        // The screen width is read on each lift, so the threshold follows the
                        // current display size.
                        windowManager.getDefaultDisplay().getSize(size);
                        int width = size.x;

                        if (currentItem == views.size() - 1) {
                            // Integer division: a width of 1080 gives 270, so a drag from x 900 to
                            // x 600 (300 px) closes the popup and one from 900 to 700 does not.
                            if (startX - endX >= width / 4) {
                                currentItem = -1;
                                popupWindow.dismiss();
                            }
                        }

                        break;
                }
                // Returning false leaves the event to the pager, so the swipe still scrolls it.
                return false;
            }
        });
        mvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // currentItem feeds the last-page test in the touch listener.
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The close button hides during a drag and returns on ACTION_UP. The radio button is
                // synced only once the pager settles.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    btn.setVisibility(View.GONE);
                }
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    switch (mvp.getCurrentItem()) {
                        case 0:
                            radioButton1.setChecked(true);
                            break;
                        case 1:
                            radioButton2.setChecked(true);
                            break;
                        case 2:
                            radioButton3.setChecked(true);
                            break;
                        case 3:
                            radioButton4.setChecked(true);
                            break;
                        case 4:
                            radioButton5.setChecked(true);
                            break;
                    }
                }
            }
        });

        // Restores only the open button, which this method hides below.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                open.setVisibility(View.VISIBLE);
            }
        });
        // The close button dismisses the window held in the field, which is this popup.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Back on the content view closes the popup, and returning false lets the key continue to
        // other handlers.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
                return false;
            }
        });

        popupWindow.setFocusable(true);
        // Outside taps do not close it. Only the close button, back, or the last-page swipe do,
        // and in showdialog1 the login button as well.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popanim);

        // Hidden while the guide shows, and the dismiss listener makes it visible again.
        open.setVisibility(View.GONE);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);

        // Shown 155 px above the bottom edge.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 155);
    }

    /**
     * 识别登录底部栏
     *
     * @param v
     */
    private void showdialog1(View v) {
        // Same pager popup as showdialog, but its pages come from arrayListb, the login button
        // works, and it sits 70 px from the bottom. Four main-screen controls are hidden while it
        // shows and made visible again when it closes.
        view = LayoutInflater.from(MainActivity.this).inflate(R.layout.unpopu, null, false);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Button btn = (Button) view.findViewById(R.id.podis);
        RadioGroup rp = (RadioGroup) view.findViewById(R.id.mainrp);
        rbtn = new ArrayList<>();
        final RadioButton radioButton1 = (RadioButton) view.findViewById(R.id.one);
        rbtn.add(radioButton1);
        final RadioButton radioButton2 = (RadioButton) view.findViewById(R.id.two);
        rbtn.add(radioButton2);
        final RadioButton radioButton3 = (RadioButton) view.findViewById(R.id.three);
        rbtn.add(radioButton3);
        final RadioButton radioButton4 = (RadioButton) view.findViewById(R.id.four);
        rbtn.add(radioButton4);
        final RadioButton radioButton5 = (RadioButton) view.findViewById(R.id.five);
        rbtn.add(radioButton5);
        // 加载图片资源
        views = GetViews1();
        MFAdapter mf = new MFAdapter(views);
        mvp = (ViewPager) view.findViewById(R.id.mainvp);
        Button logins = (Button) view.findViewById(R.id.logins);
        mvp.setAdapter(mf);
        logins.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening Login also dismisses the popup, which runs the dismiss listener that
                // restores the hidden controls.
                startActivity(new Intent(MainActivity.this, Login.class));
                overridePendingTransition(R.anim.fade, R.anim.hold);
                popupWindow.dismiss();
            }
        });
        rp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.one:
                        mvp.setCurrentItem(0);
                        break;
                    case R.id.two:
                        mvp.setCurrentItem(1);
                        break;
                    case R.id.three:
                        mvp.setCurrentItem(2);
                        break;
                    case R.id.four:
                        mvp.setCurrentItem(3);
                        break;
                    case R.id.five:
                        mvp.setCurrentItem(4);
                        break;
                }
            }
        });
        mvp.setOnTouchListener(new OnTouchListener() {
            // 在最后一页向左滑动超过屏宽四分之一时关闭弹窗
            float startX;
            float endX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        btn.setVisibility(View.VISIBLE);
                        endX = event.getX();
                        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        windowManager.getDefaultDisplay().getSize(size);
                        int width = size.x;

                        if (currentItem == views.size() - 1) {
                            if (startX - endX >= width / 4) {
                                currentItem = -1;
                                popupWindow.dismiss();
                            }
                        }

                        break;
                }
                return false;
            }
        });
        mvp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    btn.setVisibility(View.GONE);
                }
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    switch (mvp.getCurrentItem()) {
                        case 0:
                            radioButton1.setChecked(true);
                            break;
                        case 1:
                            radioButton2.setChecked(true);
                            break;
                        case 2:
                            radioButton3.setChecked(true);
                            break;
                        case 3:
                            radioButton4.setChecked(true);
                            break;
                        case 4:
                            radioButton5.setChecked(true);
                            break;
                    }
                }
            }
        });
        // Closing by button also goes through the dismiss listener, so the controls come back on
        // every way out.
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // shuomings is made visible here whatever its state before the popup, and onResume
                // sets it again from the login flag on the next resume.
                main_diaog.setVisibility(View.VISIBLE);
                bkcenter.setVisibility(View.VISIBLE);
                open.setVisibility(View.VISIBLE);
                shuomings.setVisibility(View.VISIBLE);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popanim);
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);

        // These four controls are hidden while the guide shows, and the dismiss listener above
        // restores them.
        main_diaog.setVisibility(View.GONE);
        bkcenter.setVisibility(View.GONE);
        open.setVisibility(View.GONE);
        shuomings.setVisibility(View.GONE);

        // Shown 70 px above the bottom edge.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 70);

    }


    /**
     * Builds one page per URL, capped at five because the popup has five radio buttons: 3 URLs
     * give 3 pages and 7 give 5. With an empty list the pager gets no pages.
     */
    public ArrayList<View> GetViews() {

        final ArrayList<View> views = new ArrayList<>();

        int pageCount;
        if (arrayLista.size() < 5) {
            pageCount = arrayLista.size();
        } else {
            pageCount = 5;
        }

        for (int i = 0; i < pageCount; i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.mfrag, null, false);
            WebView web_view = (WebView) view.findViewById(R.id.web_view);
            // Each page is a JavaScript-enabled WebView that loads its URL, and its client logs
            // loads and errors.
            web_view.getSettings().setJavaScriptEnabled(true);
            web_view.loadUrl(arrayLista.get(i));
            web_view.setWebViewClient(new webViewClient());
            // Reveals the radio button for this page, so the dots shown match the page count.
            rbtn.get(i).setVisibility(View.VISIBLE);
            views.add(view);
        }

        return views;

    }

    /**
     * Same as GetViews, but over arrayListb, the logins URLs from article_help_list.
     */
    public ArrayList<View> GetViews1() {
        final ArrayList<View> views = new ArrayList<>();
        int pageCount;
        if (arrayListb.size() < 5) {
            pageCount = arrayListb.size();
        } else {
            pageCount = 5;
        }

        for (int i = 0; i < pageCount; i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.mfrag, null, false);
            WebView web_view = (WebView) view.findViewById(R.id.web_view);
            web_view.getSettings().setJavaScriptEnabled(true);
            web_view.loadUrl(arrayListb.get(i));

            web_view.setWebViewClient(new webViewClient());
            rbtn.get(i).setVisibility(View.VISIBLE);
            views.add(view);
        }
        return views;
    }

    /**
     * 中心图标下落动画
     *
     * @param image
     */
    public void dropAnimation(ImageView image) {
        // Starts 20 px below its place on the y axis and slides back to it over 500 ms. It is
        // called each time the map settles on a new target.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 20, 0);
        animation.setDuration(500);
        image.startAnimation(animation);
    }

    /**
     * 扫描二维码开锁
     *
     * @param num
     */
    public void OpenLock(String num) {

        // On status 1, the returned order number becomes the entity name of a new Trace under the
        // app's service id, replacing mTrace. Tracing and gathering then start on the shared
        // client with traceListener, whose callbacks record the state. Any other status shows the
        // server message.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.bike_open).params("token", token).params("number", num).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "开锁请求: " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    int status = js.getInt("status");
                    String msg = js.getString("msg");
                    if (status == 1) {
                        String ordersn = js.getString("ordersn");
                        Log.i("test", "开锁订单号: " + ordersn);

                        mTrace = new Trace(mapp.getServiceId(), ordersn);
                        // startGather is sent right after startTrace and does not wait for the
                        // start callback.
                        mapp.mClient.startTrace(mTrace, traceListener);
                        mapp.mClient.startGather(traceListener);
                        ToastUtil.s(MainActivity.this, "开锁成功");

                    } else {
                        ToastUtil.s(MainActivity.this, msg);
                    }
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

    /**
     * 单车查询
     *
     */
    public void loadBikeInfo(final Double longitude, final Double latitude) {

        // Fetches bike details near the tapped marker and writes the image and text into the
        // marker dialog and into the reservation panel's photo. Each item overwrites the previous
        // one, so the last item in the reply is what shows. An empty boximg falls back to a
        // bundled image.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.bike_list).params("token", token).params("longitude", "" + longitude).params("latitude", "" + latitude).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject js = new JSONObject(s);
                    String status = js.getString("status");
                    String msg = js.getString("msg");
                    if (status.equals("1")) {
                        JSONArray ja = js.getJSONArray("items");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // This local boximg hides the field of the same name, which only
                            // loadBikes sets.
                            String boximg = jo.getString("boximg");
                            if (boximg.equals("")) {
                                Picasso.with(MainActivity.this).load(R.mipmap.haode).into(home_image);
                            } else {
                                Picasso.with(MainActivity.this).load(boximg).error(R.mipmap.haode).into(home_image);
                            }
                            if (boximg.equals("")) {
                                Picasso.with(MainActivity.this).load(R.mipmap.haode).into(photo);
                            } else {
                                Picasso.with(MainActivity.this).load(boximg).error(R.mipmap.haode).into(photo);
                            }
                            String boxtxt = jo.getString("boxtxt");
                            home_text.setText(boxtxt);

                        }
                    } else {
                        ToastUtil.s(MainActivity.this, msg);
                    }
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

    /**
     * 获取半径可以用的单车
     *
     * @param point
     */
    ArrayList<LatLng> points = new ArrayList<>();
    ArrayList<String> nums = new ArrayList<>();
    ArrayList<LatLng> merpoints = new ArrayList<>();
    ArrayList<String> urls = new ArrayList<>();

    /**
     * Searches around a point and rebuilds the marker data. points and nums hold bike positions
     * and numbers, and merpoints and urls hold merchant positions and links, as parallel lists
     * matched by index. The lists are cleared only before the request, so if two searches overlap,
     * both replies append to the same lists.
     */
    public void loadBikes(final LatLng point) {


        points.clear();
        nums.clear();
        merpoints.clear();
        urls.clear();
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.bike_list).params("token", token).params("longitude", "" + point.longitude).params("latitude", "" + point.latitude).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "周边单车: " + s);

                try {
                    JSONObject js = new JSONObject(s);
                    String status = js.getString("status");
                    // is_notice is read before status, so every reply must carry it. A value of 1
                    // shows mBjs, and any other value hides it.
                    int is_notice=js.getInt("is_notice");
                    if(is_notice == 1){
                        mBjs.setVisibility(View.VISIBLE);
                    }else{
                        mBjs.setVisibility(View.GONE);
                    }

                    if (status.equals("1")) {
                        //单车
                        JSONArray ja = js.getJSONArray("items");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            // Writing to the fields here leaves num and boximg holding the values
                            // of the last listed bike.
                            num = jo.getString("number");
                            double longitude = jo.getDouble("longitude");
                            double latitude = jo.getDouble("latitude");
                            boximg = jo.getString("boximg");
                            LatLng point = new LatLng(latitude, longitude);
                            points.add(point);
                            nums.add(num);
                        }
                        //商家
                        JSONArray merchants = js.getJSONArray("merchants");
                        for (int i1 = 0; i1 < merchants.length(); i1++) {

                            JSONObject ji = merchants.getJSONObject(i1);
                            double longitude = ji.getDouble("longitude");
                            double latitude = ji.getDouble("latitude");
                            String linkurl = ji.getString("linkurl");
                            LatLng point = new LatLng(latitude, longitude);
                            merpoints.add(point);
                            urls.add(linkurl);
                        }

                        // Each icon is downloaded only after the lists are filled. icon_bike and
                        // icon_merchant come from loadConfig(), so they stay null until that response
                        // arrives.
                        new Thread(new Runnable() {
                           @Override
                           public void run() {
                               new DownImgAsyncTask().execute(icon_bike);
                           }
                       }).

                                start();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                new DownImgAsync().execute(icon_merchant);
                            }
                        }).

                                start();

                    } else {
                        // Any status other than "1" shows the server message, and no markers are
                        // drawn.
                        String msg = js.getString("msg");
                        ToastUtil.s(MainActivity.this, msg);
                    }
                    // Closes the loading dialog from init once a reply parses, and the error path
                    // below closes it too.
                    MyDegrees.stop();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError
                    (boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception
                            e) {
                super.onError(isFromCache, call, response, e);
                ToastUtil.s(MainActivity.this, "网络错误，请检查网络连接!");
                MyDegrees.stop();
            }
        });
    }


    /**
     * 预约单车查询
     *
     * @param point
     */

    public void loadAppointment(LatLng point) {

        // Checks for a pending reservation at the first fix. If the reply's appoint.number is not
        // empty, the reservation panel opens with the bike's photo, number and address, latitude1
        // and longitude1 point at the bike, and a new countdown runs for the remaining time.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.bike_list).params("token", token).params("longitude", "" + point.longitude).params("latitude", "" + point.latitude).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject js = new JSONObject(s);
                    String status = js.getString("status");
                    if (status.equals("1")) {
                        JSONObject appoint = js.getJSONObject("appoint");
                        String number = appoint.getString("number");
                        String thumb = appoint.getString("thumb");
                        double longitude = appoint.getDouble("longitude");
                        double latitude = appoint.getDouble("latitude");
                        longitude1 = longitude;
                        latitude1 = latitude;
                        long overtime = appoint.getLong("overtime");
                        LatLng point = new LatLng(latitude, longitude);


                        // An empty number means no reservation, and the panel stays hidden.
                        if (!number.equals("")) {
                            if (thumb.equals("")) {
                                Picasso.with(MainActivity.this).load(R.mipmap.hint_card_1).error(R.mipmap.haode).into(photo);
                            } else {
                                Picasso.with(MainActivity.this).load(thumb).error(R.mipmap.hint_card_1).into(photo);
                            }
                            txtnum.setText("单车编号\n" + number);
                            mSearch = GeoCoder.newInstance();
                            mSearch.setOnGetGeoCodeResultListener(MainActivity.this);
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
                            mycount.cancel();
                            // overtime is cut to whole minutes: 299 gives 4, so the timer runs 4 ×
                            // 60 × 1000 = 240000 ms.
                            long s1 = overtime/60;

                            // This timer is not stored in mycount, so later calls to
                            // mycount.cancel() or start() do not affect it.
                            new Mycount(s1*60*1000 ,1000).start();
                            dialog.setVisibility(View.VISIBLE);

                        }

                    } else {
                        String msg = js.getString("msg");
                        ToastUtil.s(MainActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                super.onError(isFromCache, call, response, e);
                // Network errors show a toast and leave the panel hidden.
                ToastUtil.s(MainActivity.this, "网络错误，请检查网络连接!");
            }
        });
    }

    /**
     * 定位sdk的监听函数，即用户定位变化的监听
     */
    public class MyLocationListener implements BDLocationListener {

        /**
         * Runs for every fix. The listed failure types (62, 63, 67 and 162 to 167) open
         * locationDialog and skip the update. Every other fix updates the location layer and the
         * fields that the compass callback reuses.
         */
        @Override
        public void onReceiveLocation(BDLocation location
        ) {
            /*若定位失败。需要重启*/
            if (62 == location.getLocType() || 63 == location.getLocType() || 67 == location.getLocType()|| (161 < location.getLocType() && location.getLocType() < 168 )) {
                Log.i("test", "定位: "+location.getLocType());
                locationDialog();
                return;
            }
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mLastX).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // Uses the last compass heading mLastX, so the arrow keeps its direction between
            // sensor updates.
            mBaiduMap.setMyLocationData(locData);

            mCurrentAccuracy = location.getRadius();
            mCurrentLatitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();
            MyLocationConfiguration configuration = new MyLocationConfiguration(
                    MyLocationConfiguration.LocationMode.NORMAL,
                    true, locationIcon);
            mBaiduMap.setMyLocationConfigeration(configuration);

            // Only the first successful fix moves the camera to zoom 17, stores the position,
            // address, city and center in mapp, and starts the bike search, the reservation check
            // and, a second later, the pop-up ad.
            if (isFirstLoc) {
                isFirstLoc = false;
                mapp.setLatitude(location.getLatitude());
                mapp.setLongitude(location.getLongitude());
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(17.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                mapp.setAddress(location.getAddrStr());
                mapp.setCity(location.getCity());
                mapp.setCenter(ll);

                // Both are set so the recenter button and later searches start from this fix.
                point = ll;
                center = ll;

                loadBikes(center);
                loadAppointment(center);
                // The ad is delayed 1000 ms after the first fix, after the bike and reservation
                // requests have been sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopAd();
                    }
                },1000);
            }

        }

    }


    /**
     * 获取客户服务入口图标
     */
    public void loadServiceIcon() {
        // Sets the service entry icon from info.picurl, falling back to the bundled icon when it
        // is empty or fails to load. info and items are read before status is checked, so a reply
        // missing either throws and leaves the icon unchanged.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.article_service_top).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "客户服务: " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    int suc = js.getInt("status");
                    JSONObject info = js.getJSONObject("info");
                    JSONArray items = js.getJSONArray("items");
                    if (suc == 1) {
                        String picurl = info.getString("picurl");
                        if (picurl.equals("")) {
                            Picasso.with(MainActivity.this).load(R.mipmap.userhome).error(R.mipmap.userhome).into(main_diaog);
                        } else {
                            Picasso.with(MainActivity.this).load(picurl).error(R.mipmap.userhome).into(main_diaog);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void article_service_top() {
        // Fills the showpou popup from info (title and icon) and the first four items (title and
        // icon, plus the link for the first three). The views must already be looked up by
        // showpou. Items are read in order, so a reply with fewer than four throws at the first
        // missing index and leaves the later rows unfilled.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.article_service_top).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "客户服务: " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    int suc = js.getInt("status");
                    JSONObject info = js.getJSONObject("info");
                    JSONArray items = js.getJSONArray("items");
                    if (suc == 1) {
                        String title = info.getString("title");
                        kegufuwu.setText(title);
                        String picurl = info.getString("picurl");
                        if (picurl.equals("")) {
                            // The entry icon on the main screen is refreshed too, as
                            // loadServiceIcon does.
                            Picasso.with(MainActivity.this).load(R.mipmap.userhome).error(R.mipmap.userhome).into(main_diaog);
                        } else {
                            Picasso.with(MainActivity.this).load(picurl).error(R.mipmap.userhome).into(main_diaog);
                        }

                        // Each row follows the same pattern: the title goes to its text, the link
                        // goes to its field, and an empty picurl falls back to a bundled image.
                        JSONObject ji = items.getJSONObject(0);
                        String titles = ji.getString("title");
                        text_one.setText(titles);
                        linkurl = ji.getString("linkurl");
                        String picurls = ji.getString("picurl");
                        if (picurls.equals("")) {
                            Picasso.with(MainActivity.this).load(R.mipmap.timeoutback).error(R.mipmap.timeoutback).into(image_one);
                        } else {
                            Picasso.with(MainActivity.this).load(picurls).error(R.mipmap.timeoutback).into(image_one);
                        }

                        JSONObject ji1 = items.getJSONObject(1);
                        String titles1 = ji1.getString("title");
                        text_two.setText(titles1);
                        linkurl1 = ji1.getString("linkurl");
                        String picurls1 = ji1.getString("picurl");
                        if (picurls1.equals("")) {
                            Picasso.with(MainActivity.this).load(R.mipmap.timeoutback).error(R.mipmap.timeoutback).into(image_two);
                        } else {
                            Picasso.with(MainActivity.this).load(picurls1).error(R.mipmap.timeoutback).into(image_two);
                        }

                        JSONObject ji2 = items.getJSONObject(2);
                        String titles2 = ji2.getString("title");
                        text_three.setText(titles2);
                        linkurl2 = ji2.getString("linkurl");
                        String picurls2 = ji2.getString("picurl");
                        if (picurls2.equals("")) {
                            Picasso.with(MainActivity.this).load(R.mipmap.timeoutback).error(R.mipmap.timeoutback).into(image_three);
                        } else {
                            Picasso.with(MainActivity.this).load(picurls2).error(R.mipmap.timeoutback).into(image_three);
                        }

                        JSONObject ji3 = items.getJSONObject(3);
                        String titles3 = ji3.getString("title");
                        text_four.setText(titles3);
                        // The fourth item's link is not read, because its row opens Service_list.
                        String picurls3 = ji3.getString("picurl");
                        if (picurls3.equals("")) {
                            Picasso.with(MainActivity.this).load(R.mipmap.timeoutback).error(R.mipmap.timeoutback).into(image_four);
                        } else {
                            Picasso.with(MainActivity.this).load(picurls3).error(R.mipmap.timeoutback).into(image_four);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取帮助信息
     */
    public void article_help_list() {

        // Called once from init. Links from items go to arrayLista and links from logins go to
        // arrayListb, feeding the two guide popups. topads sets topAdCount and fills the top
        // banner from its first entry only. The arrays are read in that order, so a reply missing
        // logins or topads keeps the links already added and skips the rest.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.article_help_list).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "未登录信息: " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    JSONArray items = js.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject jo = items.getJSONObject(i);
                        String l = jo.getString("linkurl");
                        arrayLista.add(l);
                    }

                    //        登录信息
                    JSONArray logins = js.getJSONArray("logins");
                    for (int i = 0; i < logins.length(); i++) {
                        JSONObject jo = logins.getJSONObject(i);
                        String ls = jo.getString("linkurl");
                        arrayListb.add(ls);
                    }
                    JSONArray topads = js.getJSONArray("topads");
                    // onResume hides the banner when topAdCount is 0.
                    topAdCount = topads.length();
                    if (topads.length() == 0) {
                        mTopLinr.setVisibility(View.GONE);
                    } else {
                        for (int i = 0; i < 1; i++) {
                            JSONObject ji = topads.getJSONObject(i);
                            String title = ji.getString("title");
                            // Only the first top ad is used, and the banner click opens its link.
                            mLinkurl = ji.getString("linkurl");
                            String picurl = ji.getString("picurl");
                            mTopText.setText(title);
                            if (picurl.equals("")) {
                                // An empty picurl uses a bundled icon, and a failed download shows
                                // the same icon. Both show a placeholder while loading.
                                Picasso.with(MainActivity.this).load(R.mipmap.icon_report_illegal_parking).placeholder(R.mipmap.map_refresh_btn_arrow).into(mTopImg);
                            } else {
                                Picasso.with(MainActivity.this).load(picurl).placeholder(R.mipmap.map_refresh_btn_arrow).error(R.mipmap.icon_report_illegal_parking).into(mTopImg);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录后数据展示
     */
    public void UserInfo() {
        // Caches the user's mobile number, photo URL and name in mapp when status is 1. Other
        // replies change nothing.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_info_get).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "用户信息: " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    int suc = js.getInt("status");
                    if (suc == 1) {
                        JSONObject msg = js.getJSONObject("msg");
                        String mobile = msg.getString("mobile");
                        String picurl = msg.getString("picurl");
                        String username = msg.getString("username");
                        mapp.setPhoto(picurl);
                        mapp.setMobile(mobile);
                        mapp.setUserName(username);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void userinfoget() {
        // Refreshes the cached profile, then routes on the inner msg.status: 1 opens Cash, 2 opens
        // Ren_z, and any other value starts the QR scanner after the camera check. An outer status
        // other than 1 shows the top-level msg text instead.
        String token = mapp.getSp().getString("token", null);
        OkHttpUtils.post(BaseUrl.Url_user_info_get).params("token", token).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "用户信息: " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    int sucs = js.getInt("status");
                    // getString also works when msg is an object, because org.json turns it into
                    // text, so this line does not throw on a successful reply.
                    String msg1 = js.getString("msg");
                    if (sucs == 1) {
                        JSONObject msg = js.getJSONObject("msg");
                        int suc = msg.getInt("status");
                        String mobile = msg.getString("mobile");
                        String picurl = msg.getString("picurl");
                        String username = msg.getString("username");
                        mapp.setPhoto(picurl);
                        mapp.setMobile(mobile);
                        mapp.setUserName(username);
                        if (suc == 1) { //已交押金，免押金
                            startActivity(new Intent(MainActivity.this, Cash.class));
                        } else if (suc == 2) {
                            startActivity(new Intent(MainActivity.this, Ren_z.class));
                        } else {

                            // If the permission is missing, checkPer requests it and the scan
                            // starts later from onRequestPermissionsResult.
                            if (checkPer()) {
                                Intent intent1 = new Intent();
                                intent1.setClass(MainActivity.this, CaptureActivity.class);
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivityForResult(intent1, SCANNIN_GREQUEST_CODE);
                            }

                        }

                    } else if (sucs == 99) {
                        ToastUtil.s(MainActivity.this, msg1);
                    } else {
                        ToastUtil.s(MainActivity.this, msg1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - time > 2000) {
                ToastUtil.s(MainActivity.this, "再按一次退出飞轮出行");
                time = System.currentTimeMillis();
            } else {
                System.gc();
                finish();
            }
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * 开启动画
     */
    public void startAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.version_image_rotate);//获取动画
        LinearInterpolator lin = new LinearInterpolator();
        // The linear interpolator makes the rotation run at a constant speed.
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            Myprocess_image.startAnimation(operatingAnim);
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimation() {
        // Called when a marker icon arrives, and the spinner container is hidden separately.
        Myprocess_image.clearAnimation();
    }

    /**
     * 获取最新版本信息以及地图图标
     */

    private static String appand_notes;
    /**
     * appand_notes and appand_ver are static, so once loadConfig succeeds they are shared with any
     * later instance of this activity.
     */
    private static String appand_ver;

    public void loadConfig() {
        // Stores the release notes, latest version and marker icon URLs when status is 1. configs
        // is read before status, so a reply without it throws and nothing is stored. The request
        // sends no token.
        OkHttpUtils.post(BaseUrl.Url_config_get).execute(new StringCallback() {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                Log.i("test", "全局变量 " + s);
                try {
                    JSONObject js = new JSONObject(s);
                    JSONObject configs = js.getJSONObject("configs");
                    int status = js.getInt("status");
                    if (status == 1) {
                        appand_notes = configs.getString("appand_notes");
                        appand_ver = configs.getString("appand_ver");
                        icon_bike = configs.getString("icon_bike");
                        icon_merchant = configs.getString("icon_merchant");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = this.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(),
                0);
        // versionName as declared for the installed package. getPackageInfo throws if the package
        // name is not found, which the declared Exception passes on.
        return packInfo.versionName;
    }


    private void progressVersion() {
        //判断有没有新版本
        //服务端版本 在线更新地址
        int i = VersionUtils.compareVersion(String.valueOf(VersionUtils.getVersionCode(this)), appand_ver);
        // Acts only when compareVersion returns -1 for the installed version against appand_ver,
        // which is null until loadConfig() succeeds.
        if (i == -1) {
            Intent intent = new Intent();
            // The update flow continues only when the package manager resolves an activity for
            // this component name.
            intent.setClassName("com.example.administrator.mybikes", "MainActivity");
            //安全判断
            if (intent.resolveActivity(getPackageManager()) != null) {
                //判断是否wifi连接
                if ((boolean) SPUtils.get(this, "wifi_download_switch", false) && NetworkTypeUtils.getCurrentNetType(this).equals("wifi")) {
                    //开启更新下载
                    startService(new Intent(this, DownloadService.class));
                } else {
                    //判断服务端版本号和SP存储的版本号是否一致
                    String spVersion = (String) SPUtils.get(this, "apk_version", "");

                    // The dialog is skipped when apk_version already equals appand_ver. Either
                    // button stores apk_version only when isCheck is true, and the OK button also
                    // starts DownloadService.
                    if (!spVersion.equals(appand_ver)) {
                        View view = View.inflate(this, R.layout.download_layout, null);
                        final Dialog dialog = new AlertDialog.Builder(this).create();
                        dialog.show();
                        dialog.setContentView(view);
                        TextView content = (TextView) view.findViewById(R.id.tv_content);
                        content.setText(appand_notes);
                        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //选中，不再提示
                                if (isCheck) {
                                    //存入apk版本
                                    SPUtils.put(MainActivity.this, "apk_version", appand_ver);
                                }
                                dialog.dismiss();
                            }
                        });
                        TextView Sure = (TextView) view.findViewById(R.id.btn_ok);
                        Sure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startService(new Intent(MainActivity.this, DownloadService.class));
                                //阻止重复提醒
                                if (isCheck) {
                                    //存入apk版本
                                    SPUtils.put(MainActivity.this, "apk_version", appand_ver);
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * Downloads the merchant icon in the background. On the UI thread it adds one non-flat marker
     * per merchant, titled with its link, which onMarkerClick opens. A null bitmap adds no markers
     * and leaves the spinner running.
     */
    class DownImgAsync extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 该方法运行在后台线程中，因此不能在该线程中更新UI，UI线程是指创建该线程的线程
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is the URL passed to execute, which here is icon_merchant.
            return Util.getImageBitmap(params[0]);
        }

        // 当后台操作结束时，调用该方法，运行在UI线程当中，可以更新UI
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
				/* 更新Mark */
                final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(result);
                // merpoints and urls are indexed together, so they must be the same length.
                // loadBikes keeps them equal by adding to both in the same step.
                for (int i = 0; i < merpoints.size(); i++) {
                    OverlayOptions options = new MarkerOptions().icon(icon).position(merpoints.get(i));
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    marker.setTitle(urls.get(i));
                    marker.setFlat(false);
                }

                Myprocess_linear.setVisibility(View.GONE);
                stopAnimation();
            }
        }
    }


    /**
     * Bike counterpart of DownImgAsync. Its markers are flat and titled with the bike number,
     * which marks them as bikes for onMarkerClick and supplies the number to reserve.
     */
    class DownImgAsyncTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // 该方法运行在后台线程中，因此不能在该线程中更新UI，UI线程是指创建该线程的线程
        @Override
        protected Bitmap doInBackground(String... params) {
            // params[0] is icon_bike, passed from loadBikes.
            return Util.getImageBitmap(params[0]);
        }

        // 当后台操作结束时，调用该方法，运行在UI线程当中，可以更新UI
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
				/* 更新Mark */
                final BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(result);
                // points and nums come from the same loop in loadBikes, so index i is the same
                // bike in both lists.
                for (int i = 0; i < points.size(); i++) {
                    OverlayOptions options = new MarkerOptions().icon(icon).position(points.get(i));
                    Marker marker = (Marker) mBaiduMap.addOverlay(options);
                    marker.setTitle(nums.get(i));
                    marker.setFlat(true);
                }
                Myprocess_linear.setVisibility(View.GONE);
                stopAnimation();
            }
        }
    }


    /**
     * Countdown for a reservation. It writes the remaining time into reout_time on each tick and
     * hides the reservation panel when it ends.
     */
    public class Mycount extends CountDownTimer {
        /**
         * @param millisInFuture    总时间
         * @param countDownInterval 运行间隔
         */
        public Mycount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {


            // With 299000 ms left this gives 299 s, hour 0, minute 4 and second 59, shown as
            // "4:59". Hours are left out of the label and numbers are not padded, so 65000 ms
            // shows "1:5".
            long myhour = millisUntilFinished / 1000 / 3600;
            long myminute = (millisUntilFinished / 1000 - 3600 * myhour) / 60;
            long mysecond = millisUntilFinished / 1000 - 3600 * myhour - 60 * myminute;
            reout_time.setText((myminute + ":" + mysecond));
        }

        @Override
        public void onFinish() {
            // The label is set to 00:00 first, so the check below always passes and the panel is
            // hidden.
            reout_time.setText("00:00");
            if (reout_time.getText().toString().trim().equals("00:00")) {
                dialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A WebViewClient is set on the guide pages, so links open inside them. It logs resource
     * loads, page errors and HTTP auth requests, and every callback keeps the default behavior.
     */
    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //跳转连接
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.i("test", "onLoadResource: ");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /*
         * 在页面连接出现错误的时候回调此方法
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("test", "onReceivedError: ");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // The default handling cancels the auth request, so pages that need HTTP auth do not
            // load.
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            Log.i("test", "onReceivedHttpAuthRequest: ");
        }
    }






    /**
     * 自定义Handler类,接收实时定位回调
     */
    static class RealTimeHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * 实时定位任务
     */
    class RealTimeLocRunnable implements Runnable {

        /**
         * Multiplied by 3000 to get the delay, so 10 gives 30000 ms between runs.
         */
        private int interval = 0;

        public RealTimeLocRunnable(int interval) {
            this.interval = interval;
        }

        @Override
        public void run() {

            // Asks the trace client for the current location, passing entityListener and
            // trackListener as they stand, then reposts itself. The loop continues until
            // stopRealTimeLoc removes it.
            mapp.getCurrentLocation(entityListener, trackListener);
            realTimeHandler.postDelayed(this, interval * 3000);

        }
    }

}
