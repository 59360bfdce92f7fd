/*
 * Robolectric tests for the home map: the first GPS fix, dragging, recentring, place search,
 * common addresses and the ride track that RoutDetail draws. locate feeds fixes through the shadow
 * LocationManager. home opens MainActivity, fills the main and map fields and waits until start-up
 * loading has stopped adding markers, so every test that reads those fields calls it first. The
 * map's state is read from its MapStatus and from its child views, whose content descriptions
 * carry bike numbers. Each move is checked by which bike numbers the test server places near the
 * new centre appear or vanish.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.administrator.mybikes.ITem.SItem;
import com.example.administrator.mybikes.activity.ComAdress;
import com.example.administrator.mybikes.activity.MSearch;
import com.example.administrator.mybikes.activity.RoutDetail;

import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

/** Home map and location: first fix, map moves, recentre, place search, ride track. */
@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {
    /**
     * The first fix, and also the point that recentring returns to and where the ride detail map
     * is centred.
     */
    private static final double LAT = 39.92235, LON = 116.380338;
    private Application app;
    private LocationManager lm;
    private MainActivity main;
    private MapView map;

    @Before
    public void setUp() {
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled for every test so simulated fixes are delivered. Permissions are left to
        // each test, which lets one test refuse them.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    /** A device fix; the clock moves on 2 s first, as the device reports at most once a second. */
    private void locate(double lat, double lon) {
        // Idling the main looper also runs each task that comes due within those 2 s before the
        // fix is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        // Both the wall-clock and the elapsed-realtime stamps are set, so the fix is current on
        // either clock.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    /** Opens the home map, then the device's first fix at (LAT, LON) comes; waits for the bikes around it. */
    private void home() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (MapView) main.findViewById(R.id.map);
        // bikes loaded before the config names their icon get no marker (first commit), so the fix comes after it
        AppTestSupport.waitFor("config", () -> main.icon_bike != null);
        locate(LAT, LON);
        // 10010010 is one of the bikes near (LAT, LON), so its marker shows the first load around
        // the fix has landed.
        AppTestSupport.waitFor("bikes", () -> titles().contains("10010010"));
        // changed[0] is when the marker count last changed and changed[1] is that count; -1 makes
        // the first poll record the current count.
        long[] changed = {System.currentTimeMillis(), -1}; // let the start's loads all land before the user acts
        AppTestSupport.waitFor("map settled", () -> {
            if (map.getChildCount() != changed[1]) {
                changed[1] = map.getChildCount();
                changed[0] = System.currentTimeMillis();
            }
            // Done once the count has held for over a second. For example, counts 1, 4, 4, 4
            // settle one second after the first 4.
            return System.currentTimeMillis() - changed[0] > 1000;
        });
    }

    private Set<String> titles() {
        Set<String> t = new TreeSet<>();
        // Child 0 is left out. The other children's content descriptions are collected, and the
        // TreeSet drops duplicates and keeps them sorted.
        for (int i = 1; i < map.getChildCount(); i++) t.add(String.valueOf(map.getChildAt(i).getContentDescription()));
        return t;
    }

    private MapStatus status() {
        return map.getMap().getMapStatus();
    }

    private String address() {
        return ((TextView) main.findViewById(R.id.eadress)).getText().toString();
    }

    private static void near(LatLng expected, LatLng actual) {
        // A tolerance of 1e-6 degrees is about 0.1 m of latitude.
        assertEquals(expected.latitude, actual.latitude, 1e-6);
        assertEquals(expected.longitude, actual.longitude, 1e-6);
    }

    @Test
    public void firstFixCentresMapStoresPlaceLoadsBikesAndAddress() {
        home();
        MyApplication mapp = (MyApplication) main.getApplication();
        near(new LatLng(LAT, LON), status().target);
        assertEquals(17f, status().zoom, 0);
        // The fix, city and reverse-geocoded address are kept on MyApplication as well as shown on
        // the map.
        near(new LatLng(LAT, LON), mapp.getCenter());
        assertEquals("北京市", mapp.getCity());
        assertEquals("北京市西城区西安门大街", mapp.getAddress());
        assertTrue(titles().containsAll(Arrays.asList("10010008", "10010010")));
        // The address line on screen fills separately from the stored address, so it needs its own
        // wait.
        AppTestSupport.waitFor("address line", () -> address().equals("北京市西城区西安门大街"));
    }

    @Test
    public void closedHomeMapStopsLocatingPollingAndItsWakeLock() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // With no orientation sensor, the activity would register no sensor listener, and the test
        // could not see one removed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Settling first ensures the start-up registrations and the wake lock are all in place
        // before they are checked.
        AppTestSupport.settle();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // After the full teardown, a minute of idling gives any repeating poll time to fire if it
        // were still scheduled.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // the 30 s location poll is not scheduled again
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void refusedLocationPermissionShowsLocationDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is identified by its go_set button, so an unrelated dialog cannot satisfy the
        // wait.
        AppTestSupport.waitFor("location dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.go_set) != null);
        // No centre is stored while location is refused.
        assertNull(((MyApplication) main.getApplication()).getCenter());
    }

    @Test
    public void draggingTheMapReloadsBikesAroundTheNewCentre() {
        home();
        // the user's drag to Xizhimen, ~4 km north-west: bikes 10010008 and 10010010 are out of range there
        map.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.9403, 116.3553)));
        // 10010009 appears only around the new centre, so together with 10010010 vanishing it
        // shows a reload around the dragged-to point.
        AppTestSupport.waitFor("bikes around the new centre", () -> titles().contains("10010009") && !titles().contains("10010010"));
        assertFalse(titles().contains("10010008"));
        AppTestSupport.waitFor("address line", () -> address().equals("北京市西城区西直门外大街"));
    }

    @Test
    public void recentreButtonGoesBackToTheFirstFix() {
        home();
        map.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(39.9403, 116.3553)));
        AppTestSupport.waitFor("moved", () -> !titles().contains("10010010"));
        locate(39.93, 116.37); // a later fix must not move the recentre target
        AppTestSupport.waitFor("idle", () -> true);
        main.findViewById(R.id.bkcenter).performClick();
        // 10010010 returning shows that bikes were reloaded around the first fix, not around the
        // later one.
        AppTestSupport.waitFor("back at the first fix", () -> titles().contains("10010010"));
        near(new LatLng(LAT, LON), status().target);
        assertEquals(17f, status().zoom, 0);
    }

    @Test
    public void searchTurnsTextIntoPlacesAndPickedPlaceMovesHomeMap() {
        home();
        main.findViewById(R.id.msearch).performClick();
        // The search screen is built from the intent MainActivity actually started, so the result
        // can be delivered back against that same intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        MSearch search = Robolectric.buildActivity(MSearch.class, started).setup().get();
        EditText box = (EditText) search.findViewById(R.id.search_txt);
        ListView rows = (ListView) search.findViewById(R.id.searlist);
        box.setText("人民广场"); // a place of another city
        AppTestSupport.waitFor("no result", () -> search.findViewById(R.id.mNo).getVisibility() == View.VISIBLE);
        box.setText("西");
        // '西' gives five rows; rows 3 and 4 are the two places whose names and addresses are
        // checked below.
        AppTestSupport.waitFor("place rows", () -> rows.getAdapter().getCount() == 5);
        assertEquals(View.GONE, search.findViewById(R.id.mNo).getVisibility());
        SItem xidan = (SItem) rows.getAdapter().getItem(3), xizhimen = (SItem) rows.getAdapter().getItem(4);
        assertEquals("西单商场 北京市西城区西单北大街120号", xidan.getCity() + " " + xidan.getAddress());
        assertEquals("西直门 北京市西城区西直门外大街", xizhimen.getCity() + " " + xizhimen.getAddress());
        // Picking row 4 finishes the screen with result code 1. receiveResult then hands that
        // result to MainActivity as a finished search would.
        rows.performItemClick(null, 4, 0);
        assertTrue(search.isFinishing());
        Intent picked = shadowOf(search).getResultIntent();
        assertEquals(1, shadowOf(search).getResultCode());
        shadowOf(main).receiveResult(started, shadowOf(search).getResultCode(), picked);
        AppTestSupport.waitFor("moved to the picked place", () -> titles().contains("10010009") && !titles().contains("10010010"));
        // The map centre becomes the picked place's point, the same point the drag test uses.
        near(new LatLng(39.9403, 116.3553), status().target);
    }

    @Test
    public void commonAddressSearchSavesThePickedPlaceForTheSearchScreen() throws Exception {
        home();
        // Logs in after the map is open, so the common-address requests below carry a token.
        AppTestSupport.login((MyApplication) main.getApplication(), "13900000601");
        ActivityController<MSearch> screen = Robolectric.buildActivity(MSearch.class).setup();
        MSearch search = screen.get();
        search.findViewById(R.id.mAddressGO1).performClick(); // no saved address yet: opens the address search
        ComAdress com = Robolectric.buildActivity(ComAdress.class, shadowOf(search).getNextStartedActivity()).setup().get();
        EditText box = (EditText) com.findViewById(R.id.search_txts);
        ListView rows = (ListView) com.findViewById(R.id.mComListview);
        box.setText("无此地名");
        AppTestSupport.waitFor("no result", () -> com.findViewById(R.id.mNos).getVisibility() == View.VISIBLE);
        box.setText("北海");
        AppTestSupport.waitFor("place rows", () -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        AppTestSupport.waitFor("saved", com::isFinishing);
        // Reads the saved list straight from the server, using the token that login stored in the
        // mybikes preferences.
        JSONObject saved = AppTestSupport.post("user.address.list", "token", app.getSharedPreferences("mybikes", 0).getString("token", ""))
                .getJSONArray("items").getJSONObject(0);
        // 39.9256 is the latitude of the single place the second search returned.
        assertEquals(39.9256, saved.getDouble("latitude"), 1e-6);
        screen.pause().resume(); // back on the search screen the saved place is a row that returns its point
        AppTestSupport.waitFor("saved row", () -> ((TextView) search.findViewById(R.id.mAddress1)).getText().toString().equals("北海公园"));
        // With an address saved, the same button now returns its point with result code 1 instead
        // of opening ComAdress.
        search.findViewById(R.id.mAddressGO1).performClick();
        assertEquals(1, shadowOf(search).getResultCode());
        assertEquals(39.9256, shadowOf(search).getResultIntent().getDoubleExtra("lati", 0), 1e-6);
    }

    @Test
    public void scannedRideRecordsTrackThatRouteDetailDraws() throws Exception {
        String mobile = "13900000602";
        MyApplication mapp = (MyApplication) app;
        String token = AppTestSupport.login(mapp, mobile);
        String order = AppTestSupport.post("user.deposit.create", "token", token, "payment", "alipay").getString("msg");
        AppTestSupport.post("pay.notify", "paysn", order.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        // A paid deposit and a verified name are set through the server first, the same order the
        // verification tests follow before a ride.
        AppTestSupport.post("user.idcard.update", "token", token, "fullname", "张三", "idcard", "11010119900307123X");
        home();
        // Cleared so the wait below passes only once this scan has created a new trace.
        MainActivity.mTrace = null;
        Bundle scanned = new Bundle();
        scanned.putString("result", "http://api.mobility.example/bike/10010005");
        // onActivityResult reads the scan text from the 'result' key of the bundle extra; the last
        // path segment is the bike number 10010005.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("bundle", scanned)); // the scanner's answer
        AppTestSupport.waitFor("gathering", () -> mapp.isGatherStarted && MainActivity.mTrace != null);
        locate(39.9240, 116.3800);
        // Two fixes north-east of the start, each after 2 s of idling, become points of the ride's
        // track.
        locate(39.9260, 116.3840);
        AppTestSupport.waitFor("idle", () -> true);
        JSONObject closed = AppTestSupport.post("bike.close", "number", "10010005");
        String orderid = closed.getJSONObject("info").getString("orderid");
        // Closing the bike ends the ride on the server. The order number it returns must equal the
        // trace's entity name, which ties the recorded track to the order.
        assertEquals(MainActivity.mTrace.getEntityName(), closed.getJSONObject("info").getString("ordersn"));
        RoutDetail detail = Robolectric.buildActivity(RoutDetail.class, new Intent().putExtra("orderid", orderid)).setup().get();
        MapView track = (MapView) detail.findViewById(R.id.detailmap);
        // Three children: child 0 plus the end and start markers.
        AppTestSupport.waitFor("start and end markers", () -> track.getChildCount() == 3);
        near(new LatLng(LAT, LON), track.getMap().getMapStatus().target);
        assertEquals(17f, track.getMap().getMapStatus().zoom, 0);
        // Positions are only meaningful after layout, so the test waits until the first marker has
        // a width.
        AppTestSupport.waitFor("laid out", () -> track.getChildAt(1).getWidth() > 0);
        View end = track.getChildAt(1), start = track.getChildAt(2); // the end lies north-east of the start
        // Screen y grows downward, so north means a smaller top; the 100 px margins require the
        // markers to be clearly apart.
        assertTrue(end.getLeft() > start.getLeft() + 100 && end.getTop() < start.getTop() - 100);

        AppTestSupport.offline(true); // without the network the loading dialog still closes
        // Resetting makes the latest dialog the new screen's loading dialog rather than one left
        // from before.
        ShadowDialog.reset();
        Robolectric.buildActivity(RoutDetail.class, new Intent().putExtra("orderid", orderid)).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTestSupport.waitFor("loading closed", () -> !loading.isShowing());
    }
}
