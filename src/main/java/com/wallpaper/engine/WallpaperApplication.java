package com.wallpaper.engine;

import app.wallpaper.AppSettings;
import app.wallpaper.Packet;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;

/**
 * Preview of a wallpaper's layers: the images of AppSettings.packets drawn over the whole screen,
 * the first at the back.
 */
public class WallpaperApplication extends ApplicationAdapter {
    private SpriteBatch batch;
    private final ArrayList<Texture> layers = new ArrayList<>();

    @Override
    public void create() {
        batch = new SpriteBatch();
        for (Packet packet : AppSettings.packets) {
            byte[] image = packet.getIcon();
            if (image != null) {
                Pixmap pixmap = new Pixmap(image, 0, image.length);
                layers.add(new Texture(pixmap));
                pixmap.dispose();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        for (Texture layer : layers) {
            batch.draw(layer, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
        batch.end();
    }

    @Override
    public void dispose() {
        batch.dispose();
        for (Texture layer : layers) {
            layer.dispose();
        }
        layers.clear();
    }
}
