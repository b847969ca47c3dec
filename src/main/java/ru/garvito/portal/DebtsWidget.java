/*
 * Widget provider that shows the card stored under "debts" using the widget_debts layout.
 */
package ru.garvito.portal;

/** Должники. */
public class DebtsWidget extends LabWidgetBase {

    @Override String layoutName() { return "widget_debts"; }

    @Override String kind() { return "debts"; }
}
