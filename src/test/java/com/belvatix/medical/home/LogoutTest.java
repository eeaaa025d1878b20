/*
 * Drives a logout that arrives as a JSON command through a web page's JavaScript bridge, then
 * checks every place that holds login state. It checks the global user fields, the Home tab's
 * title and web view, the Mine tab's login area and the saved auto-login flag. Both tab views come
 * from the main activity built before the page, so the assertions read the same fragments that
 * react to the logout.
 */
package com.belvatix.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.JsInterface;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LogoutTest extends HomeBase {
	@Test
	public void logoutFromAPageReturnsHomeAndMineToLoggedOut() {
		// An institutional login sets mechanism=1 in the general parameters, so the later check
		// for mechanism=0 shows the institutional flag was cleared as well.
		login(INSTITUTION, "jigou123", true);
		BottomMainActivity main = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
		View home = main.getSupportFragmentManager().findFragmentByTag("tab_home").getView();
		View mine = main.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
		tap(mine.findViewById(R.id.mine_setting));
		// The page is built from the intent the settings tap started, so it receives the same URL
		// and extras a real tap would give it.
		WebActivity page = Robolectric.buildActivity(WebActivity.class, started(main)).setup().get();
		// The object registered under the name "Android" is the one page scripts call, so
		// receiveData here follows the path of a real logout message from the page.
		JsInterface js = (JsInterface) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface("Android");
		js.receiveData("{\"command\":\"logout\",\"parameter\":{}}");
		// The logout finishes the page asynchronously; waiting on isFinishing makes sure global
		// state is already reset before any assertion reads it.
		waitFor(page::isFinishing);
		assertEquals(0, Globe.userid);
		assertNull(Globe.usertoken);
		assertEquals(main.getString(R.string.no_login), ((TextView) home.findViewById(R.id.head_title)).getText().toString());
		// Both sides read the general parameters after logout, so the Home web view must have
		// reloaded with the logged-out values rather than keeping the institutional ones.
		assertEquals(NetRestClient.webKefuUrl + Globe.GetGeneralRequestParams(),
				shadowOf((WebView) home.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(Globe.GetGeneralRequestParams().contains("&mechanism=0&"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_loginlayout).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.mine_account).getVisibility());
		// The default passed here is false, so this only shows the key is not true; together with
		// the restart below it proves no login comes back.
		assertFalse(SharedPrefsUtil.getValue(main, Login3Activity.Type_Login_Auto, false));
		restart(); // and the next start stays logged out
		assertEquals(0, Globe.userid);
	}
}
