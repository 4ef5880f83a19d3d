/*
 * Seeds insurance visits, their charges and their drug lines for card A10000001 into the shared
 * backend, then signs in as 13800000001 and reads them back through the screens.
 * StoreRecordActivity lists the visits in a range that CostqueryActivity picks and hands back as
 * an activity result. ChargeListActivity and ChargeDetailActivity show a visit's charge and drugs.
 * The tests check date validation, that both ends of a range are included, the today query when
 * the range is cleared, and loading more rows when the list nears its end. A screen counts as
 * loaded once its progress view is no longer visible.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.me.CostqueryActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Consumer;

import backend.BackendServer;
import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

/** Purchase records of the insurance card for a chosen range, their charge and its drugs. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceRecordsTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.server();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The adapter makes the row directly, with no convertView, so rows can be read without laying
     * the list out.
     */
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
        // 20310510 at 0905 is expected back as "2031-05-10 09:05".
        visit("R-1", "20310510", "0905", "测试药房一", 42.5, 3);
        Robo.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(200);
        main.findViewById(R.id.linealayou_consumption).performClick();
        final StoreRecordActivity records = Screens.follow(main, StoreRecordActivity.class);
        final ListView list = (ListView) records.findViewById(R.id.listView_storerecord);
        // The chosen range covers all of May 2031, so the single seeded visit is the only row.
        choose(records, range -> dates(range, "2031年05月01日", "2031年05月31日"));
        assertEquals(1, list.getAdapter().getCount());
        View visit = row(list, 0);
        assertEquals("2031-05-10 09:05", text(visit, R.id.textView_order_date));
        assertEquals("测试药房一", text(visit, R.id.textView_order_unint));

        visit.findViewById(R.id.button_list).performClick();
        final ChargeListActivity charge = Screens.follow(records, ChargeListActivity.class);
        Robo.waitFor(() -> text(charge.getWindow().getDecorView(), R.id.textView_organization).length() > 0);
        assertEquals("测试药房一", text(charge.getWindow().getDecorView(), R.id.textView_organization));
        // The whole fee was stored as account payment, so 42.5 shows there with the 元 suffix.
        assertEquals("42.5元", text(charge.getWindow().getDecorView(), R.id.textView_accoutPay));

        visit.findViewById(R.id.button_detail).performClick();
        final ChargeDetailActivity detail = Screens.follow(records, ChargeDetailActivity.class);
        final ListView drugs = (ListView) detail.findViewById(R.id.listView_chargedetail);
        Robo.waitFor(() -> loaded(detail));
        assertEquals(3, drugs.getAdapter().getCount());
        // The row shows the unit price, 1.5, not the line fee of 3.0.
        assertEquals("药2[1.5元]", text(row(drugs, 1), R.id.textView_medicinename));
    }

    /** Confirms the range picker with these dates (as typed in its fields). */
    static CostqueryActivity dates(CostqueryActivity range, String from, String to) {
        ((EditText) range.findViewById(R.id.edit_Time_name)).setText(from);
        ((EditText) range.findViewById(R.id.edit_Time_name1)).setText(to);
        range.findViewById(R.id.button_setpwd_btn).performClick();
        return range;
    }

    /** Opens the range picker from the records screen, lets it act and hands its answer back. */
    static ListView choose(StoreRecordActivity records, Consumer<CostqueryActivity> act) {
        Robo.waitFor(() -> loaded(records));
        records.findViewById(R.id.top_right_two_btn).performClick();
        Intent pick = shadowOf(records).getNextStartedActivityForResult().intent;
        CostqueryActivity range = Robolectric.buildActivity(CostqueryActivity.class, pick).setup().get();
        act.accept(range);
        shadowOf(records).receiveResult(pick, shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
        Robo.waitFor(() -> loaded(records));
        return (ListView) records.findViewById(R.id.listView_storerecord);
    }

    /** The screen's progress view has given way to its content. */
    static boolean loaded(Activity screen) {
        // Throws a NullPointerException on a screen without tv_progress.
        return screen.findViewById(R.id.tv_progress).getVisibility() != View.VISIBLE;
    }

    @Test
    public void rangeIsCheckedAndIncludesBothDaysAndClearingItQueriesToday() throws Exception {
        // Today is computed the same way as the seeded dates, so the R-D0 visit falls on the day
        // the cleared range queries.
        String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        visit("R-D1", "20330301", "0800", "一号", 1, 0);
        visit("R-D2", "20330303", "2300", "三号", 3, 0);
        visit("R-D3", "20330304", "0000", "四号", 4, 0);
        visit("R-D0", today, "0001", "今天", 5, 0);
        Robo.login("13800000001", "123456");

        // A start date of "--" is refused with the choose-a-date toast, and the picker stays open.
        CostqueryActivity none = dates(Robolectric.buildActivity(CostqueryActivity.class).setup().get(), "--", "2033年03月03日");
        assertEquals("请选择日期!", ShadowToast.getTextOfLatestToast());
        assertEquals(false, none.isFinishing());
        CostqueryActivity backwards = dates(Robolectric.buildActivity(CostqueryActivity.class).setup().get(),
                "2033年03月04日", "2033年03月03日");
        assertEquals("开始日期不能晚于截止日期，请重新选择日期范围.", ShadowToast.getTextOfLatestToast());
        assertEquals(false, backwards.isFinishing());

        StoreRecordActivity records = Robolectric.buildActivity(StoreRecordActivity.class).setup().get();
        // 1–3 March 2033 includes R-D1 and R-D2 (the 3rd at 23:00) and leaves out R-D3, which is
        // on the 4th at 00:00. Rows come newest first.
        ListView list = choose(records, range -> dates(range, "2033年03月01日", "2033年03月03日"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("R-D2", text(row(list, 0), R.id.textView_order_id));
        assertEquals("R-D1", text(row(list, 1), R.id.textView_order_id));

        // Clearing the range returns a result that queries today, so only R-D0 is listed.
        choose(records, range -> range.findViewById(R.id.button_clear).performClick());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("R-D0", text(row(list, 0), R.id.textView_order_id));
    }

    @Test
    public void purchasesAndDrugsLoadTheNextTwentyWhenFiveRowsRemain() throws Exception {
        // Visit n falls on 2034-02-n with fee n; only R-P25 gets drug lines, 25 of them.
        for (int n = 1; n <= 25; n++)
            visit("R-P" + n, String.format("203402%02d", n), "1000", "药房" + n, n, n == 25 ? 25 : 0);
        Robo.login("13800000001", "123456");

        StoreRecordActivity records = Robolectric.buildActivity(StoreRecordActivity.class).setup().get();
        ListView visits = choose(records, range -> dates(range, "2034年02月01日", "2034年02月28日"));
        // The first page holds 20 rows; the scroll then loads the remaining 5.
        Robo.waitFor(() -> visits.getAdapter().getCount() == 20);
        scrollNearTheEnd(visits);
        Robo.waitFor(() -> visits.getAdapter().getCount() > 20);
        Robo.settle(300);
        assertEquals(25, visits.getAdapter().getCount());
        // Rows are newest first, so the oldest visit, R-P1, is the last row.
        assertEquals("R-P1", text(row(visits, 24), R.id.textView_order_id));

        ChargeDetailActivity detail = Robolectric.buildActivity(ChargeDetailActivity.class,
                new Intent().putExtra("regCode", "R-P25")).setup().get();
        ListView drugs = (ListView) detail.findViewById(R.id.listView_chargedetail);
        Robo.waitFor(() -> drugs.getAdapter().getCount() == 20);
        scrollNearTheEnd(drugs);
        Robo.waitFor(() -> drugs.getAdapter().getCount() > 20);
        Robo.settle(300);
        assertEquals(25, drugs.getAdapter().getCount());
        assertEquals("药25[1.5元]", text(row(drugs, 24), R.id.textView_medicinename));
    }

    /** The list reports a scroll to its listener with five rows left below the visible ones. */
    static void scrollNearTheEnd(ListView list) {
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        int total = list.getAdapter().getCount();
        listener.onScroll(list, total - 15, 10, total);
    }
}
