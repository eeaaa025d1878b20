/*
 * Answers whether an active network is connected. It remembers an application-level Context the
 * first time a caller passes one, so that the no-argument canAccessNetwork can check later without
 * a Context.
 */
package com.belvatix.medical.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetUtils {

	/**
	 * 应用级 Context：第一次拿到 Context 时（hasNetwork、网络回调的构造等）记下，
	 * 供无参的 canAccessNetwork 使用。
	 */
	private static Context appContext;

	/**
	 * 记下应用级 Context
	 */
	public static void setContext(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			// getApplicationContext can return null, for example before the application is
			// attached. In that case the given context itself is kept.
			appContext = app != null ? app : context;
		}
	}

	/**
	 * 当前是否有已连接的网络
	 */
	public static boolean hasNetwork(Context context) {
		setContext(context);
		return isConnected(context);
	}

	/**
	 * 网络请求前的检查，用记下的应用 Context 判断。
	 * 还没有任何 Context 时无法判断，放行请求，失败由请求回调处理。
	 */
	public static boolean canAccessNetwork() {
		if (appContext == null) {
			// Before any Context has been passed in, the check always answers true.
			return true;
		}
		return isConnected(appContext);
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
