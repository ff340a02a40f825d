/* Stand-in for DataEye's charge analytics (outside SDK, not served here): it logs each call. */
package com.dataeye;

import android.util.Log;

public class DCVirtualCurrency {
	public static void onCharge(String orderId, double amount, String currency, String channel) {
		Log.i("DCVirtualCurrency", "onCharge " + orderId + " " + amount + " " + currency + " " + channel);
	}

	public static void onChargeSuccess(String orderId) {
		Log.i("DCVirtualCurrency", "onChargeSuccess " + orderId);
	}
}
