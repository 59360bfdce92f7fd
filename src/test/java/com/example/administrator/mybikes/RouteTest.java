/*
 * Drives the home map from a bike marker, through the dialog's 前往 button, into the route screen
 * and back. It does this once for a nearby bike and once for a farther one. The test grants
 * location and enables GPS, then builds MainActivity. It waits for the bike icon config before
 * simulating the fix, and waits for both markers before tapping. route() does one round trip and
 * returns the metres and minutes read from the route screen's text, so the test can require both
 * to grow with distance. marker() finds a marker by its content description.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.example.administrator.mybikes.activity.Routa;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** 前往: a bike marker's dialog opens the route from the user to that bike; back returns to the map. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    /**
     * The simulated fix; route() also uses it as the route's start for the midpoint and
     * straight-line checks.
     */
    private static final double LAT = 39.92235, LON = 116.380338;

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void goButtonShowsRouteThatGrowsWithDistanceAndBackReturnsToMap() {
        AppTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(LON);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView map = (MapView) main.findViewById(R.id.map);
        // bikes loaded before the config names their icon get no marker, so the fix comes after it
        AppTestSupport.waitFor("config", () -> main.icon_bike != null);
        shadowOf(lm).simulateLocation(l);
        AppTestSupport.waitFor("markers", () -> marker(map, "10010001") != null && marker(map, "10010010") != null);

        // The near bike is about 0.0005 degrees off on each axis and the far one about 0.016
        // degrees east, so the far route must be larger in both metres and minutes.
        int[] near = route(main, map, "10010001", 39.92285, 116.38084);
        int[] far = route(main, map, "10010010", 39.92235, 116.3965);
        assertTrue(near[0] < far[0]);
        assertTrue(near[1] < far[1]);
        // After both round trips the home screen must still be open with its markers in place.
        assertFalse(main.isFinishing());
        assertNotNull(marker(map, "10010001"));
    }

    /** Taps the bike's marker and 前往, checks the route screen and goes back; answers {metres, minutes}. */
    private static int[] route(MainActivity main, MapView map, String bike, double lat, double lon) {
        marker(map, bike).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.home_qianw).performClick();
        ShadowActivity.IntentForResult go;
        // Each pass consumes one started-for-result intent and drops it when it has no component,
        // as an implicit request has, until the first explicit one, which must be the route
        // screen.
        do {
            go = shadowOf(main).getNextStartedActivityForResult(); // skips the battery-settings request
        } while (go.intent.getComponent() == null);
        assertEquals(Routa.class.getName(), go.intent.getComponent().getClassName());
        assertEquals(2, go.requestCode);

        Routa routa = Robolectric.buildActivity(Routa.class, go.intent).setup().get();
        TextView distance = (TextView) routa.findViewById(R.id.routa_distance);
        TextView time = (TextView) routa.findViewById(R.id.routa_time);
        // The distance text stays empty until the route arrives, so the map and text checks wait
        // for it.
        AppTestSupport.waitFor("route", () -> distance.getText().length() > 0);
        MapView routeMap = (MapView) routa.findViewById(R.id.routa_map);
        assertEquals(3, routeMap.getChildCount()); // surface, start and end markers
        LatLng middle = routeMap.getMap().getMapStatus().target;
        // The route map centres on the midpoint of start and bike: for the near bike (39.92235 +
        // 39.92285) / 2 = 39.9226 and (116.380338 + 116.38084) / 2 = 116.380589.
        assertEquals((LAT + lat) / 2, middle.latitude, 1e-6);
        assertEquals((LON + lon) / 2, middle.longitude, 1e-6);

        String d = distance.getText().toString(), t = time.getText().toString();
        assertTrue(d, d.matches("距离 (\\d+米|\\d+\\.\\d公里)") && t.matches("约 \\d+分钟"));
        // A kilometre reading keeps digits and the dot, so "距离 1.2公里" gives 1.2 * 1000 = 1200; a
        // metre reading keeps digits only, so "距离 850米" gives 850.
        int metres = d.endsWith("公里") ? (int) (Double.parseDouble(d.replaceAll("[^0-9.]", "")) * 1000)
                : Integer.parseInt(d.replaceAll("\\D", ""));
        float[] straight = new float[1];
        Location.distanceBetween(LAT, LON, lat, lon, straight);
        // The route length must lie between 95% and 150% of the straight-line distance that
        // Location.distanceBetween computes from the fix to the bike.
        assertTrue(d, metres >= straight[0] * 0.95 && metres <= straight[0] * 1.5);

        routa.findViewById(R.id.routa_back).performClick();
        assertTrue(routa.isFinishing());
        // Hands the home screen the cancelled result the closed route screen would return, so
        // MainActivity handles the return before the next tap.
        shadowOf(main).receiveResult(go.intent, Activity.RESULT_CANCELED, null);
        return new int[]{metres, Integer.parseInt(t.replaceAll("\\D", ""))};
    }

    private static View marker(MapView map, String title) {
        // Child 0 is skipped as the map surface; String.valueOf turns a missing description into
        // "null", so only a child whose description equals title matches, and null comes back when
        // none does.
        for (int i = 1; i < map.getChildCount(); i++) {
            if (title.contentEquals(String.valueOf(map.getChildAt(i).getContentDescription()))) return map.getChildAt(i);
        }
        return null;
    }
}
