/*
 * Forwards analytics calls to the MobclickAgent SDK and adds page naming and load events on top.
 * Activity, fragment and view callbacks build prefixed page names for onPageStart and onPageEnd.
 * onPageStart also fires any load event that KangAnalyticsEventFactory.EVENT_LOAD_PAGES maps to
 * the unprefixed name. The mode set through setAnalyticsMode switches between the SDK's activity
 * duration tracking and explicit page reporting; the activity resume paths read it so each resume
 * makes at most one load-event lookup.
 */
package cn.caltania.hypertension.analytics;

import android.content.Context;

import cn.caltania.hypertension.base.KApplication;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 基于友盟分析对统计的封装
 */

public class UmengAnalyser implements IAnalyser {

    private int mode = 0;

    private final String PAGE_ACTIVITY_PREFIX = "A_";
    private final String PAGE_FRAGMENT_PREFIX = "F_";
    private final String PAGE_VIEW_PREFIX = "V_";

    private final boolean PAGE_LOAD_EVENT = true;

    @Override
    public void onPageStart(String pageName) {
        // The SDK receives every name, even null or short ones; only the load-event lookup below
        // is skipped for them.
        MobclickAgent.onPageStart(pageName);
        if (pageName == null || "".equals(pageName) || pageName.length() < 3) {
            return;
        }

        Context context = KApplication.getSharedApplication().getApplicationContext();
        if (pageName.startsWith(PAGE_ACTIVITY_PREFIX) || pageName.startsWith(PAGE_FRAGMENT_PREFIX) || pageName.startsWith(PAGE_VIEW_PREFIX)) {
            // Every prefix is two characters, so cutting PAGE_ACTIVITY_PREFIX.length() removes
            // whichever one matched, e.g. V_Chart becomes Chart.
            onPageLoadEvent(context, pageName.substring(PAGE_ACTIVITY_PREFIX.length()));
        } else {
            onPageLoadEvent(context, pageName);
        }
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    private void onPageLoadEvent(Context context, String pageName) {
        if (KangAnalyticsEventFactory.EVENT_LOAD_PAGES.containsKey(pageName)) {
            onEvent(context, KangAnalyticsEventFactory.EVENT_LOAD_PAGES.get(pageName));
        }
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    /**
     * Always resumes the SDK session; in fragment mode onPageStart has already fired the load
     * event, so it fires here only in activity mode.
     */
    private void onResume(Context context, String pageName) {
        MobclickAgent.onResume(context);

        if (mode != ANALYTICS_FRAGMENT) {
            if (PAGE_LOAD_EVENT) {
                onPageLoadEvent(context, pageName);
            }
        }
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * Ends the page before pausing the session, the reverse of the resume order; the class name
     * carries no prefix.
     */
    @Override
    public void onFragmentActivityPause(Context context) {
        if (PAGE_LOAD_EVENT) {
            onPageEnd(context.getClass().getSimpleName());
            onPause(context);
        }
    }

    /**
     * Starts the page before resuming the session. The unprefixed name is looked up unchanged by
     * onPageStart, and the public onResume is used, so no second lookup happens.
     */
    @Override
    public void onFragmentActivityResume(Context context) {
        if (PAGE_LOAD_EVENT) {
            onPageStart(context.getClass().getSimpleName());
            onResume(context);
        }
    }

    /**
     * In fragment mode the activity is also reported as an A_ page; the SDK pause runs in both
     * modes.
     */
    @Override
    public void onActivityPause(Context context, String name) {
        if (mode == ANALYTICS_FRAGMENT) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + name);
        }

        onPause(context);
    }

    @Override
    public void onActivityResume(Context context, String name) {
        if (mode == ANALYTICS_FRAGMENT) {
            onPageStart(PAGE_ACTIVITY_PREFIX + name);
        }

        onResume(context, name);
    }

    @Override
    public void onActivityPause(Context context) {
        if (mode == ANALYTICS_FRAGMENT) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }

        onPause(context);
    }

    @Override
    public void onActivityResume(Context context) {
        if (mode == ANALYTICS_FRAGMENT) {
            onPageStart(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }

        onResume(context, context.getClass().getSimpleName());
    }

    @Override
    public void onFragmentPause(String pageName) {
        onPageEnd(PAGE_FRAGMENT_PREFIX + pageName);
    }

    @Override
    public void onFragmentResume(String pageName) {
        onPageStart(PAGE_FRAGMENT_PREFIX + pageName);
    }

    @Override
    public void onViewPause(String pageName) {
        onPageEnd(PAGE_VIEW_PREFIX + pageName);
    }

    @Override
    public void onViewResume(String pageName) {
        onPageStart(PAGE_VIEW_PREFIX + pageName);
    }

    @Override
    public void onError(Context context) {

    }

    @Override
    public void reportError(Context context, String errorInfo) {
        MobclickAgent.reportError(context, errorInfo);
    }

    /**
     * Activity mode lets the SDK time activities itself. Fragment mode turns that off, so
     * durations come only from onPageStart and onPageEnd pairs. Other values are stored without
     * changing the SDK setting.
     */
    @Override
    public void setAnalyticsMode(int mode) {
        this.mode = mode;
        // 统计时长
        if (mode == ANALYTICS_ACTIVITY) {
            MobclickAgent.openActivityDurationTrack(true);
        } else if (mode == ANALYTICS_FRAGMENT) {
            MobclickAgent.openActivityDurationTrack(false);
        }
    }

    @Override
    public void setSessionContinueMillis(long interval) {
        MobclickAgent.setSessionContinueMillis(interval);
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        MobclickAgent.setDebugMode(isDebug);
    }

    @Override
    public void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    @Override
    public void onEvent(Context context, String eventId, String eventLabel) {
        MobclickAgent.onEvent(context, eventId, eventLabel);

    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    /**
     * Null events are ignored, and an event_type outside the three constants matches no case, so
     * nothing is sent.
     */
    @Override
    public void onEvent(Context context, KangAnalyticsEvent kEvent) {
        if (kEvent == null) {
            return;
        }
        switch (kEvent.event_type) {
            case KangAnalyticsEvent.EV_NORMAL:
                onEvent(context, kEvent.event_id);
                break;
            case KangAnalyticsEvent.EV_SINGLE_LABEL:
                onEvent(context, kEvent.event_id, kEvent.event_label);
                break;
            case KangAnalyticsEvent.EV_MULTI_LABEL:
                onEvent(context, kEvent.event_id, kEvent.labels);
                break;
        }
    }
}
