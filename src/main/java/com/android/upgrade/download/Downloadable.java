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
	private String				fileName;

	public Downloadable(String name, String fileName)
	{
		this.name = name;
		this.fileName = fileName;
	}

	public String getName()
	{
		return name;
	}

	public String getFileName()
	{
		return fileName;
	}

}
