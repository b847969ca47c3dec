/*
 * Builds MainActivity through create, start and resume, and wraps what the tests need: a page call
 * into a plugin, placing and tapping a widget through the launcher shadow, and looking up
 * resources by name. Each instance is a new activity with its own widget manager shadow.
 */
package ru.garvito.portal;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.view.View;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The app as Android starts it, with the page's calls and a launcher's widgets. */
final class TestApp {

    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(activity));

    /** Capacitor.Plugins.&lt;plugin&gt;.&lt;method&gt;(json) as the page calls it. */
    PluginCall call(String plugin, String method, String json) {
        try {
            // A malformed json string becomes an unchecked exception that carries the string, so
            // tests need no throws clause.
            return activity.callPlugin(plugin, method, new JSObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(json, e);
        }
    }

    /** Places a widget as a launcher does; answers its view. */
    View place(Class<? extends AppWidgetProvider> provider, String layout) {
        return widgets.getViewFor(widgets.createWidget(provider, id("layout", layout)));
    }

    /** Taps a widget; answers the class of the activity that the tap starts. */
    String tap(View widget) {
        widget.performClick();
        // performClick fires the widget's click intent. The activity it starts is read from the
        // application's shadow.
        return shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    int id(String type, String name) {
        // getIdentifier returns 0 when no resource of that type has the name.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    @SuppressWarnings("unchecked")
    <T extends View> T find(View root, String id) {
        return (T) root.findViewById(id("id", id));
    }
}
