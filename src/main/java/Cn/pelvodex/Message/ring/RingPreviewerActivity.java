/*
 * Previews a list of audio files one at a time and lets the user set the current file as ringtone,
 * notification or alarm, assign it to a contact, or share it. onCreate reads the list and start
 * index from the launching intent, builds the player and handler, then initView wires the controls
 * and updateView shows the current entry and starts playback. Playback runs on a worker thread
 * that locks the activity monitor, the same lock held by getCurPlayerDuration and stopPlay, so no
 * two of them use the shared MediaPlayer at the same moment. A polling thread and MyHandler carry
 * elapsed time and reset messages back to the UI.
 */
package Cn.pelvodex.Message.ring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zensavo.util.GenUtil;
import com.zensavo.util.OtherUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RingPreviewerActivity extends Activity {

	private ImageButton mBtnPrev, mBtnNext, mBtnPlay;
	private TextView mTvName, mTvEnd, mTvTime;
	private Button mBtnSet, mBtnDelete, mBtnshare, mBtnAssign;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private MediaPlayer previewPlayer;
	/**
	 * miCurIndex indexes mlist, whose maps hold the file path under "_dir" and the display title
	 * under "_title"; miSetType holds the row picked in the set dialog, -1 until one is chosen.
	 */
	private int miCurIndex, miSetType;
	private ArrayList<HashMap<String, Object>> mlist = null;
	private MyHandler mMyHandler;
	private String admob = "YOUR_ADMOB_PUBLISHER_ID";

	private Thread mProgressThread = null;
	/**
	 * Volatile because the progress thread reads it in its loop while the UI thread and player
	 * callbacks clear or set it.
	 */
	private volatile boolean threadRunning = true;

	/**
	 * Formatted total length of the current file, written by the UI thread and the playback worker
	 * and shown by handler message 2; empty when the duration probe fails.
	 */
	private String mstrCurTotalTime;
	private String adurl, mailtitile, mailset;
	/**
	 * Content URI produced by the last getringdata call; the set and assign actions read it right
	 * after that call returns non-null.
	 */
	private Uri newUri = null;

	/**
	 * Must run after previewPlayer and mMyHandler exist, since it attaches listeners to the player
	 * and the click handlers post to the handler.
	 */
	private void initView() {
		mailtitile = getResources().getString(R.string.rb_menu_mailtitile);
		mailset = getResources().getString(R.string.rb_menu_mail);
		// global buttons
		mBtnPrev = (ImageButton) this.findViewById(R.id.btn_previewprev);
		mBtnNext = (ImageButton) this.findViewById(R.id.btn_previewnext);
		mTvName = (TextView) this.findViewById(R.id.tv_song_name);

		// progress components
		mProgressBar = (ProgressBar) this.findViewById(R.id.pbview);
		mBtnPlay = (ImageButton) this.findViewById(R.id.btnplay);

		mBtnSet = (Button) this.findViewById(R.id.btn_set);
		mBtnAssign = (Button) this.findViewById(R.id.btn_assign);
		mBtnshare = (Button) this.findViewById(R.id.btn_share);
		// set listeners
		mBtnPrev.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Order matters: move the index, probe the new file's length (which also stops
				// playback), post message 2 so the time labels show the new total, then updateView
				// to refresh the buttons and start playing.
				miCurIndex--;
				mstrCurTotalTime = getCurPlayerDuration();
				mMyHandler.sendEmptyMessage(2);
				updateView();
			}
		});

		mBtnNext.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				miCurIndex++;
				mstrCurTotalTime = getCurPlayerDuration();
				mMyHandler.sendEmptyMessage(2);
				updateView();
			}
		});
		mBtnSet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopPlay();
				// Playback is stopped first so the set dialog works on a player that is idle.
				onCreateDialog(1).show();
			}
		});

		mBtnshare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmshare();
			}
		});
		mBtnAssign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopPlay();
				Intent intent = new Intent();
				// getringdata(1) finds or creates the MediaStore entry marked as ringtone and
				// fills newUri; if the file is missing it returns null and nothing opens.
				if (getringdata(1) == null)
					return;
				intent.setData(newUri);
				intent.setClass(RingPreviewerActivity.this,
						ChooseContactActivity.class);
				startActivity(intent);
			}
		});
		mBtnPlay.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (previewPlayer.isPlaying())
					stopPlay();
				else
					play();
			}
		});
		previewPlayer.setOnCompletionListener(new OnCompletionListener() {
			// Zeroes the bar, returns the player to idle, ends the polling loop and resets the
			// time labels; play later replaces this listener with its own.
			public void onCompletion(MediaPlayer mp) {
				try {

					mProgressBar.setMax(0);
					mProgressBar.setProgress(0);
					previewPlayer.reset();
					threadRunning = false;
					Log.v("threadRunning Com", threadRunning + "");
					mMyHandler.sendEmptyMessage(2);

				} catch (Exception e) {

				}
			}
		});

		// set events

		previewPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				try {
					GenUtil.systemPrintln("onBufferingUpdate: "
							+ String.valueOf(percent));
					mProgressBar.setProgress(percent);
				} catch (Exception e) {
				}
			}
		});

		// time stamps
		mTvTime = (TextView) this.findViewById(R.id.tvtime);
		mTvTime.setText("0:0");
		mTvEnd = (TextView) this.findViewById(R.id.tvend);
		mstrCurTotalTime = this.getCurPlayerDuration();
		mTvEnd.setText(mstrCurTotalTime);

		// Polls the player once a second while threadRunning is true, pushing the position in
		// milliseconds to the bar and posting message 1 with the elapsed time. The bar's maximum
		// is the duration in milliseconds, set by play, so both use the same unit.
		mProgressThread = new Thread(new Runnable() {
			int iSeconds;

			// ！保持推进进程的运行
			public void run() {

				// For progress update
				Log.v("threadRunning run", threadRunning + "");
				while (threadRunning) {
					if (previewPlayer.isPlaying()) {
						iSeconds = previewPlayer.getCurrentPosition();
					} else {
						// When not playing the bar and label fall back to zero.
						iSeconds = 0;
					}

					mProgressBar.setProgress(iSeconds);
					Message message = new Message();
					message.what = 1;
					if (mstrCurTotalTime.length() > 0
							&& previewPlayer.isPlaying()) {
						// Whole seconds are passed to the formatter, e.g. 65400 ms becomes 65.
						message.obj = OtherUtil.FormatDuration(iSeconds / 1000);
					} else {
						message.obj = OtherUtil.FormatDuration(iSeconds / 1000);
					}
					mMyHandler.sendMessage(message);

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sends the current file through a chooser as a file URI with a generic binary type, using the
	 * mail subject and chooser title loaded in initView.
	 */
	private void confirmshare() {
		String strFile = (String) mlist.get(miCurIndex).get("_dir");
		Log.v("lujingmp3", strFile);
		File file = new File(strFile);
		Intent it = new Intent(Intent.ACTION_SEND);

		it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		it.putExtra(Intent.EXTRA_SUBJECT, mailtitile);
		it.setType("application/octet-stream");
		startActivity(Intent.createChooser(it, mailset));
	}

	/**
	 * Acts only while playing; reset returns the player to idle so setDataSource can be called
	 * again for the next file.
	 */
	private synchronized void stopPlay() {
		if (previewPlayer.isPlaying()) {
			previewPlayer.stop();
			previewPlayer.reset();
			mBtnPlay.setImageResource(R.drawable.play);
			mMyHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * An empty or missing list hides both arrows. At the first entry Prev stays visible but shows
	 * a dimmed image and ignores clicks; Next does the same at the last entry. A non-empty list
	 * also shows the title and starts playback.
	 */
	private void updateView() {
		if (mlist == null || mlist.size() <= 0) {
			mBtnPrev.setVisibility(View.GONE);
			mBtnNext.setVisibility(View.GONE);
		} else {
			if (miCurIndex <= 0) {
				mBtnPrev.setClickable(false);
				mBtnPrev.setImageDrawable(getResources().getDrawable(
						R.drawable.previewprev_s));
			} else {
				mBtnPrev.setVisibility(View.VISIBLE);
				mBtnPrev.setClickable(true);

				mBtnPrev.setImageResource(R.drawable.xml_btn_previewprev);
			}
			if (miCurIndex < mlist.size() - 1) {
				mBtnNext.setVisibility(View.VISIBLE);
				mBtnNext.setClickable(true);
				mBtnNext.setImageResource(R.drawable.xml_btn_previewnext);
			} else {
				mBtnNext.setClickable(false);
				mBtnNext.setImageDrawable(getResources().getDrawable(
						R.drawable.previewnext_s));
			}
			String strTitle = (String) mlist.get(miCurIndex).get("_title");
			mTvName.setText(strTitle);
			play();
		}

	}

	/**
	 * Prepares the current file just to read its length in milliseconds, then resets, so the
	 * player is left idle. On a failure to open or prepare it resets and returns an empty string,
	 * which makes the end label blank.
	 */
	private synchronized String getCurPlayerDuration() {

		String strRing = (String) mlist.get(miCurIndex).get("_dir");
		try {

			stopPlay();
			previewPlayer.setDataSource(strRing);
			previewPlayer.prepare();
			int iDuration = previewPlayer.getDuration();
			previewPlayer.reset();
			return OtherUtil.FormatDuration(iDuration / 1000);
		} catch (IllegalStateException e) {
			previewPlayer.reset();
		} catch (IOException e) {
			GenUtil.systemPrintln(e.getMessage());
			e.printStackTrace();
			previewPlayer.reset();
		}
		return "";
	}

	/**
	 * Sets the stop icon at once on the calling thread, then loads and starts the file on a new
	 * worker thread so prepare does not block the UI.
	 */
	private void play() {
		mBtnPlay.setImageResource(R.drawable.stop);

		// Progress Bar

		Log.v("threadRunning play", threadRunning + "");

		threadRunning = true;
		new Thread(new Runnable() {
			public void run() {
				// Holds the activity monitor so this setup cannot overlap getCurPlayerDuration or
				// stopPlay on the same player.
				synchronized (RingPreviewerActivity.this) {

					try {

						// initialize setDataSource
						String strLocalFile = (String) mlist.get(miCurIndex).get("_dir");
						previewPlayer.setDataSource(strLocalFile);

						previewPlayer.prepare();
						previewPlayer.start();
						// From here on completion stops and resets the player and restores the
						// play icon instead of running the listener set in initView.
						previewPlayer
								.setOnCompletionListener(new OnCompletionListener() {

									public void onCompletion(MediaPlayer mp) {
										previewPlayer.stop();
										previewPlayer.reset();
										mBtnPlay.setImageResource(R.drawable.play);
									}
								});

						// 计算播放长度
						int iduration = previewPlayer.getDuration();
						// A negative duration is clamped to 0, so the bar has a maximum of 0 and
						// the total shows zero seconds.
						iduration = iduration < 0 ? 0 : iduration;
						mProgressBar.setMax(iduration);
						mstrCurTotalTime = OtherUtil.FormatDuration(iduration / 1000);
						// start progress if not alive
						if (!mProgressThread.isAlive()) {
							Log.v("threadRunning start", threadRunning + "");
							mProgressThread.start();
						}

					} catch (IOException e) {
						e.printStackTrace();
						previewPlayer.reset();
						// The icon change is posted to the UI thread because this catch runs on
						// the worker.
						runOnUiThread(new Runnable() {
							public void run() {
								mBtnPlay.setImageResource(R.drawable.play);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_preview);
		// The last known network location, if any, is attached to the ad request; any failure,
		// including no location, is swallowed and leaves loc null.
		Location loc = null;
		try {
			LocationManager locationManager = (LocationManager) (this
					.getSystemService(Context.LOCATION_SERVICE));

			loc = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			Log.v("tag", "latitude " + latitude + "  longitude:" + longitude);

		} catch (Exception e1) {
		}

		AdView adView = new AdView(this, AdSize.BANNER, admob);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl2);
		layout.addView(adView);

		AdRequest request = new AdRequest();
		request.setLocation(loc);
		adView.loadAd(request);

		Intent intent = getIntent();
		// The caller supplies the start position as "cur_index" and the list as a serializable
		// "cur_list"; the list must be present, since its size is logged right away.
		miCurIndex = intent.getIntExtra("cur_index", 0);
		// cur_list

		mlist = (ArrayList<HashMap<String, Object>>) intent
				.getSerializableExtra("cur_list");
		GenUtil.systemPrintln("RingBrowserActivity: mlist.size=" + mlist.size());
		// Player and handler are created before initView, which dereferences both, and updateView
		// then starts playback of the start entry.
		previewPlayer = new MediaPlayer();
		mMyHandler = new MyHandler();
		mstrCurTotalTime = "";
		initView();
		updateView();
	}

	/**
	 * An empty path shows a failure toast. Otherwise, after confirmation, the file is deleted if
	 * it is a regular file, and the entry is removed from the list whether or not deletion worked.
	 * The index is then clamped: with three entries and index 2, removal leaves two and the index
	 * becomes 1. An emptied list leaves the index at -1 and updateView hides the arrows.
	 */
	private void confirmDelete() {

		mBtnPlay.setEnabled(true);
		stopPlay();
		String strFile = (String) mlist.get(miCurIndex).get("_dir");
		if (strFile.length() <= 0) {
			Toast.makeText(this, R.string.delete_failed, Toast.LENGTH_SHORT)
					.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.delete_ringtone)
					.setMessage(R.string.confirm_delete_ringdroid);

			builder.setPositiveButton(R.string.delete_ok_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							try {
								String strDir = (String) mlist.get(miCurIndex)
										.get("_dir");

								GenUtil.systemPrintln("confirmDelete: "
										+ strDir);
								if (strDir.length() > 0) {
									File f = new File(strDir);
									try {

										if (f.isFile() && f.exists() && f.delete()) {
											Toast.makeText(
													RingPreviewerActivity.this,
													R.string.tip_delete_success,
													1000).show();
										} else
											Toast.makeText(
													RingPreviewerActivity.this,
													R.string.tip_delete_txt,
													1000).show();
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(
												RingPreviewerActivity.this,
												R.string.tip_delete_txt, 1000)
												.show();
									}

									mlist.remove(miCurIndex);
									if (miCurIndex < 0)
										miCurIndex = 0;
									if (miCurIndex >= mlist.size())
										miCurIndex = mlist.size() - 1;

									updateView();

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(R.string.delete_cancel_button,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							/* User clicked cancel, so do nothing */
						}
					}).setCancelable(true);
			builder.show();
		}

	}

	@Override
	protected AlertDialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case 1:
			mBtnPlay.setEnabled(true);
			miSetType = -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(R.drawable.type_music).setTitle(
							R.string.ring_picker_title);
			builder.setSingleChoiceItems(R.array.ring_types, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							miSetType = which;
						}
					});
			builder.setPositiveButton(R.string.alertdialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (miSetType) {
							case 0:
								if (getringdata(1) == null)
									break;
								RingtoneManager.setActualDefaultRingtoneUri(
										RingPreviewerActivity.this,
										RingtoneManager.TYPE_RINGTONE, newUri);
								Toast.makeText(RingPreviewerActivity.this,
										R.string.tip_set_ring_success,
										1000).show();
								break;
							case 1:
								if (getringdata(2) == null)
									break;
								RingtoneManager.setActualDefaultRingtoneUri(
										RingPreviewerActivity.this,
										RingtoneManager.TYPE_NOTIFICATION,
										newUri);
								Toast.makeText(
										RingPreviewerActivity.this,
										R.string.tip_set_notification_success,
										1000).show();
								break;
							case 2:
								if (getringdata(3) == null)
									break;
								RingtoneManager.setActualDefaultRingtoneUri(
										RingPreviewerActivity.this,
										RingtoneManager.TYPE_ALARM, newUri);
								Toast.makeText(
										RingPreviewerActivity.this,
										R.string.tip_set_alarm_success,
										1000).show();
								break;

							}
						}
					});
			builder.setNegativeButton(R.string.alertdialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the polling loop and stops the player before the default handling finishes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			threadRunning = false;
			previewPlayer.stop();
			previewPlayer.reset();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up the MediaStore audio row whose _data column equals the file path. If found, only
	 * the flag for the type is set to true (2 notification, 3 alarm, anything else ringtone) and
	 * the URI is built from the row id. If not found, a new row is inserted with path, file name
	 * as title, size and flags marking only that type. Returns null when the file is missing or is
	 * not a regular file.
	 */
	private Uri getringdata(int toneType) {
		String strFile = (String) mlist.get(miCurIndex).get("_dir");
		Log.v("strFile", strFile);
		File file = new File(strFile);
		ContentValues values = new ContentValues();
		newUri = null;

		if (file.isFile() && file.exists()) {

			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Cursor cursor = getContentResolver().query(uri, null, "_data=?",
					new String[] { strFile }, "_id");
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				values.put(toneType == 2 ? MediaStore.Audio.Media.IS_NOTIFICATION
						: toneType == 3 ? MediaStore.Audio.Media.IS_ALARM
								: MediaStore.Audio.Media.IS_RINGTONE, true);
				String _id = cursor.getString(0);
				getContentResolver().update(uri, values, "_data=?",
						new String[] { strFile });
				newUri = ContentUris.withAppendedId(uri, Long.valueOf(_id));

			} else if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
				Log.v("strFile1", file.getAbsolutePath());
				values.put(MediaStore.Audio.Media.TITLE, file.getName());
				Log.v("strFile2", file.getName());
				values.put(MediaStore.Audio.Media.SIZE, file.length());
				Log.v("strFile3", file.length() + "");
				if (toneType == 1) {
					Log.v("1", "1");
					values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				}
				if (toneType == 2) {
					values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					values.put(MediaStore.Audio.Media.IS_ALARM, false);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				}
				if (toneType == 3) {
					values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
					values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.Media.IS_ALARM, true);
					values.put(MediaStore.Audio.Media.IS_MUSIC, false);
				}
				Uri contentUri = MediaStore.Audio.Media
						.getContentUriForPath(file.getAbsolutePath());
				newUri = getContentResolver().insert(contentUri, values);

			}
			cursor.close();
		}
		return newUri;
	}

	@Override
	protected synchronized void onDestroy() {
		threadRunning = false;
		// The interrupt breaks the one-second sleep and join waits for the loop to end, so the
		// polling thread has stopped before the player is released.
		mProgressThread.interrupt();
		try {
			mProgressThread.join();
		} catch (InterruptedException e) {
		}
		previewPlayer.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		// Playback stops whenever the activity leaves the foreground.
		if (previewPlayer.isPlaying()) {
			stopPlay();
		}
		super.onPause();
	}

	/**
	 * Runs on the thread that created it in onCreate. Message 1 shows the elapsed time only while
	 * playing, 2 resets elapsed to "0:0" and shows mstrCurTotalTime, and 3 loads adurl in the web
	 * view when obj is true or hides it otherwise.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				if (mTvTime != null && previewPlayer.isPlaying()) {
					mTvTime.setText((String) msg.obj);
				}
				break;

			case 2:
				if (mTvTime != null) {
					mTvTime.setText("0:0");
					mTvEnd.setText(mstrCurTotalTime);
				}
				break;
			case 3:
				if ((Boolean) msg.obj) {
					mWebView.loadUrl(adurl);
				} else {
					mWebView.setVisibility(View.GONE);
				}
				break;

			}
			super.handleMessage(msg);
		}
	}

}
