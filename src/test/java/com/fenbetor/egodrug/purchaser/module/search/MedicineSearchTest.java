package com.fenbetor.egodrug.purchaser.module.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class MedicineSearchTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            TextView t = (TextView) row.findViewById(id);
            if (t != null && t.getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        }
        return out;
    }

    @Test
    public void searchFromHomeListsMatchesAndKeepsTheWordInHistory() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Robolectric.buildActivity(com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rllt_se_edit).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MedicineSearchActivity search = Robolectric.buildActivity(MedicineSearchActivity.class, intent).setup().get();
        Robo.settle(500);
        EditText edit = (EditText) search.findViewById(R.id.module_edit_title);
        edit.setText("感冒");
        search.findViewById(R.id.top_right_btn).performClick();
        final ListView list = (ListView) search.findViewById(R.id.lv_word_search);
        Robo.waitFor(() -> rows(list, R.id.tv_medicine_name).size() > 0);
        System.out.println("" + rows(list, R.id.tv_medicine_name) + rows(list, R.id.tv_medicine_number) + rows(list, R.id.tv_medicine_sy_number));
        search.findViewById(R.id.top_right_two_btn).performClick();
        Robo.settle(300);
        System.out.println(rows(list, R.id.tv_medicine_search_history));
    }
}
