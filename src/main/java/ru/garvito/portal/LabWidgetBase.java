/*
 * Draws a home-screen widget from a JSON card kept in shared preferences under the subclass's kind
 * key. Subclasses supply only a layout name and that key. build reads the card and either fills
 * the body field by field through bind, or shows a single notice whose text comes from noticeText.
 * onUpdate and refresh both push one built RemoteViews to every placed instance. Layout, view and
 * color ids are all looked up by name at run time, so a missing resource yields 0 and that step is
 * skipped.
 */
package ru.garvito.portal;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * Общее ядро виджетов портала.
 *
 * Карточка приходит готовой через LabWidgetsPlugin и хранится в настройках;
 * здесь она только раскладывается по RemoteViews: поля, их тона и шкала.
 */
abstract class LabWidgetBase extends AppWidgetProvider {

    /** Имя layout-ресурса виджета. */
    abstract String layoutName();

    /** Ключ карточки в настройках виджетов. */
    abstract String kind();

    /** Поля, которые без явного тона красятся тихим цветом. */
    private static final Set<String> QUIET_FIELDS =
            new HashSet<>(Arrays.asList("rework", "older", "delta"));

    /** Необязательные поля: скрываются, пока карточка их не заполнит. */
    private static final String[] OPTIONAL_FIELDS =
            { "rework", "delta", "forecast", "older" };

    /**
     * The system calls this whenever instances need redrawing. All instances of a class show the
     * same card, so one RemoteViews is built once and sent to every id.
     */
    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        RemoteViews views = build(ctx);
        for (int id : ids) mgr.updateAppWidget(id, views);
    }

    /**
     * Resolves a resource by type and name in the app package and returns 0 when it is absent;
     * every caller treats 0 as "skip this step".
     */
    static int res(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    // Android не знает CamelCase: ключ «winRate» живёт полем «win_rate».
    static String idOf(String key) {
        // Each ASCII uppercase letter becomes an underscore followed by its lowercase form,
        // because adding 32 maps 'A'..'Z' onto 'a'..'z'. Other characters pass through unchanged,
        // so "winRate" becomes "win_rate" and a leading capital gives a leading underscore.
        StringBuilder sb = new StringBuilder(key.length() + 4);
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c >= 'A' && c <= 'Z') sb.append('_').append((char) (c + 32));
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Текст заглушки: сначала из пакета текстов, присланного в __texts,
     * иначе из строкового ресурса, иначе пустая строка.
     */
    static String noticeText(Context ctx, SharedPreferences sp, String key) {
        // The pushed texts are a single JSON object that maps notice keys to display strings.
        String texts = sp.getString(LabWidgetsPlugin.KEY_TEXTS, null);
        if (texts != null) {
            try {
                String pushed = new JSONObject(texts).optString(key, "");
                // A blank or whitespace-only pushed value counts as absent and falls through to
                // the string resource.
                if (!pushed.trim().isEmpty()) return pushed;
            } catch (Exception ignored) {
                // текстовый пакет — роскошь сверху; сбой не уронит витрину
            }
        }
        int fallbackId = res(ctx, "string", key);
        return fallbackId != 0 ? ctx.getString(fallbackId) : "";
    }

    /**
     * Собирает вид виджета: либо тело с полями карточки, либо заглушку
     * (не вошёл, нет доступа, нет данных).
     */
    RemoteViews build(Context ctx) {
        // A fresh RemoteViews is built on every call, so both branches below set the visibility of
        // both the body and the notice explicitly.
        RemoteViews views = new RemoteViews(ctx.getPackageName(), res(ctx, "layout", layoutName()));
        int bodyId = res(ctx, "id", "widget_body");
        int noticeId = res(ctx, "id", "widget_notice");

        JSONObject fields = null;
        JSONObject tones = null;
        JSONObject gauge = null;
        String notice = null;

        SharedPreferences sp = ctx.getSharedPreferences(LabWidgetsPlugin.PREFS, Context.MODE_PRIVATE);
        // No card for this kind means nothing has been pushed since install or the last clear, and
        // that case is shown as signed out.
        String raw = sp.getString(kind(), null);
        if (raw == null) {
            notice = noticeText(ctx, sp, "widget_signed_out");
        } else {
            try {
                JSONObject data = new JSONObject(raw);
                // A card whose state is "denied" shows the no-access notice, and any fields it
                // carries are ignored.
                if ("denied".equals(data.optString("state", ""))) {
                    notice = noticeText(ctx, sp, "widget_no_access");
                } else {
                    fields = data.optJSONObject("fields");
                    tones = data.optJSONObject("tones");
                    gauge = data.optJSONObject("gauge");
                    // tones and gauge are optional. Only a missing fields object turns the card
                    // into the no-data notice.
                    if (fields == null) notice = noticeText(ctx, sp, "widget_no_data");
                }
            } catch (Exception e) {
                // JSON that cannot be parsed is shown the same way as a card without fields.
                notice = noticeText(ctx, sp, "widget_no_data");
            }
        }

        // Exactly one of the body and the notice ends up visible. bind runs only when no notice
        // was chosen, and that implies fields is non-null.
        if (notice != null) {
            views.setViewVisibility(bodyId, View.GONE);
            views.setTextViewText(noticeId, notice);
            views.setViewVisibility(noticeId, View.VISIBLE);
        } else {
            views.setViewVisibility(noticeId, View.GONE);
            views.setViewVisibility(bodyId, View.VISIBLE);
            bind(ctx, views, fields, tones, gauge);
        }
        // The tap action is attached in both branches, so tapping a notice also opens the app.
        tapOpensApp(ctx, views);
        return views;
    }

    private void paint(Context ctx, RemoteViews views, int viewId, String key, String tone) {
        int color;
        // For example, tone "warn" picks widget_warn. An unknown or empty tone on "delta" picks
        // widget_text_quiet, and on any key outside QUIET_FIELDS it picks widget_text_loud.
        if ("danger".equals(tone)) color = res(ctx, "color", "widget_danger");
        else if ("warn".equals(tone)) color = res(ctx, "color", "widget_warn");
        else if ("ok".equals(tone)) color = res(ctx, "color", "widget_success");
        else color = res(ctx, "color", QUIET_FIELDS.contains(key) ? "widget_text_quiet" : "widget_text_loud");
        // When the color resource is missing, the text keeps the color set in the layout.
        if (color == 0) return;
        views.setTextColor(viewId, ctx.getResources().getColor(color, ctx.getTheme()));
    }

    private void bind(Context ctx, RemoteViews views, JSONObject fields, JSONObject tones, JSONObject gauge) {
        // Сначала прячем необязательные поля, потом показываем те, что пришли.
        for (String key : OPTIONAL_FIELDS) {
            // Hiding every optional field first keeps it hidden unless this card sends a value for
            // it.
            int id = res(ctx, "id", idOf(key));
            if (id != 0) views.setViewVisibility(id, View.GONE);
        }

        // Each key is mapped through idOf to a view id. optString writes non-string values in
        // their string form.
        Iterator<String> it = fields.keys();
        while (it.hasNext()) {
            String key = it.next();
            int id = res(ctx, "id", idOf(key));
            if (id == 0) continue; // в шаблоне нет такого поля
            views.setTextViewText(id, fields.optString(key, ""));
            views.setViewVisibility(id, View.VISIBLE);
            // Only keys listed in tones are recolored; other fields keep the layout's color.
            if (tones != null && tones.has(key)) {
                paint(ctx, views, id, key, tones.optString(key, ""));
            }
        }

        // Шкала: без данных прячется; вторичный прогресс — цель, но не меньше заполнения.
        int gid = res(ctx, "id", "gauge");
        if (gid != 0) {
            if (gauge == null) {
                views.setViewVisibility(gid, View.GONE);
            } else {
                // fill and target are fractions clamped to 0..1, and a missing value counts as 0.
                // A non-numeric value gives NaN, which passes through the clamp and rounds to 0.
                double fill = Math.max(0, Math.min(1, gauge.optDouble("fill", 0)));
                double target = Math.max(0, Math.min(1, gauge.optDouble("target", 0)));
                // For example, a fill of 0.456 becomes 46 out of a maximum of 100.
                int fillPercent = (int) Math.round(fill * 100);
                views.setProgressBar(gid, 100, fillPercent, false);
                // The secondary progress marks the target but is never set below the fill. With
                // fill 0.7 and target 0.5, both are set to 70.
                views.setInt(gid, "setSecondaryProgress",
                        Math.max((int) Math.round(target * 100), fillPercent));
                views.setViewVisibility(gid, View.VISIBLE);
            }
        }
    }

    private void tapOpensApp(Context ctx, RemoteViews views) {
        // When the package has no launch intent, the widget gets no tap action.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from kind().hashCode(), so different kinds normally get separate
        // PendingIntents, and FLAG_UPDATE_CURRENT does not replace another class's intent. Recent
        // Android versions require the mutability flag.
        PendingIntent pi = PendingIntent.getActivity(
                ctx, kind().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Only a view in the layout that carries this id receives the tap.
        views.setOnClickPendingIntent(android.R.id.background, pi);
    }

    /** Перерисовывает все экземпляры виджета данного класса. */
    static void refresh(Context ctx, Class<? extends LabWidgetBase> cls) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        // When no instances are placed, nothing needs redrawing and no provider object is created.
        int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, cls));
        if (ids == null || ids.length == 0) return;
        try {
            // A throwaway instance is created through reflection only to reach the subclass's
            // layoutName and kind, so each subclass needs a public no-argument constructor.
            LabWidgetBase widget = cls.newInstance();
            RemoteViews views = widget.build(ctx);
            for (int id : ids) mgr.updateAppWidget(id, views);
        } catch (Exception ignored) {
            // сбой сборки — виджет остаётся прежним
        }
    }
}
