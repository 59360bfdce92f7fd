/*
 * Exercises the common-address screens, the search screen's hot keywords and the profile edits
 * (nickname, phone number, real name), signing in a freshly drawn mobile number before each test.
 * Screens are chained the way the app starts them: next() reads the intent the current activity
 * started, checks its target class and builds that activity from the same intent. Calling
 * pause().resume() on a kept controller makes a screen show changes made elsewhere. Reads go
 * through waitText and clickForToast, which poll with AppTestSupport.waitFor until the expected
 * text or a new matching toast appears, rather than asserting once.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.example.administrator.mybikes.ITem.SItem;
import com.example.administrator.mybikes.activity.AddressList;
import com.example.administrator.mybikes.activity.Change_phone_number;
import com.example.administrator.mybikes.activity.Changes_moblie;
import com.example.administrator.mybikes.activity.ComAdress;
import com.example.administrator.mybikes.activity.MSearch;
import com.example.administrator.mybikes.activity.Modify_nickname;
import com.example.administrator.mybikes.activity.Phone_Changes;
import com.example.administrator.mybikes.activity.Ren_z;
import com.example.administrator.mybikes.activity.Start_Car;
import com.example.administrator.mybikes.activity.User_Sinxis;

import java.util.Random;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Common addresses, hot keywords and the profile edits (nickname, phone number, real name). */
@RunWith(RobolectricTestRunner.class)
public class ProfileAddressTest {
    /**
     * Used only by newMobile. The numbers are random and are not checked for uniqueness.
     */
    private static final Random RND = new Random();
    private MyApplication app;
    private String mobile;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setCenter(new LatLng(39.92235, 116.380338));
        app.setCity("北京市");
        app.setAddress("北京市西城区西安门大街");
        mobile = newMobile();
        // Each test signs in under a newly drawn number and keeps the token for direct server
        // posts, such as the deposit order.
        token = AppTestSupport.login(app, mobile);
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void commonAddressIsAddedThenChangedAndShownInSearch() throws Exception {
        // The controller is kept so pause().resume() can make AddressList show the saved rows
        // after each ComAdress screen finishes.
        ActivityController<AddressList> list = Robolectric.buildActivity(AddressList.class).setup();
        list.get().findViewById(R.id.mCydzOne).performClick();
        ComAdress first = next(list.get(), ComAdress.class);
        ((EditText) first.findViewById(R.id.search_txts)).setText("西"); // typed on before its places answer
        // The box was first set to "西", so pickPlace's wait for a single row shows that the later
        // "西四" query's answer won.
        pickPlace(first, "西四", "西四路口");
        list.pause().resume();
        waitText(list.get(), R.id.mList_Address, "西四路口");
        assertEquals("北京市西城区西四北大街1号", text(list.get(), R.id.mList_Address2));

        list.get().findViewById(R.id.mCydzTwo).performClick();
        pickPlace(next(list.get(), ComAdress.class), "白塔", "白塔寺");
        list.pause().resume();
        waitText(list.get(), R.id.mList_Address1, "白塔寺");

        // Picking for the first slot again replaces its place rather than adding a row: the text
        // changes from 西四路口 to 北海公园.
        list.get().findViewById(R.id.mCydzOne).performClick();
        pickPlace(next(list.get(), ComAdress.class), "北海", "北海公园");
        list.pause().resume();
        waitText(list.get(), R.id.mList_Address, "北海公园");

        // The search screen's first common-address row shows the same first entry, with its area
        // line underneath.
        ActivityController<MSearch> search = Robolectric.buildActivity(MSearch.class).setup();
        waitText(search.get(), R.id.mAddress1, "北海公园");
        assertEquals("北京市西城区文津街1号", text(search.get(), R.id.mAddress2));

        // The list shrinks (another account signs in): rows it no longer fills are emptied and add anew.
        String other = AppTestSupport.login(app, newMobile());
        // One address is added straight on the server for the second account, so the list now has
        // one entry where it had two.
        AppTestSupport.post("user.address.add", "token", other, "area", "北京市西城区西什库大街33号", "address", "西什库教堂",
                "longitude", "116.3815", "latitude", "39.9268");
        list.pause().resume();
        search.pause().resume();
        waitText(list.get(), R.id.mList_Address, "西什库教堂");
        // The second row, no longer filled, falls back to the placeholder label. On the search
        // screen, the third label holds the same placeholder.
        assertEquals("设置常用地址", text(list.get(), R.id.mList_Address1));
        waitText(search.get(), R.id.mAddress1, "西什库教堂");
        assertEquals("设置常用地址", text(search.get(), R.id.mAddress3));
        list.get().findViewById(R.id.mCydzTwo).performClick();
        // The emptied row must start its screen with NameType 0; getting the -1 default would show
        // the extra was missing.
        assertEquals(0, shadowOf(list.get()).getNextStartedActivity().getIntExtra("NameType", -1));
        // A third account has no addresses. Every row shows the placeholder, the area line is
        // blank, and the empty search row still opens ComAdress.
        AppTestSupport.login(app, newMobile());
        list.pause().resume();
        search.pause().resume();
        waitText(list.get(), R.id.mList_Address, "设置常用地址");
        assertEquals("", text(list.get(), R.id.mList_Address2));
        waitText(search.get(), R.id.mAddress1, "设置常用地址");
        search.get().findViewById(R.id.mAddressGO1).performClick();
        assertEquals(ComAdress.class.getName(), shadowOf(search.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The server's keyword list is fetched first so the grid can be compared with it tile by tile,
     * in order. More than one tile is needed because the tap uses index 1, whose coordinates must
     * come back with result code 1.
     */
    @Test
    public void searchShowsHotKeywordsAndATileReturnsItsPlace() throws Exception {
        JSONArray hot = AppTestSupport.post("search.keyword.list", "latitude", "39.92235", "longitude", "116.380338")
                .getJSONArray("items");
        MSearch search = Robolectric.buildActivity(MSearch.class).setup().get();
        GridView grid = search.findViewById(R.id.grid);
        AppTestSupport.waitFor("hot keywords", () -> grid.getAdapter().getCount() == hot.length());
        assertTrue(hot.length() > 1);
        for (int i = 0; i < hot.length(); i++) {
            TextView tile = grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_keyword);
            assertEquals(hot.getJSONObject(i).getString("keyword"), tile.getText().toString());
        }
        grid.performItemClick(null, 1, 1);
        assertEquals(1, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(hot.getJSONObject(1).getDouble("latitude"), result.getDoubleExtra("lati", 0), 1e-9);
        assertEquals(hot.getJSONObject(1).getDouble("longitude"), result.getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void nicknameChangeRefusesABlankNameAndShowsTheNewOne() {
        ActivityController<User_Sinxis> profile = openProfile();
        profile.get().findViewById(R.id.Tz_mod).performClick();
        Modify_nickname nick = next(profile.get(), Modify_nickname.class);
        EditText field = nick.findViewById(R.id.mod_Name);
        View submit = nick.findViewById(R.id.mod_submit_myinfo);
        assertFalse(submit.isEnabled());
        field.setText("   ");
        clickForToast(submit, "请输入昵称");
        field.setText("");
        assertFalse(submit.isEnabled());
        field.setText("一二三四五六七八九十一二三四五六七");
        clickForToast(submit, "昵称不能超过16个字");
        field.setText("骑手小王");
        // A valid name both shows the success toast and finishes the screen. The profile shows the
        // new name only after it resumes.
        clickForToast(submit, "昵称修改成功");
        assertTrue(nick.isFinishing());
        profile.pause().resume();
        waitText(profile.get(), R.id.user_Name, "骑手小王");
    }

    @Test
    public void phoneChangeChecksBothNumbersBySms() throws Exception {
        ActivityController<User_Sinxis> profile = openProfile();
        profile.get().findViewById(R.id.user_change).performClick();
        Change_phone_number current = next(profile.get(), Change_phone_number.class);
        // The current number is shown after a fixed prefix and two spaces.
        assertEquals("您当前手机号为  " + mobile, text(current, R.id.my_phone));
        current.findViewById(R.id.user_change_number_submit).performClick();

        Changes_moblie confirm = next(current, Changes_moblie.class);
        clickForToast(confirm.findViewById(R.id.moblie_phone_sms), "验证码发送成功,注意查看手机短信");
        String code = AppTestSupport.server().smsCode(mobile);
        EditText codeField = confirm.findViewById(R.id.moblie_phone_code);
        // This builds a wrong code of the same width: (code + 1) mod 10000, zero-padded. For
        // example, 0999 gives 1000 and 9999 gives 0000, so it never equals the four-digit code
        // that was sent.
        codeField.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        clickForToast(confirm.findViewById(R.id.moblie_phone_submit), "验证码错误或已过期");
        codeField.setText(code);
        confirm.findViewById(R.id.moblie_phone_submit).performClick();
        // The correct code finishes the confirmation screen, which by then has started
        // Phone_Changes for the new number.
        AppTestSupport.waitFor("re-login", confirm::isFinishing);

        Phone_Changes change = next(confirm, Phone_Changes.class);
        String newMobile = newMobile();
        ((EditText) change.findViewById(R.id.change_phone)).setText(newMobile);
        clickForToast(change.findViewById(R.id.change_sms), "验证码发送成功,注意查看手机短信");
        ((EditText) change.findViewById(R.id.change_code)).setText(AppTestSupport.server().smsCode(newMobile));
        change.findViewById(R.id.change_phone_submit).performClick();
        // Success on the new number shows an AlertDialog whose mQd button finishes Phone_Changes.
        AppTestSupport.waitFor("success dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.mQd).performClick();
        assertTrue(change.isFinishing());
        profile.pause().resume();
        waitText(profile.get(), R.id.User_mobile, newMobile);
    }

    @Test
    public void realNameFormRefusesAnEmptyNameThenVerifies() throws Exception {
        // The real-name row is checked against an account whose deposit was created and then
        // notified as paid.
        String order = AppTestSupport.post("user.deposit.create", "token", token, "payment", "alipay", "cometype", "2")
                .getString("msg");
        // The regex keeps only the out_trade_no value of the order string: a=1&out_trade_no=X7&b=2
        // gives X7.
        AppTestSupport.post("pay.notify", "paysn", order.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
        ActivityController<User_Sinxis> profile = openProfile();
        waitText(profile.get(), R.id.User_Renz, "未认证");
        profile.get().findViewById(R.id.User_Linear).performClick();
        Ren_z form = next(profile.get(), Ren_z.class);
        // The form checks the name before the id number, each with its own toast. Only a full
        // submit finishes it and starts Start_Car.
        clickForToast(form.findViewById(R.id.Rz_submit), "请输入姓名");
        ((EditText) form.findViewById(R.id.mRz_Name)).setText("王小明");
        clickForToast(form.findViewById(R.id.Rz_submit), "请输入身份证号");
        ((EditText) form.findViewById(R.id.mRz_Num)).setText("11010519491231002X");
        form.findViewById(R.id.Rz_submit).performClick();
        AppTestSupport.waitFor("Start_Car", form::isFinishing);
        assertEquals(Start_Car.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        profile.pause().resume();
        waitText(profile.get(), R.id.User_Renz, "已认证");
    }

    @Test
    public void profileThatCannotLoadEndsItsLoadingDialogAndCloses() throws Exception {
        // With the network switched off, the profile must both finish and dismiss its loading
        // dialog. The same must then happen with the network back on but no stored token.
        AppTestSupport.offline(true);
        User_Sinxis offline = Robolectric.buildActivity(User_Sinxis.class).setup().get();
        AppTestSupport.waitFor("closed offline", () -> offline.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
        AppTestSupport.offline(false);
        // commit() writes before the next screen is built, so that screen already finds no token.
        app.getSp().edit().remove("token").commit();
        User_Sinxis signedOut = Robolectric.buildActivity(User_Sinxis.class).setup().get();
        AppTestSupport.waitFor("closed signed out", () -> signedOut.isFinishing() && !ShadowDialog.getLatestDialog().isShowing());
    }

    private static String newMobile() {
        // Builds an 11-digit number from "13", a digit from 5 to 9, and eight zero-padded digits.
        // For example, nextInt(5) = 2 and nextInt(100000000) = 42 give 13700000042.
        return "13" + (5 + RND.nextInt(5)) + String.format("%08d", RND.nextInt(100000000));
    }

    private ActivityController<User_Sinxis> openProfile() {
        ActivityController<User_Sinxis> profile = Robolectric.buildActivity(User_Sinxis.class).setup();
        // Waiting for the signed-in number to appear shows the profile has loaded before a test
        // clicks on it.
        waitText(profile.get(), R.id.User_mobile, mobile);
        return profile;
    }

    /** Types into ComAdress's search box and taps the first place found, which saves it. */
    private static void pickPlace(ComAdress screen, String typed, String place) {
        ((EditText) screen.findViewById(R.id.search_txts)).setText(typed);
        ListView rows = screen.findViewById(R.id.mComListview);
        // Exactly one row is required, and that item's getCity value must be the expected place
        // before it is tapped. The tap saves the place and finishes the screen.
        AppTestSupport.waitFor("places for " + typed, () -> rows.getAdapter().getCount() == 1);
        assertEquals(place, ((SItem) rows.getAdapter().getItem(0)).getCity());
        rows.performItemClick(null, 0, 0);
        AppTestSupport.waitFor("address saved", screen::isFinishing);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reads the started intent once, without waiting, so the previous click must already have
        // started the activity. The new screen is built from that same intent, so its extras carry
        // over.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void clickForToast(View view, String toast) {
        // Counting toasts first stops an earlier toast with the same text from passing. With three
        // shown before the click, a fourth must appear, and it must carry this text.
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        AppTestSupport.waitFor("toast " + toast,
                () -> ShadowToast.shownToastCount() > shown && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitText(Activity activity, int id, String expected) {
        // Polls until the view's text equals expected; the expected text also names the wait.
        AppTestSupport.waitFor(expected, () -> expected.equals(text(activity, id)));
    }
}
