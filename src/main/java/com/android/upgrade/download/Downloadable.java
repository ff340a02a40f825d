/*
 * A serializable pair of notification name and URL, so it can travel as an Intent extra under
 * Config.TAG_DOWNLOAD_APK, as the tests do.
 */
package com.android.upgrade.download;

import java.io.Serializable;

/**
 * 下载对象
 */
public class Downloadable implements Serializable
{

	private static final long	serialVersionUID	= 1L;

	/**
	 * 通知中显示的名称
	 */
	private String				name;

	/**
	 * 下载地址
	 */
	private String				url;

	public Downloadable(String name, String url)
	{
		this.name = name;
		this.url = url;
	}

	public String getName()
	{
		return name;
	}

	public String getUrl()
	{
		return url;
	}

}
