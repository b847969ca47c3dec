package ru.garvito.portal;

/** Деньги. */
public class MoneyWidget extends LabWidgetBase {

    /**
     * Must equal the "kind" of the money card pushed through LabWidgetsPlugin.
     */
    @Override String layoutName() { return "widget_money"; }

    @Override String kind() { return "money"; }
}
