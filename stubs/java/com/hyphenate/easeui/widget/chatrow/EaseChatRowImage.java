// Stand-in for EaseUI's EaseChatRowImage: the row of an image message, showing the local image file (a framework
// placeholder while there is none).
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

import java.io.File;

/**
 * Builds a fixed 120 dp square image inside the built-in text row's bubble. onBubbleClick is
 * empty, unlike EaseUI's image row, which opens the image in a full-screen view.
 */
public class EaseChatRowImage extends EaseChatRow {
    protected ImageView imageView;

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflateMessageRow();
    }

    @Override
    protected void onFindViewById() {
        findViewById(R.id.tv_chatcontent).setVisibility(GONE);
        int size = (int) (120 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup) bubbleLayout).addView(imageView, new LayoutParams(size, size));
    }

    @Override
    protected void onSetUpView() {
        String path = ((EMImageMessageBody) message.getBody()).getLocalUrl();
        if (new File(path).isFile()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            imageView.setImageResource(android.R.drawable.ic_menu_gallery);
        }
    }

    @Override
    protected void onBubbleClick() {
    }
}
