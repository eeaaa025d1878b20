/*
 * Exercises the Mine tab of the main screen in three ways: which page each entry opens before and
 * after login, the version check with its download service, and the institutional code scan round
 * trip. open builds the main activity, keeps the Mine fragment's view and switches to that tab.
 * tapOpens then taps an entry and returns the intent the main activity started. Page URLs are
 * compared as an endpoint followed by the exact general request parameters of the current login.
 */
package com.belvatix.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvatix.medical.doctor.HuaweiCaptureActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.receiver.UpdateService;
import com.belvatix.medical.utils.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MineTest extends HomeBase {
	/**
	 * Set by open; every test must call open before tapOpens or reading mine.
	 */
	private BottomMainActivity main;
	private View mine;

	private void open() {
		main = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
		mine = main.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
		tap(main.findViewById(R.id.main_tab_mine));
	}

	/**
	 * A null result means the tap started no activity at all.
	 */
	private Intent tapOpens(int id) {
		tap(mine.findViewById(id));
		return started(main);
	}

	@Test
	public void loginRedrawsMineAndEachEntryOpensItsPage() {
		open();
		// While logged out, both the login area and the person entry lead to the login screen
		// instead of a web page.
		assertEquals(Login3Activity.class.getName(), tapOpens(R.id.mine_loginlayout).getComponent().getClassName());
		assertEquals(Login3Activity.class.getName(), tapOpens(R.id.mine_person).getComponent().getClassName());
		login(PERSONAL, "geren123", false); // its update-user broadcast redraws the open Mine tab
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_account).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.mine_loginlayout).getVisibility());
		assertEquals("陈晨", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
		// Read after login, so the string carries the personal user's ids; each page action is the
		// endpoint followed by exactly this string.
		String p = Globe.GetGeneralRequestParams();
		assertEquals(NetRestClient.webMyAccountUrl + p, tapOpens(R.id.mine_account).getAction());
		assertEquals(NetRestClient.webMemberListUrl + p, tapOpens(R.id.mine_person).getAction());
		assertEquals(NetRestClient.webSettingUrl + p, tapOpens(R.id.mine_setting).getAction());
		assertEquals(NetRestClient.webUserQrcodeUrl + p, tapOpens(R.id.mine_usercode).getAction());
		Intent about = tapOpens(R.id.mine_aboutus);
		// Only the about page appends the app version after the parameters, and it also asks
		// WebActivity to hide its header with the extra "yes".
		assertEquals(NetRestClient.webAboutUsUrl + p + "&version=" + CommonUtil.getVersion(main), about.getAction());
		assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("yes", about.getStringExtra("hide_head"));
		// The download entry opens no page, so nothing is started.
		assertNull(tapOpens(R.id.mine_download));
	}

	@Test
	public void versionCheckOffersTheNewerVersionOrSaysItIsCurrent() {
		open();
		tap(mine.findViewById(R.id.btn_grade));
		// The version check is an HTTP request, so the dialog appears only after the reply is
		// handled on the main thread.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 3.2.0", shadowOf(dialog).getTitle().toString());
		// Confirming stores the archive URL from the reply in Globe.update_apk_url and starts
		// UpdateService rather than an activity.
		tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(server.baseUrl() + "files/update.apk", Globe.update_apk_url);
		assertEquals(UpdateService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
		// VerNumber is a static global; the earlier value is put back in finally so later tests
		// see it even when an assertion here fails.
		int was = Globe.VerNumber;
		try {
			// With VerNumber at 32 the same server reply no longer counts as newer, so a toast is
			// shown instead of a dialog.
			Globe.VerNumber = 32;
			tap(mine.findViewById(R.id.btn_grade));
			waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(2, ShadowToast.shownToastCount()); // "正在后台下载新版本" before it, nothing else
			// The latest dialog is still the first one, which proves the second check opened no
			// new dialog.
			assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			Globe.VerNumber = was;
		}
	}

	@Test
	public void institutionCodeScanOpensTheCameraScanPage() {
		// Only an institutional login shows the scan entry, so login must happen before the tab is
		// built.
		login(INSTITUTION, "jigou123", true);
		open();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_scan).getVisibility());
		Intent scan = tapOpens(R.id.mine_scan);
		assertEquals(HuaweiCaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Feeds a scanner result back as if the camera had read the code; the main activity then
		// opens the camera-scan page with barCode appended to the general parameters.
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barCode", "U5002"));
		Intent page = started(main);
		assertEquals(NetRestClient.webCameraScanUrl + Globe.GetGeneralRequestParams() + "&barCode=U5002", page.getAction());
		// The page action carries the institutional mechanism flag and the logged-in user's app
		// user id.
		assertTrue(page.getAction().contains("&mechanism=1&") && page.getAction().contains("&app_user_id=5001&"));
	}
}
