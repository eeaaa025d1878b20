/*
 * Launches the app the way the home screen would and prints what it shows. start resolves the
 * launcher activity from the package manager and builds it with the launcher intent. It then waits
 * until the country code list has loaded, so text fed by network replies is in place, and walks
 * the decor view with print.
 */
package com.belvatix.medical.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvatix.medical.AppTest;
import com.belvatix.medical.modle.Globe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the stand-in API server, the manifest's launcher activity pointed at it,
 * then prints what the screen shows. Run with: mvn -B -ntp -q test -Dtest=Start
 * (not a *Test, so the suite leaves it out).
 */
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) throws when no activity answers the launcher intent, so a manifest without a
		// launcher fails here.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, PackageManager.MATCH_ALL).get(0);
		// asSubclass fails at once if the manifest entry is not an Activity.
		Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, main).setup().get();
		waitFor(() -> !Globe.countryCodeLists.isEmpty());
		System.out.println("=== " + type.getSimpleName() + " (API server " + server.baseUrl() + ") ===");
		print(activity.getWindow().getDecorView());
		System.out.println("===");
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is hidden, so a hidden branch is skipped
		// whole.
		if (!view.isShown())
			return;
		// Empty text views print nothing; each view prints at most one line, text first, otherwise
		// the web view's last URL.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		else if (view instanceof WebView)
			System.out.println("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		// Children are visited in index order, so the output follows the layout's order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
