/*
 * Builds the chat view of the SDK's one-to-one conversations and reads and writes the shop and
 * customer extension attributes carried on chat messages. getConversations drops quote and
 * prescribe messages, counts unread messages among the rest, leaves out conversations with nothing
 * left, and sorts newest first; hasUnread rebuilds that same list. findShopInfo and
 * attachShopAndCustomInfo read and write the "ShopInfo" attribute. getMessageSummary turns a
 * message body into preview text, and postMessageEvent posts a bare TypeHolder(100) that tells
 * subscribers to refresh.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.model.ConversationModel;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationManager {
    /**
     * Created lazily by getInstance and shared by ConsultationManager and the message listener.
     */
    private static ConversationManager instance;

    public static ConversationManager getInstance() {
        if (instance == null) {
            instance = new ConversationManager();
        }
        return instance;
    }


    /**
     * 获取所有对话的列表
     *
     * 首先通过环信的SDK获取所有会话的列表
     * 然后过滤掉询价和处方消息，统计未读数
     * 按最后一条消息的时间排序
     * @return
     */
    public List<ConversationModel> getConversations() {
        List<ConversationModel> resultList = new ArrayList<>();
        // 获得已有会话
        List<EMConversation> allList = EMClient.getInstance().chatManager().
                getConversationsByType(EMConversation.EMConversationType.Chat);
        for (EMConversation conversation: allList) {
            ConversationModel model = new ConversationModel();
            List<EMMessage> chatList = new ArrayList<>();
            int unReadCount = 0;
            List<EMMessage> messageList = conversation.getAllMessages();
            for (EMMessage message: messageList) {
                String type = "";
                // Messages without a TYPE default to empty, so they count as chat.
                type = message.getStringAttribute("TYPE", "");
                // Only exact "quote" and "prescribe" are excluded, so "shop_reply_user_medicine"
                // messages are kept and counted. Example: quote, unread chat and read chat give a
                // chat list of 2 with 1 unread.
                if (type.equals("quote")) {
                    continue;
                } else if (type.equals("prescribe")) {
                    continue;
                } else {
                    chatList.add(message);
                    if (message.isUnread()) {
                        unReadCount++;
                    }
                }
            }
            // Conversations holding only quote or prescribe messages are omitted, which also
            // guarantees sortByTime finds a last element in every list.
            if (chatList.size() > 0) {
                model.setConversation(conversation);
                model.setChatMessageList(chatList);
                model.setUnReadCount(unReadCount);
                resultList.add(model);
            }
        }
        // True sorts newest first.
        sortByTime(resultList, true);
        return resultList;
    }


    /**
     * 按最后一条消息的时间对会话列表排序
     * @param orgSource
     * @param isDesc
     */
    private void sortByTime(List<ConversationModel> orgSource,
                                        Boolean isDesc) {

        Collections.sort(orgSource, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareTime((ConversationModel) o1, (ConversationModel) o2);
            }

            public int compareTime(ConversationModel c1, ConversationModel c2) {
                // Takes the last message in the filtered list, which follows the SDK's
                // getAllMessages order, rather than the latest timestamp.
                EMMessage lastMessage1 = c1.getChatMessageList().get(c1.getChatMessageList().size() - 1);
                EMMessage lastMessage2 = c2.getChatMessageList().get(c2.getChatMessageList().size() - 1);
                long t1 = lastMessage1.getMsgTime();
                long t2 = lastMessage2.getMsgTime();
                // Descending example: t1=100 and t2=200 give Long.compare(200,100)=1, so c1 sorts
                // after c2 and the conversation at 200 comes first.
                return isDesc ? Long.compare(t2, t1) : Long.compare(t1, t2);
            }
        });
    }

    /**
     * 提取网店信息
     *
     * 顺序遍历会话中的消息，取第一条 TYPE 为空的消息
     * 这些消息中带有药店的信息
     * 取出 ShopInfo 的 JSONObject，然后使用 Gson 解析出来
     *
     * @param conversation  当前会话
     * @return
     */
    public ExtChatShopInfo findShopInfo(EMConversation conversation) {
        // Stays an empty object when no message qualifies, so callers always get a non-null
        // result.
        ExtChatShopInfo result = new ExtChatShopInfo();
        List<EMMessage> allMsgList = conversation.getAllMessages();
        Gson gson = new Gson();
        for (EMMessage message : allMsgList) {
            String type = "";
            type = message.getStringAttribute("TYPE", "");
            // Only messages without a TYPE are read. The first one whose ShopInfo parses wins, and
            // one whose attribute read throws is skipped in favour of the next.
            if (!StringUtil2.isEmpty(type)) {
                continue;
            } else {
                try {
                    JSONObject shopInfo = message.getJSONObjectAttribute("ShopInfo");
                    result = gson.fromJson(shopInfo.toString(), ExtChatShopInfo.class);
                    break;
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 给消息附加药店信息、用户信息和推送扩展
     * @param message       文本消息
     * @param shop          药店信息
     * @param custom        用户信息
     */
    public void attachShopAndCustomInfo(EMMessage message, ExtChatShopInfo shop,
                                                    ExtChatCustomInfo custom) {
        // Both shop and custom must be non-null, since their getters are called directly. If put
        // throws partway, the partly filled objects are still attached below.
        JSONObject customObj = new JSONObject(), shopObj = new JSONObject();
        try{
            customObj.put("IMGURL", custom.getIMGURL());
            customObj.put("NICKNAME", custom.getNICKNAME());
            customObj.put("PHONE", custom.getPHONE());
            customObj.put("userid", custom.getUserid());
            shopObj.put("IMGURL", shop.getIMGURL());
            shopObj.put("NICKNAME", shop.getNICKNAME());
            shopObj.put("PHONE", shop.getPHONE());
            shopObj.put("SHOPINFOID", shop.getSHOPINFOID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // findShopInfo reads this "ShopInfo" key back on the receiving side.
        message.setAttribute("ShopInfo", shopObj);
        message.setAttribute("CustomInfo", customObj);

        // 推送扩展：em_apns_ext 中携带消息类型
        JSONObject apnsObject = new JSONObject();
        JSONObject extraObject = new JSONObject();
        try{
            apnsObject.put("msgType", "chat");
            // The inner object is stored as a string, giving
            // {"extraData":"{\"msgType\":\"chat\"}"}.
            extraObject.put("extraData", apnsObject.toString());
            message.setAttribute("em_apns_ext", extraObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for a null message or any body type not listed. Example: "[微笑]" becomes "[表情]",
     * while "[药品信息]" and "hello" are returned unchanged.
     */
    public String getMessageSummary(EMMessage message) {
        String shortText = "";
        if (message != null) {
            EMMessageBody body = message.getBody();
            if (body instanceof EMTextMessageBody) {
                EMTextMessageBody txtBody = (EMTextMessageBody) body;
                String text = txtBody.getMessage();
                //以“[”开头且不是“[药品信息]”的文本视为表情
                if (text.startsWith("[") && !text.equals("[药品信息]")) {
                    shortText = "[表情]";
                } else {
                    shortText = txtBody.getMessage();
                }
            } else if (body instanceof EMImageMessageBody) {
                shortText = "[图片]";
            } else if (body instanceof EMVoiceMessageBody) {
                shortText = "[语音]";
            } else if (body instanceof EMLocationMessageBody) {
                shortText = "[位置]";
            }
        }
        return shortText;
    }

    /**
     * 是否有会话存在未读消息
     * @return
     */
    public boolean hasUnread() {
        boolean unRead = false;
        // Rebuilds and sorts the full conversation list on every call, then stops at the first
        // conversation with unread messages.
        List<ConversationModel> allChatList = this.getConversations();
        for (ConversationModel conversation: allChatList) {
            if (conversation.getUnReadCount() > 0) {
                unRead = true;
                break;
            }
        }
        return unRead;
    }

    /**
     * 当收到新消息的时候，需要立即显示未读的信息
     * @param message
     */
    public void postMessageEvent(EMMessage message) {
        // Subscribers receive only type 100, with no message data in the event.
        TypeHolder event = new TypeHolder(100);
        EventBus.getDefault().post(event);
    }
}
