package ru.garvito.portal;

/** Ближайшие дедлайны. */
public class DeadlinesWidget extends LabWidgetBase {

    /**
     * Must equal the "kind" of the deadlines card pushed through LabWidgetsPlugin.
     */
    @Override String layoutName() { return "widget_deadlines"; }

    @Override String kind() { return "deadlines"; }
}
