/*
 * Builds the chat messages of a consultation and sends them: text, image or voice messages for a
 * group, plus a cancel command. The text, image and voice messages also carry the request's fields
 * as attributes, which attachExtras adds. sendMessageAsync sends on a new thread and reports
 * through EventBus a ResultHolder of type 15, which ConsultReplyHandler listens for. On success it
 * also stores the message id in UserSession, which createCancelCommand later puts into
 * lastMessageID. getRemoteUrl and getSecret read the server URL and secret of an image or voice
 * body for that result.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationRequest;
import com.fenbetor.egodrug.purchaser.state.ResultHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 聊天消息生成器
 */

public class MessageFactory {

    private static MessageFactory instance;

    public static MessageFactory getInstance(){
        if(instance==null){
            instance = new MessageFactory();
        }

        return instance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private MessageFactory(){

    }

    /**
     * 创建文字和图片混合消息
     * @param groupId 发送客户群id
     * @param body 原始消息
     * @return 生成的消息，无文字和图片时为null
     */
    public EMMessage createTextOrImageMessage(String groupId, ConsultationRequest body) {
        String medicineText = body.getMedicineText();
        String imgUrl = body.getPhotoUrl();
        EMMessage msg=null;
        if (!StringUtil2.isEmpty(medicineText)
                ||!StringUtil2.isEmpty(imgUrl)){

            // An image wins over text when both are present, and the drug text then travels only
            // in the DRUGNAME attribute.
            if(StringUtil2.isEmpty(imgUrl)){
                msg = EMMessage.createTxtSendMessage(medicineText,groupId);
            }else{
                body.setMedicineText(medicineText);
                msg = EMMessage.createImageSendMessage(imgUrl, false, groupId);
            }

            msg.setChatType(EMMessage.ChatType.GroupChat);

            // Prescription fields are never added for these messages, because the flag passed is
            // false.
            attachExtras(msg,body,false);
        }

        return msg;
    }

    /**
     * 创建语音消息
     * @param groupId 发送客户群id
     * @param body 原始消息
     * @return 生成的消息，无语音时为null
     */
    public EMMessage createVoiceMessage(String groupId, ConsultationRequest body){
        String voicePath = body.getVoicePath();
        EMMessage msg=null;
        if(!StringUtil2.isEmpty(voicePath)){
            // The voice length is taken from the request as given.
            msg = EMMessage.createVoiceSendMessage(voicePath,
                                            body.getVoiceDuration(),groupId);

            msg.setChatType(EMMessage.ChatType.GroupChat);

            attachExtras(msg,body,false);

        }

        return msg;
    }

    /**
     * 给消息添加附加信息
     * @param msg EMMessage
     * @param body 原始消息
     */
    private void attachExtras(EMMessage msg, ConsultationRequest body,boolean isPrescription) {

        // Each message gets the same attribute set, so a receiver can read sender, location and
        // drug text whatever the body type; isDelivery goes out as 1 or 0.
        msg.setAttribute("TYPE",body.getType());
        msg.setAttribute("NICKNAME",body.getNickname());
        msg.setAttribute("PHONE",body.getPhone());
        msg.setAttribute("LAT",body.getLat());
        msg.setAttribute("LNG",body.getLng());
        msg.setAttribute("userid",body.getUserid());
        msg.setAttribute("IMGURL",body.getImgUrl());
        msg.setAttribute("DRUGNAME",body.getMedicineText());
        msg.setAttribute("em_ignore_notification",true);
        msg.setAttribute("isDelivery",body.isNeedDelivery()?1:0);
        msg.setAttribute("isPrivate",body.getIsPrivate());

        // This block runs only when the flag is true; a drug list that fails to parse is sent as
        // an empty JSON array.
        if(isPrescription){
            JSONArray  listArray = new JSONArray();
            try {
                listArray = new JSONArray(body.getDrugListJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            msg.setAttribute("prescriptionInfoId",body.getPrescriptionInfoId());
            msg.setAttribute("outpatientMedicineList",listArray);
        }

    }

    /**
     * 发送消息，结果通过EventBus通知
     * @param message 待发送的消息
     */
    public void sendMessageAsync(EMMessage message){
        // Returns at once; the outcome arrives later as a type-15 ResultHolder on EventBus, and a
        // successful one carries the message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 初始化消息状态
                final ResultHolder<EMMessage> event = new ResultHolder<>(15);

                // The status callback is set before sendMessage so that the outcome of this send
                // is caught.
                message.setMessageStatusCallback(new EMCallBack(){
                    @Override
                    public void onSuccess() {
                        event.setData(message);
                        event.markSucceeded();
                        // Remembered so that a later cancel command can name the last message
                        // sent.
                        UserSession.getInstance().setMsgId(message.getMsgId());
                        EventBus.getDefault().post(event);

                    }

                    @Override
                    public void onError(int i, String s) {
                        // On failure the event carries the error text and no data.
                        event.markFailed(s);
                        EventBus.getDefault().post(event);
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }).start();
    }


    /**
     * 创建取消询药或取消开方的Cmd消息
     * @param groupId 发送客户群id
     * @param isPrescription 是否是开方
     * @return 取消命令消息
     */
    public EMMessage createCancelCommand(String groupId,boolean isPrescription){
        // Addressed as a one-to-one chat to the given id, unlike the group messages above; the
        // action is prescribe_cancel for a prescription and quote_cancel otherwise.
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.CMD);

        msg.setChatType(EMMessage.ChatType.Chat);

        msg.setReceipt(groupId);
        msg.setAttribute("NICKNAME", UserSession.getInstance().getNickname());
        msg.setAttribute("isPrivate", "1");
        msg.setAttribute("FINISH", "1");
        // lastMessageID is added only after some send has succeeded and stored a message id.
        if (UserSession.getInstance().getMsgId() != null) {
            msg.setAttribute("lastMessageID", UserSession.getInstance().getMsgId());
        }

        String cmdMsg = isPrescription?"prescribe_cancel":"quote_cancel";

        EMCmdMessageBody cmdBody = new EMCmdMessageBody(cmdMsg);
        // 设置消息body
        msg.addBody(cmdBody);
        return msg;
    }

    public String getRemoteUrl(EMMessageBody body) {

        // Returns an empty string for any body that is neither image nor voice, such as text or
        // cmd.
        String remoteUrl = "";

        if (body instanceof EMImageMessageBody) {
            EMImageMessageBody imgbody = (EMImageMessageBody) body;
            remoteUrl = imgbody.getRemoteUrl();
        } else if (body instanceof EMVoiceMessageBody) {
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) body;
            remoteUrl = voiceBody.getRemoteUrl();
        }

        return remoteUrl;
    }

    public String getSecret(EMMessageBody body) {

        String secret = "";

        if (body instanceof EMImageMessageBody) {
            EMImageMessageBody imgbody = (EMImageMessageBody) body;
            secret = imgbody.getSecret();
        } else if (body instanceof EMVoiceMessageBody) {
            EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) body;
            secret = voiceBody.getSecret();
        }

        return secret;
    }
}
