package com.belvatix.medical.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.AppTest;
import com.belvatix.medical.doctor.HuaweiCaptureActivity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class WebActivityTest extends AppTest {
	static final String URL = "https://h5.medapp.example/page";

	@Test
	public void loadsActionUrlTitledOrHeadless() {
		WebActivity titled = Web.open(new Intent().putExtra("title", "Report"));
		assertEquals(URL, shadowOf(Web.webView(titled)).getLastLoadedUrl());
		assertEquals("Report", ((TextView) titled.findViewById(R.id.head_title)).getText().toString());
		assertEquals(View.VISIBLE, titled.findViewById(R.id.web_head).getVisibility());

		WebActivity headless = Web.open(new Intent().putExtra("hide_head", "yes"));
		assertEquals(View.GONE, headless.findViewById(R.id.web_head).getVisibility());
	}

	@Test
	public void backGoesBackInPageHistory() {
		WebActivity activity = Web.open(new Intent());
		WebView webView = Web.webView(activity);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowOf(webView).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		shadowOf(webView).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}

	@Test
	public void scanCodeAsksCameraThenLoadsScannedCode() {
		WebActivity activity = Web.open(new Intent());
		Globe.usertoken = "tk";
		ShadowActivity shadow = shadowOf(activity);
		Web.bridge(activity).receiveData("{\"command\":\"scancode\",\"parameter\":{}}");
		Intent prompt = shadow.getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals("camera", prompt.getStringExtra("target"));

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Web.bridge(activity).receiveData("{\"command\":\"scancode\",\"parameter\":{}}");
		Intent scan = shadow.getNextStartedActivityForResult().intent;
		assertEquals(HuaweiCaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barCode", "ABC123"));
		assertEquals(NetRestClient.webCameraScanUrl + Globe.GetGeneralRequestParams() + "&barCode=ABC123",
				shadowOf(Web.webView(activity)).getLastLoadedUrl());
	}

	@Test
	public void pageFileInputGetsTheBridgesPhotoOrNull() {
		WebActivity activity = Web.open(new Intent());
		ShadowActivity shadow = shadowOf(activity);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		Web.Chooser chooser = Web.showChooser(activity);
		assertNull(shadow.getNextStartedActivity());
		Web.bridge(activity).receiveData("{\"command\":\"selectphoto\",\"parameter\":{}}");
		Web.idle();
		Intent picker = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
		Uri picked = Uri.parse("content://media/picker/0/images/3");
		shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, chooser.value);

		chooser = Web.showChooser(activity);
		Web.bridge(activity).receiveData("{\"command\":\"selectcamera\",\"parameter\":{}}");
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertTrue(chooser.called);
		assertNull(chooser.value);
	}
}
