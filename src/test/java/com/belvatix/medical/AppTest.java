/*
 * Base class for the app's Robolectric tests. Before each test it makes sure the local API server
 * is running and points NetRestClient at it. It also puts the static Globe fields back to a
 * logged-out state and clears CommonUtil's fast-click flag. After each test it waits for in-flight
 * requests to finish. waitFor drives the main looper until a condition holds, because server
 * replies are delivered there.
 */
package com.belvatix.medical;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.PaperRightsModle;
import com.belvatix.medical.utils.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/** Base of the app's tests: the stand-in API server on 127.0.0.1, NetRestClient pointed at it, Globe logged out. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * This is static and started lazily, so one server serves every test in the run. Port 0 lets
	 * it pick a free port.
	 */
	protected static ApiServer server;

	@Before
	public void pointAppAtServer() {
		if (server == null)
			server = ApiServer.start(0);
		NetRestClient.BASE_URL = server.baseUrl() + "api/";
		// Globe is static and outlives a test. Every field a test can change is reset here, or one
		// test's login would carry over into the next.
		Globe.userid = 0;
		Globe.usertoken = null;
		Globe.userModle = null;
		Globe.defaultPersonModle = null;
		Globe.familyLists.clear();
		Globe.isInstitutionalUser = false;
		Globe.isLoginChecked = true;
		Globe.app_type = 2;
		Globe.app_name = "";
		Globe.isPaperRightsInit = false;
		Globe.paperRights = new PaperRightsModle();
		// isFastClick keeps the last tap time, but each test's clock starts again
		ReflectionHelpers.setStaticField(CommonUtil.class, "hasClicked", false);
	}

	/** A reply to this test's request must not reach the next test: let it land in this test's looper, which is then dropped. */
	@After
	public void awaitRequests() throws InterruptedException {
		ThreadPoolExecutor requests = (ThreadPoolExecutor) NetRestClient.client.getThreadPool();
		// This polls every 10 ms, up to 1000 times, giving at most about 10 s.
		for (int i = 0; i < 1000 && requests.getActiveCount() > 0; i++)
			Thread.sleep(10);
	}

	/** Runs the main looper until the condition holds (replies of the API server arrive there), at most 10 s. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// idle runs the main-looper tasks already queued. The sleep gives request threads time
			// to post their replies.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs anything posted in the same pass that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
