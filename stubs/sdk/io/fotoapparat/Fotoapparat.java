/* Stand-in for Fotoapparat (not served), type only: the app declares a field of this type but never
 * sets it, so start and stop are never reached. */
package io.fotoapparat;

public class Fotoapparat {
    /**
     * Does nothing here, while the library's start opens the camera and begins its preview.
     */
    public void start() {
    }

    public void stop() {
    }
}
