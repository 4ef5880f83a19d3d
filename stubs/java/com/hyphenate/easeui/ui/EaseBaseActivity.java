// Stand-in for EaseUI's EaseBaseActivity: the base of chat screens; showing one clears the chat notification.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

import com.hyphenate.easeui.controller.EaseUI;

public class EaseBaseActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        if (EaseUI.getInstance().getNotifier() != null) {
            EaseUI.getInstance().getNotifier().reset();
        }
    }
}
