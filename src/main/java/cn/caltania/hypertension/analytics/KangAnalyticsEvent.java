/*
 * Holds one custom analytics event; event_type decides whether an analyser sends event_id alone,
 * with event_label, or with the labels map.
 */
package cn.caltania.hypertension.analytics;

import java.util.HashMap;

public class KangAnalyticsEvent {

    public String event_id;
    public int event_type;
    public String event_label;
    public long duration;

    public HashMap<String, String> labels;

    /**
     * With any other type value, neither analyser sends anything.
     */
    public final static int EV_NORMAL = 0x00;//对应onEvent
    public final static int EV_SINGLE_LABEL = 0x01;//onEvent带label参数
    public final static int EV_MULTI_LABEL = 0x02;//onEvent带Map<String, String>参数

    public KangAnalyticsEvent() {

    }

    public KangAnalyticsEvent(String id, int type, String label, long duration, HashMap map) {
        event_id = id;
        event_type = type;
        event_label = label;
        this.duration = duration;
        labels = map;
    }
}
