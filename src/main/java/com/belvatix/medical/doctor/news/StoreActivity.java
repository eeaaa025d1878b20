/*
 * Hosts the store home page in a WebView with the "Android" JavaScript bridge. It loads the intent
 * action URL, or the logged-in store URL with the user token and platform=2, or else the default
 * store URL. Links to the store index reload the store URL in place. Any other URL that differs
 * from the store URL opens GoodsDetailActivity with that URL as its action. A receiver registered
 * in onCreate and removed in onDestroy reacts to two broadcasts. "store_pay" loads the order page
 * for the id that GoodsDetailActivity put in Globe.redirect_Url, and "store_logout" clears the
 * cache and reloads the store.
 */
package com.belvatix.medical.doctor.news;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.belvatix.medical.doctor.BaseActivity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.JsInterface;

/**
 * 商城页
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener {

	WebView webView;
	private String web_url = NetRestClient.Stroe_URL;
	/**
	 * Holds the last URL passed to shouldOverrideUrlLoading.
	 */
	private String errUrl = "";

	private static IWXAPI api;

	/**
	 * Action strings the receiver listens for; senders must use exactly these values.
	 */
	public static String Type_Broad_Pay = "store_pay";
	public static String Type_Broad_Logout = "store_logout";
	updateResult resultCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		setBackListener();
		setHeadTitle("商城");
		initView();
		// The receiver loads pages into webView, so it is registered only after initView assigns
		// webView.
		initBroad();
		setTranslucentStatus(mContext);
	}

	private void initView() {
		webView = (WebView)findViewById(R.id.mTencentWebView);
		WebSettings settings = webView.getSettings();

		settings.setUseWideViewPort(false);
		settings.setJavaScriptEnabled(true);
		settings.setBlockNetworkImage(true);
		// 为了使h5页面能与java代码交流的时候使用
		webView.addJavascriptInterface(new JsInterface(this), "Android");

		if (getIntent().getAction() != null) {
			web_url = getIntent().getAction();
		} else if (Globe.usertoken != null && !Globe.usertoken.equals("")) {
			// For a token "abc" this gives Stroe_IsLoging_URL + "?token=abc&platform=2". An intent
			// action still takes precedence over the token.
			web_url = NetRestClient.Stroe_IsLoging_URL + "?token=" + Globe.usertoken
					+ "&platform=2";
		}
		webView.loadUrl(web_url);
		// 商城页里的 http 图片照常混合加载，http 脚本等主动内容不加载（兼容模式）
		try {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				webView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the view again at each page start, since onReceivedError may have hidden
				// it.
				webView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			// 在访问网络出错的时候，关闭网页
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Only these three network errors blank and hide the page; other error codes leave
				// it as it is.
				if (errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT) {
					view.loadUrl("about:blank");
					webView.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("TAG", url);
				errUrl = url;
				webView.setVisibility(View.VISIBLE);

				// 商城首页的时候不需要新的界面加载，就直接在当前页面加载路径就行了
				if (url.contains("shop/site/index")) {
					view.loadUrl(NetRestClient.Stroe_URL);
				} else if (!url.equals(NetRestClient.Stroe_URL)) {
					// The store page stays where it is while each other URL opens in its own
					// GoodsDetailActivity.
					Intent intent = new Intent(mContext, GoodsDetailActivity.class);
					intent.setAction(url);
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			/**
			 * https证书错误时取消加载
			 */
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// On a certificate error the load is cancelled and never proceeds.
				handler.cancel();
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 注册广播接收
	 */
	private void initBroad(){
		resultCast = new updateResult();
		// 创建广播监听,广播消息类型
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Type_Broad_Pay);
		intentFilter.addAction(Type_Broad_Logout);
		// 注册广播，动态
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // 兼容高版本，设置flag（接收来自app以外的广播信息）
			// From Android 13 on, this call takes an explicit exported flag; older versions use
			// the two-argument form without one.
			mContext.registerReceiver(resultCast, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			mContext.registerReceiver(resultCast, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// resultCast is non-null once initBroad has run, so unregistering matches the registration
		// made in onCreate.
		if (resultCast != null){
			unregisterReceiver(resultCast);
		}
	}

	// 接收到广播后，操作UI。
	class updateResult extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Type_Broad_Pay.equals(action)) {
				// With redirect_Url "123" and token "t", the order page loads with
				// oid=123&token=t. If no payment has stored an id, the string "null" is used
				// instead.
				String reloadUrl = "https://shop.example/shop/site/order?oid=" + Globe.redirect_Url + "&token=" + Globe.usertoken;
				Log.e("TAG", "oid=" + Globe.redirect_Url);
				webView.loadUrl(reloadUrl);
			} else if (Type_Broad_Logout.equals(action)) {
				// Clearing includes disk files, so pages cached while logged in are not reused for
				// the reloaded store.
				webView.clearCache(true);
				webView.loadUrl(NetRestClient.Stroe_URL);
			}
		}

	}
}
