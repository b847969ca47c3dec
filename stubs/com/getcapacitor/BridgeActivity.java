// Stand-in for Capacitor's Android runtime (com.getcapacitor): the real one is served only as a
// Gradle module's source and needs a Chromium WebView, neither of which runs here. No WebView and
// no page: callPlugin is the one entry through which the page's call reaches a plugin.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The activity that loads the bridge: each registered plugin, reachable by its name. */
public class BridgeActivity extends Activity {

    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    /** Works before onCreate, which loads the registered plugins. */
    public void registerPlugin(Class<? extends Plugin> plugin) {
        registered.add(plugin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (Class<? extends Plugin> cls : registered) {
            try {
                Plugin plugin = cls.getConstructor().newInstance();
                plugin.context = this;
                plugins.put(cls.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("plugin " + cls.getName() + " can't be created", e);
            }
        }
    }

    /**
     * Does what Capacitor.Plugins.&lt;plugin&gt;.&lt;method&gt;(data) does in the page, and hands back the
     * call with its outcome.
     */
    public PluginCall callPlugin(String plugin, String method, JSObject data) {
        // callPlugin has no counterpart in Capacitor. There, the page's call travels through the
        // WebView bridge and the plugin method runs on the bridge's own thread. Here it runs at
        // once on the caller's thread, and the finished call is returned.
        PluginCall call = new PluginCall(data);
        Plugin target = plugins.get(plugin);
        Method m = null;
        if (target != null) {
            try {
                m = target.getClass().getMethod(method, PluginCall.class);
            } catch (NoSuchMethodException ignored) {
                // rejected below
            }
        }
        if (m == null || !m.isAnnotationPresent(PluginMethod.class)) {
            call.reject("\"" + plugin + "." + method + "()\" is not implemented on android");
            return call;
        }
        try {
            m.invoke(target, call);
        } catch (InvocationTargetException e) {
            call.reject(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return call;
    }
}
