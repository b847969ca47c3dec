/*
 * Checks the OngoingOperation plugin, which shows one list of operation cards in two places. One
 * is an ongoing notification (id 4201, channel garvito.ongoing); the other is the my-shift widget.
 * Each is a flipper with one child per card. show also saves a snapshot the widget draws from;
 * clear removes both. channelState reports, and openChannelSettings opens, the channel's settings.
 * Both flippers are put through the same checks, the notification by inflating its RemoteViews and
 * the widget through its placed view.
 */
package ru.garvito.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OngoingOperationTest {

    /**
     * Three entries but only two valid cards: the second has no title and is dropped. extra 3
     * makes the last card's subtitle the plural tail for three more operations. kind over gives
     * that card's timer a plus format.
     */
    private static final String THREE_CARDS = "{\"cards\": ["
            + "{\"title\": \"Приём\", \"subtitle\": \"Кабинет 2\", \"anchorMs\": 1},"
            + "{\"subtitle\": \"без заголовка\"},"
            + "{\"title\": \"Выдача\", \"kind\": \"over\", \"anchorMs\": 1}], \"extra\": 3}";

    private final TestApp app = new TestApp();
    /**
     * The notification manager and the widget depend on app, so they are declared after it.
     */
    private final NotificationManager nm = app.activity.getSystemService(NotificationManager.class);
    private final View widget = app.place(MyShiftWidget.class, "widget_my_shift");

    /**
     * Inflates the posted notification into a throwaway parent. Each call builds new views, so a
     * read after a later show sees the new cards.
     */
    private ViewGroup notificationFlipper() {
        Notification n = shadowOf(nm).getNotification(4201);
        return (ViewGroup) n.contentView.apply(app.activity, new FrameLayout(app.activity));
    }

    private ViewGroup widgetFlipper() {
        return app.find(widget, "shift_flipper");
    }

    /**
     * card is the child index within the flipper; the text is read from that card's view with the
     * given id.
     */
    private String text(ViewGroup flipper, int card, String id) {
        return ((TextView) app.find(flipper.getChildAt(card), id)).getText().toString();
    }

    @Test
    public void showPostsTheNotificationAndTheWidgetShowsTheSameCards() {
        assertTrue(app.call("OngoingOperation", "show", THREE_CARDS).isResolved());

        assertEquals("garvito.ongoing", shadowOf(nm).getNotification(4201).getChannelId());
        // The notification and the widget must agree card by card.
        for (ViewGroup flipper : new ViewGroup[] {notificationFlipper(), widgetFlipper()}) {
            assertEquals(2, flipper.getChildCount());
            assertEquals("Приём", text(flipper, 0, "card_title"));
            assertEquals("Кабинет 2", text(flipper, 0, "card_subtitle"));
            assertEquals("Выдача", text(flipper, 1, "card_title"));
            // The last card has no subtitle of its own, so the tail stands alone. With a subtitle,
            // the tail is joined after a middle dot, as the tails test shows.
            assertEquals("и ещё 3 операции", text(flipper, 1, "card_subtitle"));
            Chronometer over = app.find(flipper.getChildAt(1), "card_timer");
            // kind over sets the timer format to +%s, so elapsed time shows with a plus sign.
            assertEquals("+%s", over.getFormat());
        }
        assertEquals(View.VISIBLE, widgetFlipper().getVisibility());
        assertEquals(View.GONE, app.find(widget, "shift_empty").getVisibility());
        assertEquals(MainActivity.class.getName(), app.tap(widget));
    }

    @Test
    public void clearCancelsTheNotificationAndEmptiesTheWidget() {
        app.call("OngoingOperation", "show", THREE_CARDS);
        assertTrue(app.call("OngoingOperation", "clear", "{}").isResolved());

        // A size of 0 means no notification of any id remains.
        assertEquals(0, shadowOf(nm).size());
        assertEquals(View.GONE, widgetFlipper().getVisibility());
        assertEquals(View.VISIBLE, app.find(widget, "shift_empty").getVisibility());
    }

    @Test
    public void channelStateAnswersAppEnabledAndChannelOff() throws Exception {
        PluginCall on = app.call("OngoingOperation", "channelState", "{}");
        assertTrue(on.getResult().getBoolean("appEnabled"));
        assertFalse(on.getResult().getBoolean("channelOff"));

        app.call("OngoingOperation", "show", THREE_CARDS);
        // Both switches are turned off, and each flag is expected to follow its own switch.
        nm.getNotificationChannel("garvito.ongoing").setImportance(NotificationManager.IMPORTANCE_NONE);
        shadowOf(nm).setNotificationsEnabled(false);
        PluginCall off = app.call("OngoingOperation", "channelState", "{}");
        assertFalse(off.getResult().getBoolean("appEnabled"));
        assertTrue(off.getResult().getBoolean("channelOff"));
    }

    @Test
    public void openChannelSettingsStartsTheChannelsSettingsScreen() {
        assertTrue(app.call("OngoingOperation", "openChannelSettings", "{}").isResolved());
        Intent started = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, started.getAction());
        // The package extra is the app's id and the channel extra names the ongoing channel, so
        // the settings screen opens on that channel.
        assertEquals("ru.garvito.portal", started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals("garvito.ongoing", started.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    }

    @Test
    public void tailAgreesWithTheNumberAndGivenTailWinsOnTheLastCardOnly() {
        // The noun agrees with the number by Russian plural rules. 1 and 21 take the singular, 2
        // takes the few form, and 5 and 11 take the many form, since 11 to 14 never take the
        // singular.
        assertEquals("и ещё 1 операция", OngoingText.plusMore(1));
        assertEquals("и ещё 2 операции", OngoingText.plusMore(2));
        assertEquals("и ещё 5 операций", OngoingText.plusMore(5));
        assertEquals("и ещё 11 операций", OngoingText.plusMore(11));
        assertEquals("и ещё 21 операция", OngoingText.plusMore(21));

        // tails.more replaces the built plural phrase for extra 4. It is joined to the last card's
        // subtitle with a middle dot, and the first card is left untouched.
        app.call("OngoingOperation", "show", "{\"cards\": [{\"title\": \"А\", \"subtitle\": \"раз\"},"
                + " {\"title\": \"Б\", \"subtitle\": \"два\"}], \"extra\": 4, \"tails\": {\"more\": \"ещё четыре\"}}");
        for (ViewGroup flipper : new ViewGroup[] {notificationFlipper(), widgetFlipper()}) {
            assertEquals("раз", text(flipper, 0, "card_subtitle"));
            assertEquals("два · ещё четыре", text(flipper, 1, "card_subtitle"));
        }
    }

    @Test
    public void untitledAndNonObjectCardsAreSkipped() {
        // Strings, numbers, null and a title of only spaces are all dropped, leaving one card.
        app.call("OngoingOperation", "show", "{\"cards\": [\"строка\", 7, null, {\"title\": \"  \"}, {\"title\": \"Одна\"}]}");
        for (ViewGroup flipper : new ViewGroup[] {notificationFlipper(), widgetFlipper()}) {
            assertEquals(1, flipper.getChildCount());
            assertEquals("Одна", text(flipper, 0, "card_title"));
        }
    }

    @Test
    public void showRejectsNothingToShowAndNotificationsTurnedOff() {
        // A missing cards key and an empty array give the same message.
        assertEquals("cards пуст — показывать нечего",
                app.call("OngoingOperation", "show", "{\"cards\": []}").getErrorMessage());
        assertEquals("cards пуст — показывать нечего",
                app.call("OngoingOperation", "show", "{}").getErrorMessage());
        // Cards present but none with a title give a different message. None of these rejected
        // calls posts anything.
        assertEquals("в cards нет ни одной годной карточки",
                app.call("OngoingOperation", "show", "{\"cards\": [{\"subtitle\": \"x\"}]}").getErrorMessage());
        assertEquals(0, shadowOf(nm).size());

        // With the app's notifications blocked, show is rejected with its own message and posts
        // nothing.
        shadowOf(nm).setNotificationsEnabled(false);
        PluginCall off = app.call("OngoingOperation", "show", THREE_CARDS);
        assertEquals("уведомления запрещены в настройках — плашка не показана", off.getErrorMessage());
        assertEquals(0, shadowOf(nm).size());
        assertEquals(2, widgetFlipper().getChildCount()); // the snapshot is saved all the same
    }

    /**
     * Reads the fill color of a dot's shape drawable. Dots are numbered from 1.
     */
    private int dotColor(View card, int n) {
        ImageView dot = app.find(card, "card_dot_" + n);
        return ((GradientDrawable) dot.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void dotsAreHiddenForOneCardAndMarkTheActiveOne() {
        // With a single card, the dot row is hidden.
        app.call("OngoingOperation", "show", "{\"cards\": [{\"title\": \"Одна\"}]}");
        assertEquals(View.GONE, app.find(widgetFlipper().getChildAt(0), "card_dots").getVisibility());

        // THREE_CARDS yields two cards, so dot 2 shows and dot 3 stays gone. On the second card,
        // dot 2 takes the active color and dot 1 the inactive one.
        app.call("OngoingOperation", "show", THREE_CARDS);
        View second = widgetFlipper().getChildAt(1);
        assertEquals(View.VISIBLE, app.find(second, "card_dots").getVisibility());
        assertEquals(View.VISIBLE, app.find(second, "card_dot_2").getVisibility());
        assertEquals(View.GONE, app.find(second, "card_dot_3").getVisibility());
        assertEquals(0xFF1565C0, dotColor(second, 2));
        assertEquals(0xFFBDBDBD, dotColor(second, 1));
    }

    @Test
    public void timerIsHiddenWithoutAnchor() {
        // A card without anchorMs hides its timer. One with anchorMs shows the timer with no
        // format, since its kind is not over.
        app.call("OngoingOperation", "show", "{\"cards\": [{\"title\": \"Без таймера\"}, {\"title\": \"С таймером\", \"anchorMs\": 1}]}");
        for (ViewGroup flipper : new ViewGroup[] {notificationFlipper(), widgetFlipper()}) {
            assertEquals(View.GONE, app.find(flipper.getChildAt(0), "card_timer").getVisibility());
            Chronometer timer = app.find(flipper.getChildAt(1), "card_timer");
            assertEquals(View.VISIBLE, timer.getVisibility());
            assertNull(timer.getFormat());
        }
    }

    @Test
    public void footerIsShownWhenSentAndHiddenOtherwise() {
        // footer is optional. A later show without it hides the view again, so an old footer does
        // not linger from the previous snapshot.
        app.call("OngoingOperation", "show", "{\"cards\": [{\"title\": \"А\"}], \"footer\": \"Смена до 20:00\"}");
        TextView footer = app.find(widget, "shift_footer");
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("Смена до 20:00", footer.getText().toString());

        app.call("OngoingOperation", "show", "{\"cards\": [{\"title\": \"А\"}]}");
        assertEquals(View.GONE, footer.getVisibility());
    }
}
