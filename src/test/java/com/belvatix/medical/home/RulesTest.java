/*
 * Checks the rules kept in Globe and CommonUtil without any screen. It covers how the general
 * request parameter string is built from global login state and how the family id is chosen. It
 * also covers when the 14-item paper right holds, and the input, reply, login and double-click
 * checks. Each test changes static globals step by step, so every assertion depends on the values
 * set by the lines before it.
 */
package com.belvatix.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvatix.medical.modle.FamilyModle;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.PaperRightsModle;
import com.belvatix.medical.modle.UserModle;
import com.belvatix.medical.utils.CommonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class RulesTest extends HomeBase {
	@Test
	public void generalParametersAndFamilyId() throws Exception {
		// With nobody logged in the numeric fields are zero, the token prints as the word null,
		// and the double ampersand is part of the expected format.
		assertEquals("?channel=android&platform=2&mechanism=0&status=2&&record_type=0&userid=0&app_type=2"
				+ "&family_id=0&app_user_id=0&usertoken=null", Globe.GetGeneralRequestParams());
		Globe.userModle = new UserModle();
		Globe.userModle.setFid(2001);
		// With only a user present, the user's family id is the valid one.
		assertEquals(2001, Globe.getValidFamilyId());
		Globe.defaultPersonModle = new FamilyModle();
		assertEquals(2001, Globe.getValidFamilyId()); // a default person without a family id falls back to the user's
		Globe.defaultPersonModle.setFid(1002);
		Globe.defaultPersonModle.setAppUserId(5002);
		Globe.userid = 101;
		Globe.usertoken = "t";
		Globe.isInstitutionalUser = true;
		Globe.app_type = 1;
		// The institutional flag turns mechanism to 1, app_type and usertoken follow the globals,
		// and family_id and app_user_id come from the default person once it has them.
		assertEquals("?channel=android&platform=2&mechanism=1&status=2&&record_type=0&userid=9090&app_type=1"
				+ "&family_id=1002&app_user_id=5002&usertoken=t", Globe.GetGeneralRequestParams());
	}

	@Test
	public void fourteenItemRight() {
		// Before rights are loaded the check allows the item.
		assertTrue(Globe.has14ItemsPaperRight()); // not loaded yet: allowed
		Globe.isPaperRightsInit = true;
		// Once loaded with no type set, the right is refused.
		assertFalse(Globe.has14ItemsPaperRight());
		Globe.paperRights.settype_Pregnancy(1);
		Globe.paperRights.settype_ov(1);
		// The pregnancy and ov types alone do not grant the 14-item right.
		assertFalse(Globe.has14ItemsPaperRight());
		Globe.paperRights.settype_2_blue_19(1);
		// One qualifying type is enough: type_2_blue_19 here, and type_8_blue_9 alone on a fresh
		// model below.
		assertTrue(Globe.has14ItemsPaperRight());
		Globe.paperRights = new PaperRightsModle();
		Globe.paperRights.settype_8_blue_9(1);
		assertTrue(Globe.has14ItemsPaperRight());
		Globe.paperRights = null;
		// A null rights model after loading refuses rather than throwing.
		assertFalse(Globe.has14ItemsPaperRight());
	}

	@Test
	public void commonChecks() throws Exception {
		// Surrounding spaces are trimmed; 5 and 11 digits pass, while 4 digits, 16 digits, a dash
		// and null fail.
		assertTrue(CommonUtil.isMobile(" 13900000001 ") && CommonUtil.isMobile("85212"));
		assertFalse(CommonUtil.isMobile("1234") || CommonUtil.isMobile("1234567890123456") || CommonUtil.isMobile("139-0000") || CommonUtil.isMobile(null));
		assertTrue(CommonUtil.isEmail("clinic1@example.com") && CommonUtil.isEmail("a.b+c@mail.example.co"));
		assertFalse(CommonUtil.isEmail("clinic1@example") || CommonUtil.isEmail("@example.com") || CommonUtil.isEmail(null));
		// Whitespace-only text counts as empty, but text with any other character does not.
		assertTrue(CommonUtil.isEmpty(null) && CommonUtil.isEmpty(" \t") && !CommonUtil.isEmpty(" a"));

		// Status 0 succeeds even without a context.
		assertTrue(CommonUtil.isSuccess(null, new JSONObject("{\"status\":0}")));
		// Status 2 fails and toasts the server's message.
		assertFalse(CommonUtil.isSuccess(RuntimeEnvironment.getApplication(), new JSONObject("{\"status\":2,\"message\":\"登录已失效\"}")));
		assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
		// A message reading "null" fails without a toast, and so does a null reply, which is why
		// the toast count stays at one.
		assertFalse(CommonUtil.isSuccess(RuntimeEnvironment.getApplication(), new JSONObject("{\"message\":\"null\"}")));
		assertFalse(CommonUtil.isSuccess(null, null));
		assertEquals(1, ShadowToast.shownToastCount());

		// The login check needs both a nonzero user id and a token; the id alone is not enough.
		assertFalse(CommonUtil.isCheckLogin(null));
		Globe.userid = 201;
		assertFalse(CommonUtil.isCheckLogin(null));
		Globe.usertoken = "t";
		assertTrue(CommonUtil.isCheckLogin(null));

		// The first call is not fast. A call 499 ms later is fast, and one 500 ms after the first
		// call is not, so the fast call did not restart the window.
		assertFalse(CommonUtil.isFastClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertTrue(CommonUtil.isFastClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(CommonUtil.isFastClick());
	}
}
