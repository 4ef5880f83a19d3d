/*
 * Checks the two ways the main screen leads into medicine browsing, against a backend started once
 * for the class. The first test goes from the category screen's top classes to their groups, from
 * a group's class grid to that class's medicine list, and from a medicine to the shop choice
 * screen. The second test opens a home zone and checks its banners, its first- and second-level
 * classes, and that picking either level replaces the medicine grid. Screens helpers start the
 * main screen, follow started intents and read the texts of list rows.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.fenbetor.android.widget.banner.SliderLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndZonesTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @Test
    public void categoriesGoFromTheTopClassesDownToAClassesMedicines() {
        MainActivity main = Screens.start();
        // The category row starts MedicineTypeActivity, which the next line builds from the
        // recorded intent.
        main.findViewById(R.id.lay_medicine_type).performClick();
        MedicineTypeActivity types = Screens.follow(main, MedicineTypeActivity.class);
        final ListView roots = (ListView) types.findViewById(R.id.lv_root);
        ListView groups = (ListView) types.findViewById(R.id.lv_child);
        // The group list is asserted right after the top classes appear, so it is filled together
        // with the first top class.
        Robo.waitFor(() -> roots.getAdapter().getCount() > 0);
        // The switched-off class (减肥瘦身) stays out; the first top class opens with its groups.
        assertEquals(Arrays.asList("西药", "中成药", "营养保健"), Screens.rows(roots, R.id.tv_name));
        assertEquals(Arrays.asList("解热镇痛", "抗感染", "心脑血管", "消化系统"), Screens.rows(groups, R.id.tv_name));

        // Picking the second top class replaces the groups, and they are asserted without any
        // wait.
        roots.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("感冒用药", "止咳化痰", "跌打损伤"), Screens.rows(groups, R.id.tv_name));
        // The group row is made directly by the adapter; its nested grid holds that group's
        // classes.
        View group = groups.getAdapter().getView(0, null, groups);
        GridView classes = (GridView) group.findViewById(R.id.gv_child);
        assertEquals(Arrays.asList("风寒感冒"), Screens.rows(classes, R.id.tv_type));
        // A class click starts the detail screen, which is followed from the types screen.
        classes.performItemClick(null, 0, 0);

        MedicineTypeDetailActivity detail = Screens.follow(types, MedicineTypeDetailActivity.class);
        final ListView medicines = (ListView) detail.findViewById(R.id.lv_data);
        // The detail list is empty until its request answers, so the test waits for a first row.
        Robo.waitFor(() -> Screens.rows(medicines, R.id.tv_medicine_name).size() > 0);
        assertEquals(Arrays.asList("感冒灵颗粒"), Screens.rows(medicines, R.id.tv_medicine_name));
        // The second text of the row counts the shops that stock the medicine.
        assertEquals(Arrays.asList("3家药店"), Screens.rows(medicines, R.id.tv_medicine_number));
        medicines.performItemClick(null, 0, 0);
        assertEquals(MedicineSearchSelectShopActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aZoneShowsItsBannersClassesAndTheChosenClassesMedicines() {
        MainActivity main = Screens.start();
        // On the main screen gv_type is the zone grid; in the zone screen the same id holds the
        // medicine grid.
        final GridView zones = (GridView) main.findViewById(R.id.gv_type);
        Robo.waitFor(() -> zones.getAdapter().getCount() > 0);
        zones.performItemClick(null, 0, 0);
        HomeMedicineTypeActivity zone = Screens.follow(main, HomeMedicineTypeActivity.class);
        final AdapterView<?> medicines = (AdapterView<?>) zone.findViewById(R.id.gv_type);
        Robo.waitFor(() -> Screens.rows(medicines, R.id.tv_medicine_name).size() > 0);
        // The zone's banner slider holds two slides.
        assertEquals(2, ((SliderLayout) zone.findViewById(R.id.slide_banner)).getSliderCount());
        assertEquals(Arrays.asList("发热咳嗽", "肠胃"), Screens.rows((AdapterView<?>) zone.findViewById(R.id.gv_type_first), R.id.tv_type));
        AdapterView<?> subclasses = (AdapterView<?>) zone.findViewById(R.id.lv_type_second);
        assertEquals(Arrays.asList("退烧", "止咳"), Screens.rows(subclasses, R.id.tv_type));
        assertEquals(Arrays.asList("布洛芬缓释胶囊"), Screens.rows(medicines, R.id.tv_medicine_name));

        // Choosing the second subclass reloads the medicines, so the test waits for the new list
        // instead of asserting at once.
        subclasses.performItemClick(null, 1, 1);
        Robo.waitFor(() -> Screens.rows(medicines, R.id.tv_medicine_name).equals(Arrays.asList("复方甘草片")));
        ((AdapterView<?>) zone.findViewById(R.id.gv_type_first)).performItemClick(null, 1, 1);
        // Choosing the second first-level class changes both the medicines and the subclass list,
        // which shrinks to that class's one subclass.
        Robo.waitFor(() -> Screens.rows(medicines, R.id.tv_medicine_name).equals(Arrays.asList("蒙脱石散")));
        assertEquals(Arrays.asList("腹泻"), Screens.rows(subclasses, R.id.tv_type));
    }
}
