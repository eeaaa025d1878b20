package com.belvatix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.doctor.news.BottomMainActivity;
import com.belvatix.medical.doctor.news.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherTest extends AppTest {
	@Test
	public void launcherOpensOnHomeTab() {
		BottomMainActivity activity = Robolectric.buildActivity(BottomMainActivity.class).setup().get();
		HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("tab_home");
		assertTrue(home.isVisible());
		TextView title = home.getView().findViewById(R.id.head_title);
		assertEquals(activity.getString(R.string.no_login), title.getText().toString());
		waitFor(() -> !com.belvatix.medical.modle.Globe.countryCodeLists.isEmpty());
	}
}
