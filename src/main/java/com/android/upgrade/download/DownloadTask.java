/*
 * Downloads one Downloadable on its own thread into a file in the Downloads folder and reports
 * progress to the Handler as messages carrying the ratio in arg1 and the Downloadable as obj. A
 * refresh message is sent only when the whole percentage changes, and completion always sends 100.
 * A failure sends the last ratio reached. After stopDownload nothing more is sent. A stopped or
 * failed download deletes whatever file was written, and only a finished one keeps its file.
 */
package com.android.upgrade.download;

import android.os.Handler;

import com.android.upgrade.service.DownloadService;
import com.android.upgrade.util.FileUtil;
import com.android.upgrade.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
public class DownloadTask extends Thread
{

	private Downloadable				task;

	private Handler						handler;

	/**
	 * Volatile so that the write made by stopDownload on another thread is seen by the read loop
	 * in run.
	 */
	private volatile boolean			stopped;

	public DownloadTask(Downloadable task, Handler handler)
	{
		this.task = task;
		this.handler = handler;
	}

	/**
	 * 停止下载：不在调用线程上关闭连接以免阻塞，下载线程读到下一块数据即结束
	 */
	public void stopDownload()
	{
		stopped = true;
	}

	@Override
	public void run()
	{
		String url = task.getUrl();
		File file = FileUtil.getTargetFile(StringUtil.getFileFromUrl(url));
		// Keeps the last percentage sent, which the failure message reuses so it shows the
		// progress reached.
		int ratio = 0;
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 answer throws into the catch below before any file is opened, so a 404
			// reports failure at ratio 0.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			// This is -1 when the server gives no length, and then the guard below keeps every
			// percentage at 0.
			long total = connection.getContentLength();
			long done = 0;
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file))
			{
				byte[] buffer = new byte[4096];
				int count;
				// The flag is checked only before each read, so a read already waiting on the
				// server finishes first.
				while (!stopped && (count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
					done += count;
					// Long arithmetic avoids overflow on large files; with total 5000, the first
					// 4096 bytes give 81 and the last 904 give 100.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != ratio)
					{
						ratio = percent;
						send(DownloadService.MESSAGE_REFRESH_RATIO, ratio);
					}
				}
			}
			// A finished download returns here and keeps its file; a stopped one falls through to
			// the delete.
			if (!stopped)
			{
				send(DownloadService.MESSAGE_NOTIFY_COMPLETE, 100);
				return;
			}
		}
		catch (IOException e)
		{
			// An error after a stop is not reported, so a cancelled download posts no failure.
			if (!stopped)
			{
				send(DownloadService.MESSAGE_NOTIFY_FAIL, ratio);
			}
		}
		file.delete();
	}

	private void send(int what, int ratio)
	{
		// The task travels as obj so the receiver knows which Downloadable the message is about,
		// even when another has started since.
		handler.sendMessage(handler.obtainMessage(what, ratio, 0, task));
	}

}
