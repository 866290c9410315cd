/*
 * Shows and removes one notification that opens SuperviseActivity when tapped. Each show uses the
 * same fixed id, so it replaces the notification already shown, and hideNotification cancels that
 * id. The shorter overloads pass no URL and keep the wearable action; a given URL goes into the
 * intent as a nested bundle.
 */
package com.didichuxing.supervise.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.torlaren.logging.FLog;
import com.didichuxing.supervise.R;
import com.didichuxing.supervise.main.SuperviseActivity;

public class NotificationUtil {


    public static final int NOTIFICATION_ID = 10086;

    public static void showNotification(Context context, String title, String content) {
        showNotification(context, title, content, null, false);
    }

    public static void showNotification(Context context, String title, String content, String openUrl) {
        showNotification(context, title, content, openUrl, false);
    }

    public static void showNotification(Context context, String title, String content, String openUrl, boolean localOnly) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Intent intent = new Intent(context, SuperviseActivity.class);
        // If SuperviseActivity is already in the task, tapping closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (openUrl != null) {
            Bundle bundle = new Bundle();
            bundle.putString("INTENT_EXTRA_URL", openUrl);
            intent.putExtra("INTENT_EXTRA_JUMP", bundle);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each call, so the visible notification carries the latest URL, or none when openUrl
        // is null.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Lollipop and later use a different small-icon resource than older releases.
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? R.mipmap.didi_ic : R.mipmap.biz_ic_notification)
                .setWhen(System.currentTimeMillis())
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setLocalOnly(localOnly)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText(content);

        // Unless the notification is local to this device, a wearable action that reuses the same
        // PendingIntent opens it on the phone.
        if (localOnly == false) {
            NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
            extender.addAction(new NotificationCompat.Action(R.mipmap.ic_open_on_phone, context.getResources().getString(R.string.open_on_phone), pendingIntent));
            builder.extend(extender);
        }


        // Any exception from posting is logged by its message and not rethrown, so callers never
        // see a failure.
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            FLog.e(e.getMessage());
        }
    }

    public static void hideNotification(Context context) {
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        manager.cancel(NOTIFICATION_ID);
    }
}
