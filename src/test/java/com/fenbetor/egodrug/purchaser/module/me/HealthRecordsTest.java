/*
 * Checks the health-record screens reached from the me tab, against readings the test writes into
 * the back end for the bound card's ssid. LISTS ties each back-end table to its list activity, the
 * view holding a row's value, the text expected there, and the JSON fields that produce it.
 * reading() fills the back end, rows() and footer() read an EndlessListView through its
 * header/footer wrapper, and the tests compare what each screen shows. The second test seeds 25
 * readings per table and drives paging and pull-to-refresh, so it relies on a page size of 20.
 * Each test signs in first and is signed out after, and the back end stays up for the whole class.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import testsupport.Backend;
import testsupport.Robo;

/** The health record lists of the bound card, from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {

    /**
     * Logging out after each test means the next test's Robo.login starts from a signed-out app.
     */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }
    /**
     * Set once in backend(); reading() needs it, so it must run after the class setup.
     */
    private static BackendServer server;

    /** The tiles of HealthActivity in grid order: record table, screen, a row view, a reading of user 1's card. */
    private static final Object[][] LISTS = {
            {"blPressures", BloodPressureActivity.class, R.id.text_blood, "131/87mmHg",
                    "\"sbp\":131,\"dbp\":87,\"mean\":101,\"rate\":66"},
            {"blOxygens", BloodOxygenActivity.class, R.id.textView_percent, "93", "\"oxygen\":\"93\",\"rate\":\"81\""},
            {"blSugars", BloodSugarActivity.class, R.id.textView_tangzi, "7.4", "\"exaname\":\"餐后血糖\",\"bs\":\"7.4\""},
            {"bodyTemperatures", TemperatureActivity.class, R.id.textView_tvalue, "37.9", "\"bt\":\"37.9\""},
            {"ecgs", ElectrocarDiogramActivity.class, R.id.text_rate, "88", "\"heartRate\":\"88\""},
            {"urineSummarys", UrineroutineListActivity.class, R.id.textView_uri_result, "尿蛋白弱阳性", "\"exaresult\":\"尿蛋白弱阳性\""},
    };

    @BeforeClass
    public static void backend() {
        server = Backend.server();
    }

    /**
     * Builds one record with fixed ssid, hosid and exaresult; values must be bare comma-separated
     * "key":value pairs with no braces, because they are pasted after exadate. For blOxygens the
     * record ends "exadate":"20300101080000","oxygen":"93","rate":"81"}.
     */
    static void reading(String table, String exano, String date, String values) {
        server.addRecord(table, "{\"ssid\":\"A10000001\",\"hosid\":1001,\"exano\":\"" + exano + "\",\"exaresult\":\"正常\",\"exadate\":\""
                + date + "\"," + values + "}");
    }

    static int rows(EndlessListView list) {
        // The list's own adapter is a HeaderViewListAdapter that also counts the loading footer,
        // so the wrapped adapter gives the number of data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static String footer(EndlessListView list) {
        // The footer sits at the last position of the wrapping adapter; its text is read from the
        // second child of its first child, so it depends on that footer layout.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) ((ViewGroup) ((ViewGroup) footer).getChildAt(0)).getChildAt(1)).getText().toString();
    }

    @Test
    public void meTabOpensEachHealthListWithTheCardsReadings() throws Exception {
        for (Object[] kind : LISTS)
            reading((String) kind[0], "H-" + kind[0], "20300101080000", (String) kind[4]);
        Robo.login("13800000001", "123456");
        MainActivity main = SocialInsuranceTest.meTab();
        main.findViewById(R.id.relativeLayout_health).performClick();
        HealthActivity health = (HealthActivity) SocialInsuranceTest.follow(main);
        GridView grid = (GridView) health.findViewById(R.id.gridview_menu);
        for (int i = 0; i < LISTS.length; i++) {
            // Clicking child i opens the screen of LISTS row i, so the grid's tile order and LISTS
            // must agree.
            grid.performItemClick(grid.getChildAt(i), i, i);
            Activity screen = SocialInsuranceTest.follow(health);
            assertEquals(LISTS[i][1], screen.getClass());
            final EndlessListView list = (EndlessListView) screen.findViewById(R.id.listview);
            // Rows arrive from the back end after the screen is set up, so the test waits for the
            // first one.
            Robo.waitFor(() -> rows(list) > 0);
            View newest = list.getAdapter().getView(0, null, list);
            assertEquals(LISTS[i][3], ((TextView) newest.findViewById((Integer) LISTS[i][2])).getText().toString());
            // Only the blood sugar list has the tips button, so only that screen checks the jump
            // to TipsActivity.
            if (screen instanceof BloodSugarActivity) {
                screen.findViewById(R.id.im_view_text_xiaotes).performClick();
                assertEquals(TipsActivity.class, SocialInsuranceTest.follow(screen).getClass());
            }
        }
    }

    @Test
    public void listsPageTwentyAtATimeStopAtAShortPageAndRefreshFromTheFirst() throws Exception {
        Robo.login("13800000001", "123456");
        for (Object[] kind : LISTS) {
            for (int n = 0; n < 25; n++)
                reading((String) kind[0], "HP-" + n, String.format("201901%02d080000", n + 1), (String) kind[4]);
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) kind[1]).setup().get();
            final EndlessListView list = (EndlessListView) screen.findViewById(R.id.listview);
            Robo.waitFor(() -> rows(list) > 0);
            assertEquals(kind[0] + " first page", 20, rows(list));
            assertEquals("上拉加载更多", footer(list));

            // The list loads more only after a scroll that began with a touch, so the scroll state
            // is set before onScroll.
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            // First visible 12 plus 9 visible reaches 21, the wrapping adapter's count of 20 rows
            // plus the footer, so the end of the list is in view and the next page is asked for.
            list.onScroll(list, 12, 9, list.getAdapter().getCount());
            Robo.waitFor(() -> rows(list) > 20);
            int all = rows(list);
            // At least the 25 seeded readings; fewer than 40 because a second page holds at most
            // 20 and a short page means there is no more; the footer then reads "没有更多了".
            assertTrue(kind[0] + " second page", all >= 25 && all < 40);
            assertEquals(kind[0] + " last page", "没有更多了", footer(list));

            ((PtrFrameLayout) screen.findViewById(R.id.main_pull_refresh_view)).autoRefresh();
            // A refresh reloads from the first page and replaces the rows, so the count drops back
            // to exactly 20.
            Robo.waitFor(() -> rows(list) == 20);
            // Waiting a further 200 ms checks that no extra page gets appended after the refresh.
            Robo.settle(200);
            assertEquals(kind[0] + " refreshed", 20, rows(list));
            assertEquals("上拉加载更多", footer(list));
        }
    }
}
