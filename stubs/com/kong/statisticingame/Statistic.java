/* Stand-in for the in-game statistic SDK (outside code, not served here): it logs each call. */
package com.kong.statisticingame;

import android.util.Log;

public class Statistic {
	private static final Statistic instance = new Statistic();

	public static Statistic getInstance() {
		return instance;
	}

	public void statisticInAppPurchase(String id) {
		Log.i("Statistic", "statisticInAppPurchase " + id);
	}
}
