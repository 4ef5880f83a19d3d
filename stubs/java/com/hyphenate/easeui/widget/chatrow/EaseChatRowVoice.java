// Stand-in for EaseUI's EaseChatRowVoice: the row of a voice message, showing its length.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

public class EaseChatRowVoice extends EaseChatRowText {
    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText("[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "''");
    }
}
