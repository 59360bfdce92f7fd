package com.example.administrator.mybikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.mybikes.Welcome.Welcome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        assertEquals(Welcome.class.getName(), info.activityInfo.name);
        Welcome welcome = Robolectric.buildActivity(Welcome.class, launch).setup().get();
        for (int id : new int[]{R.id.rima, R.id.lima, R.id.mima, R.id.tima}) {
            ImageView image = (ImageView) welcome.findViewById(id);
            assertEquals(View.VISIBLE, image.getVisibility());
            assertNotNull(image.getDrawable());
        }
    }
}
