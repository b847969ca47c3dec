/*
 * Drives the whole app from a script and prints what it shows. TestApp builds the activity. Every
 * receiver in the package that answers APPWIDGET_UPDATE is found, its appwidget-provider XML is
 * read for the initial layout, and one widget is placed per provider. Then each call from the JSON
 * file named by the calls property is replayed in order. After each call it prints the call's
 * outcome, the texts of notification 4201 if one is posted, and the texts of every placed widget.
 * Nothing is asserted; the printed lines are the product.
 */
package ru.garvito.portal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.getcapacitor.PluginCall;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the host's part. Android (Robolectric here) starts MainActivity, a launcher
 * places each widget that the manifest declares, and the page makes the calls listed in the file
 * named by -Dcalls, a JSON array of {"plugin", "method", "data"}. After each call it prints the
 * outcome, the ongoing notification's texts and each widget's texts.
 * Run: mvn -B test -Dtest=HostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Namespace of the android: attributes, needed to read initialLayout from the provider XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void run() throws Exception {
        // The calls property must be set, since Paths.get fails on null before the app is built.
        // The file is read as UTF-8 and must hold a JSON array.
        JSONArray calls = new JSONArray(new String(
                Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
        TestApp app = new TestApp();

        // Maps provider simple name to widget id. LinkedHashMap keeps the printed order the same
        // as the order the receivers came back in.
        Map<String, Integer> placed = new LinkedHashMap<>();
        // GET_META_DATA is needed so that loadXmlMetaData below can find the appwidget-provider
        // resource of each receiver.
        List<ResolveInfo> receivers = app.activity.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.activity.getPackageName()),
                PackageManager.GET_META_DATA);
        for (ResolveInfo receiver : receivers) {
            ActivityInfo info = receiver.activityInfo;
            XmlResourceParser xml = info.loadXmlMetaData(app.activity.getPackageManager(),
                    AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
            // Steps past the document start and any whitespace until the root element, so the
            // attribute read below comes from appwidget-provider itself.
            while (xml.next() != XmlResourceParser.START_TAG) { /* to appwidget-provider */ }
            // info.name is the receiver's class name from the manifest. The cast is unchecked
            // because the class is loaded by name.
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> provider =
                    (Class<? extends AppWidgetProvider>) Class.forName(info.name);
            // Binds a new widget id with the provider's initial layout, or 0 when the attribute is
            // absent. The id is kept so the view can be looked up after each call.
            placed.put(provider.getSimpleName(), app.widgets.createWidget(provider,
                    xml.getAttributeResourceValue(ANDROID, "initialLayout", 0)));
        }

        NotificationManager nm = app.activity.getSystemService(NotificationManager.class);
        for (int i = 0; i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            // A missing or non-object data becomes {}, so every call receives an object.
            JSONObject data = c.optJSONObject("data");
            String json = data == null ? "{}" : data.toString();
            PluginCall call = app.call(c.getString("plugin"), c.getString("method"), json);
            System.out.println("> " + c.getString("plugin") + "." + c.getString("method") + "(" + json + ")");
            System.out.println(call.isResolved() ? "  resolved " + call.getResult()
                    : "  rejected: " + call.getErrorMessage());
            // 4201 is the id under which OngoingOperationTest also reads the ongoing notification.
            // The result is null when nothing is posted, for example before a show or after a
            // clear.
            Notification ongoing = shadowOf(nm).getNotification(4201);
            if (ongoing != null) {
                // The RemoteViews are inflated into a throwaway FrameLayout parent so that their
                // texts can be read as ordinary views.
                System.out.println("  notification: " + texts(
                        ongoing.contentView.apply(app.activity, new FrameLayout(app.activity))));
            }
            for (Map.Entry<String, Integer> widget : placed.entrySet()) {
                // getViewFor gives the widget's current view, so each line reflects the updates
                // the call just made.
                System.out.println("  " + widget.getKey() + ": "
                        + texts(app.widgets.getViewFor(widget.getValue())));
            }
        }
    }

    /** The texts that a view shows; every frame of a flipper counts, as each comes in turn. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /**
     * Depth-first walk that appends each non-empty text in child order.
     */
    private static void collect(View view, List<String> out) {
        // Empty texts are skipped, so an unset field adds nothing to the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Hidden children are skipped, except under a ViewAnimator, whose inactive frames are
            // hidden yet shown in turn. For example, a flipper of two cards yields both cards'
            // texts.
            if (child.getVisibility() == View.VISIBLE || group instanceof ViewAnimator) collect(child, out);
        }
    }
}
