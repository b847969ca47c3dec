package ru.garvito.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Журнал краша.
 *
 * Если приложение рухнуло необработанным исключением, последний след
 * сохраняется и отдаётся при следующем запуске.
 *
 * Семантика одноразовая: прочитал — забыл.
 */
@CapacitorPlugin(name = "CrashLog")
public class CrashLog extends Plugin {

    static final String PREFS = "garvito.crash";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_STACK = "stack";
    private static final String KEY_THREAD = "thread";
    private static final String KEY_AT = "at";

    /**
     * Ставит обработчик необработанных исключений. Цепочка с прежним
     * обработчиком не рвётся: после записи следа управление уходит ему.
     */
    static void install(final Context ctx) {
        // Read before replacing it, so the new handler can pass the crash on. Otherwise the
        // platform's usual crash handling would be skipped.
        final Thread.UncaughtExceptionHandler previous =
                Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            try {
                StringWriter sw = new StringWriter();
                // printStackTrace also writes the cause chain, so nested causes reach the stored
                // stack.
                e.printStackTrace(new PrintWriter(sw));
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                        .putString(KEY_MESSAGE, String.valueOf(e))
                        .putString(KEY_STACK, sw.toString())
                        .putString(KEY_THREAD, t == null ? "" : t.getName())
                        .putLong(KEY_AT, System.currentTimeMillis())
                        // commit, не apply: процесс умрёт сразу после нас —
                        // фоновую запись он мог бы потерять
                        .commit();
            } catch (Throwable ignored) {
                // лучшее усилие: сбой записи не должен поднимать ещё одно исключение
            }
            // A null previous means no handler was installed before. The crash then ends here
            // after being saved.
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        });
    }

    /**
     * Отдаёт и забывает. Если краша не было, отвечает {@code has: false}.
     */
    @PluginMethod
    public void take(PluginCall call) {
        SharedPreferences sp = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The message marks a stored crash. String.valueOf(e) is never empty for a thrown
        // exception, so an empty value means no record.
        String message = sp.getString(KEY_MESSAGE, "");

        JSObject ret = new JSObject();
        if (message.isEmpty()) {
            ret.put("has", false);
            call.resolve(ret);
            return;
        }
        ret.put("has", true);
        ret.put("message", message);
        ret.put("stack", sp.getString(KEY_STACK, ""));
        ret.put("thread", sp.getString(KEY_THREAD, ""));
        // This is 0 only for a record without a timestamp. install() always writes one.
        ret.put("at", sp.getLong(KEY_AT, 0));
        // Clearing synchronously means an immediate second take already answers has: false.
        sp.edit().clear().commit(); // одноразово: лог крашей — не история
        call.resolve(ret);
    }
}
