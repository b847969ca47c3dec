package ru.garvito.portal;

/**
 * Supplies the "production" kind and widget_production layout name to LabWidgetBase.
 */
public class ProductionWidget extends LabWidgetBase {
    @Override String kind() { return "production"; }
    @Override String layoutName() { return "widget_production"; }
}
