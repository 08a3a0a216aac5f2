/*
 * Static logging front end over Android Log. Each public method first checks a global on switch
 * and a per-level bit mask. It then builds a tag naming the calling class, method, file and line,
 * and passes tag and message to an installed CustomLogger, or to android.util.Log when none is
 * set. Overloads without a tag argument use CUSTOM_TAG as the prefix. The mask and the switch are
 * plain static fields shared by every call and changed through the set*Enabled and set*Disabled
 * methods. The caller is found at a fixed stack depth, so each public method must call generateTag
 * itself.
 */
package cn.caltania.hypertension.base;

import android.text.TextUtils;
import android.util.Log;

public class KLog {
    /**
     * Prefix for the overloads without a tag; when it is null or empty, generateTag emits only the
     * caller location.
     */
    public static String CUSTOM_TAG = "";

    /**
     * Each level owns one distinct bit, one per hex digit, so levels combine with | and are tested
     * independently with &.
     */
    private static final int V = 0x1;
    private static final int D = 0x10;
    private static final int I = 0x100;
    private static final int W = 0x1000;
    private static final int E = 0x10000;
    private static final int Wtf = 0x100000;
    /**
     * T gates only the two trace methods.
     */
    private static final int T = 0x1000000;

    /**
     * Starts with all seven level bits set, so by default only LOG_ENABLED decides whether
     * anything is written.
     */
    private static int LEVEL_ENABLED = V | D | I | W | E | Wtf | T;

    /**
     * Master switch checked before the mask; it starts false, and while it is false no method
     * writes anything, whatever LEVEL_ENABLED holds.
     */
    public static boolean LOG_ENABLED = false;

    private static boolean isLogEnabled(int level) {
        // Example: with the mask reduced to E | W (0x11000), a debug call gives 0x10 & 0x11000 ==
        // 0, so it is dropped.
        return LOG_ENABLED && (level & LEVEL_ENABLED) != 0;
    }

    private KLog() {

    }

    // Builds "Class.method(File:line)", prefixed with "tag:" when a tag is given
    private static String generateTag(String tag) {
        // Relies on getCallerStackTraceElement being reached from here, which is itself called
        // from a public log method, so that index 5 lands on the user's code.
        StackTraceElement caller = getCallerStackTraceElement();
        String callerClazzName = caller.getClassName();
        // lastIndexOf returns -1 for a name without a dot, giving substring(0), the whole name;
        // nested classes keep their $ part.
        callerClazzName = callerClazzName.substring(callerClazzName.lastIndexOf(".") + 1);
        String methodName = caller.getMethodName();
        // A frame without file information has a null file name, which %s prints as "null".
        String lineNumber = String.format("(%s:%d)", caller.getFileName(), caller.getLineNumber());

        String suffixTag = String.format("%s.%s%s", callerClazzName, methodName, lineNumber);

        // TextUtils.isEmpty treats null and "" alike, so both give the bare location.
        if (!TextUtils.isEmpty(tag)) {
            return tag + ":" + suffixTag;
        }

        return suffixTag;
    }

    /**
     * Produces the same output as d(msg) and p(msg): debug level, tagged with CUSTOM_TAG.
     */
    public static void print(String msg) {
        // The level check comes first, so the stack walk inside generateTag runs only for messages
        // that will actually be written.
        if (isLogEnabled(D)) {
            // customLogger is read on every call, so installing or clearing it takes effect from
            // the next message.
            if (customLogger != null) {
                customLogger.d(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.d(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    /**
     * Same output as e(msg): error level with CUSTOM_TAG.
     */
    public static void error(String msg) {
        if (isLogEnabled(E)) {
            if (customLogger != null) {
                customLogger.e(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.e(generateTag(CUSTOM_TAG), msg);
            }
        }
    }


    /**
     * The explicit-tag overloads differ from the message-only ones only in passing tag instead of
     * CUSTOM_TAG to generateTag.
     */
    public static void d(String tag, String msg) {
        if (isLogEnabled(D)) {
            if (customLogger != null) {
                customLogger.d(generateTag(tag), msg);
            } else {
                Log.d(generateTag(tag), msg);
            }
        }
    }

    public static void i(String tag, String msg) {
        if (isLogEnabled(I)) {
            if (customLogger != null) {
                customLogger.i(generateTag(tag), msg);
            } else {
                Log.i(generateTag(tag), msg);
            }
        }
    }

    public static void e(String tag, String msg) {
        if (isLogEnabled(E)) {
            if (customLogger != null) {
                customLogger.e(generateTag(tag), msg);
            } else {
                Log.e(generateTag(tag), msg);
            }
        }
    }

    public static void w(String tag, String msg) {
        if (isLogEnabled(W)) {
            if (customLogger != null) {
                customLogger.w(generateTag(tag), msg);
            } else {
                Log.w(generateTag(tag), msg);
            }
        }
    }

    public static void v(String tag, String msg) {
        if (isLogEnabled(V)) {
            if (customLogger != null) {
                customLogger.v(generateTag(tag), msg);
            } else {
                Log.v(generateTag(tag), msg);
            }
        }
    }

    public static void wtf(String tag, String msg) {
        if (isLogEnabled(Wtf)) {
            if (customLogger != null) {
                customLogger.wtf(generateTag(tag), msg);
            } else {
                Log.wtf(generateTag(tag), msg);
            }
        }
    }

    /**
     * The Throwable overloads forward tr unchanged to whichever sink is chosen.
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (isLogEnabled(D)) {
            if (customLogger != null) {
                customLogger.d(generateTag(tag), msg, tr);
            } else {
                Log.d(generateTag(tag), msg, tr);
            }
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isLogEnabled(I)) {
            if (customLogger != null) {
                customLogger.i(generateTag(tag), msg, tr);
            } else {
                Log.i(generateTag(tag), msg, tr);
            }
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isLogEnabled(E)) {
            if (customLogger != null) {
                customLogger.e(generateTag(tag), msg, tr);
            } else {
                Log.e(generateTag(tag), msg, tr);
            }
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (isLogEnabled(W)) {
            if (customLogger != null) {
                customLogger.w(generateTag(tag), msg, tr);
            } else {
                Log.w(generateTag(tag), msg, tr);
            }
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (isLogEnabled(V)) {
            if (customLogger != null) {
                customLogger.v(generateTag(tag), msg, tr);
            } else {
                Log.v(generateTag(tag), msg, tr);
            }
        }
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        if (isLogEnabled(Wtf)) {
            if (customLogger != null) {
                customLogger.wtf(generateTag(tag), msg, tr);
            } else {
                Log.wtf(generateTag(tag), msg, tr);
            }
        }
    }

    /**
     * Only the T bit gates this method; priority goes unchanged to println and sets the level of
     * the dump.
     */
    public static void trace(String tag, int priority) {
        if (isLogEnabled(T)) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            // Frames before index 5 are dropped and the rest are joined one per line; a stack of
            // five or fewer frames makes traces[5] throw ArrayIndexOutOfBoundsException.
            sb.append(traces[5].toString());
            for (int t = 6; t < traces.length; t++) {
                sb.append("\n").append(traces[t].toString());
            }

            String msg = sb.toString();
            if (customLogger != null) {
                // The whole dump goes out as one message under a single tag.
                customLogger.println(priority, generateTag(tag), msg);
            } else {
                Log.println(priority, generateTag(tag), msg);
            }

        }
    }

    public static void d(String msg) {
        if (isLogEnabled(D)) {
            if (customLogger != null) {
                customLogger.d(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.d(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    public static void p(String msg) {
        if (isLogEnabled(D)) {
            if (customLogger != null) {
                customLogger.d(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.d(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    public static void i(String msg) {
        if (isLogEnabled(I)) {
            if (customLogger != null) {
                customLogger.i(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.i(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    public static void e(String msg) {
        if (isLogEnabled(E)) {
            if (customLogger != null) {
                customLogger.e(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.e(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    public static void w(String msg) {
        if (isLogEnabled(W)) {
            if (customLogger != null) {
                customLogger.w(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.w(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    public static void v(String msg) {
        if (isLogEnabled(V)) {
            if (customLogger != null) {
                customLogger.v(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.v(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    public static void wtf(String msg) {
        if (isLogEnabled(Wtf)) {
            if (customLogger != null) {
                customLogger.wtf(generateTag(CUSTOM_TAG), msg);
            } else {
                Log.wtf(generateTag(CUSTOM_TAG), msg);
            }
        }
    }

    public static void d(String msg, Throwable tr) {
        if (isLogEnabled(D)) {
            if (customLogger != null) {
                customLogger.d(generateTag(CUSTOM_TAG), msg, tr);
            } else {
                Log.d(generateTag(CUSTOM_TAG), msg, tr);
            }
        }
    }

    public static void i(String msg, Throwable tr) {
        if (isLogEnabled(I)) {
            if (customLogger != null) {
                customLogger.i(generateTag(CUSTOM_TAG), msg, tr);
            } else {
                Log.i(generateTag(CUSTOM_TAG), msg, tr);
            }
        }
    }

    public static void e(String msg, Throwable tr) {
        if (isLogEnabled(E)) {
            if (customLogger != null) {
                customLogger.e(generateTag(CUSTOM_TAG), msg, tr);
            } else {
                Log.e(generateTag(CUSTOM_TAG), msg, tr);
            }
        }
    }

    public static void w(String msg, Throwable tr) {
        if (isLogEnabled(W)) {
            if (customLogger != null) {
                customLogger.w(generateTag(CUSTOM_TAG), msg, tr);
            } else {
                Log.w(generateTag(CUSTOM_TAG), msg, tr);
            }
        }
    }

    public static void v(String msg, Throwable tr) {
        if (isLogEnabled(V)) {
            if (customLogger != null) {
                customLogger.v(generateTag(CUSTOM_TAG), msg, tr);
            } else {
                Log.v(generateTag(CUSTOM_TAG), msg, tr);
            }
        }
    }

    public static void wtf(String msg, Throwable tr) {
        if (isLogEnabled(Wtf)) {
            if (customLogger != null) {
                customLogger.wtf(generateTag(CUSTOM_TAG), msg, tr);
            } else {
                Log.wtf(generateTag(CUSTOM_TAG), msg, tr);
            }
        }
    }

    /**
     * Writes through Log at ERROR priority even when customLogger is set, unlike trace(String,
     * int).
     */
    public static void trace() {
        if (isLogEnabled(T)) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append(traces[5].toString());
            for (int t = 6; t < traces.length; t++) {
                sb.append("\n").append(traces[t].toString());
            }

            String msg = sb.toString();
            Log.println(Log.ERROR, generateTag(CUSTOM_TAG), msg);
        }
    }

    /**
     * Optional sink; when it is non-null, every method except trace() sends to it instead of Log.
     */
    public static CustomLogger customLogger;

    /**
     * Mirrors the Log calls that KLog forwards so an app can redirect output; implementations
     * receive the tag already built by generateTag.
     */
    public interface CustomLogger {
        void d(String tag, String message);

        void d(String tag, String message, Throwable throwable);

        void i(String tag, String message);

        void i(String tag, String message, Throwable throwable);

        void w(String tag, String message);

        void w(String tag, String message, Throwable throwable);

        void w(String tag, Throwable throwable);

        void e(String tag, String message);

        void e(String tag, String message, Throwable throwable);

        void wtf(String tag, String message);

        void wtf(String tag, String message, Throwable throwable);

        void wtf(String tag, Throwable throwable);

        void println(int priority, String tag, String msg);

        void v(String tag, String message);

        void v(String tag, String message, Throwable throwable);
    }


    public static StackTraceElement getCallerStackTraceElement() {
        // The fixed index assumes the chain caller, public log method, generateTag, this method;
        // calling this directly or through another wrapper shifts which frame index 5 names.
        return Thread.currentThread().getStackTrace()[5];
    }

    public static void setVerboseEnabled() {
        // Each single-level setter sets or clears one bit and leaves the other levels and
        // LOG_ENABLED as they are.
        LEVEL_ENABLED = LEVEL_ENABLED | V;
    }

    public static void setDebugEnabled() {
        LEVEL_ENABLED = LEVEL_ENABLED | D;
    }

    public static void setInfoEnabled() {
        LEVEL_ENABLED = LEVEL_ENABLED | I;
    }

    public static void setWarnEnabled() {
        LEVEL_ENABLED = LEVEL_ENABLED | W;
    }

    public static void setErrorEnabled() {
        LEVEL_ENABLED = LEVEL_ENABLED | E;
    }

    public static void setWtfEnabled() {
        LEVEL_ENABLED = LEVEL_ENABLED | Wtf;
    }

    public static void setTraceEnabled() {
        LEVEL_ENABLED = LEVEL_ENABLED | T;
    }

    public static void setEnabledAll() {
        // Restores all seven level bits regardless of earlier changes.
        LEVEL_ENABLED = V | D | I | W | E | Wtf | T;
    }

    public static void setEnabled(int... messageType) {
        // ORs each argument into the mask; with no arguments the mask is unchanged, and any int is
        // accepted, including bits outside the seven levels.
        for (int typeEnabled : messageType) {
            LEVEL_ENABLED = LEVEL_ENABLED | typeEnabled;
        }
    }

    public static void setVerboseDisabled() {
        // & ~V clears only V's bit, e.g. 0x1111111 becomes 0x1111110.
        LEVEL_ENABLED = LEVEL_ENABLED & ~V;
    }

    public static void setDebugDisabled() {
        LEVEL_ENABLED = LEVEL_ENABLED & ~D;
    }

    public static void setInfoDisabled() {
        LEVEL_ENABLED = LEVEL_ENABLED & ~I;
    }

    public static void setWarnDisabled() {
        LEVEL_ENABLED = LEVEL_ENABLED & ~W;
    }

    public static void setErrorDisabled() {
        LEVEL_ENABLED = LEVEL_ENABLED & ~E;
    }

    public static void setWtfDisabled() {
        LEVEL_ENABLED = LEVEL_ENABLED & ~Wtf;
    }

    public static void setTraceDisabled() {
        LEVEL_ENABLED = LEVEL_ENABLED & ~T;
    }

    public static void setAllDisabled() {
        LEVEL_ENABLED = V | D | I | W | E | Wtf | T;
        // Complementing the full set clears all seven level bits and sets every other bit, so
        // isLogEnabled is false for each level even while LOG_ENABLED stays true.
        LEVEL_ENABLED = ~LEVEL_ENABLED;
    }

    public static void setDisabled(int... messageType) {
        // Clears each argument's bits; for example, setDisabled(0x10, 0x100) turns off debug and
        // info and leaves the other levels as they were.
        for (int typeDisabled : messageType) {
            LEVEL_ENABLED = LEVEL_ENABLED & ~typeDisabled;
        }
    }
}
