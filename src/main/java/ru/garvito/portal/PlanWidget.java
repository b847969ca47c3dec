package ru.garvito.portal;

/**
 * Supplies the "plan" kind and widget_plan layout name to LabWidgetBase.
 */
public class PlanWidget extends LabWidgetBase {
    @Override String kind() { return "plan"; }
    @Override String layoutName() { return "widget_plan"; }
}
