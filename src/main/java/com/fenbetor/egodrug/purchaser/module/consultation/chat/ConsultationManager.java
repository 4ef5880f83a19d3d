/*
 * Acts as one entry point for the consultation chat feature. It forwards conversation queries to
 * ConversationManager, quote sending and send results to QuoteReplyHandler, and polling to
 * ConsultTimeHelper. It owns the chat SDK message listener, which routes each incoming message by
 * its TYPE attribute to quote, prescription, shop-reply or plain-chat handling. It also caches the
 * consultation's medicine record: fetchMedicineRecord fills the cache from the server, and
 * cancelConsultation uses it to send cancel commands to the quoting shops before it clears the
 * cache and the session's consultation state. Incoming messages are handled only after
 * registerMessageListener has added the listener to the SDK.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import android.util.Log;

import com.android.volley.VolleyError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.exceptions.HyphenateException;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.api.ConsultationApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineRecord;
import com.fenbetor.egodrug.purchaser.model.ConversationModel;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationRequest;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.state.PurchaseEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ConsultationManager {
    /**
     * Created lazily on the first getInstance call and then shared by every caller, so the cached
     * medicine record and stored listener are global to the app.
     */
    private static ConsultationManager instance;

    /**
     * 请求处方的回调接口
     */
    public interface ConsultationListener {
        /**
         * Called by cancelConsultation when the local state has been reset, and by
         * fetchMedicineRecord when the cache has been replaced.
         */
        void onSuccess();
        /**
         * Receives the server's return message, the VolleyError message, or fixed text when the
         * server returned no data.
         */
        void onFailure(String error);
    }

    public static ConsultationManager getInstance() {
        if (instance == null) {
            instance = new ConsultationManager();
        }
        return instance;
    }

    /***************************************************************************
     * *************************** ConversationManager相关的接口
     **************************************************************************/
    public List<ConversationModel> getConversations() {
        return ConversationManager.getInstance().getConversations();
    }

    public ExtChatShopInfo getShopInfo(EMConversation conversation) {
        return ConversationManager.getInstance().findShopInfo(conversation);
    }

    public void attachShopAndCustomInfo(EMMessage message,
                                                  ExtChatShopInfo shop, ExtChatCustomInfo custom) {
        ConversationManager.getInstance().attachShopAndCustomInfo(message, shop, custom);
    }

    public String getMessageSummary(EMMessage msg) {
        return ConversationManager.getInstance().getMessageSummary(msg);
    }

    public boolean hasUnread() {
        return ConversationManager.getInstance().hasUnread();
    }


    /******************************************************************************
     * *************************** 轮询发送的接口
     ******************************************************************************/
    /**
     * 注册消息
     */
    public void registerMessageListener() {
        // Adds the single messageListener field, so unregisterMessageListener removes the same
        // object.
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    public void unregisterMessageListener() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    public void startPolling() {
        ConsultTimeHelper.getInstance().start();
    }

    public void stopPolling() {
        ConsultTimeHelper.getInstance().stop();
    }

    /**
     * Android端的监听消息处理
     */
    private EMMessageListener messageListener = new EMMessageListener() {

        // The other callbacks below are empty, so only newly received messages have any effect.
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            //收到消息
            Log.e("consult", "收到消息" + new Date());
            for (EMMessage message : list) {
                // Starts as empty so that a message whose TYPE attribute cannot be read (the SDK
                // throws) falls through to the plain-chat branch below.
                String type="";
                try {
                    type = message.getStringAttribute("TYPE");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    Log.e("consult", "处理消息异常");
                }
                // Only these four exact values are handled. Any other TYPE is dropped without a
                // log, an event or a notification.
                if (type.equals("quote")) {
                    // "quote" 表示询价消息
                    Log.e("consult", "是询药消息");
                    // 网店报价，更新登录用户会话为新询价消息的状态
                    UserSession.getInstance().setNewConsult(true);
                    // QuoteReplyHandler discards the message unless the session is in consultation
                    // and the reply's consultation id matches. The new-consult flag above is set
                    // either way.
                    QuoteReplyHandler.getInstance().handleQuoteMessage(message);
                } else if (type.equals("prescribe")) {
                    // "prescribe"表示开具处方的消息
                    Log.e("consult", "是处方消息");
                    // 开处方，更新登录用户会话为新处方消息的状态
                    UserSession.getInstance().setNewConsult(true);
                    ConsultReplyHandler.getInstance().handleQuoteReply(message);
                } else if (type.equals("shop_reply_user_medicine")) {
                    ConversationManager.getInstance().postMessageEvent(message);
                    // A system notification is raised only when no activity is in the foreground;
                    // a visible screen relies on the refresh event posted just before.
                    if (!EaseUI.getInstance().hasForegroundActivies()) {
                        EaseUI.getInstance().getNotifier().onNewMsg(message);
                    }
                } else if (type.equals("")) {
                    //type为空代表为聊天消息，有新消息，需要刷新会话列表
                    Log.e("consult", "是聊天消息");
                    ConversationManager.getInstance().postMessageEvent(message);
                    if (!EaseUI.getInstance().hasForegroundActivies()) {
                        EaseUI.getInstance().getNotifier().onNewMsg(message);
                    }
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            //收到透传消息
        }

        @Override
        public void onMessageReadAckReceived(List<EMMessage> list) {
            //收到已读回执
        }

        @Override
        public void onMessageDeliveryAckReceived(List<EMMessage> list) {
            //收到已送达回执
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object change) {
            //消息状态变动
        }
    };

    /***************************************************************************
     * *************************** 取消处方的接口
     ***************************************************************************/
    public void cancelConsultation(ConsultationListener listener) {
        // Defaults to the server path, so local state is cleared only after the server confirms
        // the cancel.
        cancelConsultation(listener, true);
    }

    /**
     * Stored so the asynchronous server callback can reach it. If a second cancel starts before
     * the first response arrives, both responses report to the newer listener.
     */
    private ConsultationListener listener;

    /**
     * 取消处方http请求
     * @param isManual  要不要走请求服务器的接口
     */
    public void cancelConsultation(ConsultationListener listener, boolean isManual) {
        this.listener = listener;
        // False skips the server and resets local state at once. True resets only after the server
        // answers with return code 1.
        if (!isManual) {
            // sendCancelCommands must run before medicineRecord is cleared, because it reads the
            // shop IDs from that record.
            sendCancelCommands();
            medicineRecord = null;
            UserSession.getInstance().setConsultVoicePath("");
            // With this set to 0, QuoteReplyHandler.handleQuoteMessage discards any quote that
            // arrives later.
            UserSession.getInstance().setIsConsultation(0);
            ConsultationManager.getInstance().stopPolling();
            // 状态改变的消息
            EventBus.getDefault().post(new PurchaseEvent(100));
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            Map<String, Object> inparam = new HashMap<>();
            inparam.put("userConsultationId", UserSession.getInstance().getUserConsultationId());
            ConsultationApi.cancelConsultation(inparam, new JsonResponseCallback(null) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    // Return code 1 means the server accepted the cancel. Any other code leaves
                    // the cached record and session untouched and passes the server's message to
                    // onFailure.
                    if (response.getReturnCode() == 1) {
                        sendCancelCommands();
                        medicineRecord = null;
                        UserSession.getInstance().setConsultVoicePath("");
                        UserSession.getInstance().setIsConsultation(0);
                        ConsultationManager.getInstance().stopPolling();
                        // PurchaseEvent(100) is the same state-change event that the local branch
                        // posts.
                        EventBus.getDefault().post(new PurchaseEvent(100));
                        if (ConsultationManager.this.listener != null) {
                            ConsultationManager.this.listener.onSuccess();
                        }
                    } else {
                        if (ConsultationManager.this.listener != null) {
                            ConsultationManager.this.listener.onFailure(response.getReturnMsg());
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // On a network error nothing local is reset, so the consultation stays active.
                    if (ConsultationManager.this.listener != null) {
                        ConsultationManager.this.listener.onFailure(error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Builds the recipient list from the cached record. If the record lists hx ids ["a","b"], both
     * are used and the offer list is ignored. If that list is null or empty, each offer with a
     * non-empty huanxinid is used, and null offers are skipped. Does nothing when no record is
     * cached.
     */
    private void sendCancelCommands() {
        if (medicineRecord != null) {
            //向报价网店发送取消指令，优先使用记录中的环信ID列表，否则取报价列表里的环信ID
            final boolean isPrescription = medicineRecord.getOutpatientInfo() != null;
            List<String> shopHxIdList = new ArrayList<>();
            if (medicineRecord.getShopHxIdList() != null && medicineRecord.getShopHxIdList().size() > 0) {
                shopHxIdList.addAll(medicineRecord.getShopHxIdList());
            }
            else if (medicineRecord.getShopOfferVOList() != null && medicineRecord.getShopOfferVOList().size() > 0) {
                for (ShopOfferBean shop: medicineRecord.getShopOfferVOList()) {
                    if (shop != null && !StringUtil2.isEmpty(shop.getHuanxinid())) {
                        shopHxIdList.add(shop.getHuanxinid());
                    }
                }
            }
            // With no ids found, no cancel message is sent.
            if (shopHxIdList.size() > 0) {
                ShopMessageSender.getInstance().sendToShops(shopHxIdList, new ShopMessageSender.MessageProvider() {
                    @Override
                    public EMMessage buildMessage(String hxId) {
                        return MessageFactory.getInstance().
                                createCancelCommand(hxId, isPrescription);
                    }
                });
            }
        }
    }

    /***************************************************************************
     * ******************** 网店报价相关的
     **************************************************************************/
    // 网店报价汇总缓存列表
    private ConsultationMedicineRecord medicineRecord;

    /**
     * Null before any fetch or set, and again after a successful cancel.
     */
    public ConsultationMedicineRecord getMedicineRecord() {
        return medicineRecord;
    }

    public void setMedicineRecord(ConsultationMedicineRecord mDetail) {
        // Replaces the cache locally without contacting the server.
        medicineRecord = mDetail;
    }

    /**
     * On return code 1 with non-null data the cache is replaced and onSuccess runs. With null data
     * the previous record is kept and onFailure gets "数据返回为空". Any other outcome leaves the cache
     * unchanged.
     */
    public void fetchMedicineRecord(final ConsultationListener listener) {
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("userConsultationId", UserSession.getInstance().getUserConsultationId());
        ConsultationApi.findConsultation(inMap, new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    ConsultationMedicineRecord temp = (ConsultationMedicineRecord) response.getData();
                    if (temp != null) {
                        medicineRecord = temp;
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (listener != null) {
                        listener.onFailure("数据返回为空");
                    }
                } else if (listener != null) {
                    listener.onFailure(response.getReturnMsg());
                }
            }
            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onFailure(error.getMessage());
                }
            }
        }, true);
    }

    /**
     * 开启或关闭询价消息发送结果的事件接收
     * @param isEnable
     */
    public void setReceiving(boolean isEnable) {
        // Must be enabled before sendQuoteRequest, or the send-result events are never delivered
        // to QuoteReplyHandler.
        QuoteReplyHandler.getInstance().setReceiving(isEnable);
    }

    /**
     * 通过环信消息发送询价请求
     * @param body  询价请求（包含聊天请求）
     * @param shopHxIdList  网店环信ID列表
     */
    public void sendQuoteRequest(ConsultationRequest body, List<String> shopHxIdList) {
        // The send outcome arrives later as a PurchaseEvent that wraps a ConsultationResult, not
        // as a return value.
        QuoteReplyHandler.getInstance().sendQuoteRequest(body, shopHxIdList);
    }
}
