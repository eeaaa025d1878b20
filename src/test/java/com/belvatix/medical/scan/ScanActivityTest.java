/*
 * Drives ScanActivity end to end on synthetic strip images. It covers which paper kinds give which
 * result fields and the per-kind countdown before the camera opens. It also covers the dialogs and
 * broadcasts when time runs out or a paper is outside the user's rights, and the mapping from a
 * 14-item colour index to a project id. Time moves only when the main looper is idled, so the
 * countdown tests advance it with idleFor and compare the shown seconds within one. The intent
 * action picks the paper kind. Globe holds the signed-in user, the paper rights and the flag that
 * turns rights checks on.
 */
package com.belvatix.medical.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.PaperRightsModle;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.test.SuccedActivity;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanActivityTest extends Scans {
	static String text(ScanActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Seconds shown by the countdown, checked against the expected value give or take one. */
	static void assertSeconds(long expected, ScanActivity a) {
		// A tolerance of one second covers a tick that may land between setup and the read.
		assertEquals(expected, Long.parseLong(text(a, R.id.timeTextView).trim()), 1);
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs what the click posted, such as finishing the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idle(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	@Test
	public void elevenItemDipStripGivesItsResult() throws Exception {
		login("13900000001", "geren123", false);
		ScanActivity a = startScan("1", 0);
		// A plain strip gives no next screen and shows the first tip. An 11-pad strip then clears
		// the tip and opens SuccedActivity.
		assertNull(feed(a, strip()));
		assertEquals(a.getString(R.string.scan_tips_1), text(a, R.id.MessageTextView));
		Intent next = feed(a, dipStrip(11, BLUE));
		assertEquals("", text(a, R.id.MessageTextView));
		assertEquals(SuccedActivity.class.getName(), next.getComponent().getClassName());
		JSONObject r = new JSONObject(next.getStringExtra("result"));
		// The data holds one row of 11 values, one per pad.
		assertEquals(11, r.getJSONArray("data").getJSONArray(0).length());
		assertEquals(1, r.getInt("project_id"));
		assertEquals(2001, r.getInt("family_id"));
		assertEquals(Globe.usertoken, r.getString("usertoken"));
		assertTrue(next.getBooleanExtra("isWeb", false));
		assertFalse(next.getStringExtra("pic").isEmpty());
		assertTrue(a.isFinishing());
	}

	@Test
	public void lineTestsGiveProjectPaperTypeAndNegativeFlag() throws Exception {
		login("13900000001", "geren123", false);
		// kind, test line drawn, project_id, papertype, isnegative
		int[][] kinds = {{3, 1, 4, 1, 0}, {4, 0, 3, 0, 1}, {6, 1, 6, 5, 0}};
		for (int[] k : kinds) {
			ScanActivity a = startScan(String.valueOf(k[0]), 0);
			// Kind 4 gets no test line drawn, which is why it alone has isnegative 1 and papertype
			// 0.
			Intent next = feed(a, lineStrip(k[1] == 1));
			JSONObject r = new JSONObject(next.getStringExtra("result"));
			assertEquals(k[2], r.getInt("project_id"));
			assertEquals(k[3], r.getInt("papertype"));
			assertEquals(k[4], r.getInt("isnegative"));
			assertEquals(2, r.getJSONArray("data").length());
			assertEquals(2001, r.getInt("family_id"));
		}
	}

	@Test
	public void countdownOpensCameraThenLongTestNoticeAndTimeOverDialog() throws Exception {
		login("13900000001", "geren123", false);
		// This is the path the long-test request is expected at, matched against each request
		// line's URI.
		String longtest = "/api/v4/" + NetRestClient.interface_result_longtest;
		List<String> sent = new CopyOnWriteArrayList<>();
		// The interceptor runs on the HTTP thread while the test thread reads, hence the
		// copy-on-write list.
		HttpRequestInterceptor record = (request, context) -> sent.add(request.getRequestLine().getUri());
		DefaultHttpClient http = (DefaultHttpClient) NetRestClient.client.getHttpClient();
		http.addRequestInterceptor(record);
		try {
			ScanActivity a = Robolectric.buildActivity(ScanActivity.class, new Intent().setAction("4")).setup().get();
			// Kind 4 counts down 300 seconds with the camera hidden. After five minutes the camera
			// view shows and a camera is open.
			assertSeconds(300, a);
			assertEquals(View.INVISIBLE, a.findViewById(R.id.opencvCameraView).getVisibility());
			idle(Duration.ofMinutes(5));
			assertEquals(View.VISIBLE, a.findViewById(R.id.opencvCameraView).getVisibility());
			assertNotNull(camera());
			// The long-test request has not gone out after 89 seconds of scanning and goes out at
			// 90. waitFor covers the asynchronous send.
			idle(Duration.ofSeconds(89));
			assertFalse(sent.contains(longtest));
			idle(Duration.ofSeconds(1));
			waitFor(() -> sent.contains(longtest));
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			// Thirty more seconds, 120 in all, bring up the time-over dialog, whose positive
			// button closes the screen.
			idle(Duration.ofSeconds(30));
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(a.getString(R.string.best_time_over), shadowOf(d).getMessage().toString());
			click(d, DialogInterface.BUTTON_POSITIVE);
			assertTrue(a.isFinishing());
		} finally {
			// The interceptor is removed in finally because the client is shared with later tests.
			http.removeRequestInterceptorByClass(record.getClass());
		}
	}

	@Test
	public void ovulationCountdownFollowsStoredDeadlineAndButtonsRestartIt() {
		Context app = RuntimeEnvironment.getApplication();
		// A stored deadline of 0 means none, so kind 3 starts a fresh 600-second countdown and
		// stores now + 600000 ms.
		SharedPrefsUtil.putLongValue(app, ScanActivity.SP_TIME, 0);
		ScanActivity a = Robolectric.buildActivity(ScanActivity.class, new Intent().setAction("3")).setup().get();
		assertSeconds(600, a);
		// Five seconds of slack allow for wall-clock time between setup and the read.
		assertEquals(System.currentTimeMillis() + 600000, SharedPrefsUtil.getLongValue(app, ScanActivity.SP_TIME, 0), 5000);
		idle(Duration.ofMinutes(1));
		// Restart writes a fresh deadline even a minute in, and the display goes back to 600.
		SharedPrefsUtil.putLongValue(app, ScanActivity.SP_TIME, 0);
		a.findViewById(R.id.scan_restart).performClick();
		idle(Duration.ZERO);
		assertEquals(System.currentTimeMillis() + 600000, SharedPrefsUtil.getLongValue(app, ScanActivity.SP_TIME, 0), 5000);
		assertSeconds(600, a);
		// A deadline three minutes ahead is resumed as 180 seconds rather than restarted.
		SharedPrefsUtil.putLongValue(app, ScanActivity.SP_TIME, System.currentTimeMillis() + 180000);
		a = Robolectric.buildActivity(ScanActivity.class, new Intent().setAction("3")).setup().get();
		assertSeconds(180, a);
		// A deadline already past opens the camera at once and resets the stored value to 0.
		SharedPrefsUtil.putLongValue(app, ScanActivity.SP_TIME, System.currentTimeMillis() - 60000);
		a = Robolectric.buildActivity(ScanActivity.class, new Intent().setAction("3")).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.opencvCameraView).getVisibility());
		assertEquals(0, SharedPrefsUtil.getLongValue(app, ScanActivity.SP_TIME, -1));

		// Other papers: start now shows the camera at once; restart hides it and counts a minute again.
		a = startScan("1", 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.opencvCameraView).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.scan_start).getVisibility());
		assertNotNull(camera());
		a.findViewById(R.id.scan_restart).performClick();
		assertSeconds(60, a);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.opencvCameraView).getVisibility());
		// Restart also releases the camera.
		assertNull(camera());
	}

	@Test
	public void paperWithoutRightsIsRefusedWithItsDialog() throws Exception {
		login("13900000001", "geren123", false);
		loadRights();
		ScanActivity a = startScan("2", 0);
		// With rights loaded, a 14-item green strip is refused. There is no next screen, a
		// no-right broadcast goes out with code 1, and a dialog appears whose positive button
		// leads to BottomMainActivity.
		assertNull(feed(a, dipStrip(14, GREEN)));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent b = sent.get(sent.size() - 1);
		assertEquals(ScanActivity.Type_Broad_SCAN_NORIGHT, b.getAction());
		assertEquals(1, b.getIntExtra("code", 0));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.paper_not_supported), shadowOf(d).getMessage().toString());
		click(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(BottomMainActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Sets every right of the paper rights to the value. */
	static void rights(int value) throws Exception {
		// Reflection sets every declared field as an int, so this holds only while every field of
		// PaperRightsModle is an int.
		Globe.paperRights = new PaperRightsModle();
		for (Field f : PaperRightsModle.class.getDeclaredFields()) {
			f.setAccessible(true);
			f.setInt(Globe.paperRights, value);
		}
	}

	@Test
	public void paperRightsAndColourIndexToProject() throws Exception {
		login("13900000001", "geren123", false);
		ScanActivity a = startScan("2", 0);
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		List<List<float[]>> stripes = new ArrayList<>(Arrays.asList(Arrays.asList(new float[] {1, 2, 3})));
		// These are the expected project ids for colour indexes 0 to 20; for example, index 1
		// gives 10 and indexes 6 to 9 give 9.
		int[] project = {2, 10, 2, 1, 1, 2, 9, 9, 9, 9, 7, 7, 7, 7, 8, 8, 8, 8, 8, 8, 2};
		for (int index = 0; index <= 20; index++) {
			a.handler14items(bitmap, null, stripes, index);
			JSONObject r = new JSONObject(next().getStringExtra("result"));
			assertEquals(project[index], r.getInt("project_id"));
			// Only index 0 leaves out the "extend" field.
			assertEquals(index > 0, r.has("extend"));
		}
		// Rights are checked only once isPaperRightsInit is set. With every right at 0, indexes 1
		// to 19 are refused with a broadcast whose code equals the index.
		Globe.isPaperRightsInit = true;
		rights(0);
		for (int index = 1; index <= 19; index++) {
			a.handler14items(bitmap, null, stripes, index);
			assertNull(next());
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			assertEquals(index, sent.get(sent.size() - 1).getIntExtra("code", 0));
		}
		// Index 0 is never refused.
		a.handler14items(bitmap, null, stripes, 0);
		assertNotNull(next());
		// Granting only the 14-item orange right lets index 2 through.
		Globe.paperRights.settype_14_orange(1);
		a.handler14items(bitmap, null, stripes, 2);
		assertNotNull(next());
		// With every right at 1, all indexes from 1 to 19 pass.
		rights(1);
		for (int index = 1; index <= 19; index++) {
			a.handler14items(bitmap, null, stripes, index);
			assertNotNull(next());
		}
	}
}
