/*
 * Exercises the consultation chat screens end to end under Robolectric against a stub backend.
 * Incoming messages are injected with EMClient's deliverIncoming. Each next screen is built from
 * the intent the previous screen started. Assertions read list rows, a conversation's last
 * message, dialogs and the PurchaseEvent types collected by Events. ListViews are measured and
 * laid out by hand at 1080 by 1920 so their rows exist as children before getChildAt reads them.
 * Tests sign in first, and signOut logs out after each one so the session does not carry into the
 * next test.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import android.app.Activity;
import android.app.Dialog;

import com.baidu.mapapi.model.LatLng;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineRecord;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity;
import com.google.gson.Gson;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultShopMedicine;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.consultation.prescription.SingledetailsAcivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderPlaceActivity;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    @BeforeClass
    public static void backend() {
        // One stub server serves every test in the class, so it is started once before any of
        // them.
        Backend.server();
    }

    /** Signed in, the launcher, then the main screen (the guide of a first run is passed over). */
    private static MainActivity start() {
        // Every path below, including the welcome screen's choice of where to go, needs a
        // signed-in user.
        Robo.login("13800000001", "123456");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Lets the welcome screen's delayed work run before the test waits for it to start its
        // next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Robo.waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null); // the guide on a first run, else the main screen
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void shopMessageListedWithUnreadCountOpensChatWhereAReplyIsSent() throws Exception {
        MainActivity main = start();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Switches to the fourth tab and lets 200 ms of posted work run before the message
        // arrives. The Fragment3 view read below is taken from this state.
        tabHost.setCurrentTab(3);
        Robo.settle(200);

        // The ShopInfo attribute carries the shop's nickname and id with the message. The list row
        // and chat title show NICKNAME, and the reply sent later echoes SHOPINFOID back.
        JSONObject shop = new JSONObject();
        shop.put("NICKNAME", "百草堂");
        shop.put("IMGURL", "");
        shop.put("PHONE", "0591-87002003");
        shop.put("SHOPINFOID", "2003");
        EMMessage in = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        in.setFrom("shop2003");
        in.addBody(new EMTextMessageBody("您要的药有货"));
        in.setAttribute("ShopInfo", shop);
        EMClient.getInstance().chatManager().deliverIncoming(in);
        Robo.settle(200);

        View meView = main.getSupportFragmentManager().findFragmentByTag("Fragment3").getView();
        // One unread incoming message is enough to show the dot on the tab.
        assertEquals(View.VISIBLE, meView.findViewById(R.id.v_unread_dot).getVisibility());
        meView.findViewById(R.id.iv_msg).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        // The conversation list is built from the intent that tapping the message icon started.
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class, toList).setup().get();
        ListView rows = list.findViewById(R.id.listView_consolut);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("百草堂", ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
        // The unread badge shows 1, the single message delivered above.
        assertEquals("1", ((TextView) row.findViewById(R.id.View_unread)).getText().toString());
        assertEquals("您要的药有货", ((TextView) row.findViewById(R.id.textView_last_msg)).getText().toString());

        rows.performItemClick(row, 0, 0);
        Intent toChat = shadowOf(list).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        // Gives the chat screen 200 ms to load the stored conversation into its list.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("百草堂", ((TextView) chat.findViewById(R.id.module_title)).getText().toString());
        // message_list is a container whose first child is the ListView holding the messages.
        ListView messages = (ListView) ((android.view.ViewGroup) chat.findViewById(R.id.message_list)).getChildAt(0);
        // Before the reply, the list holds only the shop's one message.
        assertEquals(1, messages.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("多少钱");
        chat.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("shop2003", EMConversation.EMConversationType.Chat, false);
        EMMessage sent = conversation.getLastMessage();
        assertEquals("多少钱", ((EMTextMessageBody) sent.getBody()).getMessage());
        // The sent reply carries the same ShopInfo attribute, so the shop can tell which shop id
        // the user is answering.
        assertEquals("2003", sent.getJSONObjectAttribute("ShopInfo").getString("SHOPINFOID"));
        // Opening the chat marks the earlier incoming message as read.
        assertTrue(!in.isUnread());
        assertEquals(2, messages.getAdapter().getCount());
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1920);
        assertEquals("多少钱", ((TextView) messages.getChildAt(1).findViewById(R.id.tv_chatcontent)).getText().toString());
    }

    @Test
    public void askingAShopStartsAConsultationWhoseOfferCardLeadsToAnOrderUntilItIsCancelled() throws Exception {
        MainActivity main = start();
        // Opens the detail page of medicine 4001 in shop 2001 so the consultation starts from a
        // live page.
        ShopMedicineDetailActivity.enterActivity(main, 2001, 4001);
        ShopMedicineDetailActivity page = Robolectric.buildActivity(ShopMedicineDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Robo.settle(500);
        // Events records the type of every PurchaseEvent. It is unregistered in finally so a
        // failed assertion cannot leave it receiving events in later tests.
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // What the page's ask-pharmacy dialog does on confirm.
            ShopInfoBean shop = new ShopInfoBean();
            shop.setDrugstoreInfoId(2001L);
            shop.setHuanxinid("shop2001");
            MedicineInfoBean medicine = new MedicineInfoBean();
            medicine.setMedicineName("阿莫西林胶囊");
            // The location and the final flag are passed as the page would pass them. sendQuote
            // posts the ask to the consultation group and records the consultation on the server;
            // the wait ends when the session reports it running.
            ConsultShopMedicine.getInstance().setConsultData(shop, medicine, new LatLng(26.08, 119.30), true);
            ConsultShopMedicine.getInstance().sendQuote();
            Robo.waitFor(() -> UserSession.getInstance().getIsConsultation() == 1);
            long consultId = UserSession.getInstance().getUserConsultationId();
            EMMessage asked = EMClient.getInstance().chatManager()
                    .getConversation("g10001", EMConversation.EMConversationType.GroupChat, false).getLastMessage();
            // The ask message is tagged TYPE quote, and its body is the medicine name in square
            // brackets.
            assertEquals("quote", asked.getStringAttribute("TYPE"));
            assertEquals("[阿莫西林胶囊]", ((EMTextMessageBody) asked.getBody()).getMessage());

            // The stand-in computed the shop's offer for the stored consultation.
            boolean[] fetched = {false};
            // Fetching the record is asynchronous. A one-element array lets the anonymous listener
            // set a flag that the wait loop below can see.
            ConsultationManager.getInstance().fetchMedicineRecord(new ConsultationManager.ConsultationListener() {
                public void onSuccess() {
                    fetched[0] = true;
                }

                public void onFailure(String error) {
                }
            });
            Robo.waitFor(() -> fetched[0]);
            ConsultationMedicineRecord record = ConsultationManager.getInstance().getMedicineRecord();
            // The record belongs to the consultation just started and holds exactly one shop
            // offer, which the stub computed.
            assertEquals(consultId, (long) record.getUserConsultationDTO().getUserConsultationId());
            assertEquals(1, record.getShopOfferVOList().size());

            // The shop quotes; the quote is routed to the offer handler and kept out of the chat list.
            JSONObject drug = new JSONObject().put("medicineName", "阿莫西林胶囊").put("commonName", "阿莫西林胶囊")
                    .put("specification", "0.25g*24粒").put("price", 15.8).put("isPrescription", true);
            JSONObject offer = new JSONObject().put("userConsultationId", consultId).put("drugstoreInfoId", 2001)
                    .put("shopName", "康宁大药房(东街店)").put("huanxinid", "shop2001").put("totalPrice", 31.6).put("typeCode", 2)
                    .put("isdelivery", "true").put("drugList", new JSONArray().put(drug));
            EMMessage quote = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            quote.setFrom("shop2001");
            quote.addBody(new EMTextMessageBody("询药报价"));
            quote.setAttribute("TYPE", "quote");
            quote.setAttribute("quoteReply", offer.toString());
            // A message tagged TYPE quote is turned into a PurchaseEvent of type 102 instead of a
            // chat line. The chat below therefore shows 1 message, not 2.
            EMClient.getInstance().chatManager().deliverIncoming(quote);
            assertTrue(events.types.contains(102));

            // Then it sends its offer as a card in the chat.
            JSONObject card = new JSONObject(offer.toString()).put("shopOfferDetVOList", new JSONArray().put(drug.put("number", 2)));
            card.remove("drugList");
            EMMessage offerCard = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            offerCard.setFrom("shop2001");
            offerCard.addBody(new EMTextMessageBody("【报价信息】"));
            // egMessageType 3 marks the message as an offer card, with the offer itself carried in
            // egData.
            offerCard.setAttribute("egMessageType", 3);
            offerCard.setAttribute("egData", card);
            offerCard.setAttribute("ShopInfo", new JSONObject().put("NICKNAME", "康宁大药房").put("SHOPINFOID", "2001"));
            EMClient.getInstance().chatManager().deliverIncoming(offerCard);

            ExtChatShopInfo shopInfo = new ExtChatShopInfo();
            shopInfo.setSHOPINFOID("2001");
            shopInfo.setNICKNAME("康宁大药房");
            ChatActivity.enterActivity(main, "shop2001", shopInfo);
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            ListView messages = (ListView) ((android.view.ViewGroup) chat.findViewById(R.id.message_list)).getChildAt(0);
            // Only the offer card is listed, because the quote message was kept out of the chat.
            assertEquals(1, messages.getAdapter().getCount());
            messages.measure(0, 0);
            messages.layout(0, 0, 1080, 1920);
            View row = messages.getChildAt(0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.lay_offer).getVisibility());
            // The badge reads 1 while the drug line's number is 2, so it follows the card's single
            // drug line.
            assertEquals("1", ((TextView) row.findViewById(R.id.tv_offer_num)).getText().toString());
            row.findViewById(R.id.bubble).performClick();
            Intent toOffer = shadowOf(chat).getNextStartedActivity();
            assertEquals(SingledetailsAcivity.class.getName(), toOffer.getComponent().getClassName());
            SingledetailsAcivity details = Robolectric.buildActivity(SingledetailsAcivity.class, toOffer).setup().get();
            details.findViewById(R.id.tv_order).performClick();
            Dialog order = ShadowDialog.getLatestDialog();
            // The order dialog shows totalPrice 31.6 formatted with two decimals and the yuan
            // sign.
            assertEquals("31.60元", ((TextView) order.findViewById(R.id.tv_total_price)).getText().toString());
            order.findViewById(R.id.btn_order).performClick();
            Intent toPlace = shadowOf(details).getNextStartedActivity();
            assertEquals(OrderPlaceActivity.class.getName(), toPlace.getComponent().getClassName());
            // isConsult marks an order placed from a consultation. The quantity of 2 is taken from
            // the card's number field.
            assertTrue(toPlace.getBooleanExtra("isConsult", false));
            assertEquals(2, ((ShopOfferBean) toPlace.getSerializableExtra("key")).getShopOfferDetVOList().get(0).getQuantity());

            // The shop's offer sheet for the running consultation.
            PrescriptionOrderDetailActivity.enterActivity(main, 2001);
            PrescriptionOrderDetailActivity sheet = Robolectric.buildActivity(PrescriptionOrderDetailActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            ListView lines = sheet.findViewById(R.id.list_view);
            Robo.waitFor(() -> lines.getAdapter().getCount() == 1);
            lines.measure(0, 0);
            lines.layout(0, 0, 1080, 1920);
            assertEquals("阿莫西林胶囊", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_medicine_name)).getText().toString());
            // The line shows the unit price 15.8 with two decimals, not the total.
            assertEquals("¥15.80", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_all_price)).getText().toString());

            // Opened again while it runs, the app counts the consultation's time every second.
            Robolectric.buildActivity(MainActivity.class).setup();
            ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
            assertTrue(events.types.contains(104));

            // Cancelling ends the consultation on the server and tells the shop (once the restarted screen's
            // sign-in reply, which still reports the running consultation, has come in).
            Robo.settle(1000);
            // Cancelling with no listener still ends the consultation: the session flag drops to 0
            // and a type 100 event is posted.
            ConsultationManager.getInstance().cancelConsultation(null);
            Robo.waitFor(() -> UserSession.getInstance().getIsConsultation() == 0);
            assertTrue(events.types.contains(100));
            // The list is cleared and two more seconds pass. The absence of any new 104 event
            // shows the per-second timer stopped with the consultation.
            events.types.clear();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertFalse(events.types.contains(104));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        page.finish();
    }

    @Test
    public void medicineAndOrderCardsSentFromTheChatShowAsCardsThatOpenTheirPage() {
        // No main screen is needed here. A bare Activity serves only as the host that starts the
        // chat screens.
        Robo.login("13800000001", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ExtChatShopInfo shopInfo = new ExtChatShopInfo();
        shopInfo.setSHOPINFOID("2002");
        shopInfo.setNICKNAME("仁心药店");
        Gson gson = new Gson();
        // Gson builds the beans from the same JSON shape the server sends.
        MedicineInfoBean medicine = gson.fromJson("{\"medicineName\":\"复方甘草片\",\"specification\":\"100片\","
                + "\"manufacturer\":\"北京双鹤\",\"drugstoreInfoId\":2002,\"shopMedicineId\":4013,\"price\":6.8}", MedicineInfoBean.class);
        OrderInfoBean order = gson.fromJson("{\"orderId\":8123,\"orderNo\":\"DD20261216001\",\"drugstoreInfoId\":2002,"
                + "\"price\":13.6,\"totalFee\":18.6,\"createDate\":\"2026-12-16 10:00:00\",\"medicines\":[{\"medicineName\":\"复方甘草片\"},"
                + "{\"medicineName\":\"维生素C片\"}]}", OrderInfoBean.class);

        // Opening the chat with a medicine shows a send-medicine control. Opening it with an order
        // shows a send-order control. Both cards go into the shop2002 conversation.
        ChatActivity.enterActivity(host, "shop2002", shopInfo, medicine);
        ChatActivity medicineChat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        medicineChat.findViewById(R.id.tv_send_medicine).performClick();
        ChatActivity.enterActivity(host, "shop2002", shopInfo, order);
        ChatActivity orderChat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        orderChat.findViewById(R.id.tv_send_order).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        EMMessage sent = EMClient.getInstance().chatManager()
                .getConversation("shop2002", EMConversation.EMConversationType.Chat, false).getLastMessage();
        // The last message sent is the order card, tagged egMessageType 2.
        assertEquals(2, sent.getIntAttribute("egMessageType", 0));
        ListView messages = (ListView) ((android.view.ViewGroup) orderChat.findViewById(R.id.message_list)).getChildAt(0);
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1920);
        // Both chats share one conversation, so the second chat lists the medicine card at row 0
        // and the order card at row 1.
        View medicineRow = messages.getChildAt(0), orderRow = messages.getChildAt(1);
        assertEquals(View.VISIBLE, medicineRow.findViewById(R.id.lay_medicine).getVisibility());
        // A card row shows its card layout and hides the plain text bubble.
        assertEquals(View.GONE, medicineRow.findViewById(R.id.lay_content).getVisibility());
        assertEquals("复方甘草片", ((TextView) medicineRow.findViewById(R.id.tv_medicine_name)).getText().toString());
        assertEquals("北京双鹤", ((TextView) medicineRow.findViewById(R.id.tv_medicine_manufacture)).getText().toString());
        // The count, 2, is the number of entries in the order's medicines list.
        assertEquals("共2件药品", ((TextView) orderRow.findViewById(R.id.tv_order_num)).getText().toString());
        assertEquals("DD20261216001", ((TextView) orderRow.findViewById(R.id.tv_order_no_value)).getText().toString());
        // The price shown is totalFee 18.6, not the price of 13.6, formatted as ¥18.60.
        assertEquals("¥18.60", ((TextView) orderRow.findViewById(R.id.tv_order_price_value)).getText().toString());

        medicineRow.findViewById(R.id.bubble).performClick();
        Intent toMedicine = shadowOf(orderChat).getNextStartedActivity();
        assertEquals(ShopMedicineDetailActivity.class.getName(), toMedicine.getComponent().getClassName());
        // The medicine card's ids come from the bean: shopMedicineId 4013 and drugstoreInfoId
        // 2002.
        assertEquals(4013, toMedicine.getLongExtra("shopMedicineId", 0));
        assertEquals(2002, toMedicine.getLongExtra("shopInfoId", 0));
        orderRow.findViewById(R.id.bubble).performClick();
        Intent toOrder = shadowOf(orderChat).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), toOrder.getComponent().getClassName());
        assertEquals(8123, toOrder.getLongExtra("orderId", 0));

        // A card whose data is missing opens nothing.
        EMMessage bare = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        bare.setFrom("shop2002");
        bare.addBody(new EMTextMessageBody("[订单]"));
        bare.setAttribute("egMessageType", 2);
        EMClient.getInstance().chatManager().deliverIncoming(bare);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ChatActivity.enterActivity(host, "shop2002", shopInfo);
        ChatActivity reopenedChat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ListView rows = (ListView) ((android.view.ViewGroup) reopenedChat.findViewById(R.id.message_list)).getChildAt(0);
        // getView builds the row at position 2, the bare card, directly, so the list does not need
        // to be laid out to reach it.
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.bubble).performClick();
        assertNull(shadowOf(reopenedChat).getNextStartedActivity());
    }

    @Test
    public void noticesFromTheAdminAccountOpenTradeHistoryOrFindMedicineHistory() {
        // start() is needed here because the test depends on the signed-in main flow.
        start();
        EMMessage trade = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        trade.setFrom("admin");
        trade.addBody(new EMTextMessageBody("医保消费"));
        // Admin notices are told apart by msgType. For ssid, the row's last message shows extMsg
        // instead of the body.
        trade.setAttribute("msgType", "ssid");
        trade.setAttribute("extMsg", "您的医保卡消费了25.00元");
        EMClient.getInstance().chatManager().deliverIncoming(trade);
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listView_consolut);
        View row = adminRow(rows);
        assertEquals("您的医保卡消费了25.00元", ((TextView) row.findViewById(R.id.textView_last_msg)).getText().toString());
        // Clicking the admin row opens trade history and marks the notice read.
        rows.performItemClick(row, rows.indexOfChild(row), 0);
        assertEquals(ShopTradeHistoryActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!trade.isUnread());

        EMMessage reply = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        reply.setFrom("admin");
        reply.addBody(new EMTextMessageBody("找药回复"));
        reply.setAttribute("msgType", "shop_reply_user_medicine");
        // The reply is timed 1 ms after the trade notice so it becomes the conversation's latest
        // message. The row then takes its title from the reply's msgType.
        reply.setMsgTime(trade.getMsgTime() + 1);
        EMClient.getInstance().chatManager().deliverIncoming(reply);
        ShadowLooper.idleMainLooper();
        row = adminRow(rows);
        assertEquals("帮你找药", ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
        // The unread badge reads 1 because the trade notice was already read and only the reply
        // counts.
        assertEquals("1", ((TextView) row.findViewById(R.id.View_unread)).getText().toString());
        rows.performItemClick(row, rows.indexOfChild(row), 0);
        assertEquals(FindMedicineHistoryActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Both admin notices share one row whose title follows the latest msgType, so the row is found
     * by either title after a fresh layout. If neither title is present, the method throws to fail
     * the test clearly.
     */
    private static View adminRow(ListView rows) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            String name = ((TextView) rows.getChildAt(i).findViewById(R.id.textView_name)).getText().toString();
            if (name.equals("医保实时交易提醒") || name.equals("帮你找药")) return rows.getChildAt(i);
        }
        throw new AssertionError("no admin row");
    }

    @Test
    public void voiceMessageWhoseClipIsShorterThanItsStatedLengthShowsAsFailed() throws Exception {
        Robo.login("13800000001", "123456");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Both clips are built by ConsultationHistoryTest.amr with the same argument, 3000, but
        // one message states 3 s and the other 9 s. Only the 9 s message must show as failed.
        for (int seconds : new int[]{3, 9}) {
            EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
            voice.setFrom("shop2004");
            File clip = ConsultationHistoryTest.amr(new File(host.getFilesDir(), "shop-" + seconds + ".amr"), 3000);
            voice.addBody(new EMVoiceMessageBody(clip, seconds));
            EMClient.getInstance().chatManager().deliverIncoming(voice);
        }
        ChatActivity.enterActivity(host, "shop2004", new ExtChatShopInfo());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ListView messages = (ListView) ((android.view.ViewGroup) chat.findViewById(R.id.message_list)).getChildAt(0);
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1920);
        assertEquals(EMMessage.Status.SUCCESS, ((EMMessage) messages.getAdapter().getItem(0)).status());
        assertEquals(EMMessage.Status.FAIL, ((EMMessage) messages.getAdapter().getItem(1)).status());
    }

    /**
     * Collects the type of each PurchaseEvent in the order the events are received, so tests can
     * check which ones were posted and clear the list between phases.
     */
    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onEvent(PurchaseEvent event) {
            types.add(event.getType());
        }
    }
}
