/*
 * Adds a loading screen to MyHttpResponseHendler. onStart opens LoadingActivity, and onFinish
 * closes the instance held in LoadingActivity.LoadActivty, so the screen covers the request
 * whether it succeeds or fails.
 */
package com.belvatix.medical.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belvatix.medical.doctor.LoadingActivity;

/**
 * 带加载页的回调：请求开始时打开 LoadingActivity，结束（成功或失败）时关闭，失败时提示。
 */
public class MyLoadHttpResponseHendler extends MyHttpResponseHendler {

	public MyLoadHttpResponseHendler(Context context) {
		super(context);
	}

	@Override
	public void onStart() {
		super.onStart();
		// With no context there is nothing to start an activity from, so the request runs without
		// a loading screen.
		if (mContext == null) {
			return;
		}
		Intent intent = new Intent(mContext, LoadingActivity.class);
		if (!(mContext instanceof Activity)) {
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// Nothing is closed when LoadActivty is null.
		if (LoadingActivity.LoadActivty != null) {
			LoadingActivity.LoadActivty.finish();
		}
	}
}
