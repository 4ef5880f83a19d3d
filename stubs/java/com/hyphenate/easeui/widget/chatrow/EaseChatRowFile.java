// Stand-in for EaseUI's EaseChatRowFile: the row of a file message, showing the file's name.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMMessage;

import java.io.File;

public class EaseChatRowFile extends EaseChatRowText {
    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        // Shows the name only; EaseUI's file row also shows size and status.
        String name = new File(((EMFileMessageBody) message.getBody()).getLocalUrl()).getName();
        contentView.setText((message.getType() == EMMessage.Type.VIDEO ? "[视频] " : "[文件] ") + name);
    }
}
