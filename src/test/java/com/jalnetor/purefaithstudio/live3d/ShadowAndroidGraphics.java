/*
 * Shadows libGDX's AndroidGraphics under Robolectric, forcing the GL 2.0 check to pass and making
 * destroy() return at once.
 */
package com.jalnetor.purefaithstudio.live3d;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the EGL device, which the host lacks: libGDX's check for an OpenGL ES 2.0
 * configuration answers yes, so its views and wallpaper engines can be created. Nothing draws, and
 * no GL thread answers the handshake that destroy() waits for, so a replaced preview does not wait.
 */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void destroy() {
    }
}
