/*
 * Swaps EaseUI's message list adapter for ChatMessageAdapter, so the list shows filtered messages
 * and refreshes through that adapter's handler. init lets the base class set up first, then builds
 * the adapter from the base's context, list view and display settings, installs it and selects the
 * last message. The refresh and setter methods forward to the adapter and do nothing while init
 * has not run.
 */
package com.fenbetor.egodrug.purchaser.ease;

import android.content.Context;
import android.util.AttributeSet;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

public class YlzEaseChatMessageList extends EaseChatMessageList {
	protected ChatMessageAdapter adapter;

	public YlzEaseChatMessageList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public YlzEaseChatMessageList(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public YlzEaseChatMessageList(Context context) {
		super(context);
	}
	
	@Override
	public void init(String toChatUsername,int chatType,EaseCustomChatRowProvider customChatRowProvider){
		super.init(toChatUsername, chatType, customChatRowProvider);
		adapter = new ChatMessageAdapter(context, toChatUsername, chatType,listView);
		adapter.setShowAvatar(showAvatar);
		adapter.setShowUserNick(showUserNick);
		adapter.setMyBubbleBg(myBubbleBg);
		adapter.setOtherBubbleBg(otherBuddleBg);
		adapter.setCustomChatRowProvider(customChatRowProvider);
		// This replaces any adapter the base init set on listView.
		listView.setAdapter(adapter);
		refreshSelectLast();
	}
	
	
    @Override
	public void refresh() {
        if (adapter != null) {
            adapter.scheduleRefresh();
        }
    }

	@Override
	public void refreshSelectLast(){
	  if(adapter != null){
	    adapter.refreshAndSelectLast();
	  }
	}

    @Override
	public void refreshSeekTo(int position) {
        if (adapter != null) {
            adapter.seekTo(position);
        }
    }
    
	@Override
	public EMMessage getItem(int position){
	    // Positions index the adapter's filtered snapshot, matching the rows the list shows.
	    return adapter.getMessage(position);
	}
	
	@Override
	public void setItemClickListener(MessageListItemClickListener listener) {
        if (adapter != null) {
            adapter.setItemClickListener(listener);
        }
		
	}
	
	@Override
    public void setCustomChatRowProvider(EaseCustomChatRowProvider rowProvider) {
        if (adapter != null) {
            adapter.setCustomChatRowProvider(rowProvider);
        }
    }

	
	
}
