/*
 * Launches the app as a launcher would, under Robolectric: it grants location permission, enables
 * GPS, starts Welcome from the package's launch intent, and lets its 4-second splash hand off to
 * MainActivity. Once the home screen's config has arrived, it feeds one simulated GPS fix and
 * waits until the map holds markers and the address field has text. At each stage, show prints the
 * visible texts and saves a PNG of the screen. The fix comes from the system property location as
 * "lat,lon", with a fixed default when the property is unset. The order matters, because the fix
 * is only sent after MainActivity is set up.
 */
package com.example.administrator.mybikes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.example.administrator.mybikes.Welcome.Welcome;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in its host against the in-process replacement server, as a phone would launch it.
 * Run with {@code mvn -q test -Dtest=StartApp [-Dlocation=lat,lon]}; screenshots go to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Relative to the working directory; it is created on the first show call, and each screenshot
     * is named after the stage it captures.
     */
    private final File screens = new File("target/screens");

    @Test
    public void start() throws Exception {
        System.out.println("replacement server on port " + AppTestSupport.server().getPort());
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity exists, so the app's first permission checks already see
        // these as granted.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix simulated below is for GPS_PROVIDER, so that provider is switched on before any
        // activity starts listening.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // This resolves the same launch intent a phone's launcher uses, rather than naming Welcome
        // directly.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so its layout is
        // ready to be drawn.
        Activity welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        show("welcome", welcome);
        // Advancing the main looper clock by 4 seconds runs the splash's delayed work. If Welcome
        // started nothing in that time, next is null and the following line throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        System.out.println("Welcome leads on to " + next.getComponent().getClassName());
        // MainActivity is built from the exact intent Welcome sent, so any extras it added reach
        // MainActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final MapView map = (MapView) main.findViewById(R.id.map);
        // A non-null icon_bike is used as the sign that the config answer has been applied.
        AppTestSupport.waitFor("the config", () -> main.icon_bike != null);
        // the device's first fix comes once the home screen is up, as on a phone
        String[] at = System.getProperty("location", "39.92235,116.380338").split(",");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(Double.parseDouble(at[0]));
        here.setLongitude(Double.parseDouble(at[1]));
        here.setAccuracy(10);
        // Android treats a Location without a wall-clock time or an elapsed-realtime stamp as
        // incomplete, so both are set to now.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(here);
        // Child 0 of the MapView is not treated as a marker here, as in the loop below, so more
        // than one child means at least one marker was added.
        AppTestSupport.waitFor("the bikes on the map", () -> map.getChildCount() > 1
                && ((TextView) main.findViewById(R.id.eadress)).getText().length() > 0);
        // The sleep lets late background answers post their results, and the idle then runs them
        // on the main thread before anything is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Insertion order is kept, and markers sharing a content description are listed once.
        Set<CharSequence> markers = new LinkedHashSet<>();
        for (int i = 1; i < map.getChildCount(); i++) {
            markers.add(map.getChildAt(i).getContentDescription());
        }
        System.out.println("map markers (bike numbers, merchant pages): " + markers);
        // The latest dialog may already be dismissed, so only one still showing is captured. It is
        // captured from its own window, since it is not part of the activity's decor view, and it
        // is closed before the home screenshot.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show("home-dialog", dialog.getWindow().getDecorView());
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        show("home", main);
        System.out.println("screenshots in " + screens.getAbsolutePath());
    }

    private void show(String name, Activity activity) throws Exception {
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        printTexts(root);
        screens.mkdirs();
        // Bitmap.createBitmap throws for a zero width or height, which a root that has not been
        // laid out would give, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        // Real pixels come out only because the class runs with GraphicsMode NATIVE.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first in layout order. A view that is not shown is skipped together
     * with its whole subtree, so hidden texts never print.
     */
    private void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
