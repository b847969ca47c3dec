/*
 * Checks what MainActivity does across its lifecycle. On start it creates the alerts channel and
 * makes the three plugins reachable. On pause it flushes the cookie store. A crash on any thread
 * is recorded for the CrashLog plugin and then handed to the handler that was default before.
 */
package ru.garvito.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCreatesAlertsChannelAndLoadsThePlugins() {
        TestApp app = new TestApp();
        NotificationChannel alerts = app.activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(Channels.ALERTS);
        assertNotNull(alerts);
        assertEquals("Оповещения", alerts.getName().toString());
        assertEquals("Важные события портала", alerts.getDescription());

        // Each plugin answers one call, which shows that none is missing from registration.
        assertTrue(app.call("CrashLog", "take", "{}").isResolved());
        assertTrue(app.call("OngoingOperation", "channelState", "{}").isResolved());
        assertTrue(app.call("LabWidgets", "clear", "{}").isResolved());
    }

    /** Counts the flushes of the WebView's cookie store. */
    @Implements(CookieManager.class)
    public static class CountingCookies {
        /**
         * Static because the shadowed getInstance is static and hands out a new manager on each
         * call. The test resets it before counting.
         */
        static int flushes;

        @Implementation
        protected static CookieManager getInstance() {
            return new RoboCookieManager() {
                @Override
                public void flush() {
                    flushes++;
                }
            };
        }
    }

    @Test
    @Config(shadows = CountingCookies.class)
    public void pauseFlushesCookies() {
        CountingCookies.flushes = 0;
        // setup runs create, start and resume, so exactly one flush is expected, and it must come
        // from pause.
        Robolectric.buildActivity(MainActivity.class).setup().pause();
        assertEquals(1, CountingCookies.flushes);
    }

    @Test
    public void crashIsSavedHandedOnAndTakenOnce() throws Exception {
        // The test's handler is installed before TestApp is built. The app is expected to pass
        // crashes on to the handler that was default at that moment. The old handler is restored
        // in finally.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        try {
            TestApp app = new TestApp();
            RuntimeException boom = new IllegalStateException("boom", new RuntimeException("cause"));
            // The thread's name is recorded with the crash and checked below.
            Thread worker = new Thread(() -> { throw boom; }, "worker");
            worker.start();
            worker.join();
            assertSame(boom, handedOn[0]);

            PluginCall first = app.call("CrashLog", "take", "{}");
            JSObject crash = first.getResult();
            assertTrue(crash.getBoolean("has"));
            assertEquals("java.lang.IllegalStateException: boom", crash.getString("message"));
            // The stored stack must include the cause chain, not just the top exception.
            assertTrue(crash.getString("stack").contains("Caused by: java.lang.RuntimeException: cause"));
            assertEquals("worker", crash.getString("thread"));
            assertTrue(crash.getLong("at") > 0);

            // take clears the record, so a second take reports has as false.
            assertFalse(app.call("CrashLog", "take", "{}").getResult().getBoolean("has"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
