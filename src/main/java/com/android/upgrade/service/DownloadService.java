/*
 * Runs APK downloads as a started service and mirrors each one in a status-bar notification. A
 * start intent carrying a Downloadable queues a start message, creates a DownloadTask bound to the
 * shared handler and keeps it in taskMap under the Downloadable's hashCode. The handler redraws
 * one shared RemoteViews and Notification for progress, completion and failure, posting them under
 * that same hashCode as notification id. Tapping the notification sends a stop intent back to the
 * service, and the service stops itself whenever taskMap becomes empty.
 */
package com.android.upgrade.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.android.upgrade.download.DownloadTask;
import com.android.upgrade.download.Downloadable;
import com.android.upgrade.util.Config;
import com.android.upgrade.util.FileUtil;
import com.android.upgrade.util.LogUtil;
import com.android.upgrade.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qy.game.kuiba.R;

/**
 * 下载服务
 */
public class DownloadService extends Service
{

	/**
	 * 开始下载
	 */
	public static final int						MESSAGE_START_DOWNLOAD		= 0;

	/**
	 * 更新进度条
	 */
	public static final int						MESSAGE_REFRESH_RATIO		= 1;

	/**
	 * 下载完成
	 */
	public static final int						MESSAGE_NOTIFY_COMPLETE		= 2;

	/**
	 * 下载失败
	 */
	public static final int						MESSAGE_NOTIFY_FAIL			= 3;

	/**
	 * Obtained in onCreate; every notify call uses it with the Config.TAG_DOWNLOAD_APK tag.
	 */
	private NotificationManager					notificationManager;

	/**
	 * A single Notification is rebuilt in onStartCommand for each new download and then reused by
	 * every handler case.
	 */
	private Notification						notification;

	/**
	 * Layout views are filled in by the handler; the complete and fail cases reassign it from
	 * notification.contentView before editing.
	 */
	private RemoteViews							view;

	/**
	 * Active downloads keyed by Downloadable.hashCode(), the same int used as notification id and
	 * as the "id" extra of the stop intent.
	 */
	private Map<Integer, DownloadTask>			taskMap;

	/**
	 * Receives messages whose obj is a Downloadable and, for progress and failure, whose arg1 is a
	 * percentage out of 100; DownloadTask is given this handler in startDownload.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void dispatchMessage(Message msg)
		{
			// onCreate already builds the view, so this only rebuilds it if it was cleared.
			if (view == null)
			{
				view = new RemoteViews(getPackageName(), R.layout.downloadnotification);
			}

			final Downloadable task = (Downloadable) msg.obj;
			final String url = task.getUrl();
			String title = task.getName();
			// Stays 0 for the start case, so a new download shows an empty bar and "0%".
			int ratio = 0;

			switch (msg.what)
			{
				case MESSAGE_START_DOWNLOAD:
				{
					LogUtil.v("Notice start download");
					view.setTextViewText(R.id.notification_txt_name, title);
					view.setTextViewText(R.id.notification_txt_hint, getResources().getString(
							R.string.downloading));
					view.setTextViewText(R.id.notification_txt_cancel, getResources().getString(
							R.string.click_to_cancel_download));
					view.setProgressBar(
							R.id.notification_pb_download,
							100,
							ratio,
							false);
					view.setTextViewText(R.id.notification_txt_ratio,
							ratio + "%");

					// Ongoing and no-clear flags keep the entry from being swiped away while a
					// download runs.
					notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL
							| Notification.FLAG_NO_CLEAR;
					notification.contentView = view;

					//点击通知取消下载
					Intent intent = new Intent();
					intent.setAction(Config.TAG_SERVICE_STOP_DOWNLOAD);
					intent.putExtra("id", task.hashCode());
					// Using the task's hashCode as request code keeps one PendingIntent per
					// download, and FLAG_UPDATE_CURRENT refreshes its "id" extra.
					PendingIntent sender = PendingIntent.getService(DownloadService.this, task.hashCode(), intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = sender;

					notificationManager.notify(Config.TAG_DOWNLOAD_APK, task.hashCode(), notification);
					break;
				}
				case MESSAGE_REFRESH_RATIO:
				{
					// For example arg1 = 42 sets the bar to 42 of 100 and the label to "42%".
					ratio = msg.arg1;

					view.setTextViewText(R.id.notification_txt_name, title);
					view.setTextViewText(R.id.notification_txt_hint, getResources().getString(
							R.string.downloading));
					view.setTextViewText(R.id.notification_txt_cancel, getResources().getString(
							R.string.click_to_cancel_download));
					view.setProgressBar(
							R.id.notification_pb_download,
							100,
							ratio,
							false);
					view.setTextViewText(R.id.notification_txt_ratio,
							ratio + "%");

					notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL
							| Notification.FLAG_NO_CLEAR;
					notification.contentView = view;

					//点击通知取消下载
					Intent ongoingIntent = new Intent();
					ongoingIntent.setAction(Config.TAG_SERVICE_STOP_DOWNLOAD);
					ongoingIntent.putExtra("id", task.hashCode());
					PendingIntent ongoingSender = PendingIntent.getService(DownloadService.this, task.hashCode(), ongoingIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = ongoingSender;

					notificationManager.notify(Config.TAG_DOWNLOAD_APK, task.hashCode(), notification);
					break;
				}
				// Fills the bar to 100, turns the hint into an install prompt and points the
				// notification at the downloaded file.
				case MESSAGE_NOTIFY_COMPLETE:
				{
					ratio = 100;

					view = notification.contentView;
					view.setTextViewText(R.id.notification_txt_name, title);
					view.setProgressBar(
							R.id.notification_pb_download,
							100,
							ratio,
							false);
					view.setTextViewText(R.id.notification_txt_ratio,
							ratio + "%");
					view.setTextViewText(R.id.notification_txt_hint,
							getResources().getString(R.string.click_to_install));
					// The cancel hint is hidden because tapping now installs instead of
					// cancelling.
					view.setViewVisibility(R.id.notification_txt_cancel, View.GONE);

					notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL
							| Notification.FLAG_NO_CLEAR;

					//点击通知安装更新
					Intent complete_intent = new Intent();
					complete_intent.setAction(Intent.ACTION_VIEW);
					complete_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The target file is found from the URL's file name, and the APK MIME type
					// makes the system open it with the package installer.
					complete_intent.setDataAndType(Uri.fromFile(FileUtil
							.getTargetFile(StringUtil.getFileFromUrl(url))),
							"application/vnd.android.package-archive");
					PendingIntent complete_sender = PendingIntent
							.getActivity(DownloadService.this, 0, complete_intent, 0);
					notification.contentIntent = complete_sender;

					notificationManager.notify(Config.TAG_DOWNLOAD_APK, task.hashCode(), notification);

					// The task is finished, so it leaves the map and the service stops once no
					// downloads remain.
					taskMap.remove(task.hashCode());

					if (taskMap.isEmpty())
					{
						DownloadService.this.stopSelf();
					}
					break;
				}
				case MESSAGE_NOTIFY_FAIL:
				{
					LogUtil.v("Notice download fail");
					// arg1 keeps the bar at the percentage reached before the failure.
					ratio = msg.arg1;

					view = notification.contentView;
					view.setTextViewText(R.id.notification_txt_name, title);
					view.setTextViewText(R.id.notification_txt_hint,
							getResources().getString(R.string.download_fail));
					view.setProgressBar(
							R.id.notification_pb_download,
							100,
							ratio,
							false);
					view.setTextViewText(R.id.notification_txt_ratio,
							ratio + "%");

					//点击通知取消下载
					Intent fail_intent = new Intent();
					fail_intent.setAction(Config.TAG_SERVICE_STOP_DOWNLOAD);
					fail_intent.putExtra("id", task.hashCode());
					PendingIntent fail_sender = PendingIntent.getService(DownloadService.this, task.hashCode(), fail_intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notification.contentIntent = fail_sender;

					notificationManager.notify(Config.TAG_DOWNLOAD_APK, task.hashCode(), notification);

					taskMap.remove(task.hashCode());

					if (taskMap.isEmpty())
					{
						DownloadService.this.stopSelf();
					}
					break;
				}
				default:
					break;
			}

		}
	};

	/**
	 * <默认构造函数>
	 */
	public DownloadService()
	{

	}

	/**
	 * Returning null means the service can only be started, never bound.
	 */
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		// The download folder is created before any DownloadTask can write to it.
		FileUtil.createDownloadFolder();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		view = new RemoteViews(getPackageName(), R.layout.downloadnotification);
		taskMap = new HashMap<Integer, DownloadTask>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		LogUtil.v("Start download service");
		String action = intent.getAction();
		if (action.equals(Config.TAG_SERVICE_STOP_DOWNLOAD))
		{
			// Falls back to 0 when the extra is absent, which usually matches no task.
			int id = intent.getIntExtra("id", 0);
			DownloadTask task = taskMap.get(id);
			if (task != null)
			{
				task.stopDownload();
				taskMap.remove(id);
			}

			if (taskMap.isEmpty())
			{
				DownloadService.this.stopSelf();
			}
		}
		else if (action.equals(Config.TAG_SERVICE_DOWNLOAD))
		{
			// The Downloadable travels as a Serializable extra under Config.TAG_DOWNLOAD_APK.
			Downloadable task = (Downloadable) intent.getSerializableExtra(Config.TAG_DOWNLOAD_APK);
			Message msg = handler.obtainMessage();
			msg.what = DownloadService.MESSAGE_START_DOWNLOAD;
			msg.obj = task;
			// sendMessage only queues the start message; it runs after onStartCommand returns on
			// the same thread, so the notification built below exists by then.
			handler.sendMessage(msg);
			startDownload(task, handler);

			// A new Notification replaces the shared one, and it reuses the current view as its
			// content.
			notification = new Notification(R.drawable.icon, getResources().getString(
					R.string.downloading), System.currentTimeMillis());
			notification.contentView = view;
		}

		// START_NOT_STICKY: after a kill the system does not restart the service.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// Every running task is stopped before the map is cleared, so no download outlives the
		// service.
		Iterator<DownloadTask> it = taskMap.values().iterator();
		while (it.hasNext())
		{
			DownloadTask t = it.next();
			t.stopDownload();
		}
		taskMap.clear();
		super.onDestroy();
	}

	private void startDownload(Downloadable task, Handler handler)
	{
		DownloadTask downloadTask = new DownloadTask(task, handler);
		// A second Downloadable with an equal hashCode replaces the earlier map entry.
		taskMap.put(task.hashCode(), downloadTask);
		downloadTask.start();
	}

}
