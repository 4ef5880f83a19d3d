/*
 * Sends one message per shop chat id on a single background thread, in list order, using a
 * caller-supplied MessageProvider to build each message. Each send's result is only logged, and
 * nothing is reported back to the caller.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.chat;

import android.util.Log;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 批量发送消息到各店铺
 */

public class ShopMessageSender {

    private static ShopMessageSender instance;

    public static ShopMessageSender getInstance() {
        if (instance == null) {
            instance = new ShopMessageSender();
        }
        return instance;
    }

    public interface MessageProvider{
        EMMessage buildMessage(String shopHxId);
    }

    /**
     * sendToShop reads this field on the worker thread, so the builder in use is whatever the
     * latest sendToShops call stored.
     */
    public MessageProvider provider;

    public void sendToShops(List<String> shopHxIdList, MessageProvider provider) {
        this.provider = provider;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With a null provider the thread ends without sending anything.
                if (ShopMessageSender.this.provider != null) {
                    for (String hxId : shopHxIdList) {
                        sendToShop(hxId);
                    }
                }
            }
        }).start();
    }

    /**
     * The result of buildMessage is used without a null check, so the provider must return a
     * message for every id.
     */
    private void sendToShop(final String hxId){

        EMMessage message = provider.buildMessage(hxId);

        message.setMessageStatusCallback(new EMCallBack(){
            @Override
            public void onSuccess() {
                Log.e("ShopMessage","发送成功"+hxId);
            }

            @Override
            public void onError(int i, String s) {
                Log.e("ShopMessage","发送失败"+hxId+","+s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
