/*
 * Exercises the JSON commands a web page sends through WebActivity's JsInterface bridge, one
 * behaviour per test. openPage opens a fresh WebActivity, takes its bridge and registers receivers
 * that record which app broadcasts fire. send turns single quotes into double ones, passes the
 * command to receiveData and idles. Tests then read Globe fields, shared preferences, dialogs,
 * toasts and the activity's started intents. Permission-guarded commands are first sent without
 * the permission to see the prompt, then sent again after granting it.
 */
package com.belvatix.medical.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.PermissionActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.doctor.news.HomeFragment;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.test.ScanActivity;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.JsInterface;
import com.belvatix.medical.utils.SharedPrefsUtil;
import com.belvatix.medical.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The page's receiveData commands, sent through the bridge WebActivity registers as "Android". */
public class JsBridgeTest extends AppTest {
	WebActivity activity;
	ShadowActivity shadow;
	JsInterface bridge;
	Application app;

	@Before
	public void openPage() {
		// A new activity per test means its started-activity queue starts empty.
		activity = Web.open(new Intent());
		shadow = shadowOf(activity);
		bridge = Web.bridge(activity);
		app = activity.getApplication();
		// The five actions are registered before any command is sent, so broadcasts fired by the
		// first command are caught.
		listen(HomeFragment.Type_Broad_Web_Switch_Account, MineFragment.Type_Broad_UpdateUser,
				HomeFragment.Type_Broad_ReloadWebView, WebActivity.Type_web_logout, WebActivity.Type_select_pic);
	}

	/** Sends a command as the page does; single quotes stand for double ones. */
	void send(String json) {
		// Only the quote character is swapped, so test JSON cannot carry a real apostrophe inside
		// a value.
		bridge.receiveData(json.replace('\'', '"'));
		// Idling lets posted work and broadcasts run before the caller asserts.
		Web.idle();
	}

	/** Actions heard so far by receivers like the app's. */
	final List<String> heard = new ArrayList<>();

	void listen(String... actions) {
		for (String action : actions)
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Each receiver records only its own action, so heard holds one entry per
					// broadcast in delivery order.
					heard.add(action);
				}
			}, new IntentFilter(action), Context.RECEIVER_EXPORTED);
	}

	/**
	 * One family member with family_default 1. Tests derive others from it by plain text
	 * replacement, so its values must stay distinct; ":21" occurs only in family_id.
	 */
	static final String MEMBER = "{'family_default':1,'family_name':'Lin','family_birth':'1990-01-01','app_user_id':31,"
			+ "'family_headimgurl':'h.png','family_id':21,'family_sex':1,'family_isuser':1,'family_height':'170','family_weight':'60'}";

	@Test
	public void accountCommandsReplaceUserAndMember() {
		// The family list puts a non-default copy named Wu first and the default Lin second, so
		// the default is found by its flag, not by position.
		send("{'command':'switchAccountType','parameter':{'family':[" + MEMBER.replace("'family_default':1", "'family_default':0")
				.replace("Lin", "Wu") + "," + MEMBER + "],'self':{'user_nickname':'Doc','username':'doc','user_id':7,"
				+ "'user_mobile':'13800000000','user_usertoken':'tok7','user_email':'null','sex':1,'birth':'1980-02-02'},"
				+ "'family_headimgurl':'me.png','family_id':20,'mechanism':1,'app_type':5,'app_name':'Clinic'}}");
		assertEquals(7, Globe.userid);
		assertEquals("tok7", Globe.usertoken);
		assertEquals("Doc", Globe.userModle.getNickname());
		// The user's fid comes from the top-level family_id 20, not from either member.
		assertEquals(20, Globe.userModle.getFid());
		assertEquals("Lin", Globe.defaultPersonModle.getName());
		// mechanism 1 in the command makes the user institutional.
		assertTrue(Globe.isInstitutionalUser);
		assertEquals(5, Globe.app_type.intValue());
		assertEquals("Clinic", Globe.app_name);
		// The same values are persisted in the SETTING preferences under Login3Activity's keys.
		SharedPreferences prefs = app.getSharedPreferences(SharedPrefsUtil.SETTING, Context.MODE_PRIVATE);
		assertEquals("tok7", prefs.getString(Login3Activity.Type_UserToken, null));
		assertEquals(7, prefs.getInt(Login3Activity.Type_UserId, 0));
		assertTrue(prefs.getBoolean(Login3Activity.Type_UserType, false));
		assertEquals(5, prefs.getInt(Login3Activity.Type_AppType, 0));
		// containsAll is used because this test does not fix the order of the two broadcasts.
		assertTrue(heard.containsAll(List.of(HomeFragment.Type_Broad_Web_Switch_Account, MineFragment.Type_Broad_UpdateUser)));

		heard.clear();
		send("{'command':'changeself','parameter':{'user_nickname':'Dr Lin','username':'lin','user_id':7,'family_headimgurl':'n.png',"
				+ "'user_email':'a@b.cn','user_mobile':'null','sex':2,'birth':'1981-01-01'}}");
		assertEquals("Dr Lin", Globe.userModle.getNickname());
		// The literal string 'null' in user_mobile ends up as an empty mobile.
		assertEquals("", Globe.userModle.getMobile());
		// Exactly one broadcast, so changeself does not also fire the switch-account one.
		assertEquals(List.of(MineFragment.Type_Broad_UpdateUser), heard);

		heard.clear();
		// The replacements rename the member Wu and change its family_id from 21 to 22.
		send("{'command':'setdefaultmember','parameter':{'family_data':" + MEMBER.replace("Lin", "Wu").replace(":21", ":22") + "}}");
		assertEquals("Wu", Globe.defaultPersonModle.getName());
		// getValidFamilyId follows the new default member.
		assertEquals(22, Globe.getValidFamilyId());
		assertEquals(31, Globe.defaultPersonModle.getAppUserId());
		assertEquals(List.of(HomeFragment.Type_Broad_Web_Switch_Account), heard);
	}

	@Test
	public void clearCacheAsksAndGoBackCloses() {
		send("{'command':'clearcache','parameter':{}}");
		// The dialog is still open, so clearing the cache asks first instead of acting at once.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.clear_cache), shadowOf(dialog).getMessage().toString());

		send("{'command':'goback','parameter':{}}");
		assertTrue(activity.isFinishing());
	}

	@Test
	public void paymentKeepsTheOrderOfACompleteRequest() {
		// Cleared first so that the check proves the payment command itself stored the order id.
		Globe.redirect_Url = "";
		send("{'command':'payment','parameter':{'appid':'wx1','partnerid':'p1','prepayid':'pp1','noncestr':'n1',"
				+ "'timestamp':'1700000000','sign':'s1','oid':'order-9'}}");
		assertEquals("order-9", Globe.redirect_Url);
		// a parameter missing: the request is not built and the order is not kept
		send("{'command':'payment','parameter':{'appid':'wx1','partnerid':'p1','prepayid':'pp1','oid':'order-10'}}");
		assertEquals("order-9", Globe.redirect_Url);
	}

	@Test
	public void telAndPrintHandOffToSystem() {
		send("{'command':'tel','parameter':{'phone_number':'4008001234'}}");
		// getNextStartedActivity consumes the intent, so the print check sees only its own start.
		Intent tel = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tel.getAction());
		assertEquals("tel:4008001234", tel.getDataString());

		send("{'command':'print','parameter':{'url':'https://h5.medapp.example/print/5.pdf'}}");
		Intent print = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, print.getAction());
		assertEquals("https://h5.medapp.example/print/5.pdf", print.getDataString());
	}

	@Test
	public void screenshotAsksStorageThenSaves() throws Exception {
		send("{'command':'screenshot','parameter':{}}");
		assertPrompt("storage");

		// READ_MEDIA_VISUAL_USER_SELECTED alone is enough for the second screenshot to be saved.
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
		ReflectionHelpers.setStaticField(CommonUtil.class, "hasClicked", false);// no earlier tap in this run
		send("{'command':'screenshot','parameter':{}}");
		// The toast text is the assertion message, so a failure shows what the app reported.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.qr_save_succ) + "Pictures/"));
		// the picture written is the window's, in the first row the gallery was given
		Bitmap shot = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(
				ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)));
		// Width and height equal the decor view's, so the whole window was captured.
		assertEquals(activity.getWindow().getDecorView().getWidth(), shot.getWidth());
		assertEquals(activity.getWindow().getDecorView().getHeight(), shot.getHeight());
	}

	@Test
	public void cameraAndPhotoAskPermissionThenReachFileChooser() {
		// Without permissions each command only opens PermissionActivity: camera asks for camera,
		// and photo asks for storage.
		send("{'command':'selectcamera','parameter':{}}");
		assertPrompt("camera");
		send("{'command':'selectphoto','parameter':{}}");
		assertPrompt("storage");

		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// The page's file chooser is opened before the command so that the result has a callback
		// to reach.
		Web.Chooser chooser = Web.showChooser(activity);
		send("{'command':'selectcamera','parameter':{}}");
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		// The app supplies the output Uri itself, and the chooser receives exactly that Uri even
		// though the camera result carries no data.
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		assertArrayEquals(new Uri[]{photo}, chooser.value);

		// Android 13: the picker intent, answered under the album request code
		chooser = Web.showChooser(activity);
		shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		// API 33 is set to send selectphoto down the photo-picker path; finally puts 35 back even
		// if send throws, so later code sees it again.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
		try {
			send("{'command':'selectphoto','parameter':{}}");
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_PICK_IMAGES, album.intent.getAction());
		// The album request code routes the answer back to the chooser.
		assertEquals(Globe.REQUEST_SELECT_PHOTO, album.requestCode);
		Uri picked = Uri.parse("content://media/picker/0/images/3");
		shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, chooser.value);
	}

	@Test
	public void scanPaperNeedsCameraAndRightThenOpensScanner() {
		// record_type 3 is expected later as scan_purpose.
		send("{'command':'scanpaper','parameter':{'record_type':3}}");
		assertPrompt("camera");
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// With camera granted, the flag alone decides: true gives the no-right toast and starts no
		// scanner.
		Globe.isPaperRightsInit = true;
		send("{'command':'scanpaper','parameter':{'record_type':3}}");
		assertEquals(activity.getString(R.string.no_check_right), ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());

		// With the flag false the scanner opens for paper kind "2", with record_type passed on as
		// scan_purpose.
		Globe.isPaperRightsInit = false;
		send("{'command':'scanpaper','parameter':{'record_type':3}}");
		Intent scan = shadow.getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("2", scan.getAction());
		assertEquals(3, scan.getIntExtra("scan_purpose", 0));
	}

	@Test
	public void unknownCommandOrMalformedJsonChangesNothing() {
		// Set so that any reset of the user by the commands would show.
		Globe.userid = 7;
		// An unknown command, a command without parameter and truncated JSON must all be ignored
		// without an exception escaping receiveData.
		send("{'command':'format','parameter':{}}");
		send("{'command':'goback'}");
		send("{'command':'logout',");
		assertEquals(7, Globe.userid);
		assertNull(shadow.getNextStartedActivity());
		assertTrue(heard.isEmpty());
		assertFalse(activity.isFinishing());
	}

	/**
	 * Consumes the next started activity and fails unless it is a PermissionActivity prompt for
	 * target, so call it right after the command.
	 */
	void assertPrompt(String target) {
		Intent prompt = shadow.getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), prompt.getComponent().getClassName());
		assertEquals(target, prompt.getStringExtra("target"));
	}
}
