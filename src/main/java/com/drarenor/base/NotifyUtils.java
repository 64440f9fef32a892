/*
 * Drives one download-progress notification built from the custom_notify RemoteViews layout. show
 * must run first, because it creates the views, notification and manager that update and
 * updateIntent change and repost; calling those before show throws NullPointerException. Every
 * post uses NOTIFY_ID, so each one replaces the shown notification rather than adding another.
 */
package com.drarenor.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.example.lib_yuchen.R;

public final class NotifyUtils {

    // 文件保存路径
    private static final String UPGRADE_FILE = Environment.getExternalStorageDirectory() + "/onemovie/upgrade/onemovie.apk";
    /** 通知控制 */
    private static NotificationManager notifyMgr;
    /** 通知样式 */
    private static Notification notify;
    private static final int NOTIFY_ID = 0x03039;

    private static RemoteViews views;

    public static void update(int progress, int total) {
        // Integer percentage: for example, progress 30 of total 120 gives 25 and shows "25%".
        // total must not be 0, and progress*100 must fit in an int.
        int index = (progress * 100) / total;
        if (index < 100) {
            views.setTextViewText(R.id.textView1, index + "%");
            views.setViewVisibility(R.id.progressBar1, View.VISIBLE);
        } else if (index >= 100) {
            views.setTextViewText(R.id.textView1, "下载完成");
            views.setViewVisibility(R.id.progressBar1, View.INVISIBLE);
        }
        // The bar's max is total itself, not 100, so the bar tracks the raw counts.
        views.setProgressBar(R.id.progressBar1, total, progress, false);
        notifyMgr.notify(NOTIFY_ID, notify);
    }

    public static void updateIntent(Context context, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        // With the new content intent, tapping the notification starts this intent; reposting
        // makes the change take effect.
        notify.contentIntent = pendingIntent;
        notifyMgr.notify(NOTIFY_ID, notify);
    }

    public static void show(Context context) {
        Intent intent = new Intent();

        // An empty Intent serves as the content intent until updateIntent supplies one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views = new RemoteViews(context.getPackageName(), R.layout.custom_notify);
        notify = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_logo).setTicker("oneMovie").setWhen(System.currentTimeMillis())
                .setContent(views).setContentIntent(pendingIntent).build();
        notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify(NOTIFY_ID, notify);
    }

    private NotifyUtils() {
    }
}
