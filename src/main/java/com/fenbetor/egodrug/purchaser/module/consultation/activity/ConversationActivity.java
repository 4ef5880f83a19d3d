/*
 * Lists the IM conversations supplied by ConsultationManager and shows an empty-state layout when
 * there are none. The list is rebuilt on every resume and whenever an EventBus TypeHolder event of
 * type 100 arrives; such an event is turned into a Handler message so the reload runs in
 * handleMessage. Tapping the fixed system account's conversation marks it read and opens a history
 * screen chosen by the last message's msgType attribute. Tapping any other conversation opens
 * ChatActivity with the peer id and the shop info that ConsultationManager derives from that
 * conversation.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ConversationModel;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.ConversationAdapter;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineHistoryActivity;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 消息中心
 *
 */
public class ConversationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ConversationAdapter adapter;
    private RelativeLayout emptyLayout;
    /**
     * The adapter holds this same list object, so loadConversations refills it in place rather
     * than replacing it.
     */
    private List<ConversationModel> conversations = new ArrayList();

    private final int refreshWhat = 100;
    /**
     * Built on the thread that creates the activity, so the reload in handleMessage runs on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    loadConversations();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_consolut_list);
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadConversations();
    }

    public void chat_top_left(View v) {
        finish();
    }

    /**
     * 初始化各view并配置
     */
    private void initViews() {
        showModuleTitle("消息");
        listView = (ListView) findViewById(R.id.listView_consolut);
        listView.setOnItemClickListener(this);

        //构造适配器
        adapter = new ConversationAdapter(this, conversations);
        listView.setAdapter(adapter);
        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_noconsolut);
    }

    private void loadConversations() {
        // A null result from the manager leaves the list empty, which then shows the empty-state
        // layout.
        conversations.clear();
        List<ConversationModel> tempList = ConsultationManager.getInstance().getConversations();
        if (tempList != null){
            conversations.addAll(tempList);
        }

        // The list changed either way, so the adapter is told either way.
        adapter.notifyDataSetChanged();
        if (conversations != null && conversations.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ConversationModel conversationModel = conversations.get(position);
        EMConversation conversation = conversationModel.getConversation();
        // 这里写死了一个环信id
        if (conversation.getUserName().equals("admin")){

            conversation.markAllMessagesAsRead();
            EMMessage shoppingmsg = conversation.getLastMessage();
            // Only the msgType values "ssid" and "shop_reply_user_medicine" open a screen; any
            // other value, or a missing attribute read as "", only marks the messages read.
            if(shoppingmsg.getStringAttribute("msgType", "").equals("ssid")){
                Intent intent = new Intent(this, ShopTradeHistoryActivity.class);
                startActivity(intent);
            }else if(shoppingmsg.getStringAttribute("msgType", "").equals("shop_reply_user_medicine")){
                FindMedicineHistoryActivity.enterActivity(mContext);
            }
        }else{

            String hxId = conversation.getUserName();
            // The chat receives the peer id as "userId" and this shop info as "shopInfo".
            ExtChatShopInfo shopInfo = ConsultationManager.getInstance().getShopInfo(conversation);
            ChatActivity.enterActivity(this, hxId, shopInfo);
        }
    }

    @Override
    public void onDestroy() {
        // onCreate registers and onDestroy unregisters, so no event is delivered after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(TypeHolder event) {
        switch (event.getType()) {
            // Only type 100 leads to a reload; every other event type is ignored.
            case 100:
                handler.sendEmptyMessage(refreshWhat);
                break;
            default:
                break;
        }
    }
}
