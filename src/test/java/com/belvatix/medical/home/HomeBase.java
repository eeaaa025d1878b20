/*
 * Provides shared steps for the home tests. login fills in and submits the real login form, then
 * waits until Globe holds a user id. restart resets Globe the way a new process would and launches
 * the main activity again. tap waits past the fast-click window before clicking and then runs the
 * main looper, so each tap is accepted and its effects land before the next step.
 */
package com.belvatix.medical.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvatix.medical.AppTest;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.modle.Globe;

import org.robolectric.Robolectric;


import java.time.Duration;

/** Steps shared by this package's tests: log in through Login3Activity, start the app again, tap. */
abstract class HomeBase extends AppTest {
	/**
	 * These are the account numbers of the personal and institutional seed accounts.
	 */
	static final String PERSONAL = "13900000001", INSTITUTION = "13800000001";

	/** Logs in with the seed account's password through the login page, as a user does. */
	static void login(String mobile, String password, boolean institutional) {
		Activity login = Robolectric.buildActivity(Login3Activity.class).setup().get();
		((EditText) login.findViewById(institutional ? R.id.institutional_pwd_mobileNum : R.id.personal_mobileNum)).setText(mobile);
		((EditText) login.findViewById(institutional ? R.id.institutional_pwd_login_code : R.id.personal_login_code)).setText(password);
		tap(login.findViewById(institutional ? R.id.login_btn_institutional_pwd : R.id.login_btn_personal));
		// Login is finished once the server reply has set a non-zero user id.
		waitFor(() -> Globe.userid != 0);
		while (started(login) != null) ; // the loading page and the launcher it opens
	}

	/** A new process: Globe back to its start values (the saved preferences stay), then the launcher. */
	BottomMainActivity restart() {
		// Only the static state is reset. Shared preferences keep the saved login, so the launcher
		// starts as if the app had been reopened.
		pointAppAtServer();
		return Robolectric.buildActivity(BottomMainActivity.class).setup().get();
	}

	/** A tap after a pause, so CommonUtil.isFastClick lets it through. */
	static void tap(View view) {
		// Advancing the looper clock by 1 s puts the click outside CommonUtil's fast-click window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent started(Activity activity) {
		// This returns null once no started intent is left, and each call consumes one intent.
		return shadowOf(activity).getNextStartedActivity();
	}
}
