/*
 * Finishes the LoadingActivity instance held in its static LoadActivty field, if one is set, on
 * any broadcast received.
 */
package com.belvatix.medical.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvatix.medical.doctor.LoadingActivity;

public class LoadingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (LoadingActivity.LoadActivty != null){
			LoadingActivity.LoadActivty.finish();
		}
		
	}

}
