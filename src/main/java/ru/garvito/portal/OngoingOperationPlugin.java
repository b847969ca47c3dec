/*
 * Shows operations running right now as an ongoing notification and mirrors them onto the
 * MyShiftWidget home-screen widget. show validates the cards, builds one card view per titled
 * entry inside a flipper, and saves the raw array to the shared prefs. It then refreshes the
 * widget and only after that checks notification permission before posting under a fixed id. clear
 * wipes those prefs, refreshes the widget and cancels the same id. channelState and
 * openChannelSettings report on, and open, the system settings for the channel.
 */
package ru.garvito.portal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Плашка «Текущая операция» — постоянное уведомление с таймерами.
 *
 * Несколько одновременных операций листаются ViewFlipper'ом по одной в кадре.
 * Карточки сохраняются в те же SharedPreferences, что читает виджет
 * MyShiftWidget; текст и таймер карточки строит OngoingText для обоих.
 */
@CapacitorPlugin(name = "OngoingOperation")
public class OngoingOperationPlugin extends Plugin {

    /**
     * The channel, the builder, channelState and openChannelSettings all rely on this one id
     * matching.
     */
    private static final String CHANNEL_ID = "garvito.ongoing";
    private static final String CHANNEL_NAME = "Текущая операция";
    /**
     * notify and cancel use the same id, so each show replaces the previous notification instead
     * of adding another.
     */
    private static final int NOTIFICATION_ID = 4201;

    private void ensureChannel(Context ctx) {
        // Notification channels exist only from API 26; below that, setPriority in show controls
        // the importance.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Операции, которые идут прямо сейчас, с таймерами");
        channel.setShowBadge(false);
        channel.enableVibration(false);
        channel.setSound(null, null);
        // Creating a channel whose id already exists keeps any importance the user has set, so
        // calling this on every show is harmless.
        nm.createNotificationChannel(channel);
    }

    private int id(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    @PluginMethod
    public void show(PluginCall call) {
        JSArray cards = call.getArray("cards");
        // A missing or empty array is rejected before anything is written, so the widget snapshot
        // stays as it was.
        if (cards == null || cards.length() == 0) {
            call.reject("cards пуст — показывать нечего");
            return;
        }
        int extra = call.getInt("extra", 0);
        JSObject tails = call.getObject("tails");
        // When tails is absent, moreTail is null; tailOr treats that as empty, and saveSnapshot
        // stores it as "".
        String moreTail = tails != null ? tails.optString("more", "") : null;

        Context ctx = getContext();
        ensureChannel(ctx);

        int layout = id(ctx, "layout", "notification_ongoing");
        int cardLayout = id(ctx, "layout", "notification_ongoing_card");
        int flipId = id(ctx, "id", "ongoing_flipper");
        // getIdentifier yields 0 for any resource missing from the build, and all three are needed
        // to draw the cards.
        if (layout == 0 || cardLayout == 0 || flipId == 0) {
            // разметка не вкомпилирована
            call.reject("разметка уведомления не найдена — каркас собран без неё");
            return;
        }

        RemoteViews views = new RemoteViews(ctx.getPackageName(), layout);
        views.removeAllViews(flipId);

        List<JSONObject> parsed = parse(cards);
        // The array can be non-empty yet hold no titled objects; this is rejected too, and no
        // snapshot is saved.
        if (parsed.isEmpty()) {
            call.reject("в cards нет ни одной годной карточки");
            return;
        }
        for (int i = 0; i < parsed.size(); i++) {
            JSONObject card = parsed.get(i);
            String title = card.optString("title", "");
            String subtitle = card.optString("subtitle", "");
            // The last accepted card gets the tail. For example, extra 21 with no custom text
            // gives "и ещё 21 операция", because 21 % 100 is not in 11–14 and 21 % 10 is 1.
            if (extra > 0 && i == parsed.size() - 1) {
                // хвостовая карточка говорит про скрытые операции
                String tail = OngoingText.tailOr(moreTail, extra);
                subtitle = subtitle.isEmpty() ? tail : (subtitle + " · " + tail);
            }
            RemoteViews cardView = new RemoteViews(ctx.getPackageName(), cardLayout);
            String kind = card.optString("kind", "elapsed");
            // Without anchorMs the timer is hidden by fillCard.
            Long anchor = card.has("anchorMs") ? card.optLong("anchorMs") : null;
            OngoingText.fillCard(ctx, cardView, title, subtitle, kind, anchor);

            views.addView(flipId, cardView);
        }

        // тап по плашке открывает приложение
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        PendingIntent pi = null;
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pi = PendingIntent.getActivity(ctx, 0, launch,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // The same views serve both the collapsed and expanded layouts, so every card is visible
        // in either state.
        NotificationCompat.Builder b = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(smallIcon(ctx))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(views)
                .setCustomBigContentView(views)
                .setPriority(NotificationCompat.PRIORITY_LOW) // эквивалент IMPORTANCE_LOW для API<26
                .setCategory(NotificationCompat.CATEGORY_PROGRESS)
                .setOngoing(true) // плашку нельзя смахнуть
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) // видна и на экране блокировки
                .setShowWhen(false); // время публикации не показываем — на карточке свой таймер
        if (pi != null) b.setContentIntent(pi);

        // Saves the raw array, not the filtered list; the widget filters it again by the same
        // title rule. A null footer from the call removes the stored footer.
        saveSnapshot(ctx, cards.toString(), extra, moreTail, call.getString("footer"));
        // apply() updates the in-memory prefs at once, so build in the widget already reads the
        // new snapshot here.
        MyShiftWidget.refreshAll(ctx); // тот же блок рисуется и на виджете, его читает с prefs

        // при запрещённых уведомлениях — ошибка наружу, а не тихий no-op
        NotificationManagerCompat nmc = NotificationManagerCompat.from(ctx);
        // Checked after the snapshot is saved, so the widget updates even when the call is
        // rejected for blocked notifications.
        if (!nmc.areNotificationsEnabled()) {
            call.reject("уведомления запрещены в настройках — плашка не показана");
            return;
        }
        nmc.notify(NOTIFICATION_ID, b.build());
        call.resolve();
    }

    /** Сохраняет снапшот карточек в prefs, которые читает виджет. */
    private static void saveSnapshot(Context ctx, String cardsJson, int extra, String tailMore,
            String footer) {
        ctx.getSharedPreferences(MyShiftWidget.PREFS, Context.MODE_PRIVATE)
                .edit()
                .putString(MyShiftWidget.KEY_CARDS, cardsJson)
                .putInt(MyShiftWidget.KEY_EXTRA, extra)
                .putString(MyShiftWidget.KEY_TAIL_MORE, tailMore == null ? "" : tailMore)
                .putString("footer", footer) // null removes the row
                .apply();
    }

    @PluginMethod
    public void clear(PluginCall call) {
        Context ctx = getContext();
        // снапшот чистим вместе с плашкой, чтобы виджет не показывал
        // уже закончившиеся операции
        ctx.getSharedPreferences(MyShiftWidget.PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        MyShiftWidget.refreshAll(ctx);
        NotificationManagerCompat.from(ctx).cancel(NOTIFICATION_ID);
        call.resolve();
    }

    /**
     * Состояние уведомлений:
     *  appEnabled — уведомления приложения разрешены;
     *  channelOff — канал «Текущая операция» выключен (Android 8+).
     */
    @PluginMethod
    public void channelState(PluginCall call) {
        Context ctx = getContext();
        JSObject result = new JSObject();
        boolean appEnabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled();
        boolean channelOff = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = ctx.getSystemService(NotificationManager.class);
            NotificationChannel c = nm == null ? null : nm.getNotificationChannel(CHANNEL_ID);
            // A channel that was never created yields null and counts as on; only IMPORTANCE_NONE
            // counts as off.
            channelOff = c != null && c.getImportance() == NotificationManager.IMPORTANCE_NONE;
        }
        result.put("appEnabled", appEnabled);
        result.put("channelOff", channelOff);
        call.resolve(result);
    }

    /** Открыть системные настройки этого канала (Android 8+), а
        на более старых API — общую страницу приложения. */
    @PluginMethod
    public void openChannelSettings(PluginCall call) {
        Context ctx = getContext();
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName())
                    .putExtra(Settings.EXTRA_CHANNEL_ID, CHANNEL_ID);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + ctx.getPackageName()));
        }
        // The plugin context need not be an Activity, and starting an activity from such a context
        // requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            call.resolve();
        } catch (Exception e) {
            call.reject("Не удалось открыть настройки уведомлений");
        }
    }

    /**
     * Keeps the input order and skips non-object entries and entries whose title is blank after
     * trimming.
     */
    private static List<JSONObject> parse(JSArray cards) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            Object raw = cards.opt(i);
            if (!(raw instanceof JSONObject)) continue;
            JSONObject card = (JSONObject) raw;
            if (card.optString("title", "").trim().isEmpty()) continue;
            out.add(card);
        }
        return out;
    }

    /** Иконка в статус-баре (ic_stat_garvito), при её отсутствии — системный
        глиф синхронизации. */
    private int smallIcon(Context ctx) {
        int res = id(ctx, "drawable", "ic_stat_garvito");
        // Falls back to a system glyph when the app's status-bar drawable is not in the build.
        return res != 0 ? res : android.R.drawable.stat_notify_sync;
    }
}
