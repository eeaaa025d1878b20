/*
 * Covers the shop, goods, banner and upgrade web screens. It checks which URL each loads, how
 * their WebViewClient handles links and pay URLs, back navigation and file chooser results, and
 * how CommonUtil.URLRequest parses queries. Pages are opened with the URL as the intent action,
 * and links are followed by calling shouldOverrideUrlLoading directly, as a tap would. Results are
 * read back from the shadow WebView's last loaded URL and from the activity's started intents.
 * Globe.usertoken and Globe.redirect_Url are the shared state the store builds its URLs from.
 */
package com.belvatix.medical.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belvatix.medical.AppTest;
import com.belvatix.medical.doctor.BannerActivity;
import com.belvatix.medical.doctor.BannerWebActivity;
import com.belvatix.medical.doctor.FixActivity;
import com.belvatix.medical.doctor.Login3Activity;
import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.doctor.news.GoodsDetailActivity;
import com.belvatix.medical.doctor.news.StoreActivity;
import com.belvatix.medical.doctor.wxapi.WXPayEntryActivity;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.modle.Globe;
import com.belvatix.medical.utils.CommonUtil;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

/** The shop and banner pages, the upgrade page, and the pay links they catch. */
public class StorePagesTest extends AppTest {
	/**
	 * Base of every shop link in these tests.
	 */
	static final String SHOP = "https://h5.medapp.example/shop/";
	/**
	 * payway=0 followed by the pay fields and oid, eight parameters in all; sign is
	 * percent-encoded and must come out as "a=b".
	 */
	static final String PAY = SHOP + "order/fee?payway=0&appid=wx1&partnerid=p1&prepayid=pp1&noncestr=n1"
			+ "&timestamp=1700000000&sign=a%3Db&oid=order-7";

	static <T extends Activity> T open(Class<T> type, String url) {
		// The page URL travels as the intent action.
		return Robolectric.buildActivity(type, new Intent().setAction(url)).setup().get();
	}

	/** The page asking to go to url, as a tapped link does. */
	static boolean follow(Activity activity, String url) {
		WebView view = Web.webView(activity);
		// True means the page handled the link itself; false lets the WebView load it.
		return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	static String loaded(Activity activity) {
		// Null while the page has loaded nothing.
		return shadowOf(Web.webView(activity)).getLastLoadedUrl();
	}

	static String started(Activity activity) {
		// Consumes one started intent per call, so two calls check two successive starts.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void storeLoadsShopAndOpensGoodsInDetailPage() {
		// Without a token the store loads the plain shop URL.
		assertEquals(NetRestClient.Stroe_URL, loaded(Robolectric.buildActivity(StoreActivity.class).setup().get()));
		Globe.usertoken = "tok";
		// A second StoreActivity is built because the token is read when the page is created.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		assertEquals(NetRestClient.Stroe_IsLoging_URL + "?token=tok&platform=2", loaded(store));
		// http pictures still load in the https shop, http scripts do not
		assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, Web.webView(store).getSettings().getMixedContentMode());

		// An index link is taken over and answered by reloading the shop URL, so its query is
		// dropped.
		assertTrue(follow(store, SHOP + "site/index?x=1"));
		assertEquals(NetRestClient.Stroe_URL, loaded(store));
		// Goods links open a separate GoodsDetailActivity with the link as its action, so the
		// store stays where it was.
		assertTrue(follow(store, SHOP + "goods/view?id=5"));
		Intent goods = shadowOf(store).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(SHOP + "goods/view?id=5", goods.getAction());
	}

	@Test
	public void weChatPayResultOrLogoutReloadsStore() {
		// The store is opened before the token and order are set, so the reload checked below must
		// come from the pay result, not from creation.
		StoreActivity store = open(StoreActivity.class, SHOP + "cart");
		Globe.usertoken = "tok";
		Globe.redirect_Url = "order-7";
		// WeChat starts the pay entry with its PayResp, as the open SDK writes and checks it
		Bundle resp = new Bundle();
		new PayResp().toBundle(resp);
		Intent wx = new Intent().putExtras(resp).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_sdkVersion", 1)
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(null, 1, "com.tencent.mm"));
		// The pay entry must finish, and the open store must load the order page built from
		// redirect_Url and usertoken.
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get();
		Web.idle();
		assertTrue(entry.isFinishing());
		assertEquals("https://shop.example/shop/site/order?oid=order-7&token=tok", loaded(store));

		// Broadcasts are delivered on the main looper, hence the idle before checking.
		store.sendBroadcast(new Intent(StoreActivity.Type_Broad_Logout));
		Web.idle();
		assertTrue(shadowOf(Web.webView(store)).wasClearCacheCalled());
		assertEquals(NetRestClient.Stroe_URL, loaded(store));
	}

	@Test
	public void shopPagesSendWeChatPayAndRedirectToLogin() {
		// The three shop pages share the same link rules, and each run starts with a fresh
		// redirect_Url.
		for (Class<? extends Activity> type : List.of(GoodsDetailActivity.class, BannerActivity.class, BannerWebActivity.class)) {
			Globe.redirect_Url = "";
			Activity page = open(type, SHOP + "goods/view?id=5");
			assertEquals(SHOP + "goods/view?id=5", loaded(page));
			// A payway=0 link is handled by the page, which stores its oid.
			assertTrue(follow(page, PAY));
			assertEquals(type.getSimpleName(), "order-7", Globe.redirect_Url);
			// A payway=1 link is handled too but leaves redirect_Url unchanged.
			assertTrue(follow(page, SHOP + "order/fee?payway=1&oid=order-8"));
			assertEquals("order-7", Globe.redirect_Url);
			// a link to another site opens in the browser, not in this page that holds the bridge
			assertTrue(follow(page, "https://www.example.org/news"));
			assertEquals(type.getSimpleName(), SHOP + "goods/view?id=5", loaded(page));
			assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

			// Even with back history, the login link starts Login3Activity once and finishes the
			// page.
			shadowOf(Web.webView(page)).setCanGoBack(true);
			assertTrue(follow(page, SHOP + "site/login?back=1"));
			assertEquals(type.getSimpleName(), Login3Activity.class.getName(), started(page));
			// Null on the second call shows that only one activity was started.
			assertNull(type.getSimpleName(), started(page));
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void goodsDetailMarksConfirmAndGoesBack() {
		GoodsDetailActivity page = open(GoodsDetailActivity.class, SHOP + "goods/view?id=5");
		// A confirm link is reloaded with &from=2 appended.
		assertTrue(follow(page, SHOP + "order/confirm?id=5"));
		assertEquals(SHOP + "order/confirm?id=5&from=2", loaded(page));
		assertTrue(follow(page, SHOP + "goods/view?id=6"));
		assertEquals(SHOP + "goods/view?id=6", loaded(page));
		// Opened on a foreign URL, the detail page loads nothing, hands the URL to the system and
		// finishes.
		GoodsDetailActivity away = open(GoodsDetailActivity.class, "https://www.example.org/news");
		assertNull(loaded(away));
		assertEquals(Intent.ACTION_VIEW, shadowOf(away).getNextStartedActivity().getAction());
		assertTrue(away.isFinishing());

		ShadowWebView web = shadowOf(Web.webView(page));
		web.setCanGoBack(true);
		// The back key and the back button both go back while history exists, giving two goBack
		// calls while the page stays open.
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		page.findViewById(R.id.back_btn).performClick();
		assertEquals(2, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
		// With no history left, the back button closes the page.
		web.setCanGoBack(false);
		page.findViewById(R.id.back_btn).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void bannerPagesGoBackThenHome() {
		BannerActivity banner = open(BannerActivity.class, SHOP + "vip");
		ShadowWebView web = shadowOf(Web.webView(banner));
		web.setCanGoBack(true);
		banner.findViewById(R.id.back_btn).performClick();
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		// With nothing to go back to, the banner page opens the main screen before finishing.
		banner.findViewById(R.id.back_btn).performClick();
		assertEquals(BottomMainActivity.class.getName(), started(banner));
		assertTrue(banner.isFinishing());

		BannerWebActivity ad = open(BannerWebActivity.class, SHOP + "ad");
		// BannerWebActivity lets the WebView load shop links itself.
		assertFalse(follow(ad, SHOP + "ad/2"));
		web = shadowOf(Web.webView(ad));
		web.setCanGoBack(true);
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BottomMainActivity.class.getName(), started(ad));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void shopPagesHandFileChooserResults() {
		Uri picked = Uri.parse("content://media/external/images/media/9");
		for (Class<? extends Activity> type : List.of(GoodsDetailActivity.class, BannerActivity.class, BannerWebActivity.class)) {
			// Each page type is checked with a picked file and then with a cancel.
			Activity page = open(type, SHOP + "comment");
			ShadowActivity shadow = shadowOf(page);
			Web.Chooser chooser = Web.showChooser(page);
			Intent pick = shadow.getNextStartedActivityForResult().intent;
			// RESULT_OK with data hands exactly that Uri to the chooser callback.
			shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
			assertArrayEquals(type.getSimpleName(), new Uri[]{picked}, chooser.value);

			chooser = Web.showChooser(page);
			// A cancel must still answer the callback, with null.
			shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
			assertTrue(chooser.called);
			assertNull(chooser.value);
		}
	}

	@Test
	public void fixPageLoadsUpgradeNotice() {
		FixActivity fix = Robolectric.buildActivity(FixActivity.class).setup().get();
		assertEquals(NetRestClient.FixUrl, shadowOf((WebView) fix.findViewById(R.id.fixsWebview)).getLastLoadedUrl());
	}

	@Test
	public void urlRequestReadsDecodedQuery() {
		// The #top fragment is cut before parsing, which is why oid reads "order-7" and there are
		// exactly eight keys.
		Map<String, String> pay = CommonUtil.URLRequest(PAY + "#top");
		assertEquals("0", pay.get("payway"));
		assertEquals("a=b", pay.get("sign"));
		assertEquals("order-7", pay.get("oid"));
		assertEquals(8, pay.size());

		// An empty pair from "&&" is skipped, and "flag" without "=" maps to an empty value. "=v"
		// with no key is dropped, and a malformed escape leaves b's whole value undecoded. c
		// splits only at its first "=".
		Map<String, String> odd = CommonUtil.URLRequest("https://x/fee?a=1&&flag&=v&b=%E4%B8%AD%ZZ&c=x=y");
		assertEquals("", odd.get("flag"));
		assertFalse(odd.containsKey(""));
		assertEquals("%E4%B8%AD%ZZ", odd.get("b"));
		assertEquals("x=y", odd.get("c"));
		// A URL without a query and a null URL both give an empty map rather than null or an
		// exception.
		assertTrue(CommonUtil.URLRequest("https://x/fee").isEmpty());
		assertTrue(CommonUtil.URLRequest(null).isEmpty());
	}
}
