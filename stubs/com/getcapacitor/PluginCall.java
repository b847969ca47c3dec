// Stand-in for Capacitor's Android runtime (com.getcapacitor): the real one is served only as a
// Gradle module's source and needs a Chromium WebView, neither of which runs here.
package com.getcapacitor;

import org.json.JSONException;

/**
 * One call from the page: the data it sent, and the outcome the plugin gives (resolved with its
 * data, or rejected with a message), which the caller reads back.
 */
public class PluginCall {

    private final JSObject data;
    private JSObject result;
    private String errorMessage;

    public PluginCall(JSObject data) {
        this.data = data;
    }

    /** The array under name, or null if it is missing or no array. */
    public JSArray getArray(String name) {
        try {
            return new JSArray(data.getJSONArray(name).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /** The object under name, or null if it is missing or no object. */
    public JSObject getObject(String name) {
        try {
            return new JSObject(data.getJSONObject(name).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /** The string under name, or null if it is missing or no string. */
    public String getString(String name) {
        Object value = data.opt(name);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String name, int defaultValue) {
        return data.optInt(name, defaultValue);
    }

    public void resolve() {
        resolve(new JSObject());
    }

    /**
     * resolve and reject only store the outcome for the caller to read. In Capacitor they send it
     * back to the page through the bridge.
     */
    public void resolve(JSObject value) {
        result = value;
    }

    public void reject(String message) {
        errorMessage = message;
    }

    public boolean isResolved() {
        return result != null;
    }

    /** The data of a resolved call, else null. */
    public JSObject getResult() {
        return result;
    }

    /** The message of a rejected call, else null. */
    public String getErrorMessage() {
        return errorMessage;
    }
}
