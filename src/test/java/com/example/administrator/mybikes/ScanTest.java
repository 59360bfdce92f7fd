/*
 * Exercises the QR scanner path opened by the home screen's open button. A paid, verified user's
 * scan opens the bike and starts the trace, while refusals leave no trace. A blank frame keeps the
 * scanner running, manual entry opens the input screen, and a refused camera permission shows the
 * settings dialog. setUp gives every test a GPS fix and clears the static MainActivity.mTrace, and
 * teardown closes the CameraManager driver. The helpers create users on the server and start the
 * scanner for its result. frame() reports the preview surface, nextFrame() fires the camera's
 * one-shot callback and qr() draws a code into an NV21 frame.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.SurfaceView;

import com.example.administrator.mybikes.activity.Cash;
import com.example.administrator.mybikes.activity.Input_layout;
import com.example.administrator.mybikes.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 扫码开锁: the scanner, its manual-entry button and the home screen's open button with the camera permission. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /**
     * The Robolectric application as MyApplication, read for its trace flags and for the shared
     * preferences that hold the token.
     */
    private MyApplication app;

    @Before
    public void setUp() {
        AppTestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.92235);
        l.setLongitude(116.380338);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is simulated before any test builds MainActivity.
        shadowOf(lm).simulateLocation(l);
        // mTrace is static, so a trace left by an earlier test would satisfy or break the trace
        // assertions here.
        MainActivity.mTrace = null;
    }

    @After
    public void closeCamera() {
        AppTestSupport.settle();
        // CameraManager.get() is null when nothing created it; otherwise the driver is closed so
        // the camera does not stay open into the next test.
        if (CameraManager.get() != null) CameraManager.get().closeDriver();
    }

    @Test
    public void scannedCodeOpensThatBikeAndStartsTheTrace() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Paid and verified, so the server accepts the unlock.
        String token = user(true, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CaptureActivity capture = scan(main, "http://api.mobility.example/bike/10010007");
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The scanner passes back the decoded text unchanged, in the "result" entry of the
        // "bundle" extra.
        assertEquals("http://api.mobility.example/bike/10010007",
                shadowOf(capture).getResultIntent().getBundleExtra("bundle").getString("result"));
        // The trace object and both app flags appear only after the server's answer, hence the
        // wait.
        AppTestSupport.waitFor("trace", () -> MainActivity.mTrace != null && app.isTraceStarted && app.isGatherStarted);
        assertEquals("开锁成功", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.mTrace.getEntityName().startsWith("R"));
        JSONObject again = AppTestSupport.post("bike.open", "token", token, "number", "10010007");
        // A second open by the same user is refused while the ride runs, with a message that a
        // trip is in progress.
        assertEquals("您有正在进行的行程", again.getString("msg"));
        // Ends the ride on that bike; status 1 confirms the close.
        assertEquals(1, AppTestSupport.post("bike.close", "number", "10010007").getInt("status"));
    }

    @Test
    public void openButtonSendsUnpaidUserToDepositAndRefusedUnlockStartsNoTrace() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        user(false, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open).performClick();
        AppTestSupport.waitFor("deposit screen", () -> {
            // Each poll consumes the next started activity, passes over those without a component,
            // and stops on the deposit screen Cash.
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && Cash.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName());
        });
        // deposit paid but not verified: the scanner opens, the server refuses the lock
        String token = app.getSp().getString("token", null);
        pay(token);
        scan(main, "http://api.mobility.example/bike/10010007");
        // With the deposit paid but no identity check, the refusal toast asks for real-name
        // verification first, and neither a trace object nor the trace flag appears.
        AppTestSupport.waitFor("refusal", () -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MainActivity.mTrace);
        assertFalse(app.isTraceStarted);
        // verified now, the user scans a code that holds no bike number: the earlier bike is not opened
        assertEquals(1, AppTestSupport.post("user.idcard.update", "token", token, "fullname", "张三",
                "idcard", "11010519491231002X").getInt("status"));
        // "HELLO" decodes but holds no bike number, so the app asks for a bike number and opens
        // nothing.
        scan(main, "HELLO");
        AppTestSupport.waitFor("no number", () -> "请输入单车编号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MainActivity.mTrace);
    }

    @Test
    public void frameWithoutCodeKeepsScanningUntilACodeShows() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        // An all-zero buffer of 640 * 480 * 3 / 2 = 460800 bytes, the NV21 size for 640x480, holds
        // no code, so the scanner neither finishes nor sets a result.
        frame(capture, new byte[640 * 480 * 3 / 2]);
        assertFalse(capture.isFinishing());
        assertNull(shadowOf(capture).getResultIntent());
        // the scanner asked for the next frame: it decodes a code shown later
        nextFrame(qr("http://api.mobility.example/bike/10010003"));
        assertTrue(capture.isFinishing());
        assertEquals("http://api.mobility.example/bike/10010003",
                shadowOf(capture).getResultIntent().getBundleExtra("bundle").getString("result"));
    }

    @Test
    public void manualEntryButtonOpensInputScreen() {
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.findViewById(R.id.capture_input).performClick();
        assertEquals(Input_layout.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        // The scanner finishes itself after handing over to the input screen.
        assertTrue(capture.isFinishing());
    }

    @Test
    public void openButtonAsksForCameraAndShowsSettingsDialogWhenRefused() throws Exception {
        user(true, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open).performClick();
        // Without the camera grant the open button requests it; the test waits until MainActivity
        // has recorded a permission request.
        AppTestSupport.waitFor("camera request", () -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The denial is delivered straight to the activity with the request's own code.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.go_set1).performClick();
        // go_set1 opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.exit1).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        // granted on the next try: the scanner opens for its result
        main.findViewById(R.id.open).performClick();
        // A request object different from the first shows the second tap asked again; the grant
        // then goes in with code 1002, and the scanner must start with request code 1.
        AppTestSupport.waitFor("second request", () -> shadowOf(main).getLastRequestedPermission() != request);
        main.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, startedForResult(main, CaptureActivity.class).requestCode);
    }

    /** A new user signed in, with the deposit paid (test-only pay.notify) and verified if asked. */
    private String user(boolean paid, boolean verified) throws Exception {
        // The low eight digits of nanoTime are zero-padded after 137, giving a fresh number per
        // call: a remainder of 23456789 gives "13723456789" and 42 gives "13700000042".
        String token = AppTestSupport.login(app, String.format("137%08d", System.nanoTime() % 100000000L));
        if (paid) pay(token);
        if (verified) assertEquals(1, AppTestSupport.post("user.idcard.update", "token", token, "fullname", "张三",
                "idcard", "11010519491231002X").getInt("status"));
        return token;
    }

    private static void pay(String token) throws Exception {
        String order = AppTestSupport.post("user.deposit.create", "token", token, "payment", "alipay").getString("msg");
        // The out_trade_no value of the order string becomes paysn: "a=1&out_trade_no=X9&b=2"
        // gives "X9"; with no match, replaceAll returns the whole string unchanged.
        assertEquals(1, AppTestSupport.post("pay.notify", "paysn", order.replaceAll(".*out_trade_no=([^&]*).*", "$1")).getInt("status"));
    }

    /** The open button, the scanner it starts for result, a frame showing text, and the scanner's answer back home. */
    private static CaptureActivity scan(MainActivity main, String text) {
        main.findViewById(R.id.open).performClick();
        ShadowActivity.IntentForResult started = startedForResult(main, CaptureActivity.class);
        assertEquals(1, started.requestCode);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        frame(capture, qr(text));
        // The scanner's own result code and intent go back to the home screen, which acts on the
        // decoded text.
        shadowOf(main).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        return capture;
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity from, Class<?> target) {
        // A one-element array lets the lambda record the match; every poll consumes one started
        // intent and drops those for other targets, so earlier starts are skipped.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        AppTestSupport.waitFor(target.getSimpleName(), () -> {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null
                    && target.getName().equals(next.intent.getComponent().getClassName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Robolectric's holder never reports its surface: report it, then hand the camera one preview frame. */
    private static void frame(CaptureActivity capture, byte[] nv21) {
        // Reporting the surface is what starts the preview that registers the first one-shot
        // callback.
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.capture_preview)).getHolder());
        nextFrame(nv21);
    }

    /** Delivers a frame as the camera does to a one-shot callback: it forgets the callback first. */
    private static void nextFrame(byte[] nv21) {
        Camera camera = CameraManager.get().getCamera();
        Camera.PreviewCallback callback = ReflectionHelpers.getField(shadowOf(camera), "previewCallback");
        // Clearing before the call matters: the callback can register itself again while handling
        // a codeless frame, and clearing afterwards would wipe that. With no callback registered,
        // nothing is delivered.
        camera.setOneShotPreviewCallback(null);
        if (callback != null) callback.onPreviewFrame(nv21, camera);
    }

    /** A 640x480 NV21 frame whose luminance plane shows the QR code of text. */
    private static byte[] qr(String text) {
        try {
            // The 300x300 code sits at (170, 90), centred because (640 - 300) / 2 = 170 and (480 -
            // 300) / 2 = 90.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            byte[] nv21 = new byte[640 * 480 * 3 / 2];
            // Only the luminance plane is painted white (255) and the dark modules set to 0; the
            // chroma bytes stay zero. Module (0, 0) lands at 90 * 640 + 170 = 57770.
            java.util.Arrays.fill(nv21, 0, 640 * 480, (byte) 255);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (m.get(x, y)) nv21[(90 + y) * 640 + 170 + x] = 0;
                }
            }
            return nv21;
        } catch (Exception e) {
            // encode's checked exception is wrapped so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
