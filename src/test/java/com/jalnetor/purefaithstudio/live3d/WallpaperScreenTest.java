/*
 * Runs a wallpaper ApplicationListener for one frame on libGDX's headless backend, with GL calls
 * captured by RecordingGl, a proxy Input giving a chosen gyroscope Y rate, local files redirected
 * into a temporary folder and preferences backed by the app's SharedPreferences. Tests write layer
 * sets as PNGs whose widths mark their order, set AppSettings, can run more lifecycle calls
 * through afterFirstFrame, and compare the widths and shifts of the recorded draws.
 */
package com.jalnetor.purefaithstudio.live3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.wallpaper.AppSettings;
import app.wallpaper.Packet;
import app.wallpaper.TextureSet;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.jalnetor.purefaithstudio.live3d.Activities.SetWallpaperActivity;
import com.jalnetor.purefaithstudio.live3d.WallpaperServices.ThreeDWallpaperService;
import com.jalnetor.purefaithstudio.live3d.model.WallpaperStore;
import com.wallpaper.engine.WallpaperApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * Job 9: the 3D wallpaper application shows WallpaperScreen, which draws the chosen texture set's
 * layers back to front with gyroscope parallax; the preview (job 5) draws the downloaded layers.
 * Runs on libGDX's headless backend with a GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperScreenTest extends AppTestBase {
    /**
     * Root for LWPData; the Files proxy maps every local path under it.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private HeadlessApplication application;
    /** Runs on the GL thread right after the first frame. */
    private Consumer<ApplicationListener> afterFirstFrame = wallpaper -> { };

    @After
    public void exit() {
        // The headless loop keeps running after the first frame, so it is stopped here; clearing
        // Gdx.app and the two flags keeps later tests from inheriting them.
        application.exit();
        Gdx.app = null;
        AppSettings.useAlternateSet = false;
        AppSettings.lockScreenEnabled = false;
    }

    /**
     * Writes one blank PNG, 4 pixels high, per name into LWPData/<folder> and returns a TextureSet
     * that names the files in the given order, with count equal to the number of names.
     */
    private TextureSet layers(String folder, String... names) throws Exception {
        new File(dir.getRoot(), "LWPData/" + folder).mkdirs();
        for (String name : names) {
            // the width tells the layers apart: back 4, middle 8, front 16 pixels
            int width = 4 << java.util.Arrays.asList(names).indexOf(name);
            // The file holds PNG data whatever its extension, as with the .jpg names used below.
            ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(dir.getRoot(), "LWPData/" + folder + "/" + name));
        }
        TextureSet set = new TextureSet();
        set.setFolder(folder);
        set.setFileNames(names);
        set.setCount(names.length);
        return set;
    }

    /** Runs the wallpaper application for one frame, with the gyroscope turning at gyroY. */
    private List<float[]> firstFrame(float gyroY) throws Exception {
        return firstFrame(new ThreeDWallpaperService.WallpaperApplication(), gyroY);
    }

    /**
     * The returned records are those RecordingGl captured; the tests compare the first value of
     * each to a layer width and the second to its horizontal shift.
     */
    private List<float[]> firstFrame(ApplicationListener wallpaper, float gyroY) throws Exception {
        RecordingGl recorder = new RecordingGl();
        Files files = new com.badlogic.gdx.backends.headless.HeadlessFiles();
        // Every peripheral reports as present and getGyroscopeY returns gyroY; other float,
        // boolean and int methods answer 0 or false, and the rest answer null.
        Input gyroscope = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class},
                (proxy, method, args) -> method.getName().equals("isPeripheralAvailable") ? Boolean.TRUE
                        : method.getName().equals("getGyroscopeY") ? gyroY : method.getReturnType() == float.class ? 0f
                        : method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == int.class ? 0 : null);
        CountDownLatch drawn = new CountDownLatch(1);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        application = new HeadlessApplication(new ApplicationAdapter() {
            @Override
            public void create() {
                // These are installed inside create, on the application thread and just before the
                // wallpaper's own create, so the wallpaper sees the recorder, the gyroscope and
                // the redirected files from its first call.
                Gdx.gl = Gdx.gl20 = recorder.gl;
                Gdx.input = gyroscope;
                // local("LWPData/chosen/back.png") opens the file that layers wrote under the
                // temporary folder; every other call goes to HeadlessFiles.
                Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                        (proxy, method, args) -> method.getName().equals("local")
                                ? new FileHandle(new File(dir.getRoot(), (String) args[0])) : method.invoke(files, args));
                wallpaper.create();
            }

            @Override
            public void render() {
                // Later loop turns find the count at 0 and do nothing, so the list holds only the
                // first frame and whatever afterFirstFrame drew.
                if (drawn.getCount() > 0) {
                    wallpaper.render();
                    afterFirstFrame.accept(wallpaper);
                    drawn.countDown();
                }
            }
        }, config) {
            // preferences are the app's SharedPreferences, as on a device
            @Override
            public com.badlogic.gdx.Preferences getPreferences(String name) {
                // Settings saved by the activities in a test are then visible to the wallpaper.
                return new AndroidPreferences(RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE));
            }
        };
        // Fails if no frame is drawn within 20 seconds, as when create throws on the application
        // thread.
        assertTrue(drawn.await(20, TimeUnit.SECONDS));
        return recorder.draws;
    }

    @Test
    public void drawsTheChosenSetBackToFrontWithGyroscopeParallax() throws Exception {
        AppSettings.textureSet = layers("chosen", "back.png", "middle.png", "front.png");
        AppSettings.useGyro = true;
        AppSettings.parallaxDepth = 30;

        List<float[]> draws = firstFrame(-10);

        // Three layers give three draws, back (width 4) first and front (width 16) last.
        assertEquals(3, draws.size());
        assertEquals(4, draws.get(0)[0], 0);
        assertEquals(8, draws.get(1)[0], 0);
        assertEquals(16, draws.get(2)[0], 0);
        // tilt clamps to 7 and is smoothed to 2.8; layer i moves 0.7 * i * (30 / 3) times that
        assertEquals(0.7f * 2 * 10 * 2.8f, draws.get(0)[1], 0.01);
        assertEquals(0.7f * 1 * 10 * 2.8f, draws.get(1)[1], 0.01);
        assertEquals(0, draws.get(2)[1], 0);
        assertEquals(0, draws.get(0)[2], 0);
    }

    @Test
    public void drawsTheLayersAgainWhenShownAfterBeingHidden() throws Exception {
        AppSettings.textureSet = layers("chosen", "back.png", "middle.png", "front.png");
        // Two hide-and-show cycles after the first frame, the first with a resize in between, each
        // followed by one render.
        afterFirstFrame = wallpaper -> {
            wallpaper.pause();
            wallpaper.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            wallpaper.resume();
            wallpaper.render();
            wallpaper.pause();
            wallpaper.resume();
            wallpaper.render();
        };

        List<float[]> draws = firstFrame(0);

        // Three frames of three layers; entries 3 to 5 and 6 to 8 must again start with the back
        // layer and end with the front.
        assertEquals(9, draws.size());
        for (int frame = 1; frame < 3; frame++) {
            assertEquals(4, draws.get(3 * frame)[0], 0);
            assertEquals(16, draws.get(3 * frame + 2)[0], 0);
        }
    }

    @Test
    public void drawsNoLayersOnceTheChosenSetIsGone() throws Exception {
        AppSettings.textureSet = layers("chosen", "back.png", "middle.png");
        afterFirstFrame = wallpaper -> {
            // Clearing the set, then resizing and rendering, must add no draws, so only the first
            // frame's two remain.
            AppSettings.textureSet = null;
            wallpaper.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            wallpaper.render();
        };

        assertEquals(2, firstFrame(0).size());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void setChosenInTheSavedTabIsDrawnAfterARestartOverAnEarlierEditorPreview() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // an earlier editor preview left its cache set in use
        AppSettings.alternateTextureSet = layers("cache", "2.jpg", "1.png", "0.png");
        AppSettings.useAlternateSet = true;
        AppSettings.save();
        // then wallpaper 5 is tapped in the Saved tab
        layers("5", "layer_0.png", "layer_1.png");
        // Registers wallpaper 5 through SavedGalleryTest's helper before the store is saved.
        SavedGalleryTest.stored3d(context, "5", 0, "");
        WallpaperStore.save(context);
        SetWallpaperActivity launcher = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        ((ViewPager) launcher.findViewById(R.id.main_pager)).setCurrentItem(2);
        // Waits until page 2's savedGallery has laid out its first card, which is then tapped to
        // choose wallpaper 5.
        waitUntil(() -> launcher.findViewById(R.id.savedGallery) != null
                && ((RecyclerView) launcher.findViewById(R.id.savedGallery)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) launcher.findViewById(R.id.savedGallery)).findViewHolderForAdapterPosition(0).itemView.performClick();

        // a new process holds no set; its settings screen saves a tick of the lock-screen box
        AppSettings.textureSet = AppSettings.alternateTextureSet = null;
        AppSettings.useAlternateSet = false;
        // This Preferences is the app's settings activity in this package, not libGDX's interface.
        Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
        CheckBoxPreference lockScreen = (CheckBoxPreference) settings.findPreference("setLockScreen");
        // Calls the listener with true as a tick of the box would, so its save runs while the
        // in-memory sets are cleared.
        lockScreen.getOnPreferenceChangeListener().onPreferenceChange(lockScreen, true);

        List<float[]> draws = firstFrame(0);

        // Two draws of widths 4 and 8 are the layers of set 5; the cache set would give three.
        assertEquals(2, draws.size());
        assertEquals(4, draws.get(0)[0], 0);
        assertEquals(8, draws.get(1)[0], 0);
    }

    @Test
    public void alternateSetWinsWhileItIsInUse() throws Exception {
        AppSettings.textureSet = layers("chosen", "back.png", "middle.png", "front.png");
        // The alternate set has two layers against the chosen set's three, so the draw count alone
        // tells which set was drawn.
        AppSettings.alternateTextureSet = layers("cache", "1.jpg", "0.png");
        AppSettings.useAlternateSet = true;
        AppSettings.parallaxDepth = 30;

        List<float[]> draws = firstFrame(0);

        assertEquals(2, draws.size());
        assertEquals(4, draws.get(0)[0], 0);
        assertEquals(8, draws.get(1)[0], 0);
    }

    @Test
    public void previewDrawsTheDownloadedLayersFirstAtTheBack() throws Exception {
        // The layers are given as PNG bytes in memory, widths 4 then 8, and no layer files are
        // written.
        AppSettings.packets = new ArrayList<>();
        for (int width : new int[]{4, 8}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(width, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
            AppSettings.packets.add(new Packet("layer.png", "Layer", "Ada", "2", png.toByteArray()));
        }

        List<float[]> draws = firstFrame(new WallpaperApplication(), 0);

        // The first packet is drawn first, so it lies at the back.
        assertEquals(2, draws.size());
        assertEquals(4, draws.get(0)[0], 0);
        assertEquals(8, draws.get(1)[0], 0);
    }
}
