/*
 * Shows the loading layout without a title bar and keeps a static reference to the running
 * instance, which is cleared on destroy only while it still points to this instance.
 */
package com.belvatix.medical.doctor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class LoadingActivity extends Activity {
	public static Activity LoadActivty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loading);
		LoadActivty = this;
	}

	@Override
	protected void onDestroy() {
		if (LoadActivty == this) LoadActivty = null;
		super.onDestroy();
	}
}
