/*
 * Checks that XmlService.readXml, reading a UTF-8 byte stream, returns the text of the contect
 * element rather than that of the version element before it.
 */
package com.zensavo.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlServiceTest {

	@Test
	public void readsTheContectElement() throws Exception {
		String xml = "<update><version>2</version><contect>New rings</contect></update>";
		// The same charset name encodes the bytes and is passed to readXml, so the decoding
		// matches the encoding.
		String content = new XmlService().readXml(
				new ByteArrayInputStream(xml.getBytes("utf-8")), "utf-8");
		assertEquals("New rings", content);
	}
}
