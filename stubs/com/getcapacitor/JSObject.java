// Stand-in for Capacitor's Android runtime (com.getcapacitor): the real one is served only as a
// Gradle module's source and needs a Chromium WebView, neither of which runs here.
package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** A JSON object whose put calls throw no checked exception. */
public class JSObject extends JSONObject {

    public JSObject() {
    }

    public JSObject(String json) throws JSONException {
        super(json);
    }

    @Override
    public JSObject put(String key, boolean value) {
        return putUnchecked(key, value);
    }

    @Override
    public JSObject put(String key, long value) {
        return putUnchecked(key, value);
    }

    /**
     * Only the boolean, long and String puts are unchecked here; Capacitor's JSObject also wraps
     * the int, double and Object puts.
     */
    public JSObject put(String key, String value) {
        return putUnchecked(key, value);
    }

    private JSObject putUnchecked(String key, Object value) {
        try {
            super.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
