package ru.garvito.portal;

import android.os.Bundle;
import android.webkit.CookieManager;

import com.getcapacitor.BridgeActivity;

/**
 * Единственный экран. Здесь подключаются плагины Capacitor.
 */
public class MainActivity extends BridgeActivity {

    /**
     * Order matters here: crash handler, notification channel, plugin registration, and only then
     * super.onCreate, which loads the bridge.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ДО bridge: чтобы краш при старте тоже попал в журнал
        CrashLog.install(getApplicationContext());
        Channels.ensure(getApplicationContext()); // до первого уведомления
        // ДО super: плагины регистрируются до загрузки bridge.
        registerPlugin(CrashLog.class);
        registerPlugin(OngoingOperationPlugin.class);
        registerPlugin(LabWidgetsPlugin.class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        // The flush runs after every pause, so cookies reach disk even if the process is later
        // killed in the background.
        super.onPause();
        // Сбрасываем куки на диск, пока процесс жив.
        CookieManager.getInstance().flush();
    }
}
