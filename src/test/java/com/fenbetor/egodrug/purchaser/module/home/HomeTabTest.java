/*
 * Robolectric tests of MainActivity's home tab. The first checks the zones and banners and where
 * each entry leads. Message and find-medicine open LoginActivity while signed out and their own
 * screens after login. The second starts with a main store set, so the tab opens on that store's
 * page, and checks that iv_home_switch alternates between the store page and the home page. opens
 * clicks a view and returns the simple class name of the started screen. shown returns the single
 * visible fragment and fails if two are visible. Session and main store are reset both before and
 * after each test so neither test sees the other's state.
 */
package com.fenbetor.egodrug.purchaser.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fenbetor.android.widget.banner.SliderLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.details.fragment.ShopDetailBaseFragment;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** The session and its main store are kept process-wide: each test starts and ends signed out, without one. */
    @Before
    @After
    public void signedOutWithoutMainStore() {
        EgoDrugApplication.getInstance().logoutUser();
        UserSession.getInstance().setMainStoreId("");
    }

    private static String opens(MainActivity main, int viewId) {
        // Each call consumes the next started intent, so consecutive calls each see only their own
        // click.
        main.findViewById(viewId).performClick();
        // The greedy pattern removes everything up to the last dot, so a full name ending in
        // .MedicineSearchActivity becomes MedicineSearchActivity.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName().replaceFirst(".*\\.", "");
    }

    @Test
    public void homeTabShowsOpenZonesAndBannersAndOpensItsEntries() {
        MainActivity main = Screens.start();
        final GridView zones = (GridView) main.findViewById(R.id.gv_type);
        final SliderLayout banners = (SliderLayout) main.findViewById(R.id.slide_banner);
        // Zones and banners come in separate replies, so the wait needs both adapters filled.
        Robo.waitFor(() -> zones.getAdapter().getCount() > 0 && banners.getSliderCount() > 0);
        // The stand-in's fourth zone is switched off (status 0).
        assertEquals(Arrays.asList("儿童专区", "慢病专区", "家庭常备"), Screens.rows(zones, R.id.tv_name));
        assertEquals(3, banners.getSliderCount());

        assertEquals("MedicineSearchActivity", opens(main, R.id.rllt_se_edit));
        assertEquals("ScanActivity", opens(main, R.id.top_right_two_btn_sm));
        assertEquals("MedicineTypeActivity", opens(main, R.id.lay_medicine_type));
        assertEquals("MapRangeActivity", opens(main, R.id.lay_my_prescription));
        assertEquals("LoginActivity", opens(main, R.id.iv_msg));
        assertEquals("LoginActivity", opens(main, R.id.lay_find_medicine));

        // Signs in with a fixed account rather than one registered by the test.
        Robo.login("13800000001", "123456");
        assertEquals("ConversationActivity", opens(main, R.id.iv_msg));
        assertEquals("FindMedicineEntryActivity", opens(main, R.id.lay_find_medicine));
        main.findViewById(R.id.lay_book_hospital).performClick();
        Intent booking = shadowOf(main).getNextStartedActivity();
        // The booking entry opens a web view activity and passes its page address in the
        // act.data.URL extra.
        assertEquals("com.velbera.yfhyd.base.BaseWebViewActivity", booking.getComponent().getClassName());
        assertEquals("http://booking.hospital.example/", booking.getStringExtra("act.data.URL"));
    }

    @Test
    public void mainStoreOpensOnItsPageAndTheSwitchTurnsToTheHomePage() {
        // Store 2002 is the one shown as 仁心药店, so the home tab must open on its page.
        UserSession.getInstance().setMainStoreId("2002");
        MainActivity main = Screens.start();
        final TextView storeName = (TextView) main.findViewById(R.id.textView_store_name);
        Robo.waitFor(() -> storeName.getText().length() > 0);
        assertEquals("仁心药店", storeName.getText().toString());
        assertTrue(shown(main) instanceof ShopDetailBaseFragment);

        main.findViewById(R.id.iv_home_switch).performClick();
        Robo.settle(1500);
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.iv_home_switch).performClick();
        Robo.settle(1500);
        assertTrue(shown(main) instanceof ShopDetailBaseFragment);
    }

    /** The one page of the home tab on screen. */
    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        // Reads the framework fragment manager, not the support one, matching the
        // android.app.Fragment type imported here.
        List<Fragment> pages = main.getFragmentManager().getFragments();
        for (Fragment page : pages) {
            if (page.isVisible()) {
                // Fails if a second visible fragment is found, so at most one page may be shown at
                // once; null is returned if none is visible.
                assertEquals(null, visible);
                visible = page;
            }
        }
        return visible;
    }
}
