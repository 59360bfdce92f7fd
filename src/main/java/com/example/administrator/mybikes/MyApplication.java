/*
 * Application subclass created once per process, so its fields serve as shared state for every
 * activity. onCreate opens three preference files, restores the trace and gather flags from
 * track_conf, builds the static trace client, and wires the image picker to load local files
 * through Picasso. getCurrentLocation queries the latest traced point for the entity of
 * MainActivity.mTrace and copies a successful fix into CurrentLocation before forwarding the
 * response; it does nothing until mTrace is set. The remaining members are plain getters and
 * setters for profile, location, payment and download values.
 */
package com.example.administrator.mybikes;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.example.administrator.mybikes.Server.CurrentLocation;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import it.sephiroth.android.library.picasso.Picasso;

/**
 * Process-wide state: preferences, the trace client, the image picker, the signed-in user's
 * profile, the last located place and the pending payment type.
 */
public class MyApplication extends Application {
    /**
     * Static and assigned in onCreate, so code that reads it before the application is created
     * sees null.
     */
    public static LBSTraceClient mClient;
    public SharedPreferences trackConf;
    public boolean isTraceStarted;
    public boolean isGatherStarted;
    public boolean isRegisterReceiver;

    private static final long SERVICE_ID = 1L;
    /**
     * Counter behind getTag; being atomic, concurrent callers each receive a distinct value.
     */
    private final AtomicInteger tag = new AtomicInteger();
    private SharedPreferences sp, sp1;
    private String photo, mobile, userName, city, address, token, downUrl;
    private LatLng center;
    private double latitude, longitude;
    private int payType;
    private boolean states;

    @Override
    public void onCreate() {
        super.onCreate();
        // sp and sp1 are exposed through getSp and getSp1, and their keys are chosen by the
        // callers.
        sp = getSharedPreferences("mybikes", MODE_PRIVATE);
        sp1 = getSharedPreferences("mybikes_search", MODE_PRIVATE);
        trackConf = getSharedPreferences("track_conf", MODE_PRIVATE);
        // These flags persist across restarts; on a first launch both read false.
        isTraceStarted = trackConf.getBoolean("is_trace_started", false);
        isGatherStarted = trackConf.getBoolean("is_gather_started", false);
        mClient = new LBSTraceClient(getApplicationContext());
        ImagePicker.getInstance().setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
                // Picked images are local paths, so each is loaded as a file, scaled to the
                // requested size and centre-cropped.
                Picasso.with(activity).load(new File(path)).resize(width, height).centerCrop().into(imageView);
            }
        });
    }

    /**
     * Asks the trace service for the entity's latest point; a fix is copied into
     * Server.CurrentLocation before trackListener (may be null) sees the answer.
     */
    public void getCurrentLocation(OnEntityListener entityListener, final OnTrackListener trackListener) {
        // Without MainActivity.mTrace there is no entity name to query, so the method returns and
        // trackListener is never called.
        if (MainActivity.mTrace == null) {
            return;
        }
        mClient.queryLatestPoint(new LatestPointRequest(getTag(), getServiceId(), MainActivity.mTrace.getEntityName()),
                new OnTrackListener() {
                    @Override
                    public void onLatestPointCallback(LatestPointResponse response) {
                        // Status 0 means success. On any other status CurrentLocation keeps its
                        // previous values, but the response is still forwarded to trackListener.
                        if (response.getStatus() == 0) {
                            CurrentLocation.latitude = response.getLatestPoint().getLocation().getLatitude();
                            CurrentLocation.longitude = response.getLatestPoint().getLocation().getLongitude();
                            CurrentLocation.locTime = response.getLatestPoint().getLocTime();
                        }
                        if (trackListener != null) {
                            trackListener.onLatestPointCallback(response);
                        }
                    }
                });
    }

    public long getServiceId() {
        return SERVICE_ID;
    }

    public int getTag() {
        // Each request gets a fresh tag, counting 1, 2, 3 and so on from process start.
        return tag.incrementAndGet();
    }

    public ImagePicker getImagePicker() {
        return ImagePicker.getInstance();
    }

    public SharedPreferences getSp() {
        return sp;
    }

    public SharedPreferences getSp1() {
        return sp1;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * payType is kept in memory only and starts at 0 until a caller sets it.
     */
    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStates(boolean states) {
        this.states = states;
    }

    /**
     * Read by DownloadService when it starts. If this is still null, Uri.parse throws inside
     * download's try block, and the user sees the download-failed toast.
     */
    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
