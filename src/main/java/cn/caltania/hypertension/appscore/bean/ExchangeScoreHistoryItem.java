package cn.caltania.hypertension.appscore.bean;

/**
 * Plain data holder with public fields and no accessors.
 */
public class ExchangeScoreHistoryItem {
	/**
	 * 兑换的ID
	 */
	public int id;
	/**
	 * 商品的title
	 */
	public String title;
	/**
	 * 积分
	 */
	public int score;
	/**
	 * unit
	 */
	public String unit;
	/**
	 * number
	 */
	public String number;
	/**
	 * 商品图片的url
	 */
	public String iconUrl;
	/**
	 * 兑换状态
	 */
	public boolean status;
	/**
	 * 兑换的时间
	 */
	public String datetime;
}
