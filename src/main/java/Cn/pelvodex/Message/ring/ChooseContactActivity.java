/*
 * Lets the user pick a contact and stores a ringtone URI, taken from the launching intent's data,
 * in that contact's custom_ringtone column. onCreate builds a filterable list over the contacts
 * query from createCursor. Each edit to the search box re-runs that query with the typed text and
 * swaps the adapter's cursor. A tap on a row calls assignRingtone2Contact, which writes the URI
 * and shows a confirmation toast.
 */
package Cn.pelvodex.Message.ring;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.zensavo.util.GenUtil;

public class ChooseContactActivity extends ListActivity implements TextWatcher {
	private Uri mRingUri;
	private SimpleCursorAdapter mAdapter;
	private EditText mFilter;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setTitle(R.string.choose_contact_title);

		// Get the uri of the ringtone to assign to a contact
		Intent intent = getIntent();
		// Kept for assignRingtone2Contact, which writes its string form into the chosen contact.
		mRingUri = intent.getData();

		setContentView(R.layout.choose_contact);
		mFilter = (EditText) findViewById(R.id.search_filter);
		if (mFilter != null) {
			// The activity itself is the TextWatcher; of its three callbacks only afterTextChanged
			// does any work.
			mFilter.addTextChangedListener(this);
		}

		// Get a cursor over all contacts, sorted by starred, most-contacted,
		// and name
		try {
			// An empty filter gives the pattern "%%", which matches every non-null display name,
			// so the list starts unfiltered.
			Cursor c = createCursor("");

			String[] uiBindFrom = new String[] { "starred",
					"display_name" };
			int[] uiBindTo = { R.id.row_starred, R.id.row_display_name };

			// Set up our adapter
			mAdapter = new SimpleCursorAdapter(this, R.layout.contact_row, c,
					uiBindFrom, uiBindTo);

			// The binder is asked about each bound view; for the starred column it shows the star
			// view only when the value is "1" and hides it otherwise. Returning false still lets
			// the adapter apply its default binding to that view.
			mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
				public boolean setViewValue(View view, Cursor cursor,
						int columnIndex) {
					String columnName = cursor.getColumnName(columnIndex);
					String columnValue = cursor.getString(columnIndex);
					if (columnName.equals("custom_ringtone")) {
						if (columnValue != null && columnValue.length() > 0) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.INVISIBLE);
						}
					}
					if (columnName.equals("starred")) {
						if (columnValue != null && columnValue.equals("1")) {
							view.setVisibility(View.VISIBLE);
						} else {
							view.setVisibility(View.INVISIBLE);
						}
					}

					return false;
				}
			});
			setListAdapter(mAdapter);

			ListView lv = getListView();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView av, View v, int position,
						long id) {
					assignRingtone2Contact();
				}
			});
		} catch (Exception e) {
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int before,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
		// Each keystroke re-queries with the whole current text; changeCursor replaces the
		// adapter's cursor and closes the old one.
		Cursor c = createCursor(mFilter.getText().toString());
		mAdapter.changeCursor(c);
	}

	/**
	 * Logs the SDK string and its string comparison with "5", then returns true whatever they are,
	 * so callers take their contacts-provider branches.
	 */
	private boolean isEclairOrLater() {
		String op = Build.VERSION.SDK;
		Log.i("op", "" + op);

		int iv = Build.VERSION.SDK.compareTo("5");
		Log.i("IV", "" + iv);

		return true;
	}

	private Uri getContactUri() {
		Uri uri;
		if (isEclairOrLater()) {
			uri = Uri.parse("content://com.android.contacts/contacts");
		} else {
			uri = Uri.parse("content://contacts/people");
		}
		return uri;
	}
	
	/**
	 * Return a ContentProvider Cursor over all contacts whose names match
	 * the given filter.
	 */
	private Cursor createCursor(String filter) {
		// The filter is passed as a selection argument, so it is bound as a value rather than
		// parsed as SQL; % and _ typed by the user still act as LIKE wildcards. Example: filter
		// "an" becomes "%an%", which matches any name containing "an".
		String mysearch = "(DISPLAY_NAME LIKE ?)";
		String[] searchArgs = { "%" + filter + "%" };
		Uri contactsUri = getContactUri();
		// managedQuery ties the cursor to the activity lifecycle. Starred contacts sort first,
		// then by contact count and recency, with name as the last tie-breaker.
		Cursor c = managedQuery(contactsUri, new String[] { "_id",
				"custom_ringtone", "display_name", "last_time_contacted",
				"starred", "times_contacted" }, mysearch, searchArgs,
				"STARRED DESC, TIMES_CONTACTED DESC," +
						" LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
		return c;
	}

	/**
	 * Assign the selected ringtone to the selected contact.
	 */
	private void assignRingtone2Contact() {
		// The contact id and name come from whatever row the adapter cursor is positioned on.
		Cursor c = mAdapter.getCursor();

		int idIndex = c.getColumnIndexOrThrow("_id");
		String idStr = c.getString(idIndex);

		int colNameIndex = c.getColumnIndexOrThrow("display_name");
		String nameStr = c.getString(colNameIndex);

		// Only custom_ringtone is put into the values, so the update leaves the contact's other
		// columns untouched.
		ContentValues values = new ContentValues();
		values.put("custom_ringtone", mRingUri
				.toString());

		GenUtil.systemPrintln("mRing=" + mRingUri.toString());

		// On the contacts provider the row is chosen by the where clause "_id=<id>" against the
		// table URI; the other branch addresses the row by appending the id to the URI instead.
		if (isEclairOrLater()) {
			Uri contactUri = Uri.parse("content://com.android.contacts/contacts");
			getContentResolver().update(contactUri, values,
					"_id" + "=" + idStr, null);
		} else {
			Uri contactUri = Uri.withAppendedPath(getContactUri(), idStr);
			getContentResolver().update(contactUri, values, null, null);
		}

		// A failure while building or showing the toast is swallowed; by then the update has
		// already been made.
		try {
			Toast.makeText(
					ChooseContactActivity.this,
					getResources().getText(R.string.success_contact_ringtone)
							+ " " + nameStr, 1000).show();
		} catch (Exception e) {
		}
	}
}
