/*
 * Checks what the result screen does with a scan result. It posts the reading to the test server
 * as a record, sends the picture and opens the record's web page; some line kinds open a fixed
 * page instead. Each test logs in and scans a synthetic strip through the Scans helpers. It then
 * starts SuccedActivity with the intent the scan produced and waits for the page it opens. The
 * last test points NetRestClient.BASE_URL at a closed port to reach the retry dialog, then
 * restores the test server before retrying.
 */
package com.belvatix.medical.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.test.SuccedActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

public class SuccedActivityTest extends Scans {
	/** The next activity started once the server's reply has arrived. */
	static Intent awaitStart() {
		// A one-element array lets the lambda hand out the intent, because captured locals must be
		// effectively final.
		Intent[] got = new Intent[1];
		// Each poll drains the queue with next, so the first non-null start is the one kept.
		waitFor(() -> (got[0] = next()) != null);
		return got[0];
	}

	/** The stored record behind a record detail page. */
	static JSONObject record(Intent page) {
		// Fails unless the page is a WebActivity whose action is the detail URL followed by a
		// query; an action without '?' makes the substring call throw.
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		Uri u = Uri.parse(page.getAction());
		assertEquals(NetRestClient.webrecordDetailUrl, page.getAction().substring(0, page.getAction().indexOf('?')));
		assertEquals("2001", u.getQueryParameter("family_id"));
		return server.record(Long.parseLong(u.getQueryParameter("record_id")));
	}

	/** Answers the retry dialog, which must be showing, with retry once the server is back. */
	static void retry() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.transmit_data_err), shadowOf(d).getMessage().toString());
		// Restores the test server before the click, so the retried request succeeds.
		NetRestClient.BASE_URL = server.baseUrl() + "api/";
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void scanResultIsPostedAsRecordWithPictureAndOpensItsDetail() throws Exception {
		login("13900000001", "geren123", false);
		loadRights();
		// Kind "2" with a 14-pad dip strip and a red handle; feed returns the result intent once
		// three frames have given a reading.
		Intent result = feed(startScan("2", 0), dipStrip(14, RED));
		Robolectric.buildActivity(SuccedActivity.class, result).setup();
		Intent page = awaitStart();
		assertEquals("0", Uri.parse(page.getAction()).getQueryParameter("record_type"));
		long id = record(page).getLong("record_id");
		// One data row of 14 values matches the 14 pads drawn in the strip.
		JSONObject rec = server.record(id);
		assertEquals("addrecord", rec.getString("kind"));
		assertEquals(201, rec.getInt("user_id"));
		assertEquals("2", rec.getString("project_id"));
		assertEquals(14, rec.getJSONObject("body").getJSONArray("data").getJSONArray(0).length());
		// The picture may reach the server later than the record, so the test waits until it is
		// there before comparing it with the result's pic extra.
		waitFor(() -> server.record(id).has("pic"));
		assertEquals(result.getStringExtra("pic"), server.record(id).getString("pic"));
	}

	@Test
	public void lineResultsOpenPregnancyOvulationAndMauPages() throws Exception {
		login("13900000001", "geren123", false);
		// Pregnancy (kind 4) and ovulation (kind 3) results open fixed pages rather than a record
		// page.
		String[][] kinds = {{"4", NetRestClient.PregnantUrl}, {"3", NetRestClient.OV_URL}};
		for (String[] k : kinds) {
			// These scans run without loadRights and still produce a result.
			Robolectric.buildActivity(SuccedActivity.class, feed(startScan(k[0], 0), lineStrip(true))).setup();
			Intent page = awaitStart();
			assertEquals(k[1], page.getAction());
			assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		}
		// the Mau strip opens the detail of its stored record
		Robolectric.buildActivity(SuccedActivity.class, feed(startScan("6", 0), lineStrip(true))).setup();
		assertEquals("6", record(awaitStart()).getString("project_id"));
	}

	@Test
	public void unreachableServerShowsRetryDialogWhoseRetryStoresTheRecord() throws Exception {
		login("13900000001", "geren123", false);
		loadRights();
		Intent result = feed(startScan("2", 0), dipStrip(14, RED));
		int closed;
		// Binding port 0 on loopback takes a free port, and the try block closes it again, so
		// connections to it are refused.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = free.getLocalPort();
		}
		NetRestClient.BASE_URL = "http://127.0.0.1:" + closed + "/api/";
		SuccedActivity screen = Robolectric.buildActivity(SuccedActivity.class, result).setup().get();
		// a retry while the server is still away fails again: the screen stays to ask again
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A new dialog instance shows that the failed retry asked again rather than closing the
		// screen.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertFalse(screen.isFinishing());
		retry();
		// After the real retry the record is stored and its detail page opened.
		assertEquals("addrecord", record(awaitStart()).getString("kind"));
	}
}
