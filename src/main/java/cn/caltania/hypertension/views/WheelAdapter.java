package cn.caltania.hypertension.views;

/**
 * WheelView 的数据源
 */
public interface WheelAdapter {
	/**
	 * 条目数
	 */
	public int getItemsCount();

	/**
	 * 第index个条目的文字
	 */
	public String getItem(int index);

	/**
	 * 最长条目的字符数，用于计算控件宽度
	 */
	public int getMaximumLength();
}
