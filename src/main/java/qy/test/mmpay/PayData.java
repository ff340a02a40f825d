package qy.test.mmpay;

// 计费道具，下标为sid-1
public class PayData {
	// 计费点编号
	public static String[] payId = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10" };

	// 道具名称
	public static String[] payName = { "100金币", "300金币", "600金币", "1200金币",
			"体力", "复活", "双倍经验", "新手礼包", "超值礼包", "解锁全部关卡" };

	// 价格（分）
	public static int[] payPrice = { 100, 200, 400, 600, 100, 200, 400, 100,
			1000, 800 };
}
