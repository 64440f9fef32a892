/*
 * start checks for the finished file, then runs download on a background thread. download reads
 * the length, sizes a temp file and spawns one Part per segment, and each Part writes its Range
 * bytes at its own offset while adding to a shared counter. Only when every part wrote its full
 * range is the temp file renamed. Callbacks go through a main-looper Handler and are skipped when
 * no listener is set.
 */
package com.quasalio.onemovie.load;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程下载一个文件：按线程数把文件分段，各段用 Range 请求并发下载，写进临时文件，全部完成后改名为目标文件。
 * 目标文件已存在时不再下载。进度在主线程通知 OnDownloadListener
 */
public class DownloadUtil {

	/** 下载进度的回调，都在主线程 */
	public interface OnDownloadListener {
		/** 开始下载，fileSize 为文件字节数 */
		void downloadStart(int fileSize);

		/** 已下载的字节数 */
		void downloadProgress(int downloadedSize);

		/** 下载完成，文件已就绪 */
		void downloadEnd();

		/** 下载中断（网络错误），已下载的部分丢弃 */
		void downPause();
	}

	private final int mThreadCount;
	private final File mFile;
	private final File mTempFile;
	private final String mUrl;
	private final Handler mHandler;
	private OnDownloadListener mListener;
	/**
	 * Guarded by this: start sets it and finish clears it, so a second start during a download is
	 * ignored.
	 */
	private boolean mRunning;

	/**
	 * @param threadCount 分段（线程）数
	 * @param folder      保存的文件夹
	 * @param fileName    保存的文件名
	 * @param url         文件地址
	 */
	public DownloadUtil(int threadCount, String folder, String fileName, String url, Context context) {
		// Counts below 1 become 1, so segment sizing never divides by zero.
		mThreadCount = Math.max(1, threadCount);
		mFile = new File(folder, fileName);
		mTempFile = new File(folder, fileName + ".tmp");
		mUrl = url;
		mHandler = new Handler(context.getMainLooper());
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		mListener = listener;
	}

	/** 开始下载；文件已存在时直接通知完成，正在下载时不重复开始 */
	public synchronized void start() {
		if (mFile.exists()) {
			post(new Runnable() {
				public void run() {
					mListener.downloadEnd();
				}
			});
			return;
		}
		if (mRunning) {
			return;
		}
		mRunning = true;
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "DownloadUtil").start();
	}

	/** 删除已下载的文件 */
	public synchronized void delete() {
		mFile.delete();
		mTempFile.delete();
	}

	private void download() {
		try {
			final int size = contentLength();
			post(new Runnable() {
				public void run() {
					mListener.downloadStart(size);
				}
			});
			mFile.getParentFile().mkdirs();
			RandomAccessFile out = new RandomAccessFile(mTempFile, "rw");
			// Preallocating the full size lets each Part seek to its offset and write there
			// directly.
			out.setLength(size);
			out.close();

			final AtomicInteger downloaded = new AtomicInteger();
			Part[] parts = new Part[mThreadCount];
			// Ceiling division makes the segments cover every byte. For example, size 10 with 3
			// threads gives partSize 4 and ranges 0-3, 4-7 and 8-9.
			int partSize = (size + mThreadCount - 1) / mThreadCount;
			for (int i = 0; i < mThreadCount; i++) {
				// When there are more threads than bytes, later segments start past the end. For
				// example, size 2 with 3 threads gives a last range of 2-1, which Part treats as
				// empty and done.
				parts[i] = new Part(i * partSize, Math.min(size, (i + 1) * partSize) - 1, downloaded);
				parts[i].start();
			}
			boolean complete = true;
			for (Part part : parts) {
				part.join();
				complete &= part.done;
			}
			// A failed rename also counts as failure, so the temp file is deleted and downPause
			// fires.
			if (!complete || !mTempFile.renameTo(mFile)) {
				throw new IOException("download failed: " + mUrl);
			}
			finish(true);
		} catch (IOException | InterruptedException e) {
			mTempFile.delete();
			finish(false);
		}
	}

	private int contentLength() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			// A missing length reports -1 and an empty body reports 0; both stop the download
			// here.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK || connection.getContentLength() <= 0) {
				throw new IOException("no content: " + mUrl);
			}
			return connection.getContentLength();
		} finally {
			connection.disconnect();
		}
	}

	private void finish(final boolean success) {
		synchronized (this) {
			mRunning = false;
		}
		post(new Runnable() {
			public void run() {
				if (success) {
					mListener.downloadEnd();
				} else {
					mListener.downPause();
				}
			}
		});
	}

	private void post(Runnable callback) {
		if (mListener != null) {
			mHandler.post(callback);
		}
	}

	/** 一段 [start, end] 的下载线程 */
	private class Part extends Thread {

		private final int mStart;
		private final int mEnd;
		private final AtomicInteger mDownloaded;
		private boolean done;

		Part(int start, int end, AtomicInteger downloaded) {
			mStart = start;
			mEnd = end;
			mDownloaded = downloaded;
		}

		@Override
		public void run() {
			if (mStart > mEnd) {
				done = true;
				return;
			}
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
				connection.setRequestProperty("Range", "bytes=" + mStart + "-" + mEnd);
				// A plain 200 means the server ignored the Range header. The part returns with
				// done still false rather than writing the whole file at its offset.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					return;
				}
				RandomAccessFile out = new RandomAccessFile(mTempFile, "rw");
				InputStream in = connection.getInputStream();
				int written = 0;
				try {
					out.seek(mStart);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						written += n;
						final int total = mDownloaded.addAndGet(n);
						post(new Runnable() {
							public void run() {
								mListener.downloadProgress(total);
							}
						});
					}
				} finally {
					in.close();
					out.close();
				}
				// A short read, for example 3 bytes received when 4 were expected, leaves done
				// false even though no exception was thrown.
				done = written == mEnd - mStart + 1;
			} catch (IOException e) {
				done = false;
			}
		}
	}
}
