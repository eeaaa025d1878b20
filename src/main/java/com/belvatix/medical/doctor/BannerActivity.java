/*
 * Shows a web page, whose URL arrives as the starting Intent's action string, in a WebView with
 * JavaScript and a JsInterface bridge named "Android". Its WebViewClient routes each navigation.
 * GoodsDetailActivity.openOutside gets the first chance. Login URLs open Login3Activity and close
 * this screen. "/fee" URLs with payway=0 start a WeChat payment built from the URL's query.
 * Everything else loads in place. The back button and finish() both step back through web history
 * and leave only when none remains. A pending file-chooser callback waits in a field until
 * onActivityResult fulfils and clears it.
 */
package com.belvatix.medical.doctor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.doctor.news.GoodsDetailActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.belvatix.medical.utils.JsInterface;

import java.util.Map;

/**
 * 
 * @ClassName:BannerActivity
 * @Description:会员商城
 */
public class BannerActivity extends BaseActivity {
	WebView webView;
	private static IWXAPI api = null;
	/**
	 * Replaced in initView by the Intent's action before anything is loaded.
	 */
	private String web_url = NetRestClient.Stroe_URL;
	RelativeLayout backBtn;
	/**
	 * Assigned in setBackListener and filled with the page title by onPageFinished.
	 */
	TextView headTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tencent_webview);
		initView();
		setBackListener();
		setTranslucentStatus(mContext);
	}

	@Override
	protected void setBackListener() {
		backBtn = (RelativeLayout) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks web history first. For example, after following two links, two taps return
				// to the first page. A third tap calls finish(), which finds no history and opens
				// BottomMainActivity.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		webView = (WebView) findViewById(R.id.mTencentWebView);
		WebSettings webSettings = webView.getSettings();
		webView.setWebChromeClient(new WebViewChromeClient());
		webSettings.setUseWideViewPort(false);
		webSettings.setJavaScriptEnabled(true);
		// Network images stay blocked while the first page loads. onPageFinished lifts the block,
		// and nothing sets it again for later pages.
		webSettings.setBlockNetworkImage(true);
		webView.addJavascriptInterface(new JsInterface(this), "Android");
		Intent intent = getIntent();
		web_url = intent.getAction();
		webView.loadUrl(web_url);
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				headTitle.setText(webView.getTitle());
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("TAG", url);
				if (GoodsDetailActivity.openOutside(BannerActivity.this, url)) {
					return true;
				}
				// Login is tested before "/fee", so a URL containing both goes to the login
				// screen.
				if (url.contains("site/login")) {
					startActivity(new Intent(mContext, Login3Activity.class));
					BannerActivity.super.finish();// 不走本类的 finish：它会返回上一页或再打开首页，盖住登录页
				} else if (url.contains("/fee")) {
					// A "/fee" URL without payway=0 is still consumed by the return true below, so
					// nothing loads.
					if (url.contains("payway=0")) {
						mPayWX(CommonUtil.URLRequest(url));
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	/**
	 * 微信支付
	 * 
	 * @param queryMap
	 */
	private void mPayWX(Map<String, String> queryMap) {
		// A new IWXAPI is created and registered into the static field on every payment. PayReq
		// fields come from the map's appid, partnerid, prepayid, noncestr, timestamp and sign, and
		// an absent key leaves its field null. The oid value is stored in Globe.redirect_Url after
		// sendReq.
		api = WXAPIFactory.createWXAPI(mContext, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		PayReq req = new PayReq();
		req.appId = queryMap.get("appid");
		req.partnerId = queryMap.get("partnerid");
		req.prepayId = queryMap.get("prepayid");
		req.nonceStr = queryMap.get("noncestr");
		req.timeStamp = queryMap.get("timestamp");
		req.packageValue = "Sign=WXPay";
		req.sign = queryMap.get("sign");
		req.extData = "appdata"; // optional
		api.sendReq(req);
		Globe.redirect_Url = queryMap.get("oid");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.destroy();
		}
	}

	@Override
	public void finish() {
		// Every caller of finish(), the back button included, gets this history-first behaviour,
		// so a call here does not always close the activity. With no history it opens
		// BottomMainActivity and then really finishes.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			startActivity(new Intent(mContext, BottomMainActivity.class));
			super.finish();
		}
	}

	/**
	 * One request code serves both chooser paths, and onActivityResult tells them apart by which
	 * callback field is non-null.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadMessage5;

	/**
	 * 选择文件
	 * 
	 * @ClassName:WebViewChromeClient
	 */
	private class WebViewChromeClient extends WebChromeClient {

		public void openFileChooser(ValueCallback<Uri> valueCallback) {
			mUploadMessage = valueCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
			openFileChooser(valueCallback);
		}

		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
			openFileChooser(valueCallback);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			mUploadMessage5 = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
			return true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FILECHOOSER_RESULTCODE) {
			// The single-Uri callback is checked first. It gets a Uri only for RESULT_OK with
			// data, otherwise null.
			if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
				mUploadMessage = null;
				return;
			}
			if (null == mUploadMessage5)
				return;
			Uri result = null;
			if (resultCode == RESULT_CANCELED && mUploadMessage5 != null) {
				mUploadMessage5.onReceiveValue(null);
				mUploadMessage5 = null;
				return;
			}
			if (data == null) {
				mUploadMessage5.onReceiveValue(null);
				mUploadMessage5 = null;
				return;
			}
			if (data != null) {
				if (resultCode == RESULT_OK) {
					result = data == null ? null : data.getData();
				}
			}
			// RESULT_OK with a picked Uri gives a one-element array. A cancel, missing data, or
			// another result code gives null. Clearing the field lets the next chooser start
			// fresh.
			mUploadMessage5.onReceiveValue(result == null ? null : new Uri[] { result });
			mUploadMessage5 = null;
		}
	}
}
