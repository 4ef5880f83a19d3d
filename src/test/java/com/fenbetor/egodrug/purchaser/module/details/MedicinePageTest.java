package com.fenbetor.egodrug.purchaser.module.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.module.main.GuideActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.MedicineSearchSelectShopActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class MedicinePageTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    static List<String> texts(AdapterView<?> list, int id) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        if (a instanceof android.widget.WrapperListAdapter) a = ((android.widget.WrapperListAdapter) a).getWrappedAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, (ViewGroup) list);
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    /**
     * Opens the screen the app started; its requests wait until it is laid out, as the network's
     * answers come after the first frame on a device.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        RequestQueue queue = EgoDrugApplication.getInstance().getRequestQueue();
        queue.stop();
        T screen = Robolectric.buildActivity(type, next).setup().get();
        queue.start();
        return screen;
    }

    /** The launcher on a first run: the guide, skipped, opens the main screen. */
    private static MainActivity start() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        GuideActivity guide = follow(welcome, GuideActivity.class);
        guide.findViewById(R.id.tv_skip).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return follow(guide, MainActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void recommendedMedicineLeadsToItsShopsAndTheShopsOffer() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = start();
        Robo.login("13800000002", "654321");
        final AdapterView<?> recommended = (AdapterView<?>) main.findViewById(R.id.gv_medicine);
        Robo.waitFor(() -> recommended.getAdapter().getCount() > 0);
        recommended.performItemClick(null, 2, 0);
        final ShopMedicineDetailActivity byMedicine = follow(main, ShopMedicineDetailActivity.class);
        Robo.waitFor(() -> shadowOf(byMedicine).peekNextStartedActivity() != null);
        MedicineSearchSelectShopActivity select = follow(byMedicine, MedicineSearchSelectShopActivity.class);
        Robo.waitFor(() -> select.findViewById(R.id.listview) != null && ((AdapterView<?>) select.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        final AdapterView<?> shops = (AdapterView<?>) select.findViewById(R.id.listview);
        System.out.println(text(select, R.id.tv_medicine_name) + texts(shops, R.id.tv_shop_name) + texts(shops, R.id.tv_price) + texts(shops, R.id.tv_shop_distance));
        for (android.support.v4.app.Fragment f : select.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.fenbetor.egodrug.purchaser.module.medicine.cart.MedicineStoreFragment) {
                AdapterView<?> machines = (AdapterView<?>) f.getView().findViewById(R.id.listview);
                System.out.println(texts(machines, R.id.tv_sell_machine_name) + "" + texts(machines, R.id.tv_sell_machine_stock));
            }
        }
        shops.performItemClick(null, 0, 0);
        final ShopMedicineDetailActivity page = follow(select, ShopMedicineDetailActivity.class);
        Robo.waitFor(() -> text(page, R.id.tv_drug_name).length() > 0);
        Robo.settle(700);
        System.out.println(text(page, R.id.tv_drug_name) + " " + text(page, R.id.tv_drug_price) + " " + text(page, R.id.text_service));
        page.findViewById(R.id.lin_collection).performClick();
        Robo.settle(500);
        System.out.println(shadowOf(page.findViewById(R.id.iv_collect_status).getBackground()).getCreatedFromResId() + " " + R.drawable.icon_collect_yellow);
        page.findViewById(R.id.textView_order_id).performClick();
        Robo.waitFor(() -> page.findViewById(R.id.tv_box_medicine_num).getVisibility() == View.VISIBLE);
        System.out.println("box " + text(page, R.id.tv_box_medicine_num));
        page.findViewById(R.id.bt_order_id).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        System.out.println(buy + " " + ((TextView) buy.findViewById(R.id.tv_buy_price)).getText());
        buy.findViewById(R.id.tv_add).performClick();
        buy.findViewById(R.id.tv_buy_confirm).performClick();
        Intent order = shadowOf(page).getNextStartedActivity();
        System.out.println(order + " " + order.getExtras());
    }
}
