/* Stand-in for DataEye's item analytics (outside SDK, not served here): it logs each call. */
package com.dataeye;

import android.util.Log;

public class DCItem {
	public static void buy(String item, String type, int count, int price, String currency, String way) {
		Log.i("DCItem", "buy " + item + " " + type + " " + count + " " + price + " " + currency + " " + way);
	}
}
