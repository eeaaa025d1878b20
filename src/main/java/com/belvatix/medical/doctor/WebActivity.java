/*
 * onCreate builds the header, sets up the WebView and registers webReceiver, in that order; the
 * header step uses BaseActivity's helpers, so the layout must contain their view ids. File uploads
 * meet at one point: onShowFileChooser stores the page's callback, and a gallery or camera result
 * in onActivityResult, or the system photo picker, passes an image to receiveFile, which answers
 * the callback once and clears it. A scan result instead reloads the page at a scan URL that
 * carries the bar code. onDestroy unregisters the receiver, cancels any pending chooser and
 * destroys the WebView.
 */
package com.belvatix.medical.doctor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.Lifecycle;

import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CreateBmpFactory;
import com.belvatix.medical.utils.JsInterface;

/**
 * 通用网页：intent 的 action 为网址，extra "hide_head" 为 "yes" 时隐藏标题栏，extra "title" 为标题。
 * 页面通过 JsInterface（"Android"）调用原生功能；选择或拍摄的图片通过文件选择回调交给页面。
 */
public class WebActivity extends BaseActivity {

	/**
	 * Both actions are handled by webReceiver, and every open WebActivity registers for both.
	 */
	public static String Type_web_logout = "Type_web_logout";// 网页退出登录，关闭网页
	public static String Type_select_pic = "Type_select_pic";// 网页选择相册（Android 14 及以上用系统照片选择器）

	WebView webView;
	private CreateBmpFactory mCreateBmpFactory;
	/**
	 * Holds at most one pending callback. The page must receive exactly one answer per chooser,
	 * which receiveFile guarantees by clearing the field.
	 */
	private ValueCallback<Uri[]> mUploadMessage5;// 页面文件选择回调

	// 系统照片选择器，须在 activity 启动前注册
	private final ActivityResultLauncher<PickVisualMediaRequest> pickMedia = registerForActivityResult(
			new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
				@Override
				public void onActivityResult(Uri uri) {
					// A null uri means the picker was cancelled, and receiveFile passes that null
					// on to the page.
					receiveFile(uri);
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		initHead();
		initWebView();
		initBroad();
		setTranslucentStatus(mContext);
	}

	private void initHead() {
		Intent intent = getIntent();
		// Any value other than "yes", or no value at all, keeps the header.
		if ("yes".equals(intent.getStringExtra("hide_head"))) {
			findViewById(R.id.web_head).setVisibility(View.GONE);
		}
		setBackListener();
		// Read as a CharSequence so both plain and styled extras work. With no title, the page's
		// own title fills in later through onReceivedTitle.
		CharSequence title = intent.getCharSequenceExtra("title");
		if (title != null) {
			setHeadTitle(title.toString());
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is required for the page to call the bridge; DOM and database storage let the
		// page keep local data.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);

		mCreateBmpFactory = new CreateBmpFactory(this);
		// The bridge shares mCreateBmpFactory, which onActivityResult later asks for the camera
		// photo's uri.
		webView.addJavascriptInterface(new JsInterface(this, mCreateBmpFactory), "Android");
		webView.setWebChromeClient(new WebViewChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https links itself; every other
				// scheme goes to the system and is never loaded here.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				// tel:、weixin: 等交给系统处理
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// With no app for the scheme, the link is dropped; true is still returned so
					// the WebView does not try to load it.
					e.printStackTrace();
				}
				return true;
			}
		});

		// The url arrives as the intent's action and is trimmed; with no action the page stays
		// blank.
		String url = getIntent().getAction();
		if (url != null) {
			webView.loadUrl(url.trim());
		}
	}

	/**
	 * 选择文件：保存页面的回调，图片由页面的 selectcamera/selectphoto 命令拍摄或选择后交给它
	 */
	private class WebViewChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// 没有传标题时显示网页标题
			if (getIntent().getCharSequenceExtra("title") == null && title != null) {
				// A title passed in the intent always wins. The page title fills in only when none
				// was passed, and it is updated on every later title the page reports.
				setHeadTitle(title);
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// 上一次的回调未返回时先结束它，否则页面不再响应选择
			receiveFile(null);
			// Returning true tells the WebView the app will answer the callback, which happens
			// later through receiveFile.
			mUploadMessage5 = filePathCallback;
			return true;
		}
	}

	/**
	 * 把图片交给页面的文件选择回调，uri 为 null 表示取消
	 */
	private void receiveFile(Uri uri) {
		if (mUploadMessage5 == null)
			return;
		// Wraps a single uri in a one-element array, while null reports a cancel. Clearing the
		// field afterwards makes any second call do nothing.
		mUploadMessage5.onReceiveValue(uri == null ? null : new Uri[]{uri});
		mUploadMessage5 = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == Globe.REQUEST_SCAN_HUAWEI) {// 扫码检测
			if (resultCode == RESULT_OK && data != null) {
				String barCode = data.getStringExtra("barCode");
				// Reloads this WebView at the scan page, with the shared request parameters and
				// the bar code appended as-is. A failed or cancelled scan leaves the page
				// unchanged.
				webView.loadUrl(NetRestClient.webCameraScanUrl + Globe.GetGeneralRequestParams() + "&barCode=" + barCode);
			}
		} else if (requestCode == Globe.REQUEST_SELECT_PHOTO) {// 相册
			// A failed or empty result still answers the callback with null, so the page can
			// choose again.
			receiveFile(resultCode == RESULT_OK && data != null ? data.getData() : null);
		} else if (requestCode == CreateBmpFactory.REQUEST_CAMERA) {// 拍照
			Uri uri = null;
			if (resultCode == RESULT_OK) {
				// The factory's uri is tried first; the intent's data is used only when the
				// factory has none.
				uri = mCreateBmpFactory.getCameraUri();
				if (uri == null && data != null)
					uri = data.getData();
			}
			receiveFile(uri);
		}
	}

	private final BroadcastReceiver webReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Type_web_logout.equals(action)) {
				// Logout closes every WebActivity that receives the broadcast, not only the one in
				// front.
				finish();
			} else if (Type_select_pic.equals(action)) {
				// 只由前台的网页打开选择器（多个网页都会收到广播）
				if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
					return;
				// Only images are offered. The pick comes back through the pickMedia callback into
				// receiveFile.
				pickMedia.launch(new PickVisualMediaRequest.Builder()
						.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
						.build());
			}
		}
	};

	private void initBroad() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Type_web_logout);
		filter.addAction(Type_select_pic);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED limits these actions to broadcasts sent from within this app.
			registerReceiver(webReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(webReceiver, filter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves the activity only when there is no
		// history left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops logout or picker broadcasts from reaching a closing activity.
		// Any pending chooser is then answered with null before the WebView is destroyed.
		unregisterReceiver(webReceiver);
		receiveFile(null);
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}
}
