/*
 * Downloads one inclusive byte range of a URL into a local file on its own thread, and keeps a
 * count of bytes written and a percent that a polling caller can read. The constructor opens the
 * output stream and a connection. run calls runControl, which counts attempts and then calls
 * runCont. runCont reopens the connection, sends a Range header from startPos to endPos and copies
 * the data in 1024-byte chunks. Between chunks, the volatile stop and intercept flags, set from
 * another thread, either end the copy or force a reconnect that resumes at the advanced startPos.
 */
package com.zensavo.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Download extends Thread {
	URL url;
	private int byteread = 0;
	private long bytesum = 0;
	private String tmpFile;// 下载临时文件名
	private String desFile;// 下载目标文件名
	private String webURL;
	private long startPos = -1;// 线程锁定的下载始点
	private long downSize;// 线程下载的大小
	private long endPos = -1;// 线程终点
	private int timeout;
	private boolean flag = true;
	/**
	 * With iRun starting at 1 and runControl incrementing before the check, runCont runs at most 9
	 * times (iRun 2 through 10).
	 */
	private int iRunTotal = 10;// 重连次数上限
	private int iRun = 1;

	// 链接超时后重新链接
	private volatile boolean intercept = false;
	private volatile boolean stop = false;

	private double percent;
	private int percntInt;// 进度

	private int index = 0;
	URLConnection conn = null;

	private FileOutputStream fsOutput;

	public Download(int index, long startPos, long endPos, String strWebURL,
			String strDesFile) {
		this.startPos = startPos;
		this.endPos = endPos;
		// Both ends are inclusive, so the range 0..999 gives 1000 bytes.
		this.downSize = endPos - startPos + 1;
		this.index = index;
		this.desFile = new String(strDesFile);
		this.webURL = new String(strWebURL);
		GenUtil.systemPrintln("webURL = " + webURL);
		initDownload(strWebURL);
	}

	public Download(int index, String strWebURL, String strDesFile) {
		this.index = index;
		this.desFile = new String(strDesFile);
		this.webURL = new String(strWebURL);

		initDownload(strWebURL);
		// The size comes from the connection opened by initDownload; if that connection is null,
		// getFileSize catches the failure, clears flag and returns 0.
		this.downSize = getFileSize(strWebURL);
		this.startPos = 0;
		this.endPos = this.downSize - 1;
	}

	public void run() {
		if (flag)
			runControl();
		try {
			if (fsOutput != null)
				fsOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void runControl() {
		iRun++;
		if (iRun > iRunTotal)
			setFlag(false);
		else
			runCont();
	}

	private void initDownload(String strWebURL) {
		// Keeps the directory part of desFile up to and including the last "/", so the folder can
		// be created before the file is opened.
		String strFoldTmp = desFile.substring(0, desFile.lastIndexOf("/") + 1);
		FileUtil.folderExistOrCreate(strFoldTmp);

		try {
			// The temporary name equals the target name, so the rename in runCont is skipped.
			tmpFile = desFile;
			fsOutput = new FileOutputStream(tmpFile);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			setFlag(false);
		}

		try {
			url = new URL(strWebURL);
			conn = null;
			try {
				conn = url.openConnection();

			} catch (SocketTimeoutException outime) {
				setFlag(false);

			} catch (IOException e) {
				e.printStackTrace();
				setFlag(false);
			}
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			setFlag(false);
		}

	}

	private int getFileSize(String strWebURL) {
		int fTmp = 0;
		try {
			fTmp = conn.getContentLength();

		} catch (Exception e1) {
			e1.printStackTrace();
			setFlag(false);
		}
		return fTmp;
	}

	private void runCont() {
		try {
			try {
				conn = null;
				conn = url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);

			} catch (SocketTimeoutException outime) {
				// 重联
				runControl();
			} finally {
				// The "0" pattern prints the long positions without grouping or decimals, giving
				// for example "bytes=0-999".
				NumberFormat formatter = new DecimalFormat("0");
				String strRange = "bytes=" + formatter.format(startPos) + "-"
						+ formatter.format(endPos);
				conn.setRequestProperty("Range", strRange);
				timeout = conn.getConnectTimeout();

				InputStream inStream = conn.getInputStream();

				byte[] buffer = new byte[1024];

				while ((byteread = inStream.read(buffer)) != -1) {
					if (stop) {
						// Pushes iRun to the limit, so any later runControl call ends instead of
						// reconnecting.
						iRun = iRunTotal;
						setFlag(false);
						break;
					}
					// 按链接超时处理，重新链接
					if (intercept) {
						intercept = false;
						// Reconnects recursively from inside the loop; the break then ends this
						// older read once the new attempt returns.
						runControl();
						break;
					}
					fsOutput.write(buffer, 0, byteread);
					bytesum += byteread;

					if (bytesum == downSize) {
						if (!tmpFile.equals(desFile)) {
							FileUtil.fileRename(tmpFile, desFile);
						}
						setPercent(100);

					} else {
						// For example, 512 of 1024 bytes gives 50.0.
						setPercent(((bytesum / (double) downSize) * 100));
					}

					// Moving startPos forward means a reconnect asks only for the bytes not yet
					// written.
					startPos += byteread;

				}
				inStream.close();
				if (stop) {
					conn = null;
					url = null;
				}

			}

		} catch (IOException e) {
			// Any I/O failure counts as one attempt and retries through runControl until the limit
			// is reached.
			GenUtil.systemPrintln("\nindex = " + index + e.toString());
			runControl();
		}
	}

	/*
	 * 中断
	 * 
	 * @param iFlag
	 */
	public void runIntercept(boolean iFlag) {
		// 是否停止按链接超时处理
		intercept = iFlag;
	}

	/*
	 * 停止该线程
	 */
	public void runStop(boolean iFlag) {
		stop = iFlag;
	}

	public int getInt(double value) {
		// 四舍五入取整
		String strb = "" + (value + 0.5);
		// Adds 0.5 and cuts the decimal text at the point, so 49.6 becomes "50.1" and then 50.
		return Integer.parseInt(strb.substring(0, strb.indexOf(('.'))));

	}

	public double getPercent() {
		return percent;
	}

	public int getTimeOut() {
		return timeout;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public long getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public long getEndPos() {
		return endPos;
	}

	public void setEndPos(int endPos) {
		this.endPos = endPos;
	}

	public long getBytesum() {
		return bytesum;
	}

}
