/*
 * Covers the login screen: personal and institutional logins by password and by SMS code, the
 * consent dialog, the country code picker, the links to other pages and refused inputs. Each
 * successful case calls listenLogin before the step that sends the login. assertLoggedIn then
 * waits for the screen to finish and checks the global user, the saved account and flags, the
 * started main screen and the two redraw broadcasts. The cases that first clear
 * Globe.isLoginChecked get the consent dialog instead of a login.
 */
package com.belvatix.medical.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.RegisterCodeActivity;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.doctor.news.HomeFragment;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class LoginTest extends LoginCase {
	/**
	 * Builds a fresh login screen through its whole lifecycle.
	 */
	static Login3Activity open() {
		return Robolectric.buildActivity(Login3Activity.class).setup().get();
	}

	/** What every successful login leaves behind. */
	static void assertLoggedIn(Login3Activity a, List<String> heard, boolean inst, String mobile, int members) {
		// inst picks the account key and the expected user type; members is the family size the
		// server returns for that account. The wait comes first because the login reply is
		// asynchronous.
		waitFor(a::isFinishing);
		assertEquals(mobile, Globe.userModle.getMobile());
		assertNotNull(Globe.defaultPersonModle);
		assertEquals(members, Globe.familyLists.size());
		assertEquals(inst, Globe.isInstitutionalUser);
		// Personal and institutional accounts are saved under separate keys.
		assertEquals(mobile, SharedPrefsUtil.getValue(a, inst ? "institutional_account" : "personal_account", "", 0));
		assertTrue(SharedPrefsUtil.getValue(a, Login3Activity.Type_Login_Auto, false));
		// The default is the opposite of inst, so this passes only if the key was written.
		assertEquals(inst, SharedPrefsUtil.getValue(a, Login3Activity.Type_UserType, !inst));
		// startedOf drains the started intents, so callers cannot look them up again afterwards.
		assertNotNull(startedOf(BottomMainActivity.class));
		assertTrue(heard.contains(HomeFragment.Type_Broad_ResetDefault));
		assertTrue(heard.contains(MineFragment.Type_Broad_UpdateUser));
	}

	static List<String> listenLogin() {
		// Type_Broad_Finish is recorded too, but only the SMS cases check it.
		return listen(HomeFragment.Type_Broad_ResetDefault, MineFragment.Type_Broad_UpdateUser, Login3Activity.Type_Broad_Finish);
	}

	@Test
	public void personalPasswordLoginAfterAgreeing() {
		// With the agreement unchecked, the login click shows the consent dialog instead of
		// sending.
		Globe.isLoginChecked = false;
		Login3Activity a = open();
		type(a, R.id.personal_mobileNum, "13900000001");
		type(a, R.id.personal_login_code, "geren123");
		click(a, R.id.login_btn_personal);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Listening starts after the dialog opens but before agreeing, because agreeing is what
		// sends the login.
		List<String> heard = listenLogin();
		d.findViewById(R.id.privacy_tip_sure).performClick();
		assertLoggedIn(a, heard, false, "13900000001", 2);
	}

	@Test
	public void institutionalPasswordLogin() {
		Login3Activity a = open();
		// Switching shows the institutional forms and relabels the user type.
		click(a, R.id.switch_login_user_type);
		assertEquals(a.getString(R.string.institution_account), ((TextView) a.findViewById(R.id.user_type)).getText().toString());
		type(a, R.id.institutional_pwd_mobileNum, "13800000002");
		type(a, R.id.institutional_pwd_login_code, "jigou456");
		List<String> heard = listenLogin();
		click(a, R.id.login_btn_institutional_pwd);
		assertLoggedIn(a, heard, true, "13800000002", 2);
		assertEquals("西城体检中心", Globe.app_name);
		// This institution's app type, 1, is saved.
		assertEquals(1, SharedPrefsUtil.getValue(a, Login3Activity.Type_AppType, 0));
	}

	/** The code countdown locks and then frees the button of the form shown, also after an earlier visit left on the institutional forms. */
	@Test
	public void personalSmsLoginWithCodeCountdown() {
		Login3Activity earlier = open();
		// The switch is left on the institutional forms before this screen closes.
		click(earlier, R.id.switch_login_user_type);
		earlier.finish();
		Login3Activity a = open();
		click(a, R.id.login_tologin_sms_personal);
		type(a, R.id.personal_sms_mobileNum, "13900000001");
		assertEquals("验证码已发送", clickForToast(a, R.id.personal_sms_getcode));
		Button get = a.findViewById(R.id.personal_sms_getcode);
		// The button stays locked while the countdown runs.
		assertFalse(get.isClickable());
		pass(10);
		// After 10 seconds the label reads 79s or 80s depending on tick timing, consistent with a
		// count starting near 90.
		assertTrue(get.getText().toString().matches("(79|80)s"));
		// Another 81 seconds passes the end of the countdown, which frees the button and shows the
		// again label.
		pass(81);
		assertTrue(get.isClickable());
		assertEquals(a.getString(R.string.get_code_again), get.getText().toString());
		type(a, R.id.personal_sms_code, server.lastCode("13900000001"));
		List<String> heard = listenLogin();
		click(a, R.id.personal_sms_checkbtn);
		assertLoggedIn(a, heard, false, "13900000001", 2);
		// The SMS login also sends Type_Broad_Finish.
		assertTrue(heard.contains(Login3Activity.Type_Broad_Finish));
	}

	@Test
	public void institutionalSmsLogin() {
		Login3Activity a = open();
		click(a, R.id.switch_login_user_type);
		click(a, R.id.login_tologin_sms_institutional);
		type(a, R.id.institutional_sms_mobileNum, "13800000001");
		assertEquals("验证码已发送", clickForToast(a, R.id.institutional_sms_getcode));
		// The institutional code button locks the same way.
		assertFalse(a.findViewById(R.id.institutional_sms_getcode).isClickable());
		type(a, R.id.institutional_sms_code, server.lastCode("13800000001"));
		List<String> heard = listenLogin();
		click(a, R.id.institutional_sms_checkbtn);
		// This institutional account has three family members, the other accounts two.
		assertLoggedIn(a, heard, true, "13800000001", 3);
		assertEquals("东湖社区卫生服务中心", Globe.app_name);
		assertTrue(heard.contains(Login3Activity.Type_Broad_Finish));
	}

	@Test
	public void cancellingConsentHidesKeyboardAndAgreementBoxIsSaved() {
		Globe.isLoginChecked = false;
		Login3Activity a = open();
		// Drains earlier intents so the later emptiness check covers only the cancel.
		started();
		// With the agreement unchecked, even the SMS check button opens the consent dialog first.
		click(a, R.id.personal_sms_checkbtn);
		Dialog d = ShadowDialog.getLatestDialog();
		InputMethodManager imm = a.getSystemService(InputMethodManager.class);
		// Shows the keyboard so that its hiding on cancel can be observed.
		imm.showSoftInput(a.findViewById(R.id.personal_mobileNum), 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		click(d.findViewById(R.id.privacy_tip_cancel));
		assertFalse(d.isShowing());
		assertFalse(shadowOf(imm).isSoftInputVisible());
		// Cancelling starts no activity.
		assertTrue(started().isEmpty());

		// Tapping the agreement row toggles the flag both in memory and in preferences.
		click(a, R.id.login_user_layout);
		assertTrue(Globe.isLoginChecked);
		assertTrue(SharedPrefsUtil.getValue(a, Login3Activity.Type_LoginCheck, false));
		click(a, R.id.login_user_layout);
		assertFalse(Globe.isLoginChecked);
		// The default is true, so false proves the value was written.
		assertFalse(SharedPrefsUtil.getValue(a, Login3Activity.Type_LoginCheck, true));
	}

	@Test
	public void countryCodePickerWritesIntoItsOwnForm() {
		// Clears the list so the codes must come from the main screen's request.
		Globe.setCountryCodeLists(null);
		Robolectric.buildActivity(BottomMainActivity.class).setup();
		// The list must be loaded before the login screen is built, whose fields then show its
		// first code.
		waitFor(() -> !Globe.countryCodeLists.isEmpty());
		Login3Activity a = open();
		TextView personalSms = a.findViewById(R.id.spinner_tv_personal_sms);
		TextView institutionalSms = a.findViewById(R.id.spinner_tv_institutional_sms);
		assertEquals("+86", personalSms.getText().toString());
		click(a, R.id.spinner_tv_institutional_sms);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView list = popup.getContentView().findViewById(R.id.country_code_list);
		// The server returns five codes.
		assertEquals(5, list.getAdapter().getCount());
		// Picking position 2 writes +853 into the institutional SMS field only and closes the
		// popup.
		list.performItemClick(null, 2, 2);
		assertEquals("+853", institutionalSms.getText().toString());
		assertEquals("+86", personalSms.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void linksOpenSignUpForgotProtocolAndPrivacy() {
		Login3Activity a = open();
		click(a, R.id.login_toregister_personal);
		// Sign-up sends no type extra; forgot sends type false, which the default of true makes
		// visible.
		assertFalse(startedOf(RegisterCodeActivity.class).hasExtra("type"));
		click(a, R.id.login_toforget_personal);
		assertFalse(startedOf(RegisterCodeActivity.class).getBooleanExtra("type", true));
		click(a, R.id.login_rule);
		// Each startedOf drains the queue, so it sees only the page this click opened.
		assertEquals(NetRestClient.protocol_URL, startedOf(WebActivity.class).getAction());
		click(a, R.id.privacy_policy_tv);
		assertEquals(NetRestClient.privacy_URL, startedOf(WebActivity.class).getAction());
	}

	@Test
	public void inputChecksAndRefusedLogin() {
		Login3Activity a = open();
		// The checks run in order: mobile format, then empty password, then the server's refusal.
		type(a, R.id.personal_mobileNum, "13a");
		click(a, R.id.login_btn_personal);
		assertEquals(a.getString(R.string.phone_incorrect), toast());
		type(a, R.id.personal_mobileNum, "13900000001");
		click(a, R.id.login_btn_personal);
		assertEquals(a.getString(R.string.pwd_is_empty), toast());
		type(a, R.id.personal_login_code, "wrong1");
		assertEquals("账号或密码错误", clickForToast(a, R.id.login_btn_personal));

		// A bad number is refused locally and leaves the code button clickable.
		type(a, R.id.personal_sms_mobileNum, "1");
		click(a, R.id.personal_sms_getcode);
		assertEquals(a.getString(R.string.phone_incorrect), toast());
		assertTrue(a.findViewById(R.id.personal_sms_getcode).isClickable());
		type(a, R.id.personal_sms_mobileNum, "13900000001");
		click(a, R.id.personal_sms_checkbtn);
		assertEquals(a.getString(R.string.verified_code_is_empty), toast());
		// A refused login sets no user and leaves the screen open.
		assertNull(Globe.userModle);
		assertFalse(a.isFinishing());
	}
}
