/*
 * Capacitor plugin that the web layer uses to hand widget data to the native side. push stores
 * each card's JSON under its kind, together with an optional texts bundle, in the shared
 * preferences that LabWidgetBase.build reads. clear wipes that storage. Both then redraw every
 * widget class listed in providers. A card is shown only when its kind string matches some
 * widget's kind().
 */
package ru.garvito.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONObject;

@CapacitorPlugin(name = "LabWidgets")
public class LabWidgetsPlugin extends Plugin {

    static final String PREFS = "garvito.widgets";
    /** ключ пакета текстов для заглушек виджетов */
    static final String KEY_TEXTS = "__texts";

    private static final String[] KINDS = {
        "deadlines", "production", "cash", "money", "plan", "debts",
    };

    /**
     * Every widget class that should redraw after push or clear must be listed here. A class left
     * out keeps its old picture until the system next updates it.
     */
    private static Class<? extends LabWidgetBase>[] providers() {
        return new Class[] {
            DeadlinesWidget.class,
            ProductionWidget.class,
            CashWidget.class,
            MoneyWidget.class,
            PlanWidget.class,
            DebtsWidget.class,
        };
    }

    /**
     * Сохраняет присланные карточки (по ключу kind) и тексты, затем
     * перерисовывает все виджеты.
     */
    @PluginMethod
    public void push(PluginCall call) {
        JSArray cards = call.getArray("cards");
        // A missing or empty cards array is rejected before anything is written.
        if (cards == null || cards.length() == 0) {
            call.reject("cards пуст — обновлять нечего");
            return;
        }

        Context ctx = getContext();
        SharedPreferences.Editor ed =
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();

        JSObject texts = call.getObject("texts");
        // The texts bundle is replaced only when one is sent; otherwise the earlier bundle stays.
        if (texts != null) ed.putString(KEY_TEXTS, texts.toString());

        int stored = 0;
        for (int i = 0; i < cards.length(); i++) {
            Object item = cards.opt(i);
            // Entries that are not objects, and cards without a kind, are skipped. A repeated kind
            // overwrites the earlier one, so the last card wins.
            if (!(item instanceof JSONObject)) continue; // JSObject наследник JSONObject
            JSONObject card = (JSONObject) item;
            String kind = card.optString("kind", "");
            if (kind.isEmpty()) continue;
            // весь JSON как прислали — разбирает его LabWidgetBase.build
            ed.putString(kind, card.toString());
            stored++;
        }

        // If no card qualified, the editor is never applied, so the texts sent with this call are
        // dropped as well.
        if (stored == 0) {
            call.reject("в cards нет ни одной годной карточки");
            return;
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the redraw below already sees the new cards.
        ed.apply();
        refreshAll(ctx);
        call.resolve();
    }

    /** Стирает все карточки и перерисовывает виджеты. */
    @PluginMethod
    public void clear(PluginCall call) {
        Context ctx = getContext();
        // This also removes the texts bundle, so notices fall back to string resources.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
        refreshAll(ctx);
        call.resolve();
    }

    static void refreshAll(Context ctx) {
        for (Class<? extends LabWidgetBase> cls : providers()) {
            LabWidgetBase.refresh(ctx, cls);
        }
    }

    static String[] kinds() { return KINDS.clone(); }
}
