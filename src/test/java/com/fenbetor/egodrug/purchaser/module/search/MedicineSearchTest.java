/*
 * Checks medicine search opened from the home tab, with and without a main store, against the test
 * back end. search types a word into the title box and presses the search button; results, history
 * rows and the empty notice are all read from MedicineSearchActivity's list and layouts. With no
 * main store, results count every seller near the starting location; with main store 2002 they
 * keep to that store's shelf until the scope switch is used. Results arrive after the tap, so each
 * search is followed by a wait on the shown rows.
 */
package com.fenbetor.egodrug.purchaser.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.AppDBHelper;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.MedicineSearchSelectShopActivity;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class MedicineSearchTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /**
     * Sets the word and presses search; callers then wait on the list, because the request returns
     * later.
     */
    private static void search(MedicineSearchActivity screen, String word) {
        ((EditText) screen.findViewById(R.id.module_edit_title)).setText(word);
        screen.findViewById(R.id.top_right_btn).performClick();
    }

    /** The main store and the search history are kept process-wide: each test starts and ends without them. */
    @Before
    @After
    public void noMainStoreNorHistory() {
        UserSession.getInstance().setMainStoreId("");
        AppDBHelper.getInstance().generateMissTables();
        SearchHistoryHelper.clearHistory();
    }

    @Test
    public void searchFromTheHomeTabListsMatchesWithTheirSellersAndKeepsTheWord() {
        MainActivity main = Screens.start();
        // rllt_se_edit is the home tab's search box; tapping it starts MedicineSearchActivity.
        main.findViewById(R.id.rllt_se_edit).performClick();
        MedicineSearchActivity screen = Screens.follow(main, MedicineSearchActivity.class);
        // Settles so the new screen's start-up work is done before the word is typed.
        Robo.settle(300);
        search(screen, "感冒");
        final ListView list = (ListView) screen.findViewById(R.id.lv_word_search);
        Robo.waitFor(() -> Screens.rows(list, R.id.tv_medicine_name).size() > 0);
        // Names and indications match; each shows the shops and machines near the fix that sell it.
        assertEquals(Arrays.asList("布洛芬缓释胶囊", "感冒灵颗粒"), Screens.rows(list, R.id.tv_medicine_name));
        assertEquals(Arrays.asList("2家药店", "3家药店"), Screens.rows(list, R.id.tv_medicine_number));
        assertEquals(Arrays.asList(",1台售药机", ",2台售药机"), Screens.rows(list, R.id.tv_medicine_sy_number));
        // Position 1 (感冒灵颗粒) opens MedicineSearchSelectShopActivity.
        list.performItemClick(null, 1, 1);
        assertEquals(MedicineSearchSelectShopActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Clearing the box shows the history, newest first; a history row searches again.
        screen.findViewById(R.id.top_right_two_btn).performClick();
        Robo.waitFor(() -> Screens.rows(list, R.id.tv_medicine_search_history).size() > 1);
        assertEquals(Arrays.asList("搜索历史", "感冒"), Screens.rows(list, R.id.tv_medicine_search_history));
        // Row 0 is the history header, so row 1 is the word; tapping it refills the box and
        // searches again, bringing back both results.
        list.performItemClick(null, 1, 1);
        Robo.waitFor(() -> Screens.rows(list, R.id.tv_medicine_name).size() == 2);
        assertEquals("感冒", Screens.text(screen, R.id.module_edit_title));
    }

    @Test
    public void theMainStoresSearchKeepsToItsShelfWithPricesUntilSwitchedToAllAndAMissSaysSo() {
        // Set before the main screen starts, so the home tab loads store 2002; waiting for its
        // name makes sure the store is known before search opens.
        UserSession.getInstance().setMainStoreId("2002");
        final MainActivity main = Screens.start();
        Robo.waitFor(() -> Screens.text(main, R.id.textView_store_name).length() > 0);
        main.findViewById(R.id.tv_search).performClick();
        MedicineSearchActivity screen = Screens.follow(main, MedicineSearchActivity.class);
        Robo.settle(300);
        final ListView list = (ListView) screen.findViewById(R.id.lv_word_search);

        search(screen, "感冒");
        Robo.waitFor(() -> Screens.rows(list, R.id.tv_medicine_name).equals(Arrays.asList("感冒灵颗粒")));
        // Within a store each result also shows that store's price.
        assertEquals(Arrays.asList("¥11.50"), Screens.rows(list, R.id.tv_medicine_price));
        // Position 0 here opens the store's product detail, unlike the all-seller list above.
        list.performItemClick(null, 0, 0);
        assertEquals(ShopMedicineDetailActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // lay_switch opens the scope choice and btn_city picks it; the label then changes and the
        // same word finds both medicines.
        screen.findViewById(R.id.lay_switch).performClick();
        screen.findViewById(R.id.btn_city).performClick();
        assertEquals("搜全库", Screens.text(screen, R.id.tv_switch));
        search(screen, "感冒");
        Robo.waitFor(() -> Screens.rows(list, R.id.tv_medicine_name).size() == 2);
        assertEquals(Arrays.asList("布洛芬缓释胶囊", "感冒灵颗粒"), Screens.rows(list, R.id.tv_medicine_name));

        search(screen, "青霉素");
        // A word with no match shows the empty layout, whose label quotes the word.
        Robo.waitFor(() -> screen.findViewById(R.id.llyt_empty).getVisibility() == View.VISIBLE);
        assertTrue(Screens.text(screen, R.id.tv_emptylabel).contains("\"青霉素\""));
    }
}
