// Stand-in for EaseUI's EaseNotifier: raises a system notification for a new chat message, its texts, icon and
// target taken from the app's provider.
package com.hyphenate.easeui.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.HashSet;
import java.util.Set;

public class EaseNotifier {
    public interface EaseNotificationInfoProvider {
        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        Intent getLaunchIntent(EMMessage message);
    }

    private static final int NOTIFY_ID = 341;
    private static final String CHANNEL_ID = "chat_messages";

    private final Context appContext;
    private final NotificationManager notificationManager;
    private EaseNotificationInfoProvider provider;
    private final Set<String> fromUsers = new HashSet<>();
    private int messageCount;

    public EaseNotifier(Context appContext) {
        this.appContext = appContext;
        this.notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        this.provider = provider;
    }

    /** Messages with the attribute em_ignore_notification set raise none. */
    public synchronized void onNewMsg(EMMessage message) {
        // EaseUI posts a bar notification only while the app is in the background, and otherwise
        // just rings or vibrates. This stub posts one for every message, whether an activity is in
        // the foreground or not, and never plays a sound or vibrates itself.
        if (message.getBooleanAttribute("em_ignore_notification", false)) {
            return;
        }
        fromUsers.add(message.getFrom());
        messageCount++;

        String text = message.getFrom() + ": " + EaseCommonUtils.getMessageDigest(message, appContext);
        String title = appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
        String ticker = text;
        int icon = appContext.getApplicationInfo().icon;
        Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
        if (provider != null) {
            String latest = provider.getLatestText(message, fromUsers.size(), messageCount);
            if (latest != null) {
                text = latest;
                ticker = latest;
            }
            String displayed = provider.getDisplayedText(message);
            if (displayed != null) {
                ticker = displayed;
            }
            String customTitle = provider.getTitle(message);
            if (customTitle != null) {
                title = customTitle;
            }
            int customIcon = provider.getSmallIcon(message);
            if (customIcon != 0) {
                icon = customIcon;
            }
            Intent launch = provider.getLaunchIntent(message);
            if (launch != null) {
                intent = launch;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setTicker(ticker)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /** Clears the notification and its counts. */
    public synchronized void reset() {
        fromUsers.clear();
        messageCount = 0;
        notificationManager.cancel(NOTIFY_ID);
    }
}
