package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in its
 * method signatures; the SDK 35 jar lacks it, so WallpaperManager could not start without it.
 */
public final class WallpaperDescription {
}
