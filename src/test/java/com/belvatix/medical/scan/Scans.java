/*
 * Shared base of the scan tests, which drives the scanner with synthetic camera input. A test logs
 * in against the test server with login and may load paper rights. It then builds an upright RGB
 * picture with strip, dipStrip or lineStrip. startScan opens ScanActivity, and feed converts the
 * picture with nv21 and hands it to the shadow camera as preview frames. The static
 * OpenedCamera.last is read by camera() and cleared before each test. next drains the
 * started-activity queue, so each call sees only what happened since the previous one.
 */
package com.belvatix.medical.scan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.belvatix.medical.AppTest;
import com.belvatix.medical.OpenedCamera;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.AnalysisJsonUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers of the scan tests: logging in through the server, strip pictures as NV21 preview frames, scanning. */
@Config(shadows = OpenedCamera.class)
abstract class Scans extends AppTest {
	/**
	 * Pictures are 480 wide and 640 tall, row-major, with one 0xRRGGBB int per pixel; the camera
	 * frame has the swapped size, 640x480.
	 */
	static final int W = 480, H = 640, GREY = 0x5A5A5A, GREEN = 0x28C828, BLUE = 0x2828C8, RED = 0xC83C3C;

	@Before
	public void forgetCamera() {
		// Cleared before every test so that camera() never returns a camera a previous test left
		// behind.
		OpenedCamera.last = null;
	}

	/** Logs in through site/loginnew and stores the reply as Login3Activity does. */
	static void login(String mobile, String password, boolean institution) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/v4/site/loginnew").openConnection();
		// Writing a request body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// mechanism is "1" for an institution login and "0" for a personal one.
		JSONObject body = new JSONObject().put("mobile", mobile).put("password", password).put("mechanism", institution ? "1" : "0");
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject reply;
		// getInputStream throws an IOException on an error status, so a refused login fails here
		// instead of storing an empty user.
		try (InputStream in = c.getInputStream()) {
			reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Globe is written only after a reply was parsed, so a failing login leaves the previous
		// user in place.
		Globe.isInstitutionalUser = institution;
		Globe.userModle = AnalysisJsonUtils.getUserModle(RuntimeEnvironment.getApplication(), reply);
		Globe.defaultPersonModle = AnalysisJsonUtils.getLoginFamily(RuntimeEnvironment.getApplication(), reply);
	}

	/** Loads the user's paper rights as the app does: the main page asks setting/checkpermission. */
	static void loadRights() {
		Robolectric.buildActivity(BottomMainActivity.class).setup();
		waitFor(() -> Globe.isPaperRightsInit);
	}

	/** Upright 480x640 picture: grey, with a strip at rows 90-125 made of the given cells of 30 px from column 20. */
	static int[] strip(int... cells) {
		// Every pixel starts grey, so anything outside the strip reads as background.
		int[] p = new int[W * H];
		java.util.Arrays.fill(p, GREY);
		// Rows 90 to 125 inclusive give a strip 36 px high. Cell k covers columns 20+30k to
		// 49+30k, so cell 2 spans 80-109. At most 15 cells fit, ending at column 469; a 16th would
		// run past column 479 into the next row.
		for (int y = 90; y <= 125; y++)
			for (int x = 20; x < 20 + 30 * cells.length; x++)
				p[y * W + x] = cells[(x - 20) / 30];
		return p;
	}

	/** A dip strip: handle then pads. */
	static int[] dipStrip(int pads, int handle) {
		int[] cells = new int[pads + 1];
		cells[0] = handle;
		// Cell 0 is the handle, and pad i gets 0xF0F000 plus 8i. Only the lowest byte changes, so
		// every pad differs; pad 14 is 0xF0F070. Fourteen pads plus the handle fill all 15 cells.
		for (int i = 1; i <= pads; i++)
			cells[i] = 0xF0F000 + i * 8;
		return strip(cells);
	}

	/** A white line-test strip (columns 20-469) with a control line at 200 and, if asked, a test line at 300. */
	static int[] lineStrip(boolean testLine) {
		// Fifteen near-white cells cover columns 20 to 469.
		int[] cells = new int[15];
		java.util.Arrays.fill(cells, 0xF0F0F0);
		int[] p = strip(cells);
		// Each line is 6 px wide and as high as the strip: columns 200-205 for the control line
		// and 300-305 for the test line.
		for (int y = 90; y <= 125; y++)
			for (int x = 0; x < 6; x++) {
				p[y * W + 200 + x] = RED;
				if (testLine)
					p[y * W + 300 + x] = RED;
			}
		return p;
	}

	/** The NV21 640x480 frame that ScanActivity turns upright into the picture (BT.601 video range). */
	static byte[] nv21(int[] upright) {
		// The frame is the picture lying on its side, 640 wide and 480 high.
		int fw = H, fh = W;
		// NV21 holds a full-size luma plane followed by interleaved V and U at quarter resolution,
		// so 640*480*3/2 = 460800 bytes.
		byte[] f = new byte[fw * fh * 3 / 2];
		for (int y = 0; y < fh; y++)
			for (int x = 0; x < fw; x++) {
				// Frame pixel (x, y) takes upright row x, column 479-y. The frame's top-left (0,0)
				// therefore shows the picture's top-right corner, and rotating the frame 90°
				// clockwise gives the picture back.
				int c = upright[x * W + (W - 1 - y)], r = c >> 16 & 255, g = c >> 8 & 255, b = c & 255;
				// Luma is in video range. For the grey 0x5A5A5A, r=g=b=90, and 16 + 90*219.859/256
				// gives 93.29, stored as 93.
				f[y * fw + x] = (byte) (16 + (65.738 * r + 129.057 * g + 25.064 * b) / 256);
				// Chroma comes from the top-left pixel of each 2x2 block, not from an average. The
				// strip and line edges start on even rows and columns (90, 20, 200, 300), so each
				// block stays one colour.
				if (y % 2 == 0 && x % 2 == 0) {
					// Each chroma row holds 640 bytes of V,U pairs; with x even, the pair for
					// block column x/2 starts at byte x of that row.
					int uv = fw * fh + (y / 2) * fw + x;
					// V comes first in NV21. For a grey pixel the weights cancel
					// (112.439-94.154-18.285 = 0, and likewise for U), so both stay 128.
					f[uv] = (byte) (128 + (112.439 * r - 94.154 * g - 18.285 * b) / 256);
					f[uv + 1] = (byte) (128 + (-37.945 * r - 74.494 * g + 112.439 * b) / 256);
				}
			}
		return f;
	}

	/** ScanActivity for the paper kind, set up, with "start now" clicked so the camera runs. */
	static ScanActivity startScan(String kind, int purpose) {
		// The action is the paper kind string and scan_purpose is an int extra, the same pair the
		// bridge's scanpaper command sends.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).setAction(kind).putExtra("scan_purpose", purpose);
		ScanActivity a = Robolectric.buildActivity(ScanActivity.class, i).setup().get();
		// The camera runs only after this click, so frames fed before it find no camera to reach.
		a.findViewById(R.id.scan_start).performClick();
		// Drains the activities started during setup so that the next call to next reports only
		// the scan's result.
		next();
		return a;
	}

	/** The camera the scan opened, or null once it is released. */
	static Camera camera() {
		Camera c = OpenedCamera.last;
		// A released camera counts as gone, so callers stop feeding once the scan has let it go.
		return c == null || shadowOf(c).isReleased() ? null : c;
	}

	/** Feeds the frame three times (three steady frames give one reading) and returns what was started. */
	static Intent feed(ScanActivity a, int[] picture) {
		byte[] f = nv21(picture);
		// The camera is checked before each frame, so the loop stops early once a reading has
		// released it.
		for (int k = 0; k < 3 && camera() != null; k++)
			shadowOf(camera()).invokePreviewCallback(f);
		// Runs everything posted to the main looper, including any activity start, before next
		// reads the queue.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return next();
	}

	/** The last activity started since the previous call, or null (earlier ones are dropped). */
	static Intent next() {
		Intent last = null;
		// Polls until the queue is empty and keeps only the last intent; earlier starts are
		// discarded and cannot be read afterwards.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			last = i;
		return last;
	}
}
