package Cn.pelvodex.Message.ring;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Test helper: ring files in a folder of this machine, each with a length that the player knows.
class Rings {

	// makes name.mp3 of size bytes, modified at the given second, that plays for lengthMs
	static File make(String folder, String name, int size, long modifiedSec, int lengthMs)
			throws IOException {
		new File(folder).mkdirs();
		File file = new File(folder, name + ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		// Takes milliseconds; the list sorts on this time, so the seconds given fix the row order.
		file.setLastModified(modifiedSec * 1000);
		// Without this the shadow player does not know the path's length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
				new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
		return file;
	}

	// removes the rings' folders, and /sdcard and /data where that leaves them empty
	static void removeAll() {
		for (String top : new String[] { "/sdcard", "/data" }) {
			remove(new File(top, "USring"));
			// Deleting /sdcard or /data only succeeds when it is left empty, so other content
			// survives.
			new File(top).delete();
		}
	}

	private static void remove(File file) {
		// listFiles gives null for a plain file, which ends the recursion.
		File[] files = file.listFiles();
		if (files != null)
			for (File f : files)
				remove(f);
		file.delete();
	}
}
