/*
 * Checks the home tab of BottomMainActivity against the local server. open launches the activity
 * and takes the home fragment's view. tapOpens taps a control and reports what it started: the URL
 * for a WebActivity, which travels in the intent action, or otherwise the class name. The tests
 * cover where each button leads when logged in and logged out, refusal of fast repeat taps and of
 * taps with no network, title updates after login and after broadcasts, receivers staying at one
 * per tab when views are recreated, and the camera-permission step before scanning.
 */
package com.belvatix.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.doctor.news.HomeFragment;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends HomeBase {
	private BottomMainActivity main;
	private View home;

	private void open() {
		main = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
		// The fragment is found by its tag, so the tag must match the one BottomMainActivity uses
		// when adding the tab.
		home = main.getSupportFragmentManager().findFragmentByTag("tab_home").getView();
	}

	/** Taps the button and returns the URL of the web page it opened (or the class it started). */
	private String tapOpens(int id) {
		tap(home.findViewById(id));
		Intent next = started(main);
		if (next == null) return null;
		// WebActivity receives its URL as the intent action. Any other target is identified by its
		// class name instead.
		return next.getComponent().getClassName().equals(WebActivity.class.getName())
				? next.getAction() : next.getComponent().getClassName();
	}

	@Test
	public void buttonsOpenTheirPagesWithTheUserParameters() {
		login(PERSONAL, "geren123", false);
		open();
		// This is read after login, so it carries the logged-in user's parameters that each web
		// button appends.
		String p = Globe.GetGeneralRequestParams();
		assertEquals(NetRestClient.webrecordUrl + p, tapOpens(R.id.home_record));
		assertEquals(NetRestClient.webrecordUrl + p, tapOpens(R.id.main_btn_result));
		assertEquals(NetRestClient.webProductIntroductionUrl + p, tapOpens(R.id.main_btn_project));
		assertEquals(NetRestClient.webCourseUrl + p, tapOpens(R.id.main_btn_teach));
		assertEquals(NetRestClient.webColorimetricCardUrl + p, tapOpens(R.id.main_btn_card));
		assertEquals(NetRestClient.webMemberListUrl + p, tapOpens(R.id.head_title_layout));
		assertEquals(NetRestClient.webKefuUrl + p, tapOpens(R.id.home_kefu));
		// This button builds its own query string instead of using the shared parameters, and it
		// includes the current token.
		assertEquals(NetRestClient.webQualityControlUrl + "?channel=android&platform=2&mechanism=0&status=2&userid=9290"
				+ "&app_type=2&family_id=2001&app_user_id=0&usertoken=" + Globe.usertoken, tapOpens(R.id.verify_tv));
		// The home tab's embedded web view loads the same page as the kefu button.
		assertEquals(NetRestClient.webKefuUrl + p, shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void loggedOutOnlyTheOpenPagesOpenTheRestAskForLogin() {
		open();
		String p = Globe.GetGeneralRequestParams();
		assertEquals(NetRestClient.webProductIntroductionUrl + p, tapOpens(R.id.main_btn_project));
		assertEquals(NetRestClient.webCourseUrl + p, tapOpens(R.id.main_btn_teach));
		assertEquals(NetRestClient.webColorimetricCardUrl + p, tapOpens(R.id.main_btn_card));
		assertEquals(NetRestClient.webKefuUrl + p, tapOpens(R.id.home_kefu));
		// Without a login, each of these controls opens the login page instead of its target.
		for (int id : new int[]{R.id.home_record, R.id.main_btn_result, R.id.head_title_layout, R.id.verify_tv, R.id.check_img})
			assertEquals(Login3Activity.class.getName(), tapOpens(id));
	}

	@Test
	public void fastRepeatAndNoNetworkAreRefused() {
		open();
		tapOpens(R.id.main_btn_card);
		// This is clicked directly, without tap's 1 s pause, so the fast-click check refuses it
		// and nothing is started.
		home.findViewById(R.id.main_btn_card).performClick();
		assertNull(started(main));
		// Once there is no active network, an accepted tap still starts nothing and only shows the
		// network toast.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(tapOpens(R.id.main_btn_card));
		assertEquals(main.getString(R.string.network_status_abnormal), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginThroughTheFormRetitlesTheRunningHome() {
		open();
		TextView title = home.findViewById(R.id.head_title);
		assertEquals(main.getString(R.string.no_login), title.getText().toString());
		login(PERSONAL, "geren123", false);
		// A condition that is already true just runs the main looper once, delivering the login
		// broadcast to the running home tab.
		waitFor(() -> true);
		assertEquals("陈晨", title.getText().toString());
	}

	@Test
	public void broadcastsRedrawTheTitleReloadMembersAndThePage() {
		login(PERSONAL, "geren123", false);
		open();
		TextView title = home.findViewById(R.id.head_title);
		String[] actions = {HomeFragment.Type_Broad_ResetDefault, HomeFragment.Type_Broad_Web_ResetDefault,
				HomeFragment.Type_Broad_Web_Switch_Account, HomeFragment.Type_Broad_ReloadWebView};
		for (int i = 0; i < actions.length; i++) {
			// The index alternates 1, 0, 1, 0, so every broadcast has to redraw the title with a
			// different member.
			Globe.defaultPersonModle = Globe.familyLists.get((i + 1) % 2);
			main.sendBroadcast(new Intent(actions[i]));
			waitFor(() -> true);
			assertEquals(Globe.defaultPersonModle.getName(), title.getText().toString());
		}
		// After the last broadcast, the web view has been reloaded with the parameters of the
		// member chosen last.
		assertEquals(NetRestClient.webKefuUrl + Globe.GetGeneralRequestParams(),
				shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
		Globe.defaultPersonModle = Globe.familyLists.get(1);
		// This broadcast reloads the member list from the server. The server's default member,
		// family id 2001, then replaces the one chosen locally.
		main.sendBroadcast(new Intent(HomeFragment.Type_Broad_Person)); // members again, with the server's default
		waitFor(() -> Globe.defaultPersonModle.getFid() == 2001);
		assertEquals("陈晨", title.getText().toString());
	}

	@Test
	public void recreatedTabViewsKeepOneReceiverEach() {
		open();
		Intent[] broadcasts = {new Intent(HomeFragment.Type_Broad_Person), new Intent(MineFragment.Type_Broad_UpdateUser)};
		// The counts are taken before the views are recreated. Equal counts afterwards mean the
		// old receivers were unregistered when the views went away.
		int homeReceivers = shadowOf(main.getApplication()).getReceiversForIntent(broadcasts[0]).size();
		int mineReceivers = shadowOf(main.getApplication()).getReceiversForIntent(broadcasts[1]).size();
		FragmentManager fm = main.getSupportFragmentManager();
		for (String tag : new String[]{"tab_home", "tab_mine"}) {
			Fragment f = fm.findFragmentByTag(tag);
			// Detaching and then attaching destroys and recreates each fragment's view, which is
			// when its receiver is registered again.
			fm.beginTransaction().detach(f).commitNow();
			fm.beginTransaction().attach(f).commitNow();
		}
		assertEquals(homeReceivers, shadowOf(main.getApplication()).getReceiversForIntent(broadcasts[0]).size());
		assertEquals(mineReceivers, shadowOf(main.getApplication()).getReceiversForIntent(broadcasts[1]).size());
	}

	@Test
	public void scanAsksForTheCameraFirst() {
		login(PERSONAL, "geren123", false);
		open();
		// With the camera denied, the scan button opens PermissionActivity with target "camera"
		// instead of the scanner.
		shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		tap(home.findViewById(R.id.check_img));
		Intent next = started(main);
		assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("camera", next.getStringExtra("target"));
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		tap(home.findViewById(R.id.check_img));
		next = started(main);
		assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
		// Once the permission is granted, the scanner is started directly, with "2" as its action.
		assertEquals("2", next.getAction());
	}
}
