// Stand-in for the Hyphenate chat SDK's EMChatManager: conversations live in memory; sending stores the message and
// answers its status callback at once; deliverIncoming (stand-in only, for tests) hands a message in as if the
// server had sent it, and the registered listeners get it.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public synchronized EMConversation getConversation(String username, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(username, type);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized List<EMConversation> getConversationsByType(EMConversation.EMConversationType type) {
        List<EMConversation> list = new ArrayList<>();
        for (EMConversation conversation : conversations.values()) {
            if (conversation.getType() == type) {
                list.add(conversation);
            }
        }
        return list;
    }

    /** Stores the message in its conversation (commands are not stored) and answers its status callback. */
    public void sendMessage(EMMessage message) {
        message.setFrom(client.getCurrentUser());
        if (message.getType() != EMMessage.Type.CMD) {
            store(message, message.getTo());
        }
        if (message.getBody() instanceof EMFileMessageBody) {
            ((EMFileMessageBody) message.getBody()).upload();
        }
        if (client.getCurrentUser() == null) {
            message.setStatus(EMMessage.Status.FAIL);
            if (message.messageStatusCallback != null) {
                message.messageStatusCallback.onError(EMError.USER_NOT_LOGIN, "User is not logged in");
            }
        } else {
            message.setStatus(EMMessage.Status.SUCCESS);
            if (message.messageStatusCallback != null) {
                message.messageStatusCallback.onSuccess();
            }
        }
    }

    /**
     * Stand-in only: hands a message in as received (from its sender to this client), stores it unread in the
     * sender's conversation (the group's for group messages; commands are not stored) and tells the listeners.
     */
    public void deliverIncoming(EMMessage message) {
        message.setDirection(EMMessage.Direct.RECEIVE);
        message.setUnread(true);
        if (message.getTo() == null) {
            message.setTo(client.getCurrentUser());
        }
        message.setStatus(EMMessage.Status.SUCCESS);
        List<EMMessage> list = Collections.singletonList(message);
        if (message.getType() == EMMessage.Type.CMD) {
            for (EMMessageListener listener : messageListeners) {
                listener.onCmdMessageReceived(list);
            }
            return;
        }
        store(message, message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo());
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(list);
        }
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    synchronized void clear() {
        conversations.clear();
    }

    private void store(EMMessage message, String username) {
        EMConversation.EMConversationType type;
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            type = EMConversation.EMConversationType.GroupChat;
        } else if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
            type = EMConversation.EMConversationType.ChatRoom;
        } else {
            type = EMConversation.EMConversationType.Chat;
        }
        getConversation(username, type, true).appendMessage(message);
    }
}
