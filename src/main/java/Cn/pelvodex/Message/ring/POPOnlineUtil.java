/*
 * Static helpers for a ringtone app: listing mp3 files in a folder as display maps,
 * case-insensitive regex matching, and a plain-text bookmark store. Bookmarks are stored one per
 * line as "<bookmark>url|||start|||comments</bookmark>" in UTF-8 and are identified by the prefix
 * "<bookmark>" + url + "|||". addBookmark appends, while delBookmark and replaceBookmark copy the
 * file into bookmark_tmp.txt beside it, delete the original and rename the copy into place.
 * getRootPath picks the storage root for the ring folder from the external storage state.
 */
package Cn.pelvodex.Message.ring;

import android.app.Activity;
import android.os.Environment;

import com.zensavo.util.FileNameSelector;
import com.zensavo.util.OtherUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class POPOnlineUtil {

	public final static String POPRINGTONEFOLDER = "/USring/myRing/"; // 应用主目录名
	public final static String POPRINGTONETMPFOLDER = "/USring/temp/"; // 临时目录名
	public final static String POPRINGTONETMPFOLDERlis = "/USring/templis/"; // 临时目录名

	/**
	 * Stores the activity in a static field shared by all callers; the last call wins.
	 */
	public static void setActivity(Activity mActivity) {
		activity = mActivity;
	}

	private static Activity activity;

	@SuppressWarnings("unchecked")
	public static ArrayList getRings(String filepath) {
		ArrayList ringList = new ArrayList();
		File file = new File(filepath);
		if (!file.exists())
			return ringList;

		File[] files = file.listFiles(new FileNameSelector("mp3", 1));
		Arrays.sort(files, new sortByTime());// 排序

		for (int i = 0; i < files.length; i++) {
			File file2 = files[i];
			if (file2.isFile()) {
				try {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("_id", R.drawable.type_ringtone);
					map.put("_artist", "");
					long len = file2.length();
					map.put("_album", "Size: "
							 + OtherUtil.FormatFileSize(len));
					String fileName = file2.getName();
					// Example: "my_song.mp3" becomes the title "my song". A name with no dot makes
					// substring throw; the catch prints the error and that file is skipped.
					map.put("_title",
							fileName.substring(0, fileName.lastIndexOf('.'))
									.replaceAll("_", " "));
					map.put("_dir", file2.getCanonicalPath());

					ringList.add(map);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				try {
					getRings(file2.getCanonicalPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ringList;
	}

	/**
	 * Returns an unstarted Matcher, so the caller must call find or matches; the pattern is
	 * compiled again on every call.
	 */
	public static Matcher RegMatch(String src, String reg) {
		int flag = Pattern.CASE_INSENSITIVE;
		Pattern pt = Pattern.compile(reg, flag);
		return pt.matcher(src);
	}

	public static Matcher RegMatchSplit(String src, String reg) {
		// MULTILINE makes ^ and $ match at each line break, not only at the ends of src.
		int flag = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE;
		Pattern pt = Pattern.compile(reg, flag);
		return pt.matcher(src);
	}

	/**
	 * Scans line by line in the platform default charset and stops at the first line containing
	 * content; a missing file or a read error gives false.
	 */
	public static boolean bExistContent(String filePath, String content) {
		boolean bExist = false;
		File file = new File(filePath);
		if (!file.exists()) {
			return bExist;
		}
		try {
			FileInputStream inputSteam = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(inputSteam);
			if (isr != null) {
				BufferedReader br = new BufferedReader(isr);
				if (br != null) {
					String tmp = null;
					while ((tmp = br.readLine()) != null) {
						if (tmp.contains(content)) {
							bExist = true;
							break;
						}
					}
					br.close();
				}
				isr.close();
			}
			inputSteam.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bExist;
	}

	public static void addBookmark(String filePath, String url, int start,
			String comments) {
		// The duplicate check uses the same key prefix as delete and replace, so url "a" does not
		// match an entry for "ab". Example: url "a", start 12, comments "hi" appends
		// "<bookmark>a|||12|||hi</bookmark>" followed by CRLF.
		if (bExistContent(filePath, "<bookmark>" + url + "|||"))
			return;
		File file = new File(filePath);
		if (!file.exists()) {
			File dirF = file.getParentFile();
			dirF.mkdirs();
		}
		try {
			// Append mode creates the file if it is absent, after the parent folders were made
			// above.
			FileOutputStream outputSteam = new FileOutputStream(file, true);
			if (outputSteam != null) {
				outputSteam
						.write(("<bookmark>" + url + "|||" + start + "|||"
								+ comments + "</bookmark>\r\n")
								.getBytes("utf-8"));
				outputSteam.flush();
				outputSteam.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean delBookmark(String filePath, String url) {
		boolean empty = true;
		FileOutputStream outputSteam = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		FileInputStream inputSteam = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return false;
			}
			inputSteam = new FileInputStream(file);
			isr = new InputStreamReader(inputSteam);
			br = new BufferedReader(isr);
			// Lines without the key are copied to a temporary file in the same folder; empty stays
			// true only if no line is kept.
			File tmpFile = new File(file.getParent() + "/bookmark_tmp.txt");
			outputSteam = new FileOutputStream(tmpFile);

			if (br != null) {
				String tmp = null;
				while ((tmp = br.readLine()) != null) {
					if (!tmp.contains("<bookmark>" + url + "|||")) {
						empty = false;
						outputSteam.write((tmp + "\r\n").getBytes("utf-8"));
						outputSteam.flush();
					}
				}
			}
			outputSteam.close();
			br.close();
			isr.close();
			inputSteam.close();
			// The original is deleted before the rename; if no line survived, the renamed file is
			// deleted too, so emptying the store leaves no file.
			file.delete();
			tmpFile.renameTo(new File(filePath));
			if (empty) {
				file.delete();
			}
		} catch (Exception e) {
			// Any exception closes whichever streams were opened and reports false.
			try {
				if (inputSteam != null)
					inputSteam.close();
				if (isr != null)
					isr.close();
				if (br != null)
					br.close();
				if (outputSteam != null) {
					outputSteam.close();
				}
				return false;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return false;
		}
		return true;
	}

	public static void replaceBookmark(String filePath, String url, int start,
			String comments) {

		FileOutputStream outputSteam = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		FileInputStream inputSteam = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				// With no file yet the entry is appended instead, which also creates the parent
				// folders.
				addBookmark(filePath, url, start, comments);
				return;
			}
			inputSteam = new FileInputStream(file);
			isr = new InputStreamReader(inputSteam);
			br = new BufferedReader(isr);
			File tmpFile = new File(file.getParent() + "/bookmark_tmp.txt");
			outputSteam = new FileOutputStream(tmpFile);

			if (br != null) {
				String tmp = null;
				while ((tmp = br.readLine()) != null) {
					// Every line carrying the key is rewritten with the new start and comments;
					// all other lines are copied unchanged.
					if (tmp.contains("<bookmark>" + url + "|||")) {
						outputSteam.write(("<bookmark>" + url + "|||" + start
								+ "|||" + comments + "</bookmark>\r\n")
								.getBytes("utf-8"));
					} else {
						outputSteam.write((tmp + "\r\n").getBytes("utf-8"));
					}
					outputSteam.flush();
				}
			}
			outputSteam.close();
			br.close();
			isr.close();
			inputSteam.close();
			file.delete();
			tmpFile.renameTo(new File(filePath));
		} catch (Exception e) {
			try {
				if (inputSteam != null)
					inputSteam.close();
				if (isr != null)
					isr.close();
				if (br != null)
					br.close();
				if (outputSteam != null) {
					outputSteam.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	public static boolean bBookmarkExist(String filePath) {
		boolean exist = false;
		FileInputStream inputSteam = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				return exist;
			}
			inputSteam = new FileInputStream(file);
			// Reads available() bytes in one call and tests the UTF-8 text for the marker; any
			// error is ignored and gives false.
			int p = inputSteam.available();
			byte[] bt = new byte[p];
			int len = inputSteam.read(bt, 0, p);
			String content = new String(bt, 0, len, "utf-8");
			if (content.contains("<bookmark>")) {
				exist = true;
			}
		} catch (Exception e) {
		} finally {
			try {
				if (inputSteam != null)
					inputSteam.close();
			} catch (IOException e) {
			}
		}
		return exist;
	}

	public static void saveLastRead(String filePath, String url) {
		FileOutputStream outputSteam = null;
		// An existing file is deleted and rewritten, so it holds only the latest url, with no line
		// break.
		File file = new File(filePath);
		if (!file.exists()) {
			File dirF = file.getParentFile();
			dirF.mkdirs();
		} else {
			file.delete();
		}
		try {
			outputSteam = new FileOutputStream(file);
			if (outputSteam != null) {
				outputSteam.write(url.getBytes("utf-8"));
				outputSteam.flush();
				outputSteam.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getRelativePath(String fullurl) {
		// Returns the third segment from the end after splitting on "/". Example: "x/a/b/c" splits
		// into four parts and gives "a"; fewer than three parts throw
		// ArrayIndexOutOfBoundsException.
		int i = 3;
		String[] ps;
		ps = fullurl.split("/");
		String spath = ps[ps.length - i];
		return spath;
	}

	// 判断是否存在sdcard
	public static String getRootPath()

	{
		String rootPath = "";
		// A mounted external card gives "/sdcard/USring/myRing/", otherwise
		// "/data/USring/myRing/".
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			rootPath = "/sdcard";
			rootPath += POPRINGTONEFOLDER;
		} else {
			rootPath = "/data";
			rootPath += POPRINGTONEFOLDER;
		}

		return rootPath;
	}

	static class sortByTime implements Comparator<File> {

		/*
		 * sort by file modified time, newest first
		 */
		public int compare(File object1, File object2) {

			// Returning only the sign keeps large time differences from overflowing an int.
			// Example: if object1 was modified at 200 and object2 at 100, diff is -100, so the
			// result is -1 and the newer object1 sorts first.
			long diff = object2.lastModified() - object1.lastModified();
			return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
		}

	}
}
