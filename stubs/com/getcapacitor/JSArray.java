// Stand-in for Capacitor's Android runtime (com.getcapacitor): the real one is served only as a
// Gradle module's source and needs a Chromium WebView, neither of which runs here.
package com.getcapacitor;

import org.json.JSONArray;
import org.json.JSONException;

/** A JSON array as the page sends it. */
public class JSArray extends JSONArray {

    /**
     * Only this constructor exists here; Capacitor's JSArray has more.
     */
    public JSArray(String json) throws JSONException {
        super(json);
    }
}
