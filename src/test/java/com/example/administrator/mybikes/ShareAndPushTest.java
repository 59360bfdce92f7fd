/*
 * Covers several parts of the app: the share popup of the route detail and notice screens, JPush
 * broadcasts handled by the app's receiver, the profile avatar changed from the album or the
 * camera, and the bike-number entry screen with its torch. Server state is built through post().
 * rider() signs a user in, pays the deposit and verifies identity. ride() opens a ride on
 * freeBike() and, if asked, closes it again. share() and submit() reset the toast shadow before
 * each tap and return the toast that follows. push() sends a broadcast and returns whatever
 * activity it started. MediaScanner is registered as the media store provider so the camera test
 * learns which file the app chose for the photo.
 */
package com.example.administrator.mybikes;

import static com.example.administrator.mybikes.AppTestSupport.post;
import static com.example.administrator.mybikes.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.administrator.mybikes.activity.AfficheActivity1;
import com.example.administrator.mybikes.activity.AfficheActivity2;
import com.example.administrator.mybikes.activity.Input_layout;
import com.example.administrator.mybikes.activity.Order_Payment;
import com.example.administrator.mybikes.activity.RoutDetail;
import com.example.administrator.mybikes.activity.UserHelp_Activity;
import com.example.administrator.mybikes.activity.User_Sinxis;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Share menus, push notifications (util.MyReceiver), the avatar change and the bike-number entry. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPushTest {
    private static final String OPENED = JPushInterface.ACTION_NOTIFICATION_OPENED;
    private static final String RECEIVED = JPushInterface.ACTION_NOTIFICATION_RECEIVED;
    /**
     * The link a type-3 push carries, expected back as the help screen's url extra.
     */
    private static final String LINK = "http://api.mobility.example/a.html";
    /**
     * The toast the route screen shows for a platform whose app is absent.
     */
    private static final String NOT_INSTALLED = "您还未安装微信客户端";
    private MyApplication app;

    @Before
    public void setUp() {
        AppTestSupport.server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // mTrace is static and would otherwise carry a trace from an earlier test.
        MainActivity.mTrace = null;
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void routeShareMenuToastsEachPlatformsAnswer() throws Exception {
        // Only this package is installed before the route share menu is used.
        install("com.tencent.mobileqq");
        String token = rider("13777700001");
        Intent intent = new Intent(app, RoutDetail.class).putExtra("orderid", ride(token, true)[0]);
        RoutDetail detail = Robolectric.buildActivity(RoutDetail.class, intent).setup().get();
        waitFor("order", () -> text(detail, R.id.bikenum).startsWith("单车编号:1001"));
        List<String> toasts = share(detail, R.id.rout_shall);
        // Toasts follow the id order in share(): the first two platforms answer NOT_INSTALLED and
        // the next two "分享成功". The fifth starts with "分享失败" plus a newline and a detail.
        assertEquals(Arrays.asList(NOT_INSTALLED, NOT_INSTALLED, "分享成功", "分享成功"), toasts.subList(0, 4));
        assertTrue(toasts.get(4), toasts.get(4).startsWith("分享失败\n"));
    }

    @Test
    public void noticeShareMenuToastsEachPlatformsAnswer() throws Exception {
        install("com.sina.weibo");
        AfficheActivity1 list = Robolectric.buildActivity(AfficheActivity1.class).setup().get();
        ListView items = (ListView) list.findViewById(R.id.mAff_listview);
        waitFor("notices", () -> items.getAdapter().getCount() > 0);
        // Tapping the first notice starts AfficheActivity2, which is built from that started
        // intent.
        items.performItemClick(null, 0, 0);
        AfficheActivity2 notice = Robolectric.buildActivity(AfficheActivity2.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor("notice", () -> text(notice, R.id.mTitles1).length() > 0);
        List<String> toasts = share(notice, R.id.mShare_text);
        // On the notice screen the first two platforms fail outright, the next two fail with a
        // detail line, and only the fifth succeeds.
        assertEquals(Arrays.asList("分享失败", "分享失败"), toasts.subList(0, 2));
        assertTrue(toasts.get(2).startsWith("分享失败\n") && toasts.get(3).startsWith("分享失败\n"));
        assertEquals("分享成功", toasts.get(4));
    }

    @Test
    public void openedPushOpensTheScreenOfItsType() {
        // extras(1, "41", "") gives {"type":1,"orderid":"41","linkurl":""}. Type 1 leads to
        // Order_Payment, 2 to RoutDetail, 3 to UserHelp_Activity with the link, and 5 to
        // MainActivity.
        Intent order = push(OPENED, extras(1, "41", ""));
        assertEquals(Order_Payment.class.getName(), order.getComponent().getClassName());
        assertEquals("41", order.getStringExtra("orderid"));
        Intent route = push(OPENED, extras(2, "42", ""));
        assertEquals(RoutDetail.class.getName(), route.getComponent().getClassName());
        assertEquals("42", route.getStringExtra("orderid"));
        Intent link = push(OPENED, extras(3, "", LINK));
        assertEquals(UserHelp_Activity.class.getName(), link.getComponent().getClassName());
        assertEquals(LINK, link.getStringExtra("url"));
        assertEquals(11, link.getIntExtra("antype", -1));
        // Type 3 with an empty link starts nothing.
        assertNull(push(OPENED, extras(3, "", "")));
        Intent other = push(OPENED, extras(5, "", ""));
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        // Extras that hold only a type start nothing either.
        assertNull(push(OPENED, "{\"type\":1}"));
    }

    @Test
    public void pushedOrderPaymentShowsTheOrdersOwnFigures() throws Exception {
        String token = rider("13777700002");
        String[] done = ride(token, true);
        Order_Payment pay = Robolectric.buildActivity(Order_Payment.class, push(OPENED, extras(1, done[0], ""))).setup().get();
        JSONObject info = post("order.info", "token", token, "orderid", done[0]).getJSONObject("info");
        // The shown figures must match the server's order.info for the same order.
        waitFor("figures", () -> text(pay, R.id.cost_money).equals("应付费用：" + info.getString("total") + "元"));
        assertEquals("单车编号:" + done[1], text(pay, R.id.mobile_order));
        assertEquals("使用时长：" + info.getString("usetime"), text(pay, R.id.usetime));
        assertEquals("租车时间：" + info.getString("stime"), text(pay, R.id.etime));

        // a ride not yet ended has no use time
        String[] riding = ride(token, false);
        Order_Payment open = Robolectric.buildActivity(Order_Payment.class, push(OPENED, extras(1, riding[0], ""))).setup().get();
        waitFor("open order", () -> text(open, R.id.mobile_order).equals("单车编号:" + riding[1]));
        // An unfinished ride shows "未知" as its use time.
        assertEquals("使用时长：未知", text(open, R.id.usetime));
        // Ends the open ride so the bike is free again.
        post("bike.close", "number", riding[1]);
    }

    @Test
    public void receivedPushOpensRouteOrPaymentButNotALink() throws Exception {
        String token = rider("13777700003");
        String[] done = ride(token, true);
        Intent route = push(RECEIVED, extras(2, done[0], ""));
        assertEquals(RoutDetail.class.getName(), route.getComponent().getClassName());
        RoutDetail detail = Robolectric.buildActivity(RoutDetail.class, route).setup().get();
        waitFor("route", () -> text(detail, R.id.bikenum).equals("单车编号:" + done[1]));
        assertEquals(Order_Payment.class.getName(), push(RECEIVED, extras(1, done[0], "")).getComponent().getClassName());
        // A received link push, unlike an opened one, starts nothing.
        assertNull(push(RECEIVED, extras(3, "", LINK)));
    }

    @Test
    public void albumPickUploadsAndShowsTheNewAvatar() throws Exception {
        String token = AppTestSupport.login(app, "13777700004");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "avatar.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // One image row is inserted so the picker lists exactly one image.
        Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(48, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        // The row's DATA column names its file; the parent directory may not exist yet, so it is
        // made before the 48x40 PNG is written there.
        try (Cursor c = app.getContentResolver().query(image, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), png.toByteArray());
        }
        User_Sinxis user = Robolectric.buildActivity(User_Sinxis.class).setup().get();
        waitFor("profile", () -> text(user, R.id.User_mobile).equals("13777700004"));
        user.findViewById(R.id.select_photo).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(user).getNextStartedActivityForResult();
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        // The picker's grid is the first child of its content root.
        GridView images = (GridView) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, images.getAdapter().getCount());
        images.performItemClick(null, 0, 0);
        // Passes the picker's result back to the profile screen, which uploads the image.
        shadowOf(user).receiveResult(pick.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        waitFor("upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String picurl = post("user.info.get", "token", token).getJSONObject("msg").getString("picurl");
        // The server's avatar URL must serve exactly the uploaded PNG bytes.
        assertArrayEquals(png.toByteArray(), new OkHttpClient().newCall(new Request.Builder().url(picurl).build())
                .execute().body().bytes());
        // the avatar shown is the picked image (48 x 40), no longer the placeholder
        ImageView avatar = (ImageView) user.findViewById(R.id.user_images);
        waitFor("avatar", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 48);
        assertEquals(40, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void cameraPhotoAfterTheGrantIsUploaded() throws Exception {
        String token = AppTestSupport.login(app, "13777700006");
        User_Sinxis user = Robolectric.buildActivity(User_Sinxis.class).setup().get();
        waitFor("profile", () -> text(user, R.id.User_mobile).equals("13777700006"));
        String before = post("user.info.get", "token", token).getJSONObject("msg").getString("picurl");
        // Registered under MediaStore.AUTHORITY, MediaScanner receives the call made while the
        // camera intent is prepared, and its scanned field then names the output file.
        MediaScanner media = Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        user.findViewById(R.id.select_photo).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photo_photo).performClick();
        // The camera choice first requests the camera permission with code 1002.
        assertEquals(1002, shadowOf(user).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        user.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(user).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera writes its photo into the media store's entry that EXTRA_OUTPUT names: the file the app chose
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
        // The 32x24 JPEG written to media.scanned plays the captured photo; RESULT_OK with no data
        // intent leaves the app to read its own output file.
        Files.write(media.scanned.toPath(), jpg.toByteArray());
        shadowOf(user).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("upload", () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String picurl = post("user.info.get", "token", token).getJSONObject("msg").getString("picurl");
        // A changed picurl that serves the same bytes shows the photo replaced the earlier avatar.
        assertNotEquals(before, picurl);
        assertArrayEquals(jpg.toByteArray(), new OkHttpClient().newCall(new Request.Builder().url(picurl).build())
                .execute().body().bytes());
    }

    /**
     * The device's media store as the camera intent of an app targeting SDK 23 reaches it: the framework has the file
     * of EXTRA_OUTPUT scanned and hands the camera the entry's URI instead. Robolectric's own media provider answers
     * no scan.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * The file path from the latest call(); null until call runs.
         */
        File scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever method is named, arg is taken as the file path and an EXTRA_STREAM URI with
            // id 1 under the external files content URI is returned.
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Every other provider method is inert: queries and types answer null, and inserts,
            // deletes and updates change nothing.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void bikeNumberEntryOpensARideOnlyForEightDigits() throws Exception {
        String token = rider("13777700005");
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        capture.findViewById(R.id.capture_input).performClick();
        Input_layout input = Robolectric.buildActivity(Input_layout.class, shadowOf(capture).getNextStartedActivity()).setup().get();
        // The entry's EditText is the first child of pswView.
        EditText digits = (EditText) ((ViewGroup) input.findViewById(R.id.pswView)).getChildAt(0);
        // The empty entry asks for a number, seven digits are refused as fewer than eight, and the
        // unknown eight-digit 10019999 is refused as nonexistent; the screen stays open after all
        // three.
        assertEquals("请输入单车编号", submit(input, digits, ""));
        assertEquals("单车编号不能少于八位", submit(input, digits, "1001000"));
        assertEquals("单车编号不存在", submit(input, digits, "10019999"));
        assertFalse(input.isFinishing());
        String bike = freeBike();
        // A free bike opens, and the entry screen finishes.
        assertEquals("开锁成功", submit(input, digits, bike));
        assertTrue(input.isFinishing());
        // The first order listed with status "1" must be on the bike just opened.
        JSONObject riding = post("order.list", "token", token, "status", "1").getJSONArray("items").getJSONObject(0);
        assertEquals(bike, riding.getString("bikenumber"));
        post("bike.close", "number", bike);
    }

    @Test
    public void torchOfTheEntryScreenIsOutWhileItIsAwayAndReleasedWhenItCloses() {
        ActivityController<Input_layout> input = Robolectric.buildActivity(Input_layout.class).setup();
        input.get().findViewById(R.id.off_diantong).performClick();
        // m_Camera is read by reflection to reach the camera the torch button lit.
        Camera lit = ReflectionHelpers.getField(input.get(), "m_Camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, lit.getParameters().getFlashMode());
        // Pausing releases the lit camera; resuming takes a new camera and lights the torch again.
        input.pause();
        assertTrue(shadowOf(lit).isReleased());
        input.resume();
        Camera again = ReflectionHelpers.getField(input.get(), "m_Camera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, again.getParameters().getFlashMode());
        input.get().findViewById(R.id.input_back).performClick();
        // Back and a full teardown release the second camera too.
        input.pause().stop().destroy();
        assertTrue(shadowOf(again).isReleased());
    }

    private static String submit(Activity input, EditText digits, String number) {
        digits.setText(number);
        // Resetting after setText and before the tap lets waitFor see only this tap's toast; the
        // previous submit's toast would otherwise end the wait at once.
        ShadowToast.reset();
        input.findViewById(R.id.submit_num).performClick();
        waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the share button, then one platform of the menu at a time; the toast each answers. */
    private List<String> share(Activity activity, int button) {
        List<String> toasts = new ArrayList<>();
        // The list keeps this id order; the share button is tapped for every id so each platform
        // is chosen from a freshly shown popup, reached through getLatestPopupWindow.
        for (int id : new int[]{R.id.sha_weixinhaoyou, R.id.sha_pengouquan, R.id.sha_qqhaoyou, R.id.sha_qqkongjian, R.id.sha_weibo}) {
            activity.findViewById(button).performClick();
            ShadowToast.reset();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
            waitFor("share answer", () -> ShadowToast.getTextOfLatestToast() != null);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        return toasts;
    }

    /** Sends the broadcast the push service sends; the activity the receiver started, or null. */
    private Intent push(String action, String extras) {
        // Package and category are both the app's package name, and the JSON goes under
        // EXTRA_EXTRA.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        // Idling the main looper runs the receiver before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String extras(int type, String orderid, String linkurl) {
        // For example, extras(2, "42", "") gives {"type":2,"orderid":"42","linkurl":""}.
        return "{\"type\":" + type + ",\"orderid\":\"" + orderid + "\",\"linkurl\":\"" + linkurl + "\"}";
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        // Only the package name is set; the shadow package manager then lists the package as
        // installed.
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** A signed-in user with the deposit paid and the identity verified. */
    private String rider(String mobile) throws Exception {
        String token = AppTestSupport.login(app, mobile);
        String order = post("user.deposit.create", "token", token, "payment", "alipay").getString("msg");
        // The value between the first '=' and the first '&' becomes paysn: "k=AB12&m=x" gives
        // "AB12".
        post("pay.notify", "paysn", order.substring(order.indexOf('=') + 1, order.indexOf('&')));
        assertEquals(1, post("user.idcard.update", "token", token, "fullname", "李四", "idcard", "110101199003071234").getInt("status"));
        return token;
    }

    private static String freeBike() throws Exception {
        // bike.list is asked near the same fix as the other tests, and its first item is taken.
        JSONObject list = post("bike.list", "latitude", "39.92235", "longitude", "116.380338");
        return list.getJSONArray("items").getJSONObject(0).getString("number");
    }

    /** Opens a ride on a free bike and, when asked, ends it by the lock's report: {orderid, bike number}. */
    private static String[] ride(String token, boolean end) throws Exception {
        String bike = freeBike();
        // bike.close takes only the number, no token, and ends the ride.
        String orderid = post("bike.open", "token", token, "number", bike).getString("orderid");
        if (end) {
            post("bike.close", "number", bike);
        }
        return new String[]{orderid, bike};
    }
}
