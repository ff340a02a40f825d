package com.android.upgrade.util;

/**
 * 升级配置
 */
public class Config
{

	/**
	 * 下载服务：开始下载
	 */
	public static final String	TAG_SERVICE_DOWNLOAD		= "com.android.upgrade.DOWNLOAD";

	/**
	 * 下载服务：停止下载
	 */
	public static final String	TAG_SERVICE_STOP_DOWNLOAD	= "com.android.upgrade.STOP_DOWNLOAD";

	/**
	 * 下载对象的键，也是下载通知的标签
	 */
	public static final String	TAG_DOWNLOAD_APK			= "download_apk";

}
