/*
 * Shared base for the app's screens. onCreate stores the activity in mContext and registers
 * finishReceiver for the ACTIVITY_FINISH broadcast, and onDestroy unregisters it, so subclasses
 * must call through to both. Any screen can close others by calling finishActivity with a list of
 * tags; each receiver compares that list with its own activity_fla and finishes on a match. The
 * class also provides header helpers bound to fixed view ids, toasts, paging URLs, popup setup and
 * a loading screen that runs as a separate activity. finish() hides the soft keyboard and plays a
 * slide transition, while finish(false) skips both and fades instead.
 */
package com.belvatix.medical.doctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvatix.medical.http.NetRestClient;
import com.belvatix.medical.utils.CommonUtil;

public class BaseActivity extends AppCompatActivity {
	/**
	 * Tag compared with the names in a finish broadcast. Every subclass gets this same default
	 * unless it calls setActivity_fla, so any subclass that keeps it is closed by a broadcast
	 * naming "BaseActivity".
	 */
	protected String activity_fla = "BaseActivity";
	LayoutInflater mInflater;
	/**
	 * Set to this in onCreate and null before then, so showToast and the dismiss listener in
	 * ShowPopWindow depend on onCreate having run.
	 */
	protected Activity mContext;

	protected DisplayImageOptions options; // 缓存配置信息
	protected ImageLoader mImageLoader;

	/**
	 * Extra key of the string array of tags carried by the ACTIVITY_FINISH broadcast.
	 */
	public static final String ACTIVITY_FLA = "activityFla";

	// 按下返回键时关闭对话框
	private final DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acting only on ACTION_DOWN handles each back press once. Returning false does not
			// consume the key, so the dialog's default handling still runs.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				dialog.dismiss();
			}
			return false;
		}
	};

	public String getActivity_fla() {
		return activity_fla;
	}

	public void setActivity_fla(String activity_fla) {
		this.activity_fla = activity_fla;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mInflater = LayoutInflater.from(this);

		// This registration lasts for the activity's whole life and is paired with the unregister
		// call in onDestroy.
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction(ACTIVITY_FINISH);
		// API 33 adds an export flag to registerReceiver; earlier versions only offer the
		// two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(finishReceiver, finishFilter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(finishReceiver, finishFilter);
		}
	}

	/**
	 * Lets content draw under a transparent status bar. It returns without doing anything when the
	 * activity or its window is null.
	 */
	public void setTranslucentStatus(Activity activity) {
		if (activity == null) return;

		Window window = activity.getWindow();
		if (window == null) return;

		int sdkInt = Build.VERSION.SDK_INT;

		// The layout flags let content extend under the status bar, and
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
		// Translucent status is cleared first so it does not tint the bar.
		if (sdkInt < Build.VERSION_CODES.VANILLA_ICE_CREAM) { // 适用于 API < 35 (Android 15)
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else { // Android 15 及以上，使用系统方式启用边缘到边缘模式
			// From API 35 this branch hands the work to EdgeToEdge, which is called on this
			// activity.
			EdgeToEdge.enable(this); // 让状态栏透明并启用新的全屏模式
		}
	}


	public void showToast(String msg) {
		// Goes through mContext, so it is valid only after onCreate.
		CommonUtil.ShowToast(mContext, msg);
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	/**
	 * 关闭软键盘
	 * */
	public void hideKeyboard() {
		// The decor view's token closes the keyboard whichever view has focus. Nothing happens if
		// the service is unavailable.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(imm!=null)
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	
	/**
	 * 设置标题
	 * */
	protected void setHeadTitle(String title) {
		// The current layout must contain R.id.head_title, or text is null and setText throws. The
		// view is made visible every time.
		TextView text = (TextView) findViewById(R.id.head_title);
		text.setText(title);
		text.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置返回按键监听
	 * */
	protected void setBackListener() {
		// Requires R.id.back_btn in the layout. A click goes through this class's finish(), so the
		// keyboard is hidden and the slide transition plays.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.back_btn);
		layout.setVisibility(View.VISIBLE);

		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 设置按钮文字
	 * */
	protected void setRightText(String text){
		// Requires R.id.right_btn_text in the layout. Only the text and visibility are set; no
		// click listener is attached here.
		TextView button = (TextView) findViewById(R.id.right_btn_text);
		button.setVisibility(View.VISIBLE);
		button.setText(text);
	}
	
	/**
	 * url加条件
	 * */
	public static String buildUrl(int pageNumber,String url){
		// Appends the query with "?", so url must not already carry a query string. For example,
		// page 2 gives url + "?" + PAGE + "=2&" + PER_PAGE + "=" + PAGESIZE.
		url = url+"?"+NetRestClient.PAGE+"="+pageNumber+"&"+
                NetRestClient.PER_PAGE+"="+NetRestClient.PAGESIZE+"";
		return url;
	}

	protected void InitWebView(WebView webView) {

		// A narrow viewport and single-column layout make page text fit the screen width. The
		// chrome client only calls through to the default progress handling.
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}
		});

	}
	/**
	 * 统一弹窗处理
	 */
	public PopupWindow ShowPopWindow(View view, final WindowManager.LayoutParams lp){
        // Builds a full-width popup that is as tall as its content. The background drawable,
        // together with outside-touchable and focusable, lets an outside tap or the back key
        // dismiss it.
        PopupWindow popWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popWindow.setOutsideTouchable(true);// 设置可触摸外部
        popWindow.setFocusable(true);// 设置可获得焦点

        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {// 弹窗消失时恢复背景透明度
            @Override
            public void onDismiss() {
                // On dismiss, lp.alpha is reset to 1 and written to mContext's window, so lp
                // should be that window's attributes as the caller dimmed them.
                lp.alpha = 1.0f;
                mContext.getWindow().setAttributes(lp);
            }
        });
        return popWindow;
    }

	private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String[] closeActivity = intent.getStringArrayExtra(ACTIVITY_FLA);
			// Every entry is compared, and a null or empty array closes nothing. Every activity
			// registered for this action receives the same broadcast, so one send can close
			// several screens.
			if (closeActivity != null && closeActivity.length > 0) {
				for (int i = 0; i < closeActivity.length; i++) {
					if (activity_fla.equals(closeActivity[i])) {
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if(finishReceiver!=null)
			unregisterReceiver(finishReceiver);
		super.onDestroy();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void finish() {
		// 关闭软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(imm!=null)
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

		// The keyboard is hidden before super.finish() while the window token is still in use, and
		// overridePendingTransition is called after finish so it replaces the exit animation.
		super.finish();
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left, R.anim.umeng_fb_slide_out_from_right);
	}


	/**
	 * Passing true takes the overridden finish(), which hides the keyboard and slides. Passing
	 * false closes directly with a fade and leaves the keyboard alone.
	 */
	public void finish(boolean isPop) {
		if (isPop)
			finish();
		else {
			super.finish();
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Action of the close broadcast; every BaseActivity registers for it in onCreate.
	 */
	public static final String ACTIVITY_FINISH = "finishActivity";
	
	protected void finishActivity(String[] activityName) {
		// The broadcast also reaches this activity, which finishes too if its own tag is in
		// activityName.
		Intent finishIntent = new Intent(ACTIVITY_FINISH);
		finishIntent.putExtra(ACTIVITY_FLA, activityName);
		sendBroadcast(finishIntent);
	}
	
	public void ShowLoading() {
		// The loading indicator is its own activity; finishLoading closes it through the static
		// LoadingActivity.LoadActivty.
		startActivity(new Intent(mContext, LoadingActivity.class));
	}
	public void ShowLoading(boolean b) {
		startActivity(new Intent(mContext, LoadingActivity.class));
		// Same as ShowLoading(), with a slide-in transition from the right.
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
	}
	
	public void finishLoading() {
		// LoadActivty is null when no loading screen exists. The zero arguments to
		// overridePendingTransition request no transition.
		if (LoadingActivity.LoadActivty != null ) {
			LoadingActivity.LoadActivty.finish();
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
