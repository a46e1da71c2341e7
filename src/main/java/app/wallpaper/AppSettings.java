package app.wallpaper;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Settings and texture sets shared by the screens and the wallpaper engines. They are kept in the
 * libGDX Preferences named "preferences", on Android the SharedPreferences file the settings screen
 * writes.
 */
public class AppSettings {
    public static boolean lockScreenEnabled = false;
    public static boolean useGyro = true;
    public static boolean useAlternateSet = false;
    public static TextureSet textureSet;
    public static TextureSet alternateTextureSet;
    public static boolean premiumUnlocked = false;
    public static boolean adFreeUnlocked = false;
    public static ArrayList<Packet> packets = new ArrayList<>();
    /** Clear colour of the wallpaper, r, g, b from 0 to 255. */
    public static int[] backgroundColor = {0, 0, 0};
    public static float parallaxDepth = 20;
    public static float sensitivity = 5;
    public static String videoPath = "";
    public static boolean hardwareEvent = false;
    public static boolean openedFromPreview = false;
    public static boolean textureSetChanged = false;

    /**
     * The running libGDX application's preferences; with none running (the settings screen), the
     * same SharedPreferences file of the current Android application.
     */
    private static Preferences preferences() {
        if (Gdx.app != null) {
            return Gdx.app.getPreferences("preferences");
        }
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return new AndroidPreferences(context.getSharedPreferences("preferences", Context.MODE_PRIVATE));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void loadSettings() {
        Preferences prefs = preferences();
        lockScreenEnabled = prefs.getBoolean("setLockScreen", lockScreenEnabled);
        useAlternateSet = prefs.getBoolean("useAlternateSet", useAlternateSet);
        useGyro = prefs.getBoolean("useGyro", useGyro);
        sensitivity = prefs.getFloat("sensitivity", sensitivity);
        parallaxDepth = prefs.getFloat("parallaxDepth", parallaxDepth);
        videoPath = prefs.getString("videoPath", videoPath);
    }

    public static void save() {
        Preferences prefs = preferences();
        prefs.putBoolean("setLockScreen", lockScreenEnabled);
        prefs.putBoolean("useAlternateSet", useAlternateSet);
        prefs.putBoolean("useGyro", useGyro);
        prefs.putFloat("sensitivity", sensitivity);
        prefs.putFloat("parallaxDepth", parallaxDepth);
        prefs.putString("videoPath", videoPath);
        saveTextureSet(prefs, "textureSet", textureSet);
        saveTextureSet(prefs, "alternateTextureSet", alternateTextureSet);
        prefs.flush();
    }

    /** Restores the saved texture sets; a set already held in memory stays. */
    public static void loadTextureSets() {
        Preferences prefs = preferences();
        if (textureSet == null) {
            textureSet = loadTextureSet(prefs, "textureSet");
        }
        if (alternateTextureSet == null) {
            alternateTextureSet = loadTextureSet(prefs, "alternateTextureSet");
        }
    }

    private static void saveTextureSet(Preferences prefs, String key, TextureSet set) {
        if (set == null) {
            // a set that is not held in memory stays as it was saved
            return;
        }
        prefs.putString(key + ".folder", set.getFolder());
        prefs.putString(key + ".files", String.join("/", Arrays.copyOf(set.getFileNames(), set.getCount())));
    }

    private static TextureSet loadTextureSet(Preferences prefs, String key) {
        if (!prefs.contains(key + ".folder")) {
            return null;
        }
        String[] fileNames = prefs.getString(key + ".files").split("/");
        TextureSet set = new TextureSet();
        set.setFolder(prefs.getString(key + ".folder"));
        set.setFileNames(fileNames);
        set.setCount(fileNames.length);
        return set;
    }
}
