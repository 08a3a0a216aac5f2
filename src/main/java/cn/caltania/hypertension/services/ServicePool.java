/*
 * Queues service starts on one shared single-thread executor, so they run one after another in
 * submission order. Each task builds an Intent for the given class against the application context
 * and starts it. The two string arguments are used as extra keys, not values, and both keys
 * receive the current time.
 */
package cn.caltania.hypertension.services;

import android.content.Context;
import android.content.Intent;

import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p/>
 * Describe: 服务线程池
 */
public class ServicePool {
    private static ExecutorService pool = Executors.newSingleThreadExecutor();
    private static int nums = 0;

    public static void addService(final Class<?> cls, final String start_date, final String end_date) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // nums is changed only inside these tasks, which all run on the pool's one thread;
                // it counts tasks run, for the log.
                nums++;
                KLog.p("执行队列中服务:" + nums + String.valueOf(cls));
                startService(cls, start_date, end_date);
            }
        });
    }

    public static void startService(Class<?> cls, String start_date, String end_date) {
        Intent intent = new Intent(getBaseContext(), cls);
        //设置开始和结束日期
        intent.putExtra(start_date, new Date());
        intent.putExtra(end_date, new Date());
        getBaseContext().startService(intent);
    }

    public static Context getBaseContext() {
        return KApplication.getSharedApplication().getApplicationContext();
    }

    public static void shutdownPool() {
        // Once the static pool is shut down, it takes no more tasks, and the executor rejects
        // later addService calls.
        pool.shutdown();
    }
}
