package com.welretia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The part of Android that Robolectric leaves to its host: SessionManager is created and its
 * binder handed to every bindService, as Android does for a service of the same process.
 */
final class AppHost {
    private AppHost() {
    }

    static SessionManager bindSessionManager() {
        Application application = RuntimeEnvironment.getApplication();
        SessionManager manager = Robolectric.setupService(SessionManager.class);
        ComponentName name = new ComponentName(application, SessionManager.class);

        shadowOf(application).setComponentNameAndServiceForBindService(name,
                manager.onBind(new Intent(application, SessionManager.class)));
        return manager;
    }

    /**
     * Runs the main looper until the condition holds; requests and timers run on other threads.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
