/*
 * Exercises the main screen's nearby tab under Robolectric against the test back end: shop and
 * vending machine lists, the map, shop search, the drop-down filter menus and choosing a place.
 * nearbyList opens the tab and waits for shops. menuPanels finds the drop-down menu's list panels
 * by walking NearShopFragment.dropDownMenu, and waitForList, sortRowColor and toggle read and
 * drive those lists. Assertions rest on the back end's fixed shops and machines and a fixed
 * starting location, so names, orders and distances are compared as exact strings. Lists load
 * after each tap, so every change is followed by a wait on the shown rows and a short settle
 * before the next tap.
 */
package com.fenbetor.egodrug.purchaser.module.near;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.AppDBHelper;
import com.fenbetor.egodrug.purchaser.module.details.SellMachineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.near.nearby.NearShopFragment;
import com.fenbetor.egodrug.purchaser.module.search.ShopSearchActivity;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class NearbyTabTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test in the class, so the screens' requests have the test back end
        // to reach.
        Backend.server();
    }

    /** A chosen place and the search history are kept process-wide: each test starts and ends without them. */
    @Before
    @After
    public void forgetChosenPlaceAndHistory() {
        LocationHelper.getInstance().resetUserLocation();
        AppDBHelper.getInstance().generateMissTables();
        SearchHistoryHelper.clearHistory();
    }

    /**
     * Switches the TabHost to tab 1, waits until the list view exists and shows at least one shop
     * name, then settles 200 ms before returning it, as waitForList does.
     */
    private static ListView nearbyList(final MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Robo.waitFor(() -> main.findViewById(R.id.lv_endlistview) != null
                && shopNames((ListView) main.findViewById(R.id.lv_endlistview)).size() > 0);
        Robo.settle(200);
        return (ListView) main.findViewById(R.id.lv_endlistview);
    }

    /**
     * Reads textView_shopname from each row in list order; machine lists are read by
     * tv_sell_machine_name instead.
     */
    private static List<String> shopNames(ListView list) {
        return Screens.rows(list, R.id.textView_shopname);
    }

    /**
     * The panels of the drop-down menu set last, in tab order (type, sort, services; or type, range): each
     * menu set is laid over the ones before.
     */
    private static List<ListView> menuPanels(int count) {
        List<ListView> panels = new ArrayList<>();
        // A depth-first walk collects every ListView in child order, so panels of earlier menu
        // sets come before those of the set laid on last.
        collectPanels(NearShopFragment.dropDownMenu, panels);
        // Keeps the last count panels: with 5 collected and count 3, indexes 2 to 4. The result is
        // a view of panels, and a count above the number collected throws.
        return panels.subList(panels.size() - count, panels.size());
    }

    /**
     * Adds a ListView without looking inside it, searches any other ViewGroup child by child and
     * ignores plain views.
     */
    private static void collectPanels(View view, List<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPanels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Waits for the list to show these rows; the next tap comes after the 100 ms in which the list takes no new load. */
    private static void waitForList(final ListView list, final int textId, final List<String> expected) {
        // equals compares order as well as contents, so the same rows in another order keep the
        // wait going.
        Robo.waitFor(() -> Screens.rows(list, textId).equals(expected));
        Robo.settle(200);
    }

    @Test
    public void nearbyTabListsShopsAroundTheFixWithTheirMapSearchAndMachines() {
        MainActivity main = Screens.start();
        ListView list = nearbyList(main);
        // Fuzhou's live shops, nearest first from the fix (26.08, 119.30); the closed one and Xiamen's are left out.
        assertEquals(Arrays.asList("康宁大药房", "仁心药店", "百草堂", "安康药房"), shopNames(list));
        assertEquals(Arrays.asList("565m", "1.55km", "1.67km", "4.88km"), Screens.rows(list, R.id.textView_shopdistance));
        // Position 1 is 仁心药店 in the order above; its detail screen receives shop id 2002 as the
        // long extra "shopInfo".
        list.performItemClick(null, 1, 0);
        assertEquals(2002L, shadowOf(main).getNextStartedActivity().getLongExtra("shopInfo", 0));

        // The map shows the shops within 3 km as markers; a marker's window opens its shop.
        main.findViewById(R.id.iv_left).performClick();
        MapRangeActivity map = Screens.follow(main, MapRangeActivity.class);
        final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
        // Markers are added after the map loads, so the test waits for three overlays; the 4.88 km
        // shop lies past the 3 km range.
        Robo.waitFor(() -> baiduMap.getOverlays().size() == 3);
        List<String> titles = new ArrayList<>();
        for (Overlay marker : baiduMap.getOverlays()) {
            titles.add(((Marker) marker).getTitle());
        }
        assertEquals(Arrays.asList("康宁大药房", "仁心药店", "百草堂"), titles);
        // Overlay 2 is 百草堂; clicking it fills the info window, and tapping the window starts shop
        // detail with id 2003.
        baiduMap.performMarkerClick((Marker) baiduMap.getOverlays().get(2));
        assertEquals("百草堂", Screens.text(map, R.id.info));
        map.findViewById(R.id.llyt_map_pharmacy).performClick();
        assertEquals(2003L, shadowOf(map).getNextStartedActivity().getLongExtra("shopInfo", 0));

        // Shop search by name keeps the word in its history.
        main.findViewById(R.id.iv_right).performClick();
        ShopSearchActivity search = Screens.follow(main, ShopSearchActivity.class);
        Robo.settle(300);
        ((EditText) search.findViewById(R.id.module_edit_title)).setText("药房");
        // top_right_btn runs the search; the three matches come back in the same order as the
        // tab's list.
        search.findViewById(R.id.top_right_btn).performClick();
        final ListView found = (ListView) search.findViewById(R.id.lv_word_search);
        waitForList(found, R.id.textView_shopname, Arrays.asList("康宁大药房", "百草堂", "安康药房"));
        found.performItemClick(null, 1, 0);
        assertEquals(ShopDetailActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // top_right_two_btn clears the box, and the list then shows history: a header row followed
        // by the searched word.
        search.findViewById(R.id.top_right_two_btn).performClick();
        Robo.waitFor(() -> Screens.rows(found, R.id.tv_medicine_search_history).size() > 1);
        assertEquals(Arrays.asList("搜索历史", "药房"), Screens.rows(found, R.id.tv_medicine_search_history));

        // Machines: the type menu switches the list; a machine shows its classes and products.
        menuPanels(3).get(0).performItemClick(null, 1, 1);
        waitForList(list, R.id.tv_sell_machine_name, Arrays.asList("五一广场售药机", "东街口智能售药机"));
        list.performItemClick(null, 1, 0);
        SellMachineDetailActivity machine = Screens.follow(main, SellMachineDetailActivity.class);
        final ListView products = (ListView) machine.findViewById(R.id.lv_second);
        // Before any class is tapped, the products list already shows two items; the classes list
        // sits beside it.
        waitForList(products, R.id.tv_medicine_name, Arrays.asList("感冒灵颗粒", "布洛芬缓释胶囊"));
        ListView classes = (ListView) machine.findViewById(R.id.lv_first);
        assertEquals(Arrays.asList("感冒发烧", "维生素"), Screens.rows(classes, R.id.tv_name));
        // Tapping class 1 reloads the products to a single item whose stock reads 0.
        classes.performItemClick(null, 1, 1);
        waitForList(products, R.id.tv_medicine_num, Arrays.asList("库存：0"));
    }

    @Test
    public void servicesFilterTheShopsAndTheRatingOrdersThem() {
        // A five-star review of the paused shop reaches the back end.
        Backend.server().addRecord("comments", "{\"orderCommentId\": 991204, \"drugstoreInfoId\": 2004, \"showName\": \"周*\","
                + " \"commentContent\": \"药师很专业\", \"commentClassValue\": 5, \"commentClass\": 1, \"createDate\": \"20240306100000\"}");
        MainActivity main = Screens.start();
        ListView list = nearbyList(main);
        List<ListView> menu = menuPanels(3);
        // The sort menu opens on its first row (by distance) marked.
        assertEquals(main.getResources().getColor(R.color.drop_down_selected), sortRowColor(menu.get(1), 0));
        assertEquals(main.getResources().getColor(R.color.drop_down_unselected), sortRowColor(menu.get(1), 1));

        // Row 1 of the sort menu orders by rating; the wait is on 安康药房 reaching the top, then each
        // score must be no higher than the one above it.
        menu.get(1).performItemClick(null, 1, 1);
        Robo.waitFor(() -> shopNames(list).get(0).equals("安康药房"));
        Robo.settle(200);
        List<String> scores = Screens.rows(list, R.id.tv_score);
        assertEquals(4, scores.size());
        for (int i = 1; i < scores.size(); i++) {
            assertTrue(scores + " by rating", Double.parseDouble(scores.get(i - 1)) >= Double.parseDouble(scores.get(i)));
        }

        // toggle never unchecks, so service filters add up: row 3 leaves three shops, then row 0
        // two, then row 4 one.
        toggle(menu.get(2), 3);
        // Delivery leaves out 百草堂, then the insurance card 仁心药店, then running coupons 安康药房.
        Robo.waitFor(() -> shopNames(list).size() == 3);
        Robo.settle(200);
        assertFalse(shopNames(list).contains("百草堂"));
        toggle(menu.get(2), 0);
        waitForList(list, R.id.textView_shopname, Arrays.asList("安康药房", "康宁大药房"));
        toggle(menu.get(2), 4);
        waitForList(list, R.id.textView_shopname, Arrays.asList("康宁大药房"));
    }

    @Test
    public void aChosenPlaceOrdersShopsByDistanceFromItAndRangesLimitMachines() {
        MainActivity main = Screens.start();
        ListView list = nearbyList(main);
        // lay_address opens place choice; typing 万达 searches places and the test waits for two
        // hits.
        main.findViewById(R.id.lay_address).performClick();
        ChoiceLocationActivity choice = Screens.follow(main, ChoiceLocationActivity.class);
        ((EditText) choice.findViewById(R.id.editText_search_choice)).setText("万达");
        final ListView places = (ListView) choice.findViewById(R.id.list_choicea_poi);
        Robo.waitFor(() -> places.getAdapter().getCount() == 2);
        // Picking hit 1 sets the address line and reorders the shops by distance from that place;
        // the expected distances are measured from it.
        places.performItemClick(null, 1, 1);
        assertEquals("仓山万达广场", Screens.text(main, R.id.tv_address));
        waitForList(list, R.id.textView_shopname, Arrays.asList("百草堂", "安康药房", "康宁大药房", "仁心药店"));
        assertEquals(Arrays.asList("3.39km", "4.02km", "5.38km", "6.38km"), Screens.rows(list, R.id.textView_shopdistance));

        // Switching to machines lays a new two-panel set (type, range) over the earlier ones, so
        // menuPanels(2).get(1) is the range panel.
        menuPanels(3).get(0).performItemClick(null, 1, 1);
        waitForList(list, R.id.tv_sell_machine_name, Arrays.asList("五一广场售药机", "东街口智能售药机"));
        ListView ranges = menuPanels(2).get(1);
        // Range row 3 keeps one machine and row 1 keeps none.
        ranges.performItemClick(null, 3, 3);
        waitForList(list, R.id.tv_sell_machine_name, Arrays.asList("五一广场售药机"));
        ranges.performItemClick(null, 1, 1);
        waitForList(list, R.id.tv_sell_machine_name, new ArrayList<String>());
    }

    /**
     * Builds a fresh row view from the adapter rather than reading the one on screen, and returns
     * the text color of its text view, which marks the selected row.
     */
    private static int sortRowColor(ListView sort, int row) {
        return ((TextView) sort.getAdapter().getView(row, null, sort).findViewById(R.id.text)).getCurrentTextColor();
    }

    /**
     * Builds a fresh row view and checks its togg button; the test relies on the listener the
     * adapter puts on that button to apply the service filter.
     */
    private static void toggle(ListView services, int row) {
        ((CompoundButton) services.getAdapter().getView(row, null, services).findViewById(R.id.togg)).setChecked(true);
    }
}
