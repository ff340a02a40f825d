/*
 * Takes the file name from the end of a URL.
 */
package com.android.upgrade.util;

/**
 * 字符串工具
 */
public class StringUtil
{

	/**
	 * 取URL末尾的文件名
	 */
	public static String getFileFromUrl(String url)
	{
		// With no slash, -1 + 1 gives 0, so the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}

}
