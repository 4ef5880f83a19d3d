package com.fenbetor.egodrug.purchaser.module.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordsTest {
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.server();
    }

    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(200);
        return main;
    }

    static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabOpensTheHealthListsWithTheCardsReadings() throws Exception {
        server.addRecord("blPressures", "{\"ssid\":\"A10000001\",\"exano\":\"P-t1\",\"sbp\":131,\"dbp\":87,\"mean\":101,"
                + "\"rate\":66,\"exaresult\":\"偏高\",\"exadate\":\"20300101080000\"}");
        Robo.login("13800000001", "123456");
        MainActivity main = meTab();
        main.findViewById(R.id.relativeLayout_health).performClick();
        HealthActivity health = (HealthActivity) follow(main);
        GridView grid = (GridView) health.findViewById(R.id.gridview_menu);
        System.out.println("grid children " + grid.getChildCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final BloodPressureActivity pressures = (BloodPressureActivity) follow(health);
        final ListView list = (ListView) pressures.findViewById(R.id.listview);
        Robo.waitFor(() -> list.getAdapter().getCount() > 1);
        System.out.println(list.getAdapter().getCount() + " " + rowText(list, 0, R.id.text_blood));
    }
}
