/*
 * Static helpers used across the app. Login state lives in Globe: isCheckLogin reads the user id
 * and token, and logout resets them with related Globe fields, deletes the login preferences and
 * broadcasts the change. UpdateVer runs a request whose reply goes through isSuccess and then, for
 * a newer version, showUpdateDialog, which hands the download URL to UpdateService through Globe.
 * The remaining helpers are independent: thread-safe toasts, query parsing, a camera probe, screen
 * and package info, input checks and a click debounce.
 */
package com.belvatix.medical.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.belvatix.medical.doctor.BuildConfig;
import com.belvatix.medical.doctor.FixActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.news.HomeFragment;
import com.belvatix.medical.doctor.news.MineFragment;
import com.belvatix.medical.http.MyHttpResponseHendler;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.modle.PaperRightsModle;
import com.belvatix.medical.receiver.UpdateService;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用工具：提示、校验、登录状态、版本更新
 */
public class CommonUtil {
	private static final String TAG = "CommonUtil";

	/** 两次点击的最小间隔（毫秒），小于它视为重复点击 */
	private static final long FAST_CLICK_INTERVAL = 500;
	/**
	 * hasClicked makes the first call always count as a click. Without it, lastClickTime's
	 * starting value of 0 could block clicks shortly after boot.
	 */
	private static long lastClickTime;
	private static boolean hasClicked = false;

	/** 手机号：纯数字 5~15 位（地区码单独选择，港澳台及海外号码位数不同） */
	private static final Pattern MOBILE = Pattern.compile("^[0-9]{5,15}$");
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 短提示，可在任意线程调用；用应用 Context 显示，页面随后关闭也能看到
	 */
	public static void ShowToast(final Activity activity, final String msg) {
		// A null or blank message shows nothing.
		if (activity == null || isEmpty(msg)) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 取 url 的查询参数，值做 UTF-8 解码。
	 * 如 ".../fee?payway=0&appid=wx1&sign=a%3D" 得到 {payway=0, appid=wx1, sign=a=}
	 */
	public static Map<String, String> URLRequest(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (url == null) {
			return map;
		}
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		String query = url.substring(start + 1);
		// Any fragment is cut off first, so x?a=1#top gives {a=1}.
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			// A limit of 2 keeps later '=' signs in the value, so sign=a== gives a==. A key with
			// no '=' maps to "", keys are not decoded, and a repeated key keeps its last value.
			String[] kv = pair.split("=", 2);
			if (kv[0].isEmpty()) {
				continue;
			}
			map.put(kv[0], kv.length > 1 ? decode(kv[1]) : "");
		}
		return map;
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}

	/**
	 * 检查新版本。
	 * 请求 interface_update_getversion，参数 system=Globe.VerSystem、version=Globe.VerNumber。
	 * 服务器返回 {"status":0,"message":"","data":{"version":32,"version_name":"3.2.0",
	 * "content":"更新说明","force":0,"url":"apk下载地址"}}：
	 * version 大于 Globe.VerNumber 时弹窗提示更新，确认后把 url 存入 Globe.update_apk_url 并启动
	 * UpdateService 下载（url 为空时打开升级页 FixActivity）；force 为 1 时不能取消。
	 * 没有新版本时提示已是最新版本。
	 */
	public static void UpdateVer(final Activity context, final boolean isManual) {
		RequestParams params = new RequestParams();
		params.put("system", Globe.VerSystem);
		params.put("version", Globe.VerNumber);
		NetRestClient.post(context, NetRestClient.interface_update_getversion, params, new MyHttpResponseHendler(context) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A nonzero status has already shown the server's message inside isSuccess, so no
				// further toast appears here.
				if (!isSuccess(context, response)) {
					return;
				}
				JSONObject data = response.optJSONObject("data");
				// With Globe.VerNumber at 31 and a returned version of 32, the dialog opens. A
				// missing version reads as 0, and a missing data object counts as up to date.
				if (data != null && data.optInt("version", 0) > Globe.VerNumber) {
					showUpdateDialog(context, data);
				} else {
					ShowToast(context, "当前已是最新版本");
				}
			}
		});
	}

	private static void showUpdateDialog(final Activity context, JSONObject data) {
		// The reply can arrive after the activity has begun finishing, and a dialog cannot be
		// shown on such an activity.
		if (context.isFinishing()) {
			return;
		}
		final String url = data.optString("url", "");
		// Only the exact value 1 forces the update. Any other value, or none, lets the dialog be
		// cancelled and adds the later button.
		boolean force = data.optInt("force", 0) == 1;
		String versionName = data.optString("version_name", "");
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("发现新版本" + (isEmpty(versionName) ? "" : " " + versionName))
				.setMessage(data.optString("content", ""))
				.setCancelable(!force)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isEmpty(url)) {
							// 没有安装包地址时打开升级页
							context.startActivity(new Intent(context, FixActivity.class));
							return;
						}
						// The Intent carries no extras, so the URL is handed over only by setting
						// Globe.update_apk_url before the service starts.
						Globe.update_apk_url = url;
						context.startService(new Intent(context, UpdateService.class));
						ShowToast(context, "正在后台下载新版本");
					}
				});
		if (!force) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	/**
	 * 摄像头能否打开（无权限、被占用或没有后置摄像头时为 false）
	 */
	public static boolean cameraIsCanUse() {
		Camera camera = null;
		try {
			// When there is no back-facing camera, open returns null, the next line throws, and
			// the catch reports false.
			camera = Camera.open();
			// 部分机型无权限时 open 不抛异常，取参数时才失败
			camera.setParameters(camera.getParameters());
			return true;
		} catch (Exception e) {
			Log.w(TAG, "camera not available", e);
			return false;
		} finally {
			// The camera is always released, so the probe itself never blocks a later open.
			if (camera != null) {
				camera.release();
			}
		}
	}

	/**
	 * 应用版本名，如 4.1.16.251116
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (!isEmpty(info.versionName)) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "package info", e);
		}
		// Falls back to the build's version name when the package lookup fails or reports a blank
		// name.
		return BuildConfig.VERSION_NAME;
	}

	/**
	 * 屏幕高度（px）
	 */
	public static int getWindowsHight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/**
	 * 屏幕宽度（px）
	 */
	public static int getWindowsWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 是否已登录：有用户id和token（登录成功、或 BottomMainActivity 从偏好恢复后）
	 */
	public static boolean isCheckLogin(Context context) {
		// Both the id and the token are required. An id of 0 or a blank token, which is what
		// logout sets, means logged out.
		return Globe.userid != 0 && !isEmpty(Globe.usertoken);
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/**
	 * null、空串或只有空白
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 与上一次调用间隔不足 FAST_CLICK_INTERVAL 时返回 true（本次点击应忽略）
	 */
	public static synchronized boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		// For calls at 1000, 1300 and 1600 ms, 1000 is accepted and 1300 is ignored (300 < 500)
		// without moving lastClickTime. 1600 is then accepted, being 600 after 1000. Calls are
		// synchronized on the class.
		if (hasClicked && now - lastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		hasClicked = true;
		lastClickTime = now;
		return false;
	}

	public static boolean isMobile(String str) {
		// The input is trimmed first, so " 12345 " passes. A '+', a dash or an inner space fails.
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	/**
	 * 接口返回 status 为 0 即成功；否则提示服务器的 message（有的话）并返回 false
	 */
	public static boolean isSuccess(Context context, JSONObject response) {
		if (response == null) {
			return false;
		}
		// A missing status reads as -1 and counts as failure.
		if (response.optInt("status", -1) == 0) {
			return true;
		}
		String message = response.optString("message", "");
		// A message of literally "null", which optString returns for a JSON null, is not shown.
		if (context != null && !isEmpty(message) && !"null".equals(message)) {
			Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * 退出登录：清空内存中的用户数据和登录时保存的偏好（保留已填过的账号），
	 * 并通知首页（刷新标题与网页）和我的页面（切换为未登录界面）。
	 */
	public static void logout(Context context) {
		Globe.userid = 0;
		Globe.usertoken = null;
		Globe.userModle = null;
		Globe.defaultPersonModle = null;
		Globe.setFamilyLists(null);
		Globe.signModle = null;
		Globe.isInstitutionalUser = false;
		Globe.app_type = 2;// 与 Globe 的默认值一致
		Globe.app_name = "";
		// Rights are reset to a fresh object rather than null.
		Globe.paperRights = new PaperRightsModle();
		Globe.isPaperRightsInit = false;

		SharedPrefsUtil.delValue(context, Login3Activity.Type_Login_Auto);
		SharedPrefsUtil.delValue(context, Login3Activity.Type_UserToken);
		SharedPrefsUtil.delValue(context, Login3Activity.Type_UserId);
		SharedPrefsUtil.delValue(context, Login3Activity.Type_UserType);
		SharedPrefsUtil.delValue(context, Login3Activity.Type_AppType);
		SharedPrefsUtil.delValue(context, Login3Activity.Type_AppName);

		// Globe is cleared before the broadcasts, so receivers that read it already see the
		// logged-out state.
		context.sendBroadcast(new Intent(HomeFragment.Type_Broad_ReloadWebView));
		context.sendBroadcast(new Intent(MineFragment.Type_Broad_UpdateUser));
	}
}
