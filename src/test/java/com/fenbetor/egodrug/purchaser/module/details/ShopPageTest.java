/*
 * Robolectric tests of ShopDetailActivity and the shop page on the home tab. The first opens a
 * shop from the nearby tab and checks its details, medicines and coupons, including taking a
 * coupon twice. It also checks reviews, qualifications and the medicines screen narrowed by class.
 * The second adds 21 reviews and drives EndlessListView through scrollToEnd to check paging and
 * the bad-review filter. The third changes UserSession's main store while on another tab and
 * expects the home tab's store page to follow it. Each test adds its records to the shared back
 * end before the screens that read them are started.
 */
package com.fenbetor.egodrug.purchaser.module.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenbetor.android.widget.listview.EndlessListView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.search.MedicineTypeFilterSearchActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class ShopPageTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** The session and its main store are kept process-wide: each test ends signed out, without one. */
    @After
    public void signedOutWithoutMainStore() {
        EgoDrugApplication.getInstance().logoutUser();
        // The empty string is how the tests mark that no main store is set; HomeTabTest sets the
        // same value before each test.
        UserSession.getInstance().setMainStoreId("");
    }

    @Test
    public void shopPageFromTheNearbyListShowsTheShopAndItsCouponsReviewsQualificationsAndClasses() {
        // A review of the shop reaches the back end (dated ahead, so it comes first).
        Backend.server().addRecord("comments", "{\"orderCommentId\": 993001, \"drugstoreInfoId\": 2001, \"showName\": \"顾客甲\","
                + " \"commentContent\": \"取药方便\", \"commentClassValue\": 5, \"commentClass\": 1, \"createDate\": \"20990101100000\"}");
        final MainActivity main = Screens.start();
        Robo.login(Accounts.register("135790"), "135790");
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The list is looked up on each poll because the tab's view may not exist until the tab is
        // shown.
        Robo.waitFor(() -> main.findViewById(R.id.lv_endlistview) != null
                && Screens.rows((ListView) main.findViewById(R.id.lv_endlistview), R.id.textView_shopname).size() > 0);
        ((ListView) main.findViewById(R.id.lv_endlistview)).performItemClick(null, 0, 0);
        final ShopDetailActivity shop = Screens.follow(main, ShopDetailActivity.class);
        final AdapterView<?> coupons = (AdapterView<?>) shop.findViewById(R.id.lv_coupon);
        final AdapterView<?> shelf = (AdapterView<?>) shop.findViewById(R.id.gv_medicine);
        // The shop, its coupons and its medicines come in replies of their own.
        Robo.waitFor(() -> Screens.text(shop, R.id.textView_store_name).length() > 0 && coupons.getAdapter().getCount() > 0
                && shelf.getAdapter().getCount() > 0);
        assertEquals("康宁大药房", Screens.text(shop, R.id.textView_store_name));
        assertEquals("全场满50元免配送费", Screens.text(shop, R.id.textView_prom));
        assertEquals("营业时间：08:00~22:00", Screens.text(shop, R.id.textView_business_time));
        assertEquals("东街88号", Screens.text(shop, R.id.textView_location));
        assertEquals(Arrays.asList("阿莫西林胶囊", "布洛芬缓释胶囊", "感冒灵颗粒", "硝苯地平缓释片", "蒙脱石散"),
                Screens.rows(shelf, R.id.tv_medicine_name));
        List<String> couponRules = Screens.rows(coupons, R.id.tv_rude);
        // containsAll is used instead of equals, so the check ignores any other coupons and their
        // order.
        assertTrue(couponRules.containsAll(Arrays.asList("满30可用", "满0可用")));

        shop.findViewById(R.id.lay_collect).performClick();
        Robo.waitFor(() -> shadowOf(((ImageView) shop.findViewById(R.id.imageView_collect)).getDrawable())
                .getCreatedFromResId() == R.drawable.ic_store_collect);
        // couponRules was read before any click, so the same position is clicked both times. The
        // second click on a coupon already taken is answered with the 已领取过 toast rather than 领取成功.
        coupons.performItemClick(null, couponRules.indexOf("满30可用"), 0);
        Robo.waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        coupons.performItemClick(null, couponRules.indexOf("满30可用"), 0);
        Robo.waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));

        shop.findViewById(R.id.lay_shop_evaluate).performClick();
        final AdapterView<?> reviews = (AdapterView<?>) shop.findViewById(R.id.lv_evaluate);
        Robo.waitFor(() -> Screens.rows(reviews, R.id.tv_user).contains("顾客甲") && Screens.text(shop, R.id.tv_num_all).length() > 0);
        List<String> reviewers = Screens.rows(reviews, R.id.tv_user);
        assertEquals("顾客甲", reviewers.get(0));
        assertTrue(reviewers.containsAll(Arrays.asList("王***", "李*", "陈***")));
        // The 全部 count must equal the number of review rows shown, so all the shop's reviews fit
        // on the first page.
        assertEquals("全部(" + reviewers.size() + ")", Screens.text(shop, R.id.tv_num_all));
        shop.findViewById(R.id.lay_shop_aptitude).performClick();
        Robo.settle(300);
        assertEquals(Arrays.asList("药品经营许可证", "营业执照"), Screens.rows((AdapterView<?>) shop.findViewById(R.id.lv_aptitude), R.id.tv_aptitude));

        // The medicines tab lists the shelf with prices and narrows it to one of the shop's own classes.
        shop.findViewById(R.id.lay_shop_medicine).performClick();
        MedicineTypeFilterSearchActivity classes = Screens.follow(shop, MedicineTypeFilterSearchActivity.class);
        final ListView medicines = (ListView) classes.findViewById(R.id.lv_search);
        Robo.waitFor(() -> Screens.rows(medicines, R.id.tv_medicine_name).size() == 5);
        assertEquals(Arrays.asList("¥15.80", "¥22.50", "¥12.00", "¥28.00", "¥18.50"), Screens.rows(medicines, R.id.tv_medicine_price));
        classes.findViewById(R.id.lay_type_left).performClick();
        final ListView groups = (ListView) classes.findViewById(R.id.two_list_layout).findViewById(R.id.lv_first);
        Robo.waitFor(() -> groups.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("全部分类", "感冒发烧", "肠胃用药", "慢病用药"), Screens.rows(groups, R.id.tv_value));
        // Position 3 is 慢病用药 in the group list checked just above, and it is also passed as the
        // item id. Row 0 of the second list then narrows the shelf to the one medicine of that
        // class.
        groups.performItemClick(null, 3, 3);
        ((ListView) classes.findViewById(R.id.two_list_layout).findViewById(R.id.lv_second)).performItemClick(null, 0, 0);
        Robo.waitFor(() -> Screens.rows(medicines, R.id.tv_medicine_name).equals(Arrays.asList("硝苯地平缓释片")));
        assertEquals("慢病用药", Screens.text(classes, R.id.tv_type_left));
    }

    @Test
    public void reviewsComePageByPageUntilAShortPageAndTheTabsFilterThem() {
        // 21 reviews of the Xiamen shop reach the back end: 18 good, 2 middling, 1 bad.
        for (int i = 1; i <= 21; i++) {
            // Reviews 1 to 18 get kind 1, 19 and 20 kind 2, and 21 kind 3.
            int kind = i <= 18 ? 1 : i <= 20 ? 2 : 3;
            // Ids run from 992001 to 992021. The score is 6 - kind*2 + 1, which gives 5, 3 and 1
            // for kinds 1, 2 and 3. The createDate day is i, so each review has its own date.
            Backend.server().addRecord("comments", String.format("{\"orderCommentId\": %d, \"drugstoreInfoId\": 2006, \"showName\": \"顾客%d\","
                    + " \"commentContent\": \"评价%d\", \"commentClassValue\": %d, \"commentClass\": %d, \"createDate\": \"202403%02d100000\"}",
                    992000 + i, i, i, 6 - kind * 2 + 1, kind, i));
        }
        MainActivity main = Screens.start();
        ShopDetailActivity.actionStart(main, 2006);
        final ShopDetailActivity shop = Screens.follow(main, ShopDetailActivity.class);
        shop.findViewById(R.id.lay_shop_evaluate).performClick();
        final EndlessListView reviews = (EndlessListView) shop.findViewById(R.id.lv_evaluate);
        // The scores and the first page come in their own replies.
        Robo.waitFor(() -> Screens.rows(reviews, R.id.tv_user).size() == 20 && Screens.text(shop, R.id.tv_num_all).equals("全部(21)"));

        // The first scroll to the end loads the 21st review. The second finds a page of 1, shorter
        // than 20, and the settle and assert confirm nothing more is added.
        scrollToEnd(reviews);
        Robo.waitFor(() -> Screens.rows(reviews, R.id.tv_user).size() == 21);
        scrollToEnd(reviews);
        Robo.settle(300);
        assertEquals(21, Screens.rows(reviews, R.id.tv_user).size());

        shop.findViewById(R.id.tv_num_bad).performClick();
        // Only review 21 has kind 3, so it is the single row under the bad-review tab.
        Robo.waitFor(() -> Screens.rows(reviews, R.id.tv_user).equals(Arrays.asList("顾客21")));
        assertEquals("差评(1)", Screens.text(shop, R.id.tv_num_bad));
    }

    @Test
    public void theHomeTabsStorePageFollowsAChangedMainStoreIntoItsReviews() {
        // Set before MainActivity starts so the home tab opens on store 2001's page and its
        // reviews.
        UserSession.getInstance().setMainStoreId("2001");
        final MainActivity main = Screens.start();
        final ListView reviews = (ListView) main.findViewById(R.id.lv_evaluate);
        Robo.waitFor(() -> Screens.rows(reviews, R.id.tv_user).contains("王***"));

        // The main store is changed (on the me tab's collections); back on the home tab the page shows the new one.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // The store id is changed while tab 3 is shown; returning to tab 0 is what the test
        // expects to reload the page for store 2002.
        tabs.setCurrentTab(3);
        UserSession.getInstance().setMainStoreId("2002");
        tabs.setCurrentTab(0);
        Robo.waitFor(() -> Screens.rows(reviews, R.id.tv_user).contains("林**"));
        assertFalse(Screens.rows(reviews, R.id.tv_user).contains("王***"));
        Robo.waitFor(() -> "仁心药店".equals(Screens.text(main, R.id.textView_store_name)));
    }

    /** The user drags the list to its last row. */
    private static void scrollToEnd(EndlessListView list) {
        // Assumes the adapter already has rows; the call at the first page passes onScroll(list,
        // 19, 1, 20).
        int rows = list.getAdapter().getCount();
        // The listener methods are called directly in a drag's order: touch scroll, a scroll with
        // the last row as the only visible one, then idle.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, rows - 1, 1, rows);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
