/*
 * Widget provider that shows the card stored under "deadlines" using the widget_deadlines layout.
 */
package ru.garvito.portal;

/** Ближайшие дедлайны. */
public class DeadlinesWidget extends LabWidgetBase {

    @Override String layoutName() { return "widget_deadlines"; }

    @Override String kind() { return "deadlines"; }
}
