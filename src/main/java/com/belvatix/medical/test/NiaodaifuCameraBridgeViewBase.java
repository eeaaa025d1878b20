/*
 * Starts the camera once it is enabled, attached and shown, and stops it once any of these ends.
 * enableView, disableView, window attach and detach, and visibility changes each update a flag and
 * call checkCurrentState. That method calls the subclass's connectCamera or disconnectCamera only
 * on a change between running and stopped, and tells the listener about each change. Subclasses
 * push frames into deliverAndDrawFrame, and the surface callbacks only decide whether those frames
 * are drawn.
 */
package com.belvatix.medical.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.niaodaifu.core.Mat;
import com.niaodaifu.core.Utils;

/**
 * Camera preview view that hands every frame to a listener and draws the Mat the listener returns.
 * The camera runs while the view is enabled, attached to a window and shown; it does not wait for
 * this SurfaceView's own surface, which is only where frames are drawn once it exists.
 */
public abstract class NiaodaifuCameraBridgeViewBase extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "NiaodaifuCameraBase";

    /** Camera indexes for setCameraIndex besides a plain camera id: any, back-facing, front-facing. */
    public static final int CAMERA_ID_ANY = -1;
    public static final int CAMERA_ID_BACK = 99;
    public static final int CAMERA_ID_FRONT = 98;

    /**
     * Set by connectCamera before checkCurrentState passes them to onCameraViewStarted.
     */
    protected int mFrameWidth;
    protected int mFrameHeight;
    /**
     * The default CAMERA_ID_ANY makes the subclass open the default camera.
     */
    protected int mCameraIndex = CAMERA_ID_ANY;

    private NiaodaifuCameraViewListener2 mListener;
    private boolean mEnabled;
    private boolean mAttached;
    /**
     * True between a successful connectCamera and the following disconnectCamera. Repeated state
     * checks with no change therefore neither reconnect nor disconnect.
     */
    private boolean mStarted;
    private boolean mSurfaceExist;
    /**
     * Reused from frame to frame and rebuilt only when the drawn Mat changes size.
     */
    private Bitmap mCacheBitmap;

    public NiaodaifuCameraBridgeViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public interface NiaodaifuCameraViewListener2 {
        /** The camera started delivering frames of this size (landscape, as the sensor gives them). */
        void onCameraViewStarted(int width, int height);

        /** The camera stopped; no frame follows until the next onCameraViewStarted. */
        void onCameraViewStopped();

        /** One preview frame; the returned Mat, if any, is drawn on the view. */
        Mat onCameraFrame(NiaodaifuCameraViewFrame inputFrame);
    }

    /** One preview frame, converted on first request; valid only during onCameraFrame. */
    public interface NiaodaifuCameraViewFrame {
        /** The frame as RGBA (CvType.CV_8UC4). */
        Mat rgba();

        /** The frame's luminance (CvType.CV_8UC1). */
        Mat gray();
    }

    public void setNiaodaifuCameraViewListener(NiaodaifuCameraViewListener2 listener) {
        mListener = listener;
    }

    /** A camera id, or CAMERA_ID_BACK / CAMERA_ID_FRONT / CAMERA_ID_ANY; used at the next start. */
    public void setCameraIndex(int cameraIndex) {
        mCameraIndex = cameraIndex;
    }

    /** Lets the camera run; it starts now if the view is attached and shown, else once it is. */
    public void enableView() {
        mEnabled = true;
        checkCurrentState();
    }

    /** Stops the camera, if running, and keeps it stopped until enableView. */
    public void disableView() {
        mEnabled = false;
        checkCurrentState();
    }

    /** Opens the camera, sets mFrameWidth and mFrameHeight and starts the preview. */
    protected abstract boolean connectCamera();

    protected abstract void disconnectCamera();

    private void checkCurrentState() {
        // isShown is false unless the view and all its ancestors are visible and in a window.
        // Hiding a parent layout therefore also stops the camera.
        boolean shouldRun = mEnabled && mAttached && isShown();
        if (shouldRun && !mStarted) {
            if (connectCamera()) {
                mStarted = true;
                if (mListener != null) {
                    mListener.onCameraViewStarted(mFrameWidth, mFrameHeight);
                }
            } else {
                // mStarted stays false, so the next enable, attach or visibility event tries to
                // connect again.
                Log.e(TAG, "camera could not be started");
            }
        } else if (!shouldRun && mStarted) {
            mStarted = false;
            disconnectCamera();
            if (mListener != null) {
                mListener.onCameraViewStopped();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // isShown needs a window, so this is the earliest point at which an enabled view can
        // start.
        checkCurrentState();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag makes shouldRun false whatever isShown reports, so the camera stops
        // while the view is detaching.
        mAttached = false;
        checkCurrentState();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        checkCurrentState();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceExist = true;
    }

    /** Frames are scaled to the surface as they are drawn, so a new size needs nothing more. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceExist = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // From here on, frames still reach the listener but are not drawn.
        mSurfaceExist = false;
    }

    /**
     * Gives the frame to the listener (or takes its RGBA when there is none) and, when the surface
     * exists, draws the result scaled to fit and centred on black.
     */
    protected void deliverAndDrawFrame(NiaodaifuCameraViewFrame frame) {
        // With no listener, the raw RGBA frame is drawn, so the view works as a plain preview.
        Mat modified = mListener != null ? mListener.onCameraFrame(frame) : frame.rgba();
        // The listener sees every frame even before the surface exists. Only drawing is skipped,
        // as it is for a null or empty result.
        if (!mSurfaceExist || modified == null || modified.empty()) {
            return;
        }
        int w = modified.cols();
        int h = modified.rows();
        if (mCacheBitmap == null || mCacheBitmap.getWidth() != w || mCacheBitmap.getHeight() != h) {
            mCacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(modified, mCacheBitmap);

        // lockCanvas can return null, for example while the surface is being torn down. The frame
        // is then dropped without drawing.
        Canvas canvas = getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        // The black fill covers the bands left beside or above the fitted image.
        canvas.drawColor(Color.BLACK);
        // The image is fitted inside the canvas. A 1280x720 frame on a 1080x1920 canvas gives a
        // scale of min(0.84375, 2.667) = 0.84375 and a drawn size of 1080x608, with left 0 and top
        // (1920-608)/2 = 656.
        float scale = Math.min(canvas.getWidth() / (float) w, canvas.getHeight() / (float) h);
        int dw = Math.round(w * scale);
        int dh = Math.round(h * scale);
        int left = (canvas.getWidth() - dw) / 2;
        int top = (canvas.getHeight() - dh) / 2;
        canvas.drawBitmap(mCacheBitmap, null, new Rect(left, top, left + dw, top + dh), null);
        getHolder().unlockCanvasAndPost(canvas);
    }
}
