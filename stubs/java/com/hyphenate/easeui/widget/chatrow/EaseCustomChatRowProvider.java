// Stand-in for EaseUI's EaseCustomChatRowProvider: lets the app give its own rows for some messages.
package com.hyphenate.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    /** How many custom row types there are. */
    int getCustomChatRowTypeCount();

    /** The custom type of a message, above 0, or 0 for none. */
    int getCustomChatRowType(EMMessage message);

    /** The row for a message, or null for the built-in one. */
    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
