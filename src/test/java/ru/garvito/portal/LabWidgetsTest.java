/*
 * Checks the LabWidgets plugin against six home-screen widgets placed together. A push with a list
 * of cards updates the widget matching each card's kind. A clear puts the signed-out notice on all
 * of them. Texts sent with a push replace the built-in notices. Each test gets a fresh TestApp
 * with all six widgets placed by the field initializers. Views are found by resource-name id, so
 * camelCase field names are expected under snake_case ids (daysLeft shows in days_left).
 */
package ru.garvito.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LabWidgetsTest {

    /**
     * Field initializers run in textual order, so the app exists before the widgets below are
     * placed on it.
     */
    private final TestApp app = new TestApp();
    private final View deadlines = app.place(DeadlinesWidget.class, "widget_deadlines");
    private final View production = app.place(ProductionWidget.class, "widget_production");
    private final View cash = app.place(CashWidget.class, "widget_cash");
    private final View money = app.place(MoneyWidget.class, "widget_money");
    private final View plan = app.place(PlanWidget.class, "widget_plan");
    private final View debts = app.place(DebtsWidget.class, "widget_debts");
    /**
     * All six widgets in one array, for the checks that must hold for every kind.
     */
    private final View[] all = {deadlines, production, cash, money, plan, debts};

    private String text(View widget, String id) {
        return ((TextView) app.find(widget, id)).getText().toString();
    }

    private int visibility(View widget, String id) {
        return app.find(widget, id).getVisibility();
    }

    private int color(View widget, String id) {
        return ((TextView) app.find(widget, id)).getCurrentTextColor();
    }

    /**
     * Resolves a color resource by name, so tone checks compare against the app's own palette
     * rather than fixed numbers.
     */
    private int colorRes(String name) {
        return app.activity.getColor(app.id("color", name));
    }

    /**
     * Wraps the given card objects in a cards array and fails the test at once if the push is
     * rejected.
     */
    private void push(String cards) {
        assertTrue(app.call("LabWidgets", "push", "{\"cards\": [" + cards + "]}").isResolved());
    }

    @Test
    public void pushShowsEachKindsCardOnItsWidget() {
        push("{\"kind\": \"deadlines\", \"fields\": {\"title\": \"Сроки\", \"daysLeft\": \"2 дня\"}},"
                + "{\"kind\": \"production\", \"fields\": {\"title\": \"Цех\", \"inWork\": \"14\"}},"
                + "{\"kind\": \"cash\", \"fields\": {\"title\": \"Касса\", \"amount\": \"12 500\"}},"
                + "{\"kind\": \"money\", \"fields\": {\"title\": \"Деньги\", \"payrollWord\": \"зарплата\"}},"
                + "{\"kind\": \"plan\", \"fields\": {\"title\": \"План\", \"pct\": \"64%\"}},"
                + "{\"kind\": \"debts\", \"fields\": {\"title\": \"Долги\", \"older\": \"3 старше 90 дней\"}}");

        assertEquals("Сроки", text(deadlines, "title"));
        assertEquals("2 дня", text(deadlines, "days_left"));
        assertEquals("14", text(production, "in_work"));
        assertEquals("12 500", text(cash, "amount"));
        assertEquals("зарплата", text(money, "payroll_word"));
        assertEquals("64%", text(plan, "pct"));
        assertEquals("3 старше 90 дней", text(debts, "older"));
        // Every widget that got a card must show its body, hide its notice and open MainActivity
        // when tapped.
        for (View widget : all) {
            assertEquals(View.VISIBLE, visibility(widget, "widget_body"));
            assertEquals(View.GONE, visibility(widget, "widget_notice"));
            assertEquals(MainActivity.class.getName(), app.tap(widget));
        }
    }

    @Test
    public void clearShowsTheSignedOutNoticeEverywhere() {
        // A card is pushed first, so clear has to replace shown content rather than just keep the
        // starting state.
        push("{\"kind\": \"cash\", \"fields\": {\"title\": \"Касса\"}}");
        assertTrue(app.call("LabWidgets", "clear", "{}").isResolved());
        for (View widget : all) {
            assertEquals(View.GONE, visibility(widget, "widget_body"));
            assertEquals(View.VISIBLE, visibility(widget, "widget_notice"));
            assertEquals("Войдите в приложение", text(widget, "widget_notice"));
        }
    }

    @Test
    public void noticesComeFromTheTextsFirstUnlessBlank() {
        // Before any push, the cash widget already shows the signed-out notice.
        assertEquals("Войдите в приложение", text(cash, "widget_notice"));

        // The non-blank widget_no_access replaces the notice shown for the denied cash card. The
        // blank widget_no_data (two spaces) is ignored, so the built-in no-data text still shows
        // on debts, whose card has no fields. Plan got no card and keeps the signed-out notice.
        assertTrue(app.call("LabWidgets", "push", "{\"texts\": {\"widget_no_access\": \"Спросите руководителя\","
                + " \"widget_no_data\": \"  \"}, \"cards\": [{\"kind\": \"cash\", \"state\": \"denied\","
                + " \"fields\": {\"title\": \"Касса\"}}, {\"kind\": \"debts\"}]}").isResolved());
        assertEquals("Спросите руководителя", text(cash, "widget_notice"));
        assertEquals(View.GONE, visibility(cash, "widget_body"));
        assertEquals("Данных пока нет", text(debts, "widget_notice"));
        assertEquals("Войдите в приложение", text(plan, "widget_notice"));

        // Stores text that is not valid JSON under the plan key, then redraws every widget from
        // storage. The plan widget is expected to fall back to the no-data notice rather than
        // fail.
        app.activity.getSharedPreferences(LabWidgetsPlugin.PREFS, Context.MODE_PRIVATE).edit()
                .putString("plan", "{битый").commit();
        LabWidgetsPlugin.refreshAll(app.activity);
        assertEquals("Данных пока нет", text(plan, "widget_notice"));
    }

    @Test
    public void tonesPaintFieldsAndUnknownFallsBackByField() {
        // Tone names map to colors: danger gives widget_danger, warn gives widget_warn, and ok
        // gives widget_success. An unknown tone falls back to the field's own default color, which
        // is quiet for delta and loud for amountWord.
        push("{\"kind\": \"cash\", \"fields\": {\"title\": \"Касса\", \"amount\": \"1\", \"amountWord\": \"руб\","
                + " \"currency\": \"₽\", \"delta\": \"+5%\"}, \"tones\": {\"amount\": \"danger\","
                + " \"currency\": \"warn\", \"title\": \"ok\", \"delta\": \"странный\", \"amountWord\": \"странный\"}}");
        assertEquals(colorRes("widget_danger"), color(cash, "amount"));
        assertEquals(colorRes("widget_warn"), color(cash, "currency"));
        assertEquals(colorRes("widget_success"), color(cash, "title"));
        assertEquals(colorRes("widget_text_quiet"), color(cash, "delta"));
        assertEquals(colorRes("widget_text_loud"), color(cash, "amount_word"));
    }

    @Test
    public void optionalFieldsStayHiddenUntilSent() {
        // rework is optional. While it is absent from fields its view stays gone, and a later push
        // that sends it makes the view visible.
        push("{\"kind\": \"production\", \"fields\": {\"title\": \"Цех\"}}");
        assertEquals(View.GONE, visibility(production, "rework"));
        push("{\"kind\": \"production\", \"fields\": {\"title\": \"Цех\", \"rework\": \"2 на доработке\"}}");
        assertEquals(View.VISIBLE, visibility(production, "rework"));
        assertEquals("2 на доработке", text(production, "rework"));
    }

    @Test
    public void gaugeIsClampedTargetNeverBelowFillAndHiddenWithoutGauge() {
        ProgressBar gauge = app.find(plan, "gauge");
        // fill and target are fractions scaled to 0..100. 0.456 gives 46 (rounded, not cut to 45),
        // and 0.8 gives 80.
        push("{\"kind\": \"plan\", \"fields\": {\"pct\": \"46%\"}, \"gauge\": {\"fill\": 0.456, \"target\": 0.8}}");
        assertEquals(View.VISIBLE, gauge.getVisibility());
        assertEquals(46, gauge.getProgress());
        assertEquals(80, gauge.getSecondaryProgress());

        // fill 1.3 is clamped to 100. target -1 would clamp to 0 but is raised to the fill, so the
        // secondary progress is 100 as well.
        push("{\"kind\": \"plan\", \"fields\": {\"pct\": \"130%\"}, \"gauge\": {\"fill\": 1.3, \"target\": -1}}");
        assertEquals(100, gauge.getProgress());
        assertEquals(100, gauge.getSecondaryProgress());

        // A plan card without a gauge object hides the bar.
        push("{\"kind\": \"plan\", \"fields\": {\"pct\": \"—\"}}");
        assertEquals(View.GONE, gauge.getVisibility());
    }

    @Test
    public void pushRejectsNoCardsAndCardsWithoutKindWithoutSavingTexts() {
        // An empty cards array and one with no usable card (no kind, or not an object) are
        // rejected with different messages.
        assertEquals("cards пуст — обновлять нечего",
                app.call("LabWidgets", "push", "{\"cards\": []}").getErrorMessage());
        // The texts of a rejected push are not kept. The notice is unchanged, and it stays
        // unchanged after a later valid push that sends no texts.
        assertEquals("в cards нет ни одной годной карточки", app.call("LabWidgets", "push",
                "{\"texts\": {\"widget_signed_out\": \"Чужой текст\"}, \"cards\": [{\"fields\": {}}, 5]}")
                .getErrorMessage());
        assertEquals("Войдите в приложение", text(cash, "widget_notice"));
        push("{\"kind\": \"debts\", \"fields\": {}}");
        assertEquals("Войдите в приложение", text(cash, "widget_notice"));
    }

    @Test
    public void idOfTurnsCamelCaseIntoSnakeCase() {
        // Each capital becomes an underscore plus its lower case, so winRate gives win_rate. A
        // name without capitals stays as it is.
        assertEquals("win_rate", LabWidgetBase.idOf("winRate"));
        assertEquals("title", LabWidgetBase.idOf("title"));
    }
}
