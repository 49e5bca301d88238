/*
 * Displays the sky scene in a GLSurfaceView and hands drawing, surface changes and touches to the
 * SceneViewController singleton. The constructor sets an RGBA8888 config with a 16-bit depth
 * buffer and a translucent surface, and registers the view with the controller. The renderer runs
 * on the GL thread: each frame it lets the controller draw, then serves queued snapshot requests.
 * It reads the pixels back, converts them to an upright ARGB bitmap and gives each handler either
 * that bitmap or its own background with the scene drawn on top.
 */
package com.t11.skyview.scene;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.support.annotation.Keep;
import android.view.MotionEvent;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Keep
public class SceneSurfaceView extends GLSurfaceView
{
    public static final String TAG = SceneSurfaceView.class.getSimpleName();
    /**
     * Fetched once when the class loads; every touch and renderer callback here goes to this
     * instance.
     */
    public static final SceneViewController SVC = SceneViewController.getInstance();

    /* Holds the handle to the OpenGL renderer */
    public SkyEngineRenderer skyEngineRenderer = null;
    /**
     * Concurrent because requestSnapshot may run on any thread while the GL thread drains the
     * queue in onDrawFrame.
     */
    public ConcurrentLinkedQueue<SnapshotHandler> snapshotHandlers;

    public static interface SnapshotHandler
    {
        void saveSnapshot(SceneSurfaceView sceneSurfaceView, Bitmap bitmap);
    }


    /**
     * Both getters return the size last stored by onSurfaceChanged, which is 0 before the first
     * surface change.
     */
    public int getSurfaceHeight()
    {
        return this.skyEngineRenderer.height;
    }


    public int getSurfaceWidth()
    {
        return this.skyEngineRenderer.width;
    }


    public SceneSurfaceView(Context context)
    {
        super(context);

        this.skyEngineRenderer = new SkyEngineRenderer();
        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil; with the translucent holder format the alpha channel reaches the screen.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.setRenderer(this.skyEngineRenderer);

        // Give the scene controller a handle to this view.
        //
        SVC.setSurface(this);

        this.snapshotHandlers = new ConcurrentLinkedQueue<SnapshotHandler>();
    }


    /**
     * The handler is served after the next frame the controller draws.
     */
    public void requestSnapshot(
        SnapshotHandler handler)
    {
        SceneSurfaceView.this.snapshotHandlers.add(handler);
    }


    @Override
    public boolean onTouchEvent(
            MotionEvent ev)
    {
        // Forward press, move and release events to the scene controller.
        //
        int action = ev.getAction() & MotionEvent.ACTION_MASK;

        // The y coordinate is flipped so that it is measured from the bottom
        // of the view.
        //
        float mouseX = ev.getX();
        // Example: in a 1000 px tall view, a touch at y 200 becomes mouseY 800.
        float mouseY = this.getHeight() - ev.getY();

        // Evaluate the action type
        switch(action)
        {
        // Only the first finger's down, move and up are forwarded, always as button 1; cancel,
        // secondary pointers and other actions fall to the default branch.
        case MotionEvent.ACTION_DOWN:
        {
            SVC.mouseButtonPressEvent(mouseX, mouseY, 1);
        }
        break;

        case MotionEvent.ACTION_MOVE:
        {
            SVC.mouseMoveEvent(mouseX, mouseY);
        }
        break;

        case MotionEvent.ACTION_UP:
        {
            SVC.mouseButtonReleaseEvent(mouseX, mouseY, 1);
        }
        break;

        default:
        {
            return super.onTouchEvent(ev);
        }
        } // switch(action)

        // Returning true claims the gesture, so later move and up events keep arriving.
        return true;
    } /* onTouchEvent */

    public class SkyEngineRenderer implements Renderer
    {
        public int width = 0;
        public int height = 0;

        @Override
        public void onDrawFrame(
            GL10 gl)
        {
            // The controller draws first, so any snapshot below reads back the frame just
            // rendered.
            SVC.onDrawFrame();

            // Check for screen grab requests. If we have some handlers in
            // the queue, process them all.
            //
            if(!SceneSurfaceView.this.snapshotHandlers.isEmpty())
            {
                // Get the bytes from OpenGL.
                int bitmapBuffer[]  = new int[this.height * this.width];
                int bitmapSource[]  = new int[this.height * this.width];
                IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
                ((Buffer) intBuffer).position(0);
                // Reads the whole surface; OpenGL rows start at the bottom of the image, which is
                // why the copy below flips them.
                gl.glReadPixels(0, 0, this.width, this.height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

                // Swap the red and blue channels and flip the image vertically.
                //
                int pointer = 0;
                for(int y = 0; y < this.height; y++)
                {
                    for(int x = 0; x < this.width; x++)
                    {
                        int texturePixel = bitmapBuffer[(y * this.width) + x];
                        // Swaps bits 0-7 with bits 16-23 and keeps the others; example 0xFF0000FF
                        // gives blue 0x00 (the & 0xff drops the sign-extended bits), red
                        // 0x00FF0000 and pixel 0xFFFF0000.
                        int blue = (texturePixel >> 16) & 0xff;
                        int red = (texturePixel << 16) & 0x00ff0000;
                        int pixel = (texturePixel & 0xff00ff00) | red | blue;
                        // pointer always equals y, so source row y lands in row height - 1 - y;
                        // with height 480, row 0 becomes row 479.
                        bitmapSource[((this.height - pointer - 1) * this.width) + x] = pixel;
                    }

                    pointer++;
                }

                // Get the first handler in the queue.
                SnapshotHandler snapshotHandler = SceneSurfaceView.this.snapshotHandlers.poll();
                while(snapshotHandler != null)
                {
                    // Every queued handler must be a SceneFragment.PictureCaptureCallback; any
                    // other type fails this cast.
                    SceneFragment.PictureCaptureCallback pictureHandler = (SceneFragment.PictureCaptureCallback)snapshotHandler;
                    {
                        Bitmap pictureBackground = pictureHandler.capturedBitmap;

                        // A new bitmap is built for each handler from the same converted pixels,
                        // so no two handlers share one bitmap.
                        Bitmap bitmap = Bitmap.createBitmap(bitmapSource, this.width, this.height, Bitmap.Config.ARGB_8888);

                        if(pictureBackground != null)
                        {
                            // A Canvas can draw only into a mutable bitmap, so capturedBitmap must
                            // be mutable; the scene goes on at its top-left corner without
                            // scaling.
                            Canvas canvas = new Canvas(pictureBackground);

                            // Draw the SceneView bitmap on top of the background image.
                            //
                            canvas.drawBitmap(bitmap, 0f, 0f, null);
                        
                            pictureHandler.saveSnapshot(SceneSurfaceView.this, pictureBackground);
                        }
                        else
                        {
                            pictureHandler.saveSnapshot(SceneSurfaceView.this, bitmap);
                        }
                    }

                    // Polling until null also serves handlers added while this loop runs.
                    snapshotHandler = SceneSurfaceView.this.snapshotHandlers.poll();
                }
            }
        }


        @Override
        public void onSurfaceChanged(
            GL10 gl,
            int width,
            int height)
        {
            // Stored before notifying the controller, so the getters and the next snapshot see the
            // new size.
            this.width = width;
            this.height = height;

            SVC.onSurfaceChaned(this.width, this.height);
        } // onSurfaceChanged


        @Override
        public void onSurfaceCreated(
            GL10 gl,
            EGLConfig config)
        {
            // GLSurfaceView calls this on the GL thread each time the EGL context is created,
            // including after a lost context is recreated.
            SVC.onSurfaceCreated();
        } // onSurfaceCreated
    } // SkyEngineRenderer
}
