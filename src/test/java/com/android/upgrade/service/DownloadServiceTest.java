/*
 * Robolectric tests drive DownloadService against a local HTTP server on a free port that serves a
 * 5000-byte body. Each test starts the service with an intent, waits until the service stops
 * itself, and then checks the rendered notification texts and the intent behind a tap on it.
 * Requests for /held.apk block until the release future completes, which lets a test act while a
 * download is still running. stop() completes that future so no server thread stays blocked after
 * a test.
 */
package com.android.upgrade.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.upgrade.download.Downloadable;
import com.android.upgrade.util.Config;
import com.android.upgrade.util.FileUtil;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;

import qy.game.kuiba.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest
{

	private Context context = RuntimeEnvironment.getApplication();

	/**
	 * At 5000 bytes the body is larger than one 4096-byte buffer, so the download reports 81%
	 * before 100%.
	 */
	private byte[] apk = new byte[5000];

	private CompletableFuture<Void> release = new CompletableFuture<>();

	private HttpServer server;

	private ServiceController<DownloadService> service;

	@Before
	public void serve() throws Exception
	{
		// One nonzero byte makes assertArrayEquals tell a real copy from a zero-filled file of the
		// same length.
		apk[7] = 1;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sending the length lets the task compute percentages; without it the ratio would stay at
		// 0 until completion.
		HttpHandler send = exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		};
		server.createContext("/a.apk", send);
		server.createContext("/held.apk", exchange -> {
			release.join();
			send.handle(exchange);
		});
		// A cached pool gives each exchange its own thread, so a blocked held.apk request cannot
		// stall late.apk or other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	@After
	public void stop()
	{
		// The future is completed before stop(0) so blocked handlers return instead of hanging on
		// shutdown.
		release.complete(null);
		server.stop(0);
	}

	private Intent download(String name, String file)
	{
		return new Intent(Config.TAG_SERVICE_DOWNLOAD).putExtra(Config.TAG_DOWNLOAD_APK,
				new Downloadable(name, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file));
	}

	/** 如系统一样启动服务：按清单以动作找到它 */
	private void start(String file) throws Exception
	{
		Intent intent = download("x", file);
		// This checks that the manifest's intent filter resolves the download action to
		// DownloadService.
		assertEquals(DownloadService.class.getName(),
				context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		service = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private void awaitStop() throws Exception
	{
		// Polls for up to 100 × 50 ms = 5 s, idling the main looper so that messages posted by the
		// download thread are handled.
		for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	private Notification notification()
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Takes the first posted notification, so the checks assume the service keeps a single
		// one.
		return shadowOf(manager).getAllNotifications().get(0);
	}

	private TextView text(int id)
	{
		// Inflates the RemoteViews so the texts are read as the user would see them.
		return notification().contentView.apply(context, null).findViewById(id);
	}

	private void assertNotice(int hint, String ratio)
	{
		assertEquals(context.getString(hint), text(R.id.notification_txt_hint).getText().toString());
		assertEquals(ratio, text(R.id.notification_txt_ratio).getText().toString());
	}

	@Test
	public void downloadOffersTheInstall() throws Exception
	{
		start("a.apk");
		awaitStop();
		assertNotice(R.string.click_to_install, "100%");
		// Once the download is complete, the cancel line must be hidden.
		assertEquals(View.GONE, text(R.id.notification_txt_cancel).getVisibility());
		ShadowPendingIntent tap = shadowOf(notification().contentIntent);
		File file = FileUtil.getTargetFile("a.apk");
		assertTrue(tap.isActivityIntent());
		assertEquals(Intent.ACTION_VIEW, tap.getSavedIntent().getAction());
		assertEquals(Uri.fromFile(file), tap.getSavedIntent().getData());
		assertEquals("application/vnd.android.package-archive", tap.getSavedIntent().getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void errorAnswerFails() throws Exception
	{
		// No context serves missing.apk, so the server answers 404 and the task fails before
		// reading, at 0%.
		start("missing.apk");
		awaitStop();
		assertNotice(R.string.download_fail, "0%");
		ShadowPendingIntent tap = shadowOf(notification().contentIntent);
		// A tap on a failed notice sends STOP_DOWNLOAD to the service.
		assertTrue(tap.isServiceIntent());
		assertEquals(Config.TAG_SERVICE_STOP_DOWNLOAD, tap.getSavedIntent().getAction());
	}

	@Test
	public void tapCancels() throws Exception
	{
		start("held.apk");
		// This is checked while the server is still blocked, so the ratio must still read 0%.
		assertNotice(R.string.downloading, "0%");
		assertEquals(context.getString(R.string.click_to_cancel_download),
				text(R.id.notification_txt_cancel).getText().toString());
		ShadowPendingIntent tap = shadowOf(notification().contentIntent);
		assertTrue(tap.isServiceIntent());
		// Delivering the tap intent must make the service stop itself right away.
		service.withIntent(tap.getSavedIntent()).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Releasing the server lets the stopped task do one read and then end, deleting its file;
		// the sleep and idle give it time to post. The notice must still read downloading 0%,
		// proving that nothing is sent after a cancel.
		release.complete(null);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotice(R.string.downloading, "0%");
		assertFalse(FileUtil.getTargetFile("held.apk").exists());
	}

	@Test
	public void failureShowsItsOwnName() throws Exception
	{
		// late.apk blocks on its own future and then answers 404 with no body.
		CompletableFuture<Void> later = new CompletableFuture<>();
		server.createContext("/late.apk", exchange -> {
			later.join();
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		start("held.apk");
		// A second download named "y" starts while the first, named "x", is still held.
		service.withIntent(download("y", "late.apk")).startCommand(0, 2);
		// "x" is released first and completes, then "late.apk" fails. The final notice must name
		// "y", so the failure uses the Downloadable carried by its own message.
		release.complete(null);
		Thread.sleep(500);
		later.complete(null);
		awaitStop();
		assertNotice(R.string.download_fail, "0%");
		assertEquals("y", text(R.id.notification_txt_name).getText().toString());
	}

}
