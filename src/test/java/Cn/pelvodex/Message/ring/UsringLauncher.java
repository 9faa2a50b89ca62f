/*
 * Starts the app with its card mounted and prints its first screen, asserting nothing. It runs the
 * splash, then resolves and opens the screen the splash hands over to with the same intent. It
 * prints that screen's title and POPOnlineUtil's root path. If an alert is showing it prints only
 * the alert's message; otherwise it prints each list row's _title, _album and _artist.
 */
package Cn.pelvodex.Message.ring;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

// The start: runs USring in Robolectric as a phone with its card mounted and prints its first screen.
// mvn -B -q test -Dtest=UsringLauncher
@RunWith(RobolectricTestRunner.class)
public class UsringLauncher {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity first = Robolectric.setupActivity(FirstActivity.class);
		// Idling 3 s of main-looper time lets the splash's delayed hand-over run.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent intent = shadowOf(first).getNextStartedActivity();
		String name = first.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		// The class is loaded by the name the intent resolved to, so no screen class is hard-coded
		// here.
		Activity screen = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(name), intent).setup().get();
		System.out.println(screen.getTitle() + ": " + POPOnlineUtil.getRootPath());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		if (alert != null && alert.isShowing()) {
			System.out.println(shadowOf(alert).getMessage());
			return;
		}
		ListView list = screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<String, Object> row = (Map<String, Object>) list.getAdapter().getItem(i);
			System.out.println(row.get("_title") + "  " + row.get("_album") + "  " + row.get("_artist"));
		}
	}
}
