package com.jalnetor.purefaithstudio.live3d;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubapi.StubApiServer;

/**
 * Starts the stub web API behind the JVM's proxy setting for each test class, and gives each test
 * an empty wallpaper store and no purchases.
 */
public abstract class AppTestBase {
    protected static StubApiServer server;

    @BeforeClass
    public static void startServer() {
        server = StubApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void emptyStore() {
        Gdx.app = null;
        WallpaperStore.wallpapers = new HashMap<>();
        BillingClient.clearPurchasesForTest();
    }

    /** Runs the main looper until the condition holds, while tasks and the stub server work. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
