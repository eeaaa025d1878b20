/*
 * Runs a countdown on the main looper. start() resets the tick count and the uptime base, then
 * posts tickRunnable. Each run calls onTick with the remaining time and reschedules itself one
 * interval later, measured from startTime, until the remaining time reaches zero and onFinish
 * runs. cancel() only removes the pending run.
 */
package com.belvatix.medical.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：与 CountDownTimer 用法相同，但 onTick 给出的剩余时间是间隔的整倍数
 * （如 60000、59000 ... 1000），调用方可以用 == 判断某一时刻。
 * 再次 start() 会从头开始计时。
 */
public abstract class CountDownTimerUtil {
	private final long millisInFuture;
	private final long countdownInterval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long startTime;
	private long ticks;

	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			// Remaining is millisInFuture minus whole intervals. With 60000 and 1000, tick 0 gives
			// 60000, tick 59 gives 1000, and tick 60 gives 0, so onFinish runs 60 s after start.
			long remaining = millisInFuture - ticks * countdownInterval;
			if (remaining <= 0) {
				onFinish();
				return;
			}
			onTick(remaining);
			ticks++;
			// 按开始时间计算下一次触发，避免误差累积
			long next = startTime + ticks * countdownInterval;
			handler.postAtTime(this, next);
		}
	};

	public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countdownInterval = countDownInterval;
	}

	public synchronized void start() {
		// Dropping a run still queued from an earlier start keeps two chains from ticking at once.
		handler.removeCallbacks(tickRunnable);
		ticks = 0;
		// postAtTime works on the uptime clock, so startTime must be taken from uptimeMillis as
		// well.
		startTime = SystemClock.uptimeMillis();
		// 时长不大于 0 时第一次执行即 onFinish
		handler.post(tickRunnable);
	}

	public synchronized void cancel() {
		handler.removeCallbacks(tickRunnable);
	}

	/**
	 * 每个间隔回调一次，millisUntilFinished 为剩余毫秒
	 */
	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
