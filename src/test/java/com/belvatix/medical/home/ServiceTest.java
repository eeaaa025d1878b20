/*
 * Tests the download service and the alarm receiver through the notifications they post.
 * startUpdate mounts external storage, points Globe.update_apk_url at the server, starts
 * UpdateService and checks its progress notification, id 0, before returning. The download tests
 * then wait for the service to stop itself and remove that notification. The alarm test sends the
 * receiver's action and inspects the reminder posted with id 3.
 */
package com.belvatix.medical.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.receiver.AlarmReceiver;
import com.belvatix.medical.receiver.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class ServiceTest extends HomeBase {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private UpdateService startUpdate(String url) {
		// The service writes under external storage, so storage must report as mounted before it
		// starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Globe.update_apk_url = url;
		// Runs onCreate and then onStartCommand with no flags and start id 1.
		UpdateService service = Robolectric.buildService(UpdateService.class).create().startCommand(0, 1).get();
		Notification progress = shadowOf(notifications).getNotification(0);
		assertEquals(R.layout.notify_update_layout, progress.contentView.getLayoutId());
		assertTrue(shadowOf(progress.contentIntent).isImmutable()); // Android 12+ refuses it otherwise
		return service;
	}

	@Test
	public void updateDownloadsAndDeletesAnArchiveWithAnotherSignature() {
		UpdateService service = startUpdate(server.baseUrl() + "files/update.apk");
		// The directory under external storage where the service saves the archive.
		File dir = new File(Environment.getExternalStorageDirectory(), "update");
		// Both conditions are needed, because the service stops itself and separately removes the
		// progress notification.
		waitFor(() -> shadowOf(service).isStoppedBySelf() && shadowOf(notifications).getNotification(0) == null);
		assertTrue(dir.isDirectory());
		// The archive's signature differs, so the file is deleted, leaving the directory empty,
		// and no installer activity is started.
		assertEquals(0, dir.list().length);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelBroadcastStopsTheDownload() {
		UpdateService service = startUpdate(server.baseUrl() + "files/missing.apk");
		// This intent carries the action but not the extra, so the service must keep running.
		app.sendBroadcast(new Intent("canceled"));
		// Gives the broadcast a chance to be delivered before checking that the service is still
		// running.
		waitFor(() -> true);
		assertFalse(shadowOf(service).isStoppedBySelf()); // the action alone is not the cancel
		// The cancel needs the extra "canceled" set to "canceled"; then the service stops and
		// removes its notification.
		app.sendBroadcast(new Intent("canceled").putExtra("canceled", "canceled"));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(notifications).getNotification(0));
	}

	@Test
	public void alarmPostsTheReminder() {
		// Scoping the broadcast to this app's package lets the app's receiver get it.
		app.sendBroadcast(new Intent(AlarmReceiver.AlarmAction).setPackage(app.getPackageName()));
		waitFor(() -> shadowOf(notifications).getNotification(3) != null);
		Notification reminder = shadowOf(notifications).getNotification(3);
		assertEquals("排卵试纸10分钟反应时间已到，现在开始检测吧。", reminder.extras.getString(Notification.EXTRA_TITLE));
		// Tapping the reminder opens the main screen through an immutable pending intent.
		Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(BottomMainActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(shadowOf(reminder.contentIntent).isImmutable());
	}
}
