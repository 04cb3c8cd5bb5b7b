package com.elvoto.enmart;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvoto.enmart.stub.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the shop server stand-in once on 127.0.0.1, points the app at it through the enmart.api.url
 * setting, and runs the main looper while the app's requests finish.
 */
public final class TestServer {
    public static ShopServer server;

    private TestServer() {
    }

    public static ShopServer start() {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("enmart.api.url", server.url());
        return server;
    }

    /** Runs the main looper, its clock going on, until done holds; fails after ten seconds. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextActivity() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts, checks its class and starts it as the system would. */
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = nextActivity();
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
