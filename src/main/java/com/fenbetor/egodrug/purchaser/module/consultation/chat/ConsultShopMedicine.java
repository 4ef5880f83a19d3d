/*
 * Drives a one-shop drug consultation through three calls that must run in order. setConsultData
 * stores the shop, drug, location and delivery choice. sendQuote builds the bracketed drug text
 * and asks ConsultationManager to send a quote request to the shop's chat id, and sendConsultation
 * saves the consultation on the server. On a successful save it marks the consultation active in
 * UserSession, pushes a notice to the shop, records the chat message id, posts EVENT_CONSULT and
 * hands a ConsultationMedicineRecord to ConsultationManager before calling back; fields such as
 * medicineText and shopOfferArray carry state between these calls.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.api.ConsultationApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineInfo;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineRecord;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationRequest;
import com.fenbetor.egodrug.purchaser.state.EventMessage;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 处理询药报价处理
 */

public class ConsultShopMedicine {

    private static ConsultShopMedicine instance;
    private final String tag ="ConsultShopMedicine";
    private LatLng location;
    private boolean needDelivery;
    private ShopInfoBean shopInfo;
    private MedicineInfoBean medicineInfo;
    /**
     * Set by sendQuote and reused by sendConsultation as the saved content, so sendQuote has to
     * run first.
     */
    private String medicineText;
    /**
     * Optional; each use checks for null.
     */
    private ConsultCallback callback;
    /**
     * Context of the last sendConsultation call, which is handed to the request callbacks in
     * notifyShops and saveMsgId.
     */
    private Context context;
    /**
     * Chat message id passed to sendConsultation; it is sent in the save request and again by
     * saveMsgId.
     */
    private String lastMsgId;
    /**
     * Built in sendConsultation and reused by notifyShops as its shopInfoIds list, so the push
     * names the same shop and msgId as the save.
     */
    private JsonArray shopOfferArray;


    /**
     * The constructor is public, so an instance made with new does not share state with the one
     * from getInstance().
     */
    public ConsultShopMedicine() {
    }

    /**
     * Double-checked creation of one shared instance: the inner check stops two threads that both
     * saw null from each creating an instance.
     */
    public static ConsultShopMedicine getInstance() {
        if (instance == null) {
            synchronized (ConsultShopMedicine.class) {
                if (instance == null) {
                    instance = new ConsultShopMedicine();
                }
            }
        }
        return instance;
    }

    /**
     * 设置询药数据
     *
     * @param shop             目标店铺资料
     * @param medicine         药品信息
     * @param latLng           位置信息
     * @param isNeedDelivery   是否需要配送
     */
    public void setConsultData(ShopInfoBean shop, MedicineInfoBean medicine, LatLng latLng, boolean isNeedDelivery) {
        this.shopInfo = shop;
        this.medicineInfo = medicine;
        this.location = latLng;
        this.needDelivery = isNeedDelivery;

        // Receiving is switched on here and switched back off as soon as sendConsultation starts.
        ConsultationManager.getInstance().setReceiving(true);
    }

    /**
     * 将待询问的药品发送给目标店铺，等待报价
     */
    public void sendQuote(){

        // Needs setConsultData first: location, shopInfo and medicineInfo are dereferenced without
        // null checks, and the user info must be present in UserSession.
        ConsultationRequest mBody = new ConsultationRequest();

        final UserInfo userInfo = UserSession.getInstance().getUserInfo();

        // Kept in the field as well, because sendConsultation later saves this same text.
        medicineText = buildMedicineText(medicineInfo);

        mBody.setMedicineText(medicineText);
        mBody.setUserId(String.valueOf(userInfo.getUserid()));
        mBody.setConsultationType("1");
        mBody.setLat(location.latitude+"");
        mBody.setLng(location.longitude+"");
        mBody.setType("quote");// 报价
        mBody.setNeedDelivery(needDelivery);
        mBody.setHeadimg(UserSession.getInstance().getUserInfo().getHeadimg());
        String nickName = UserSession.getInstance().getUserInfo().getNickname();
        // Falls back to the phone number when no nickname is set.
        if(StringUtil2.isEmpty(nickName)){
            nickName = UserSession.getInstance().getUserInfo().getPhoneNumber();
        }
        mBody.setNickname(nickName);
        mBody.setUsername(UserSession.getInstance().getUserInfo().getUsername());
        mBody.setPushid(UserSession.getInstance().getUserInfo().getPushid());

        List<String> shopHxIdList = new ArrayList<>();
        // There is a single recipient, the chat id of the selected shop.
        shopHxIdList.add(shopInfo.getHuanxinid());

        ConsultationManager.getInstance().sendQuoteRequest(mBody,shopHxIdList);
    }

    /**
     * Joins the non-empty parts in the order name, manufacturer, specification, using full-width
     * commas, and wraps them in square brackets. Example: name A, maker B and spec C give
     * "，A，B，C"; the first comma becomes "[", which yields "[A，B，C]". With only spec C the result
     * is "[C]", and with all parts empty it is "[]".
     */
    private String buildMedicineText(MedicineInfoBean drug) {

        String medicineName = drug.getMedicineName();
        String specification = drug.getSpecification();
        String manufacturerName = drug.getManufacturer();
        String medicineText = "";
        if (!StringUtil2.isEmpty(medicineName)) {
            medicineText = medicineText + "，" + medicineName;
        }

        if (!StringUtil2.isEmpty(manufacturerName)) {
            medicineText = medicineText + "，" + manufacturerName;
        }

        if (!StringUtil2.isEmpty(specification)) {
            medicineText = medicineText + "，" + specification;
        }
        // Each added part starts with a comma, so replacing the first comma opens the bracket
        // right before the first part.
        if (medicineText.indexOf("，") >= 0) {
            medicineText = medicineText.replaceFirst("，", "[");
        } else {
            medicineText = "[";
        }

        medicineText = medicineText + "]";

        return medicineText;

    }

    /**
     * 向店铺发送询药请求
     */
    public void sendConsultation(Context context,String lastMsgId) {

        // Receiving is turned off before the save is sent, whatever the outcome of the save.
        ConsultationManager.getInstance().setReceiving(false);

        this.context = context;

        this.lastMsgId = lastMsgId;

        JsonObject inMap = new JsonObject();
        inMap.addProperty("content", medicineText);
        inMap.addProperty("resourceTypeCode", 1);
        inMap.addProperty("msgId",lastMsgId);

        shopOfferArray = new JsonArray();
        JsonObject shopObj = new JsonObject();
        shopObj.addProperty("shopInfoId",shopInfo.getShopInfoId());
        shopObj.addProperty("msgId",lastMsgId);

        shopOfferArray.add(shopObj);
        inMap.add("shopOffer",shopOfferArray);

        // The delivery choice is sent as 1 or 0 here, while sendQuote passes it as a boolean.
        inMap.addProperty("isdelivery", needDelivery?1:0);

        inMap.addProperty("lat", location.latitude);
        inMap.addProperty("lng", location.longitude);

        inMap.addProperty("consultationTypeCode", 2);
        // The outcome reaches the caller only through callback; returnCode 1 means the
        // consultation was saved.
        ConsultationApi.saveConsultationMedicine(inMap, new JsonResponseCallback(this.context) {
            @Override
            public void onSuccess(ResponseEntity entity) {
                if (entity.getReturnCode() == 1) {

                    ConsultationMedicineInfo consultInfo = (ConsultationMedicineInfo) entity.getData();
                    long userConsultationId = consultInfo.getUserConsultationId();

                    consultInfo.setFromConsultation(true);
                    // Marks the consultation active. ConsultReplyHandler and ConsultTimeHelper act
                    // only while this flag is 1, and incoming quote replies are matched against
                    // the id stored next.
                    UserSession.getInstance().setIsConsultation(1);
                    UserSession.getInstance().setUserConsultationId(consultInfo.getUserConsultationId());
                    // 记录响应时间
                    SimpleDateFormat simpleDateFormat =
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentTime = simpleDateFormat.format(new Date());
                    // Stored as the start time; ConsultTimeHelper.start parses this same pattern
                    // to resume the elapsed clock.
                    UserSession.getInstance().getUserInfo().setCreateDate(currentTime);

                    // notifyShops and saveMsgId are fire-and-forget: their outcome is only logged
                    // and does not affect the callback.
                    notifyShops();

                    // 保存msgId
                    saveMsgId(userConsultationId);

                    EventMessage<String> msg = new EventMessage<>();
                    msg.setEventType("EVENT_CONSULT");
                    EventBus.getDefault().post(msg);

                    // 转交此消息管理者
                    ConsultationMedicineRecord result = new ConsultationMedicineRecord();
                    result.setUserConsultationDTO(consultInfo);
                    // Exactly one shop is consulted, which matches the single-entry chat id list
                    // below.
                    result.setSendShopNum(1);

                    List<String> shopHxIdList = new ArrayList<>();
                    shopHxIdList.add(shopInfo.getHuanxinid());

                    result.setShopHxIdList(shopHxIdList);

                    ConsultationManager.getInstance().setMedicineRecord(result);

                    if(callback!=null){
                        callback.onSuccess();
                    }

                } else if (!StringUtil2.isEmpty(entity.getReturnMsg())) {

                    ToastUtil.showToastContent(entity.getReturnMsg());

                    if(callback!=null){
                        callback.onFailure(entity.getReturnMsg());
                    }
                } else{
                    if(callback!=null){
                        callback.onFailure("发送询药失败");
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The base class handles the error first; error.getMessage() can be null when it
                // is passed on.
                super.onError(error);
                if(callback!=null){
                    callback.onFailure(error.getMessage());
                }
            }
        });

    }


    /**
     * Pushes a new-consultation notice to the shops listed in shopOfferArray, so sendConsultation
     * must already have built that array and set context.
     */
    private void notifyShops() {

        JsonObject inMap = new JsonObject();
        inMap.addProperty("msgType","xunyao");
        inMap.addProperty("msg","您有一条新的询药消息");
        inMap.add("shopInfoIds",shopOfferArray);

        ConsultationApi.pushShopConsultation(inMap, new JsonResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity entity) {
                Log.e(tag,"保存极光成功");
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(tag,"保存极光失败");
            }
        });

    }

    /**
     * Links the chat message id to the saved consultation id on the server, both at the top level
     * and per shop; the shop entry repeats what shopOfferArray holds.
     */
    private void saveMsgId(long userConsultationId) {

        JsonObject saveMsgIdObject = new JsonObject();
        saveMsgIdObject.addProperty("userConsultationId",userConsultationId);
        saveMsgIdObject.addProperty("msgId",lastMsgId);

        JsonArray array = new JsonArray();
        JsonObject obj = new JsonObject();
        obj.addProperty("shopInfoId",shopInfo.getShopInfoId());
        obj.addProperty("msgId",lastMsgId);
        array.add(obj);
        saveMsgIdObject.add("shopOffer",array);

        ConsultationApi.updateHxConsultation(saveMsgIdObject, new JsonResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity entity) {
                Log.e(tag,"保存msgId成功");
            }

            @Override
            public void onError(VolleyError error) {
                Log.e(tag,"保存msgId失败");
            }
        });
    }

    public void setCallback(ConsultCallback callback) {
        this.callback = callback;
    }

    /**
     * Result of sendConsultation: onSuccess after the consultation is saved and handed over, or
     * onFailure with the server message, a fixed text or the network error's message.
     */
    public interface ConsultCallback{
        void onSuccess();
        void onFailure(String msg);
    }

}
