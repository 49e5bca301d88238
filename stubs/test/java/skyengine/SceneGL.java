/*
 * Stands in for the GL10 surface the renderer of SceneSurfaceView reads its snapshots from. The native engine
 * draws nothing here (it is not rebuilt): the scene's pixels are its background, opaque black while the sky
 * sphere shows and transparent while it is hidden (the camera view). Runs hand this to the renderer's callbacks.
 */
package skyengine;

import com.t11.skyview.scene.SceneViewController;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class SceneGL {

    private SceneGL() {}

    /** A GL10 whose glReadPixels fills the buffer with the scene's pixels; its other calls do nothing. */
    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glReadPixels")) {
                        int pixel = SceneViewController.getInstance().isSkySphereVisible() ? 0xFF000000 : 0;
                        IntBuffer pixels = (IntBuffer) args[6];
                        for (int i = 0; i < (int) args[2] * (int) args[3]; i++) {
                            pixels.put(i, pixel);
                        }
                    }
                    return method.getReturnType() == boolean.class ? false
                            : method.getReturnType() == int.class ? 0 : null;
                });
    }
}
