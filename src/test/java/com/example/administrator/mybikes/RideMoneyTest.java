/*
 * Covers the money side of riding: booking a bike from a map marker, the deposit, real-name
 * verification, unlocking by a typed number, paying a finished trip from the wallet, recharge,
 * refund, and the paged trip and wallet lists. Each test signs in a new number, then sets server
 * state directly with post: deposits, verification, opening and closing bikes, and payment
 * notices. It then checks that the screens show and react to that state. Payment buttons only
 * reach the failure toast in alipay(); notifyPaid() then posts the provider's notice so the order
 * counts as paid. next(), row() and waitFor poll until the expected screen or data appears.
 */
package com.example.administrator.mybikes;

import static com.example.administrator.mybikes.AppTestSupport.post;
import static com.example.administrator.mybikes.AppTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.example.administrator.mybikes.activity.Cancel_security;
import com.example.administrator.mybikes.activity.Cash;
import com.example.administrator.mybikes.activity.Deposit_charge;
import com.example.administrator.mybikes.activity.Input_layout;
import com.example.administrator.mybikes.activity.My_trip;
import com.example.administrator.mybikes.activity.My_wallet;
import com.example.administrator.mybikes.activity.Order_Payment;
import com.example.administrator.mybikes.activity.Recharge;
import com.example.administrator.mybikes.activity.Ren_z;
import com.example.administrator.mybikes.activity.RoutDetail;
import com.example.administrator.mybikes.activity.Start_Car;
import com.example.administrator.mybikes.activity.User_info;
import com.example.administrator.mybikes.activity.Wallet_details;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** Home map booking, deposit, real-name check, ride by typed number, trip payment and recharge. */
@RunWith(RobolectricTestRunner.class)
public class RideMoneyTest {
    /**
     * One point serves both the bike.list queries and the simulated GPS location, so the map and
     * the expected marker set describe the same area.
     */
    static final String LAT = "39.92235", LON = "116.380338";
    MyApplication app;
    String token;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The sign-in number is "1366" plus seven digits of the microsecond clock. For example,
        // nanoTime/1000 = 123456789012 gives 6789012 and the number 13666789012.
        token = AppTestSupport.login(app, String.format("1366%07d", System.nanoTime() / 1000 % 10000000));
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void tappedBikeMarkerOpensItsDialogAndIsBookedWithCountdown() throws Exception {
        // Location permission, an enabled GPS provider and a prepared location at LAT, LON let
        // MainActivity locate itself. The location itself is delivered only after the config wait.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(LAT)); l.setLongitude(Double.parseDouble(LON)); l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JSONObject near = post("bike.list", "token", token, "latitude", LAT, "longitude", LON);
        JSONArray items = near.getJSONArray("items");
        // Markers are expected for every listed bike, keyed by number, and for every merchant,
        // keyed by linkurl. These keys are matched against the content descriptions of the map's
        // children.
        Set<String> expected = titles(items, "number");
        expected.addAll(titles(near.getJSONArray("merchants"), "linkurl"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapView map = (MapView) main.findViewById(R.id.map);
        // bikes loaded before the config names their icon get no marker, so the fix comes after it
        waitFor("config", () -> main.icon_bike != null);
        shadowOf(lm).simulateLocation(l);
        Set<String> shown = new HashSet<>();
        // Child 0 of the map view is skipped. Descriptions collect across polls, so the wait ends
        // only when the set seen equals the expected one, with nothing extra in it.
        waitFor("a marker for every bike and merchant", () -> {
            for (int i = 1; i < map.getChildCount(); i++) shown.add(String.valueOf(map.getChildAt(i).getContentDescription()));
            return shown.equals(expected);
        });
        // not the last bike of the list: the booking must carry the tapped marker's number
        JSONObject bike = items.getJSONObject(0);
        String number = bike.getString("number");
        // Tapping the marker opens the bike's dialog, whose text must become the bike's boxtxt
        // from the server.
        Dialog dialog = tapMarker(map, number);
        waitFor("bike text", () -> ((TextView) dialog.findViewById(R.id.home_text)).getText().toString().equals(bike.getString("boxtxt")));
        // Toasts are reset so the wait below can only match the refusal caused by this tap.
        ShadowToast.reset();
        dialog.findViewById(R.id.home_yuyue).performClick();
        waitFor("deposit refusal", () -> "请先缴纳押金".equals(ShadowToast.getTextOfLatestToast()));
        // Without a deposit, the booking is refused and Cash is started; the test checks the start
        // but does not build the screen.
        next(main, Cash.class, false);

        payDeposit();
        // After the deposit, a new tap on the same marker books it. The server's appoint entry
        // must then hold that bike's number.
        tapMarker(map, number).findViewById(R.id.home_yuyue).performClick();
        waitFor("booking panel", () -> main.findViewById(R.id.dialog).getVisibility() == View.VISIBLE);
        assertEquals(number, post("bike.list", "token", token, "latitude", LAT, "longitude", LON).getJSONObject("appoint").getString("number"));
        assertEquals("单车编号\n" + number, text(main, R.id.txtnum));
        // Idling the main looper for 61 s moves the countdown on. It must then read 3:58 or 3:59,
        // which allows one tick of slack; the assertion message shows the actual text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(text(main, R.id.reout_time), text(main, R.id.reout_time).matches("3:5[89]"));
    }

    @Test
    public void depositScreensShowTheAmountAnswerUnpaidAndANotifiedDepositLeadsToRealName() throws Exception {
        ActivityController<User_info> centre = Robolectric.buildActivity(User_info.class).setup();
        View depositBar = centre.get().findViewById(R.id.user_register), verify = centre.get().findViewById(R.id.user_Rz);
        waitFor("deposit bar", () -> depositBar.getVisibility() == View.VISIBLE);
        Cash cash = Robolectric.buildActivity(Cash.class).setup().get();
        // Both the Alipay order string and the WeChat prepay id must be ready before any button is
        // tapped.
        waitFor("deposit", () -> text(cash, R.id.cash_deposit).equals("￥ 199.00") && cash.orderstr != null && cash.prepayid != null);
        assertTrue(text(cash, R.id.cash_deposit1).contains("199.00元押金"));
        cash.findViewById(R.id.mWx).performClick();
        cash.findViewById(R.id.c_submit).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        cash.findViewById(R.id.mZfb).performClick();
        alipay(cash, R.id.c_submit);
        assertTrue(cash.isFinishing());

        Deposit_charge charge = Robolectric.buildActivity(Deposit_charge.class).setup().get();
        // orderstr is read by reflection; notifyPaid later turns it into the serial the payment
        // notice needs.
        waitFor("deposit order", () -> text(charge, R.id.chearge_money).equals("￥ 199.00") && field(charge, "orderstr") != null);
        alipay(charge, R.id.go_charge);
        assertFalse(charge.isFinishing());
        charge.findViewById(R.id.mWx_Linr).performClick();
        charge.findViewById(R.id.go_charge).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        notifyPaid(field(charge, "orderstr"));
        assertEquals(11, info().getInt("status"));
        // Only after resuming does the centre replace the deposit bar with the verify button.
        centre.pause().resume();
        waitFor("verify button", () -> verify.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, depositBar.getVisibility());

        Ren_z renz = Robolectric.buildActivity(Ren_z.class).setup().get();
        ((EditText) renz.findViewById(R.id.mRz_Name)).setText("张三");
        ((EditText) renz.findViewById(R.id.mRz_Num)).setText("1101051949");
        ShadowToast.reset();
        // A ten-digit id is refused with the format toast, and then the full 18-character id is
        // accepted and starts Start_Car.
        renz.findViewById(R.id.Rz_submit).performClick();
        waitFor("id refused", () -> "身份证号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) renz.findViewById(R.id.mRz_Num)).setText("11010519491231002X");
        renz.findViewById(R.id.Rz_submit).performClick();
        next(renz, Start_Car.class, false);
        assertEquals(99, info().getInt("status"));
    }

    @Test
    public void typedBikeNumberOpensARideOnceTheUserIsVerified() throws Exception {
        payDeposit();
        String number = post("bike.list", "token", token, "latitude", LAT, "longitude", LON).getJSONArray("items").getJSONObject(0).getString("number");
        Input_layout input = Robolectric.buildActivity(Input_layout.class).setup().get();
        EditText digits = (EditText) ((ViewGroup) input.findViewById(R.id.pswView)).getChildAt(0);
        // The number box is the first child of pswView. Dropping the first character makes the
        // number too short, and the refusal toast is checked at once, with no wait.
        digits.setText(number.substring(1));
        input.findViewById(R.id.submit_num).performClick();
        assertEquals("单车编号不能少于八位", ShadowToast.getTextOfLatestToast());
        digits.setText(number);
        input.findViewById(R.id.submit_num).performClick();
        // With a deposit but no verification, the same button is refused. Verifying by post then
        // lets the next press open the ride.
        waitFor("verification refusal", () -> "请先完成实名认证".equals(ShadowToast.getTextOfLatestToast()));
        post("user.idcard.update", "token", token, "fullname", "李四", "idcard", "110105194912310037");
        input.findViewById(R.id.submit_num).performClick();
        waitFor("ride opened", () -> "开锁成功".equals(ShadowToast.getTextOfLatestToast()) && input.isFinishing());
        // The first item of page 1 for status 0 must be this bike, with status "1". The bike is
        // closed again afterwards.
        JSONObject order = post("order.list", "token", token, "status", "0", "page", "1").getJSONArray("items").getJSONObject(0);
        assertEquals(number, order.getString("bikenumber"));
        assertEquals("1", order.getString("status"));
        post("bike.close", "number", number);
    }

    @Test
    public void closedRideIsPaidByCashFromARechargedWalletAndThenShowsItsRoute() throws Exception {
        verifiedUser();
        String number = post("bike.list", "token", token, "latitude", LAT, "longitude", LON).getJSONArray("items").getJSONObject(0).getString("number");
        assertEquals(1, post("bike.open", "token", token, "number", number).getInt("status"));
        post("bike.close", "number", number, "latitude", "39.9260", "longitude", "116.3840");
        JSONObject info = post("order.list", "token", token, "status", "0", "page", "1").getJSONArray("items").getJSONObject(0);
        // With the network switched off, opening the payment screen must show the network error
        // toast and dismiss its loading dialog.
        AppTestSupport.offline(true);
        Robolectric.buildActivity(Order_Payment.class, new Intent().putExtra("orderid", info.getString("orderid"))).setup();
        waitFor("order detail failure shown", () -> "网络错误,请检查网络设置".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.offline(false);

        My_trip trips = Robolectric.buildActivity(My_trip.class).setup().get();
        // The test waits for the trip row with status "2". It shows the pay prompt, the bike
        // number and a 1.00 total, and tapping it opens Order_Payment with the order.
        View row = row(trips, R.id.trip_listview, 0, "2");
        assertEquals("去付款", text(row, R.id.trip_status));
        assertEquals("单车编号:" + number, text(row, R.id.trip_bikeid));
        assertEquals("1.00 元", text(row, R.id.trip_total));
        click(trips, R.id.trip_listview, 0);
        Order_Payment pay = next(trips, Order_Payment.class, true);
        waitFor("order figures", () -> text(pay, R.id.cost_money).equals("应付费用：1.00元"));
        assertEquals("单车编号:" + number, text(pay, R.id.mobile_order));
        assertEquals("使用时长：" + info.getString("usetime"), text(pay, R.id.usetime));
        assertEquals("租车时间：" + info.getString("stime"), text(pay, R.id.etime));
        ((android.widget.RadioButton) pay.findViewById(R.id.Order_cash)).setChecked(true);
        // Cash is chosen while the wallet is empty, so paying is refused with the short-balance
        // toast and the screen stays open for a later try.
        ShadowToast.reset();
        pay.findViewById(R.id.pay_yes).performClick();
        waitFor("short balance", () -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        Recharge recharge = Robolectric.buildActivity(Recharge.class).setup().get();
        // Preset 1 is checked for its amount, bonus money and points. Preset 0 is the one bought,
        // and after its notice the balance reads 20.00.
        View preset = row(recharge, R.id.regrid, 1, null);
        assertEquals("50.00元", text(preset, R.id.re_money));
        assertEquals("送5.00元", text(preset, R.id.re_sem));
        assertEquals("送10积分", text(preset, R.id.re_jf));
        click(recharge, R.id.regrid, 0);
        alipay(recharge, R.id.recharges);
        notifyPaid(field(recharge, "orderstr"));
        assertEquals("20.00", info().getString("money"));

        ShadowToast.reset();
        // The same payment screen, still open, now succeeds: 20.00 less the 1.00 fare leaves
        // 19.00.
        pay.findViewById(R.id.pay_yes).performClick();
        waitFor("paid by cash", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()) && pay.isFinishing());
        assertEquals("19.00", info().getString("money"));

        My_trip again = Robolectric.buildActivity(My_trip.class).setup().get();
        // Once paid, the trip's status is "99" and its row opens RoutDetail, whose figures must
        // equal the server's order.info.
        row(again, R.id.trip_listview, 0, "99");
        click(again, R.id.trip_listview, 0);
        RoutDetail detail = next(again, RoutDetail.class, true);
        waitFor("route figures", () -> text(detail, R.id.bikenum).equals("单车编号:" + number));
        JSONObject done = post("order.info", "token", token, "orderid", info.getString("orderid")).getJSONObject("info");
        assertEquals(done.getString("usetime"), text(detail, R.id.routt));
        assertEquals(done.getString("usemileage"), text(detail, R.id.distance));
        assertEquals(done.getString("energy"), text(detail, R.id.carbon));
        assertEquals(done.getString("calorie"), text(detail, R.id.nereny));
        assertNotEquals("0.00", done.getString("usemileage"));
    }

    @Test
    public void tripListEndsItsLoadingWhenTheNetworkFailsAndPagesOnAfterwards() throws Exception {
        verifiedUser();
        String number = post("bike.list", "token", token, "latitude", LAT, "longitude", LON).getJSONArray("items").getJSONObject(0).getString("number");
        // Eleven finished rides are one more than the ten rows the list shows first, so the
        // eleventh can only come from a later page.
        for (int i = 0; i < 11; i++) {
            assertEquals(1, post("bike.open", "token", token, "number", number).getInt("status"));
            post("bike.close", "number", number);
        }
        AppTestSupport.offline(true);
        My_trip trips = Robolectric.buildActivity(My_trip.class).setup().get();
        // The latest dialog right after setup is taken as the loading dialog, and it must close
        // when the load fails.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("trip list loading closed", () -> !loading.isShowing());
        assertEquals("网络错误,请检查网络设置", ShadowToast.getTextOfLatestToast());
        ContentScreensTest.pullUntilEnded(trips, R.id.trip_ScrollView, false);
        AppTestSupport.offline(false);
        ContentScreensTest.pullUntilEnded(trips, R.id.trip_ScrollView, false);
        ListView list = (ListView) trips.findViewById(R.id.trip_listview);
        // After pulls offline and then online, the list holds the first ten rows. The later pair
        // of pulls brings the eleventh.
        assertEquals(10, list.getAdapter().getCount());
        AppTestSupport.offline(true);
        ContentScreensTest.pullUntilEnded(trips, R.id.trip_ScrollView, true);
        AppTestSupport.offline(false);
        ContentScreensTest.pullUntilEnded(trips, R.id.trip_ScrollView, true);
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void walletShowsBalanceAndDepositAndTheRefundPathBringsTheDepositBackToZero() throws Exception {
        payDeposit();
        ActivityController<User_info> centre = Robolectric.buildActivity(User_info.class).setup();
        ListView menu = (ListView) centre.get().findViewById(R.id.User_list);
        // Both menu rows must be present; row 1 carries the balance, including its trailing
        // spaces.
        waitFor("menu row", () -> menu.getAdapter().getCount() == 2);
        View menuRow = menu.getAdapter().getView(1, null, menu);
        assertEquals("0.00  元     ", text(menuRow, R.id.user_money));
        // A 50.00 Alipay recharge is notified directly. The balance then reads 55.00: the 50.00
        // plus the 5.00 bonus shown for that preset.
        notifyPaid(post("user.recharge", "token", token, "payment", "alipay", "money", "50.00", "cometype", "2").getString("msg"));
        org.robolectric.android.controller.ActivityController<My_wallet> c = Robolectric.buildActivity(My_wallet.class).setup();
        My_wallet wallet = c.get();
        centre.pause().resume();
        waitFor("menu balance", () -> text(menu.getAdapter().getView(1, menuRow, menu), R.id.user_money).equals("55.00  元     "));
        waitFor("balance and deposit", () -> text(wallet, R.id.wallet_money).equals("55.00") && text(wallet, R.id.cash_pledge).equals("押金199.00元"));
        wallet.findViewById(R.id.wall_security).performClick();
        // The refund notice is recognised by its dia_text view, whose text must start with the
        // 199.00 that can be refunded.
        waitFor("refund notice", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dia_text) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(text(notice.findViewById(android.R.id.content), R.id.dia_text).startsWith("可退押金199.00元。"));
        // Confirming starts Cancel_security, which is built here, and the server deposit is polled
        // until it reads 0.00.
        notice.findViewById(R.id.sec_yes).performClick();
        next(wallet, Cancel_security.class, true);
        waitFor("refund", () -> info().getString("deposit").equals("0.00"));
        c.pause().resume();
        // After resuming, the wallet shows 0.00 and the button is labelled 充押金. The same button
        // now starts Cash, and the recharge button shows the deposit dialog instead.
        waitFor("deposit 0", () -> text(wallet, R.id.cash_pledge).equals("押金0.00元") && text(wallet, R.id.wall_security).trim().equals("充押金"));
        wallet.findViewById(R.id.wall_security).performClick();
        next(wallet, Cash.class, false);
        wallet.findViewById(R.id.recharge).performClick();
        waitFor("deposit dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.file_image) != null);
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.file_image).contains("199.00元押金"));
        // Paying again brings 199.00 back, and the button once more opens the refund notice.
        payDeposit();
        c.pause().resume();
        waitFor("deposit paid again", () -> text(wallet, R.id.cash_pledge).equals("押金199.00元"));
        wallet.findViewById(R.id.wall_security).performClick();
        waitFor("refund notice again", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dia_text) != null);
    }

    @Test
    public void walletDetailsListTheRecordsAndPageOnPullUp() throws Exception {
        payDeposit();
        // A deposit and eleven WeChat recharges make twelve records, two more than the ten in the
        // first load.
        for (int i = 0; i < 11; i++) {
            notifyPaid(post("user.recharge", "token", token, "payment", "weixin", "money", "20.00", "cometype", "2").getString("msg"));
        }
        AppTestSupport.offline(true);
        // This offline instance only has to close its loading dialog; the instance checked below
        // is built online.
        Robolectric.buildActivity(Wallet_details.class).setup();
        waitFor("loading dialog closed on failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.offline(false);
        Wallet_details details = Robolectric.buildActivity(Wallet_details.class).setup().get();
        // Row 9, the tenth record, is a 20.00 WeChat recharge.
        View tenth = row(details, R.id.detalis_listview, 9, null);
        assertEquals(10, ((ListView) details.findViewById(R.id.detalis_listview)).getAdapter().getCount());
        assertEquals("余额充值 +20.00 微信", text(tenth, R.id.wal_title) + " " + text(tenth, R.id.wal_money) + " " + text(tenth, R.id.wal_payment));
        // The private pull-up listener is read by reflection so its onPullUpToRefresh can be
        // called directly.
        Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        com.handmark.pulltorefresh.library.PullToRefreshScrollView scroll = (com.handmark.pulltorefresh.library.PullToRefreshScrollView) details.findViewById(R.id.detalis_scrollview);
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2 pullUp = (com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2) f.get(scroll);
        AppTestSupport.offline(true);
        // setRefreshing puts the view into the refreshing state, so the end of the failed load
        // shows as isRefreshing() false.
        scroll.setRefreshing(false);
        pullUp.onPullUpToRefresh(scroll);
        waitFor("failed pull-up ends", () -> !scroll.isRefreshing());
        AppTestSupport.offline(false);
        pullUp.onPullUpToRefresh(scroll);
        // After the online pull, the last row, index 11, is the deposit paid before the recharges,
        // so records run newest first.
        View last = row(details, R.id.detalis_listview, 11, null);
        assertEquals("缴纳押金 +199.00 支付宝", text(last, R.id.wal_title) + " " + text(last, R.id.wal_money) + " " + text(last, R.id.wal_payment));
    }

    // ---- helpers ----

    JSONObject info() throws Exception {
        // The signed-in user's record from user.info.get, used for the status, balance and deposit
        // checks.
        return post("user.info.get", "token", token).getJSONObject("msg");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Set<String> titles(JSONArray list, String key) throws Exception {
        Set<String> set = new HashSet<>();
        // Duplicate values collapse into one entry of the set.
        for (int i = 0; i < list.length(); i++) set.add(list.getJSONObject(i).getString(key));
        return set;
    }

    static Dialog tapMarker(MapView map, String title) {
        // Index 0 is skipped, as in the marker wait. The tap returns whichever dialog was shown
        // last, and a missing title fails the test.
        for (int i = 1; i < map.getChildCount(); i++) {
            if (title.equals(String.valueOf(map.getChildAt(i).getContentDescription()))) {
                map.getChildAt(i).performClick();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no marker " + title);
    }

    static String field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, and the value is cast to String.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (String) f.get(o);
    }

    /** Waits for the adapter row (with the trip status, when given) and returns its view, built by the app's adapter. */
    static View row(Activity a, int list, int i, String status) {
        android.widget.AbsListView v = (android.widget.AbsListView) a.findViewById(list);
        // The item is cast to Trip_item only when a status is given. The view returned is built
        // new, with no recycled view passed in.
        waitFor("row " + i, () -> v.getAdapter().getCount() > i
                && (status == null || status.equals(((com.example.administrator.mybikes.ITem.Trip_item) v.getAdapter().getItem(i)).getStatus())));
        return v.getAdapter().getView(i, null, v);
    }

    static void click(Activity a, int list, int i) {
        android.widget.AbsListView v = (android.widget.AbsListView) a.findViewById(list);
        // A real row view is passed, so the item-click listener gets a view, a position and an id.
        v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
    }

    /** Taps an Alipay pay button (clock moved on first: the SDK answers 5000 within 3 s of its last call) and waits for the unpaid answer. */
    static void alipay(Activity a, int button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The toast reset keeps an earlier 支付失败 toast from passing this wait.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitFor("alipay answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The payment provider's notification for the order string or prepay id the app was given. */
    static void notifyPaid(String order) throws Exception {
        // An order string starting with out_trade_no= is cut from after those 13 characters up to
        // the first &: out_trade_no=AB12&total=1 gives AB12. A prepay id is posted unchanged. The
        // notice must answer with status 1.
        String sn = order.startsWith("out_trade_no=") ? order.substring(13, order.indexOf('&')) : order;
        assertEquals(1, post("pay.notify", "paysn", sn).getInt("status"));
    }

    void payDeposit() throws Exception {
        // The deposit order's msg goes straight into notifyPaid.
        notifyPaid(post("user.deposit.create", "token", token, "payment", "alipay", "cometype", "2").getString("msg"));
    }

    void verifiedUser() throws Exception {
        payDeposit();
        // Deposit and id verification by post, so a test can ride without going through those
        // screens.
        assertEquals(1, post("user.idcard.update", "token", token, "fullname", "王五", "idcard", "110105194912310053").getInt("status"));
    }

    /** Waits for the activity to start cls; builds it when asked. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> cls, boolean build) {
        // A one-element array holds the match because the lambda cannot assign to a local
        // variable. Each poll drains every started intent and keeps the last matching one.
        Intent[] found = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            Intent i;
            while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        // With build false, nothing is built and null is returned.
        return build ? Robolectric.buildActivity(cls, found[0]).setup().get() : null;
    }
}
