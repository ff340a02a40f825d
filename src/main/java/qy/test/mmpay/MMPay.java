/*
 * Forwards an order to the shared Billing.service and reports its answer to the construction-time
 * Handler; index is zero-based into PayData.payId, so an out-of-range index throws.
 */
package qy.test.mmpay;

import android.content.Context;
import android.os.Handler;

public class MMPay {
	private Handler mHandler;

	public MMPay(Context ct, Handler handler) {
		mHandler = handler;
	}

	// 向计费服务订购第index个道具，应答交给handler：1001成功，1002失败
	public void order(Context ct, int index) {
		boolean paid = Billing.service.order(ct, PayData.payId[index]);
		mHandler.sendEmptyMessage(paid ? 1001 : 1002);
	}
}
