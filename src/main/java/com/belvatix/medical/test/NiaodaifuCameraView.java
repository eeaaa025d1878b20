/*
 * Implements the camera base on android.hardware.Camera. The base's state check drives
 * connectCamera and disconnectCamera. connectCamera opens and configures a camera, attaches an
 * off-screen texture and registers this view for preview callbacks. Each NV21 frame is loaded into
 * a reusable frame object and handed to deliverAndDrawFrame. releaseCamera and the exposure
 * methods act on whichever camera is open and do nothing when none is.
 */
package com.belvatix.medical.test;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import com.niaodaifu.core.CvType;
import com.niaodaifu.core.Mat;

import java.io.IOException;
import java.util.List;

/**
 * The scan camera on android.hardware.Camera. Preview frames arrive as NV21 through a preview
 * callback on the thread that opened the camera (the main thread here) and go to the listener
 * there, converted to RGBA or grey on request.
 */
public class NiaodaifuCameraView extends NiaodaifuCameraBridgeViewBase implements Camera.PreviewCallback {

    private static final String TAG = "NiaodaifuCameraView";

    /** The largest preview size chosen; bigger frames only slow the per-frame analysis down. */
    private static final int MAX_FRAME_WIDTH = 1280;
    private static final int MAX_FRAME_HEIGHT = 720;
    /** Texture name for the off-screen preview target; no GL context ever draws it. */
    private static final int MAGIC_TEXTURE_ID = 10;

    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Built for the size the camera accepted. It is kept after release, and onPreviewFrame also
     * checks which camera sent the frame.
     */
    private NiaodaifuCameraFrame mFrame;

    public NiaodaifuCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean connectCamera() {
        Camera camera = openCamera();
        if (camera == null) {
            return false;
        }
        // mCamera is set before setup so that, if setup fails, releaseCamera releases this camera.
        mCamera = camera;
        try {
            Camera.Parameters params = camera.getParameters();
            // A null size, meaning the camera listed no sizes, leaves the camera's default preview
            // size in place.
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            // NV21 is the layout that NiaodaifuCameraFrame converts from.
            params.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = params.getSupportedFocusModes();
            // The focus mode is set only when the camera lists it, because setParameters throws on
            // a value the camera does not support.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);

            // The size is read back from the camera rather than taken from the request, because
            // the frame buffers and Mats must match the actual frame size exactly.
            Camera.Size actual = camera.getParameters().getPreviewSize();
            mFrameWidth = actual.width;
            mFrameHeight = actual.height;
            mFrame = new NiaodaifuCameraFrame(mFrameWidth, mFrameHeight);
            // The preview target is attached before startPreview, so the preview has somewhere to
            // go from its first frame.
            attachPreviewTexture(camera);
            camera.setPreviewCallback(this);
            camera.startPreview();
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "camera setup failed", e);
            releaseCamera();
            return false;
        }
    }

    @Override
    protected void disconnectCamera() {
        releaseCamera();
    }

    /**
     * Stops the preview and gives the camera back to the system. ScanActivity calls this once a
     * result is in, from inside a frame callback; the view stays enabled, and the camera opens
     * again only when the view is next stopped and started (hidden and shown, or disabled and
     * enabled).
     */
    public void releaseCamera() {
        if (mCamera != null) {
            // The preview stops first, then the callback is removed so no further frames arrive
            // for this camera, and only then is the camera released.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        if (mSurfaceTexture != null) {
            // The texture is released after the camera, once nothing writes into it.
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    /** The camera's largest exposure compensation step, 0 when no camera is open. */
    public int getMaxExposureCompensation() {
        if (mCamera == null) {
            return 0;
        }
        return mCamera.getParameters().getMaxExposureCompensation();
    }

    /** Sets the exposure compensation step, kept within the camera's range. */
    public void setExposureCompensation(int value) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        // The value is clamped to the camera's range. With a range of -12..12, 20 becomes 12 and
        // -30 becomes -12. A camera that reports 0..0 turns every value into 0.
        int step = Math.max(params.getMinExposureCompensation(), Math.min(params.getMaxExposureCompensation(), value));
        params.setExposureCompensation(step);
        try {
            mCamera.setParameters(params);
        } catch (RuntimeException e) {
            Log.w(TAG, "exposure " + step + " refused", e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame already queued when the camera was released, or a short buffer, is dropped.
        if (camera != mCamera || mFrame == null) {
            return;
        }
        // NV21 uses 12 bits per pixel: width*height bytes of Y followed by half as many V/U bytes.
        // A 1280x720 frame therefore needs 1382400 bytes.
        if (data == null || data.length < mFrameWidth * mFrameHeight * 3 / 2) {
            Log.w(TAG, "preview frame of " + (data == null ? 0 : data.length) + " bytes, expected "
                    + mFrameWidth * mFrameHeight * 3 / 2);
            return;
        }
        // set swaps in the new bytes and marks both conversions stale. Nothing is converted until
        // the listener asks for a format.
        mFrame.set(data);
        deliverAndDrawFrame(mFrame);
    }

    /**
     * CAMERA_ID_BACK and CAMERA_ID_FRONT take the first camera facing that way; when none reports
     * it (or for CAMERA_ID_ANY) the default camera is opened. Returns null when none can be.
     */
    private Camera openCamera() {
        try {
            if (mCameraIndex == CAMERA_ID_BACK || mCameraIndex == CAMERA_ID_FRONT) {
                int facing = mCameraIndex == CAMERA_ID_BACK
                        ? Camera.CameraInfo.CAMERA_FACING_BACK
                        : Camera.CameraInfo.CAMERA_FACING_FRONT;
                Camera.CameraInfo info = new Camera.CameraInfo();
                // The first camera that faces the requested way is opened. One CameraInfo object
                // is refilled for each id.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == facing) {
                        return Camera.open(i);
                    }
                }
            } else if (mCameraIndex >= 0) {
                // An id the device does not have makes Camera.open throw, and the catch turns that
                // into null.
                return Camera.open(mCameraIndex);
            }
            // This line is reached for CAMERA_ID_ANY, for other negative values, and when no
            // camera faces the requested way. Camera.open() returns null when the device has no
            // back-facing camera, so connectCamera then fails.
            return Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera " + mCameraIndex + " could not be opened", e);
            return null;
        }
    }

    /** The largest supported size within MAX_FRAME_WIDTH x MAX_FRAME_HEIGHT, else the smallest. */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = null;
        for (Camera.Size s : sizes) {
            // Areas are compared strictly, so among sizes of equal area the first one listed wins.
            // For example, 1920x1080, 1280x720 and 640x480 give 1280x720. With only 1920x1080 and
            // 1600x1200, neither fits, so 1600x1200 is chosen, since 1920000 pixels is less than
            // 2073600.
            if (smallest == null || s.width * s.height < smallest.width * smallest.height) {
                smallest = s;
            }
            // Width and height are bounded separately, so a 720x1280 size does not fit because its
            // height exceeds 720.
            if (s.width <= MAX_FRAME_WIDTH && s.height <= MAX_FRAME_HEIGHT
                    && (best == null || s.width * s.height > best.width * best.height)) {
                best = s;
            }
        }
        return best != null ? best : smallest;
    }

    /**
     * The preview goes to an off-screen SurfaceTexture, so frames flow whether or not this view's
     * surface exists yet. Where no texture can be made (as on a JVM test runner) the preview runs
     * without a target and the callback still delivers frames.
     */
    private void attachPreviewTexture(Camera camera) {
        try {
            mSurfaceTexture = new SurfaceTexture(MAGIC_TEXTURE_ID);
            camera.setPreviewTexture(mSurfaceTexture);
        } catch (IOException | RuntimeException | LinkageError e) {
            Log.w(TAG, "preview runs without a texture: " + e);
            // The field is nulled so releaseCamera skips a texture that is not the preview target.
            mSurfaceTexture = null;
        }
    }

    /** One NV21 frame; the RGBA and grey Mats are reused from frame to frame. */
    private static class NiaodaifuCameraFrame implements NiaodaifuCameraViewFrame {
        private final int mWidth;
        private final int mHeight;
        private final Mat mRgba;
        private final Mat mGray;
        private final byte[] mRgbaBytes;
        /**
         * Holds the array for the current frame by reference, without copying it.
         */
        private byte[] mYuv;
        /**
         * Each conversion runs at most once per frame, however often the listener asks for it.
         */
        private boolean mRgbaReady;
        private boolean mGrayReady;

        NiaodaifuCameraFrame(int width, int height) {
            mWidth = width;
            mHeight = height;
            mRgba = new Mat(height, width, CvType.CV_8UC4);
            mGray = new Mat(height, width, CvType.CV_8UC1);
            // A staging buffer for the RGBA conversion, reused so a frame allocates nothing new.
            mRgbaBytes = new byte[width * height * 4];
        }

        void set(byte[] yuv) {
            mYuv = yuv;
            mRgbaReady = false;
            mGrayReady = false;
        }

        /** NV21 keeps the luminance plane first, so grey is its first width x height bytes. */
        @Override
        public Mat gray() {
            // The grey Mat is filled once and returned again until the next set.
            if (!mGrayReady) {
                mGray.put(0, 0, mYuv);
                mGrayReady = true;
            }
            return mGray;
        }

        /**
         * BT.601 video-range conversion: the Y plane is followed by interleaved V, U samples, one
         * pair per 2x2 block of pixels.
         */
        @Override
        public Mat rgba() {
            if (!mRgbaReady) {
                int frameSize = mWidth * mHeight;
                for (int j = 0; j < mHeight; j++) {
                    // The V/U plane begins frameSize bytes in. Each chroma row of width bytes
                    // serves two pixel rows, which is why j >> 1 is used.
                    int uvRow = frameSize + (j >> 1) * mWidth;
                    for (int i = 0; i < mWidth; i++) {
                        // Luma values below 16 are treated as black.
                        int y = Math.max(0, (mYuv[j * mWidth + i] & 0xff) - 16);
                        // i & ~1 rounds the column down to an even number. Pixels 4 and 5
                        // therefore share V at uvRow+4 and U at uvRow+5.
                        int uvIndex = uvRow + (i & ~1);
                        int v = (mYuv[uvIndex] & 0xff) - 128;
                        int u = (mYuv[uvIndex + 1] & 0xff) - 128;
                        // The coefficients are scaled by 1024 and >> 10 scales them back. For
                        // white, Y=235 and V=U=128 give y=219 and y1192=261048, which shifts to
                        // 254, so R=G=B=254.
                        int y1192 = 1192 * y;
                        int r = clamp((y1192 + 1634 * v) >> 10);
                        int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                        int b = clamp((y1192 + 2066 * u) >> 10);
                        // o points at the pixel's four bytes, stored as R, G, B, A, with alpha
                        // always opaque.
                        int o = (j * mWidth + i) * 4;
                        mRgbaBytes[o] = (byte) r;
                        mRgbaBytes[o + 1] = (byte) g;
                        mRgbaBytes[o + 2] = (byte) b;
                        mRgbaBytes[o + 3] = (byte) 255;
                    }
                }
                // The whole frame is written into the Mat with one put call after the loop.
                mRgba.put(0, 0, mRgbaBytes);
                mRgbaReady = true;
            }
            return mRgba;
        }

        private static int clamp(int value) {
            return value < 0 ? 0 : Math.min(255, value);
        }
    }
}
