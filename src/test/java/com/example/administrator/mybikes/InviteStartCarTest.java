/*
 * Robolectric tests for the invite screen and the real-name verification screen, run against the
 * server that AppTestSupport provides. setUp logs in a fresh user, and every test keeps that
 * user's token. With the token, a test reads or changes server state directly through
 * AppTestSupport.post, then checks what the UI shows against it. payDeposit and userState work
 * only through the server, while renZ fills and submits the verification form. Verification tests
 * pay the deposit first, and they assert the user status before and after submission.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.mybikes.activity.Invite_friends;
import com.example.administrator.mybikes.activity.Ren_z;
import com.example.administrator.mybikes.activity.Start_Car;
import com.example.administrator.mybikes.activity.User_info;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The personal centre's invite screen with its share menu, and real-name verification leading to Start_Car. */
@RunWith(RobolectricTestRunner.class)
public class InviteStartCarTest {
    /**
     * A fixed ID number reused by both verification tests: one test submits it through the form,
     * the other sends it straight to user.idcard.update.
     */
    private static final String ID = "11010519491231002X";
    private MyApplication app;
    private String token;

    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // newMobile returns a random number, so each test usually registers a user no other test
        // has touched.
        token = AppTestSupport.login(app, LoginTest.newMobile());
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Pays the deposit through the payment provider's notification: user state 1 -> 11. */
    private void payDeposit() throws Exception {
        String order = AppTestSupport.post("user.deposit.create", "token", token, "payment", "alipay").getString("msg");
        // The create call returns an order string in msg, and the regex keeps only the value of
        // its out_trade_no parameter, so 'a=1&out_trade_no=X9&b=2' gives 'X9'. If the parameter is
        // absent, replaceAll returns the string unchanged and the whole string goes to pay.notify.
        String sn = order.replaceAll(".*out_trade_no=([^&]*).*", "$1");
        // The notification must answer status 1; otherwise the test stops here, before any UI
        // step.
        assertEquals(1, AppTestSupport.post("pay.notify", "paysn", sn).getInt("status"));
    }

    private int userState() throws Exception {
        // Reads the state from the server rather than from the app, so UI effects are checked
        // against what the backend recorded.
        return AppTestSupport.post("user.info.get", "token", token).getJSONObject("msg").getInt("status");
    }

    private Ren_z renZ(String name, String id) {
        // setup() runs create, start and resume, so the form is on screen before its fields are
        // filled.
        Ren_z renz = Robolectric.buildActivity(Ren_z.class).setup().get();
        ((EditText) renz.findViewById(R.id.mRz_Name)).setText(name);
        ((EditText) renz.findViewById(R.id.mRz_Num)).setText(id);
        renz.findViewById(R.id.Rz_submit).performClick();
        return renz;
    }

    @Test
    public void inviteRowShowsServersTextCodeAndShareToasts() throws Exception {
        User_info info = Robolectric.buildActivity(User_info.class).setup().get();
        ListView list = (ListView) info.findViewById(R.id.User_list);
        // The list fills asynchronously, and row 1 holds the invite button, so the test waits
        // until both rows exist before asking the adapter for it.
        AppTestSupport.waitFor("user row", () -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(1, null, list).findViewById(R.id.invite_friends).performClick();
        // The click only records a start request, so the activity is built from the intent that
        // started() pulls off the queue.
        Invite_friends invite = Robolectric.buildActivity(Invite_friends.class, LoginTest.started(Invite_friends.class)).setup().get();
        JSONObject share = AppTestSupport.post("user.share", "token", token);
        // The test fetches the same share data and waits until the screen's text equals it, which
        // shows the screen's own request has completed.
        AppTestSupport.waitFor("share text", () -> text(invite, R.id.invite_txt).equals(share.getString("txt")));
        assertEquals("邀请码：" + share.getString("code"), text(invite, R.id.invite_code));
        // Guards against a vacuous pass: with an empty code the label would still equal the prefix
        // alone.
        assertFalse(share.getString("code").isEmpty());

        invite.findViewById(R.id.invite_share).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Each pair is a view id name in the share popup and the toast that item must show while
        // no client is installed. The first two items share one message; the other three show the
        // share library's error.
        String[][] expected = {{"sha_weixinhaoyou", "您还未安装微信客户端"}, {"sha_pengouquan", "您还未安装微信客户端"},
                {"sha_qqhaoyou", "分享失败\njava.lang.Throwable: QQ client not installed"},
                {"sha_qqkongjian", "分享失败\njava.lang.Throwable: QZone client not installed"},
                {"sha_weibo", "分享失败\njava.lang.Throwable: SinaWeibo client not installed"}};
        for (String[] e : expected) {
            // Reset so a toast left by the previous item cannot satisfy this item's wait.
            ShadowToast.reset();
            // Ids are looked up by name at run time so the table can hold plain strings. An
            // unknown name gives 0, no view is found, and the click fails.
            menu.getContentView().findViewById(app.getResources().getIdentifier(e[0], "id", app.getPackageName())).performClick();
            AppTestSupport.waitFor(e[0], () -> e[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing the package in the shadow package manager changes this one item from the
        // not-installed failure to a success toast. The previous toast was a failure, so the wait
        // below cannot pass early.
        shadowOf(app.getPackageManager()).installPackage(qq);
        menu.getContentView().findViewById(R.id.sha_qqhaoyou).performClick();
        AppTestSupport.waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void realNameSubmitOpensStartCarWhichReturnsHome() throws Exception {
        payDeposit();
        assertEquals(11, userState());
        Ren_z renz = renZ("张三", ID);
        // The Start_Car intent appears only after the server accepts the submission, so finishing
        // and the new state are checked after it.
        Intent start = LoginTest.started(Start_Car.class);
        assertTrue(renz.isFinishing());
        assertEquals(99, userState());

        Start_Car car = Robolectric.buildActivity(Start_Car.class, start).setup().get();
        car.findViewById(R.id.start_go).performClick();
        Intent home = LoginTest.started(MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes the return home remove the screens stacked above
        // MainActivity.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(car.isFinishing());
    }

    @Test
    public void verifiedUserGetsNextStepWithoutSubmitting() throws Exception {
        payDeposit();
        // The name is set straight on the server, so the form opens for a user who is already
        // verified.
        AppTestSupport.post("user.idcard.update", "token", token, "fullname", "李四", "idcard", ID);
        Ren_z renz = Robolectric.buildActivity(Ren_z.class).setup().get();
        // The submit button's label changes once the screen has learned the user is verified, and
        // the Next view becomes visible.
        AppTestSupport.waitFor("next step", () -> text(renz, R.id.Rz_submit).equals("下一步"));
        assertTrue(renz.findViewById(R.id.Next).isShown());
        // In this state the same button leads to Start_Car and closes the form.
        renz.findViewById(R.id.Rz_submit).performClick();
        LoginTest.started(Start_Car.class);
        assertTrue(renz.isFinishing());
    }
}
