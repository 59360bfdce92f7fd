/*
 * Plans a driving route from the user's last known position, held in MyApplication, to a target
 * point passed as "lati"/"lon" extras. It draws the first route line returned, with start and end
 * markers, and shows the route's distance and duration. The end marker and camera are set before
 * planning, so the target still shows when there is no start position, in which case no search is
 * made.
 */
package com.example.administrator.mybikes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.example.administrator.mybikes.MyApplication;
import com.example.administrator.mybikes.R;
import com.example.administrator.mybikes.util.ToastUtil;
import com.example.administrator.mybikes.xutils.StatusBarUtils;

//前往: route from the user's position to a bike, merchant or booked bike
public class Routa extends AppCompatActivity {

    private MapView mapView;
    private BaiduMap mBaiduMap;
    private TextView routa_distance; //距离
    private TextView routa_time; //时间
    /**
     * Stays null when the start position is missing, because the search is never created then.
     */
    private RoutePlanSearch mSearch = null;    // 搜索模块
    private LatLng starpoint, endpoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routa);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.baseColor);
        mapView = (MapView) findViewById(R.id.routa_map);
        mBaiduMap = mapView.getMap();
        // Removes the map view's child at index 1. This relies on MapView's child order.
        mapView.removeViewAt(1);
        routa_distance = (TextView) findViewById(R.id.routa_distance);
        routa_time = (TextView) findViewById(R.id.routa_time);
        FrameLayout routa_back = (FrameLayout) findViewById(R.id.routa_back);
        routa_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent i = getIntent();
        // A missing extra defaults to 0, which would put the end point at latitude 0, longitude 0.
        endpoint = new LatLng(i.getDoubleExtra("lati", 0), i.getDoubleExtra("lon", 0));
        starpoint = ((MyApplication) getApplication()).getCenter();
        // Drawn right away so the target is visible before, or without, a route.
        addMarker(endpoint, R.mipmap.icon_end);
        center(endpoint);
        if (starpoint == null) {
            ToastUtil.s(this, "暂未获取到您的位置");
            // Leaves the screen open with only the end marker.
            return;
        }
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                // Covers a null result, any search error, and a result with no route lines.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                        || result.getRouteLines() == null || result.getRouteLines().isEmpty()) {
                    ToastUtil.s(Routa.this, "未找到路线");
                    return;
                }
                // Only the first route line is used. Any other route lines returned are ignored.
                showRoute(result.getRouteLines().get(0));
            }
        });
        mSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(PlanNode.withLocation(starpoint)).to(PlanNode.withLocation(endpoint)));
    }

    private void showRoute(DrivingRouteLine route) {
        // Clearing removes the early end marker as well, which is why both markers are added again
        // below.
        mBaiduMap.clear();
        // A polyline needs at least two points, so a shorter route draws only the markers.
        if (route.getPoints() != null && route.getPoints().size() > 1) {
            mBaiduMap.addOverlay(new PolylineOptions().width(10)
                    .color(ContextCompat.getColor(this, R.color.baseColor)).points(route.getPoints()));
        }
        addMarker(starpoint, R.mipmap.icon_start);
        addMarker(endpoint, R.mipmap.icon_end);
        // Centers on the midpoint of start and end. The zoom stays fixed at 16, so a long route
        // may run off screen.
        center(new LatLng((starpoint.latitude + endpoint.latitude) / 2, (starpoint.longitude + endpoint.longitude) / 2));
        int metres = route.getDistance();
        // Under 1000 m the distance is shown in metres, e.g. 850 → "距离 850米". From 1000 m up it is
        // shown in kilometres to one decimal, e.g. 2460 → "距离 2.5公里".
        routa_distance.setText(metres < 1000 ? "距离 " + metres + "米" : String.format("距离 %.1f公里", metres / 1000.0));
        // Treats the duration as seconds and rounds it up to whole minutes, with a floor of 1. For
        // example, 61 gives (61+59)/60 = 2, and 0 gives 1.
        routa_time.setText("约 " + Math.max(1, (route.getDuration() + 59) / 60) + "分钟");
    }

    private void addMarker(LatLng point, int icon) {
        mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(icon)));
    }

    private void center(LatLng point) {
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(point).zoom(16.0f);
        // Animates rather than jumps, so the camera glides to the new target.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
}
