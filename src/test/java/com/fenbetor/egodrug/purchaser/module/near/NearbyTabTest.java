package com.fenbetor.egodrug.purchaser.module.near;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.near.nearby.NearShopFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class NearbyTabTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    static MainActivity nearbyTab() {
        MainActivity main = Screens.start();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        return main;
    }

    static void menus(View v, List<ListView> out) {
        if (v instanceof ListView && v.getId() != R.id.lv_endlistview) out.add((ListView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) menus(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void probe() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = nearbyTab();
        try { org.robolectric.shadows.ShadowLooper.idleMainLooper(); } catch (Exception e) { System.out.println("EXC " + e); }
        for (View v = main.findViewById(R.id.lv_endlistview); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            System.out.println("H " + v + " " + v.getHeight() + " " + v.getVisibility());
        Robo.waitFor(() -> main.findViewById(R.id.lv_endlistview) != null
                && Screens.rows((ListView) main.findViewById(R.id.lv_endlistview), R.id.textView_shopname).size() > 0);
        final ListView list = (ListView) main.findViewById(R.id.lv_endlistview);
        System.out.println(Screens.rows(list, R.id.textView_shopname) + "" + Screens.rows(list, R.id.textView_shopdistance) + Screens.rows(list, R.id.tv_shopdistance));
        List<ListView> m = new ArrayList<>();
        menus(NearShopFragment.dropDownMenu, m);
        System.out.println(m.size());
        m.get(1).performItemClick(null, 1, 1);
        Robo.settle(500);
        System.out.println(Screens.rows(list, R.id.textView_shopname) + "" + Screens.rows(list, R.id.tv_score));
        ((android.widget.CompoundButton) m.get(2).getAdapter().getView(3, null, m.get(2)).findViewById(R.id.togg)).setChecked(true);
        Robo.settle(500);
        System.out.println(Screens.rows(list, R.id.textView_shopname) + "" + Screens.rows(list, R.id.tv_score));
        m.get(0).performItemClick(null, 1, 1);
        Robo.settle(500);
        System.out.println(Screens.rows(list, R.id.tv_sell_machine_name));
    }
}
