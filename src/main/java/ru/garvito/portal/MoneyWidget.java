/*
 * Widget provider that shows the card stored under "money" using the widget_money layout.
 */
package ru.garvito.portal;

/** Деньги. */
public class MoneyWidget extends LabWidgetBase {

    @Override String layoutName() { return "widget_money"; }

    @Override String kind() { return "money"; }
}
