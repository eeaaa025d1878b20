/*
 * Checks that QualityControlActivity sends a signed-out user to login and a signed-in user to
 * ScanActivity with a scan purpose set by each button. It also checks that each scan result
 * carries that purpose as record_type. The Scans helpers handle login, loading rights, feeding
 * strip images and taking the next started intent. A shadow makes Camera.open throw to stand for a
 * device without a working camera, where the buttons must open the permission prompt instead.
 */
package com.belvatix.medical.scan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.hardware.Camera;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.QualityControlActivity;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

public class QualityControlTest extends Scans {
	/** A device whose camera cannot be opened. */
	@Implements(Camera.class)
	public static class NoCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}

		@Implementation
		protected static Camera open(int id) {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	static void assertStarted(Class<?> activity, Intent i) {
		assertEquals(activity.getName(), i.getComponent().getClassName());
	}

	@Test
	public void controlsScanTheUserWithTheirPurpose() throws Exception {
		QualityControlActivity q = Robolectric.buildActivity(QualityControlActivity.class).setup().get();
		q.findViewById(R.id.btn_negative).performClick();
		// Before login, a control button goes to the login screen.
		assertStarted(Login3Activity.class, next());
		login("13900000001", "geren123", false);
		loadRights();
		// The results below still carry family id 2001, so a control scan is recorded for the user
		// and not for the chosen default member.
		Globe.defaultPersonModle.setFid(2002); // another member chosen as default
		// Each pair is a button and the scan_purpose it must send: negative 2, positive 1, right
		// title text 3.
		int[][] buttons = {{R.id.btn_negative, 2}, {R.id.btn_positive, 1}, {R.id.right_btn_text, 3}};
		for (int[] b : buttons) {
			q.findViewById(b[0]).performClick();
			Intent scan = next();
			assertStarted(ScanActivity.class, scan);
			// Every control scan uses paper kind "2".
			assertEquals("2", scan.getAction());
			assertEquals(b[1], scan.getIntExtra("scan_purpose", 0));
			ScanActivity a = Robolectric.buildActivity(ScanActivity.class, scan).setup().get();
			a.findViewById(R.id.scan_start).performClick();
			JSONObject r = new JSONObject(feed(a, dipStrip(14, RED)).getStringExtra("result"));
			// The purpose sent to the scan comes back as record_type in the result.
			assertEquals(b[1], r.getInt("record_type"));
			assertEquals(2001, r.getInt("family_id"));
		}
	}

	@Test
	@Config(shadows = NoCamera.class)
	public void withoutCameraControlsOpenThePermissionPrompt() throws Exception {
		login("13900000001", "geren123", false);
		// With the camera failing, the positive button starts PermissionActivity instead of a
		// scan.
		Robolectric.buildActivity(QualityControlActivity.class).setup().get().findViewById(R.id.btn_positive).performClick();
		assertStarted(PermissionActivity.class, next());
	}
}
