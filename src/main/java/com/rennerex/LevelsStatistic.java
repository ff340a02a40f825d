/*
 * Maps a numeric level state to DataEye DCLevels calls: 0 begins the level with its index, 1
 * completes it, 2 fails it with an empty reason; any other state does nothing.
 */
package com.rennerex;

import android.content.Context;

import com.dataeye.plugin.DCLevels;

public class LevelsStatistic
{
	
	public static Context mContext;
	
	// 关卡统计（关卡ID，关卡名称，关卡状态0开始/1完成/2失败）
	public static void eventStatistic(int levelIndex, String levelName, int state)
	{
		switch (state)
		{
		case 0:
			DCLevels.begin(levelIndex, levelName);
			break;
		case 1:
			DCLevels.complete(levelName);
			break;
		case 2:
			DCLevels.fail(levelName, "");
			break;
		}
	}

	public static void main(String[] args)
	{

	}

}
