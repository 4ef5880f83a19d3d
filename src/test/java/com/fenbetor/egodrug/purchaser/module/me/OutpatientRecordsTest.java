/*
 * Checks that a visit row opens the visit's outpatient charge and drug-item screens, and how they
 * format what the back end returns. The test writes one charge and two drug items under regCode
 * "R-O" for the card's ssid and signs in. It hands ListViewActivity a one-item visit list under
 * the "key" extra. Each screen is reached by clicking a button on the first row, and its views are
 * read once the load arrives. The back end is shared by the class, and each test signs out after.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.QueryPharmacy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import backend.BackendServer;
import testsupport.Backend;
import testsupport.Robo;

/** The visit list (ListViewActivity) opens a visit's outpatient charge and its drug items. */
@RunWith(RobolectricTestRunner.class)
public class OutpatientRecordsTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.server();
    }

    @Test
    public void visitListOpensTheChargeAndEachDrugItem() throws Exception {
        // The regCode ties the charge, the drug items and the visit passed to the list together;
        // the ssid is the one the signed-in account's card carries.
        server.addRecord("insuranceCharges", "{\"ssid\":\"A10000001\",\"regCode\":\"R-O\",\"hospName\":\"测试医院\",\"chargeDate\":\"20310601\","
                + "\"chargeTime\":\"1015\",\"accountPaymentFee\":12.25,\"fundPaymentFee\":30,\"cashPaymentFee\":5,\"reimburseFee\":30,\"healthAccountBalance\":\"88.40\"}");
        server.addRecord("insuranceDrugs", "{\"ssid\":\"A10000001\",\"regCode\":\"R-O\",\"itemName\":\"甲药\",\"itemFee\":\"8.00\",\"specification\":\"10片\"}");
        server.addRecord("insuranceDrugs", "{\"ssid\":\"A10000001\",\"regCode\":\"R-O\",\"itemName\":\"乙药\",\"itemFee\":\"4.25\",\"specification\":\"20ml\"}");
        Robo.login("13800000001", "123456");
        QueryPharmacy visit = new QueryPharmacy();
        visit.regCode = "R-O";
        visit.hospName = "测试医院";
        visit.clearingDate = "20310601";
        visit.totalFee = "47.25";
        ArrayList<QueryPharmacy> visits = new ArrayList<>();
        visits.add(visit);
        // The list activity reads its visits from the "key" extra, so the visit is built by hand
        // and not loaded.
        Intent start = new Intent().putExtra("key", visits);
        ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class, start).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list_text_name);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row shows clearingDate as a dashed date: 20310601 becomes 2031-06-01.
        assertEquals("2031-06-01", SocialInsuranceTest.text(row, R.id.text_card_name));

        row.findViewById(R.id.button_cost).performClick();
        final OutpatientActivity charge = (OutpatientActivity) SocialInsuranceTest.follow(list);
        // The charge loads after setup, so the test waits for the hospital name to be filled.
        Robo.waitFor(() -> SocialInsuranceTest.text(charge.getWindow().getDecorView(), R.id.text_Outpatient_name).length() > 0);
        View shown = charge.getWindow().getDecorView();
        assertEquals("测试医院", SocialInsuranceTest.text(shown, R.id.text_Outpatient_name));
        // Date and time are joined and formatted: "20310601" with "1015" gives "2031-06-01 10:15".
        assertEquals("2031-06-01 10:15", SocialInsuranceTest.text(shown, R.id.text_Outpatient_s));
        assertEquals("12.25", SocialInsuranceTest.text(shown, R.id.text_Outpatient_zfzf));
        // fundPaymentFee is stored as the number 30 and shown as "30", with no decimals added.
        assertEquals("30", SocialInsuranceTest.text(shown, R.id.text_Outpatient_jjian));
        assertEquals("88.40", SocialInsuranceTest.text(shown, R.id.text_Outpatient_jiankangzf));

        row.findViewById(R.id.button_detailed).performClick();
        DetailedActivity drugs = (DetailedActivity) SocialInsuranceTest.follow(list);
        // Drug rows are the children of the first child of popupListView, not of the view itself.
        final ViewGroup items = (ViewGroup) ((ViewGroup) drugs.findViewById(R.id.popupListView)).getChildAt(0);
        Robo.waitFor(() -> items.getChildCount() == 2);
        // Each title is the item name with its fee in 【】 brackets, in the order the back end
        // stored them.
        assertEquals("甲药【8.00】", SocialInsuranceTest.text(items.getChildAt(0), R.id.title));
        assertEquals("乙药【4.25】", SocialInsuranceTest.text(items.getChildAt(1), R.id.title));
        items.getChildAt(0).performClick();
        // Tapping the first item shows its specification in the next child, so child 1 now holds
        // 甲药's "10片".
        assertEquals("10片", SocialInsuranceTest.text(items.getChildAt(1), R.id.text_guig));
    }
}
