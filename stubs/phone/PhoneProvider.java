// Stand-in for the phone's media and contacts providers, as the old Android that USring was
// written for had them: audio rows that carry their file's _data, and contacts that carry a
// custom_ringtone. Robolectric's media provider refuses _data and it has no contacts provider, so
// the tests register this class for "media" and "com.android.contacts"; the app's manifest does not.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.webkit.MimeTypeMap;

public class PhoneProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
						+ " _size INTEGER, is_ringtone INTEGER, is_notification INTEGER,"
						+ " is_alarm INTEGER, is_music INTEGER)");
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, custom_ringtone TEXT,"
						+ " display_name TEXT, last_time_contacted INTEGER, starred INTEGER,"
						+ " times_contacted INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	// content://media/external/... and content://media/internal/... share one table of audio rows
	private static String table(Uri uri) {
		return "media".equals(uri.getAuthority()) ? "audio" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	// an audio row's type is that of its file's extension; RingtoneManager sets only audio types
	@Override
	public String getType(Uri uri) {
		Cursor c = db.query("audio", new String[] { "_data" }, "_id=?",
				new String[] { uri.getLastPathSegment() }, null, null, null);
		String type = null;
		if (c.moveToFirst()) {
			String path = c.getString(0);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					path.substring(path.lastIndexOf('.') + 1));
		}
		c.close();
		return type;
	}
}
