/*
 * Checks the bookmark file through POPOnlineUtil. A missing file counts as no bookmarks and
 * refuses deletes, each URL keeps one line, replace rewrites that URL's line, and deleting the
 * last bookmark removes the file.
 */
package Cn.pelvodex.Message.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookmarkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void addReplaceAndDeleteOneBookmark() throws Exception {
		// The marks folder does not exist yet, so the first add must create it.
		String path = folder.getRoot() + "/marks/bookmark.txt";
		assertFalse(POPOnlineUtil.bBookmarkExist(path));
		assertFalse(POPOnlineUtil.delBookmark(path, "http://a/1"));

		POPOnlineUtil.addBookmark(path, "http://a/1", 3, "first");
		// A second add of a stored URL leaves its first line, number 3 and title first, unchanged.
		POPOnlineUtil.addBookmark(path, "http://a/1", 5, "again");
		POPOnlineUtil.addBookmark(path, "http://a/2", 0, "other");
		assertTrue(POPOnlineUtil.bBookmarkExist(path));
		List<String> lines = Files.readAllLines(new File(path).toPath());
		assertEquals(List.of("<bookmark>http://a/1|||3|||first</bookmark>",
				"<bookmark>http://a/2|||0|||other</bookmark>"), lines);

		POPOnlineUtil.replaceBookmark(path, "http://a/1", 9, "moved");
		lines = Files.readAllLines(new File(path).toPath());
		assertEquals("<bookmark>http://a/1|||9|||moved</bookmark>", lines.get(0));

		assertTrue(POPOnlineUtil.delBookmark(path, "http://a/1"));
		// Deleting one of two bookmarks keeps the file.
		assertTrue(POPOnlineUtil.bBookmarkExist(path));
		assertTrue(POPOnlineUtil.delBookmark(path, "http://a/2"));
		assertFalse(new File(path).exists());
		assertFalse(POPOnlineUtil.bBookmarkExist(path));
	}
}
