package com.belvatix.medical.doctor.news;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.belvatix.medical.doctor.R;

public class LoadingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_loading);
	}
}
