/*
 * Robolectric tests for SMS login, its failures and logout, run against the server that
 * AppTestSupport.server starts in setUp. The other test classes share the package-level helpers
 * newMobile, started and home. newMobile gives a fresh account number, started pulls one
 * activity's intent out of the shadow application's start queue, and home opens MainActivity with
 * permissions, battery settings and a GPS fix already in place. signIn first requests a code, then
 * types the code the server recorded for that number, so login only works after the request. Login
 * state is read back through the preferences keys ischeckd and token.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.administrator.mybikes.activity.Login;
import com.example.administrator.mybikes.activity.Person;
import com.example.administrator.mybikes.activity.Set_up;
import com.example.administrator.mybikes.activity.User_info;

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

import java.util.Random;

/** SMS login from the home screen's unlock popup and from Person, its failures, and logout in Set_up. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    private MyApplication mapp;

    @Before
    public void setUp() {
        // Called before any activity is built, so the server exists when the app's first requests
        // go out.
        AppTestSupport.server();
        app = RuntimeEnvironment.getApplication();
        mapp = (MyApplication) app;
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    static String newMobile() {
        // '1370' plus a zero-padded number below 10,000,000 gives 11 digits; for example, 42
        // becomes 13700000042. The number is random, so repeats are rare but possible.
        return "1370" + String.format("%07d", new Random().nextInt(10000000));
    }

    /** Waits for the next started activity of class c, skipping others. */
    static Intent started(Class<?> c) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the match back.
        Intent[] found = new Intent[1];
        AppTestSupport.waitFor(c.getSimpleName(), () -> {
            // Each poll drains the queue, so intents for other classes are consumed and lost. A
            // caller needing two different activities must ask for them in the order they were
            // started.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents without an explicit component are skipped, as are those whose component
                // names another class.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static ActivityController<MainActivity> home(Application app) {
        // Grants the location and camera permissions and exempts the app from battery
        // optimisation, so these checks already pass when MainActivity starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // A fix with 10 m accuracy stamped with the current time, so it counts as recent when the
        // activity asks for a position.
        l.setLatitude(39.92235); l.setLongitude(116.380338); l.setAccuracy(10); l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Simulated before the activity is built, so a position already exists when MainActivity
        // starts listening.
        shadowOf(lm).simulateLocation(l);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void type(Login login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private static void requestCode(Login login, String mobile) {
        type(login, R.id.login_phone, mobile);
        login.findViewById(R.id.login_sms).performClick();
        // The success toast means the server accepted the request, so a code exists for the number
        // when signIn reads it.
        AppTestSupport.waitFor("sms sent", () -> "验证码发送成功,注意查看手机短信".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Types the number, asks for the code, types what the SMS stand-in sent and submits. */
    private static void signIn(Login login, String mobile) {
        requestCode(login, mobile);
        // smsCode gives the code the server recorded for this mobile; a number that was never
        // requested yields null, as the wrong-code test checks.
        type(login, R.id.login_code, AppTestSupport.server().smsCode(mobile));
        login.findViewById(R.id.login_submit).performClick();
        // Login finishing marks a successful sign-in; a rejected code keeps it open.
        AppTestSupport.waitFor("login", login::isFinishing);
    }

    @Test
    public void unlockPopupLoginMakesHomeScreenLoggedIn() {
        ActivityController<MainActivity> ctl = home(app);
        MainActivity main = ctl.get();
        // While logged out, the unlock button shows a popup; its login entry dismisses the popup
        // and starts Login.
        main.findViewById(R.id.open).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.logins).performClick();
        assertFalse(popup.isShowing());
        // Pausing and later resuming MainActivity mirrors leaving for Login and coming back, so
        // the resume path sees the new login.
        ctl.pause();
        String mobile = newMobile();
        signIn(Robolectric.buildActivity(Login.class, started(Login.class)).setup().get(), mobile);
        // A successful login stores ischeckd as true in the app's preferences.
        assertTrue(mapp.getSp().getBoolean("ischeckd", false));
        ctl.resume();

        // Logged in: the service menu replaces the logged-out popup, and the person icon opens User_info.
        main.findViewById(R.id.main_diaog).performClick();
        // The test finds No_lock in the newest popup to tell the logged-in menu from the
        // logged-out one.
        assertNotNull(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.No_lock));
        main.findViewById(R.id.main_set).performClick();
        User_info info = Robolectric.buildActivity(User_info.class, started(User_info.class)).setup().get();
        TextView phone = (TextView) info.findViewById(R.id.user_phone);
        // The phone field fills asynchronously and must show the same number that just logged in.
        AppTestSupport.waitFor("user info", () -> phone.getText().toString().equals(mobile));
        assertFalse(info.isFinishing());
    }

    @Test
    public void personClosesAfterLogin() {
        ActivityController<Person> ctl = Robolectric.buildActivity(Person.class).setup();
        // The load button starts Login. After login, the resumed Person finishes itself.
        ctl.get().findViewById(R.id.load).performClick();
        ctl.pause();
        signIn(Robolectric.buildActivity(Login.class, started(Login.class)).setup().get(), newMobile());
        ctl.resume();
        assertTrue(ctl.get().isFinishing());
    }

    @Test
    public void wrongCodeShowsServerMsgAndInvalidNumberSendsNothing() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // Ten digits starting with 12 are rejected locally: a toast appears, the button stays
        // enabled, and the server records no code.
        String bad = "1237654321";
        type(login, R.id.login_phone, bad);
        login.findViewById(R.id.login_sms).performClick();
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_sms).isEnabled());
        assertNull(AppTestSupport.server().smsCode(bad));

        String mobile = newMobile();
        requestCode(login, mobile);
        // A successfully requested code disables the request button.
        assertFalse(login.findViewById(R.id.login_sms).isEnabled());
        String code = AppTestSupport.server().smsCode(mobile);
        // Dropping the first digit leaves the code one character short, which keeps submit
        // disabled.
        type(login, R.id.login_code, code.substring(1));
        assertFalse(login.findViewById(R.id.login_submit).isEnabled());
        // This gives a value that always differs from the real code: 1111 if the code is 0000,
        // otherwise 0000.
        type(login, R.id.login_code, code.equals("0000") ? "1111" : "0000");
        login.findViewById(R.id.login_submit).performClick();
        // The error toast comes back from the server's answer, so the test waits for it instead of
        // asserting right away.
        AppTestSupport.waitFor("msg", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A failed login stores neither the logged-in flag nor a token.
        assertFalse(mapp.getSp().getBoolean("ischeckd", false));
        assertNull(mapp.getSp().getString("token", null));
    }

    @Test
    public void logoutOpensPersonAndLocksUserInfo() throws Exception {
        // Logs in through AppTestSupport alone, without the Login screen.
        AppTestSupport.login(mapp, newMobile());
        Set_up setUp = Robolectric.buildActivity(Set_up.class).setup().get();
        setUp.findViewById(R.id.edit_login).performClick();
        // Confirming the dialog performs the logout, and the toast and finishing follow at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(setUp.isFinishing());
        assertNull(mapp.getSp().getString("token", null));
        // Logout starts Person, which stays open because no one is logged in.
        Person person = Robolectric.buildActivity(Person.class, started(Person.class)).setup().get();
        assertFalse(person.isFinishing());

        MainActivity main = home(app).get();
        // The person icon on the home screen now leads to Person, not User_info.
        main.findViewById(R.id.main_set).performClick();
        started(Person.class);
        // With no token, User_info opened directly closes itself during setup.
        assertTrue(Robolectric.buildActivity(User_info.class).setup().get().isFinishing());
    }
}
