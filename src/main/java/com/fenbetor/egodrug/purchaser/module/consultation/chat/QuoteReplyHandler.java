/*
 * Handles the quote side of a consultation. It sends the inquiry message to the session's group,
 * reports whether the send succeeded, and turns incoming shop quote messages into ShopOfferBean
 * events. handleQuoteMessage keeps a quote only while the session is in consultation and the
 * reply's consultation id matches; it converts boolean-like fields to 0/1 before Gson parses them
 * and posts the result as a PurchaseEvent. sendQuoteRequest records the request and sets sending.
 * The outcome arrives as a ResultHolder of type 15, which onEventMainThread handles only after
 * setReceiving has registered this object, and only while sending or active is true.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationRequest;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationResult;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;
import com.fenbetor.egodrug.purchaser.state.ResultHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 询价回复
 */
public class QuoteReplyHandler {
    // 单例
    private static QuoteReplyHandler instance;
    private boolean receiving;          // 是否已注册到 EventBus
    private boolean sending;            // 是否正在发送询价请求
    private boolean active;             // 为 true 时即使不在发送中也处理发送结果，初始为false
    /**
     * Replaced with the latest recipient list on each send.
     */
    private List<String> shopHxIds = new ArrayList<String>();
    /**
     * Selects a text-or-image message; prescriptionType selects a voice message instead.
     */
    private final int normalType = 100;
    private final int prescriptionType = 101;
    private int sendType;

    private ConsultationRequest messageBody;

    public QuoteReplyHandler() {

    }

    public static QuoteReplyHandler getInstance() {
        if (instance == null) {
            instance = new QuoteReplyHandler();
        }
        return instance;
    }


    /**
     * 处理网店报价消息，解析后通过事件分发
     * quote:表示是询价消息
     * quoteReply:消息中携带的报价内容
     *
     * @param message 收到的消息
     */
    public void handleQuoteMessage(EMMessage message) {
        // 1 means a consultation is in progress. ConsultationManager sets 0 on cancel, after which
        // late quotes are discarded.
        if (UserSession.getInstance().getIsConsultation() != 1) {
            Log.e("consult", "非咨询状态，消息舍弃");
            return;
        }
        // Holds the quote as a JSON string. A missing attribute yields "" and the message is
        // dropped.
        String body = message.getStringAttribute("quoteReply", "");
        if (StringUtil2.isEmpty(body)) {
            Log.e("consult", "body为空，消息舍弃");
            return;
        }
        long consultId = UserSession.getInstance().getUserConsultationId();
        Gson gson = new Gson();
        ShopOfferBean reply = null;
        try {
            //将布尔字段统一转成 0/1
            JsonObject shopObj = gson.fromJson(body, JsonObject.class);
            // Normalized on the JsonObject before binding, so the bean receives 0 or 1 whether the
            // sender wrote true/false, "1"/"0" or numbers.
            normalizeBooleanField(shopObj, "ismedicnecard");
            normalizeBooleanField(shopObj, "isAlldayopen");
            normalizeBooleanField(shopObj, "isCusself");
            normalizeBooleanField(shopObj, "openStatus");
            normalizeBooleanField(shopObj, "isDecoction");
            normalizeBooleanField(shopObj, "isdelivery");
            normalizeBooleanField(shopObj, "isOffer");

            reply = gson.fromJson(shopObj, ShopOfferBean.class);
            // A Long id compared with a long unboxes it. Example: a reply id of 42 is kept when
            // the session id is 42 and discarded when it is 43.
            if (reply.getUserConsultationId() == null ||
                    reply.getUserConsultationId() != consultId) {
                Log.e("consult", "id不匹配，消息舍弃");
                reply = null;
                // This return still runs the finally block, which sees reply as null and only
                // logs.
                return;
            }
            // The creation date is the local receive time, not a time taken from the message.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //使用本地时间作为创建时间
            reply.setCreateDate(sdf.format(new Date()));
            // The detail list is rebuilt only when drugList is an array, and each element is
            // normalized before binding. An element that is not an object throws, and the catch
            // then drops the whole quote.
            if (shopObj.has("drugList") && shopObj.get("drugList").isJsonArray()) {
                List<ShopOfferMedicineBean> shopOfferDetVOList = new
                        ArrayList<ShopOfferMedicineBean>();
                for (JsonElement el : shopObj.getAsJsonArray("drugList")) {
                    JsonObject medicineObj = el.getAsJsonObject();
                    normalizeBooleanField(medicineObj, "isTcm");
                    normalizeBooleanField(medicineObj, "isAdded");
                    normalizeBooleanField(medicineObj, "isPrescription");
                    normalizeBooleanField(medicineObj, "isNarcosis");
                    normalizeBooleanField(medicineObj, "isRecommend");
                    ShopOfferMedicineBean medicine = gson.fromJson(medicineObj,
                            ShopOfferMedicineBean.class);
                    shopOfferDetVOList.add(medicine);
                }
                reply.setShopOfferDetVOList(shopOfferDetVOList);
            }
        } catch (Exception e) {
            // Any parse failure nulls the reply, so the finally block logs it instead of posting.
            Log.e("consult", "消息解析异常" + e.getMessage());
            reply = null;
        } finally {
            // The event is posted from this single place, so each accepted quote yields exactly
            // one PurchaseEvent.
            if (reply != null) {
                PurchaseEvent event = new PurchaseEvent(reply);
                EventBus.getDefault().post(event);
            } else {
                Log.e("consult", "报价为空，消息舍弃");
            }
        }
    }

    /**
     * 将单个字段的值转成 0/1
     * @param json
     * @param propertyName
     */
    private void normalizeBooleanField(JsonObject json, String propertyName) {
        if (json == null) {
            return;
        }
        if (!json.has(propertyName)) {
            //字段不存在不需要变更
            return;
        }
        if (json.get(propertyName).isJsonNull()) {
            //null 值不需要正常化
            return;
        }
        // Example: true or "true" gives 1, "1" or 1 gives 1, and false, 0, "yes" or 2 give 0.
        String value = json.get(propertyName).getAsString();
        // Removing the key and adding it again replaces the value with a number under the same
        // name.
        json.remove(propertyName);
        int newValue = 0;
        if (value.equals("true")) {
            newValue = 1;
        } else if (value.equals("1")) {
            newValue = 1;
        }
        Log.e("consult", "消息字段转化" + propertyName + "," + value + "," + newValue);
        json.addProperty(propertyName, newValue);
    }

    /**
     * 注册或注销 EventBus
     * 记录正在接收状态
     *
     * @param isReceive
     */
    public void setReceiving(boolean isReceive) {
        // The flag keeps register and unregister from running twice, since EventBus throws when an
        // already registered subscriber registers again.
        if (isReceive) {
            if (!receiving) {
                //注册事件
                receiving = true;
                EventBus.getDefault().register(this);
            }
        } else {
            if (receiving) {
                //注销事件
                receiving = false;
                EventBus.getDefault().unregister(this);
            }
        }
    }

    /**
     * 发送询价请求
     *
     * @param body
     */
    public void sendQuoteRequest(ConsultationRequest body, List<String> shopHxIdList) {
        // Null or empty input returns without touching sending or the stored request.
        if (body == null) {
            return;
        }
        if (shopHxIdList == null || shopHxIdList.size() == 0) {
            return;
        }
        this.sending = true;
        shopHxIds.clear();
        shopHxIds.addAll(shopHxIdList);
        messageBody = body;

        sendType = normalType;
        // A non-empty prescription id switches the request to a voice message.
        if (!StringUtil2.isEmpty(body.getPrescriptionId())) {
            //有处方ID证明是处方发送
            sendType = prescriptionType;
        }

        String groupId = UserSession.getInstance().getGroupId();
        // Without a group id, failure is posted at once and sending is cleared, so no message goes
        // out.
        if (StringUtil2.isEmpty(groupId)) {
            ConsultationResult result = new ConsultationResult("推送失败");
            EventBus.getDefault().post(new PurchaseEvent(result));
            sending = false;
            return;
        }
        EMMessage message;
        if (sendType == normalType) {
            message = MessageFactory.getInstance().createTextOrImageMessage(groupId, messageBody);
        } else {
            message = MessageFactory.getInstance().createVoiceMessage(groupId, messageBody);
        }
        // The send returns immediately. onEventMainThread's type 15 branch reports the outcome and
        // clears sending.
        MessageFactory.getInstance().sendMessageAsync(message);
    }

    /**
     * 处理询价消息发送完成的事件
     *
     * @param event
     */
    @Subscribe
    public void onEventMainThread(ResultHolder event) {
        // Events pass when a send is pending or active is true; otherwise they are ignored.
        if (!sending) {
            if (!active) {
                //非发送状态和后台状态 消息舍弃
                return;
            }
        }
        // Only type 15 is handled. Other types fall through without changing sending.
        switch (event.getType()) {
            case 15:
                // Status 1 means the send succeeded: the event data is the sent EMMessage, and its
                // remote URL, secret and msgId go into the result. The msgId is also saved to the
                // session.
                if (event.getStatus() == 1) {
                    EMMessage message = (EMMessage) event.getData();
                    EMMessageBody body = message.getBody();
                    ConsultationResult result;
                    String url = MessageFactory.getInstance().getRemoteUrl(body);
                    String secret = MessageFactory.getInstance().getSecret(body);
                    String msgId = message.getMsgId();
                    UserSession.getInstance().setMsgId(msgId);
                    result = new ConsultationResult(url, secret, msgId);
                    EventBus.getDefault().post(new PurchaseEvent(result));
                } else {
                    ConsultationResult result = new ConsultationResult("推送失败");
                    EventBus.getDefault().post(new PurchaseEvent(result));
                }
                // Cleared after success or failure, so later type 15 events are ignored unless
                // active is true.
                sending = false;
                break;
        }
    }
}
