/*
 * Binds the title bar views found under a root view and offers setters for the title, the address,
 * the left and right buttons, the message button and its unread dot. init() must run first, since
 * every setter works on the fields it fills. Every setter checks its view for null, so a call
 * aimed at a view missing from the layout does nothing. The right side is one slot: whichever of
 * setRightIcon and setRightText ran last decides which view setRightVisible acts on.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;

/**
 * Drives the title bar views of a tab page (view_title_bar, or the nearby page's own bar): title,
 * address, left and right buttons, the message button and its unread dot. It is no view itself;
 * init binds it to the views found in the page. A view the page lacks is skipped.
 */
public class TitleBar {

    private View titleLayout;
    private ImageView leftIcon;
    private TextView titleText;
    private View addressLayout;
    private TextView addressText;
    private TextView rightText;
    private ImageView rightIcon;
    /**
     * Null until setRightIcon or setRightText finds its view, so setRightVisible does nothing
     * before either has run.
     */
    private View rightView;
    private ImageView messageIcon;
    private View unreadDot;

    /**
     * Lookups go through root only; rightView is not set here but by the right-button setters.
     */
    public void init(Activity activity, View root) {
        titleLayout = root.findViewById(R.id.lay_title);
        // The casts require iv_left, iv_right and iv_msg to be ImageViews and the tv_ ids to be
        // TextViews; another view type under those ids throws ClassCastException.
        leftIcon = (ImageView) root.findViewById(R.id.iv_left);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        addressLayout = root.findViewById(R.id.lay_address);
        addressText = (TextView) root.findViewById(R.id.tv_address);
        rightText = (TextView) root.findViewById(R.id.tv_right);
        rightIcon = (ImageView) root.findViewById(R.id.iv_right);
        messageIcon = (ImageView) root.findViewById(R.id.iv_msg);
        unreadDot = root.findViewById(R.id.v_unread_dot);
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    public void setAddress(String address) {
        if (addressText != null) {
            addressText.setText(address);
        }
    }

    public void setOnAddressClickListener(View.OnClickListener listener) {
        if (addressLayout != null) {
            addressLayout.setOnClickListener(listener);
        }
    }

    /**
     * Also makes the icon visible, which undoes an earlier setLeftVisible(false).
     */
    public void setLeftIcon(int resId, View.OnClickListener listener) {
        if (leftIcon != null) {
            leftIcon.setImageResource(resId);
            leftIcon.setOnClickListener(listener);
            leftIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftVisible(boolean visible) {
        show(leftIcon, visible);
    }

    public void setRightIcon(int resId, View.OnClickListener listener) {
        if (rightIcon != null) {
            rightIcon.setImageResource(resId);
            rightIcon.setOnClickListener(listener);
            rightIcon.setVisibility(View.VISIBLE);
            // A later setRightText moves rightView to the text. Neither setter hides the other
            // view, so both can stay visible.
            rightView = rightIcon;
        }
    }

    public void setRightText(String text, View.OnClickListener listener) {
        if (rightText != null) {
            rightText.setText(text);
            rightText.setOnClickListener(listener);
            rightText.setVisibility(View.VISIBLE);
            rightView = rightText;
        }
    }

    /**
     * Shows or hides the right button last set, text or icon.
     */
    public void setRightVisible(boolean visible) {
        show(rightView, visible);
    }

    public void setMessageVisible(boolean visible) {
        show(messageIcon, visible);
    }

    public void setOnMessageClickListener(View.OnClickListener listener) {
        if (messageIcon != null) {
            messageIcon.setOnClickListener(listener);
        }
    }

    public void setUnreadVisible(boolean visible) {
        show(unreadDot, visible);
    }

    public void setBackgroundResource(int resId) {
        if (titleLayout != null) {
            titleLayout.setBackgroundResource(resId);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view gives up its space in the bar.
     */
    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
