/*
 * Tests Set_up's version check. Each check sets the server's appand_ver, clears MyApplication's
 * download url, opens Set_up, waits for its config answer to set that url again, and clicks the
 * version row. An equal version gives the "no new version" toast, an older one gives no toast, and
 * neither shows a dialog. A newer version shows the update dialog: cancel starts nothing, while OK
 * starts DownloadService, which the test runs by hand until it opens the installer on a file that
 * must match the served apk byte for byte. After each test the server is put back to announcing
 * 1.0.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.example.administrator.mybikes.Add_verend.DownloadService;
import com.example.administrator.mybikes.activity.Set_up;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings' version check against the server's appand_ver, the update dialog and the apk download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;

    @Before
    public void setUp() {
        // The server is made to exist before any activity sends a request.
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void restore() {
        AppTestSupport.settle();
        // Restores the 1.0 announcement so a test that changed it leaves nothing behind for the
        // next one.
        AppTestSupport.server().setConfig("appand_ver", "1.0");
    }

    /** Opens Settings with the server announcing version, waits for its config and taps "版本". */
    private Set_up checkVersion(String version) {
        AppTestSupport.server().setConfig("appand_ver", version);
        ((MyApplication) app).setDownUrl(null);
        Set_up setUp = Robolectric.buildActivity(Set_up.class).setup().get();
        AppTestSupport.waitFor("config", () -> ((MyApplication) app).getDownUrl() != null);
        // Toasts from opening the screen are dropped, so the latest toast can only come from the
        // click.
        ShadowToast.reset();
        setUp.findViewById(R.id.set_app_Version).performClick();
        return setUp;
    }

    private static Dialog showingDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog may be one already dismissed, so only a dialog still showing counts.
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void sameOrOlderServerVersionShowsNoDialog() {
        checkVersion("1.0");
        assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());
        assertNull(showingDialog());
        checkVersion("0.9");
        // This null holds because checkVersion reset the toasts: an older server version makes the
        // click show no toast at all, unlike the equal version above.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(showingDialog());
    }

    @Test
    public void newerVersionDialogDownloadsApkAndOpensInstaller() throws Exception {
        Set_up setUp = checkVersion("1.1");
        Dialog dialog = showingDialog();
        assertNotNull(dialog);
        assertEquals("1. 修复已知问题\n2. 提升开锁速度", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());

        // Cancel closed the dialog, so the version row is clicked again to reopen it.
        setUp.findViewById(R.id.set_app_Version).performClick();
        dialog = showingDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());

        // Robolectric records started services but does not run them, so the service is built from
        // the recorded intent and given onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        Intent[] install = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so the loop keeps polling until a
        // VIEW intent, the installer, turns up.
        AppTestSupport.waitFor("installer", () -> {
            install[0] = shadowOf(app).getNextStartedActivity();
            return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // A fresh client fetches what the server serves at the apk url, and the file the installer
        // was pointed at must equal it.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url("http://api.mobility.example/app.apk").build())
                .execute().body().bytes();
        assertArrayEquals(served, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }
}
