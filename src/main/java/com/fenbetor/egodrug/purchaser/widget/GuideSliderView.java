/*
 * A guide page slide for a banner slider that inflates a layout with an image, title, content text
 * and an enter button. Callers set the title, content, enter listener and button visibility first,
 * because getView reads those fields each time it builds a view. The image width is then resized
 * from the screen height, and the view goes to the base class's bindEventAndShow.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.widget.banner.SliderTypes.BaseSliderView;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.utils.ScreenUtils;

public class GuideSliderView extends BaseSliderView {

    private View.OnClickListener enterClickListener;
    private String title;
    private String content;
    private boolean showEnter;
    private Context context;

    public GuideSliderView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        // Inflates a new view on every call, so setter changes apply only to views built
        // afterwards.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_guide,null);
        ImageView target = (ImageView) v.findViewById(R.id.iv_guide);
        TextView titleView = (TextView) v.findViewById(R.id.tv_title);
        TextView contentView = (TextView) v.findViewById(R.id.tv_content);
        RoundTextView enter = (RoundTextView) v.findViewById(R.id.btn_enter);
        titleView.setText(title);
        contentView.setText(content);
        enter.setOnClickListener(enterClickListener);
        if(showEnter){
            enter.setVisibility(View.VISIBLE);
        }
        else
            enter.setVisibility(View.INVISIBLE);

        resizeImage(target);

        bindEventAndShow(v, target);

        return v;
    }

    public void setEnterClickListener(View.OnClickListener enterClickListener) {
        this.enterClickListener = enterClickListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String mContent) {
        this.content = mContent;
    }

    public void setShowEnter(boolean showEnter) {
        this.showEnter = showEnter;
    }

    private void resizeImage(ImageView imgView){
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int screenWidth = ScreenUtils.getScreenWidth(context);

        int imgHeight,imgWidth;

        // Integer math halves the screen height: a 1920px screen gives 1920 * 667 / 1334 = 960.
        imgHeight = screenHeight * 667 / 1334;//按屏幕高度与1334的比例计算图片尺寸

        imgWidth = imgHeight;

        Log.d("aaa","guide:" + screenHeight + "," + screenWidth);
        Log.d("aaa","guide:" + imgHeight + "," + imgWidth);

        ViewGroup.LayoutParams lp = imgView.getLayoutParams();
        // Only the width is set to this square size; the height in the layout params is left as it
        // was.
        lp.width = imgWidth;
        imgView.setLayoutParams(lp);
    }
}
