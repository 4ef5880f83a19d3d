/*
 * Builds, in code, a header button with a red unread dot that opens a dropdown menu holding a
 * messages entry and a home entry. The popup and its contents are made on the first tap and then
 * kept. Each opening calls refresh(), so the button dot and the menu dot follow the current unread
 * state from ConversationManager. newDot also reads the unread field, so a dot starts in whichever
 * state was last read. Each menu entry closes the popup before starting its activity.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConversationActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConversationManager;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.state.TabState;

import org.greenrobot.eventbus.EventBus;

/**
 * The "more" button at the top right of the detail pages. Tapping it opens a menu with the
 * messages (conversation list) and the home tab. A red dot on the button and on the messages
 * entry shows unread chat messages; resume() and refresh() read that state again.
 */
public class RightTopMoreView extends FrameLayout {

    /**
     * Made in the constructor, so it is never null, unlike menuUnreadDot, which exists only after
     * the first showMenu().
     */
    private final View unreadDot;
    private PopupWindow menu;
    private View menuUnreadDot;
    /**
     * Last state read by refresh(); it starts false, so dots made before any refresh start hidden.
     */
    private boolean unread;

    public RightTopMoreView(Context context) {
        this(context, null);
    }

    public RightTopMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView button = new TextView(context);
        button.setText("\u00b7\u00b7\u00b7");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setGravity(Gravity.CENTER);
        // dp() scales by the display density, e.g. 10 dp is 30 px at density 3.
        int padding = dp(10);
        button.setPadding(padding, 0, padding, 0);
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(44)));
        unreadDot = newDot(context);
        LayoutParams dotParams = new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT);
        dotParams.topMargin = dp(8);
        dotParams.rightMargin = dp(6);
        addView(unreadDot, dotParams);
        // The listener is on the whole layout; the inner text and dot have no listener of their
        // own, so a tap on them also opens the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    /**
     * Reads the unread state again, when the page comes back or a message came in.
     */
    public void refresh() {
        unread = ConversationManager.getInstance().hasUnread();
        unreadDot.setVisibility(unread ? VISIBLE : GONE);
        // The menu dot is null until the menu is built, so a refresh() before the first tap
        // updates only the button dot.
        if (menuUnreadDot != null) {
            menuUnreadDot.setVisibility(unread ? VISIBLE : GONE);
        }
    }

    /**
     * Closes the menu if it is open.
     */
    public void resetMenu() {
        // Closing a menu that was never built or is already closed does nothing.
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    private void showMenu() {
        if (menu == null) {
            // Built once and reused. Focusable (the last argument), outside-touchable and a
            // background set together let a touch outside the popup close it.
            menu = new PopupWindow(buildMenu(), dp(120), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            menu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            menu.setOutsideTouchable(true);
        }
        // Refreshing here also sets the menu dot that buildMenu has just created on the first
        // opening.
        refresh();
        // A menu that is already open is not shown a second time.
        if (!menu.isShowing()) {
            menu.showAsDropDown(this);
        }
    }

    private View buildMenu() {
        Context context = getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xEE333333);

        FrameLayout messageItem = new FrameLayout(context);
        messageItem.addView(newItemText(context, "消息"));
        // Kept in a field so refresh() can toggle it later; newDot gives it its starting
        // visibility from the current unread value.
        menuUnreadDot = newDot(context);
        LayoutParams dotParams = new LayoutParams(dp(8), dp(8), Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        dotParams.rightMargin = dp(16);
        messageItem.addView(menuUnreadDot, dotParams);
        messageItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed first so it is not left open when the next screen starts.
                resetMenu();
                Intent intent = new Intent(getContext(), ConversationActivity.class);
                getContext().startActivity(intent);
            }
        });
        list.addView(messageItem);

        TextView homeItem = newItemText(context, "首页");
        homeItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMenu();
                // Posts a TabState carrying 0 on the default EventBus before starting
                // MainActivity; what the subscribers do with it is decided where they handle
                // TabState.
                EventBus.getDefault().post(new TabState(0));
                Intent intent = new Intent(getContext(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task: the
                // activities above it are finished and the intent is delivered to it instead of a
                // new instance being made.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
            }
        });
        list.addView(homeItem);
        return list;
    }

    private TextView newItemText(Context context, String text) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setPadding(dp(16), dp(12), dp(16), dp(12));
        return item;
    }

    private View newDot(Context context) {
        View dot = new View(context);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(Color.RED);
        dot.setBackground(shape);
        // Visibility follows the unread value as it stands when the dot is made.
        dot.setVisibility(unread ? VISIBLE : GONE);
        return dot;
    }

    private int dp(int value) {
        // applyDimension returns a float and the cast drops the fraction, so 8 dp at density 1.33
        // gives 10 px, not 11.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
