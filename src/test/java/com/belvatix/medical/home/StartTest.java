/*
 * Checks the main screen on a first start and after a saved login. The first test sees Home shown
 * and Mine hidden, switches tabs, and waits for the country codes loaded in the background. Paper
 * rights stay unloaded while nobody is logged in. The other two tests log in, restart, and wait
 * for the user, the default person and the rights to arrive before comparing both tabs with the
 * server's personal or institutional data.
 */
package com.belvatix.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends HomeBase {
	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if no such
	 * view exists under root.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void opensOnHomeAndSwitchesTabs() {
		BottomMainActivity main = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
		View home = main.getSupportFragmentManager().findFragmentByTag("tab_home").getView();
		View mine = main.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
		// Both fragment views exist from the start; isShown tells which tab is on screen.
		assertTrue(home.isShown());
		assertEquals(main.getString(R.string.no_login), text(home, R.id.head_title));
		assertFalse(mine.isShown());
		tap(main.findViewById(R.id.main_tab_mine));
		assertTrue(mine.isShown() && !home.isShown());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_loginlayout).getVisibility());
		tap(main.findViewById(R.id.main_tab_home));
		assertTrue(home.isShown() && !mine.isShown());
		waitFor(() -> !Globe.countryCodeLists.isEmpty());
		// The server's first country code is +86.
		assertEquals("+86", Globe.countryCodeLists.get(0).getCode());
		// Without a login no paper rights are loaded.
		assertFalse(Globe.isPaperRightsInit);
	}

	@Test
	public void savedPersonalLoginIsRestored() {
		login(PERSONAL, "geren123", false);
		BottomMainActivity main = restart();
		View home = main.getSupportFragmentManager().findFragmentByTag("tab_home").getView();
		View mine = main.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
		// These arrive from separate requests after the restart, so all three must be present
		// before the screen is read.
		waitFor(() -> Globe.isPaperRightsInit && Globe.defaultPersonModle != null && Globe.userModle != null);
		assertEquals("陈晨", text(home, R.id.head_title));
		assertEquals(2001, Globe.getValidFamilyId());
		// The personal account's rights include a qualifying 14-item type.
		assertTrue(Globe.has14ItemsPaperRight());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_account).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.mine_loginlayout).getVisibility());
		assertEquals("陈晨", text(mine, R.id.mine_name));
		// The scan entry is hidden for personal users, and the member manager label uses the
		// family text.
		assertEquals(View.GONE, mine.findViewById(R.id.mine_scan).getVisibility());
		assertEquals(main.getString(R.string.family_member_manager), text(mine, R.id.tv_member_manager));
	}

	@Test
	public void savedInstitutionalLoginIsRestored() {
		login(INSTITUTION, "jigou123", true);
		BottomMainActivity main = restart();
		View home = main.getSupportFragmentManager().findFragmentByTag("tab_home").getView();
		View mine = main.getSupportFragmentManager().findFragmentByTag("tab_mine").getView();
		// Waiting on the institution's name in Mine shows the institutional reply was applied,
		// while Home's title shows the default person.
		waitFor(() -> "东湖社区卫生服务中心".equals(text(mine, R.id.mine_name)) && Globe.isPaperRightsInit && Globe.defaultPersonModle != null);
		assertEquals("张秀兰", text(home, R.id.head_title));
		assertEquals(1001, Globe.getValidFamilyId());
		// Only the institutional login shows the scan entry and the institutional member manager
		// label.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_scan).getVisibility());
		assertEquals("13800000001", text(mine, R.id.mine_phone));
		assertEquals(main.getString(R.string.institutional_member_manager), text(mine, R.id.tv_member_manager));
	}
}
