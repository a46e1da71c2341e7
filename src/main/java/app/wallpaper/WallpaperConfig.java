package app.wallpaper;

/**
 * Settings handed to a screen when it is built; the screens read theirs from AppSettings.
 */
public class WallpaperConfig {
}
