// Placeholder PNG pictures for the stand-in of the app's web API (used by the tests and the start command), drawn once and kept in memory.
package stubapi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import javax.imageio.ImageIO;

final class StubImages {

    private final Map<String, byte[]> cache = new HashMap<>();

    StubImages() {
        System.setProperty("java.awt.headless", "true");
    }

    /** 120x200 solid colour per wallpaper with a lighter circle in the middle. */
    byte[] thumbnail(int wallId) throws IOException {
        return cached("thumb/" + wallId, 120, 200, g -> {
            g.setColor(hue(wallId, 0.8f));
            g.fillRect(0, 0, 120, 200);
            g.setColor(hue(wallId, 1.0f).brighter());
            g.fillOval(30, 70, 60, 60);
        });
    }

    /** 90x160; layer 0 is an opaque background, upper layers are transparent with one shape each. */
    byte[] layer(int wallId, int layer) throws IOException {
        return cached("layer/" + wallId + "/" + layer, 90, 160, g -> {
            if (layer == 0) {
                g.setColor(hue(wallId, 0.6f));
                g.fillRect(0, 0, 90, 160);
                return;
            }
            g.setColor(Color.getHSBColor(((wallId - 1) / 20f + layer * 0.25f) % 1f, 0.7f, 0.95f));
            int top = 20 + (layer - 1) * 40;
            if (layer % 2 == 1) {
                g.fillRect(15 + layer * 5, top, 40, 30);
            } else {
                g.fillOval(40 - layer * 5, top, 35, 35);
            }
        });
    }

    /** 48x48 solid circle on a transparent background. */
    byte[] avatar(String userId) throws IOException {
        return cached("avatar/" + userId, 48, 48, g -> {
            g.setColor(Color.getHSBColor(Math.floorMod(userId.hashCode(), 360) / 360f, 0.6f, 0.85f));
            g.fillOval(0, 0, 48, 48);
        });
    }

    /** Draws a transparent ARGB picture once, keeps its PNG bytes and returns them. */
    private synchronized byte[] cached(String key, int width, int height, Consumer<Graphics2D> drawing)
            throws IOException {
        byte[] bytes = cache.get(key);
        if (bytes == null) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            drawing.accept(g);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            bytes = out.toByteArray();
            cache.put(key, bytes);
        }
        return bytes;
    }

    private static Color hue(int wallId, float brightness) {
        return Color.getHSBColor((wallId - 1) / 20f, 0.65f, brightness);
    }
}
