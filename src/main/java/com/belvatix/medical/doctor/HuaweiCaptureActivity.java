/*
 * Each preview frame reaches onCameraFrame through the NiaodaifuCameraView listener. Its grayscale
 * plane is copied into the reused mLuminance buffer and decoded by one MultiFormatReader, which is
 * configured once in onCreate. The first success is final: mDecoded makes later frames skip
 * decoding, although they are still turned for display until the activity closes. The camera view
 * is enabled in onResume and disabled in onPause and onDestroy, so decoding runs only while the
 * screen is in front.
 */
package com.belvatix.medical.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.belvatix.medical.test.NiaodaifuCameraBridgeViewBase;
import com.belvatix.medical.test.NiaodaifuCameraView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.niaodaifu.core.Mat;
import com.niaodaifu.core.Utils;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫: reads a bar code or QR code from the camera preview with ZXing. On the first code read
 * it returns RESULT_OK with the code's text in the "barCode" extra and closes; the back button
 * closes with RESULT_CANCELED. MineFragment and JsInterface start it for result with request code
 * Globe.REQUEST_SCAN_HUAWEI.
 */
public class HuaweiCaptureActivity extends BaseActivity implements NiaodaifuCameraBridgeViewBase.NiaodaifuCameraViewListener2, View.OnClickListener {

    public static final String EXTRA_BAR_CODE = "barCode";
    private static final String TAG = "HuaweiCapture";

    private NiaodaifuCameraView mCameraView;
    /**
     * Hints are set once in onCreate, and the reader is reset after every decode attempt.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    /** The frame turned upright for the portrait screen, reused from frame to frame. */
    private final Mat mDisplayMat = new Mat();
    /**
     * Sized to width*height in onCameraViewStarted, and resized in onCameraFrame whenever a
     * frame's size differs.
     */
    private byte[] mLuminance;
    /**
     * Set on the first successful read, so frames that arrive while the activity closes never post
     * a second result.
     */
    private boolean mDecoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huawei_capture);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limits the reader to these formats, so other symbologies are never tried or reported.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(
                BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
                BarcodeFormat.ITF, BarcodeFormat.CODABAR));
        // Tells ZXing to read the code's bytes as UTF-8 where the code itself does not name an
        // encoding.
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);

        mCameraView = (NiaodaifuCameraView) findViewById(R.id.capture_camera_view);
        mCameraView.setNiaodaifuCameraViewListener(this);
        mCameraView.setCameraIndex(NiaodaifuCameraBridgeViewBase.CAMERA_ID_BACK);
        mCameraView.setKeepScreenOn(true);
        findViewById(R.id.capture_back).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraView.enableView();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCameraView.disableView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCameraView != null) {
            mCameraView.disableView();
        }
    }

    /** Only the back button is bound here: it leaves without a result. */
    @Override
    public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        // One byte per pixel for the luminance plane; for example, 640x480 gives 307200 bytes.
        mLuminance = new byte[width * height];
    }

    /** Hints stay set; only state kept between decodes is dropped. */
    @Override
    public void onCameraViewStopped() {
        mReader.reset();
    }

    /**
     * Tries the frame as the sensor gives it and, failing that, turned a quarter round, so a
     * bar code held across a portrait screen reads too (QR codes read either way).
     */
    @Override
    public Mat onCameraFrame(NiaodaifuCameraBridgeViewBase.NiaodaifuCameraViewFrame inputFrame) {
        if (!mDecoded) {
            Mat gray = inputFrame.gray();
            int width = gray.cols();
            int height = gray.rows();
            // The started size may not match the gray Mat, so the buffer is checked on every
            // frame. mLuminance is null if a frame arrives before onCameraViewStarted.
            if (mLuminance == null || mLuminance.length != width * height) {
                mLuminance = new byte[width * height];
            }
            // Copies the whole single-channel gray Mat into the buffer, which therefore must be
            // exactly cols*rows bytes.
            gray.get(0, 0, mLuminance);
            Result result = decode(mLuminance, width, height);
            if (result == null) {
                // The rotated plane is height wide and width tall, so the sizes swap: a 640x480
                // frame is decoded as 480x640.
                result = decode(rotateClockwise(mLuminance, width, height), height, width);
            }
            if (result != null) {
                mDecoded = true;
                Log.d(TAG, result.getBarcodeFormat() + ": " + result.getText());
                mCameraView.releaseCamera();
                Intent data = new Intent();
                data.putExtra(EXTRA_BAR_CODE, result.getText());
                // setResult comes before finish() so the caller receives RESULT_OK with the text
                // under EXTRA_BAR_CODE.
                setResult(RESULT_OK, data);
                finish();
            }
        }
        // Display output is produced on every frame, decoded or not. The rgba frame is written
        // into the one mDisplayMat, and that same Mat is returned each time.
        Utils.transpose(inputFrame.rgba(), mDisplayMat);
        Utils.flip(mDisplayMat, mDisplayMat, 1);
        return mDisplayMat;
    }

    /** The decoded code, or null when the luminance holds none that reads. */
    private Result decode(byte[] luminance, int width, int height) {
        // The buffer is used as a full-frame luminance source with no crop and no mirroring.
        // HybridBinarizer thresholds it locally, which copes with uneven light.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState keeps the hints set in onCreate, whereas
            // MultiFormatReader.decode(BinaryBitmap) would clear them.
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs after both success and failure, so no reader state carries from one attempt to
            // the next, including between the upright try and the rotated try.
            mReader.reset();
        }
    }

    /** A width x height luminance plane turned 90 degrees clockwise, so height x width. */
    private static byte[] rotateClockwise(byte[] luminance, int width, int height) {
        // A new array is allocated on each call. Source pixel (x, y) goes to row x, column
        // height-1-y of a plane whose rows are height long. For example, with width 3 and height
        // 2, pixel (0,0) lands at index 1 and pixel (2,1) at 2*2+0 = 4.
        byte[] rotated = new byte[luminance.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + (height - 1 - y)] = luminance[y * width + x];
            }
        }
        return rotated;
    }
}
