/*
 * Static helpers that turn byte rates, byte counts and second counts into short display text,
 * using 1024-based units.
 */
package com.zensavo.util;

import java.text.DecimalFormat;

public class OtherUtil {

	public static String FormatSpeed(long speedInBytePerSec) {
		long iSpeed = speedInBytePerSec;
		String s;
		// Below 1024 the raw value is shown; up to 1 MiB whole KB are shown, truncated; above that
		// MB with two decimals, e.g. 1572864 gives "1.50MB/s".
		if (iSpeed < 1024) {
			s = iSpeed + "B/s";
		} else if (iSpeed < 1024 * 1024) {
			iSpeed = iSpeed / 1024;
			s = iSpeed + "KB/s";
		} else {

			DecimalFormat formatter = new DecimalFormat("0.00");
			double fSpeed = (double) iSpeed / (1024.0 * 1024.0);
			s = formatter.format(fSpeed) + "MB/s";
		}
		return s;
	}

	public static String FormatFileSize(long fileSizeInByte) {
		long iSize = fileSizeInByte;
		DecimalFormat formatter = new DecimalFormat("0.00");
		String s;

		// Same steps as FormatSpeed plus a GB tier from 1 GiB, e.g. 1536 bytes gives "1KB".
		if (iSize < 1024) {
			s = iSize + "B";
		} else if (iSize < 1024 * 1024) {
			iSize = iSize / 1024;
			s = iSize + "KB";
		} else if (iSize < 1024 * 1024 * 1024) {
			double fSize = (double) iSize / (1024.0 * 1024.0);
			s = formatter.format(fSize) + "MB";
		} else {
			double fSize = (double) iSize / (1024.0 * 1024.0 * 1024.0);
			s = formatter.format(fSize) + "GB";
		}
		return s;
	}

	public static String FormatDuration(int iDuration) {
		int iDurationRemain = 0;
		int iHour = iDuration / 3600;
		iDurationRemain = iDuration % 3600;
		int iMinute = iDurationRemain / 60;
		// 3725 seconds gives 1 hour, 125 left, 2 minutes and 5 seconds, printed "1:2:5" without
		// zero padding.
		int iSecond = (iDuration % 60);
		String strDuration;
		if (iHour > 0) {
			strDuration = iHour + ":" + iMinute + ":" + iSecond;
		} else {
			strDuration = iMinute + ":" + iSecond;
		}
		return strDuration;

	}

}
