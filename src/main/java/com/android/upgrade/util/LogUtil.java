/*
 * Writes verbose log lines under the fixed tag "Upgrade".
 */
package com.android.upgrade.util;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil
{

	private static final String	TAG	= "Upgrade";

	public static void v(String msg)
	{
		Log.v(TAG, msg);
	}

}
