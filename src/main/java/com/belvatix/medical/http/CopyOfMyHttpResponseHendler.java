package com.belvatix.medical.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvatix.medical.utils.NetUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MyHttpResponseHendler 的副本，用于自己处理失败的调用方（如检测结果上传失败时弹出重传对话框）：
 * 失败只记日志，不提示。
 */
public class CopyOfMyHttpResponseHendler extends JsonHttpResponseHandler {
	private final String tag;

	public CopyOfMyHttpResponseHendler(Context context) {
		super();
		// 日志标签用调用页面的类名
		tag = context != null ? context.getClass().getSimpleName() : "HttpResponse";
		NetUtils.setContext(context);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		Log.e(tag, "onFailure " + statusCode + " " + errorResponse, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
		Log.e(tag, "onFailure " + statusCode + " " + errorResponse, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Log.e(tag, "onFailure " + statusCode + " " + responseString, throwable);
	}
}
