/*
 * Drives the search screen MSearch through Robolectric to check two things it keeps between
 * visits: the history of picked places and whether the address block is folded. It also parses
 * PayResult strings directly. setUp puts the application at a fixed map centre and city before any
 * screen opens, and settle runs after each test. Every check builds a new MSearch through open(),
 * so the history and the fold flag are read back from a new activity instance each time.
 */
package com.example.administrator.mybikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.example.administrator.mybikes.ZFB.PayResult;
import com.example.administrator.mybikes.activity.MSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's own added parts that jobs branch on and no other test passes through: search history, the fold flag, PayResult. */
@RunWith(RobolectricTestRunner.class)
public class OwnPartsTest {
    private MyApplication app;

    @Before
    public void setUp() {
        AppTestSupport.server();
        // Each test starts from the same map centre and city on the application object, set before
        // any MSearch is built.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setCenter(new LatLng(39.92235, 116.380338));
        app.setCity("北京市");
    }

    @After
    public void settle() {
        AppTestSupport.settle();
    }

    /**
     * Three visits to MSearch. The first picks a suggestion, the second picks the same place again
     * from the history, and the third checks that the history still has one row. So a place picked
     * twice is listed once, and clearing the history lasts into a new visit.
     */
    @Test
    public void searchHistoryListsAPickedPlaceOnceAndClearEmptiesIt() throws Exception {
        MSearch search = open();
        ((EditText) search.findViewById(R.id.search_txt)).setText("西"); // typed on before its places answer
        ((EditText) search.findViewById(R.id.search_txt)).setText("西四");
        // The box went from "西" to "西四", so waiting for exactly one row means the list settled on
        // the later query's answer.
        ListView rows = search.findViewById(R.id.searlist);
        AppTestSupport.waitFor("suggestion", () -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        assertEquals(39.9241, shadowOf(search).getResultIntent().getDoubleExtra("lati", 0), 1e-9);

        search = open();
        ListView history = search.findViewById(R.id.searlist);
        assertEquals(1, history.getAdapter().getCount());
        history.performItemClick(null, 0, 0);
        assertEquals(116.3735, shadowOf(search).getResultIntent().getDoubleExtra("lon", 0), 1e-9);

        AppTestSupport.offline(true); // the hot keywords never answer
        search = open();
        ListView shown = search.findViewById(R.id.searlist);
        EditText box = search.findViewById(R.id.search_txt);
        box.setText("西");
        // Five suggestions for "西" show the list has left the history view before the box is
        // emptied again.
        AppTestSupport.waitFor("suggestions", () -> shown.getAdapter().getCount() == 5);
        box.setText(""); // back to the history
        // The same ListView switches back to history rows once the box is empty. The row's name
        // and address are those of the place picked on the first visit.
        history = shown;
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("西四路口", ((TextView) row.findViewById(R.id.sitem_name)).getText().toString());
        assertEquals("北京市西城区西四北大街1号", ((TextView) row.findViewById(R.id.sitem_address)).getText().toString());
        TextView clear = search.findViewById(R.id.tv_clear);
        clear.performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.GONE, clear.getVisibility());
        // A new instance also opens with no history, so the clear is stored beyond the activity
        // and not only in its adapter.
        assertEquals(0, ((ListView) open().findViewById(R.id.searlist)).getAdapter().getCount());
    }

    /**
     * mCkqb folds the address block. Emptying the search box, which brings the history back, must
     * leave it folded, and a new visit must open it folded. mRdsu unfolds it, and it stays
     * unfolded for later visits too.
     */
    @Test
    public void searchKeepsTheAddressBlockFoldedAcrossEditsAndVisits() {
        MSearch search = open();
        View block = search.findViewById(R.id.mRdLinr);
        assertEquals(View.VISIBLE, block.getVisibility());
        search.findViewById(R.id.mCkqb).performClick();
        EditText box = search.findViewById(R.id.search_txt);
        box.setText("西");
        box.setText("");
        assertEquals(View.GONE, block.getVisibility());

        search = open();
        assertEquals(View.GONE, search.findViewById(R.id.mRdLinr).getVisibility());
        search.findViewById(R.id.mRdsu).performClick();
        assertEquals(View.VISIBLE, open().findViewById(R.id.mRdLinr).getVisibility());
    }

    /**
     * Each field is read from between its braces. The result keeps its nested inner braces intact,
     * the status is found even when it comes last, and null or empty input yields a null status.
     */
    @Test
    public void payResultReadsAlipaysStatusWhereverItStands() {
        PayResult paid = new PayResult("resultStatus={9000};memo={处理成功};result={{\"alipay_trade_app_pay_response\":"
                + "{\"code\":\"10000\"},\"sign\":\"s\"}}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"},\"sign\":\"s\"}", paid.getResult());
        assertEquals("8000", new PayResult("memo={};result={};resultStatus={8000}").getResultStatus());
        assertNull(new PayResult(null).getResultStatus());
        assertNull(new PayResult("").getResultStatus());
    }

    /**
     * Each call builds a new MSearch and runs it through setup(), so anything seen across calls
     * comes from outside the activity.
     */
    private static MSearch open() {
        return Robolectric.buildActivity(MSearch.class).setup().get();
    }
}
