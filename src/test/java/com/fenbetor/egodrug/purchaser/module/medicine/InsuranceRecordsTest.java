package com.fenbetor.egodrug.purchaser.module.medicine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.me.CostqueryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import testsupport.Backend;
import testsupport.Robo;

/** J20: purchase records of the insurance card for a chosen range, their charge and its drugs. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceRecordsTest {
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

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A visit of user 1's card with its charge and drugs, as the insurance system would hold them. */
    static void visit(String regCode, String day, String time, String hosp, double fee, int drugs) {
        server.addRecord("insuranceVisits", "{\"ssid\":\"A10000001\",\"regCode\":\"" + regCode + "\",\"regDate\":\"" + day
                + "\",\"regTime\":\"" + time + "\",\"hospName\":\"" + hosp + "\",\"totalFee\":" + fee + "}");
        server.addRecord("insuranceCharges", "{\"ssid\":\"A10000001\",\"regCode\":\"" + regCode + "\",\"hospName\":\"" + hosp
                + "\",\"chargeDate\":\"" + day + "\",\"chargeTime\":\"" + time + "\",\"accountPaymentFee\":" + fee
                + ",\"fundPaymentFee\":0,\"cashPaymentFee\":0,\"reimburseFee\":0,\"isSpecialOutName\":\"普通门诊\"}");
        for (int i = 1; i <= drugs; i++)
            server.addRecord("insuranceDrugs", "{\"ssid\":\"A10000001\",\"regCode\":\"" + regCode + "\",\"itemName\":\"药" + i
                    + "\",\"price\":1.5,\"itemNum\":" + i + ",\"itemFee\":" + (1.5 * i) + "}");
    }

    @Test
    public void meTabListsTheRangesPurchasesWithTheirChargeAndDrugs() throws Exception {
        visit("R-J20-1", "20310510", "0905", "测试药房一", 42.5, 3);
        Robo.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(200);
        main.findViewById(R.id.linealayou_consumption).performClick();
        final StoreRecordActivity records = (StoreRecordActivity) follow(main);
        final ListView list = (ListView) records.findViewById(R.id.listView_storerecord);
        Robo.settle(500);
        System.out.println("today rows " + list.getAdapter().getCount());

        records.findViewById(R.id.top_right_two_btn).performClick();
        Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
        CostqueryActivity range = Robolectric.buildActivity(CostqueryActivity.class, pick).setup().get();
        ((EditText) range.findViewById(R.id.edit_Time_name)).setText("2031年05月01日");
        ((EditText) range.findViewById(R.id.edit_Time_name1)).setText("2031年05月31日");
        range.findViewById(R.id.button_setpwd_btn).performClick();
        shadowOf(records).receiveResult(pick, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        Robo.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View visit = row(list, 0);
        assertEquals("2031-05-10 09:05", text(visit, R.id.textView_order_date));
        assertEquals("测试药房一", text(visit, R.id.textView_order_unint));

        visit.findViewById(R.id.button_list).performClick();
        final ChargeListActivity charge = (ChargeListActivity) follow(records);
        Robo.waitFor(() -> text(charge.getWindow().getDecorView(), R.id.textView_organization).length() > 0);
        assertEquals("测试药房一", text(charge.getWindow().getDecorView(), R.id.textView_organization));
        assertEquals("42.5元", text(charge.getWindow().getDecorView(), R.id.textView_accoutPay));

        visit.findViewById(R.id.button_detail).performClick();
        ChargeDetailActivity detail = (ChargeDetailActivity) follow(records);
        final ListView drugs = (ListView) detail.findViewById(R.id.listView_chargedetail);
        Robo.waitFor(() -> drugs.getAdapter().getCount() > 0);
        assertEquals(3, drugs.getAdapter().getCount());
        assertEquals("药2[1.5元]", text(row(drugs, 1), R.id.textView_medicinename));
    }
}
