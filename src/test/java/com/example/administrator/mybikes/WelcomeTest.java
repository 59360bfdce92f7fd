/*
 * Tests the Welcome splash. The manifest's launcher entry must resolve to it, it must show four
 * images, and after 3 seconds it must start MainActivity. When location is refused, pressing exit
 * on the refusal dialog finishes it without opening any other activity. Of three splashes, one
 * granted, one refused and one left by back, only the granted one opens MainActivity, exactly
 * once. Pausing ShadowChoreographer keeps the entry animations running while permission answers
 * and the back key arrive. Each test ends with AppTestSupport.settle.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.mybikes.Welcome.Welcome;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void launcherIntentShowsWelcomeWithItsFourImages() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving through the package manager checks the manifest's launcher entry, not just
        // that Welcome can be built.
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(Welcome.class.getName(), info.activityInfo.name);
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        // Each of the four splash images must be visible and have a drawable set.
        for (int id : new int[]{R.id.rima, R.id.lima, R.id.mima, R.id.tima}) {
            ImageView image = (ImageView) welcome.findViewById(id);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
        }
        // Three seconds of main-looper time is enough for the splash to start its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitOnTheLocationRefusalDialogOpensNothing() {
        // frames no longer move the clock on, so the entry animation is still running when the user refuses
        ShadowChoreographer.setPaused(true);
        ActivityController<Welcome> controller = Robolectric.buildActivity(Welcome.class).setup();
        Welcome welcome = controller.get();
        // The request code Welcome used is checked first, because the same 1003 is passed back as
        // the refusal.
        assertEquals(1003, shadowOf(welcome).getLastRequestedPermission().requestCode);
        welcome.onRequestPermissionsResult(1003, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The exit button is found in the latest alert dialog's own layout, not in the activity.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.exit).performClick();
        assertTrue(welcome.isFinishing());
        // The full lifecycle runs to destroy, so any activity started on pause, stop or destroy
        // would also appear in the checks below.
        controller.pause().stop().destroy();
        // the permission request is the only activity started
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void answerOrBackDuringTheSplashOpensTheHomeMapOnceAndOnlyAfterAGrant() {
        // frames no longer move the clock on, so the entry animations still run when the users act
        ShadowChoreographer.setPaused(true);
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION};
        // Three separate splashes are built one after another, each left in a different state
        // before the animations resume.
        Welcome granted = Robolectric.buildActivity(Welcome.class).setup().get();
        granted.onRequestPermissionsResult(1003, location, new int[]{PackageManager.PERMISSION_GRANTED});
        Welcome refused = Robolectric.buildActivity(Welcome.class).setup().get();
        refused.onRequestPermissionsResult(1003, location, new int[]{PackageManager.PERMISSION_DENIED});
        Welcome back = Robolectric.buildActivity(Welcome.class).setup().get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
        // then frames move the clock on again and the animations run to their end: only the grant opens the home map, once
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        int homeMaps = 0;
        // The application's shadow is drained, so starts made by all three splashes are seen.
        // Permission-request intents may have no component, hence the null check.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) homeMaps++;
        }
        assertEquals(1, homeMaps);
        // The refused splash neither finishes nor moves on: its refusal dialog stays up and the
        // tima image stays visible.
        assertFalse(refused.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.tima).getVisibility());
    }
}
