/*
 * Exercises PermissionActivity for the camera, storage and combined targets, and the two ways the
 * loading screen closes. open builds the screen for a target and checks which rows are visible.
 * answer clicks a row, checks the exact permissions requested, feeds back one result for all of
 * them and expects the screen to finish. assertSettingsOpened counts the app-details settings
 * intents started so far. Two tests set the SDK level or the rationale flag through Robolectric
 * shadows, because the outcome of a denial depends on them.
 */
package com.belvatix.medical.login;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.LoadingActivity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.receiver.LoadingReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** PermissionActivity for each target, and the loading screen. */
public class ScreensTest extends LoginCase {
	/** Opens the screen for the target and checks which rows it shows. */
	static PermissionActivity open(String target, int camera, int storage) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PermissionActivity.class).putExtra("target", target);
		PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
		assertEquals(camera, a.findViewById(R.id.rl_camera).getVisibility());
		assertEquals(storage, a.findViewById(R.id.rl_storage).getVisibility());
		return a;
	}

	/** Clicks a row, checks what the system is asked for, and answers for all of it. */
	static void answer(PermissionActivity a, int id, boolean grant, String... asked) {
		click(a, id);
		PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		// The arrays must match element by element, so the order of the request matters.
		assertArrayEquals(asked, r.requestedPermissions);
		int[] results = new int[asked.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Granting in the shadow app as well keeps later permission checks consistent with the
		// result passed to the callback.
		if (grant)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		a.onRequestPermissionsResult(r.requestCode, asked, results);
		assertTrue(a.isFinishing());
	}

	/** Each denial that can no longer be asked opens this app's settings page. */
	static void assertSettingsOpened(int times) {
		int n = 0;
		for (Intent i : started())
			if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) {
				// The settings intent points at this app's own package through a package: URI.
				assertEquals("package:com.belvatix.medical.doctor", i.getDataString());
				n++;
			}
		assertEquals(times, n);
	}

	@Test
	public void cameraDeniedOpensSettings() {
		PermissionActivity a = open("camera", View.VISIBLE, View.GONE);
		answer(a, R.id.permission_camera_ischeck, false, CAMERA);
		assertEquals(a.getString(R.string.camera_setting), toast());
		assertSettingsOpened(1);
	}

	@Test
	public void storageDeniedOpensSettings() {
		PermissionActivity a = open("storage", View.GONE, View.VISIBLE);
		// Outside the Android 13 case, storage requests both the full and the user-selected media
		// permission.
		answer(a, R.id.permission_storage_ischeck, false, READ_MEDIA_IMAGES, READ_MEDIA_VISUAL_USER_SELECTED);
		assertEquals(a.getString(R.string.storage_permission), toast());
		assertSettingsOpened(1);
	}

	@Test
	public void storageDeniedOnceOnAndroid13AsksAgainNextTime() {
		// SDK_INT is static, so it is forced to 33 here and put back to 35 in finally, so later
		// tests see the usual level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
		try {
			PermissionActivity a = open("storage", View.GONE, View.VISIBLE);
			// While a rationale can still be shown, the denial can be asked again, so there is no
			// toast and no settings page.
			shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_MEDIA_IMAGES, true);
			// On 33 only READ_MEDIA_IMAGES is requested.
			answer(a, R.id.permission_storage_ischeck, false, READ_MEDIA_IMAGES);
			assertNull(toast());
			assertSettingsOpened(0);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
	}

	@Test
	public void bothRowsHeldStorageSkippedCameraGranted() {
		PermissionActivity a = open("all", View.VISIBLE, View.VISIBLE);
		// Holding only the user-selected permission counts as holding storage. The click requests
		// nothing, and the screen stays open for the camera row.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_MEDIA_VISUAL_USER_SELECTED);
		click(a, R.id.permission_storage_ischeck);
		assertNull(shadowOf(a).getLastRequestedPermission());
		assertFalse(a.isFinishing());
		answer(a, R.id.permission_camera_ischeck, true, CAMERA);
		assertSettingsOpened(0);
	}

	@Test
	public void loadingClosedByFinishLoadingAndByReceiver() {
		Login3Activity login = Robolectric.buildActivity(Login3Activity.class).setup().get();
		type(login, R.id.personal_mobileNum, "13900000001");
		type(login, R.id.personal_login_code, "wrong1");
		// the loading screen is up before the reply can arrive, as on a device
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		click(login, R.id.login_btn_personal);
		assertNotNull(startedOf(LoadingActivity.class));
		// A wrong password still closes the loading screen once the reply comes back.
		waitFor(loading::isFinishing);

		loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// An explicit broadcast to LoadingReceiver closes the loading screen without any login
		// request.
		login.sendBroadcast(new Intent(login, LoadingReceiver.class));
		waitFor(loading::isFinishing);
	}
}
