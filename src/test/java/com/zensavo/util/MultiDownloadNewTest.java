package com.zensavo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiDownloadNewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fiveRangedPartsMakeTheWholeFile() throws Exception {
		byte[] source = new byte[300 * 1024 + 7];
		new Random(1).nextBytes(source);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ring.mp3", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			int from = 0, to = source.length - 1, status = 200;
			Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d+)").matcher(range);
			if (m != null && m.matches()) {
				from = Integer.parseInt(m.group(1));
				to = Integer.parseInt(m.group(2));
				status = 206;
			}
			exchange.sendResponseHeaders(status, to - from + 1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(source, from, to - from + 1);
			}
		});
		server.start();
		String dir = folder.getRoot().getPath();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ring.mp3";
			String dest = dir + "/ring.mp3";
			MultiDownloadNew download = new MultiDownloadNew(5, url, dest, dir + "/tmp/");
			download.start();
			download.join(30000);

			assertEquals(100, download.getPercntInt());
			assertArrayEquals(source, Files.readAllBytes(Path.of(dest)));
		} finally {
			server.stop(0);
		}
	}
}
