/*
 * Runs as a thread that downloads a URL into a local file until targetSize bytes are present, the
 * stream ends, or stopDownload is called. It resumes from the bytes already on disk with an HTTP
 * Range request. Progress, running state and the stop flag are volatile so other threads can poll
 * them while the thread writes. Any exception sets failed, and a zero-length file left behind is
 * removed.
 */
package com.melnodex.video.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends Thread {
	private String url;
	private String filePath;
	private int targetSize;
	private volatile boolean stopRequested;
	private volatile long downloaded;
	private volatile boolean running;
	private boolean started;

	// 下载过程中出现异常时置为 true
	private boolean failed;

	/**
	 * The existing file length becomes the resume offset used by download.
	 */
	public FileDownloader(String url, String filePath, int targetSize) {
		this.url = url;
		this.filePath = filePath;
		File file = new File(filePath);
		if (file.exists()) {
			downloaded = file.length();
		} else {
			downloaded = 0;
		}
		this.targetSize = targetSize;
		this.stopRequested = false;
		this.running = false;
		this.started = false;
		this.failed = false;
		// stopRequested标记线程是否停止
	}

	private void download() {
		if (isDownloadComplete()) {
			return;
		}
		if (stopRequested) {
			return;
		}
		FileOutputStream fos = null;
		InputStream inputStream = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
			connection.setRequestMethod("GET");
			connection.setInstanceFollowRedirects(true);
			// With 4096 bytes already on disk this sends "bytes=4096-".
			if (downloaded > 0) {
				connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
			}
			inputStream = connection.getInputStream();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				// 服务器不支持Range时从头返回整个文件，重新写入
				downloaded = 0;
			}

			// After a reset to zero the file is truncated and rewritten. Otherwise the new bytes
			// are appended after the existing ones.
			if (downloaded == 0) {
				fos = new FileOutputStream(filePath);
			} else {
				fos = new FileOutputStream(filePath, true);
			}
			byte[] bs = new byte[1024];
			int len;
			if (stopRequested) {
				return;
			}
			// Whole chunks are written, so the file can pass targetSize: with a target of 1500, a
			// second full 1024-byte read ends at 2048.
			while (!stopRequested && (downloaded < targetSize)) {
				len = inputStream.read(bs);
				if (len == -1) {
					break;
				} else {
					fos.write(bs, 0, len);
					downloaded += len;
				}
			}
		} catch (Exception e) {
			failed = true;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
			// Cleared on every exit path, including early returns and failures.
			running = false;
			File f = new File(filePath);
			// Removing an empty file makes a later downloader start from offset zero.
			if (f.exists() && f.length() == 0) {
				f.delete();
			}
		}
	}

	public long getDownloaded() {
		return downloaded;
	}

	public boolean isDownloadComplete() {
		// A count of zero never counts as complete, even when targetSize is zero.
		return downloaded != 0 && downloaded >= targetSize;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isFailed() {
		return failed;
	}

	/**
	 * Thread.start may be called only once per thread, and the started flag prevents a second
	 * call.
	 */
	public void startDownload() {
		if (!started) {
			start();
			started = true;
		}
	}

	public void stopDownload() {
		this.stopRequested = true;
	}

	@Override
	public void run() {
		// Set inside the new thread, so isRunning may still be false right after startDownload
		// returns.
		running = true;
		download();
	}
}
