// Stand-in for Capacitor's Android runtime (com.getcapacitor): the real one is served only as a
// Gradle module's source and needs a Chromium WebView, neither of which runs here.
package com.getcapacitor;

import android.content.Context;

/** Base of the app's plugins; BridgeActivity creates each one and hands it the activity. */
public class Plugin {

    /**
     * Set by BridgeActivity here; in Capacitor, getContext comes from the bridge.
     */
    Context context;

    public Context getContext() {
        return context;
    }
}
