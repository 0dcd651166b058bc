/*
 * Handles incoming GCM messages. Each message is parsed into a PushNotification, the app badge is
 * updated, and the notification is passed to the session's push handler and posted as a system
 * notification on channel "100". The notification's expiry time, validUntil in milliseconds, is
 * stored as its group string, and cancelExpiredNotifications reads that group back to remove stale
 * entries at the start of every message. SecureTAN deactivation messages end the session instead
 * of being queued.
 */
package com.lordador.securityapp.app.gcm;

import app.callback.action.BadgeCountUpdater;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import app.shared.SharedContext;

import com.lordador.securityapp.R;
import com.lordador.securityapp.StartActivity;
import com.lordador.securityapp.app.Session;
import com.lordador.securityapp.app.data.api.model.NotificationType;
import com.lordador.securityapp.app.data.api.model.PushNotification;
import com.google.android.gms.gcm.GcmListenerService;

import app.ui.list.click.ActivityTracker;

import org.parceler.Parcels;

import java.util.Date;

public class GCMListenerService extends GcmListenerService {

    /**
     * Create Notification Channel. This is required in Android O+ to display notifications.
     */
    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.android_notification_channel_name);
            String description = context.getString(R.string.android_notification_channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("100", name, importance);
            channel.setDescription(description);

            // Register the channel with the system
            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Reading active notifications needs API level 23, so on older devices this does nothing.
     */
    public static void cancelExpiredNotifications() {
        NotificationManager notificationManager = (NotificationManager) SharedContext.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                Notification notification = statusBarNotification.getNotification();
                String group = notification.getGroup();
                try {
                    // A null or non-numeric group throws here, and the catch leaves that
                    // notification alone. For example, a group of "5000" with a current time of
                    // 6000 ms gets cancelled.
                    Long timeout = Long.valueOf(group);
                    Long now = (new Date()).getTime();
                    if (now > timeout) {
                        notificationManager.cancel(statusBarNotification.getTag(),
                                statusBarNotification.getId());
                    }
                } catch (Throwable t) {
                }
            }
        }
    }

    public final boolean isSessionActive() {
        // True only while the app is in the foreground and the session's lock-on-timeout flag is
        // set.
        return ActivityTracker.isInForeground() && Session.COMPANION.getInstance().getLockOnTimeout();
    }

    public final void showNotification(PushNotification notification) {


        if (notification.getType() == NotificationType.SecureTAN && isSessionActive()) {
            // don't normally show
            return;
        }

        if (notification.getShouldShowInNotificationCenter() == false) {
            return;
        }

        // Only the copy gets the opened-from-notification-center flag, and it is the copy that
        // travels in the intent.
        final PushNotification copy = notification.makeCopy();
        copy.setOpenedFromNotificationCenter(true);

        Context context = SharedContext.context;
        SharedPreferences sp = context.getSharedPreferences("gcmListenerService", Context.MODE_PRIVATE);
        // The counter gives every PendingIntent a new request code, so FLAG_UPDATE_CURRENT doesn't
        // replace the extras of an earlier notification. For example, a stored 4 becomes 5.
        int requestCode = sp.getInt("requestCode", 0) + 1;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("requestCode", requestCode);
        editor.apply();

        Intent intent = new Intent(this, StartActivity.class);
        intent.putExtra(StartActivity.Companion.getEXTRA_NOTIFICATION(), Parcels.wrap(copy));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // SecureTAN and OTP get maximum priority, and all other types get the default.
        int priority = (copy.getType() == NotificationType.SecureTAN || copy.getType() == NotificationType.OTP) ? NotificationCompat.PRIORITY_MAX : NotificationCompat.PRIORITY_DEFAULT;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "100")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(copy.getDisplayTitle())
                .setContentText(copy.getDisplayMessage())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(priority)
                .setContentIntent(pendingIntent);
        if (copy.getValidUntil() != null) {
            // The group encodes the expiry time for cancelExpiredNotifications. Notifications
            // without validUntil get no group and are never cancelled there.
            String groupName = "" + copy.getValidUntil().getTime();
            notificationBuilder.setGroup(groupName);
        }

        Notification systemNotification = notificationBuilder.build();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (copy.getSubType() == NotificationType.SecureTANDeactivation) {
            // Notifications are keyed by tag and id, with the push id as the tag. A repeat of the
            // same push id replaces the earlier entry, and deactivation messages use an id of
            // their own.
            notificationManager.notify(copy.getId(), PushNotification.Companion.getSEC_TAN_DEACTIVATION_NOTIFICATION_ID(), systemNotification);
        } else {
            notificationManager.notify(copy.getId(), PushNotification.Companion.getNOTIFICATION_ID(), systemNotification);
        }


    }


    @Override
    public void onMessageReceived(String from, Bundle bundle) {

        cancelExpiredNotifications();

        final PushNotification notification = PushNotification.Companion.fromBundle(bundle);
        // Bundles that fromBundle can't parse are dropped after the expiry sweep.
        if (notification == null) {
            return;
        }

        if (notification.getBadgeCount() != null) {
            BadgeCountUpdater.count = notification.getBadgeCount();
            BadgeCountUpdater.updateBadge();
        }

        if (notification.getSubType() == NotificationType.SecureTANDeactivation) {
            // In the background, the deactivation is shown and the session ends. In the
            // foreground, the session ends only when isSessionActive, and no notification is
            // posted. Either way the message isn't added to the push handler.
            if (ActivityTracker.isInForeground() == false) {
                //show notification
                showNotification(notification);
                Session.COMPANION.getInstance().endSession(null);
            } else if (isSessionActive()) {
                Session.COMPANION.getInstance().endSession(null);
            }
            return;
        }

        notification.setOpenedFromNotificationCenter(false);
        Session.COMPANION.getInstance().getPushNotificationHandler().addNotification(notification);
        showNotification(notification);

        // For types other than SecureTAN and OTP, the badge is set again, or reset when the
        // message carries no count. For SecureTAN and OTP, only the earlier update applies.
        if (notification.getType() != NotificationType.SecureTAN && notification.getType() != NotificationType.OTP) {
            if (notification.getBadgeCount() != null) {
                BadgeCountUpdater.count = notification.getBadgeCount();
                BadgeCountUpdater.updateBadge();
            } else {
                BadgeCountUpdater.reset();
            }

        }
    }


}
