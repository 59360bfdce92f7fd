/*
 * Drives the article, activity, message, credit and points screens under Robolectric against the
 * in-process server. Each test seeds data through the same form endpoints the app calls, then
 * compares what the screens show with what the server answers. A test stores a token with use() or
 * runs with none, opens a screen and idles the main looper until the list fills. It then pulls,
 * taps or cuts the network and checks the result. The rider account is built on first use and kept
 * in a static field for later tests. After each test, settle() waits until none of the app's work
 * is still running, so a late reply cannot land in the next test.
 */
package com.example.administrator.mybikes;

import static com.example.administrator.mybikes.AppTestSupport.offline;
import static com.example.administrator.mybikes.AppTestSupport.post;
import static com.example.administrator.mybikes.AppTestSupport.server;
import static com.example.administrator.mybikes.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.administrator.mybikes.activity.AfficheActivity1;
import com.example.administrator.mybikes.activity.AfficheActivity2;
import com.example.administrator.mybikes.activity.Credit_score;
import com.example.administrator.mybikes.activity.FmActivity;
import com.example.administrator.mybikes.activity.My_Jifen;
import com.example.administrator.mybikes.activity.My_news;
import com.example.administrator.mybikes.activity.Person;
import com.example.administrator.mybikes.activity.ScoreActivity;
import com.example.administrator.mybikes.activity.Service_list;
import com.example.administrator.mybikes.activity.Set_up;
import com.example.administrator.mybikes.activity.UserHelp_Activity;
import com.example.administrator.mybikes.activity.User_guide;
import com.example.administrator.mybikes.util.ArcProgressbar;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Articles, activities, messages, credit and points screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    /** A verified user with 10 finished rides: 12 notices, 11 credit records, 10 point records. */
    private static String rider;
    private MyApplication app;

    @Before
    public void setUp() {
        // Starts the server and points the proxy properties at it before any screen exists, so
        // every HTTP call of the app reaches it.
        server();
        app = (MyApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after every test so the next one starts with nothing of this one in flight.
     */
    @After
    public void settle() {
        AppTestSupport.settle();
    }

    @Test
    public void loggedOutPersonalCentreListsHelpArticles() throws Exception {
        // The expected rows come from the server first. The list holds one entry more than the
        // articles, so the first article sits at position 1.
        JSONArray items = post("article.help.login").getJSONArray("items");
        Person person = open(Person.class);
        ListView list = (ListView) person.findViewById(R.id.Per_list);
        waitFor("help articles", () -> list.getAdapter().getCount() == items.length() + 1);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(items.getJSONObject(0).getString("title"), text(row, R.id.pe_title));
        assertEquals(items.getJSONObject(0).getString("content"), text(row, R.id.pe_txt));
        // While logged out, the screen must stay open.
        assertFalse(person.isFinishing());
    }

    @Test
    public void loggedOutHomeHelpPagersShowHelpAndLoginArticles() throws Exception {
        JSONObject help = post("article.help.list", "token", "");
        // Granted before open(), because setup() creates and resumes the home screen in one step.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(MainActivity.class);
        String banner = help.getJSONArray("topads").getJSONObject(0).getString("title");
        // The banner shows the first top ad's title once the help answer has been applied.
        waitFor("help articles", () -> text(main, R.id.mTopText).equals(banner));
        // main_diaog opens the pager on the help items; open then switches it to the login
        // articles.
        main.findViewById(R.id.main_diaog).performClick();
        assertPages(main, help.getJSONArray("items"));
        main.findViewById(R.id.open).performClick();
        assertPages(main, help.getJSONArray("logins"));
    }

    @Test
    public void guideListOpensTappedArticle() throws Exception {
        use(newUser());
        // Expects the fixed screen title, not the article's own.
        openArticle(User_guide.class, R.id.guide_listview, "article.guide.list", "用户指南");
    }

    @Test
    public void serviceListOpensTappedArticle() throws Exception {
        use(newUser());
        openArticle(Service_list.class, R.id.server_listview, "article.service.list", "客户服务");
    }

    @Test
    public void settingsListOpensTappedArticleUnderItsTitle() throws Exception {
        use(newUser());
        // null: the opened page must carry the tapped article's own title.
        openArticle(Set_up.class, R.id.set_listview, "article.ucenter.list", null);
    }

    @Test
    public void activityListOpensActivityPageWithItsTitle() throws Exception {
        JSONArray items = post("article.activity.list", "token", "").getJSONArray("items");
        AfficheActivity1 list = open(AfficheActivity1.class);
        ListView rows = (ListView) list.findViewById(R.id.mAff_listview);
        waitFor("activities", () -> rows.getAdapter().getCount() == items.length());
        // Taps position 1, the second activity. The page it starts is checked against the detail
        // the server returns for that activity's act_id.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        AfficheActivity2 page = next(list, AfficheActivity2.class);
        JSONObject info = post("article.activity.info", "token", "", "act_id", items.getJSONObject(1).getString("act_id"))
                .getJSONObject("info");
        TextView title = (TextView) page.findViewById(R.id.mTitles1);
        waitFor("activity title", () -> title.getText().toString().equals(info.getString("share_title")));
        assertEquals(info.getString("web_url"), shadowOf((WebView) page.findViewById(R.id.mWebview)).getLastLoadedUrl());
    }

    @Test
    public void messagesPageAndTapMarksOneRead() throws Exception {
        // The rider has 12 notices, so the list fills as a page of 10 and then 2 more.
        use(rider());
        My_news news = open(My_news.class);
        ListView list = (ListView) news.findViewById(R.id.news_listview);
        waitFor("first page of messages", () -> list.getAdapter().getCount() == 10);
        // The pull-up while offline must still end its indicator. Back online, the next pull-up
        // must bring exactly 12 rows, so the failed attempt neither added rows nor moved the page
        // on.
        offline(true);
        pullUntilEnded(news, R.id.news_ScrollView, true);
        offline(false);
        pull(news, R.id.news_ScrollView, true);
        waitFor("second page of messages", () -> list.getAdapter().getCount() == 12);
        // A pull-down reloads page 1 and replaces the 12 rows with 10 instead of adding to them.
        pull(news, R.id.news_ScrollView, false);
        waitFor("first page again", () -> list.getAdapter().getCount() == 10);
        // Paging after the reload starts again from page 2.
        pull(news, R.id.news_ScrollView, true);
        waitFor("second page after the reload", () -> list.getAdapter().getCount() == 12);
        View row = list.getAdapter().getView(0, null, list);
        View dot = row.findViewById(R.id.mBjs);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // The tap must hide the dot on that same row view and mark the notice read on the server.
        list.performItemClick(row, 0, 0);
        waitFor("unread dot hidden", () -> dot.getVisibility() == View.GONE);
        JSONObject first = post("user.notice.list", "token", rider, "page", "1").getJSONArray("items").getJSONObject(0);
        assertEquals(1, first.getInt("is_read"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.show_Notice).getVisibility());
        View other = list.getAdapter().getView(1, null, list);
        list.performItemClick(other, 1, 1);
        waitFor("second dot hidden", () -> other.findViewById(R.id.mBjs).getVisibility() == View.GONE);
        // After the second tap, a freshly built row 0 still has no dot, so marking one notice does
        // not undo another.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.mBjs).getVisibility());
    }

    @Test
    public void creditHomeShowsDialAndCardsThatOpenTheirPages() throws Exception {
        // A fresh user starts at a credit of 100.
        use(newUser());
        ScoreActivity score = open(ScoreActivity.class);
        waitFor("credit", () -> text(score, R.id.mCount).equals("100"));
        assertEquals(38, dial(score));
        assertEquals("信用分: 100", text(score, R.id.mScore_add));
        // Only the shape of the date is checked: any year and month, day 01.
        assertTrue(text(score, R.id.mScore_addtime).matches("评估时间: \\d{4}-\\d{2}-01"));
        assertEquals("扣分记录", text(score, R.id.mScore_txt1));
        // The rule's title and link come from the server's credit home answer for the same token.
        JSONObject rule = post("user.credit.home", "token", app.getSp().getString("token", "")).getJSONObject("rule");
        assertEquals(rule.getString("title"), text(score, R.id.mScore_txt));
        // Each of the three controls must start its own screen; next() checks the intent's target
        // and opens it.
        score.findViewById(R.id.mGuize).performClick();
        UserHelp_Activity help = next(score, UserHelp_Activity.class);
        assertEquals("规则解读", text(help, R.id.userH_title));
        assertEquals(rule.getString("linkurl"), shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        score.findViewById(R.id.mScore_Go_list).performClick();
        next(score, Credit_score.class);
        score.findViewById(R.id.mGofm).performClick();
        next(score, FmActivity.class);
    }

    @Test
    public void creditListFillsAndPages() throws Exception {
        use(rider());
        Credit_score credit = open(Credit_score.class);
        ListView list = (ListView) credit.findViewById(R.id.socre_listview);
        // The rider's 11 credit records arrive as 10 and then 1.
        waitFor("first page of credit", () -> list.getAdapter().getCount() == 10);
        offline(true);
        pullUntilEnded(credit, R.id.socre_ScrollView, true);
        offline(false);
        pull(credit, R.id.socre_ScrollView, true);
        waitFor("second page of credit", () -> list.getAdapter().getCount() == 11);
        View last = list.getAdapter().getView(10, null, list);
        // The registration grant of 100 comes last, after the ten +1 records.
        assertEquals("注册赠送信用分", text(last, R.id.title));
        assertEquals("+100", text(last, R.id.point));
        assertEquals("+1", text(list.getAdapter().getView(0, null, list), R.id.point));
    }

    @Test
    public void deductionsFillPageAndLowerTheDial() throws Exception {
        // A fresh user, so every deduction comes from the loop below.
        String token = newUser();
        deposit(token);
        // The rule is set to 0 only for the appointments and put back in finally, so a failed
        // appointment cannot leave later tests with the changed rule.
        server().setRule("appoint_seconds", 0);
        try {
            // Eleven appointments give a full page of 10 deductions plus 1.
            for (int i = 0; i < 11; i++) {
                anyBike("bike.appoint", token);
            }
        } finally {
            server().setRule("appoint_seconds", 300);
        }
        use(token);
        FmActivity fm = open(FmActivity.class);
        ListView list = (ListView) fm.findViewById(R.id.mFm_listview);
        waitFor("first page of deductions", () -> list.getAdapter().getCount() == 10);
        assertEquals(View.GONE, fm.findViewById(R.id.mFm_wu).getVisibility());
        assertEquals("-2", text(list.getAdapter().getView(0, null, list), R.id.point));
        offline(true);
        pullUntilEnded(fm, R.id.mFm_ScrollView, true);
        offline(false);
        pull(fm, R.id.mFm_ScrollView, true);
        waitFor("second page of deductions", () -> list.getAdapter().getCount() == 11);
        pull(fm, R.id.mFm_ScrollView, false);
        waitFor("first page again", () -> list.getAdapter().getCount() == 10);
        pull(fm, R.id.mFm_ScrollView, true);
        waitFor("second page after the reload", () -> list.getAdapter().getCount() == 11);
        // 78 is 100 less 22, which the eleven deductions give at the -2 shown on the first row.
        ScoreActivity score = open(ScoreActivity.class);
        waitFor("lowered credit", () -> text(score, R.id.mCount).equals("78"));
        assertEquals(20, dial(score));
    }

    @Test
    public void pointsFillAndPageWithoutRepeats() throws Exception {
        use(rider());
        My_Jifen points = open(My_Jifen.class);
        ListView list = (ListView) points.findViewById(R.id.jifen_listview);
        // The rider's ten point records arrive as 6 on the first page and 4 on the second.
        waitFor("first page of points", () -> list.getAdapter().getCount() == 6);
        offline(true);
        pullUntilEnded(points, R.id.jifen_ScrollView, true);
        offline(false);
        // An unknown token causes a second failed pull. Its indicator must end, and the next valid
        // pull must still bring exactly the second page.
        use("expired");
        pullUntilEnded(points, R.id.jifen_ScrollView, true);
        use(rider());
        pull(points, R.id.jifen_ScrollView, true);
        waitFor("second page of points", () -> list.getAdapter().getCount() == 10);
        // A third pull gets an empty page. Its indicator must start and end, and the 10 rows stay
        // as they are.
        pull(points, R.id.jifen_ScrollView, true);
        PullToRefreshScrollView pull = (PullToRefreshScrollView) points.findViewById(R.id.jifen_ScrollView);
        assertTrue(pull.isRefreshing());
        waitFor("empty third page", () -> !pull.isRefreshing());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("+5", text(list.getAdapter().getView(9, null, list), R.id.point));
    }

    @Test
    public void emptyDeductionAndPointListsShowTheirNotices() throws Exception {
        // A fresh user has neither deductions nor points, so each screen must show its empty
        // notice and hide its list.
        use(newUser());
        FmActivity fm = open(FmActivity.class);
        waitFor("no deductions", () -> fm.findViewById(R.id.mFm_wu).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fm.findViewById(R.id.mFm_ScrollView).getVisibility());
        My_Jifen points = open(My_Jifen.class);
        waitFor("no points", () -> points.findViewById(R.id.jifen_no).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, points.findViewById(R.id.jifen_ScrollView).getVisibility());
    }

    @Test
    public void listScreensEndTheirLoadingWhenTheNetworkFailsOrTheReplyIsUnreadable() throws Exception {
        use(rider());
        AfficheActivity1 activities = open(AfficheActivity1.class);
        ListView rows = (ListView) activities.findViewById(R.id.mAff_listview);
        // The activity list fills while online, so the later unreadable reload has rows it can be
        // seen to clear.
        waitFor("activities", () -> rows.getCount() == 3);
        offline(true);
        for (Class<? extends Activity> screen : Arrays.asList(Credit_score.class, My_Jifen.class, FmActivity.class, My_news.class)) {
            Activity list = open(screen);
            // The latest dialog is captured right after open(), so the wait tracks this screen's
            // own loading dialog until the failed request closes it.
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(screen.getSimpleName() + " loading closed", () -> !loading.isShowing());
            // the two that reload on a pull-down end its indicator too
            int reload = list instanceof FmActivity ? R.id.mFm_ScrollView : list instanceof My_news ? R.id.news_ScrollView : 0;
            if (reload != 0) {
                pullUntilEnded(list, reload, false);
            }
        }
        // The activity list opened before the cut must also end both a failed pull-down and a
        // failed pull-up.
        pullUntilEnded(activities, R.id.mAff_ScrollView, false);
        pullUntilEnded(activities, R.id.mAff_ScrollView, true);
        // an answer that is not JSON, as a captive portal gives
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", exchange -> {
            // 13 is the byte length of the body written next, so the reply arrives complete.
            exchange.sendResponseHeaders(200, 13);
            exchange.getResponseBody().write("<html></html>".getBytes());
            exchange.close();
        });
        portal.start();
        // Only the proxy port changes, so the app's requests now reach this server and get HTML
        // instead of JSON.
        System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
        try {
            open(My_news.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor("messages loading closed", () -> !loading.isShowing());
            pullUntilEnded(activities, R.id.mAff_ScrollView, true);
            pullUntilEnded(activities, R.id.mAff_ScrollView, false);
            // The pull-down answered with HTML leaves the activity list empty.
            assertEquals(0, rows.getCount());
        } finally {
            // Restores the proxy port to the test server even when an assertion fails, so later
            // tests reach it again.
            portal.stop(0);
            offline(false);
        }
    }

    /** Opens the list screen, taps its second article and checks the page it opens. */
    private void openArticle(Class<? extends Activity> screen, int listId, String endpoint, String title) throws Exception {
        // The server's answer gives the article expected at position 1.
        JSONObject item = post(endpoint, "token", app.getSp().getString("token", ""), "istop", "0").getJSONArray("items").getJSONObject(1);
        Activity activity = open(screen);
        ListView list = (ListView) activity.findViewById(listId);
        // Two rows are enough to reach position 1.
        waitFor(endpoint, () -> list.getAdapter().getCount() > 1);
        assertEquals(item.getString("title"), text(list.getAdapter().getView(1, null, list), R.id.guide_title));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        UserHelp_Activity help = next(activity, UserHelp_Activity.class);
        assertEquals(title == null ? item.getString("title") : title, text(help, R.id.userH_title));
        assertEquals(item.getString("linkurl"), shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** The pages of the help pager the home screen just opened: one web page per article, five at most. */
    @SuppressWarnings("unchecked")
    private static void assertPages(MainActivity main, JSONArray articles) throws Exception {
        Field field = MainActivity.class.getDeclaredField("views");
        field.setAccessible(true);
        List<View> pages = (List<View>) field.get(main);
        // At most five pages: 7 articles give 5 pages, 3 give 3.
        assertEquals(Math.min(5, articles.length()), pages.size());
        for (int i = 0; i < pages.size(); i++) {
            WebView page = (WebView) pages.get(i).findViewById(R.id.web_view);
            assertEquals(articles.getJSONObject(i).getString("linkurl"), shadowOf(page).getLastLoadedUrl());
        }
    }

    /** Drags the pull-to-refresh view up from its bottom, or down from its top, as a finger would. */
    private static void pull(Activity activity, int id, boolean up) {
        PullToRefreshScrollView view = (PullToRefreshScrollView) activity.findViewById(id);
        ScrollView scroll = view.getRefreshableView();
        // The inner scroll is placed at the edge the drag starts from, the bottom for up and the
        // top for down, so the drag is taken as a pull.
        scroll.scrollTo(0, up ? scroll.getChildAt(0).getHeight() : 0);
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px inside the edge and moves 20 px per step. Forty moves cover 800
        // px, for example up from y = h-10 to h-810.
        float x = view.getWidth() / 2f, y = up ? view.getHeight() - 10 : 10, step = up ? -20 : 20;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 41, MotionEvent.ACTION_UP, x, y + step * 40, 0));
    }

    /** Pulls as {@link #pull} does and waits until the view's refresh indicator has ended. */
    static void pullUntilEnded(Activity activity, int id, boolean up) {
        PullToRefreshScrollView view = (PullToRefreshScrollView) activity.findViewById(id);
        pull(activity, id, up);
        // Checked right after the drag, so a pull that never started a refresh fails here instead
        // of passing the wait at once.
        assertTrue(view.isRefreshing());
        waitFor("refresh indicator ended", () -> !view.isRefreshing());
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() takes the screen through create, start and resume, so its first request is
        // already sent on return.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Reads the intent the screen started and checks its target class, then builds that screen
        // from the same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Object parent, int id) {
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static int dial(Activity score) throws Exception {
        // progress is private, so the dial's value is read by reflection.
        Field progress = ArcProgressbar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getInt(score.findViewById(R.id.mScore_kd));
    }

    private void use(String token) {
        // Writes the same token and login flag that AppTestSupport.login stores.
        app.getSp().edit().putString("token", token).putBoolean("ischeckd", true).commit();
    }

    private static String newUser() throws Exception {
        // 186 plus eight zero-padded digits gives 11 digits, for example 42 gives 18600000042. The
        // login uses the code the server recorded for that number.
        String mobile = "186" + String.format("%08d", new Random().nextInt(100000000));
        post("sms.send", "mobile", mobile, "cometype", "2");
        return post("user.login", "mobile", mobile, "vercode", server().smsCode(mobile), "cometype", "2")
                .getJSONObject("userinfo").getString("token");
    }

    /** Pays the deposit as the payment provider would confirm it. */
    private static void deposit(String token) throws Exception {
        // The msg holds out_trade_no=<sn>&...; the regex keeps the text between = and the first &,
        // so out_trade_no=AB12&x=1 gives AB12.
        String order = post("user.deposit.create", "token", token, "payment", "alipay", "cometype", "2").getString("msg");
        post("pay.notify", "paysn", order.replaceAll("^out_trade_no=([^&]+).*$", "$1"));
    }

    /** Calls a bike endpoint on the first seeded bike that accepts it and answers that bike's number. */
    private static String anyBike(String endpoint, String token) throws Exception {
        // Tries the seeded numbers in order and returns the first one whose answer has status 1.
        for (int bike = 10010001; bike <= 10010010; bike++) {
            if (post(endpoint, "token", token, "number", String.valueOf(bike)).getInt("status") == 1) {
                return String.valueOf(bike);
            }
        }
        throw new AssertionError(endpoint + " refused on every bike");
    }

    /**
     * synchronized, so only one build runs and every later call gets the cached token.
     */
    private static synchronized String rider() throws Exception {
        if (rider == null) {
            String token = newUser();
            deposit(token);
            // The identity update must succeed, with status 1.
            assertEquals(1, post("user.idcard.update", "token", token, "fullname", "张三", "idcard", "11010519491231002X").getInt("status"));
            // Each ride opens the first bike that accepts and closes that same bike, giving ten
            // finished rides.
            for (int ride = 0; ride < 10; ride++) {
                post("bike.close", "number", anyBike("bike.open", token));
            }
            rider = token;
        }
        return rider;
    }
}
