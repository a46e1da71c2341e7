package app.wallpaper.core;

import com.badlogic.gdx.Game;

/**
 * A libGDX Game that shows, when it is created, the screen its subclass has set.
 */
public abstract class GdxWallpaper extends Game {

    @Override
    public void create() {
        if (screen != null) {
            screen.show();
        }
    }
}
