/*
 * A click listener that passes a click to myClicklistener only if at least 500 ms have passed
 * since the last accepted click.
 */
package com.belvatix.medical.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击的点击监听：同一监听在间隔内的再次点击被忽略
 */
public abstract class MyClicklistener implements View.OnClickListener {
	private static final long MIN_CLICK_INTERVAL = 500;// 毫秒
	private long lastClickTime;
	/**
	 * Without this flag, the first click could be dropped when elapsedRealtime is under 500 ms,
	 * because lastClickTime starts at 0.
	 */
	private boolean clicked = false;

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (clicked && now - lastClickTime < MIN_CLICK_INTERVAL) {
			return;
		}
		clicked = true;
		// Only accepted clicks move the window. With taps at 0, 400 and 800 ms, the first is
		// accepted, the second ignored, and the third accepted, since 800 − 0 ≥ 500.
		lastClickTime = now;
		myClicklistener(v);
	}

	/**
	 * 有效点击时回调
	 */
	public abstract void myClicklistener(View v);
}
