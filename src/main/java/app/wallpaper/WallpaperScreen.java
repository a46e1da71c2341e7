/*
 * Draws a parallax wallpaper whose layer textures from the active texture set are drawn back to
 * front, each shifted by tilt values that grow with the layer's index. show loads the settings and
 * textures and builds the sprite batch. render adds up gyroscope rates into tiltX and tiltY,
 * clamps them to ±7, smooths them against the last accepted values, draws, then moves those values
 * forward and throttles on Android. resize rebuilds everything through dispose then show, so the
 * batch, font and textures live from one show to the next dispose.
 */
package app.wallpaper;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;

public class WallpaperScreen extends BaseScreen {
    private SpriteBatch batch;
    private BitmapFont font;
    private Texture[] textures;
    private float offsetX;
    private float offsetY;
    private Stepper stepper;
    /**
     * The constructor replaces both values with 520 plus the screen height, so the canvas is
     * square.
     */
    float canvasWidth = 4000;
    float canvasHeight = 4000;

    private float tiltY=0;
    private float lastTiltY=0;
    /**
     * lastTiltX and lastTiltY only move when the smoothed tilt differs from them by more than
     * this.
     */
    private float threshold = 0.2f;
    /**
     * Weight of the new tilt value; 0.6 goes to the last accepted value.
     */
    private float smoothing = 0.4f;
    private float tiltX=0;
    private float lastTiltX=0;
    private float scale=0;
    private float motionLevel = 0;
    private int textureCount = 0;
    private boolean gyroAvailable=false;
    private float boundX=0;
    private float boundY=0;


    private OrthographicCamera camera = new OrthographicCamera();
    private final ScalingViewport viewport;
    

    public WallpaperScreen(Game game, WallpaperConfig settings) {
        super(game, settings);
        int fWidth = Gdx.graphics.getWidth();
        int fHeight = Gdx.graphics.getHeight();
        canvasWidth = 520 + Gdx.graphics.getHeight();
        canvasHeight =    520 +Gdx.graphics.getHeight();
        // The world size equals the screen size, and the camera is centered on the canvas.
        viewport = new ScalingViewport(Scaling.fill, fWidth  , fHeight  ,  camera);
        camera.position.set(canvasWidth / 2, canvasHeight/ 2, 0);
        System.out.println("ResizeWidth1 :"  + Gdx.graphics.getWidth() + "Height " + Gdx.graphics.getHeight());

    }
    
    private void drawFrame(float delta) {
        // super.render clears to white and sets the viewport; the clear below replaces the white
        // with the configured background, whose 0 to 255 channels are scaled to 0 to 1.
        super.render(delta);
        Gdx.gl.glClearColor( AppSettings.backgroundColor[0]/255f,
        		AppSettings.backgroundColor[1]/255f, AppSettings.backgroundColor[2]/255f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        
        
        
        // Draw the layers, back to front
        if (textures != null) {
            // textures is stored in reversed file order, so names[0] sits at the highest index and
            // is drawn first, at the back.
            for (int i=textureCount-1;i>=0;i--) {
            	
        	if (textures[i] != null) {
        		
        		// ratio is at least 5: a depth of 40 over 4 layers gives 10, while 12 over 4 gives
        		// 3, so 5 is kept.
        		float textureProportion = AppSettings.parallaxDepth / textureCount;
        	    float ratio = 5;
        	    if(textureProportion < 5)
        	    {
        	    	
        	    }
        	    else{
        	    	ratio = textureProportion;
        	    	
        	    }
        	   // The bound grows with the index: for i = 2 and ratio 5, boundX is 7 and boundY is
        	   // 5, so a tiltY of 3 shifts that layer 21 px; layer 0 never moves.
        	   boundX= (i - 0.30f * i) * ratio;
        	   boundY= (i - 0.5f * i) * ratio;

            		offsetX = boundX  * tiltY  ;
            		offsetY =  boundY  * tiltX ;

            		// Both tilts stay within ±7 before drawing, so each offset stays within seven
            		// times its bound.
            		if(offsetX > boundX * 7)
        				offsetX = scale * 7;
            		
            		if(offsetX < -boundX * 7)
        				offsetX = scale * -7;	
            		
            		if(offsetY > boundY * 7)
            			offsetY = scale * 7;
            		
            		if(offsetY < -boundY * 7)
            			offsetY = scale * -7;
            		
        	System.out.println("Texture size " + (-scale * 56 + offsetX ) + " Width: " + (-scale * 7 + offsetY) + "Height: " +   Gdx.graphics.getHeight());
           batch.draw(textures[i], offsetX, offsetY, canvasWidth, canvasHeight );
           
        }
            }
           }
        
        batch.end(); 
    }

    
    /**
     * Disposes the current layer textures and loads the active texture set
     * from local storage, back to front, with linear filtering.
     */
    public void reloadTextures() {
        // Old textures are disposed before the array is replaced, so their GPU memory is freed.
        if (textures != null) {
            for (Texture tex : textures) {
                if (tex != null) {
                    tex.dispose();
                }
            }
            textures = null;
        }
        // With no set chosen, the count stays 0 and textures stays null, so drawFrame draws no
        // layers.
        textureCount = 0;

        TextureSet texProfile = null;
        if (AppSettings.useAlternateSet) {
            texProfile = AppSettings.alternateTextureSet;
        } else {
            texProfile = AppSettings.textureSet;
        }
        if (texProfile == null) {
            return;
        }

        String[] names = texProfile.getFileNames();

        // A count larger than the fileNames array throws ArrayIndexOutOfBoundsException in the
        // loop below.
        textures = new Texture[textureCount = texProfile.getCount()];
            
        for (int i = 0; i < textureCount; i++) { 
        	System.out.println(Gdx.files.local("LWPData/" + texProfile.getFolder() + "/" + names[i]).path());
        		textures[i] = new Texture(Gdx.files.local("LWPData/"+ texProfile.getFolder() +"/"+names[textureCount - i -1]));
        }

        if(textures != null){
            for(Texture texture : textures) {
                if(texture!=null) {
                    texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Assumes show has already run, since batch and font are used without a null check.
        batch.dispose();
        font.dispose();
        if (textures != null) {
            for (Texture tex : textures) {
                if (tex != null) {
                	
                    tex.dispose();
                }
            }
        }
        
        textures = null;
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render(float delta) {

    	System.out.println("useGyro " + AppSettings.useGyro + " Gyro : " + gyroAvailable);
        if (AppSettings.useGyro) {
            if (!gyroAvailable) {
                // Once the gyroscope is found, the check is skipped on later frames.
                gyroAvailable = Gdx.input.isPeripheralAvailable(Input.Peripheral.Gyroscope);
            }
        }

        // Caps the frame time at 0.2 s after a stall.
        if (delta > 0.2f) {
            delta = 0.2f;
        }

        if (stepper != null) {
        	stepper.update(delta);
        	throw null;
        } else if (gyroAvailable) {
             // tiltY adds up the negated gyroscope Y rate on each frame; a rate of 2 moves it by
             // -1.4.
             tiltY-= Gdx.input.getGyroscopeY() * 0.7f;
            }
       

        // handle min max for the values here. Non-stepper mode.
        if (tiltY > 7 ) {
        	tiltY = 7;
        }

        if (tiltY < -7 ) {
        	tiltY = -7;
        }
 
        // Example: a tiltY of 5 with lastTiltY 0 becomes 2.
        tiltY = (tiltY * smoothing) + (lastTiltY * (1.0f - smoothing));

        if (gyroAvailable) {
                tiltX += Gdx.input.getGyroscopeX() * 0.7f;
           }
       

        // handle min max for the values here. Non-stepper mode.
        if (tiltX > 7 ) {
        			tiltX = 7;
        }

        if (tiltX < -7 ) {
        			tiltX = -7;
        }
 
        tiltX = (tiltX * smoothing) + (lastTiltX * (1.0f - smoothing));
        

        drawFrame(delta);

        // Changes of 0.2 or less leave the last accepted value in place, so small jitter keeps
        // being pulled back toward it.
        if (Math.abs(tiltY - lastTiltY) > threshold) {
        	lastTiltY = tiltY;
        }

        if (Math.abs(tiltX - lastTiltX) > threshold) {
        	lastTiltX = tiltX;
        }

        if (gyroAvailable && motionLevel > 1.0f) {
        	tiltX = 0;
        	tiltY= 0;
        }
        // The frame cap applies only on Android.
        if (android) {
        	throttleFrame();
        }
    }

    
    
    @Override
    public void resize(int width, int height) {
    	
        super.resize(width, height);
        System.out.println("ResizeWidth : " + width + " Height : " + height);
        // The viewport is updated before show, because show copies the camera's combined matrix
        // into the new batch.
        viewport.update(width, height);
        
        dispose();
        show();
        
    }
   
    @Override
    public void resume() {
        super.resume();

    }

    @Override
    public void show() {
    	// Settings are loaded before reloadTextures, which reads the texture set they select.
    	AppSettings.loadSettings();
    	AppSettings.loadTextureSets();
        batch = new SpriteBatch();
        // The projection is captured only here, so later camera changes take effect at the next
        // show.
        batch.setProjectionMatrix(viewport.getCamera().combined);
        batch.enableBlending();
        if (AppSettings.useGyro) {
            if (!gyroAvailable) {
                gyroAvailable = Gdx.input.isPeripheralAvailable(Input.Peripheral.Gyroscope);
            }
        }
        font = new BitmapFont();
        font.setColor(Color.WHITE);
        reloadTextures();
        // The tilts are reset so each show or resize starts with the layers unshifted; lastTiltX
        // and lastTiltY keep their values.
        tiltX = 0;
        tiltY=0;
    }

    
}
