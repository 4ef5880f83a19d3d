/*
 * Feeds a chat ListView with the messages of one conversation, dropping text messages whose body
 * is empty or one of two fixed marker texts. Refreshes go through a Handler. The public refresh
 * methods post numbered messages; loadMessages rebuilds the messages snapshot, marks the
 * conversation read and notifies the list; later messages scroll the list. getItemViewType and
 * createChatRow both map a message to a row kind by type, direction and the big-expression flag,
 * so recycled rows fit their messages. A custom row provider, when set, is asked first.
 */
package com.fenbetor.egodrug.purchaser.ease;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.fenbetor.egodrug.purchaser.ease.chatrow.BigExpressionChatRow;
import com.fenbetor.egodrug.purchaser.ease.chatrow.FileChatRow;
import com.fenbetor.egodrug.purchaser.ease.chatrow.ImageChatRow;
import com.fenbetor.egodrug.purchaser.ease.chatrow.LocationChatRow;
import com.fenbetor.egodrug.purchaser.ease.chatrow.CustomChatRow;
import com.fenbetor.egodrug.purchaser.ease.chatrow.VideoChatRow;
import com.fenbetor.egodrug.purchaser.ease.chatrow.VoiceChatRow;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    private Context context;
    private ListView listView;
    private EMConversation conversation;
    private String username;
    private boolean showUserNick;
    private boolean showAvatar;
    private Drawable myBubbleBg;
    private Drawable otherBubbleBg;
    private EaseChatMessageList.MessageListItemClickListener itemClickListener;
    private EaseCustomChatRowProvider customChatRowProvider;

    /**
     * Snapshot of the filtered messages the list shows. It is null until the first load, so
     * getCount reports 0 and getMessage returns null until then. The whole array is replaced on
     * each load, and positions index this array, not the conversation.
     */
    EMMessage[] messages = null;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the adapter. Message 0 reloads, 1 scrolls to the last row and 2 scrolls to the row in arg1.
     * Messages with equal delay run in the order sent, which lets a load finish before the scroll
     * queued after it.
     */
    Handler handler = new Handler() {
        private void loadMessages() {
            //获取所有消息
            List<EMMessage> allMsg = conversation.getAllMessages();

            List<EMMessage> showMsgList = new ArrayList<>();

            for (EMMessage msg : allMsg) {

                // Only text bodies are checked; other message types are always kept, and a dropped
                // text never gets a row.
                if (msg.getBody() != null && msg.getBody() instanceof EMTextMessageBody) {
                    EMTextMessageBody textBody = (EMTextMessageBody) msg.getBody();
                    String text = textBody.getMessage();
                    if(text.equals("") || text.equals("询药报价") || text.equals("处方报价"))
                        continue;
                }

                showMsgList.add(msg);

            }

            messages = showMsgList.toArray(new EMMessage[0]);
            //将指定会话未读消息数置为0
            conversation.markAllMessagesAsRead();
            //notify adapter
            notifyDataSetChanged();
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    loadMessages();
                    break;
                case 1:
                    // With an empty snapshot this skips the scroll, so setSelection is never given
                    // -1.
                    if (messages.length > 0) {
                        listView.setSelection(messages.length - 1);
                    }
                    break;
                case 2:
                    listView.setSelection(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };

    public ChatMessageAdapter(Context context, String username, int chatType, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.username = username;
        // Passing true asks the chat manager to create the conversation when it does not exist
        // yet.
        conversation = EMClient.getInstance().chatManager().getConversation(username, EaseCommonUtils.getConversationType(chatType), true);
    }

    public void scheduleRefresh() {
        // Coalesces bursts of calls: while a reload is still queued, further calls add nothing,
        // because the queued one reads the latest messages when it runs.
        if (!handler.hasMessages(0)) {
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    public void refreshAndSelectLast() {
        // Drops any pending reload and scroll, then re-posts both with the same 100 ms delay.
        // Reload 0 is queued first, so it runs first and the scroll sees the new array length.
        // Calls repeated within 100 ms keep pushing the refresh back.
        handler.removeMessages(0);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(0, 100);
        handler.sendEmptyMessageDelayed(1, 100);

    }

    public void seekTo(int position) {
        // Unlike scheduleRefresh, this always queues a reload, followed by the scroll to position,
        // which runs after it.
        handler.sendMessage(handler.obtainMessage(0));

        android.os.Message msg = handler.obtainMessage(2);
        msg.arg1 = position;
        handler.sendMessage(msg);
    }


    public EMMessage getMessage(int position) {
        // Positions at or past the end return null instead of throwing, for example before the
        // first load.
        if (messages == null || position >= messages.length)
            return null;

        return messages[position];
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever earlier messages are added or
        // filtered out.
        return position;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.length;
    }

    @Override
    public int getViewTypeCount() {
        if (customChatRowProvider != null && customChatRowProvider.getCustomChatRowTypeCount() > 0) {
            // Built-in types use 0 to 13 and custom type t maps to t + 13. With two custom types
            // the count is 16, and the highest type, 15, stays below it.
            return 14 + customChatRowProvider.getCustomChatRowTypeCount();
        }
        return 14;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        EMMessage message = getMessage(position);
        if (message == null) {
            // -1 matches ListView's ignore type, so such rows are never recycled.
            return -1;
        }

        // A provider type of 0 or less means the provider does not claim the message, and the
        // built-in mapping below applies.
        if (customChatRowProvider != null && customChatRowProvider.getCustomChatRowType(message) > 0) {

            viewType = customChatRowProvider.getCustomChatRowType(message) + 13;

        } else if (message.getType() == EMMessage.Type.TXT) {
            // This flag check mirrors the one in createChatRow. The two must agree, or a recycled
            // row of the wrong kind would be rebound.
            if (message.getBooleanAttribute("em_is_big_expression", false)) {

                viewType = message.direct() == EMMessage.Direct.RECEIVE ?
                        13 : 12;

            } else {
                viewType = message.direct() == EMMessage.Direct.RECEIVE ?
                        0 : 1;
            }
        } else {

            if (message.getType() == EMMessage.Type.IMAGE) {
                // Each pair gives the received and sent variants of one type; for images, received
                // is 5 and sent is 2.
                viewType = message.direct() == EMMessage.Direct.RECEIVE ? 5 : 2;
            } else if (message.getType() == EMMessage.Type.LOCATION) {
                viewType = message.direct() == EMMessage.Direct.RECEIVE ? 4 : 3;
            } else if (message.getType() == EMMessage.Type.VOICE) {
                viewType = message.direct() == EMMessage.Direct.RECEIVE ? 7 : 6;
            } else if (message.getType() == EMMessage.Type.VIDEO) {
                viewType = message.direct() == EMMessage.Direct.RECEIVE ? 9 : 8;
            } else if (message.getType() == EMMessage.Type.FILE) {
                viewType = message.direct() == EMMessage.Direct.RECEIVE ? 11 : 10;
            } else {
                viewType = -1;
            }

        }


        return viewType;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EMMessage message = getMessage(position);
        if (convertView == null) {
            // A row is built only when no view is passed in. A passed convertView comes from
            // ListView's recycler for the same view type, so it is rebound with setUpView instead
            // of being rebuilt.
            convertView = createChatRow(context, message, position);
        }
        ((EaseChatRow) convertView).setUpView(message, position, itemClickListener);

        return convertView;
    }


    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }


    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public void setMyBubbleBg(Drawable myBubbleBg) {
        this.myBubbleBg = myBubbleBg;
    }

    public void setOtherBubbleBg(Drawable otherBubbleBg) {
        this.otherBubbleBg = otherBubbleBg;
    }

    public void setItemClickListener(EaseChatMessageList.MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        customChatRowProvider = rowProvider;
    }

    /**
     * create chat row
     */

    protected EaseChatRow createChatRow(Context context, EMMessage message, int position) {
        EaseChatRow chatRow = null;
        // The provider is asked for a row twice, so it must answer the same way for the same
        // message and position.
        if (customChatRowProvider != null && customChatRowProvider.getCustomChatRow(message, position, this) != null) {
            chatRow = customChatRowProvider.getCustomChatRow(message, position, this);

        } else {
            switch (message.getType()) {

                case TXT:
                    if (message.getBooleanAttribute(
                            "em_is_big_expression", false)) {
                        chatRow = new BigExpressionChatRow(context, message, position, this);
                    } else {
                        // Plain text messages are drawn by CustomChatRow, not by an EaseUI text
                        // row.
                        chatRow = new CustomChatRow(context, message, position, this);
                    }
                    break;
                case LOCATION:
                    chatRow = new LocationChatRow(context, message, position, this);
                    break;

                case FILE:

                    chatRow = new FileChatRow(context, message, position, this);
                    break;
                case IMAGE:
                    chatRow = new ImageChatRow(context, message, position, this);
                    break;
                case VOICE:
                    chatRow = new VoiceChatRow(context, message, position, this);
                    break;
                case VIDEO:
                    chatRow = new VideoChatRow(context, message, position, this);
                    break;
                default:
                    break;
            }
        }

        return chatRow;
    }


}
