// Stand-in for EaseUI's EaseTitleBar: a title bar built in code, a back arrow on the left, a title in the middle
// and a right-hand part.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final FrameLayout rightLayout;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes only reach the superclass in this stub, unlike EaseUI, which also takes the
     * title, images and background from them.
     */
    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setMinimumHeight(pad * 4);
        setBackgroundColor(Color.rgb(0x27, 0xAE, 0x5F));

        leftView = new TextView(context);
        leftView.setText("<");
        leftView.setTextColor(Color.WHITE);
        leftView.setTextSize(20);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        leftView.setPadding(pad, 0, pad, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftView, leftParams);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightLayout = new FrameLayout(context);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }
}
