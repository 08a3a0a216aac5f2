/*
 * Common contract for analytics back ends: page start and end, lifecycle hooks for activities,
 * fragments and views, error reporting, configuration, and custom events in several shapes.
 */
package cn.caltania.hypertension.analytics;

import android.content.Context;

import java.util.HashMap;

public interface IAnalyser {

    /**
     * Values for setAnalyticsMode: ACTIVITY, the default, times whole activities; FRAGMENT also
     * reports each activity as a page alongside fragments.
     */
    int ANALYTICS_ACTIVITY = 0;// 默认 以Activity为单位
    int ANALYTICS_FRAGMENT = 1;// 以Fragment为单位

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    // 真正执行方法
    void onResume(Context context);

    void onPause(Context context);

    // FragmentActivity需要手动调用此方法。
    void onFragmentActivityPause(Context context);

    void onFragmentActivityResume(Context context);

    void onActivityPause(Context context, String name);

    void onActivityResume(Context context, String name);

    void onActivityPause(Context context);

    void onActivityResume(Context context);

    void onFragmentPause(String pageName);

    void onFragmentResume(String pageName);

    void onViewPause(String pageName);

    void onViewResume(String pageName);

    void onError(Context context);

    void reportError(Context context, String errorInfo);

    void setAnalyticsMode(int mode);

    void setSessionContinueMillis(long interval);

    void setDebugMode(boolean isDebug);

    void onEvent(Context context, String eventId);

    void onEvent(Context context, String eventId, String eventLabel);

    void onEvent(Context context, String eventId, HashMap<String, String> map);

    /**
     * Sends a prepared event, choosing the plain, single-label or map form from its event_type.
     */
    void onEvent(Context context, KangAnalyticsEvent kEvent);

}
