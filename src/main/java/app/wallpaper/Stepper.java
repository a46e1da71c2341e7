/*
 * Step type whose update always throws NullPointerException, since throw null raises one.
 */
package app.wallpaper;

public class Stepper {

    public void update(float delta) {
        throw null;
    }

}
