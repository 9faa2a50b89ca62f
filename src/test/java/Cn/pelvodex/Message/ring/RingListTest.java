/*
 * Exercises the ring list screen on four rings whose names mix case and underscores. titles reads
 * the _title of each adapter item map. choose taps a row and then an item of its dialog, where 0
 * is Play, 1 Rename and 2 Delete as these tests use them. Searching, playing, renaming, deleting,
 * refreshing and quitting are each checked against the files in the card folder and the rows
 * shown. openList builds a fresh activity before each test, and removeRings deletes the files
 * after it.
 */
package Cn.pelvodex.Message.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingListTest {

	private static final String DIR = "/sdcard/USring/myRing";
	private RingdroidActivity activity;
	private ListView list;

	@Before
	public void openList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Modified seconds 1004 down to 1001 put the rows in this order; titles swap underscores
		// for spaces and drop .mp3.
		Rings.make(DIR, "Alpha_Bell", 100, 1004, 1000);
		Rings.make(DIR, "beta_chime", 100, 1003, 1000);
		Rings.make(DIR, "Gamma_bell", 100, 1002, 1000);
		Rings.make(DIR, "delta", 100, 1001, 1000);
		activity = Robolectric.setupActivity(RingdroidActivity.class);
		list = activity.getListView();
	}

	@After
	public void removeRings() {
		Rings.removeAll();
	}

	@SuppressWarnings("unchecked")
	private List<String> titles() {
		ListAdapter adapter = list.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add((String) ((Map<String, Object>) adapter.getItem(i)).get("_title"));
		return titles;
	}

	private void search(String text) {
		((EditText) activity.findViewById(R.id.search_filter)).setText(text);
	}

	// taps the row and chooses the item of the select_dialog_items dialog
	private void choose(int row, int item) {
		// The row index is passed as both position and id; no row view is needed.
		list.performItemClick(null, row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	// scrolls to the end of the list, where it adds its next page
	private void scrollToEnd() {
		// Selects the last row and fires SCROLL_STATE_IDLE on the list's own listener, which is
		// when it appends its next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void searchKeepsMatchingTitlesInAnyCaseAndEmptyBringsAllBack() {
		search("BELL");
		assertEquals(List.of("Alpha Bell", "Gamma bell"), titles());
		// Scrolling to the end while filtered must not leave extra rows once the filter is
		// cleared.
		scrollToEnd();
		search("");
		assertEquals(List.of("Alpha Bell", "beta chime", "Gamma bell", "delta"), titles());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void playOpensThePreviewerAtTheRowWithTheShownList() {
		search("bell");
		choose(1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingPreviewerActivity.class.getName(), intent.getComponent().getClassName());
		// cur_index is the position in the filtered list, and cur_list holds only the two rows
		// shown.
		assertEquals(1, intent.getIntExtra("cur_index", -1));
		ArrayList<HashMap<String, Object>> shown = (ArrayList<HashMap<String, Object>>) intent
				.getSerializableExtra("cur_list");
		assertEquals("Gamma bell", shown.get(1).get("_title"));
		assertEquals(2, shown.size());
	}

	@Test
	public void renameWhileSearchingRenamesTheFileAndOnlyThatRow() {
		search("chime");
		choose(0, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.username_edit)).setText("new tune");
		ok();
		assertEquals(activity.getString(R.string.tip_rename_success), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(DIR, "new_tune.mp3").exists());
		assertFalse(new File(DIR, "beta_chime.mp3").exists());
		search("");
		// The renamed row keeps its place, and the other rows are unchanged.
		assertEquals(List.of("Alpha Bell", "new tune", "Gamma bell", "delta"), titles());
	}

	@Test
	public void renameOfAFileGoneMeanwhileSaysSo() {
		// The file goes after the list is built, so the delta row remains and its rename reports
		// tip_fileexists_txt.
		new File(DIR, "delta.mp3").delete();
		choose(3, 1);
		ok();
		assertEquals(activity.getString(R.string.tip_fileexists_txt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameOntoAnotherRingsNameKeepsBothRings() {
		choose(3, 1);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.username_edit))
				.setText("Alpha Bell");
		ok();
		// The target name maps to the existing Alpha_Bell.mp3. The rename fails, and both files
		// and all four rows stay, with Alpha_Bell still 100 bytes long.
		assertEquals(activity.getString(R.string.tip_rename_fail_txt), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(DIR, "delta.mp3").exists());
		assertEquals(100, new File(DIR, "Alpha_Bell.mp3").length());
		assertEquals(List.of("Alpha Bell", "beta chime", "Gamma bell", "delta"), titles());
	}

	@Test
	public void deleteWhileSearchingRemovesTheFileAndOnlyItsRow() {
		search("gamma");
		choose(0, 2);
		// Delete asks for confirmation before removing anything.
		assertEquals(activity.getString(R.string.confirm_delete_ringdroid),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ok();
		assertEquals(activity.getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(DIR, "Gamma_bell.mp3").exists());
		// The filtered list was only Gamma bell, so it empties; clearing the filter shows the
		// other three.
		assertEquals(List.of(), titles());
		search("");
		assertEquals(List.of("Alpha Bell", "beta chime", "delta"), titles());
	}

	@Test
	public void refreshShowsARingAddedSince() throws Exception {
		Rings.make(DIR, "epsilon", 100, 1005, 1000);
		// Menu item 6 rescans the folder; epsilon, modified at second 1005, comes first.
		shadowOf(activity).clickMenuItem(6);
		assertEquals(List.of("epsilon", "Alpha Bell", "beta chime", "Gamma bell", "delta"), titles());
	}

	@Test
	public void quitDialogItemsRateMoreQuitAndCancel() {
		// Item 0 opens the app's details in the market, and item 1 opens a publisher search built
		// from btn_store. Items 2 and 3 start nothing.
		String[] urls = { "market://details?id=Cn.pelvodex.Message.ring",
				"market://search?q=pub:" + activity.getString(R.string.btn_store), null, null };
		for (int item = 0; item < 4; item++) {
			// A fresh activity is needed for each item because items 0 to 2 finish it; only item 3
			// leaves it running.
			activity = Robolectric.setupActivity(RingdroidActivity.class);
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.txt_quit_title), shadowOf(dialog).getTitle());
			shadowOf(dialog).clickOnItem(item);
			ShadowLooper.idleMainLooper();
			Intent market = shadowOf(activity).getNextStartedActivity();
			assertEquals(urls[item], market == null ? null : market.getDataString());
			assertEquals(item < 3, activity.isFinishing());
			assertFalse(dialog.isShowing());
		}
	}
}
