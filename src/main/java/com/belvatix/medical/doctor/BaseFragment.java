/*
 * Fragment base that reuses BaseActivity's helpers. buildUrl follows the same paging URL rule, and
 * setTranslucentStatus acts only when the host is a BaseActivity, doing nothing for null or any
 * other activity.
 */
package com.belvatix.medical.doctor;

import android.app.Activity;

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
	 * 透明状态栏：交给所在的 BaseActivity 处理
	 * */
	public void setTranslucentStatus(Activity activity) {
		if (activity instanceof BaseActivity)
			((BaseActivity) activity).setTranslucentStatus(activity);
	}
}
