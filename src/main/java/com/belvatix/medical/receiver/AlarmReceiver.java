/*
 * Posts a reminder notification whenever a broadcast arrives. It logs the intent's action and
 * builds a notification with the launcher icon, a fixed title telling the user that the test
 * strip's ten-minute reaction time is over, and a sound from the device's internal audio store. A
 * tap opens BottomMainActivity in a new task and dismisses the notification. It then calls
 * isForeground, which checks whether this app's own activity sits on top of the current task.
 */
package com.belvatix.medical.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.utils.CommonUtil;

import java.util.List;

/**
 * 自动检测提醒接收
 */
public class AlarmReceiver extends BroadcastReceiver{

	private NotificationManager m_Manager;
	private Notification m_Notification;
	public static String AlarmAction = "Alarm_action_alarm";
	private MediaPlayer mMediaPlayer;
	private Ringtone mRingTone;
	private PendingIntent pendingIntent;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("TAG", intent.getAction());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Intent clickIntent= new Intent();
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		clickIntent.setClass(context, BottomMainActivity.class);

		// Request code 0, so every alarm reuses the same PendingIntent to the main screen.
		// Android 12+ requires FLAG_IMMUTABLE or FLAG_MUTABLE.
		pendingIntent= PendingIntent.getActivity(context, 0,clickIntent,PendingIntent.FLAG_IMMUTABLE);
		builder.setContentIntent(pendingIntent);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher));
		builder.setAutoCancel(true);
		
		
		builder.setContentTitle("排卵试纸10分钟反应时间已到，现在开始检测吧。");
		
		// The sound is the internal media-store audio entry whose id is appended here, so what
		// plays depends on the device's own audio table.
		Uri alarmSound= Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,"5");
		builder.setSound(alarmSound);
		NotificationManager m_Manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using the fixed id 3 makes each new alarm replace a notification still showing from an
		// earlier one instead of adding another.
		m_Manager.notify(3, builder.build());
		
		
		isForeground(context);
	}
	/**
	 * 判断app是否处在前台
	 * @param context
	 * @return
	 */
	private boolean isForeground(Context context) {
		// A null context skips the lookup and yields false.
		if(context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the most recent task is requested, so index 0 is the top task; with no task of
			// this app (it is in the background) the list is empty.
			List<RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks.isEmpty())
				return false;
			ComponentName componentName = tasks.get(0).topActivity;
			// Only a match between the top activity's package and this app's package yields true;
			// a name that CommonUtil.isEmpty judges empty falls through to false.
			String activityPackageName = componentName.getPackageName();
			if(!CommonUtil.isEmpty(activityPackageName)){
				if(activityPackageName.equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

}
