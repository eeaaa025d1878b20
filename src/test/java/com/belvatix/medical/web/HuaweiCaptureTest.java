/*
 * Checks that the capture screen decodes a QR code from a single camera preview frame and returns
 * its text. The test grants the camera permission and starts the activity so that it opens the
 * shadowed camera. It then draws a code into a synthetic NV21 frame and pushes it through the
 * preview callback. The activity must finish with RESULT_OK and the text in the barCode extra.
 */
package com.belvatix.medical.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.belvatix.medical.AppTest;
import com.belvatix.medical.OpenedCamera;
import com.belvatix.medical.doctor.HuaweiCaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@Config(shadows = OpenedCamera.class)
public class HuaweiCaptureTest extends AppTest {
	@Test
	public void qrCodeInPreviewFrameReturnsBarCode() throws Exception {
		// Granted before setup so that the activity can open the camera while starting.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		HuaweiCaptureActivity activity = Robolectric.buildActivity(HuaweiCaptureActivity.class).setup().get();

		int width = 640, height = 480;
		byte[] nv21 = new byte[width * height * 3 / 2];
		// Luma 235 is video-range white and chroma 128 carries no colour, so the frame starts as a
		// plain white 640x480 image.
		Arrays.fill(nv21, 0, width * height, (byte) 235);
		Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
		BitMatrix code = new QRCodeWriter().encode("DEV-2024-0042", BarcodeFormat.QR_CODE, 300, 300);
		// Dark modules become luma 16, video-range black, in a 300x300 block at rows 90-389 and
		// columns 170-469, well inside the frame.
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 300; x++)
				if (code.get(x, y))
					nv21[(90 + y) * width + 170 + x] = 16;
		// One frame must be enough, since the assertions follow directly with no looper idle.
		shadowOf(OpenedCamera.last).invokePreviewCallback(nv21);

		assertTrue(activity.isFinishing());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("DEV-2024-0042", shadow.getResultIntent().getStringExtra("barCode"));
	}
}
