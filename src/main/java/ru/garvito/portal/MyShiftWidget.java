/*
 * Draws the home-screen list of current operations from a JSON snapshot in shared preferences,
 * which OngoingOperationPlugin.saveSnapshot writes and its clear() wipes. build reads the cards,
 * hidden count, tail text and footer from that snapshot. It drops untitled entries and fills one
 * card layout per entry through OngoingText.fillCard, then adds the cards to a flipper. onUpdate
 * and refreshAll both push build's result to every instance, so the prefs must be written before
 * refreshAll is called for new data to show.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Виджет «Мои операции». Список карточек кладёт плагин OngoingOperation
 * в SharedPreferences; виджет только читает их и листает.
 *
 * Ключи prefs (PREFS):
 *   cards  — JSON-массив карточек [{title,subtitle,kind,anchorMs?}]
 *   extra  — сколько операций скрыто (0 — не показывать)
 *   footer — строка подвала или null
 *   tail_more — текст «и ещё N операций»
 */
public class MyShiftWidget extends AppWidgetProvider {
    /**
     * saveSnapshot and clear() in the plugin open the same file by this constant, so renaming it
     * breaks the link between the notification and the widget.
     */
    static final String PREFS = "garvito.ongoing"; // общий с ongoing-плашкой
    static final String KEY_CARDS = "cards";
    static final String KEY_EXTRA = "extra";
    static final String KEY_TAIL_MORE = "tail_more";

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // Each instance gets the same content; nothing in build depends on the widget id.
        for (int id : ids) mgr.updateAppWidget(id, build(ctx));
    }

    /** Перерисовывает все экземпляры виджета; вызывается из OngoingOperationPlugin. */
    static void refreshAll(Context ctx) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, MyShiftWidget.class));
        // With no placed widgets the snapshot is not read at all.
        if (ids == null || ids.length == 0) return;
        // A single RemoteViews is built once and reused for every id, since the output is
        // identical.
        RemoteViews views = build(ctx);
        for (int id : ids) mgr.updateAppWidget(id, views);
    }

    /** Идентификатор ресурса по типу и имени; 0, если ресурса нет. */
    private static int id(Context ctx, String type, String name) {
        // getIdentifier returns 0 for a missing resource; dots checks for that, but build passes
        // its ids on unchecked.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /** Точки-индикаторы карточек с подсветкой активной. */
    private static void dots(Context ctx, RemoteViews views, int count, int active) {
        int box = id(ctx, "id", "card_dots");
        // A card layout without a dot row simply gets no indicator.
        if (box == 0) return;
        // With a single card the whole row is hidden, so dots appear only from two cards up.
        views.setViewVisibility(box, count > 1 ? View.VISIBLE : View.GONE);
        // There are five dot slots, numbered from 1, while active is a 0-based index. For count 3
        // and active 1, dots 1–3 are visible and dot 2 gets widget_dot_active.
        for (int n = 1; n <= 5; n++) {
            int dot = id(ctx, "id", "card_dot_" + n);
            if (dot == 0) continue;
            views.setViewVisibility(dot, n <= count ? View.VISIBLE : View.GONE);
            views.setImageViewResource(dot, id(ctx, "drawable", n == active + 1 ? "widget_dot_active" : "widget_dot"));
        }
    }

    static RemoteViews build(Context ctx) {
        RemoteViews views = new RemoteViews(ctx.getPackageName(), id(ctx, "layout", "widget_my_shift"));
        int flipId = id(ctx, "id", "shift_flipper");
        int emptyId = id(ctx, "id", "shift_empty");
        int footerId = id(ctx, "id", "shift_footer");
        // Empties the flipper so that it holds only the cards added below.
        views.removeAllViews(flipId);

        SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String raw = prefs.getString(KEY_CARDS, null);
        int extra = prefs.getInt(KEY_EXTRA, 0);
        JSONArray all = null;
        if (raw != null) {
            // On a parse error all stays null, and the widget falls through to the empty state.
            try { all = new JSONArray(raw); } catch (Exception ignore) { /* битый снапшот — блок пуст, не крэш */ }
        }

        // карточки без заголовка не показываем
        List<JSONObject> cards = new ArrayList<>();
        if (all != null) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.optJSONObject(i);
                // Skips entries that are not objects or whose title is blank after trimming, the
                // same rule the plugin's parse uses. The widget therefore shows the same cards as
                // the notification.
                if (c == null || c.optString("title", "").trim().isEmpty()) continue;
                cards.add(c);
            }
        }

        for (int i = 0; i < cards.size(); i++) {
            JSONObject card = cards.get(i);
            String title = card.optString("title", "");
            String subtitle = card.optString("subtitle", "");
            // Only the last shown card carries the hidden-count tail. For example, subtitle
            // "Резка", extra 3 and no stored tail give "Резка · и ещё 3 операции".
            if (extra > 0 && i == cards.size() - 1) {
                // A missing or blank tail_more falls back to plusMore(extra).
                String tail = OngoingText.tailOr(prefs.getString(KEY_TAIL_MORE, ""), extra);
                subtitle = subtitle.isEmpty() ? tail : (subtitle + " · " + tail);
            }
            RemoteViews cardView = new RemoteViews(ctx.getPackageName(),
                    id(ctx, "layout", "widget_my_shift_card"));
            String kind = card.optString("kind", "elapsed");
            // Without anchorMs the anchor is null, and fillCard hides the timer.
            Long anchor = card.has("anchorMs") ? card.optLong("anchorMs") : null;
            OngoingText.fillCard(ctx, cardView, title, subtitle, kind, anchor);
            // точки рисуются в каждой карточке
            dots(ctx, cardView, cards.size(), i);
            views.addView(flipId, cardView);
        }
        // An empty filtered list swaps the flipper for the shift_empty view.
        boolean empty = cards.isEmpty();
        views.setViewVisibility(flipId, empty ? View.GONE : View.VISIBLE);
        views.setViewVisibility(emptyId, empty ? View.VISIBLE : View.GONE);

        // The key is the literal "footer" that saveSnapshot writes; a null or blank value hides
        // the footer row.
        String footer = prefs.getString("footer", null);
        if (footer != null && !footer.trim().isEmpty()) {
            views.setTextViewText(footerId, footer);
            views.setViewVisibility(footerId, View.VISIBLE);
        } else {
            views.setViewVisibility(footerId, View.GONE);
        }

        // тап по виджету открывает приложение
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // If the package has no launcher activity, no tap handler is set.
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code, intent and flags match the plugin's content intent, so both
            // resolve to one PendingIntent.
            views.setOnClickPendingIntent(android.R.id.background, PendingIntent.getActivity(
                    ctx, 0, launch, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return views;
    }
}
