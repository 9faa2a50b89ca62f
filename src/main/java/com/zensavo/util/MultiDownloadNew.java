/*
 * Splits a remote file into equal byte ranges, downloads each range on a Download thread into its
 * own temporary file, then joins the parts into the destination. The constructor asks for the
 * content length and builds the threads and the ordered fList. run starts them and, every 500 ms,
 * sums their byte counts to update percent and speed. When the sum reaches the total size, the
 * threads are interrupted and dropped, and FileUtil.Filecombine writes the result. stopRun instead
 * makes run pass the stop request to each thread and exit.
 */
package com.zensavo.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

public class MultiDownloadNew extends Thread {

	private Vector<Download> currentDownloadVector;
	private long downloadtotal;
	private volatile boolean stop = false;// 停止下载
	private int idownloadcnt = 5;// 下载线程数
	private String strWebURL = "";
	private String strDesFile = "";
	private long fileTotalSize = 0;// 总数据量
	private long currentDownloadCnt = 0;// 每个的数据量
	private long lastDownloadCnt = 0;// 最后一个的数据量
	private Integer percntInt = new Integer(0);
	private long[] downloadFileSize = null;
	private String strSpeed = "";
	private String strTmpDir = "";

	public MultiDownloadNew(int downloadint, String strWebURL,
			String strDesFile, String strTmpDir) {
		this.idownloadcnt = downloadint;
		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		this.strTmpDir = strTmpDir;
		this.downloadFileSize = new long[this.idownloadcnt];
		FileUtil.folderExistOrCreate(this.strTmpDir);
		initDownload();
	}

	public MultiDownloadNew(String strWebURL, String strDesFile) {
		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		this.downloadFileSize = new long[this.idownloadcnt];
		// Temporary parts go in the destination's own directory, trailing "/" included.
		this.strTmpDir = strDesFile.substring(0, strDesFile.lastIndexOf("/") + 1);
		initDownload();
	}

	public MultiDownloadNew(String strWebURL, String strDesFile, String strTmpDir) {
		this.strWebURL = strWebURL;
		this.strDesFile = strDesFile;
		this.strTmpDir = strTmpDir;
		this.downloadFileSize = new long[this.idownloadcnt];
		initDownload();
	}
	
	private boolean initDownload() {
		boolean result = false;
		GenUtil.systemPrint("strWebURL = " + strWebURL);
		try {
			URL url = new URL(strWebURL);

			try {
				fileTotalSize = url.openConnection().getContentLength();
				GenUtil.systemPrint("fileTotalSize A= " + fileTotalSize);
				// getContentLength reports -1 when the size is unknown; throwing here leaves
				// currentDownloadVector null, so run returns at once.
				if (fileTotalSize < 0)
					throw new IOException("no content length: " + strWebURL);
				System.gc();
				// For 1003 bytes and 5 threads each part gets 200 bytes and the last gets 1003 -
				// 800 = 203, giving ranges 0-199, 200-399, 400-599, 600-799 and 800-1002.
				currentDownloadCnt = fileTotalSize / idownloadcnt;// 每个的数据量
				lastDownloadCnt = fileTotalSize - currentDownloadCnt
						* (idownloadcnt - 1);// 最后一个的数据量
				currentDownloadVector = new Vector<Download>(idownloadcnt);
				// fList holds the parts in range order, which is the order Filecombine joins them
				// in.
				fList = new File[idownloadcnt];

				// A random prefix keeps part names of separate downloads in one directory apart,
				// e.g. prefix 12345 and part 3 give "123453.x".
				String strRandom = "" + (int) (Math.random() * 100000);

				long start = 0, end = 0;

				for (int i = 1; i <= idownloadcnt; i++) {

					if (i == idownloadcnt) {
						start = (i - 1) * currentDownloadCnt;
						// 获取下载的最大上限
						end = fileTotalSize - 1;
					} else {
						start = (i - 1) * currentDownloadCnt;
						// 获取下载的最大上限
						end = i * currentDownloadCnt - 1;
					}
					String strTmpFile = strTmpDir + strRandom + i + ".x";
					fList[i - 1] = new File(strTmpFile);

					Download download = new Download(i, start, end, strWebURL,
							strTmpFile);
					currentDownloadVector.add(download);
					GenUtil.systemPrintln("start = " + start);
					GenUtil.systemPrintln("end = " + end);
					GenUtil.systemPrintln("fileTotalSize = " + fileTotalSize);
				}

			} catch (IOException e) {

				e.printStackTrace();

			}

		} catch (MalformedURLException e) {
			e.printStackTrace();

		}
		return result;

	}

	public void run() {
		if (currentDownloadVector == null)
			return;
		for (int i = 0; i < currentDownloadVector.size(); i++) {
			Download download = currentDownloadVector.get(i);
			download.start();
		}

		boolean downloadresult = true;
		Date date = new Date();
		long thistime;
		long lasttime = date.getTime();
		long deltasum;
		long lastSum = 0;
		long iTimeDiff;
		while (downloadresult) {
			try {
				sleep(500);
				if (!stop) {
					downloadtotal = 0;
					for (int i = 0; i < currentDownloadVector.size(); i++) {
						Download download = currentDownloadVector.get(i);
						downloadtotal += download.getBytesum();
					}
					if (fileTotalSize != downloadtotal) {
						// Integer percent: 501 of 1003 bytes gives 50100 / 1003 = 49.
						percntInt = (int) (100 * downloadtotal / fileTotalSize);
						Date date1 = new Date();
						// 获得此刻时间
						thistime = date1.getTime();
						// Speed covers only the bytes and milliseconds since the previous poll,
						// not the whole download.
						iTimeDiff = thistime - lasttime;
						deltasum = downloadtotal - lastSum;
						strSpeed = formatSpeed(deltasum, iTimeDiff);
						lasttime = thistime;
						lastSum = downloadtotal;
					} else {
						// Walking backwards keeps the lower indices valid while entries are
						// removed.
						for (int i = currentDownloadVector.size() - 1; i >= 0; i--) {
							Download download = currentDownloadVector.get(i);
							download.interrupt();
							// 将线程从列表中移除
							currentDownloadVector.remove(i);
						}

						GenUtil.systemPrint("strDesFile = " + strDesFile);
						// Percent reaches 100 only when combining the parts succeeds.
						if (FileUtil.Filecombine(fList, strDesFile))
							percntInt = 100;
						downloadresult = false;
					}
				} else {
					for (int i = 0; i < currentDownloadVector.size(); i++) {
						Download download = currentDownloadVector.get(i);
						// Each thread sees the flag between chunks and stops copying; the monitor
						// then leaves without combining.
						download.runStop(stop);
					}
					break;
				}

			} catch (InterruptedException e) {
				// An interrupted sleep is only printed; the polling loop keeps going.
				e.printStackTrace();
			}
		}
		super.run();
	}

	public int getPercntInt() {
		return percntInt;
	}

	public void stopRun() {
		stop = true;
	}

	public void setPercntInt(int percntInt) {
		this.percntInt = percntInt;
	}

	public long getFileTotalSize() {
		return fileTotalSize;
	}

	public long getFileDownloadTotal() {
		return downloadtotal;
	}

	private File[] fList;

	private String formatSpeed(long bData, long iTimeMS) {
		String s;
		if (iTimeMS == 0) {
			s = "0KB/s";
		} else {
			// Bytes times 1000 over milliseconds gives bytes per second, e.g. 51200 bytes in 500
			// ms is 102400, shown as "100KB/s"; a zero interval returns "0KB/s" before dividing.
			long iSpeed = bData * 1000 / iTimeMS;
			s = OtherUtil.FormatSpeed(iSpeed);
		}
		return s;
	}

	public String getSpeed() {
		return strSpeed;
	}

}
