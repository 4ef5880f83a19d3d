/*
 * Seeds the test backend with one insurance visit and one matching charge. It then delivers an
 * insurance trade alert from admin as an incoming chat message. The test follows that alert from
 * the me tab's message icon, through the conversation list, to the trade history and on to the
 * purchase-day screen. The assertions check how the charge's time and fee are formatted, and that
 * the day screen lists only the seeded visit.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.StoreRecordActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

/** The insurance system's trade alerts, from the message list, and the purchase day they open. */
@RunWith(RobolectricTestRunner.class)
public class ShopTradeHistoryTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }
    /**
     * The server is kept from the class setup so each test can add records before it logs in.
     */
    private static BackendServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.server();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tradeAlertListsTheCardsChargesAndOpensThatDaysPurchases() throws Exception {
        // Both records share the same ssid and regCode, so the charge and the visit describe one
        // purchase. The day screen's order id is later expected to be that regCode.
        server.addRecord("insuranceVisits", "{\"ssid\":\"A10000001\",\"regCode\":\"R-T\",\"regDate\":\"20990307\","
                + "\"regTime\":\"1430\",\"hospName\":\"测试药房三\",\"totalFee\":18.6}");
        server.addRecord("insuranceCharges", "{\"ssid\":\"A10000001\",\"regCode\":\"R-T\",\"hospName\":\"测试药房三\","
                + "\"chargeDate\":\"20990307\",\"chargeTime\":\"1430\",\"accountPaymentFee\":18.6,\"isSpecialOutName\":\"普通门诊\"}");
        Robo.login("13800000001", "123456");
        // The alert is delivered before MainActivity is built, so it is already among the
        // conversations when the list opens.
        EMMessage alert = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        alert.setFrom("admin");
        alert.addBody(new EMTextMessageBody("您的医保卡进行了一笔消费"));
        alert.setAttribute("msgType", "ssid");
        EMClient.getInstance().chatManager().deliverIncoming(alert);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(200);
        main.findViewById(R.id.iv_msg).performClick();
        ConversationActivity conversations = Screens.follow(main, ConversationActivity.class);
        ListView chats = (ListView) conversations.findViewById(R.id.listView_consolut);
        chats.performItemClick(null, 0, 0);
        ShopTradeHistoryActivity trades = Screens.follow(conversations, ShopTradeHistoryActivity.class);
        final ListView list = (ListView) trades.findViewById(R.id.listview);
        Robo.waitFor(() -> list.getAdapter().getCount() > 1);
        // Calling getView with no convertView builds row 0 straight from the adapter, with no list
        // layout needed. The date and time fields come out as one string, and the fee of 18.6 is
        // shown with two decimals.
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("2099-03-07 14:30", text(newest, R.id.textView_time));
        assertEquals("18.60", text(newest, R.id.textView_msg));

        newest.findViewById(R.id.lay_detail).performClick();
        StoreRecordActivity day = Screens.follow(trades, StoreRecordActivity.class);
        final ListView visits = (ListView) day.findViewById(R.id.listView_storerecord);
        // Waiting for any visit, then asserting exactly one, shows the day screen lists no visit
        // other than the seeded one.
        Robo.waitFor(() -> visits.getAdapter().getCount() > 0);
        assertEquals(1, visits.getAdapter().getCount());
        assertEquals("R-T", text(visits.getAdapter().getView(0, null, visits), R.id.textView_order_id));
    }
}
