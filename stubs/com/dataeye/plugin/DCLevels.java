/* Stand-in for DataEye's level analytics (outside SDK, not served here): it logs each call. */
package com.dataeye.plugin;

import android.util.Log;

public class DCLevels {
	public static void begin(int levelId, String levelName) {
		Log.i("DCLevels", "begin " + levelId + " " + levelName);
	}

	public static void complete(String levelName) {
		Log.i("DCLevels", "complete " + levelName);
	}

	public static void fail(String levelName, String reason) {
		Log.i("DCLevels", "fail " + levelName + " " + reason);
	}
}
