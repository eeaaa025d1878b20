/*
 * Shows a store page in a WebView with a JavaScript bridge named "Android", and decides in
 * shouldOverrideUrlLoading where each followed link goes. Links off the app's own hosts go to an
 * outside viewer, login links go to Login3Activity, and fee links with payway=0 become a WeChat
 * payment request. Everything else loads in place. The start URL is the launching intent's action,
 * or else NetRestClient.Stroe_URL. mPayWX leaves the order id in Globe.redirect_Url, and
 * StoreActivity reads it after a pay broadcast. Image inputs on the page open a picker whose
 * result onActivityResult hands back to the page's pending callback.
 */
package com.belvatix.medical.doctor.news;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belvatix.medical.doctor.BaseActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.JsInterface;

import java.util.Map;

/**
 * 商品详情页
 */
public class GoodsDetailActivity extends BaseActivity {

	WebView webView;
	TextView headTitle;
	RelativeLayout backBtn;
	/**
	 * Default start URL; initView replaces it with the intent action when StoreActivity or another
	 * caller set one.
	 */
	private String web_url = NetRestClient.Stroe_URL;
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Single-URI callback from the older openFileChooser path; onActivityResult answers it first
	 * and then clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Array callback from onShowFileChooser; it is answered with null on cancel or when no data
	 * comes back.
	 */
	private ValueCallback<Uri[]> mUploadMessage5;

	/**
	 * Points at the most recently created instance, assigned in onCreate.
	 */
	public static Activity mStoreActivity;

	private static IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_webview);
		// initView runs first because the back listener reads webView, which initView assigns.
		initView();
		setBackListener();
		mStoreActivity = this;
	}

	@Override
	protected void setBackListener() {
		backBtn = (RelativeLayout) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks the web history before closing, the same rule onKeyDown applies to the
				// hardware back key.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("商城");
		headTitle.setVisibility(View.VISIBLE);
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.mTencentWebView);
		WebSettings settings = webView.getSettings();

		webView.setWebChromeClient(new WebViewChromeClient());

		settings.setUseWideViewPort(false);
		settings.setJavaScriptEnabled(true);
		// Network images stay blocked until onPageFinished clears this flag.
		settings.setBlockNetworkImage(true);
		webView.addJavascriptInterface(new JsInterface(this), "Android");

		if (getIntent().getAction() != null) {
			web_url = getIntent().getAction();
		}
		// An outside URL is handed off and this activity closes without loading anything.
		if (openOutside(this, web_url)) {
			finish();
		} else {
			webView.loadUrl(web_url);
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				// On every finished page, images are unblocked and the header shows that page's
				// title instead of the fixed text set in setBackListener.
				webView.getSettings().setBlockNetworkImage(false);
				headTitle.setText(webView.getTitle());
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("TAG", url);
				// An outside link leaves the web view, and returning true keeps WebView from
				// loading it itself.
				if (openOutside(GoodsDetailActivity.this, url)) {
					return true;
				}
				// For example, ".../confirm?id=5" is loaded as ".../confirm?id=5&from=2". The "&"
				// relies on the URL already having a query string.
				if (url.contains("confirm")) {
					view.loadUrl(url + "&from=2");
				} else if (url.contains("site/login")) {
					startActivity(new Intent(mContext, Login3Activity.class));
					finish();
				} else if (url.contains("/fee")) {// 支付(付款渠道,0微信)
					if (url.contains("payway=0")) {// 微信支付
						Map<String,String> payMap = CommonUtil.URLRequest(url);
						mPayWX(payMap);
					}
				} else {
					view.loadUrl(url);
				}
				// Always true: every link is loaded here explicitly or handed off, never left to
				// WebView's default handling.
				return true;
			}

		});
	}


	/**
	 * 别的站点的页面交给浏览器打开，不进带 Android 桥的 web view，返回 true；
	 * 本应用的页面（medapp.example 各主机，和支付后订单页的 shop.example）返回 false
	 */
	public static boolean openOutside(Activity activity, String url) {
		// A URL without a host yields null, so it is not taken as the app's own and goes to the
		// outside viewer.
		String host = Uri.parse(url).getHost();
		// The suffix includes its leading dot, so only subdomains of that domain match, not the
		// bare domain. The second host must match exactly.
		if (host != null && (host.endsWith(".medapp.example") || host.equals("shop.example"))) {
			return false;
		}
		// When no app can view the URL, the error is only logged, and the method still returns
		// true.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 微信支付的处理
	 */
	private void mPayWX(Map<String,String> payMap) {
		// A new API handle is created for each payment and kept in the static field.
		api = WXAPIFactory.createWXAPI(mContext, null);
		PayReq req = new PayReq();
		req.appId = payMap.get("appid");
		req.partnerId = payMap.get("partnerid");
		req.prepayId = payMap.get("prepayid");
		req.nonceStr = payMap.get("noncestr");
		req.timeStamp = payMap.get("timestamp");
		// Package value and extData are fixed here; the other fields are read from the fee URL's
		// parameters.
		req.packageValue = "Sign=WXPay";
		req.sign = payMap.get("sign");
		req.extData = "appdata";
		api.registerApp("YOUR_WECHAT_APP_ID");
		api.sendReq(req);

		// Saved after sending, so that StoreActivity's pay broadcast handler can load this order's
		// page.
		Globe.redirect_Url = payMap.get("oid");
	}


	private class WebViewChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			mUploadMessage = uploadMsg;
			Intent i = new Intent(
					Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"),
					FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
									String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
										 ValueCallback<Uri[]> filePathCallback,
										 FileChooserParams fileChooserParams) {
			mUploadMessage5 = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			// Returning true promises the callback will be answered later, which onActivityResult
			// does, even with null.
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (mUploadMessage != null) {
				// Null is passed when the user cancelled or no data came back. The early return
				// leaves the array callback untouched.
				mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
				mUploadMessage = null;
				return;
			}
			if (null == mUploadMessage5) {
				return;
			}
			Uri result = null;
			if (resultCode == RESULT_CANCELED && mUploadMessage5 != null) {
				mUploadMessage5.onReceiveValue(null);
				mUploadMessage5 = null;
				return;
			}

			if (null == data) {
				mUploadMessage5.onReceiveValue(null);
				mUploadMessage5 = null;
				return;
			}
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}
			// The one picked URI is wrapped in a one-element array; when no URI came back the page
			// gets null.
			mUploadMessage5.onReceiveValue(result == null ? null : new Uri[]{result});
			mUploadMessage5 = null;
		}
	}
}
