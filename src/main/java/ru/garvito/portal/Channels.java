/*
 * Creates the app's single alert notification channel, with vibration and the default notification
 * sound, and does so only on Android 8.0 and later. The channel's name and description are looked
 * up by resource name at run time, so a build without those strings still gets a channel, named
 * with the fixed fallback text.
 */
package ru.garvito.portal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.os.Build;

/**
 * Канал уведомлений {@code garvito.alerts}.
 *
 * Подписи берутся из строковых ресурсов, если они есть.
 */
final class Channels {

    private Channels() {}

    static final String ALERTS = "garvito.alerts";

    /** Заводит канал; идемпотентно — Android помнит то, что уже завёл. */
    static void ensure(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return; // каналов ещё нет
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;

        NotificationChannel ch = new NotificationChannel(
                ALERTS,
                text(ctx, "widget_channel_alerts", "Уведомления"),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // A missing hint resource leaves the description empty.
        ch.setDescription(text(ctx, "widget_channel_alerts_hint", ""));
        ch.enableVibration(true);
        // The sound is tagged as notification sonification, so the system handles it like any
        // other notification sound.
        ch.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
        );
        nm.createNotificationChannel(ch); // повторный вызов ничего не портит
    }

    /**
     * getIdentifier returns 0 when no string with that name exists in the app package, and text
     * treats 0 as missing.
     */
    private static int res(Context ctx, String key) {
        return ctx.getResources().getIdentifier(key, "string", ctx.getPackageName());
    }

    private static String text(Context ctx, String key, String fallback) {
        int id = res(ctx, key);
        return id == 0 ? fallback : ctx.getString(id);
    }
}
