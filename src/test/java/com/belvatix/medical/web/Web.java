package com.belvatix.medical.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.WebActivity;
import com.belvatix.medical.utils.JsInterface;

import org.robolectric.Robolectric;

/** Shared steps of the web tests: open a page, reach its WebView and bridge, play the page's file input. */
final class Web {
	static WebActivity open(Intent intent) {
		return Robolectric.buildActivity(WebActivity.class, intent.setAction(WebActivityTest.URL)).setup().get();
	}

	static WebView webView(Activity activity) {
		WebView view = activity.findViewById(R.id.webview);
		return view != null ? view : activity.findViewById(R.id.mTencentWebView);
	}

	/** The object the page reaches as window.Android. */
	static JsInterface bridge(Activity activity) {
		return (JsInterface) shadowOf(webView(activity)).getJavascriptInterface("Android");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The page's &lt;input type=file&gt; asking for a file; the callback keeps what it is given. */
	static Chooser showChooser(Activity activity) {
		Chooser chooser = new Chooser();
		WebView view = webView(activity);
		shadowOf(view).getWebChromeClient().onShowFileChooser(view, chooser, null);
		return chooser;
	}

	static class Chooser implements ValueCallback<Uri[]> {
		boolean called;
		Uri[] value;

		@Override
		public void onReceiveValue(Uri[] value) {
			called = true;
			this.value = value;
		}
	}
}
