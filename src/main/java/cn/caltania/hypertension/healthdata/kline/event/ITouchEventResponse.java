/*
 * Callback a responder implements to receive the GridChart when notified.
 */
package cn.caltania.hypertension.healthdata.kline.event;

import cn.caltania.hypertension.healthdata.view.kchart.GridChart;

public interface ITouchEventResponse {
	public void notifyEvent(GridChart chart);
}
