// Stand-in for EaseUI's EaseChatRowLocation: the row of a location message, showing its address.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;

public class EaseChatRowLocation extends EaseChatRowText {
    public EaseChatRowLocation(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText("[位置] " + ((EMLocationMessageBody) message.getBody()).getAddress());
    }
}
