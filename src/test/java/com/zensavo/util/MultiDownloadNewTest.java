/*
 * Checks MultiDownloadNew and Download against a local HTTP server that sends a fixed
 * pseudo-random file. run starts a download thread and waits up to 10 s. It fails if the thread is
 * still alive or if any exception escaped it. The tests then compare the joined file byte for byte
 * and check the reported percentage. They also check the process's open descriptors under the temp
 * folder, through the Linux /proc file system. The failure cases must end without an escaped
 * exception and below 100 percent.
 */
package com.zensavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiDownloadNewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * 300 * 1024 + 7 = 307207 bytes, a multiple of neither 1024 nor 5, so both the part boundaries
	 * and the last buffer are uneven.
	 */
	private final byte[] source = new byte[300 * 1024 + 7];
	private HttpServer server;
	private String url, dir;

	// /ring.mp3 answers a range with 206 and its length; /stream.mp3 sends the file with no length
	@Before
	public void serve() throws IOException {
		// Seed 1 gives the same bytes on every run.
		new Random(1).nextBytes(source);
		// Port 0 lets the system pick a free port, which the url is built from.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0, to = source.length - 1, status = 200;
			// Only "bytes=from-to" with both ends set matches; any other request gets the whole
			// file with status 200.
			Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
			if (m != null && m.matches()) {
				from = Integer.parseInt(m.group(1));
				to = Integer.parseInt(m.group(2));
				status = 206;
			}
			boolean stream = exchange.getRequestURI().getPath().equals("/stream.mp3");
			// A length of 0 makes the server send /stream.mp3 chunked with no Content-Length;
			// other paths declare the exact range length.
			exchange.sendResponseHeaders(status, stream ? 0 : to - from + 1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(source, from, to - from + 1);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ring.mp3";
		dir = folder.getRoot().getPath();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	// runs the download to its end, for at most 10 s; no exception may escape its thread
	private static MultiDownloadNew run(MultiDownloadNew download) throws InterruptedException {
		List<Throwable> escaped = new ArrayList<Throwable>();
		download.setUncaughtExceptionHandler((thread, e) -> escaped.add(e));
		download.start();
		download.join(10000);
		// ended is read before stopRun, so a download still running at the deadline fails the
		// assertion.
		boolean ended = !download.isAlive();
		download.stopRun();
		assertTrue("the download never ends", ended);
		assertEquals(List.of(), escaped);
		return download;
	}

	// how many files under dir this process still holds open
	private static long openFiles(String dir) throws IOException {
		// Each entry is a link to the file its descriptor has open; only targets under dir are
		// counted.
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).toString().startsWith(dir);
				} catch (IOException e) {
					// A descriptor that closes between listing and reading is skipped.
					return false;
				}
			}).count();
		}
	}

	@Test
	public void fiveRangedPartsMakeTheWholeFileAndCloseTheirParts() throws Exception {
		String dest = dir + "/ring.mp3";
		MultiDownloadNew download = run(new MultiDownloadNew(5, url, dest, dir + "/tmp/"));

		assertEquals(100, download.getPercntInt());
		assertArrayEquals(source, Files.readAllBytes(Path.of(dest)));
		// Parts may close just after the thread ends, so up to 50 checks, 100 ms apart, are
		// allowed before requiring zero.
		for (int i = 0; i < 50 && openFiles(dir) > 0; i++)
			Thread.sleep(100);
		assertEquals(0, openFiles(dir));
	}

	@Test
	public void partsGoIntoTheirNewFolder() throws Exception {
		String dest = dir + "/ring.mp3";
		// This constructor gets no count, and its part folder is three levels deep and does not
		// exist yet.
		MultiDownloadNew download = run(new MultiDownloadNew(url, dest, dir + "/parts/of/ring/"));

		assertEquals(100, download.getPercntInt());
		assertArrayEquals(source, Files.readAllBytes(Path.of(dest)));
	}

	@Test
	public void aDownloadThatCannotBeJoinedOrHasNoLengthOrNoProtocolEndsUnfinished() throws Exception {
		// The three sources are: the ranged URL joined into a missing folder, a stream with no
		// length, and a URL with no protocol.
		String[] urls = { url, url.replace("ring.mp3", "stream.mp3"), url.replace("http://", "") };
		for (String from : urls) {
			MultiDownloadNew download = run(new MultiDownloadNew(5, from, dir + "/no/ring.mp3",
					dir + "/tmp/"));
			// The failing source is the assertion message.
			assertNotEquals(from, 100, download.getPercntInt());
		}
	}

	@Test
	public void anInterceptedPartReconnectsAndWritesEachByteOnce() throws Exception {
		Download part = new Download(1, 0, source.length - 1, url, dir + "/part.x");
		// runIntercept(true) is set before start. The part must then reconnect and still write
		// each byte once, so its count equals the file length and part.x matches the source.
		part.runIntercept(true);
		part.start();
		part.join(10000);

		assertEquals(source.length, part.getBytesum());
		assertArrayEquals(source, Files.readAllBytes(Path.of(dir, "part.x")));
	}
}
