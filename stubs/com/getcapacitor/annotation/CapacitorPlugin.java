// Stand-in for Capacitor's Android runtime (com.getcapacitor): the real one is served only as a
// Gradle module's source and needs a Chromium WebView, neither of which runs here.
package com.getcapacitor.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The name under which the page reaches a plugin: Capacitor.Plugins.<name>. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CapacitorPlugin {
    /**
     * This stub gives name no default, so every use must set it, unlike Capacitor's annotation,
     * where name has a default and may be left out.
     */
    String name();
}
