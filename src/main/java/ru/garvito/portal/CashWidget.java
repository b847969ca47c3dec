/*
 * Widget provider that shows the card stored under "cash" using the widget_cash layout.
 */
package ru.garvito.portal;

/** Виджет кассы. */
public class CashWidget extends LabWidgetBase {

    @Override String layoutName() { return "widget_cash"; }

    @Override String kind() { return "cash"; }
}
