/*
 * Base handler for JSON requests. Every onFailure form logs the status and body under one fixed
 * tag and then calls showFailure, which shows a single network-error toast. Success is left to the
 * library's default until a caller overrides onSuccess.
 */
package com.belvatix.medical.http;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvatix.medical.utils.NetUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用 JSON 回调：请求失败（网络错误、非 JSON 返回）时提示网络异常。
 * 成功的处理由调用方重写 onSuccess。
 */
public class MyHttpResponseHendler extends JsonHttpResponseHandler {
	protected static final String TAG = "HttpResponse";
	/**
	 * Protected so that subclasses such as MyLoadHttpResponseHendler can open screens with it. It
	 * may be null, in which case only the toast is skipped and logging still happens.
	 */
	protected final Context mContext;

	public MyHttpResponseHendler(Context context) {
		super();
		mContext = context;
		NetUtils.setContext(context);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		Log.e(TAG, "onFailure " + statusCode + " " + errorResponse, throwable);
		showFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		Log.e(TAG, "onFailure " + statusCode + " " + errorResponse, throwable);
		showFailure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.e(TAG, "onFailure " + statusCode + " " + responseString, throwable);
		showFailure();
	}

	/**
	 * 失败提示：“网络异常，请稍后重试”
	 */
	protected void showFailure() {
		// The application context is used so the toast does not depend on the requesting activity
		// still being alive.
		if (mContext != null) {
			Toast.makeText(mContext.getApplicationContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
