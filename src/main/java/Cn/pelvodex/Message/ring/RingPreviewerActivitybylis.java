/*
 * Previews one audio file, whose path arrives as the "oneringfile" intent extra, through a single
 * MediaPlayer, and lets the user register that file in the media store as the default ringtone,
 * notification or alarm tone. onCreate creates the player and handler before initView and
 * updateView, because initView attaches listeners to the player and reads its duration, and
 * updateView starts playback. Playback is prepared on a short-lived worker thread holding the
 * activity's lock, while a separate progress thread loops while threadRunning is true and posts
 * the elapsed time to MyHandler once a second. MyHandler updates the labels on the main thread:
 * message 1 shows elapsed time and message 2 resets it to 0:0. Dialog 1 picks a tone type and
 * calls getringdata, which updates or inserts the media-store row and leaves its Uri in newUri.
 */
package Cn.pelvodex.Message.ring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

@SuppressWarnings("deprecation")
public class RingPreviewerActivitybylis extends Activity {
	private ImageButton mBtnPlay, mBtnPrev, mBtnNext;
	private ArrayList<HashMap<String, Object>> mlist = null;
	private Button mBtnSet, mBtnAssign, mBtnDelete, mBtnshare;
	private WebView mWebView;
	private String adurl, admob = "YOUR_ADMOB_PUBLISHER_ID";
	private TextView mTvTime, mTvName, mTvEnd;
	private ProgressBar mProgressBar;
	private Thread mProgressThread = null;
	/**
	 * One player serves both the duration probe and playback; it is created in onCreate and
	 * released in onDestroy.
	 */
	private MediaPlayer previewPlayer;
	private MyHandler mMyHandler;
	private String mstrCurTotalTime;
	private int miCurIndex;
	private int miSetType;
	/**
	 * oneringfile holds the audio file's path from the intent; playing, sharing and registering
	 * all read it.
	 */
	private String mailtitile, mailset, oneringfile;

	/**
	 * Volatile because the main thread writes it while the progress thread reads it in its loop
	 * condition; false ends that loop.
	 */
	private volatile boolean threadRunning = true;
	/**
	 * Uri of the media-store row produced by the last getringdata call, or null when the file is
	 * missing or the insert yields nothing.
	 */
	private Uri newUri = null;

	// 初始化控件
	private void initView() {

		// Must run after previewPlayer and mMyHandler exist, since listeners are attached to the
		// player here and getCurPlayerDuration prepares it.
		mailtitile = getResources().getString(R.string.rb_menu_mailtitile);
		mailset = getResources().getString(R.string.rb_menu_mail);

		mTvName = (TextView) findViewById(R.id.tv_song_name);

		mProgressBar = (ProgressBar) findViewById(R.id.pbview);

		// 播放
		mBtnPlay = (ImageButton) findViewById(R.id.btnplay);
		mBtnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The single button toggles between stopping and starting playback.
				if (previewPlayer.isPlaying()) {
					stopPlay();
				} else
					play();
			}
		});
		// 播放结束监听
		previewPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			// play() replaces this listener with its own each time it runs, so this one only
			// covers completion before the first play.
			public void onCompletion(MediaPlayer mp) {
				// 自动停止
				try {
					mProgressBar.setMax(0);
					mProgressBar.setProgress(0);
					previewPlayer.reset();
					// Ends the progress loop, and message 2 resets the elapsed label to 0:0.
					threadRunning = false;
					Log.v("threadRunning Com", threadRunning + "");
					mMyHandler.sendEmptyMessage(2);
				} catch (Exception e) {
				}
			}
		});
		// 更新进度
		previewPlayer
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					public void onBufferingUpdate(MediaPlayer mp,
							int percent) {
						try {
							GenUtil.systemPrintln("onBufferingUpdate: "
									+ String.valueOf(percent));
							mProgressBar.setProgress(percent);
						} catch (Exception e) {
						}
					}
				});
		// 播放时间和歌曲总时间
		mTvTime = (TextView) findViewById(R.id.tvtime);
		mTvTime.setText("0:0");
		mTvEnd = (TextView) findViewById(R.id.tvend);
		// Prepares the file once just to read its length, so the end label is filled before
		// playback begins; it stays empty if preparing fails.
		mstrCurTotalTime = getCurPlayerDuration();
		mTvEnd.setText(mstrCurTotalTime);
		// 进度条线程
		mProgressThread = new Thread(new Runnable() {

			private int iSeconds;

			// Built here but not started; play() starts it the first time playback is prepared.
			public void run() {
				Log.v("threadRunning run", threadRunning + "");
				while (threadRunning) {
					if (previewPlayer.isPlaying()) {
						iSeconds = previewPlayer.getCurrentPosition();
					} else
						iSeconds = 0;
					// Position is in milliseconds, matching the bar maximum that play() sets from
					// getDuration.
					mProgressBar.setProgress(iSeconds);
					Message message = new Message();
					// Labels may only be touched on the main thread, so the formatted time travels
					// as message 1; for example, 2500 ms gives FormatDuration(2).
					message.what = 1;
					if (mstrCurTotalTime.length() > 0
							&& previewPlayer.isPlaying())
						message.obj = OtherUtil.FormatDuration((iSeconds / 1000));
					else
						message.obj = OtherUtil.FormatDuration((iSeconds / 1000));
					mMyHandler.sendMessage(message);
					try {
						// One tick per second sets how often the progress and time label refresh.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Offers the file to any app that handles ACTION_SEND, as a file Uri with a generic binary
	 * type and the subject and chooser title from resources.
	 */
	private void confirmshare() {
		String strFile = oneringfile;
		Log.v("lujingmp3", strFile);
		File file = new File(strFile);
		Intent it = new Intent(Intent.ACTION_SEND);
		it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// SUBJECT: 栏中的信息，可以为任何的自定义string。
		it.putExtra(Intent.EXTRA_SUBJECT, mailtitile);
		// 设置ring的文件类型
		it.setType("application/octet-stream");
		startActivity(Intent.createChooser(it, mailset));
	}

	// 停止播放
	private synchronized void stopPlay() {
		// Only acts while playing; reset returns the player to idle so a later setDataSource is
		// allowed.
		if (previewPlayer.isPlaying()) {
			previewPlayer.stop();
			previewPlayer.reset();
			mBtnPlay.setImageResource(R.drawable.play);
			mMyHandler.sendEmptyMessage(2);
		}
	}

	// 更新初始化信息
	private void updateView() {
		// 获取播放文件的信息
		String strTitle = oneringfile.substring(oneringfile.lastIndexOf('/') + 1)
				.replaceAll("_", "");
		// The title is the text after the last '/' with underscores removed, e.g.
		// "/sdcard/my_ring.mp3" shows as "myring.mp3".
		mTvName.setText(strTitle);
			play();
	}

	// 获得当前播放的持续时间
	private synchronized String getCurPlayerDuration() {

		// Synchronized on the activity, the same lock the play worker takes, so the probe and
		// playback never use the player at the same time.
		String strRing = oneringfile;
		try {
			stopPlay();
			previewPlayer.setDataSource(strRing);
			previewPlayer.prepare();
			int iDuration = previewPlayer.getDuration();
			previewPlayer.reset();
			// Duration is in milliseconds and is formatted as whole seconds, e.g. 30500 ms becomes
			// FormatDuration(30).
			return OtherUtil.FormatDuration(iDuration / 1000);
		} catch (java.lang.IllegalStateException e) {
			previewPlayer.reset();
		} catch (IOException e) {
			GenUtil.systemPrintln(e.getMessage());
			e.printStackTrace();
			previewPlayer.reset();
		}
		return "";
	}

	// 播放函数
	private void play() {
		// The stop icon is shown at once, before the worker has prepared the file.
		mBtnPlay.setImageResource(R.drawable.stop);
		Log.v("threadRunning play", threadRunning + "");
		// Set before the worker starts so the progress loop, once started, keeps running.
		threadRunning = true;

		new Thread(new Runnable() {
			public void run() {
				// Holding the activity lock keeps this prepare from overlapping
				// getCurPlayerDuration or stopPlay on the same player.
				synchronized (RingPreviewerActivitybylis.this) {
					try {

						String strLocalFile = oneringfile;

						previewPlayer.setDataSource(strLocalFile);

						// prepare() blocks while the file is read, which is why it runs off the
						// main thread.
						previewPlayer.prepare();
						previewPlayer.start();
						previewPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										previewPlayer.stop();
										previewPlayer.reset();
										mBtnPlay.setImageResource(R.drawable.play);
									}
								});
						int iduration = previewPlayer.getDuration();
						// getDuration can report a negative value when the length is unknown, so
						// it is clamped to zero before being used as the bar maximum.
						if (iduration < 0)
							iduration = 0;
						mProgressBar.setMax(iduration);
						mstrCurTotalTime = OtherUtil.FormatDuration(iduration / 1000);

						// The progress thread is started only when it is not already running.
						if (!mProgressThread.isAlive()) {
							Log.v("threadRunning start", threadRunning + "");
							mProgressThread.start();
						}
					} catch (IOException e) {
						e.printStackTrace();
						// After a failed load the player is reset to idle and the play icon is
						// restored on the main thread.
						previewPlayer.reset();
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

	// onCreate函数
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ring_previewbylis);

		// 网络定位

		Location loc = null;

		// 获取系统服务LOCATION_SERVICE
		try {
			// If no last known network location exists, getLatitude throws on null and the catch
			// leaves loc null, so the ad request goes out without a location.
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			// location为最新定位的位置
			loc = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			Log.v("tag", "latitude " + latitude + "  longitude:" + longitude);
		} catch (Exception e) {
		}
//		广告Admob
		AdView adView = new AdView(this, AdSize.BANNER, admob);
		// The banner is added to the rl2 container in the layout.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl2);
		rl.addView(adView);
		AdRequest request = new AdRequest();
		// 传入地址信息
		request.setLocation(loc);
		adView.loadAd(request);

//		获取Intent信息

		oneringfile = getIntent().getStringExtra("oneringfile");
		// Player and handler must exist before initView and updateView use them.
		previewPlayer = new MediaPlayer();
		mMyHandler = new MyHandler();
		mstrCurTotalTime = "";
		initView();
		updateView();

	}

	// 设置铃声的对话框
	protected AlertDialog onCreateDialog(int id) {
		AlertDialog dialog = null;

		switch (id) {

		case 1:
			// Only id 1 builds a dialog; any other id returns null.
			mBtnPlay.setEnabled(true);
			// Starting at -1 means pressing OK with no item chosen falls to the default case and
			// changes nothing.
			miSetType = -1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(R.drawable.type_music).setTitle(
							R.string.ring_picker_title);
			builder.setSingleChoiceItems(R.array.ring_types, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							miSetType = which;
						}
					}).setPositiveButton(R.string.alertdialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (miSetType) {
							// List position maps to getringdata's tone type: item 0 gives 1
							// (incoming call), item 1 gives 2 (notification), item 2 gives 3
							// (alarm).
							case 0:
								// 来电铃声
								if (getringdata(1) == null)
									break;
								// newUri was just set by getringdata and points at the registered
								// row.
								RingtoneManager.setActualDefaultRingtoneUri(
										RingPreviewerActivitybylis.this,
										RingtoneManager.TYPE_RINGTONE,
										newUri);
								Toast.makeText(RingPreviewerActivitybylis.this,
										R.string.tip_set_ring_success, 1000)
										.show();

								break;
							case 1:
								// 通知铃声
								if (getringdata(2) == null)
									break;
								RingtoneManager
										.setActualDefaultRingtoneUri(
												RingPreviewerActivitybylis.this,
												RingtoneManager.TYPE_NOTIFICATION,
												newUri);
								Toast.makeText(
										RingPreviewerActivitybylis.this,
										R.string.tip_set_notification_success,
										1000).show();

								break;
							case 2:
								// 设置闹钟铃声
								if (getringdata(3) == null)
									break;
								RingtoneManager
										.setActualDefaultRingtoneUri(
												RingPreviewerActivitybylis.this,
												RingtoneManager.TYPE_ALARM,
												newUri);
								Toast.makeText(
										RingPreviewerActivitybylis.this,
										R.string.tip_set_alarm_success, 1000)
										.show();

								break;
							default:
								break;
							}

						}
					}).setNegativeButton(R.string.alertdialog_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dialog = builder.create();
			break;
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key stops the progress loop and the player before the default handling closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			threadRunning = false;
			previewPlayer.stop();
			previewPlayer.reset();
		}
		return super.onKeyDown(keyCode, event);

	}

	// 将文件登记到媒体库（1来电、2通知、3闹钟），返回其Uri
	private Uri getringdata(int toneType) {

		String strFile = oneringfile;
		Log.v("strFile", strFile);
		File file = new File(strFile);
		ContentValues values = new ContentValues();
		// Cleared first so a stale Uri from an earlier call is never returned.
		newUri = null;
		if (file.isFile() && file.exists()) {
			Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			// Looks up existing media-store rows whose DATA column equals the path, ordered by
			// _ID, and uses the first.
			Cursor cursor = getContentResolver()
					.query(uri,
							null,
							android.provider.MediaStore.MediaColumns.DATA
									+ "=?",
							new String[] { strFile }, MediaStore.MediaColumns._ID);
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				// For an existing row only the chosen flag is set true: 2 sets IS_NOTIFICATION, 3
				// sets IS_ALARM, any other value sets IS_RINGTONE; the other flags keep their
				// values.
				values.put(toneType == 2 ? MediaStore.Audio.AudioColumns.IS_NOTIFICATION
						: toneType == 3 ? MediaStore.Audio.AudioColumns.IS_ALARM
								: MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
				String id = cursor.getString(0);
				getContentResolver()
						.update(uri, values,
								android.provider.MediaStore.MediaColumns.DATA
										+ "=?", new String[] { strFile });
				// The string read from column 0 is parsed as a long and appended to the external
				// audio Uri to address the row.
				newUri = ContentUris.withAppendedId(uri, Long.valueOf(id));

			} else {
				
				 if (cursor.moveToFirst() && cursor.getCount() > 0) { }
				else {
					// A new row gets the absolute path, the file name as title and the size in
					// bytes.
					values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
					Log.v("strFile1", file.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, file.getName());
					Log.v("strFile2", file.getName());
					values.put(MediaStore.MediaColumns.SIZE, file.length());
					Log.v("strFile3", file.length() + "");					
					// For a new row exactly one of the three tone flags is true for types 1 to 3,
					// and IS_MUSIC is false.
					if(toneType==1){
						Log.v("1", "1");
					values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
					values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
					values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
					values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
					}
					if(toneType==2){
						values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
						values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
						values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
						values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
					}
					if(toneType==3){
						values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
						values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
						values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
						values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
					}
					
					// The content Uri is chosen from the file's path before the insert, which
					// returns the new row's Uri.
					Uri localUri = MediaStore.Audio.Media
							.getContentUriForPath(file
									.getAbsolutePath());
					newUri = getContentResolver()
							.insert(localUri, values);
				}
			}
			cursor.close();
		}
		return newUri;
	}

	@Override
	protected synchronized void onDestroy() {
		// Order matters: stop the loop, interrupt its sleep, then join so the progress thread has
		// finished before the player is released.
		threadRunning = false;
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
	 * Created on the main thread in onCreate, so its messages run there and may update views;
	 * message 3 shows or hides the ad web view.
	 */
	class MyHandler extends Handler {
		// 添加处理函数
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The playing check keeps a late tick from replacing the 0:0 that message 2 wrote
				// after stopping.
				if (mTvTime != null && previewPlayer.isPlaying())
					mTvTime.setText((String) msg.obj);
				break;
//			播放完毕
			case 2:
				if (mTvTime != null) {
					mTvTime.setText("0:0");
					// The end label shows the total time computed by the latest play() call.
					mTvEnd.setText(mstrCurTotalTime);
				}
				break;
			case 3:
//			广告网页
				if ((Boolean) msg.obj) {
					mWebView.loadUrl(adurl);
				} else {
					mWebView.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
