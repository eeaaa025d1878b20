/*
 * Drives the sign-up and password-reset flow under Robolectric against the test server from
 * LoginCase. The flow starts at the login screen, goes through the code-request screen and ends on
 * the password screen. reachPasswordScreen is the shared path. It follows the link the login
 * screen starts, builds the code screen from that started intent, asks for a code, and builds the
 * password screen from the intent that request starts. The tests then read the code the server
 * issued, type it in, and check the toast and the number and password filled back into the login
 * form. Two further tests cover a request to a closed port and the input checks of both screens.
 */
package com.belvatix.medical.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.RegisterActivity;
import com.belvatix.medical.doctor.RegisterCodeActivity;
import com.belvatix.medical.http.NetRestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

public class RegisterTest extends LoginCase {
	/** From the login link through both screens; returns the code screen and the open password screen. */
	static RegisterActivity reachPasswordScreen(Login3Activity login, int link, String mobile) {
		// The login link starts the code screen, and startedOf returns that started intent, so the
		// next screen is built from exactly what the app sent.
		click(login, link);
		RegisterCodeActivity rc = Robolectric.buildActivity(RegisterCodeActivity.class, startedOf(RegisterCodeActivity.class)).setup().get();
		type(rc, R.id.register_mobile, mobile);
		click(rc, R.id.register_getcode);
		// Asking for a code starts the password screen and carries the mobile number as the intent
		// action, not as an extra. The next assertion pins that.
		Intent next = waitStarted(RegisterActivity.class);
		assertEquals(mobile, next.getAction());
		return Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void signUpWithResentCodeFillsLoginForm() {
		Login3Activity login = Robolectric.buildActivity(Login3Activity.class).setup().get();
		RegisterActivity r = reachPasswordScreen(login, R.id.login_toregister_personal, "13655550001");
		// The personal sign-up link sets the "type" extra to true; the forgot-password link in the
		// next test sets false, which shows the reset label on the button.
		assertTrue(r.getIntent().getBooleanExtra("type", false));
		assertEquals("13655550001", text(r, R.id.register_mobileNum));
		Button resend = r.findViewById(R.id.register_checkbtn);
		// The resend button starts as a countdown label. Both 89 and 90 are accepted because one
		// tick may already have passed when setup returns.
		assertTrue(resend.getText().toString().matches("(89|90)s"));
		assertFalse(resend.isClickable());
		// Past 91 seconds the countdown has run out, so the button is clickable again and shows
		// the re-fetch label.
		pass(91);
		assertTrue(resend.isClickable());
		assertEquals("重新获取", resend.getText().toString());
		// The first code is captured before the click, so the wait ends only once the server has
		// issued a different one.
		String first = server.lastCode("13655550001");
		click(resend);
		waitFor(() -> !first.equals(server.lastCode("13655550001")));
		assertFalse(resend.isClickable());
		pass(1);
		type(r, R.id.register_code, server.lastCode("13655550001"));
		type(r, R.id.register_word, "abc123");
		type(r, R.id.register_secondWord, "abc123");
		assertEquals("注册成功", clickForToast(r, R.id.register_btn));
		waitFor(r::isFinishing);
		// A successful sign-up also finishes the code screen through its static mActivity, which
		// leaves login on top.
		assertTrue(RegisterCodeActivity.mActivity.isFinishing());
		// The login form gets the number and password, so the user can sign in without typing them
		// again.
		assertEquals("13655550001", text(login, R.id.personal_mobileNum));
		assertEquals("abc123", text(login, R.id.personal_login_code));
	}

	@Test
	public void forgotPasswordResetsAndFillsLoginForm() {
		Login3Activity login = Robolectric.buildActivity(Login3Activity.class).setup().get();
		RegisterActivity r = reachPasswordScreen(login, R.id.login_toforget_personal, "13900000001");
		assertFalse(r.getIntent().getBooleanExtra("type", true));
		assertEquals("重置密码", text(r, R.id.register_btn));
		type(r, R.id.register_code, server.lastCode("13900000001"));
		type(r, R.id.register_word, "geren123");
		type(r, R.id.register_secondWord, "geren123");
		assertEquals("密码修改成功，请登录", clickForToast(r, R.id.register_btn));
		waitFor(r::isFinishing);
		assertEquals("13900000001", text(login, R.id.personal_mobileNum));
		assertEquals("geren123", text(login, R.id.personal_login_code));
	}

	@Test
	public void unreachableServerLetsTheCodeBeAskedAgain() throws Exception {
		RegisterCodeActivity rc = Robolectric.buildActivity(RegisterCodeActivity.class).setup().get();
		// Port 0 reserves a free loopback port. Closing the socket at the end of the try leaves
		// nothing listening there, so the request fails to connect.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			NetRestClient.BASE_URL = "http://127.0.0.1:" + free.getLocalPort() + "/api/";
		}
		type(rc, R.id.register_mobile, "13655550002");
		click(rc, R.id.register_getcode);
		// The button is disabled while the request is in flight. It must be enabled again on
		// failure, otherwise the code could never be asked for again.
		assertFalse(rc.findViewById(R.id.register_getcode).isEnabled());
		waitFor(() -> rc.findViewById(R.id.register_getcode).isEnabled());
	}

	@Test
	public void checksOfBothScreens() {
		RegisterCodeActivity rc = Robolectric.buildActivity(RegisterCodeActivity.class).setup().get();
		type(rc, R.id.register_mobile, "12a");
		click(rc, R.id.register_getcode);
		assertEquals("请输入正确的手机号", toast());
		pass(1);
		type(rc, R.id.register_mobile, "13900000001");
		// Building and destroying a second code screen checks that the dialog still goes to this
		// one and not to a screen that has gone.
		Robolectric.buildActivity(RegisterCodeActivity.class).setup().destroy(); // a screen opened over this one and closed
		click(rc, R.id.register_getcode);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该手机号已注册，请直接登录", org.robolectric.Shadows.shadowOf(d).getMessage().toString());
		// The dialog must be attached to the live screen rather than the destroyed one.
		assertSame(rc, ((ContextWrapper) d.getContext()).getBaseContext());
		assertTrue(rc.findViewById(R.id.register_getcode).isEnabled());
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertNotNull(startedOf(Login3Activity.class));
		assertTrue(rc.isFinishing());

		// The action is the number the password screen checks. Three digits fail the format check
		// before any other field is read.
		Intent bad = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class).setAction("123");
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, bad).setup().get();
		click(r, R.id.register_btn);
		assertEquals("请检查手机号格式是否正确", toast());
		// The checks run in order: number format, empty code, mismatched passwords, then a length
		// under 6.
		r = Robolectric.buildActivity(RegisterActivity.class, bad.setAction("13655550009")).setup().get();
		click(r, R.id.register_btn);
		assertEquals("验证码不能为空", toast());
		pass(1);
		type(r, R.id.register_code, "123456");
		type(r, R.id.register_word, "abc123");
		type(r, R.id.register_secondWord, "abc124");
		click(r, R.id.register_btn);
		assertEquals("两次密码不一致", toast());
		pass(1);
		type(r, R.id.register_word, "abc12");
		type(r, R.id.register_secondWord, "abc12");
		click(r, R.id.register_btn);
		assertEquals("密码必须大于或等于6位", toast());
		// No failed check closes the screen.
		assertFalse(r.isFinishing());
	}
}
