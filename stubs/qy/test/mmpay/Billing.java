/*
 * Stand-in for the billing service behind MMPay (outside code, not here), written from MMPay's needs alone:
 * it answers every order unpaid.
 */
package qy.test.mmpay;

import android.content.Context;

public class Billing {
	public static Billing service = new Billing();

	// 订购计费点，返回是否已支付
	public boolean order(Context ct, String payId) {
		return false;
	}
}
