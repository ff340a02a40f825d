/*
 * Runs one in-app purchase at a time through MMPay and reports the outcome to analytics. The
 * constructor stores the context and creates the static MMPay with mHandler, so it must run before
 * Pay. Pay records a timestamp order id and a zero-based product index in static fields, logs the
 * charge and places the order. When MMPay answers, mHandler reads those same static fields to log
 * success and unlock the item, or shows a failure toast.
 */
package qy.test.kuiba;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dataeye.DCItem;
import com.dataeye.DCVirtualCurrency;
import com.kong.statisticingame.Statistic;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import qy.test.mmpay.MMPay;
import qy.test.mmpay.PayData;

public class PayClass {
	private static final String APPID = "YOUR_APP_ID";
	private static MMPay mmpay;
	private static Context mContext;
	private static final String CHANNEL_FILE = "mmiap.xml";

	public static String curDatetimeStr; // 当前时间
	private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyyMMdd_hhmmss"); // 时间日期格式

	/**
	 * Zero-based index into the PayData arrays, set by Pay and read later by mHandler; a second
	 * Pay before the answer arrives changes which product the answer refers to.
	 */
	public static int index;

	// 从mmiap.xml读取渠道号，读取后缓存
	private String LoadChannelID(Context ct) {

		// The parsed value is cached in the instance field, so the file is read only until a parse
		// succeeds.
		if (channelID != null)
			return channelID;

		String channleStr = getResFileContent(CHANNEL_FILE, ct);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // 获取xml创建工厂
			XmlPullParser parser = factory.newPullParser(); // 挂载parser
			InputStream is = new ByteArrayInputStream(channleStr.getBytes());
			parser.setInput(is, "utf-8");
			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if ("channel".equals(tag)) {
						// Each "channel" tag overwrites the value, so the last one in the file
						// wins.
						channelID = parser.nextText();
					}

					break;

				case XmlPullParser.END_TAG:

					break;
				}
				event = parser.next();
			}

		} catch (XmlPullParserException | IOException e) {
			// A parse error resets the cache, so the next call reads the file again.
			channelID = null;
		}

		return channelID;
	}

	private String channelID;

	private String getResFileContent(String fileName, Context ct) {
		String presult = null;

		BufferedReader reader;

		// The file is looked up on the class path through the context's class loader; a missing
		// resource leaves the result null.
		InputStream is = ct.getClass().getClassLoader()
				.getResourceAsStream(fileName);

		if (is != null) {
			StringBuilder builder = new StringBuilder();
			reader = new BufferedReader(new InputStreamReader(is));
			try {
				while (reader.ready()) {
					String strLine = reader.readLine();
					// readLine drops line breaks, so all lines are joined into one string.
					builder.append(strLine);
				}

				reader.close();

			} catch (IOException e) {
				return presult;
			}

			presult = builder.toString();

		}

		return presult;
	}

	public PayClass(Context ct) {
		mContext = ct;
		mmpay = new MMPay(mContext, mHandler);
	}

	static Handler   mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Only what == 1001 counts as success; any other code shows the failure toast.
			if(msg.what==1001){
				// The product id is left-padded to three characters, for example "5" becomes "005"
				// and "12" becomes "012".
				Statistic.getInstance().statisticInAppPurchase(
						PayData.payId[index].length() == 1 ? "00"
								+ PayData.payId[index] : "0"
								+ PayData.payId[index]);
				// The game receives the one-based product number again, the reverse of index = sid
				// - 1 in Pay.
				QY_KuiBa.BuySccess(index+1);
				Toast.makeText(mContext, "购买成功:"+PayData.payName[index]+":"+PayData.payPrice[index] , Toast.LENGTH_LONG).show();//success
				// 交易成功时调用 
				DCVirtualCurrency
						.onChargeSuccess(curDatetimeStr);

				// 道具统计
				DCItem.buy(PayData.payName[index], "", 1,
						PayData.payPrice[index] / 100,
						"RMB", "");
			}else{
				Toast.makeText(mContext, "购买失败", Toast.LENGTH_LONG).show();//fail
				
			}
		}
	};


	//各个支付渠道的支付选择标号
	public static void Pay(int sid) {
		Date date = new Date();
		// The timestamp serves as the order id and links the onCharge call here with
		// onChargeSuccess in mHandler.
		curDatetimeStr = simpleDateFormat.format(date);
		// sid is one-based, so Pay(3) selects PayData entry 2.
		index = sid - 1;
		System.out.println("------------pay -----------------" + index);
		// 请求支付

		DCVirtualCurrency.onCharge(curDatetimeStr, PayData.payPrice[index] / 100,
				"RMB", "MM_SDK");

		mmpay.order(mContext,index);

	}



}
