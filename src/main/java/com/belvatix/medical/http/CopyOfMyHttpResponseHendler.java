/*
 * Sends failures to the log only, with no toast. The JSON and String forms of onFailure all end in
 * Log.e, tagged with the calling page's class name. handleMessage reroutes failures that have no
 * response body to the String form, so callers can override that one method.
 */
package com.belvatix.medical.http;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.belvatix.medical.utils.NetUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MyHttpResponseHendler 的副本，用于自己处理失败的调用方（如检测结果上传失败时弹出重传对话框）：
 * 失败只记日志，不提示；没有任何回复的失败（无网络、连接被拒）交给调用方写的 String 形式。
 */
public class CopyOfMyHttpResponseHendler extends JsonHttpResponseHandler {
	private final String tag;

	public CopyOfMyHttpResponseHendler(Context context) {
		super();
		// 日志标签用调用页面的类名
		tag = context != null ? context.getClass().getSimpleName() : "HttpResponse";
		NetUtils.setContext(context);
	}

	/**
	 * loopj 把没有回复的失败交给 JSON 形式（回复为 null）；这里改交 String 形式（日志不收 null，文字用异常）
	 */
	@Override
	protected void handleMessage(Message message) {
		// For a failure message, loopj's obj array holds the status code, headers, response body
		// and throwable, in that order.
		Object[] failure = message.what == FAILURE_MESSAGE ? (Object[]) message.obj : null;
		// Only body-less failures, such as no network or a refused connection, are taken over
		// here. Start, success, finish and failures with a body go through the library's normal
		// dispatch.
		if (failure != null && failure[2] == null) {
			Throwable throwable = (Throwable) failure[3];
			// The throwable's text takes the place of the missing body. For example, a refused
			// connection logs the exception's description instead of "null".
			onFailure((Integer) failure[0], (Header[]) failure[1], String.valueOf(throwable), throwable);
		} else {
			super.handleMessage(message);
		}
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
