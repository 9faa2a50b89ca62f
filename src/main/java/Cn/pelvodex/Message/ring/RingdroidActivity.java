/*
 * Lists the audio files found under a root folder as a paged, searchable list, and lets the user
 * play, rename or delete each one. getLocalRings fills mlist from POPOnlineUtil and adds each
 * row's length by preparing the shared MediaPlayer. getring then copies the first page into
 * mShownList, which backs the adapter, and keeps snapshots in mSavedShownList and mAllList.
 * Scrolling to the bottom appends pages, the text watcher narrows mlist to matching titles, and a
 * row's dialog hands its position to play, rename or confirmDelete. onCreate, onResume and the
 * refresh menu item each rebuild everything through getring.
 */
package Cn.pelvodex.Message.ring;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.zensavo.util.GenUtil;
import com.zensavo.util.OtherUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class RingdroidActivity extends ListActivity implements TextWatcher {
	/**
	 * Page size: the first page and each page appended by addNextPage hold at most this many rows.
	 */
	public static final int NumPerPage = 10;
	public static final int CMD_SEARCH = 5;
	/**
	 * Menu item id that onOptionsItemSelected checks to run a reload.
	 */
	private static final int CMD_REFRESH = 6;
	private ProgressDialog mStreamingProgressDlg;
	protected SimpleAdapter mAdapter;
	protected boolean mbGetContentIntent = true;
	protected int mCurItemIndex = 0;
	private ListView lvRings;
	private EditText mFilter;
	/**
	 * Current source rows, either every file or only the rows matching the filter; pages are cut
	 * from it.
	 */
	protected ArrayList<HashMap<String, Object>> mlist;
	/**
	 * Rows the adapter shows; a prefix of mlist in the same order, so one position names the same
	 * row in both.
	 */
	protected ArrayList<HashMap<String, Object>> mShownList;
	/**
	 * The page shown while no filter is set; beforeTextChanged restores it before each filter
	 * pass.
	 */
	protected ArrayList<HashMap<String, Object>> mSavedShownList;
	/**
	 * Every row loaded from disk, used to undo a filter and to tell whether mlist is filtered.
	 */
	protected ArrayList<HashMap<String, Object>> mAllList;
	/**
	 * One past the last visible row, written by onScroll and read when scrolling stops.
	 */
	private int lastVisibleIndex;
	private boolean mbResume = false;
	private boolean bSearchState = false;
	/**
	 * One permit, so only one refreshListView reload runs at a time.
	 */
	private Semaphore semaphore = new Semaphore(1);
	private boolean bNewIntent = false;
	private int miPageIndex = 0;
	private int miPageTotal = 0;
	private ProgressDialog mloadDialog;
	/**
	 * Reused for every file to read its duration, and released in onDestroy.
	 */
	private MediaPlayer previewPlayer;
	private LocalRunnable mLocalRunnable;
	private EditText username_edit;
	private String newname;
	private String newFileName;
	protected static String strEdit;
	protected static final int REQUEST_CODE_EDIT = 1;
	// Google admob
	private String admob = "YOUR_ADMOB_PUBLISHER_ID";

	// 异常退出
	private void showFinalAlert(CharSequence message) {
		// The dialog can't be cancelled, so the only way out is OK, which finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getResources().getText(R.string.alert_title_failure))
				.setMessage(message);
		builder.setPositiveButton(R.string.alert_ok_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}).setCancelable(false).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The player must exist before getring runs below, because getLocalRings uses it for every
		// file.
		mloadDialog = new ProgressDialog(RingdroidActivity.this);
		mloadDialog.setIndeterminate(true);
		mloadDialog.setMessage("Loading...");
		previewPlayer = new MediaPlayer();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_select);
		Location location = null;
		// When no last known network location exists, location is null, reading from it throws,
		// the empty catch swallows that and the ad request is built with a null location.
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			Log.v("tag", "latitude " + latitude + "  longitude:" + longitude);
		} catch (Exception e) {
		}

		AdView adView = new AdView(this, AdSize.BANNER, admob);
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl2);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		request.setLocation(location);
		adView.loadAd(request);

		// 查询框
		mFilter = (EditText) findViewById(R.id.search_filter);
		if (mFilter != null) {
			mFilter.addTextChangedListener(RingdroidActivity.this);
		}

		// SD卡是否存在确认
		String strStatus = Environment.getExternalStorageState();
		Log.v("sdcard", strStatus);
		// These alerts only open a dialog; setup below still runs and the activity ends when OK is
		// pressed.
		if (strStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			showFinalAlert(getResources().getText(R.string.sdcard_readonly));
		} else if (strStatus.equals(Environment.MEDIA_SHARED)) {
			showFinalAlert(getResources().getText(R.string.sdcard_shared));
		} else if (!strStatus.equals(Environment.MEDIA_MOUNTED)) {
				showFinalAlert(getResources().getText(R.string.no_sdcard));
		}
			// 初始化
			mlist = new ArrayList<HashMap<String, Object>>();
			mShownList = new ArrayList<HashMap<String, Object>>();
			mSavedShownList = new ArrayList<HashMap<String, Object>>();
			mAllList = new ArrayList<HashMap<String, Object>>();
			getring();
	}

	/**
	 * Rebuilds all four lists, the adapter and the list listeners; getLocalRings clears the lists
	 * first, so repeated calls don't duplicate rows. Any exception is swallowed and leaves the
	 * list as far as it got.
	 */
	private void getring() {
		try {
			getLocalRings();
			GenUtil.systemPrintln(mlist.size() + " ringtones found");
			// Set up the row adapter.
			String src[] = { "_artist", "_album", "_title", "_id" };
			int dst[] = { R.id.row_artist, R.id.row_album, R.id.row_title,
					R.id.row_icon };
			// Shows the first page only, for example 10 of 23 rows, or all rows when fewer than
			// NumPerPage exist.
			for (int i = 0; i < NumPerPage && i < mlist.size(); i++) {
				mShownList.add(mlist.get(i));
			}
			mSavedShownList.addAll(mShownList);
			mAllList.addAll(mlist);
			// The adapter wraps mShownList itself, so changing that list and calling
			// notifyDataSetChanged updates the screen; the keys feed the row views in the same
			// order.
			mAdapter = new SimpleAdapter(RingdroidActivity.this, mShownList,
					R.layout.ring_select_row, src, dst);
			lvRings = getListView();
			lvRings.setAdapter(mAdapter);
			lvRings.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// For example, rows 4 to 9 visible gives 4 + 6 = 10.
					lastVisibleIndex = firstVisibleItem + visibleItemCount;

					Log.v("lastVisibleIndex", lastVisibleIndex + "");
					Log.v("mAdapter", mAdapter.getCount() + "");
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads more only once scrolling stops with the last adapter row on screen.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& (lastVisibleIndex == mAdapter.getCount())) {
						Log.v("add", "add");
						addNextPage();
					}
				}
			});
			lvRings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView parent,
						View view, final int position, long id) {
					// position indexes mShownList; the dialog's item order sends 0 to play, 1 to
					// rename and 2 to delete.
					new AlertDialog.Builder(RingdroidActivity.this)
							.setIcon(R.drawable.type_music)
							.setTitle(
									mShownList.get(position).get("_title")
											.toString())
							.setItems(R.array.select_dialog_items,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											switch (which) {
											case 0:
												play(position);
												break;
											case 1:
												rename(position);
												break;
											case 2:
												confirmDelete(position);
												Log.v("position", position + "");
												break;
											}
										}
									}).show();
				}
			});
			mLocalRunnable = new LocalRunnable();
		} catch (Exception e) {
		}
	}

	// 查询过滤
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Runs before every edit and puts back the unfiltered page and full list, so
		// afterTextChanged always filters from all rows, not from the previous match set.
		Log.v("3mlist", mlist.size() + "");
		Log.v("3mShownList", mShownList.size() + "");
		Log.v("3mSavedShownList", mSavedShownList.size() + "");
		Log.v("3mAllList", mAllList.size() + "");
		mShownList.clear();
		mShownList.addAll(mSavedShownList);
		mlist.clear();
		mlist.addAll(mAllList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.v("1mlist", mlist.size() + "");
		Log.v("1mShownList", mShownList.size() + "");
		Log.v("1mSavedShownList", mSavedShownList.size() + "");
		Log.v("1mAllList", mAllList.size() + "");
		// Matching is a case-insensitive substring test on each row's title.
		String key = mFilter.getText().toString().toUpperCase();
		if ((key != null) && !mFilter.getText().equals("")) {
			mShownList.clear();
			Log.v("key", key + "1");
			for (int i = 0; i < mlist.size(); i++) {
				String str = mlist.get(i).get("_title").toString()
						.toUpperCase();
				if (str.contains(key)) {
					mShownList.add(mlist.get(i));
				}
			}
			// An empty key matches every title, as does a key found in all of them; then the saved
			// page is restored rather than showing every row at once.
			if (mShownList.size() == mAllList.size()) {
				mShownList.clear();
				mShownList.addAll(mSavedShownList);
				mlist.clear();
				mlist.addAll(mAllList);
				mAdapter.notifyDataSetChanged();
			} else {
				// Otherwise the matches become mlist, and all of them are shown without paging.
				mlist.clear();
				mlist.addAll(mShownList);
				Log.v("2mlist", mlist.size() + "");
				Log.v("2mShownList", mShownList.size() + "");
				Log.v("2mSavedShownList", mSavedShownList.size() + "");
				Log.v("2mAllList", mAllList.size() + "");
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	// 播放
	private void play(int position) {
		// The previewer gets the tapped index and the shown rows as extras, so the index refers to
		// that list.
		Intent intent = new Intent(RingdroidActivity.this,
				RingPreviewerActivity.class);
		intent.putExtra("cur_index", position);
		intent.putExtra("cur_list", mShownList);
		startActivity(intent);
	}

	// listview动态滚动刷新
	private void addNextPage() {
		// Example with 23 rows: 10 shown leaves 13, so 10 are appended; 20 shown leaves 3, so 3
		// are appended; at 23 the remainder is 0 and nothing is added.
		if (mlist.size() - mShownList.size() > NumPerPage) {
			int end = mShownList.size() + NumPerPage;
			for (int i = mShownList.size(); i < end; i++) {
				Log.v("change1", "change1");
				mShownList.add(mlist.get(i));
			}
		} else if (mlist.size() - mShownList.size() < NumPerPage) {
			int count = mlist.size() - mShownList.size();
			int end = mShownList.size() + count;
			for (int i = mShownList.size(); i < end; i++) {
				Log.v("change2", "change2");
				mShownList.add(mlist.get(i));
			}
		} else if (mlist.size() - mShownList.size() == NumPerPage) {
			int count = mlist.size() - mShownList.size();
			int end = mShownList.size() + count;
			for (int i = mShownList.size(); i < end; i++) {
				Log.v("change2", "change2");
				mShownList.add(mlist.get(i));
			}
		}
		// a filtered list is not the whole list's page: keep the saved page
		if (mlist.size() == mAllList.size()) {
			mSavedShownList.clear();
			mSavedShownList.addAll(mShownList);
		}
		mAdapter.notifyDataSetChanged();

		Log.v("change", (mlist.size() - mShownList.size()) + "");
		Log.v("change", "change");
	}

	// 列表刷新
	private void refreshListView() {
		// Reloads rows under the semaphore; the release sits in finally so the permit comes back
		// even when loading throws.
		try {
			this.semaphore.acquire();
			getLocalRings();
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.semaphore.release();
		}
	}

	@Override
	public void onResume() {
		// The filter is cleared before the lists are rebuilt, so the fresh list starts unfiltered.
		if (mFilter.getText().toString() != null) {
			mFilter.setText("");
		}
		getring();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// After this the shared player can't be used.
		previewPlayer.release();
		super.onDestroy();
	}

	// 重命名--弹出窗口
	private void rename(final int position) {
		// The entry view is inflated once here; the OK handler reads the new name from its field
		// and passes it to renameFile.
		LayoutInflater factory = LayoutInflater
				.from(RingdroidActivity.this);
		final View textEntryView = factory.inflate(
				R.layout.alert_dialog_text_entry, null);
		new AlertDialog.Builder(RingdroidActivity.this)
				.setTitle(R.string.alert_dialog_text_entry)
				.setView(textEntryView)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								try {
									username_edit = (EditText) textEntryView
											.findViewById(R.id.username_edit);
									newname = username_edit.getText()
											.toString();
								} catch (Exception e) {
									Log.v("newname", "" + newname);
								}
								renameFile(position, newname);
							}
						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	// 重命名
	protected void renameFile(int position, String newname) {
		// Spaces become underscores in the file name only, and the extension is always .mp3; for
		// example "my tone" in /sdcard/x/a.mp3 becomes /sdcard/x/my_tone.mp3 with title "my tone".
		newFileName = newname.replaceAll(" ", "_");
		String strDir = (String) mlist.get(position).get("_dir");
		Log.v("strDir", strDir + "");
		int i = strDir.lastIndexOf("/");
		Log.v("i", i + "");
		String strDirroot = strDir.substring(0, i);
		Log.v("strDirroot", strDir.lastIndexOf("/", 0) + "");
		File file = new File(strDir); // 原文件的File对象
		File filenew = new File(strDirroot + "/" + newFileName + ".mp3");
		Log.v("filenew", filenew + "");
		// Renames only an existing regular file, and only when the target name is free or is the
		// same path ignoring case.
		if (file.isFile() && file.exists()) {
			if ((filenew.getPath().equalsIgnoreCase(strDir) || !filenew.exists())
					&& file.renameTo(filenew)) {
				// The same position is updated in both lists because mShownList holds the leading
				// rows of mlist in the same order.
				mlist.get(position).put("_title", newname);
				mShownList.get(position).put("_title", newname);
				mlist.get(position).put("_dir",
						strDirroot + "/" + newFileName + ".mp3");
				mShownList.get(position).put("_dir",
						strDirroot + "/" + newFileName + ".mp3");
				mAdapter.notifyDataSetChanged();
				Toast.makeText(RingdroidActivity.this, R.string.tip_rename_success,
						1000).show();
			} else {
				Toast.makeText(RingdroidActivity.this, R.string.tip_rename_fail_txt,
						1000).show();
			}
		} else {
			// Reached when the source path is not an existing regular file.
			Toast.makeText(RingdroidActivity.this, R.string.tip_fileexists_txt,
					1000).show();
		}
	}

	// 删除
	private void confirmDelete(final int position) {
		// A row with an empty path gets an error toast and no confirmation dialog.
		if (((String) mlist.get(position).get("_dir")).length() <= 0) {
			Toast.makeText(RingdroidActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT)
					.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RingdroidActivity.this)
					.setTitle(R.string.delete_ringtone)
					.setMessage(R.string.confirm_delete_ringdroid);
			builder.setPositiveButton(R.string.delete_ok_button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							try {
								Log.v("which", which + "");
								String strDir = (String) mlist.get(position).get(
										"_dir");
								Log.v("strDir", strDir);
								GenUtil.systemPrintln("confirmDelete: "
										+ strDir);
								if (strDir.length() > 0) {
									File file = new File(strDir);
									try {
										if (file.isFile() && file.exists() && file.delete()) {
											// The row is removed by position from mlist and
											// mShownList, but by object from the saved and full
											// lists, where it may sit at another index while a
											// filter is active.
											HashMap<String, Object> row = mlist.remove(position);
											mSavedShownList.remove(row);
											mAllList.remove(row);
											mShownList.remove(position);
											mAdapter.notifyDataSetChanged();
											Toast.makeText(
													RingdroidActivity.this,
													R.string.tip_delete_success,
													1000).show();
										} else {
											Toast.makeText(RingdroidActivity.this,
													R.string.tip_delete_txt,
													1000).show();
										}
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(RingdroidActivity.this,
												R.string.tip_delete_txt, 1000)
												.show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			builder.setNegativeButton(R.string.delete_cancel_button,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.setCancelable(true);
			builder.show();
		}
	}

	// 获取资源
	protected void getLocalRings() {
		// Clears all four lists, loads the file rows from the root path, then labels each row with
		// its length.
		synchronized (mlist) {
			if (mlist.size() > 0)
				mlist.clear();
			if (mShownList.size() > 0)
				mShownList.clear();
			if (mSavedShownList.size() > 0)
				mSavedShownList.clear();
			if (mAllList.size() > 0)
				mAllList.clear();
			// miPageTotal ends up as the number of rows found.
			mlist.addAll(POPOnlineUtil.getRings(POPOnlineUtil.getRootPath()));
			miPageTotal = mlist.size();

			int iIndex = 0;
			while (iIndex < miPageTotal) {
				try {
					String strLocalFile = (String) mlist.get(iIndex).get(
							"_dir");
					previewPlayer.setDataSource(strLocalFile);
					// Preparing the file gives its duration in milliseconds, for example 185000 ms
					// becomes 185 seconds before formatting.
					previewPlayer.prepare();
					mlist.get(iIndex).put(
							"_artist",
							"Length: "
									+ OtherUtil.FormatDuration(previewPlayer
											.getDuration() / 1000));
					// Reset returns the player to idle so the next setDataSource call is allowed;
					// the catch resets as well, so one unreadable file doesn't stop the loop.
					previewPlayer.reset();
				} catch (Exception e) {
					e.printStackTrace();
					previewPlayer.reset();
				}
				++iIndex;
			}
		}
	}

	class LocalRunnable implements Runnable {

		/**
		 * Shows the loading dialog and dismisses it in the same call.
		 */
		public void run() {
			mloadDialog.show();
			mloadDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = true;
		// Back first leaves search state with a reload, then, if bNewIntent is set, gets default
		// handling; otherwise it opens the quit menu. Other keys go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bSearchState) {
				bNewIntent = true;
				bSearchState = false;
				refreshListView();
			} else if (bNewIntent) {
				bNewIntent = false;
				bResult = super.onKeyDown(keyCode, event);
			} else {
				showQuitDialog(RingdroidActivity.this);
			}
		} else {
			bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	// 退出
	public void quitSystem() {
		// Confirmation dialog whose OK finishes the activity and whose cancel only closes it.
		AlertDialog dlgConfirm = new AlertDialog.Builder(
				RingdroidActivity.this)
				.setTitle(
						RingdroidActivity.this.getResources()
								.getString(R.string.txt_quit_title))
				.setMessage(
						RingdroidActivity.this.getResources()
								.getString(R.string.txt_quit_body))
				.setIcon(R.drawable.icon)
				.setPositiveButton(
						RingdroidActivity.this.getResources()
								.getString(R.string.btn_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								finish();
							}
						})
				.setNegativeButton(
						RingdroidActivity.this.getResources()
								.getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	// 弹出窗口
	public void showQuitDialog(Context context) {
		// Four choices: rate this package in the store, search the store for the publisher named
		// by btn_store, quit, or cancel.
		String[] items = new String[4];
		items[0] = context.getResources().getString(
				R.string.btn_pingjia);
		items[1] = context.getResources()
				.getString(R.string.btn_gengduo);
		items[2] = context.getResources().getString(
				R.string.txt_quit_body);
		items[3] = context.getResources().getString(
				R.string.btn_cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.txt_quit_title).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The first two open a store page and then finish; 2 finishes only; 3 just
						// closes the dialog.
						switch (item) {
						case 0:
							Intent localIntent = new Intent(
									"android.intent.action.VIEW", Uri
											.parse("market://details?id="
													+ getPackageName()));
							startActivity(localIntent);
							RingdroidActivity.this.finish();
							return;
						case 1:
							String str = RingdroidActivity.this
									.getString(R.string.btn_store);
							Intent localIntent2 = new Intent(
									"android.intent.action.VIEW", Uri
											.parse("market://search?q=pub:"
													+ str));
							RingdroidActivity.this.startActivity(localIntent2);
							RingdroidActivity.this.finish();
							return;
						case 2:
							finish();
							return;
						case 3:
						}

					}
				}).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Adds one item, the reload command.
		menu.add(0, CMD_REFRESH, 0, R.string.txt_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// A reload clears the filter and rebuilds from disk, as onResume does.
		if (item.getItemId() == CMD_REFRESH) {
			mFilter.setText("");
			getring();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
