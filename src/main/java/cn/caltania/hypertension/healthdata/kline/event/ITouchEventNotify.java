/*
 * Observer registry contract: register responders, remove one by index or all, and broadcast a
 * GridChart to each.
 */
package cn.caltania.hypertension.healthdata.kline.event;

import cn.caltania.hypertension.healthdata.view.kchart.GridChart;

public interface ITouchEventNotify {
	public void addNotify(ITouchEventResponse response);
	public void removeNotify(int position);
	public void removeAllNotify();
	public void notifyEventAll(GridChart chart);
}
