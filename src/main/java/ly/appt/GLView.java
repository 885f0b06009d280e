package ly.appt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.blazar.Model;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 * Touch events on this view are passed on to the model.
 */
public class GLView extends GLSurfaceView {

    private static String TAG = "GLView";
    private Renderer mRenderer;
    private Context context;

    public GLView(Context context) {
        super(context);
        this.context = context;
        // All constructors ask for an OpenGL ES 1.x context to match the GL10 renderer; this must
        // happen before setRenderer.
        setEGLContextClientVersion(1);
    }

    public GLView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        setEGLContextClientVersion(1);
    }

    public GLView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        this.context = context;
        setEGLContextClientVersion(1);
    }

    /**
     * @param model   A 3D model that is used as source of graphics to be drawn
     */
    public void initRenderer(Model model) {

        // The renderer is made only once, but GLSurfaceView accepts setRenderer only once per
        // view, so this method must be called once.
        if (mRenderer == null) {
            mRenderer = new Renderer(context, model);
        }
        setRenderer(mRenderer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The renderer's onSurfaceChanged ignores sizes, so they arrive only from here. A size
        // change before initRenderer is dropped.
        if (isInEditMode() || mRenderer == null)
            return; // rendering not supported in Layout Editor
        mRenderer.setScreenHeight(h);
        mRenderer.setScreenWidth(w);
    }

    /**
     * Touch events on the surface of this view are handed to the model
     * together with the current view size.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Requires initRenderer to have run first. This is called on the UI thread while rendering
        // runs on the GL thread.
        mRenderer.model.handleAction(context, event, getWidth(), getHeight());
        return true;
    }

    /**
     * <p>Renders the model through the GLSurfaceView renderer callbacks.</p>
     */
    private static class Renderer implements GLSurfaceView.Renderer {
        /**
         * Written on the UI thread and read on the GL thread.
         */
        public volatile int screenWidth = 0;
        public volatile int screenHeight = 0;
        private Model model = null;
        private Context context;

        public Renderer(Context context, Model model) {
            this.model = model;
            this.context = context;
        }

        public void setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
        }

        public void onDrawFrame(GL10 gl) {
            // render the OpenGL ES Model
            if (screenWidth > 0 && screenHeight > 0)
                model.render(context, gl, screenWidth, screenHeight);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }
    }
}
