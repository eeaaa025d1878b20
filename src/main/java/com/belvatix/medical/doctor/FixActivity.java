/*
 * Shows the page at NetRestClient.FixUrl in the activity_fixs layout's WebView. onCreate sets the
 * layout, InitView loads the URL with default settings, and then the status bar is made
 * translucent.
 */
package com.belvatix.medical.doctor;

import android.os.Bundle;
import android.webkit.WebView;

import com.belvatix.medical.http.NetRestClient;

/**
 * 
 * @ClassName:FixActivity
 */
public class FixActivity extends BaseActivity
{
	private WebView mWebview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fixs);
		InitView();
		setTranslucentStatus(mContext);
	}
	
	private void InitView()
	{
		mWebview = (WebView) findViewById(R.id.fixsWebview);
		mWebview.loadUrl(NetRestClient.FixUrl);
	}
}
