// Stand-in for EaseUI's EaseChatRow: one message row of the chat list. A row inflates its view in onInflatView
// (the built-in rows inflate ease_row_received_message or ease_row_sent_message); the base then finds the views
// timestamp, iv_userhead, bubble and tv_ack in it, and the hooks onFindViewById, onSetUpView and onBubbleClick
// let subclasses add theirs.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.util.DateUtils;

import java.util.Date;

public abstract class EaseChatRow extends LinearLayout {
    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView ackedView;
    protected EaseChatMessageList.MessageListItemClickListener itemClickListener;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        bubbleLayout = findViewById(R.id.bubble);
        ackedView = (TextView) findViewById(R.id.tv_ack);
        onFindViewById();
    }

    /** Inflates the built-in row of the message's direction; its bubble holds the text view tv_chatcontent. */
    protected void inflateMessageRow() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE
                ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    public void setUpView(EMMessage message, int position,
                          EaseChatMessageList.MessageListItemClickListener itemClickListener) {
        this.message = message;
        this.position = position;
        this.itemClickListener = itemClickListener;
        setUpBaseView();
        onSetUpView();
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EaseChatRow.this.itemClickListener == null
                            || !EaseChatRow.this.itemClickListener.onBubbleClick(EaseChatRow.this.message)) {
                        onBubbleClick();
                    }
                }
            });
        }
    }

    /** Shows the time above a message sent a minute or more after the one before it. */
    protected void setUpBaseView() {
        if (timeStampView != null) {
            Object previous = position > 0 ? adapter.getItem(position - 1) : null;
            if (previous instanceof EMMessage && message.getMsgTime() - ((EMMessage) previous).getMsgTime() < 60000) {
                timeStampView.setVisibility(GONE);
            } else {
                timeStampView.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                timeStampView.setVisibility(VISIBLE);
            }
        }
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}
