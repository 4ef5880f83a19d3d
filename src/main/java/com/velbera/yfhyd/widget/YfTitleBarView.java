/*
 * Title bar view that inflates a fixed layout into itself. It holds a background bar, a title text
 * and, on each side, an image button and a text button. All styling comes from XML attributes and
 * is applied once in the constructor. The getters and setters then give access to the child views
 * for later changes. By default, tapping the left image or left text finishes the hosting
 * Activity.
 */
package com.velbera.yfhyd.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbera.yfhyd.R;

public class YfTitleBarView extends FrameLayout {
    private RelativeLayout titlebarRLyt;
    private ImageView leftBtnImgView;
    private ImageView rightBtnImgView;
    private TextView leftTextView;
    private TextView rightTextView;
    private TextView titleTextView;
    /**
     * Fallback ARGB colours used when the matching attribute is absent; defaultBackgroudColor also
     * keeps the last colour passed to setBackgroudColor.
     */
    private int defaultBackgroudColor = 0xFF37BDC4;
    private int defaultBtnTextColor = 0xFFFFFFFF;
    private int defaultTitleTextColor = 0xFFFFFFFF;
    /**
     * These initialisers run after the FrameLayout constructor, so getResources is usable.
     * getDimension returns pixels, which are truncated to int when used as attribute defaults.
     */
    private float defaultTitleTextSize = getResources().getDimension(R.dimen.yf_titleBar_title_textSize);
    private float defaultBtnTextSize = getResources().getDimension(R.dimen.yf_titleBar_btn_textSize);
    private float defaultTitleBarHeight = getResources().getDimension(R.dimen.yf_titleBar_height);
    private float defaultImageBtnWidth = getResources().getDimension(R.dimen.yf_titleBar_imageBtn_width);
    private float defaultImageBtnHeight = getResources().getDimension(R.dimen.yf_titleBar_imageBtn_height);
    private float defaultImageBtnPadding = getResources().getDimension(R.dimen.yf_titleBar_imageBtn_padding);
    private float defaultTextBtnGap = getResources().getDimension(R.dimen.yf_titleBar_textBtn_gap);
    /**
     * Decides whether the left buttons finish the Activity; the yf_isFinishAct attribute
     * overwrites it, and each click reads it anew.
     */
    private Boolean defaultIsFinishAct = true;

    /**
     * Inflates yf_title_bar with this view as parent, then, except inside the layout editor, looks
     * up the children and applies the styling attributes; in edit mode every child field stays
     * null.
     */
    public YfTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.yf_title_bar, this);
        if (!isInEditMode()) {
            titlebarRLyt = (RelativeLayout) findViewById(R.id.rlyt_titlebar);
            titleTextView = (TextView) findViewById(R.id.tv_title);
            leftBtnImgView = (ImageView) findViewById(R.id.iv_left_btn);
            leftTextView = (TextView) findViewById(R.id.tv_left_btn);
            rightTextView = (TextView) findViewById(R.id.tv_right_btn);
            rightBtnImgView = (ImageView) findViewById(R.id.iv_right_btn);
            // The TypedArray must be recycled after reading, and the finally block does so even if
            // a styling step throws.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.YfTitleBarView, 0, 0);
            try {
                // titlebarRLyt高度
                int height = ta.getDimensionPixelSize(R.styleable.YfTitleBarView_yf_barHeight, (int) defaultTitleBarHeight);
                // The height is changed by mutating the bar's current layout params in place
                // rather than by setting new ones.
                titlebarRLyt.getLayoutParams().height = height;
                titlebarRLyt.invalidate();
                // 标题栏背景色
                if (ta.hasValue(R.styleable.YfTitleBarView_yf_backgroudColor)) {
                    Drawable backgroudDrawable = ta.getDrawable(R.styleable.YfTitleBarView_yf_backgroudColor);
                    if (backgroudDrawable != null) {
                        titlebarRLyt.setBackgroundDrawable(backgroudDrawable);
                    } else {
                        titlebarRLyt.setBackgroundColor(defaultBackgroudColor);
                    }
                } else {
                    titlebarRLyt.setBackgroundColor(defaultBackgroudColor);
                }
                // 标题文字
                // 标题大小
                int titleTextSize = ta.getDimensionPixelSize(R.styleable.YfTitleBarView_yf_titleTextSize, (int) defaultTitleTextSize);
                // The size is passed in raw pixels because getDimensionPixelSize has already
                // converted it; the default sp unit would scale it a second time.
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
                titleTextView.setTextColor(ta.getColor(R.styleable.YfTitleBarView_yf_titleTextColor, defaultTitleTextColor));
                // A missing yf_titleText yields null, which the TextView shows as empty text.
                setTitleText(ta.getString(R.styleable.YfTitleBarView_yf_titleText));
                // 标题栏按钮(左右两边)
                // 按钮文字大小
                int btnTextSize = ta.getDimensionPixelSize(R.styleable.YfTitleBarView_yf_btnTextSize, (int) defaultBtnTextSize);
                // 按钮文字颜色
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
                // Both text buttons share a single size attribute and a single colour attribute.
                leftTextView.setTextColor(ta.getColor(R.styleable.YfTitleBarView_yf_btnTextColor, defaultBtnTextColor));
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
                rightTextView.setTextColor(ta.getColor(R.styleable.YfTitleBarView_yf_btnTextColor, defaultBtnTextColor));
                // 按钮文字
                setLeftText(ta.getString(R.styleable.YfTitleBarView_yf_leftText));
                setRightText(ta.getString(R.styleable.YfTitleBarView_yf_rightText));
                // 图片按钮大小
                int imageBtnWidth = ta.getDimensionPixelSize(R.styleable.YfTitleBarView_yf_imageBtnWidth, (int) defaultImageBtnWidth);
                int imageBtnHeight = ta.getDimensionPixelSize(R.styleable.YfTitleBarView_yf_imageBtnHeight, (int) defaultImageBtnHeight);
                int imageBtnPadding = ta.getDimensionPixelSize(R.styleable.YfTitleBarView_yf_imageBtnPadding, (int) defaultImageBtnPadding);
                // 左右图片按钮距文字的距离
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageBtnWidth, imageBtnHeight);
                leftBtnImgView.setLayoutParams(layoutParams);
                rightBtnImgView.setLayoutParams(layoutParams);
                // The outer gap comes only from the resource, never from an attribute;
                // imageBtnPadding sits on the inner edge of the text when text is set, otherwise
                // on the inner edge of the image.
                int padding = (int) defaultTextBtnGap;
                // This check must follow setLeftText, since it reads the text just applied. With
                // left text set, the image gets no right padding and the text gets imageBtnPadding
                // on its right; with none, the image gets it.
                if (!leftTextView.getText().toString().equals("")) {
                    leftBtnImgView.setPadding(padding, padding, 0, padding);
                    leftTextView.setPadding(padding, padding, imageBtnPadding, padding);
                } else {
                    leftBtnImgView.setPadding(padding, padding, imageBtnPadding, padding);
                }
                // Mirror of the left side: with right text set, the image gets no left padding and
                // the text gets imageBtnPadding on its left.
                if (!rightTextView.getText().toString().equals("")) {
                    rightBtnImgView.setPadding(0, padding, padding, padding);
                    rightTextView.setPadding(imageBtnPadding, padding, padding, padding);
                } else {
                    rightBtnImgView.setPadding(imageBtnPadding, padding, padding, padding);
                }
                leftBtnImgView.invalidate();
                rightBtnImgView.invalidate();
                // 左侧图片按钮
                if (ta.getBoolean(R.styleable.YfTitleBarView_yf_showLeftBtn, true)) {
                    leftBtnImgView.setVisibility(VISIBLE);
                } else {
                    leftBtnImgView.setVisibility(GONE);
                }
                // With no yf_leftImage attribute, the image from the inflated layout is kept.
                if (ta.getDrawable(R.styleable.YfTitleBarView_yf_leftImage) != null) {
                    leftBtnImgView.setImageDrawable(ta.getDrawable(R.styleable.YfTitleBarView_yf_leftImage));
                }
                // 是否点击后关闭activity
                defaultIsFinishAct = ta.getBoolean(R.styleable.YfTitleBarView_yf_isFinishAct, defaultIsFinishAct);
                leftBtnImgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing requires the view's Context to be an Activity, because it is
                        // cast to one here.
                        if (defaultIsFinishAct) {
                            ((Activity) getContext()).finish();
                        }
                    }
                });
                // 左侧文字按钮
                leftTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (defaultIsFinishAct) {
                            ((Activity) getContext()).finish();
                        }
                    }
                });
                // 右侧图片按钮
                if (ta.getBoolean(R.styleable.YfTitleBarView_yf_showRightBtn, false)) {
                    rightBtnImgView.setVisibility(VISIBLE);
                    rightTextView.setVisibility(GONE);
                } else {
                    rightBtnImgView.setVisibility(GONE);
                    rightTextView.setVisibility(VISIBLE);
                }
                if (ta.getDrawable(R.styleable.YfTitleBarView_yf_rightImage) != null) {
                    rightBtnImgView.setImageDrawable(ta.getDrawable(R.styleable.YfTitleBarView_yf_rightImage));
                }
            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * Returns the title TextView itself, not its text.
     */
    public TextView getTitleText() {
        return titleTextView;
    }

    public ImageView getLeftBtnImgView() {
        return leftBtnImgView;
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    public void setLeftText(String text) {
        leftTextView.setText(text);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getRightBtnImgView() {
        return rightBtnImgView;
    }

    /**
     * Replaces only the drawable; the size and padding set in the constructor stay as they are.
     */
    public void setLeftBtnImgView(Drawable drawable) {
        leftBtnImgView.setImageDrawable(drawable);
    }

    public void setRightBtnDrawable(Drawable drawable) {
        rightBtnImgView.setImageDrawable(drawable);
    }

    /**
     * Sets the bar colour and stores it for getBackgroudColor; a background drawable set through
     * XML is replaced.
     */
    public void setBackgroudColor(int backgroudColor) {
        titlebarRLyt.setBackgroundColor(backgroudColor);
        defaultBackgroudColor = backgroudColor;
    }

    /**
     * Returns the stored colour, which is still the default when XML supplied a drawable instead
     * of calling the setter.
     */
    public int getBackgroudColor() {
        return defaultBackgroudColor;
    }
}
