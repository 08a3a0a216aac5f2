/*
 * Implements the analytics contract without any external SDK: each callback only writes to KLog
 * while isDebug is true, and the page and lifecycle methods copy the routing of UmengAnalyser.
 * Activity, fragment and view callbacks prefix names with A_, F_ or V_ and pass them to
 * onPageStart. That method strips the prefix, looks the name up in
 * KangAnalyticsEventFactory.EVENT_LOAD_PAGES and fires any matching load event. The mode field
 * decides whether that load event comes from onPageStart or from the private onResume, and
 * onEvent(Context, KangAnalyticsEvent) dispatches by event type.
 */
package cn.caltania.hypertension.analytics;

import android.content.Context;

import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import java.util.HashMap;

public class DefaultAnalyser implements IAnalyser {

    /**
     * Guards every log call; it starts false.
     */
    private boolean isDebug = false;
    private String TAG = DefaultAnalyser.class.getSimpleName();

    /**
     * Holds ANALYTICS_ACTIVITY (0, the default) or ANALYTICS_FRAGMENT; the activity resume and
     * pause paths read it.
     */
    private int mode = 0;

    /**
     * All three prefixes are two characters long, which onPageStart relies on when it strips any
     * of them using the activity prefix's length.
     */
    private final String PAGE_ACTIVITY_PREFIX = "A_";
    private final String PAGE_FRAGMENT_PREFIX = "F_";
    private final String PAGE_VIEW_PREFIX = "V_";

    private final boolean PAGE_LOAD_EVENT = true;

    @Override
    public void onPageStart(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onPageStart:" + pageName);
        }
        // Names shorter than three characters are ignored, so a bare prefix such as A_ never
        // reaches the lookup.
        if (pageName == null || "".equals(pageName) || pageName.length() < 3) {
            return;
        }

        Context context = KApplication.getSharedApplication().getApplicationContext();
        // Example: F_HomeFragment becomes HomeFragment before the lookup; an unprefixed name is
        // looked up unchanged.
        if (pageName.startsWith(PAGE_ACTIVITY_PREFIX) || pageName.startsWith(PAGE_FRAGMENT_PREFIX) || pageName.startsWith(PAGE_VIEW_PREFIX)) {
            onPageLoadEvent(context, pageName.substring(PAGE_ACTIVITY_PREFIX.length()));
        } else {
            onPageLoadEvent(context, pageName);
        }
    }

    @Override
    public void onPageEnd(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onPageEnd:" + pageName);
        }
    }

    /**
     * Fires the mapped event only when the page name is a key of EVENT_LOAD_PAGES; other names
     * produce nothing.
     */
    private void onPageLoadEvent(Context context, String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onPageLoadEvent:" + context.getClass().getSimpleName());
        }
        if (KangAnalyticsEventFactory.EVENT_LOAD_PAGES.containsKey(pageName)) {
            onEvent(context, KangAnalyticsEventFactory.EVENT_LOAD_PAGES.get(pageName));
        }
    }

    @Override
    public void onResume(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onResume:" + context.getClass().getSimpleName());
        }
    }

    /**
     * In fragment mode the activity resume paths already fire the load event through onPageStart,
     * so skipping it here keeps one lookup per resume in either mode.
     */
    private void onResume(Context context, String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onResume:" + context.getClass().getSimpleName());
        }

        if (mode != ANALYTICS_FRAGMENT) {
            if (PAGE_LOAD_EVENT) {
                onPageLoadEvent(context, pageName);
            }
        }
    }

    @Override
    public void onPause(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onPause:" + context.getClass().getSimpleName());
        }
    }

    @Override
    public void onFragmentActivityPause(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentActivityPause:" + context.getClass().getSimpleName());
        }
        // PAGE_LOAD_EVENT is a final true, so this branch always runs.
        if (PAGE_LOAD_EVENT) {
            onPause(context);
        }
    }

    @Override
    public void onFragmentActivityResume(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentActivityResume:" + context.getClass().getSimpleName());
        }
        // Passes the unprefixed class name, so in activity mode the load event is looked up under
        // that name.
        if (PAGE_LOAD_EVENT) {
            onResume(context, context.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityPause(Context context, String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onActivityPause:" + context.getClass().getSimpleName() + ",pageName:" + pageName);
        }
        // Only fragment mode reports the activity as an A_ page; the pause itself is forwarded in
        // both modes.
        if (mode == ANALYTICS_FRAGMENT) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + pageName);
        }

        onPause(context);
    }

    @Override
    public void onActivityResume(Context context, String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onActivityResume:" + context.getClass().getSimpleName() + ",pageName:" + pageName);
        }
        if (mode == ANALYTICS_FRAGMENT) {
            onPageStart(PAGE_ACTIVITY_PREFIX + pageName);
        }

        onResume(context, pageName);
    }

    @Override
    public void onActivityPause(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onActivityPause:" + context.getClass().getSimpleName());
        }
        if (mode == ANALYTICS_FRAGMENT) {
            onPageEnd(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }

        onPause(context);
    }

    /**
     * Same routing as the named variant, with the context's simple class name as the page name.
     */
    @Override
    public void onActivityResume(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onActivityResume:" + context.getClass().getSimpleName());
        }
        if (mode == ANALYTICS_FRAGMENT) {
            onPageStart(PAGE_ACTIVITY_PREFIX + context.getClass().getSimpleName());
        }

        onResume(context, context.getClass().getSimpleName());
    }

    @Override
    public void onFragmentPause(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentPause:" + pageName);
        }
        onPageEnd(PAGE_FRAGMENT_PREFIX + pageName);
    }

    @Override
    public void onFragmentResume(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onFragmentResume:" + pageName);
        }
        onPageStart(PAGE_FRAGMENT_PREFIX + pageName);
    }

    @Override
    public void onViewPause(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onViewPause:" + pageName);
        }
        onPageEnd(PAGE_VIEW_PREFIX + pageName);
    }

    @Override
    public void onViewResume(String pageName) {
        if (isDebug) {
            KLog.d(TAG, "onViewResume:" + pageName);
        }
        onPageStart(PAGE_VIEW_PREFIX + pageName);
    }


    @Override
    public void onError(Context context) {
        if (isDebug) {
            KLog.d(TAG, "onError:" + context.getClass().getSimpleName());
        }
    }

    @Override
    public void reportError(Context context, String errorInfo) {
        if (isDebug) {
            KLog.d(TAG, "reportError:" + context.getClass().getSimpleName());
        }
    }

    /**
     * Stores the mode for the resume and pause routing; a value other than the two constants is
     * stored but logs nothing.
     */
    @Override
    public void setAnalyticsMode(int mode) {
        this.mode = mode;
        // 统计时长
        if (mode == ANALYTICS_ACTIVITY) {
            if (isDebug) {
                KLog.d(TAG, "openActivityDurationTrack:true");
            }
        } else if (mode == ANALYTICS_FRAGMENT) {
            if (isDebug) {
                KLog.d(TAG, "openActivityDurationTrack:false");
            }
        }
    }

    @Override
    public void setSessionContinueMillis(long interval) {
        if (isDebug) {
            KLog.d(TAG, "setSessionContinueMillis:" + interval);
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        if (this.isDebug) {
            KLog.d(TAG, "setDebugMode:true");
        }
    }

    @Override
    public void onEvent(Context context, String eventId) {
        if (isDebug) {
            KLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() + ",EventId:" + eventId);
        }
    }

    @Override
    public void onEvent(Context context, String eventId, String eventLabel) {
        if (isDebug) {
            KLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() + ",EventId:" + eventId + ",label:" + eventLabel);
        }
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> map) {
        if (isDebug) {
            KLog.d(TAG, "onEvent:" + context.getClass().getSimpleName() + ",EventId:" + eventId + ",label_map:" + map);
        }
    }

    /**
     * Null events are ignored, and an event_type other than the three constants matches no case,
     * so no call is made.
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
