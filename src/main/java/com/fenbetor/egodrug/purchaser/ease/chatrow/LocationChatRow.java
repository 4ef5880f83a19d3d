/*
 * Location chat row built on the EaseUI location row; after base setup it loads the avatar
 * according to message direction and hides the acknowledgement view.
 */
package com.fenbetor.egodrug.purchaser.ease.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowLocation;

/**
 * 自定义位置聊天行
 */
public class LocationChatRow extends EaseChatRowLocation {
    public LocationChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void setUpBaseView() {
        // Calling the base first matters: the changes below must come after it to take effect over
        // its avatar and acknowledgement setup.
        super.setUpBaseView();

        //自定义头像
        if (message.direct() == EMMessage.Direct.SEND) {
            ChatImageLoader.getInstance().setUserAvatar(context, userAvatarView, true);
        }else{
            ChatImageLoader.getInstance().setUserAvatar(context, userAvatarView, false);
        }

        //自定义已读
        if(ackedView != null){
            ackedView.setVisibility(View.GONE);
        }
    }
}
