// Stands in for the GPU and GLSurfaceView's render thread, which Robolectric never runs: a shadow
// of android.opengl.GLSurfaceView whose setRenderer runs the renderer on its own thread, with a
// GL10 whose glReadPixels returns the frame ShadowGL2JNILib drew.
package ly.appt.host;

import android.opengl.GLSurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

@Implements(GLSurfaceView.class)
public class ShadowGLRenderer extends ShadowGLSurfaceView {

    @RealObject
    private GLSurfaceView view;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        // Robolectric sets up a new ActivityThread for each test; a thread of an earlier test stops.
        Object test = RuntimeEnvironment.getActivityThread();
        Thread thread = new Thread(() -> render(renderer, test), "GLThread");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * As the real render thread: once the view is attached and sized, onSurfaceCreated, then
     * onSurfaceChanged whenever the size changes and onDrawFrame about 60 times a second, until
     * the view is detached.
     */
    private void render(GLSurfaceView.Renderer renderer, Object test) {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                ShadowGLRenderer::gl);
        boolean created = false;
        int width = 0;
        int height = 0;
        try {
            while (RuntimeEnvironment.getActivityThread() == test) {
                boolean attached = view.isAttachedToWindow();
                if (created && !attached) {
                    return;
                }
                if (attached && view.getWidth() > 0 && view.getHeight() > 0) {
                    if (!created) {
                        created = true;
                        renderer.onSurfaceCreated(gl, null);
                    }
                    if (view.getWidth() != width || view.getHeight() != height) {
                        width = view.getWidth();
                        height = view.getHeight();
                        renderer.onSurfaceChanged(gl, width, height);
                    }
                    renderer.onDrawFrame(gl);
                }
                Thread.sleep(16);
            }
        } catch (InterruptedException e) {
            // stop drawing
        }
    }

    /** glReadPixels (RGBA bytes into a ByteBuffer) answers from the engine's frame; other calls do nothing. */
    private static Object gl(Object proxy, Method m, Object[] a) {
        switch (m.getName()) {
            case "glReadPixels":
                ByteBuffer buffer = (ByteBuffer) a[6];
                buffer.put(buffer.position(), ShadowGL2JNILib.rgba(ShadowGL2JNILib.lastFrame,
                        (int) a[0], (int) a[1], (int) a[2], (int) a[3]));
                return null;
            case "equals":
                return proxy == a[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "GL10";
            default:
                return m.getReturnType() == int.class ? (Object) 0 : null;
        }
    }
}
