// Stand-in for EaseUI's EaseChatMessageList: the messages of one conversation in a list built in code, one chat
// row each (the provider's row first, else the built-in row of the message type).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowBigExpression;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowFile;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowLocation;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVideo;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends RelativeLayout {
    public interface MessageListItemClickListener {
        /** Returns true when it handled the tap, so the row's own bubble action is skipped. */
        boolean onBubbleClick(EMMessage message);
    }

    protected Context context;
    protected ListView listView;
    protected EMConversation conversation;
    protected String toChatUsername;
    protected int chatType;
    protected boolean showAvatar = true;
    protected boolean showUserNick;
    protected Drawable myBubbleBg;
    protected Drawable otherBuddleBg;
    private MessageAdapter messageAdapter;

    public EaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpListView(context);
    }

    /**
     * The attributes only reach the superclass in this stub, unlike EaseUI, which also reads the
     * avatar, nick and bubble style from them.
     */
    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpListView(context);
    }

    public EaseChatMessageList(Context context) {
        super(context);
        setUpListView(context);
    }

    private void setUpListView(Context context) {
        this.context = context;
        listView = new ListView(context);
        listView.setDivider(null);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider customChatRowProvider) {
        this.toChatUsername = toChatUsername;
        this.chatType = chatType;
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
        messageAdapter = new MessageAdapter();
        messageAdapter.provider = customChatRowProvider;
        listView.setAdapter(messageAdapter);
        refreshSelectLast();
    }

    public void refresh() {
        if (messageAdapter != null) {
            messageAdapter.reload();
        }
    }

    public void refreshSelectLast() {
        if (messageAdapter != null) {
            messageAdapter.reload();
            listView.setSelection(messageAdapter.getCount() - 1);
        }
    }

    public void refreshSeekTo(int position) {
        if (messageAdapter != null) {
            messageAdapter.reload();
            listView.setSelection(position);
        }
    }

    public EMMessage getItem(int position) {
        return messageAdapter.getItem(position);
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        if (messageAdapter != null) {
            messageAdapter.itemClickListener = listener;
        }
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        if (messageAdapter != null) {
            messageAdapter.provider = rowProvider;
        }
    }

    private class MessageAdapter extends BaseAdapter {
        private List<EMMessage> messages = new ArrayList<>();
        private EaseCustomChatRowProvider provider;
        private MessageListItemClickListener itemClickListener;

        void reload() {
            messages = conversation.getAllMessages();
            conversation.markAllMessagesAsRead();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return position < messages.size() ? messages.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            int custom = provider == null ? 0 : provider.getCustomChatRowTypeCount();
            return EMMessage.Type.values().length * 2 + 1 + custom;
        }

        /** Built-in rows by type and direction, then big expressions, then the provider's types. */
        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            int builtIn = EMMessage.Type.values().length * 2;
            if (provider != null && provider.getCustomChatRowType(message) > 0) {
                return builtIn + provider.getCustomChatRowType(message);
            }
            if (message.getType() == EMMessage.Type.TXT && message.getBooleanAttribute("em_is_big_expression", false)) {
                return builtIn;
            }
            return message.getType().ordinal() * 2 + message.direct().ordinal();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRow row = (EaseChatRow) convertView;
            if (row == null && provider != null) {
                row = provider.getCustomChatRow(message, position, this);
            }
            if (row == null) {
                row = createRow(message, position);
            }
            row.setUpView(message, position, itemClickListener);
            return row;
        }

        private EaseChatRow createRow(EMMessage message, int position) {
            switch (message.getType()) {
                case IMAGE:
                    return new EaseChatRowImage(context, message, position, this);
                case VOICE:
                    return new EaseChatRowVoice(context, message, position, this);
                case LOCATION:
                    return new EaseChatRowLocation(context, message, position, this);
                case FILE:
                    return new EaseChatRowFile(context, message, position, this);
                case VIDEO:
                    return new EaseChatRowVideo(context, message, position, this);
                default:
                    if (message.getBooleanAttribute("em_is_big_expression", false)) {
                        return new EaseChatRowBigExpression(context, message, position, this);
                    }
                    return new EaseChatRowText(context, message, position, this);
            }
        }
    }
}
