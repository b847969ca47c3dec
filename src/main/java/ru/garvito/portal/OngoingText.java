package ru.garvito.portal;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Текст и таймер карточки операции — общее между уведомлением
 * ({@link OngoingOperationPlugin}) и виджетом «Мои операции» ({@link MyShiftWidget}).
 */
final class OngoingText {

    private OngoingText() {}

    /** Подпись «и ещё N операций» с согласованием слова по числу. */
    static String plusMore(int n) {
        // Plural chosen by the last digits: 1 and 21 give "операция", 2–4 and 22 give "операции",
        // 11–14 and 5 give "операций".
        int mod100 = n % 100;
        int mod10 = n % 10;
        String word = "операций"; // 11–14, 5–9, 0
        if (mod100 < 11 || mod100 > 14) {
            if (mod10 == 1) word = "операция";
            else if (mod10 >= 2 && mod10 <= 4) word = "операции";
        }
        return "и ещё " + n + " " + word;
    }

    /** Готовая подпись хвоста, если она не пустая, иначе {@link #plusMore}. */
    static String tailOr(String tail, int n) {
        // A blank tail counts as missing.
        return (tail == null || tail.trim().isEmpty()) ? plusMore(n) : tail;
    }

    private static int id(Context ctx, String type, String name) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    /**
     * Заполняет одну карточку операции (notification_ongoing_card /
     * widget_my_shift_card) — заголовком, подзаголовком и таймером.
     *
     * @param anchorMs время начала в миллисекундах; {@code null} — таймер
     *        не показываем
     */
    static void fillCard(Context ctx, RemoteViews views, String title, String subtitle,
            String kind, Long anchorMs) {
        views.setTextViewText(id(ctx, "id", "card_title"), title);
        views.setTextViewText(id(ctx, "id", "card_subtitle"), subtitle);
        int timer = id(ctx, "id", "card_timer");
        if (anchorMs == null) {
            views.setViewVisibility(timer, View.GONE);
            return;
        }
        // перевод времени начала в шкалу elapsedRealtime
        long base = SystemClock.elapsedRealtime() + (anchorMs - System.currentTimeMillis());
        // для kind=over перед временем ставится «+»
        String timerFmt = "over".equals(kind) ? "+%s" : null;
        views.setChronometer(timer, base, timerFmt, true /*запущен*/);
        views.setViewVisibility(timer, View.VISIBLE);
    }
}
