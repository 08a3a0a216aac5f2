/*
 * Keeps one process-wide crash logger. The first getInstance call captures the current default
 * handler and installs this one. Each uncaught exception is logged with its thread name and then
 * passed on, so the usual crash handling still runs.
 */
package cn.caltania.hypertension.base;

/**
 * 应用崩溃管理类：getInstance() 时设为线程的默认未捕获异常处理器，
 * 记录崩溃日志后交给系统原有的处理器处理。
 */
public class KCrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "KCrashHandler";

    private static KCrashHandler instance;

    /**
     * 系统默认的未捕获异常处理器
     */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private KCrashHandler() {
        // The old handler is read before this instance is installed; read afterwards, it would
        // point back to this instance.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized KCrashHandler getInstance() {
        if (instance == null) {
            instance = new KCrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        KLog.e(TAG, "应用崩溃, 线程: " + thread.getName(), ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
