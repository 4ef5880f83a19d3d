/*
 * Checks how ConsultationManager's message listener handles incoming chat messages. Before each
 * test the chat client is logged out, the user logs in again, the listener is registered and an
 * Events subscriber joins the default EventBus. Afterwards both are removed and the consultation
 * flag is reset to 0. The first test shows quote and prescribe replies becoming PurchaseEvents 102
 * and 106, but not when the consultation id differs or no consultation is running. The second test
 * shows which messages post refresh events, join the conversation list and count as unread, and
 * how messages are summarised.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.ConversationModel;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import testsupport.Backend;
import testsupport.Robo;

/** How incoming chat messages are routed by their TYPE, and what the conversation list counts. */
@RunWith(RobolectricTestRunner.class)
public class MessageRulesTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }
    private final Events events = new Events();

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @Before
    public void listen() {
        // A fresh chat sign-in: no conversations of other tests.
        EMClient.getInstance().logout(true, new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        Robo.login("13800000002", "654321");
        ConsultationManager.getInstance().registerMessageListener();
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(events);
        ConsultationManager.getInstance().unregisterMessageListener();
        UserSession.getInstance().setIsConsultation(0);
    }

    public static class Events {
        /**
         * purchases records PurchaseEvent types in arrival order, while refreshes counts only
         * TypeHolder events of type 100; other types are ignored.
         */
        final List<Integer> purchases = new ArrayList<>();
        int refreshes;

        @Subscribe
        public void onEvent(PurchaseEvent event) {
            purchases.add(event.getType());
        }

        @Subscribe
        public void onEvent(TypeHolder event) {
            if (event.getType() == 100) refreshes++;
        }
    }

    private static EMMessage text(String from, String text, String type) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.addBody(new EMTextMessageBody(text));
        // A null type leaves the TYPE attribute unset, as for plain chat text in the second test.
        if (type != null) message.setAttribute("TYPE", type);
        return message;
    }

    /**
     * The first test varies only userConsultationId here (4242 or 4243) together with the session
     * state, so those decide whether an event is posted.
     */
    private static String reply(long consultId) throws Exception {
        JSONObject drug = new JSONObject().put("commonName", "布洛芬缓释胶囊").put("medicineName", "芬必得").put("isTcm", "false");
        return new JSONObject().put("userConsultationId", consultId).put("isdelivery", true).put("isOffer", "1")
                .put("drugList", new JSONArray().put(drug)).toString();
    }

    @Test
    public void quoteAndPrescriptionRepliesCountOnlyForTheRunningConsultation() throws Exception {
        UserSession.getInstance().setIsConsultation(1);
        UserSession.getInstance().setUserConsultationId(4242);
        EMMessage quote = text("shop2002", "询药报价", "quote");
        quote.setAttribute("quoteReply", reply(4242));
        EMClient.getInstance().chatManager().deliverIncoming(quote);
        EMMessage prescribed = text("shop2002", "处方报价", "prescribe");
        prescribed.setAttribute("quoteReply", reply(4242));
        EMClient.getInstance().chatManager().deliverIncoming(prescribed);
        // List toString gives the types in delivery order: the quote first, then the prescription.
        assertEquals("[102, 106]", events.purchases.toString());

        // Two deliveries that must post nothing follow: an id of 4243 while 4242 is running, then
        // the matching id after the flag drops to 0. The count stays 2, and no refresh is posted
        // for any of these replies.
        EMMessage other = text("shop2002", "询药报价", "quote");
        other.setAttribute("quoteReply", reply(4243));
        EMClient.getInstance().chatManager().deliverIncoming(other);
        UserSession.getInstance().setIsConsultation(0);
        EMMessage late = text("shop2002", "询药报价", "quote");
        late.setAttribute("quoteReply", reply(4242));
        EMClient.getInstance().chatManager().deliverIncoming(late);
        assertEquals(2, events.purchases.size());
        assertEquals(0, events.refreshes);
    }

    @Test
    public void chatMessagesRefreshTheListAndOnlyThemCountAsUnread() throws Exception {
        // A quote message without a quoteReply neither sets unread nor creates a conversation
        // entry for its sender.
        EMClient.getInstance().chatManager().deliverIncoming(text("shop2004", "询药报价", "quote"));
        assertFalse(ConsultationManager.getInstance().hasUnread());
        assertTrue(listed("shop2004") == null);

        EMMessage picture = EMMessage.createReceiveMessage(EMMessage.Type.IMAGE);
        picture.setFrom("shop2004");
        picture.addBody(new EMImageMessageBody(new File("box.png")));
        EMClient.getInstance().chatManager().deliverIncoming(picture);
        EMClient.getInstance().chatManager().deliverIncoming(text("shop2004", "[微笑]", null));
        EMClient.getInstance().chatManager().deliverIncoming(text("shop2004", "x", "unknown"));
        // Three messages were delivered since the quote (image, plain text and unknown TYPE), but
        // only two refresh events are expected.
        assertEquals(2, events.refreshes);
        EMMessage voice = EMMessage.createReceiveMessage(EMMessage.Type.VOICE);
        voice.setFrom("shop2006");
        voice.addBody(new EMVoiceMessageBody(new File("v.amr"), 3));
        // The voice from another shop is stamped a minute ahead, so it is the newest, and the list
        // is expected to put shop2006 first.
        voice.setMsgTime(System.currentTimeMillis() + 60000);
        EMClient.getInstance().chatManager().deliverIncoming(voice);

        ConversationModel shop = listed("shop2004");
        // The three later messages make up shop2004's unread count and message list; the earlier
        // quote is not among them.
        assertEquals(3, shop.getUnReadCount());
        assertEquals(3, shop.getChatMessageList().size());
        List<ConversationModel> all = ConsultationManager.getInstance().getConversations();
        assertEquals("shop2006", all.get(0).getConversation().getUserName());
        assertEquals("[语音]", ConsultationManager.getInstance().getMessageSummary(voice));
        assertEquals("[图片]", ConsultationManager.getInstance().getMessageSummary(picture));
        // Index 1 of shop2004's messages is the plain text sent without a TYPE, which gets the
        // emoji summary. A text equal to the drug-info label keeps that label as its summary.
        assertEquals("[表情]", ConsultationManager.getInstance().getMessageSummary(shop.getChatMessageList().get(1)));
        assertEquals("[药品信息]", ConsultationManager.getInstance().getMessageSummary(text("shop2004", "[药品信息]", null)));
        assertTrue(ConsultationManager.getInstance().hasUnread());
        // Once every listed conversation is marked read, hasUnread must turn false.
        for (ConversationModel model : all) model.getConversation().markAllMessagesAsRead();
        assertFalse(ConsultationManager.getInstance().hasUnread());
    }

    private static ConversationModel listed(String user) {
        // A linear search by user name that returns null when no conversation matches; the second
        // test relies on that null.
        for (ConversationModel model : ConsultationManager.getInstance().getConversations())
            if (model.getConversation().getUserName().equals(user)) return model;
        return null;
    }
}
