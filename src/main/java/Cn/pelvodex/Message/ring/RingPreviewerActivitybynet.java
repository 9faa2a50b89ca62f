/*
 * Plays one audio file whose path comes from the launching intent, and lets the user share it,
 * assign it to a contact, or make it the default ringtone, notification or alarm sound. onCreate
 * loads an ad banner, reads the path and creates a single MediaPlayer. It then calls initView,
 * which wires the buttons and reads the duration, and updateView, which starts playback. Playback
 * is prepared on a worker thread that holds the activity's lock, the same lock that stopPlay,
 * getCurPlayerDuration and onDestroy take. A progress thread, started on the first successful
 * play, posts the elapsed time to MyHandler once a second until threadRunning goes false.
 */
package Cn.pelvodex.Message.ring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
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
import android.provider.MediaStore.Audio.Media;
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

public class RingPreviewerActivitybynet extends Activity {
	/**
	 * Path of the audio file, taken from the "oneringfile" intent extra. Playback, sharing and
	 * MediaStore registration all read it.
	 */
	private String oneringfile;
	private MyHandler mMyHandler;
	private Thread mProgressThread;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private TextView mTvName, mTvTime, mTvEnd;
	private ArrayList<HashMap<String, Object>> mlist = null;
	/**
	 * miSetType holds the list row picked in the set dialog and is reset to -1 each time the
	 * dialog is built.
	 */
	private int miSetType, miCurIndex;
	/**
	 * Formatted total length shown in mTvEnd; it stays empty when the duration could not be read.
	 */
	private String mstrCurTotalTime;
	private ImageButton mBtnPrev, mBtnNext, mBtnPlay;
	private Button mBtnSet, mBtnDelete, mBtnAssign,mBtnshare;
	private String mailtitile,mailset;
	private MediaPlayer previewPlayer;
	private String  admob = "YOUR_ADMOB_PUBLISHER_ID";
	/**
	 * Loop flag for mProgressThread. It is volatile because the main thread, the play worker and
	 * the progress thread all read or write it.
	 */
	private volatile boolean threadRunning = true;
	/**
	 * Content URI left by the last getringdata call, or null when that call found no file or the
	 * insert returned none.
	 */
	private Uri newUri = null;

	private String adurl;

	private void initView() {
		mailtitile=getResources().getString(R.string.rb_menu_mailtitile);
		mailset=getResources().getString(R.string.rb_menu_mail);
		mTvName = (TextView) findViewById(R.id.tv_song_name);
		mProgressBar = (ProgressBar) findViewById(R.id.pbview);
		mBtnPlay = (ImageButton) findViewById(R.id.btnplay);
		mBtnSet = (Button) findViewById(R.id.btn_set);
		mBtnAssign = (Button) findViewById(R.id.btn_assign);
		mBtnshare=(Button) findViewById(R.id.btn_share);

		mBtnSet.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				stopPlay();
				// A new dialog is built on every tap because onCreateDialog is called directly
				// here.
				onCreateDialog(1).show();
			}
		});
		mBtnshare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmshare();
				
			}
		});

		mBtnAssign.setOnClickListener(new OnClickListener() {
			public void onClick(View iv) {
				stopPlay();
				Intent intent = new Intent();
				// Type 1 registers the file as a ringtone and fills newUri; when it returns null,
				// no contact picker opens.
				if (getringdata(1) == null)
					return;

				// The contact picker gets the MediaStore content URI as intent data, not the file
				// path.
				intent.setData(newUri);
				intent.setClass(RingPreviewerActivitybynet.this, ChooseContactActivity.class);
				startActivity(intent);
			}
		});

		mBtnPlay.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// One button toggles: it stops a running playback, otherwise it starts a new
				// background prepare.
				if (previewPlayer.isPlaying()) {
					stopPlay();
				} else
					play();
			}
		});
		// play() installs its own completion listener right after start(), which replaces this one
		// for that playback.
		previewPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				try {
					mProgressBar.setMax(0);
					mProgressBar.setProgress(0);
					previewPlayer.reset();
					threadRunning = false;
					Log.v("threadRunning Com", "" + threadRunning);
					// Message 2 puts the elapsed label back to 0:0 and refreshes the end label.
					mMyHandler.sendEmptyMessage(2);
				} catch (Exception e) {
				}

			}
		});

		previewPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				try {
					GenUtil.systemPrintln("onBufferingUpdate: " + String.valueOf(percent));

					// percent runs from 0 to 100.
					mProgressBar.setProgress(percent);
				} catch (Exception e) {
				}
			}
		});

		mTvTime = (TextView) findViewById(R.id.tvtime);
		mTvTime.setText("0:0");
		mTvEnd = (TextView) findViewById(R.id.tvend);

		// Prepares the file once, synchronously, only to read its length; on failure an empty
		// string is shown.
		mstrCurTotalTime = getCurPlayerDuration();
		mTvEnd.setText(mstrCurTotalTime);
		/*
		 * 创建进度处理
		 */
		mProgressThread = new Thread(new Runnable() {
			private int iSeconds;
			// The thread is built here but started only by play(); a Thread can be started once,
			// hence the isAlive check there. Each pass reads the position in milliseconds (0 when
			// idle), divides by 1000 and posts message 1. For example, 65400 ms becomes 65 seconds
			// before formatting.
			public void run() {
				Log.v("threadRunning run", "" + threadRunning);
				while (threadRunning) {
					if (previewPlayer.isPlaying()) {
						iSeconds = previewPlayer.getCurrentPosition();
					} else {
						iSeconds = 0;
					}
					mProgressBar.setProgress(iSeconds);

					Message m = new Message();
					m.what = 1;
					if (mstrCurTotalTime.length() > 0&&previewPlayer.isPlaying()) {
						m.obj = OtherUtil.FormatDuration(iSeconds / 1000);
					} else {
						m.obj = OtherUtil.FormatDuration(iSeconds / 1000);
					}
					mMyHandler.sendMessage(m);

					try {
						// The interrupt sent by onDestroy ends this sleep early; the exception is
						// printed and the loop then re-checks threadRunning.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}
	
	private void confirmshare() {
		 String strFile = oneringfile;
		 Log.v("lujingmp3", strFile);
		 File file = new File(strFile);
		 Intent it = new Intent(Intent.ACTION_SEND);
		 it.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
		 it.putExtra(Intent.EXTRA_SUBJECT,mailtitile);//邮件
		 it.setType("application/octet-stream");
		 startActivity(Intent.createChooser(it, mailset));

 	}
	
	


	/**
	 * Synchronized on the activity, so it waits for a play worker that is still preparing before
	 * it stops. It acts only while playing.
	 */
	private synchronized void stopPlay() {
		if (previewPlayer.isPlaying()) {
			previewPlayer.stop();
			previewPlayer.reset();
			mBtnPlay.setImageResource(R.drawable.play);
			mMyHandler.sendEmptyMessage(2);
		}
	}


	private void updateView() {
		/*
		 * 取得文件名称并赋值到名称控件
		 */
		String strFile = oneringfile;
		// The title is the last path segment with every underscore removed, so
		// "/sdcard/rings/my_tone.mp3" shows as "mytone.mp3".
		String mstrSongTitle = strFile.substring(strFile.lastIndexOf('/') + 1).replaceAll("_", "");
		mTvName.setText(mstrSongTitle);
		play();
	}

	// 取得当前播放时间长度
	private synchronized String getCurPlayerDuration() {
		String strRing = oneringfile;
		try {
			// The player must be idle before setDataSource. The reset after reading returns it to
			// idle so play() can set the source again.
			stopPlay();
			previewPlayer.setDataSource(strRing);
			previewPlayer.prepare();

			int duration = previewPlayer.getDuration();

			previewPlayer.reset();

			// Milliseconds are converted to whole seconds, so 183500 becomes 183.
			return OtherUtil.FormatDuration(duration / 1000);

		} catch (IllegalStateException e) {
			previewPlayer.reset();
		} catch (IOException e) {
			GenUtil.systemPrintln(e.getMessage());
			e.printStackTrace();
			previewPlayer.reset();
		}
		return "";
	}

	private void play() {

		// 改变按钮图片
		mBtnPlay.setImageResource(R.drawable.stop);

		Log.v("threadRunning play", "" + threadRunning);
		// Set before the worker runs so a progress thread started below keeps looping.
		threadRunning = true;
		new Thread(new Runnable() {
			public void run() {
				// Holding the activity lock keeps stopPlay, getCurPlayerDuration and onDestroy
				// from touching the player mid-prepare.
				synchronized (RingPreviewerActivitybynet.this) {
					try {
						String strLocalFile = oneringfile;
						previewPlayer.setDataSource(strLocalFile);
						previewPlayer.prepare();

						previewPlayer.start();

						// Resetting on completion returns the player to idle, so the next play()
						// can call setDataSource again.
						previewPlayer.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								previewPlayer.stop();
								previewPlayer.reset();
								mBtnPlay.setImageResource(R.drawable.play);
							}
						});

						int duration = previewPlayer.getDuration();
						// getDuration can report a negative value when the length is unknown;
						// clamping gives setMax a non-negative maximum.
						if (duration < 0) {
							duration = 0;
						}
						mProgressBar.setMax(duration);

						mstrCurTotalTime = OtherUtil.FormatDuration(duration / 1000);
						// Only the first successful play starts the progress thread; later plays
						// reuse it.
						if (!mProgressThread.isAlive()) {
							Log.v("threadRunning start", "" + threadRunning);
							mProgressThread.start();
						}
					}

					catch (IOException e) {
						e.printStackTrace();
						previewPlayer.reset();
						// The worker cannot change the button image itself, so the change is
						// posted to the UI thread.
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

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ring_previewbynet);
		// The last network location, if any, goes into the ad request. With no fix, getLatitude
		// throws, the catch swallows it and last stays null.
		Location last = null;
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			double latitude = last.getLatitude();
			double longitude = last.getLongitude();

			Log.v("tag", "latitude " + latitude + "  longitude:" + longitude);
		} catch (Exception e) {

		}
		AdView adView = new AdView(this, AdSize.BANNER, admob);

		// 在父容器中找到我们的布局（你定义的布局文件中必须有一个这个id）
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl2);

		// 将广告栏包含到父容器中
		layout.addView(adView);

		// 启动普通的广告请求，显示广告
		AdRequest adRequest = new AdRequest();
		adRequest.setLocation(last);
		adView.loadAd(adRequest);

		// The path must be read before initView, which prepares the file to get its length.
		oneringfile = getIntent().getStringExtra("oneringfile");

		// The player must exist before initView registers listeners on it.
		previewPlayer = new MediaPlayer();

		mMyHandler = new MyHandler();
		mstrCurTotalTime = "";
		initView();
		updateView();
	}


	protected AlertDialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			mBtnPlay.setEnabled(true);
			// With the choice reset to -1, pressing OK without picking a row hits the default case
			// and does nothing.
			miSetType = -1;
			AlertDialog.Builder builderSelect = new AlertDialog.Builder(this).setIcon(R.drawable.type_music)
					.setTitle(R.string.ring_picker_title);
			builderSelect.setSingleChoiceItems(R.array.ring_types, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							miSetType = whichButton;
						}
					}).setPositiveButton(R.string.alertdialog_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Rows 0, 1 and 2 map to getringdata types 1, 2 and 3 and to the ringtone,
					// notification and alarm defaults.
					switch (miSetType) {
					case 0:
						if (getringdata(1) == null)
							break;
						RingtoneManager.setActualDefaultRingtoneUri(RingPreviewerActivitybynet.this,
								RingtoneManager.TYPE_RINGTONE, newUri);
						Toast.makeText(RingPreviewerActivitybynet.this, R.string.tip_set_ring_success, 1000).show();

						break;
					case 1:
						if (getringdata(2) == null)
							break;
						RingtoneManager.setActualDefaultRingtoneUri(RingPreviewerActivitybynet.this,
								RingtoneManager.TYPE_NOTIFICATION, newUri);
						Toast.makeText(RingPreviewerActivitybynet.this, R.string.tip_set_notification_success, 1000)
								.show();

						break;
					case 2:
						if (getringdata(3) == null)
							break;
						RingtoneManager.setActualDefaultRingtoneUri(RingPreviewerActivitybynet.this,
								RingtoneManager.TYPE_ALARM, newUri);
						Toast.makeText(RingPreviewerActivitybynet.this, R.string.tip_set_alarm_success, 1000).show();

						break;
					default:
						break;
					}
				}
			}).setNegativeButton(R.string.alertdialog_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			return builderSelect.create();
		}
		return null;
	}

	public boolean onKeyDown(int iKeyCode, KeyEvent keyevent) {
		if (iKeyCode == KeyEvent.KEYCODE_BACK) {
			// The back key ends the progress loop and stops playback before the default handling
			// closes the activity.
			threadRunning = false;
			// 停止当前播放
			if (previewPlayer.isPlaying()) {
				previewPlayer.stop();
				previewPlayer.reset();
			}

		}
		return super.onKeyDown(iKeyCode, keyevent);
	}

	/**
	 * toneType=1 铃声, toneType=2通知，toneType=3警告
	 */
	@SuppressWarnings("deprecation")
	private Uri getringdata(int toneType) {

		// toneType 1 means ringtone, 2 notification and 3 alarm.
		String strFile = oneringfile;
		Log.v("strFile", strFile);
		File file = new File(strFile);
		ContentValues values = new ContentValues();
		newUri = null;
		// Nothing is queried unless the path names an existing regular file; newUri then stays
		// null.
		if (file.isFile() && file.exists()) {

			Uri fileUri = Media.EXTERNAL_CONTENT_URI;
			ContentResolver cr = this.getContentResolver();
			// Rows are matched on the stored file path and ordered by _ID, so the first row has
			// the lowest id.
			Cursor cursor = cr.query(fileUri, null, MediaStore.MediaColumns.DATA + "=?", new String[] { strFile },
					MediaStore.MediaColumns._ID);
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				// For a file already in the store, only the flag for the requested type is set to
				// true; its other flags keep their values. Type 1, like any other value besides 2
				// and 3, sets IS_RINGTONE.
				values.put(toneType == 2 ? MediaStore.Audio.Media.IS_NOTIFICATION
						: toneType == 3 ? MediaStore.Audio.Media.IS_ALARM
								: MediaStore.Audio.Media.IS_RINGTONE, true);
				String _id = cursor.getString(0);

				// Every row with this path is updated, but the returned URI uses the first row's
				// id.
				cr.update(fileUri, values, MediaStore.MediaColumns.DATA + "=?", new String[] { strFile });
				newUri = ContentUris.withAppendedId(fileUri, Long.valueOf(_id));
			} else if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				Log.v("strFile1", file.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, file.getName());
				Log.v("strFile2", file.getName());
				values.put(MediaStore.MediaColumns.SIZE, file.length());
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
				// getContentUriForPath picks the internal or external audio table from the path.
				Uri contentUri = Media.getContentUriForPath(file.getAbsolutePath());
				newUri = cr.insert(contentUri, values);

			}
			cursor.close();
		}
		return newUri;
	}

	@Override
	protected synchronized void onDestroy() {
		// The flag is cleared and the sleep interrupted, then join waits for the progress thread
		// to exit so it no longer reads the player once release() runs.
		threadRunning = false;
		mProgressThread.interrupt();
		try {
			mProgressThread.join();
		} catch (InterruptedException e) {
		}
		previewPlayer.release();
		super.onDestroy();
	}

	/**
	 * 当前Acvtity置为暂停状态的时候触发此函数
	 */
	@Override
	protected void onPause() {
		// Stopping here also sends message 2, so the labels are reset when the activity leaves the
		// foreground.
		if (previewPlayer.isPlaying()) {
			stopPlay();
		}
		super.onPause();
	}

	/**
	 * Created in onCreate, so it handles messages on the main thread. Message 1 updates the
	 * elapsed label only while playing, and message 2 resets both labels.
	 */
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mTvTime != null&&previewPlayer.isPlaying()) {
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
			default:
				break;
			}

			super.handleMessage(msg);
		}
	}

}
