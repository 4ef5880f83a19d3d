/*
 * Opens the share screen from the me tab, without signing in, and checks the toasts each share
 * button gives where no share client can complete a share. The WeChat buttons report "未安装微信" at
 * once, while QQ reports "分享失败" later. After the QQ share ends, one more tap must show exactly one
 * new toast.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @Test
    public void sharingReportsWhatTheShareClientsAnswer() {
        // No sign-in is done; the share entry on the me tab opens without one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(100);
        main.findViewById(R.id.relativeLayout_friends).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();

        share.findViewById(R.id.layout_home_wechat).performClick();
        // The WeChat button toasts at once, with no asynchronous step.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.layout_home_qq).performClick();
        // The QQ share answers later, so the test waits for its failure toast.
        Robo.waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        // the QQ share has ended, so another may start
        int shown = ShadowToast.shownToastCount();
        share.findViewById(R.id.layout_home_friends).performClick();
        // Exactly one new toast shows that the moments button works once the QQ share has ended;
        // it gives the same not-installed message as the WeChat button.
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }
}
