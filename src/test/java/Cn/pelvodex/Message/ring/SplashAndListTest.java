/*
 * Covers start-up and storage states. The splash hands over to the ring list within 3 s of looper
 * time, and the list first shows ten rows, loading the rest when scrolled to idle. A card that is
 * missing or read-only brings up an alert whose OK finishes the list. In the missing-card case the
 * list still shows a ring made under /data/USring/myRing.
 */
package Cn.pelvodex.Message.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashAndListTest {

	@After
	public void removeRings() {
		Rings.removeAll();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void splashOpensTheRingListNewestFirstAndScrollingAddsTheRest() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 1; i <= 12; i++)
			Rings.make("/sdcard/USring/myRing", "ring_" + i, 2048, 1000 + i, 65000);
		FirstActivity first = Robolectric.setupActivity(FirstActivity.class);
		// Runs main-looper tasks due within 3 s, including the splash's hand-over.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent intent = shadowOf(first).getNextStartedActivity();
		assertTrue(first.isFinishing());
		// Resolving through the package manager accepts the intent whether it names the class or
		// not.
		assertEquals(RingdroidActivity.class.getName(), first.getPackageManager()
				.queryIntentActivities(intent, 0).get(0).activityInfo.name);

		RingdroidActivity list = Robolectric.buildActivity(RingdroidActivity.class, intent)
				.setup().get();
		ShadowLooper.idleMainLooper();
		ListView lv = list.getListView();
		assertEquals(10, lv.getAdapter().getCount());
		View row = lv.getChildAt(0);
		assertEquals("ring 12", text(row, R.id.row_title));
		// 2048 bytes shows as 2KB, and 65000 ms as 1:5.
		assertEquals("Size: 2KB", text(row, R.id.row_album));
		assertEquals("Length: 1:5", text(row, R.id.row_artist));

		// Row 9 is the last of the first page. Idling there appends the remaining two, so the
		// oldest ring, ring 1, ends up at position 11.
		lv.setSelection(9);
		ShadowLooper.idleMainLooper();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(12, lv.getAdapter().getCount());
		// getView builds row 11 directly, since it may not be on screen.
		assertEquals("ring 1", text(lv.getAdapter().getView(11, null, lv), R.id.row_title));
	}

	@Test
	public void withoutCardTheAlertShowsOverThePhoneFolderAndOkCloses() throws Exception {
		// The card state is not set to mounted here, yet the list shows this ring from /data.
		Rings.make("/data/USring/myRing", "phone_ring", 10, 1000, 3000);
		RingdroidActivity list = Robolectric.setupActivity(RingdroidActivity.class);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.no_sdcard), shadowOf(alert).getMessage());
		assertEquals("phone ring", text(list.getListView().getAdapter().getView(0, null, null),
				R.id.row_title));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// OK finishes the list; it does not just dismiss the alert.
		assertTrue(list.isFinishing());
	}

	@Test
	public void readOnlyCardShowsItsAlertAndOkCloses() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		RingdroidActivity list = Robolectric.setupActivity(RingdroidActivity.class);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.sdcard_readonly), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(list.isFinishing());
	}
}
