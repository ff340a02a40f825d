/*
 * Resolves downloads to the shared public Downloads directory; getTargetFile only builds a path,
 * and createDownloadFolder makes the folder, ignoring the mkdirs result.
 */
package com.android.upgrade.util;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil
{

	/**
	 * 创建下载目录
	 */
	public static void createDownloadFolder()
	{
		getDownloadFolder().mkdirs();
	}

	/**
	 * 下载目录中该名称的文件
	 */
	public static File getTargetFile(String fileName)
	{
		return new File(getDownloadFolder(), fileName);
	}

	private static File getDownloadFolder()
	{
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	}

}
