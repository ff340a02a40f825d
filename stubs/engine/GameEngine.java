/*
 * Stand-in for the game engine (native code, not here). It launches QY_KuiBa under Robolectric, then makes the
 * calls that the game would make, taken as words from the command line:
 *   level INDEX NAME STATE | pay SID | update NAME URL | tap
 * and after each word prints what the player would see. Log lines go to standard output as they come.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.upgrade.download.Downloadable;
import com.android.upgrade.service.DownloadService;
import com.android.upgrade.util.Config;
import com.rennerex.LevelsStatistic;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import qy.game.kuiba.R;
import qy.test.kuiba.PayClass;
import qy.test.kuiba.QY_KuiBa;

@RunWith(RobolectricTestRunner.class)
public class GameEngine {
	public static void main(String[] args) {
		System.setProperty("engine.words", String.join(" ", args));
		Result result = new JUnitCore().run(GameEngine.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private ServiceController<DownloadService> service;

	@Test
	public void play() throws InterruptedException {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(QY_KuiBa.class).setup();
		Scanner words = new Scanner(System.getProperty("engine.words")).useDelimiter("[\\s;]+");
		while (words.hasNext()) {
			String word = words.next();
			System.out.println("> " + word);
			int toasts = ShadowToast.shownToastCount();
			if (word.equals("level")) {
				LevelsStatistic.eventStatistic(words.nextInt(), words.next(), words.nextInt());
			} else if (word.equals("pay")) {
				PayClass.Pay(words.nextInt());
			} else if (word.equals("update")) {
				Intent intent = new Intent(Config.TAG_SERVICE_DOWNLOAD);
				intent.putExtra(Config.TAG_DOWNLOAD_APK, new Downloadable(words.next(), words.next()));
				startService(intent);
			} else if (word.equals("tap")) {
				PendingIntent tap = latestNotification().contentIntent;
				Intent intent = shadowOf(tap).getSavedIntent();
				if (shadowOf(tap).isServiceIntent()) {
					startService(intent);
				} else {
					System.out.println("opens: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			Notification notification = latestNotification();
			if (notification != null) {
				View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
				StringBuilder texts = new StringBuilder("notification:");
				for (int id : new int[] { R.id.notification_txt_name, R.id.notification_txt_hint,
						R.id.notification_txt_cancel, R.id.notification_txt_ratio }) {
					TextView text = view.findViewById(id);
					if (text.getVisibility() == View.VISIBLE) {
						texts.append(" | ").append(text.getText());
					}
				}
				System.out.println(texts);
			}
		}
	}

	// 如系统一样把意图交给下载服务（已自行停止则新建），并等到它自行停止或过几秒
	private void startService(Intent intent) throws InterruptedException {
		if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
			service = Robolectric.buildService(DownloadService.class).create();
		}
		// Android gives each start request a new, rising startId, but here every command is
		// delivered with startId 1 and flags 0.
		service.withIntent(intent).startCommand(0, 1);
		// Android's startService returns at once, but here the caller waits until the service
		// stops itself, or up to 50 rounds of 100 ms (about 5 seconds), running pending
		// main-looper tasks after each sleep.
		for (int i = 0; i < 50 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Notification latestNotification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(manager).getAllNotifications();
		return all.isEmpty() ? null : Collections.max(all, Comparator.comparingLong(n -> n.when));
	}
}
