/*
 * Static helpers that write debug strings to standard output.
 */
package com.zensavo.util;

public class GenUtil {

	// 调试输出
	public static void systemPrintln(String str) {
		System.out.println(str);
	}

	public static void systemPrint(String str) {
		// No newline follows, so successive calls share one line.
		System.out.print(str);
	}

}
