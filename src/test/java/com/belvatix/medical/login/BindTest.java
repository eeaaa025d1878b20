/*
 * Walks the screen that binds a third-party account to a mobile number. The static bind parameters
 * are set before the screen is built, and missing inputs are refused with toasts. A code is then
 * requested and read back from the server, and submitting logs in and opens the main screen.
 */
package com.belvatix.medical.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvatix.medical.doctor.BindActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BindTest extends LoginCase {
	/** A third-party account the bind check refused (status 16) is bound to a mobile and logged in. */
	@Test
	public void bindMobileAndLandOnMainScreen() {
		// Static, so they are in place before the activity is created; openid and type name the
		// account to bind.
		Login3Activity.mBindParams = new RequestParams();
		Login3Activity.mBindParams.put("openid", "wx-openid-5550002");
		Login3Activity.mBindParams.put("type", "wx");
		BindActivity b = Robolectric.buildActivity(BindActivity.class).setup().get();
		// With no number the format check fails first; once a number is typed, the empty code is
		// refused next.
		click(b, R.id.bind_btn);
		assertEquals("请检查手机号格式是否正确", toast());
		type(b, R.id.bind_mobileNum, "13655550002");
		click(b, R.id.bind_btn);
		assertEquals("验证码不能为空", toast());

		click(b, R.id.bind_checkbtn);
		// The code button turns unclickable once the request is accepted, which marks the reply as
		// handled.
		waitFor(() -> !b.findViewById(R.id.bind_checkbtn).isClickable());
		// Reads back the code the server issued for this number.
		type(b, R.id.bind_code, server.lastCode("13655550002"));
		click(b, R.id.bind_btn);
		waitFor(b::isFinishing);
		Intent main = startedOf(BottomMainActivity.class);
		// CLEAR_TOP lets the main screen replace the screens above it.
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals("13655550002", Globe.userModle.getMobile());
		assertFalse(Globe.familyLists.isEmpty());
		// The bound mobile is saved as the personal account.
		assertEquals("13655550002", SharedPrefsUtil.getValue(b, "personal_account", "", 0));
	}
}
