package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.badlogic.gdx.Gdx;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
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
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        WallpaperStore.wallpapers = new HashMap<>();
        BillingClient.clearPurchasesForTest();
    }

    /** Signs in as the given user, as a sign-in screen's result would. */
    public static void signIn(Context context, String id, String name) {
        GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN);
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra("id", id)
                .putExtra("email", id + "@example.com").putExtra("displayName", name));
    }

    /** Asks the stub web API directly, to see what the app has sent it. */
    public static String api(String pathAndQuery) throws IOException {
        URLConnection connection = new URL("http://api.example/projectxtwo/" + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Scrolls down for the list's next page in vain, first offline and then with the API
     * unreachable; each time the loading row goes again. Then scrolls down for it once more.
     */
    public static void missNextPageThenScrollAgain(RecyclerView list, int distance) {
        int shown = list.getAdapter().getItemCount();
        ConnectivityManager connectivity = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.scrollBy(0, distance);
        assertEquals(shown, list.getAdapter().getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        unreachable(() -> {
            list.scrollBy(0, -distance);
            list.scrollBy(0, distance);
            waitUntil(() -> list.getAdapter().getItemCount() == shown);
        });
        list.scrollBy(0, -distance);
        list.scrollBy(0, distance);
    }

    /** Runs the action while the API refuses every request, then reaches it again. */
    public static void unreachable(Runnable action) {
        System.setProperty("http.proxyPort", "1");
        try {
            action.run();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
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
