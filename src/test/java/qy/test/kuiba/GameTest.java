/*
 * Robolectric tests of the game activity and its payment path read their results from toasts and
 * from log lines written by the logging stubs. Each test launches QY_KuiBa afresh. pay() calls
 * PayClass.Pay and then idles the main looper, so MMPay's handler message is handled before
 * anything is asserted.
 */
package qy.test.kuiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.rennerex.LevelsStatistic;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import qy.test.mmpay.Billing;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private QY_KuiBa game;

	@Before
	public void launch() {
		game = Robolectric.buildActivity(QY_KuiBa.class).setup().get();
	}

	@After
	public void unpaid() {
		// Billing.service is static, so it is reset to the always-unpaid stub to keep one test's
		// override out of the next.
		Billing.service = new Billing();
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	private static void pay(int sid) {
		PayClass.Pay(sid);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void levelStatesReachTheirEvents() {
		assertSame(game, LevelsStatistic.mContext);
		for (int state = 0; state < 4; state++) {
			LevelsStatistic.eventStatistic(3, "L3", state);
		}
		// The four states give only three DCLevels lines, so one state makes no DCLevels call.
		assertEquals(List.of("begin 3 L3", "complete L3", "fail L3 "), logs("DCLevels"));
	}

	@Test
	public void unpaidOrderFails() {
		pay(2);
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		// sid 2 is index 1, priced 200 fen, and it is charged here as 2.0 RMB.
		assertEquals(List.of("onCharge " + PayClass.curDatetimeStr + " 2.0 RMB MM_SDK"), logs("DCVirtualCurrency"));
		// An unpaid order must never reach BuySccess.
		assertEquals(List.of(), logs("QY_KuiBa"));
	}

	@Test
	public void paidOrderGrantsTheItem() {
		Billing.service = new Billing() {
			@Override
			public boolean order(Context ct, String payId) {
				return true;
			}
		};
		pay(1);
		assertEquals("购买成功:100金币:100", ShadowToast.getTextOfLatestToast());
		pay(10);
		assertEquals("购买成功:解锁全部关卡:800", ShadowToast.getTextOfLatestToast());
		// The ids are padded to three digits: 1 becomes "001" and 10 becomes "010".
		assertEquals(List.of("statisticInAppPurchase 001", "statisticInAppPurchase 010"), logs("Statistic"));
		assertEquals(List.of("BuySccess 1", "BuySccess 10"), logs("QY_KuiBa"));
		// Each pay logs onCharge and then onChargeSuccess, so index 3 is the success of the second
		// order, sid 10.
		assertEquals("onChargeSuccess " + PayClass.curDatetimeStr, logs("DCVirtualCurrency").get(3));
		// Prices are logged in whole yuan: 100 fen gives 1 and 800 fen gives 8.
		assertEquals(List.of("buy 100金币  1 1 RMB ", "buy 解锁全部关卡  1 8 RMB "), logs("DCItem"));
	}
}
