/*
 * Groups a chat conversation with its message list and an unread count. The count starts at 0 and
 * is not derived from the conversation; callers set it, so it can differ from the conversation's
 * own state.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.List;

public class ConversationModel {

	private EMConversation conversation;
	private int unReadCount=0;
	private List<EMMessage> chatMessageList;
	
	public EMConversation getConversation() {
		return conversation;
	}
	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}
	public int getUnReadCount() {
		return unReadCount;
	}
	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
	public List<EMMessage> getChatMessageList() {
		return chatMessageList;
	}
	public void setChatMessageList(List<EMMessage> chatMessageList) {
		this.chatMessageList = chatMessageList;
	}
	
	
}
