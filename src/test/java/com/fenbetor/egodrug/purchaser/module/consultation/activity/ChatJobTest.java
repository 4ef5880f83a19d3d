package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @Test
    public void shopMessageListedWithUnreadCountOpensChatWhereAReplyIsSent() throws Exception {
        Robo.login("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(3);
        Robo.settle(200);

        JSONObject shop = new JSONObject();
        shop.put("NICKNAME", "康宁大药房");
        shop.put("IMGURL", "");
        shop.put("PHONE", "0591-87002001");
        shop.put("SHOPINFOID", "2001");
        EMMessage in = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        in.setFrom("shop2001");
        in.addBody(new EMTextMessageBody("您要的药有货"));
        in.setAttribute("ShopInfo", shop);
        EMClient.getInstance().chatManager().deliverIncoming(in);
        Robo.settle(200);

        View meView = main.getSupportFragmentManager().findFragmentByTag("Fragment3").getView();
        assertEquals(View.VISIBLE, meView.findViewById(R.id.v_unread_dot).getVisibility());
        meView.findViewById(R.id.iv_msg).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class, toList).setup().get();
        ListView rows = list.findViewById(R.id.listView_consolut);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        View row = rows.getChildAt(0);
        assertEquals("康宁大药房", ((TextView) row.findViewById(R.id.textView_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.View_unread)).getText().toString());
        assertEquals("您要的药有货", ((TextView) row.findViewById(R.id.textView_last_msg)).getText().toString());

        rows.performItemClick(row, 0, 0);
        Intent toChat = shadowOf(list).getNextStartedActivity();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, toChat).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("康宁大药房", ((TextView) chat.findViewById(R.id.module_title)).getText().toString());
        ListView messages = (ListView) ((android.view.ViewGroup) chat.findViewById(R.id.message_list)).getChildAt(0);
        assertEquals(1, messages.getAdapter().getCount());
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("多少钱");
        chat.findViewById(R.id.btn_send).performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation("shop2001", EMConversation.EMConversationType.Chat, false);
        EMMessage sent = conversation.getLastMessage();
        assertEquals("多少钱", ((EMTextMessageBody) sent.getBody()).getMessage());
        assertEquals("2001", sent.getJSONObjectAttribute("ShopInfo").getString("SHOPINFOID"));
        assertTrue(!in.isUnread());
        assertEquals(2, messages.getAdapter().getCount());
        messages.measure(0, 0);
        messages.layout(0, 0, 1080, 1920);
        assertEquals("多少钱", ((TextView) messages.getChildAt(1).findViewById(R.id.tv_chatcontent)).getText().toString());
    }
}
