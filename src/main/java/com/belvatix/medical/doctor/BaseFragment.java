package com.belvatix.medical.doctor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 页面碎片基类：图片加载配置、分页url、沉浸式状态栏
 */
public class BaseFragment extends Fragment {

	protected DisplayImageOptions options; // 缓存配置信息
	protected ImageLoader mImageLoader;

	/**
	 * url加条件，与 BaseActivity.buildUrl 相同
	 * */
	public static String buildUrl(int pageNumber, String url) {
		return BaseActivity.buildUrl(pageNumber, url);
	}

	/**
	 * 透明状态栏，与 BaseActivity.setTranslucentStatus 相同，作用于所在的 activity
	 * */
	public void setTranslucentStatus(Activity activity) {
		if (activity == null) return;

		Window window = activity.getWindow();
		if (window == null) return;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) { // 适用于 API < 35 (Android 15)
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (activity instanceof ComponentActivity) { // Android 15 及以上，使用系统方式启用边缘到边缘模式
			EdgeToEdge.enable((ComponentActivity) activity);
		}
	}
}
