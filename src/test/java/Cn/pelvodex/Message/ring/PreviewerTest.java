/*
 * Drives the ring previewers in Robolectric, with PhoneProvider registered for the media and
 * contacts authorities. Before each test, three rings of known length are made in the card folder.
 * A previewer is then opened in one of two ways: through the list's Play item
 * (RingPreviewerActivity, which can move through the list), or through an intent naming one file
 * (bylis and bynet). The tests check titles, lengths, the play button, Set, Assign, Share and
 * player release. Every action that can start playback is followed by settle, so work the player
 * thread posted to the main looper is done before asserting.
 */
package Cn.pelvodex.Message.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import phone.PhoneProvider;

@RunWith(RobolectricTestRunner.class)
public class PreviewerTest {

	private static final String DIR = "/sdcard/USring/myRing";
	/**
	 * AUDIO and CONTACTS are queried and written through the authorities registered in phone(), so
	 * the app and these helpers see the same rows.
	 */
	private static final Uri AUDIO = Uri.parse("content://media/external/audio/media");
	private static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");

	@Before
	public void phone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(PhoneProvider.class, "media");
		Robolectric.setupContentProvider(PhoneProvider.class, "com.android.contacts");
		// Modified seconds 1003, 1002 and 1001 make ring_a newest, so rows 0, 1 and 2 are a, b and
		// c. Lengths of 5000, 65000 and 7000 ms show as 0:5, 1:5 and 0:7.
		Rings.make(DIR, "ring_a", 100, 1003, 5000);
		Rings.make(DIR, "ring_b", 100, 1002, 65000);
		Rings.make(DIR, "ring_c", 100, 1001, 7000);
	}

	@After
	public void removeRings() {
		Rings.removeAll();
	}

	// the previewer plays on a background thread: give it a moment, then run what it posted
	private static void settle() throws InterruptedException {
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	// opens the ring list, taps the row and chooses Play: the intent that opens the previewer
	private static Intent play(int row) {
		RingdroidActivity list = Robolectric.setupActivity(RingdroidActivity.class);
		ListView lv = list.getListView();
		lv.performItemClick(null, row, row);
		// Item 0 of the row's dialog is Play. The intent it starts carries cur_list and cur_index,
		// which the previewer opened in preview reads.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return shadowOf(list).getNextStartedActivity();
	}

	private static Activity preview(int row) throws Exception {
		Activity previewer = Robolectric.buildActivity(RingPreviewerActivity.class, play(row))
				.setup().get();
		settle();
		return previewer;
	}

	// the intent that opens bylis or bynet at one ring, as the rest of the program does
	private static Intent one(String ring) {
		// Only the oneringfile extra is set, so these previewers get one ring and no list.
		return new Intent().putExtra("oneringfile", DIR + "/" + ring + ".mp3");
	}

	private static Activity open(Class<? extends Activity> previewer, String ring) throws Exception {
		Activity activity = Robolectric.buildActivity(previewer, one(ring)).setup().get();
		settle();
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int image(Activity activity, int id) {
		// getCreatedFromResId returns the resource id the current drawable was made from, so tests
		// can compare it with R.drawable.play or R.drawable.stop.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable())
				.getCreatedFromResId();
	}

	private static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	// Set: chooses the type of ring_types and OK
	private static void set(Activity activity, int type) throws Exception {
		click(activity, R.id.btn_set);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The item index is the ring type: 0 for ringtone, 1 for notification, 2 for alarm, as
		// setMakesTheRingThePhonesDefaultOfEachType pairs them.
		shadowOf(dialog).clickOnItem(type);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static Cursor audio(String path) {
		// Selects the media row whose _data is the ring's path. Column 0 of that row is compared
		// with the last segment of the default ring URIs.
		return RuntimeEnvironment.getApplication().getContentResolver().query(AUDIO, null,
				"_data=?", new String[] { path }, null);
	}

	/**
	 * starred and times_contacted are inserted to test ordering. In
	 * assignSetsTheTappedContactsRingtone the starred Bob is row 0 ahead of Cy, who has 9
	 * contacts.
	 */
	private static Uri contact(String name, int starred, int timesContacted) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("starred", starred);
		values.put("times_contacted", timesContacted);
		values.put("last_time_contacted", 0);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(CONTACTS, values);
	}

	@Test
	public void nextAndPreviousMoveThroughTheList() throws Exception {
		Activity previewer = preview(0);
		// Title "ring a" comes from ring_a.mp3, with the underscore shown as a space and the
		// extension dropped.
		assertEquals("ring a", text(previewer, R.id.tv_song_name));
		// Minutes and seconds are shown without zero padding: 5000 ms gives 0:5, and 65000 ms
		// gives 1:5.
		assertEquals("0:5", text(previewer, R.id.tvend));
		// At the first row Previous is not clickable; at the last row Next is not, as checked
		// after two moves.
		assertFalse(previewer.findViewById(R.id.btn_previewprev).isClickable());
		click(previewer, R.id.btn_previewnext);
		assertEquals("ring b", text(previewer, R.id.tv_song_name));
		assertEquals("1:5", text(previewer, R.id.tvend));
		click(previewer, R.id.btn_previewnext);
		assertEquals("ring c", text(previewer, R.id.tv_song_name));
		assertFalse(previewer.findViewById(R.id.btn_previewnext).isClickable());
		click(previewer, R.id.btn_previewprev);
		assertEquals("ring b", text(previewer, R.id.tv_song_name));
	}

	@Test
	public void theButtonsShowArtThatCanBeSeen() throws Exception {
		Activity previewer = preview(0);
		for (int id : new int[] { R.id.btn_previewprev, R.id.btnplay, R.id.btn_previewnext })
			assertTrue(((ImageButton) previewer.findViewById(id)).getDrawable()
					.getIntrinsicWidth() >= 32);
	}

	@Test
	public void playButtonStopsAndStartsTheRing() throws Exception {
		Activity previewer = preview(1);
		// The ring starts playing when the previewer opens, so the button shows stop. Each click
		// then toggles between play and stop.
		assertEquals(R.drawable.stop, image(previewer, R.id.btnplay));
		click(previewer, R.id.btnplay);
		assertEquals(R.drawable.play, image(previewer, R.id.btnplay));
		click(previewer, R.id.btnplay);
		assertEquals(R.drawable.stop, image(previewer, R.id.btnplay));
	}

	@Test
	public void setMakesTheRingThePhonesDefaultOfEachType() throws Exception {
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
				RingtoneManager.TYPE_ALARM };
		String[] flags = { "is_ringtone", "is_notification", "is_alarm" };
		int[] toasts = { R.string.tip_set_ring_success, R.string.tip_set_notification_success,
				R.string.tip_set_alarm_success };
		// Pass i sets ring i as type i: ring_a as ringtone, ring_b as notification, ring_c as
		// alarm.
		for (int i = 0; i < 3; i++) {
			Activity previewer = preview(i);
			set(previewer, i);
			assertEquals(previewer.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			String path = DIR + "/ring_" + (char) ('a' + i) + ".mp3";
			Cursor row = audio(path);
			assertTrue(row.moveToFirst());
			// Only the flag of the chosen type is 1 on the media row; the other two are 0.
			for (String flag : flags)
				assertEquals(flag, flag.equals(flags[i]) ? 1 : 0, row.getInt(row.getColumnIndex(flag)));
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(previewer, types[i]);
			assertEquals(row.getString(0), uri.getLastPathSegment());
			set(previewer, i);
			// Setting the same ring again must reuse its media row rather than insert a second
			// one.
			assertEquals(1, audio(path).getCount());
		}
	}

	@Test
	public void setAndAssignOfARingGoneMeanwhileChangeNoDefaultAndSayNoSuccess() throws Exception {
		Activity previewer = preview(0);
		set(previewer, 0);
		Uri ringA = RingtoneManager.getActualDefaultRingtoneUri(previewer,
				RingtoneManager.TYPE_RINGTONE);
		click(previewer, R.id.btn_previewnext);
		// The file is deleted after moving to ring_b, so the previewer still shows it when Set
		// runs.
		new File(DIR, "ring_b.mp3").delete();
		set(previewer, 1);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(previewer,
				RingtoneManager.TYPE_NOTIFICATION));
		click(previewer, R.id.btn_assign);
		assertNull(shadowOf(previewer).getNextStartedActivity());

		Activity bynet = open(RingPreviewerActivitybynet.class, "ring_c");
		new File(DIR, "ring_c.mp3").delete();
		set(bynet, 0);
		assertEquals(ringA, RingtoneManager.getActualDefaultRingtoneUri(bynet,
				RingtoneManager.TYPE_RINGTONE));
		click(bynet, R.id.btn_assign);
		assertNull(shadowOf(bynet).getNextStartedActivity());
		// The only toast shown is the ringtone success from the first Set; neither Set on a
		// deleted file shows one.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void closingEachPreviewerReleasesItsPlayer() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each MediaPlayer's shadow as it is made; after a previewer's setup, the last
		// one is that previewer's player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		List<Class<? extends Activity>> previewers = List.of(RingPreviewerActivity.class,
				RingPreviewerActivitybylis.class, RingPreviewerActivitybynet.class);
		// One previewer of each kind: the list-opened one at ring_a, bylis at ring_b, bynet at
		// ring_c.
		Intent[] intents = { play(0), one("ring_b"), one("ring_c") };
		for (int i = 0; i < 3; i++) {
			ActivityController<? extends Activity> previewer = Robolectric
					.buildActivity(previewers.get(i), intents[i]).setup();
			settle();
			ShadowMediaPlayer player = players.get(players.size() - 1);
			// Pausing, stopping and destroying in that order must leave the player in State.END,
			// which means released.
			previewer.pause().stop().destroy();
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void shareSendsTheFileWithTheSubject() throws Exception {
		Activity previewer = preview(2);
		click(previewer, R.id.btn_share);
		Intent chooser = shadowOf(previewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(DIR, "ring_c.mp3")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(previewer.getString(R.string.rb_menu_mailtitile),
				send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void assignSetsTheTappedContactsRingtone() throws Exception {
		Uri ann = contact("Ann", 0, 5);
		Uri bob = contact("Bob", 1, 0);
		contact("Cy", 0, 9);
		Activity previewer = preview(0);
		click(previewer, R.id.btn_assign);
		Intent intent = shadowOf(previewer).getNextStartedActivity();
		assertEquals(ChooseContactActivity.class.getName(), intent.getComponent().getClassName());
		ChooseContactActivity chooser = Robolectric
				.buildActivity(ChooseContactActivity.class, intent).setup().get();
		// Lets the chooser load its contacts before the adapter is read.
		ShadowLooper.idleMainLooper();
		ListView lv = chooser.getListView();
		assertEquals(3, lv.getAdapter().getCount());
		// The tapped row 0 is Bob, the only starred contact; the toast names him.
		lv.performItemClick(lv.getChildAt(0), 0, lv.getAdapter().getItemId(0));
		assertEquals(chooser.getString(R.string.success_contact_ringtone) + " Bob",
				ShadowToast.getTextOfLatestToast());
		// Sorting by _id returns rows in insert order, Ann then Bob.
		Cursor c = chooser.getContentResolver().query(CONTACTS, new String[] { "_id", "custom_ringtone" },
				null, null, "_id");
		c.moveToFirst();
		assertEquals(ann.getLastPathSegment(), c.getString(0));
		assertEquals(null, c.getString(1));
		c.moveToNext();
		assertEquals(bob.getLastPathSegment(), c.getString(0));
		// Bob's custom_ringtone becomes the data URI the previewer sent to the chooser, while
		// Ann's stays null.
		assertEquals(intent.getData().toString(), c.getString(1));
	}

	@Test
	public void contactSearchKeepsMatchingNames() {
		contact("Ann", 0, 5);
		contact("Bob", 1, 0);
		contact("Bobby", 0, 9);
		ChooseContactActivity chooser = Robolectric.setupActivity(ChooseContactActivity.class);
		ListView lv = chooser.getListView();
		assertEquals(3, lv.getAdapter().getCount());
		((EditText) chooser.findViewById(R.id.search_filter)).setText("bob");
		// The lower-case "bob" keeps both Bob and Bobby, so matching ignores case.
		assertEquals(2, lv.getAdapter().getCount());
		Cursor c = (Cursor) lv.getAdapter().getItem(0);
		assertEquals("Bob", c.getString(c.getColumnIndex("display_name")));
	}

	@Test
	public void bylisShowsAndPlaysTheGivenRing() throws Exception {
		Activity previewer = open(RingPreviewerActivitybylis.class, "ring_b");
		// bylis shows ring_b.mp3 as ringb.mp3, with the underscore dropped and the extension kept,
		// unlike the list previewer.
		assertEquals("ringb.mp3", text(previewer, R.id.tv_song_name));
		assertEquals("1:5", text(previewer, R.id.tvend));
		assertEquals(R.drawable.stop, image(previewer, R.id.btnplay));
	}

	@Test
	public void bynetShowsPlaysAndSetsTheGivenRing() throws Exception {
		Activity previewer = open(RingPreviewerActivitybynet.class, "ring_c");
		assertEquals("ringc.mp3", text(previewer, R.id.tv_song_name));
		assertEquals("0:7", text(previewer, R.id.tvend));
		assertEquals(R.drawable.stop, image(previewer, R.id.btnplay));
		set(previewer, 2);
		Cursor row = audio(DIR + "/ring_c.mp3");
		assertTrue(row.moveToFirst());
		assertEquals(row.getString(0), RingtoneManager.getActualDefaultRingtoneUri(previewer,
				RingtoneManager.TYPE_ALARM).getLastPathSegment());
		click(previewer, R.id.btn_assign);
		assertEquals(ChooseContactActivity.class.getName(),
				shadowOf(previewer).getNextStartedActivity().getComponent().getClassName());
	}
}
