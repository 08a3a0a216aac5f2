/*
 * Keeps a Context and a Handler bound to the thread that builds the object, plus a ten-thread
 * pool. The pool is static, so every instance shares it. getDBManager opens a new DBManager on
 * each call. release clears the context and shuts the shared pool down, so no instance can submit
 * work afterwards. The two interfaces pair a task that returns records with a callback that
 * receives them.
 */
package cn.caltania.hypertension.pcalculate.putil;

import android.content.Context;
import android.os.Handler;

import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pcalculate.bean.Pedometer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PedometerDataUtil {
    public final String TAG = PedometerDataUtil.class.getSimpleName();

    private Context context;
    /**
     * Created in the field initializer, so it binds to the constructing thread's Looper; a thread
     * without one throws here.
     */
    private Handler handler = new Handler();

    private static ExecutorService executorService = Executors.newFixedThreadPool(10);

    public PedometerDataUtil(Context context) {
        this.context = context;
    }

    private DBManager getDBManager() {
        return new DBManager(context);
    }

    /**
     * Blocks the caller for up to 300 seconds while queued tasks finish, and passes an interrupt
     * on as InterruptedException.
     */
    public void release() throws InterruptedException {
        context = null;
        executorService.shutdown();
        executorService.awaitTermination(5 * 60, TimeUnit.SECONDS);
    }

    public interface PedometerTask {
        List<Pedometer> fetchPedometers();
    }

    public interface PedometerCallBack {
        void loadPedometerData(List<Pedometer> list);
    }


}
