/*
 * Turns shop quote replies that arrive as chat message attributes into ShopOfferBean objects and
 * posts them on the default EventBus. It also relays the outcome of a message send as a
 * ConsultationResult event. handleQuoteReply parses the quoteReply JSON attribute and rewrites
 * flag fields to 0 or 1 through normalizeBooleanField. It drops replies whose consultation id
 * differs from the one in UserSession and wraps the rest, with the original message, in a
 * PurchaseEvent. onEventMainThread reacts to ResultHolder events of type 15, the type
 * MessageFactory.sendMessageAsync creates, but only while listening is set, and it clears the flag
 * after one result.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;
import com.fenbetor.egodrug.purchaser.state.ResultHolder;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationResult;
import com.fenbetor.egodrug.purchaser.base.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 处理报价消息，与推送结果
 */

public class ConsultReplyHandler {

    private static ConsultReplyHandler instance;

    /**
     * Gate for onEventMainThread: while it is false, send results are ignored, and it is set back
     * to false after the first type-15 result is handled.
     */
    private boolean listening;

    private List<String> pendingHxIds = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same one afterwards; there is no
     * locking around the null check.
     */
    public static ConsultReplyHandler getInstance(){
        if(instance==null){
            instance = new ConsultReplyHandler();
        }
        return instance;
    }

    /**
     * Does nothing unless UserSession reports an active consultation (value 1) and the message
     * carries a non-empty quoteReply attribute. Any parse or conversion error is caught and
     * printed, so a malformed reply is dropped without posting an event.
     */
    public void handleQuoteReply(EMMessage emMessage){

        // 从attribute中获取报价json
        if(UserSession.getInstance().getIsConsultation()==1){
            String quoteReplyBodyJson = emMessage.getStringAttribute("quoteReply","");
            if (!StringUtil2.isEmpty(quoteReplyBodyJson)) {
                Gson gson=new Gson();
                try{
                    JsonObject inMap = gson.fromJson(quoteReplyBodyJson,
                                JsonObject.class);

                    // Flags may arrive as JSON booleans or strings, so they are rewritten to
                    // numbers in the tree before binding; for example "isdelivery": true becomes
                    // "isdelivery": 1.
                    normalizeBooleanField(inMap,"ismedicnecard");
                    normalizeBooleanField(inMap,"isAlldayopen");
                    normalizeBooleanField(inMap,"isCusself");
                    normalizeBooleanField(inMap,"openStatus");
                    normalizeBooleanField(inMap,"isDecoction");
                    normalizeBooleanField(inMap,"isdelivery");
                    normalizeBooleanField(inMap,"isOffer");

                    ShopOfferBean reply = gson.fromJson(inMap, ShopOfferBean.class);
                    if(reply!=null){
                        // 检查是否匹配
                        long consultId = UserSession.getInstance().getUserConsultationId();
                        // Replies for another consultation are discarded: a null id, or one
                        // unequal to the current id in UserSession, posts nothing.
                        if(reply.getUserConsultationId()!=null&&reply.getUserConsultationId()==consultId){

                            // drugList is bound item by item so that each item's flags can be
                            // normalized first; if drugList is missing or is not an array,
                            // setShopOfferDetVOList is never called.
                            if(inMap.has("drugList")&&inMap.get("drugList").isJsonArray()){
                                JsonArray drugList = inMap.getAsJsonArray("drugList");
                                List<ShopOfferMedicineBean> shopOfferDetVOList = new ArrayList<>();
                                for (JsonElement el: drugList) {
                                    // getAsJsonObject throws for an element that is not an object,
                                    // which aborts the whole reply through the outer catch.
                                    JsonObject item = el.getAsJsonObject();
                                    // matchDrug is removed before binding, so it never reaches
                                    // ShopOfferMedicineBean.
                                    if (item.has("matchDrug")){
                                        item.remove("matchDrug");
                                    }
                                    normalizeBooleanField(item,"isTcm");
                                    normalizeBooleanField(item,"isAdded");
                                    normalizeBooleanField(item,"isPrescription");
                                    normalizeBooleanField(item,"isNarcosis");
                                    normalizeBooleanField(item,"isRecommend");
                                    ShopOfferMedicineBean detail = gson.fromJson(item, ShopOfferMedicineBean.class);
                                    // The name shown is taken from the common name, overwriting
                                    // any medicineName that Gson bound.
                                    detail.setMedicineName(detail.getCommonName());
                                    shopOfferDetVOList.add(detail);
                                }

                                reply.setShopOfferDetVOList(shopOfferDetVOList);
                            }

                            SimpleDateFormat simpleDateFormat =
                                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            // createDate records the local time of receipt, not a time sent by the
                            // shop.
                            reply.setCreateDate(simpleDateFormat.format(new Date()));

                            PurchaseEvent event = new PurchaseEvent(reply,emMessage);
                            EventBus.getDefault().post(event);

                        }else{
                            Log.e("consult","id不匹配，消息舍弃");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(ResultHolder event){
        if(listening){
            switch(event.getType()){
                case 15:
                    if(event.getStatus()== 1){
                        EMMessage message = (EMMessage)event.getData();
                        EMMessageBody body = message.getBody();
                        // The URL and secret come only from an image or voice body; for any other
                        // body type both are empty strings.
                        String remoteurl = MessageFactory.getInstance().getRemoteUrl(body);
                        String secretkey = MessageFactory.getInstance().getSecret(body);
                        String msgId = message.getMsgId();
                        ConsultationResult result = new ConsultationResult(remoteurl,secretkey,msgId);
                        EventBus.getDefault().post(new PurchaseEvent(result) );
                    }else{
                        ConsultationResult result = new ConsultationResult("推送失败");
                        EventBus.getDefault().post(new PurchaseEvent(result) );
                    }

                    // Cleared in both branches, so only the first send result after listening is
                    // set produces an event.
                    listening = false;
                    break;
            }
        }
    }
    /**
     * 将inMap中的boolean值转换为数字
     */
    private void normalizeBooleanField(JsonObject inMap, String propertyName){
        if(inMap!=null &&inMap.has(propertyName)&&!inMap.get(propertyName).isJsonNull()){
            String value = inMap.get(propertyName).getAsString();
            // The field is removed and then re-added so that its JSON type changes from boolean or
            // string to number.
            inMap.remove(propertyName);
            int normalized = 0;
            if(value.equals("true")){
                normalized = 1;
            }else if(value.equals("1")){
                normalized = 1;
            }
            Log.e("consult","消息字段转化"+propertyName+","+value+","+normalized);
            inMap.addProperty(propertyName,normalized);
        }
    }
}
