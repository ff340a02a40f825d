/*
 * On creation the activity builds a PayClass around itself and stores itself in
 * LevelsStatistic.mContext, which GameTest checks; BuySccess only logs under "QY_KuiBa".
 */
package qy.test.kuiba;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.rennerex.LevelsStatistic;

public class QY_KuiBa extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new PayClass(this);
		LevelsStatistic.mContext = this;
	}

	// 购买成功：道具由游戏引擎（原生代码，不在此处）发放，这里只记录道具编号
	public static void BuySccess(int sid) {
		Log.i("QY_KuiBa", "BuySccess " + sid);
	}
}
