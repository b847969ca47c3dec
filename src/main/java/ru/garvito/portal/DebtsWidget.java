package ru.garvito.portal;

/** Должники. */
public class DebtsWidget extends LabWidgetBase {

    /**
     * Must equal the "kind" of the debts card pushed through LabWidgetsPlugin.
     */
    @Override String layoutName() { return "widget_debts"; }

    @Override String kind() { return "debts"; }
}
