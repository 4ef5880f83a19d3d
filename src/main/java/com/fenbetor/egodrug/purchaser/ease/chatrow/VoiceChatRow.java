/*
 * Voice chat row that, after the base setup, compares the local audio file's duration with the
 * length stored in the message and sets the message status from the result; it also picks the
 * avatar by message direction and hides the acknowledgement view.
 */
package com.fenbetor.egodrug.purchaser.ease.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoice;
import com.fenbetor.egodrug.purchaser.utils.AudioDurationHelper;

import java.io.File;

/**
 * 自定义语音聊天行
 */
public class VoiceChatRow extends EaseChatRowVoice {
    public VoiceChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }
    
    @Override
    protected void onSetUpView(){
    	super.onSetUpView();
    	
    	EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        int len = voiceBody.getLength();
		String localPath = voiceBody.getLocalUrl();
		File file = new File(localPath);
		
		// 本地文件时长明显短于消息记录的时长时视为失败
		if(file.exists() && file.isFile())
		{
			int realLen = AudioDurationHelper.getDuration(voiceBody.getLocalUrl());
			// E.g. a recorded length of 10 with a file duration of 7 sets FAIL, while 8 or more
			// sets SUCCESS; without a local file the status is left as it was.
			if(realLen < len - 2)
			{
				message.setStatus(EMMessage.Status.FAIL);
			}
			else
			{
				message.setStatus(EMMessage.Status.SUCCESS);
			}
		}
    }

    @Override
    protected void setUpBaseView() {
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
