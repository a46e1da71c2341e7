/*
 * A libGDX screen base that stores the display size, clears to white and sets a full-size GL
 * viewport on each render, and lets subclasses cap the frame rate by calling throttleFrame
 * themselves. Subclasses extend render by calling super.render first, and the lifecycle hooks do
 * nothing here.
 */
package app.wallpaper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

public class BaseScreen implements Screen {


    private long lastFrameTime;
    private long frameTime;
    public float width;
    public float height;
    public GL20 gl = Gdx.gl20;
    
    public boolean android = Gdx.app.getType() == Application.ApplicationType.Android;
    

    public BaseScreen(Game game, WallpaperConfig settings) {
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

    }

    // Keeps at least 25 ms between frames by sleeping for the remainder.
    public void throttleFrame() {
        // lastFrameTime starts at 0, so the first call measures a huge interval and does not
        // sleep; if 10 ms have passed, it sleeps 15 ms.
        frameTime = System.currentTimeMillis() - lastFrameTime;
        if (frameTime < 25) {
            try {
                Thread.sleep(25 - frameTime);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // The stamp is taken after any sleep, so the next interval is measured from the end of
        // this one.
        lastFrameTime = System.currentTimeMillis();
    }

    @Override
    public void render(float delta) {
        gl.glClearColor(1, 1, 1, 1);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        gl.glViewport(0, 0, (int)width, (int)height);
    }

    @Override
    public void resize(int width, int height) {
        // The size comes from Gdx.graphics rather than from the parameters.
        this.width = Gdx.graphics.getWidth();
        this.height = Gdx.graphics.getHeight();
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
    }
    
}
