/*
 * Shares the input and observation helpers used by the login tests. click runs the main looper
 * after performClick, so work posted by the click is done before the next line. started drains the
 * application's queue of started intents, so each call sees only what started since the previous
 * one, and startedOf and waitStarted search that drained batch. clickForToast and pass turn server
 * replies and countdowns into steps a test can wait on.
 */
package com.belvatix.medical.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvatix.medical.AppTest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the login tests: typing, clicking, started activities, toasts and clock. */
abstract class LoginCase extends AppTest {
	/**
	 * setText fires the field's text watchers as typing would.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void click(View v) {
		v.performClick();
		// Runs tasks the click posted to the main thread, such as dialogs and toasts, before
		// returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activities started since the last call (app-wide), in order. */
	static List<Intent> started() {
		// Drains the queue: a second call returns an empty list until something new starts.
		List<Intent> list = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			list.add(i);
		return list;
	}

	/**
	 * Intents without a component are skipped, and the other drained intents are lost, so
	 * everything a test needs from one batch must be found in a single call.
	 */
	static Intent startedOf(Class<?> c) {
		for (Intent i : started())
			if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks, then waits for a new toast (a server reply) and returns its text. */
	static String clickForToast(Activity a, int id) {
		// Counting first means a toast shown before the click cannot end the wait; only a new one
		// does.
		int n = ShadowToast.shownToastCount();
		click(a, id);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		return toast();
	}

	static Intent waitStarted(Class<?> c) {
		// A one-element array lets the lambda keep the match, since captured locals must be
		// effectively final.
		Intent[] found = new Intent[1];
		// Each try drains the queue, so intents for other activities started meanwhile are
		// consumed.
		waitFor(() -> (found[0] = startedOf(c)) != null);
		return found[0];
	}

	static void pass(int seconds) {
		// Advances the main looper's clock, running delayed tasks due in that span, such as
		// countdown ticks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Records, per action, each broadcast that reaches a receiver registered for it (matched when sent). */
	static List<String> listen(String... actions) {
		// Only broadcasts sent after this call are recorded; the receivers stay registered on the
		// application.
		List<String> heard = new ArrayList<>();
		for (String action : actions)
			RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					heard.add(action);
				}
			}, new IntentFilter(action), Context.RECEIVER_EXPORTED);
		return heard;
	}
}
