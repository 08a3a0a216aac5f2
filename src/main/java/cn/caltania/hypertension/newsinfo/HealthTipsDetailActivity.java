/*
 * Shows one health tip's title, time, HTML content, source and header image, loaded by tip id.
 * onResume takes the id from a HealthTipsBean in the launch intent's bundle, or failing that from
 * the push_id extra, and starts GetDataTask. The task shows a loading stub and, when no cache file
 * exists, checks connectivity on the main thread. In the background it then reads the cached JSON
 * or fetches it from the server, and posts the result as a Message to the handler. The handler
 * runs on the main thread: it hides the stub, fills the views and, when the tip came from a bean,
 * writes it to the file cache and the database.
 */
package cn.caltania.hypertension.newsinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.newsinfo.bean.HealthTipsBean;
import cn.caltania.hypertension.util.FileUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

import org.json.JSONObject;

/**
 * 保健贴士详细内容显示界面
 */
@SuppressLint("InflateParams")
public class HealthTipsDetailActivity extends Activity implements
        View.OnClickListener {

    private static final String TAG = "HealthTipsDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_health_tips_detail);
        _context = this;
        mgr = new DBManager(_context);
        // This must run here, before onResume, because GetDataTask's onPreExecute uses vStub.
        findViewByID();
    }

    @Override
    protected void onResume() {

        // Runs on every resume, so returning to the screen reloads the tip, usually from the file
        // cache.
        inte = this.getIntent();
        bundle = inte.getBundleExtra("TipsBean");
        if (bundle != null){
            // data is a field and is never cleared, so a bean from an earlier resume keeps its
            // value.
            data = (HealthTipsBean) bundle.get("healthTipsBean");
        }
        id = inte.getStringExtra("push_id");
        if (data == null){
            // With neither a bean nor a push id, nothing is loaded and the loading stub is never
            // shown.
            if (id != null && !id.isEmpty()){
                // parseInt throws NumberFormatException if push_id is not a whole number.
                int val = (Integer.parseInt(id));
                new GetDataTask(val).execute();
            }
        }
        else {
            new GetDataTask(data.getId()).execute();
        }

        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    private HealthTipsBean data;
    private Context _context;
    private ImageView collection_btn;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private TextView k_top_center_title;
    private FrameLayout k_top_left_btn;
    private TextView health_tips_title;
    private TextView health_tips_time;
    private TextView health_tips_content;
    private TextView health_tips_source;
    private ViewStub vStub = null;
    /**
     * A ViewStub can be inflated only once. After the first load this flag is false, and later
     * loads only toggle the visibility.
     */
    private boolean isInflate = true;
    private ImageView health_tips_image;
    private ImageView share_btn;
    private String id;
    private Intent inte;
    private Bundle bundle;

    private static final int LOADING_OK = 413102;// 加载成功
    private static final int LOADING_ERROR = 413103;// 网络数据异常
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LOADING_OK:
                    vStub.setVisibility(View.GONE);
                    JSONObject result = (JSONObject) msg.obj;
                    HanderData(result);
                    // Only tips opened through a bean are cached; tips opened from a push leave
                    // data null and are shown without being saved.
                    if (data != null) {
                        saveData(result);
                    }
                    KLog.d("ZDY", "加载成功!");
                    break;
                case LOADING_ERROR:
                    vStub.setVisibility(View.GONE);
                    Toast.makeText(_context, "网络数据异常,请稍后重试!",
                            Toast.LENGTH_SHORT).show();
                    KLog.d("ZDY", "网络数据异常");
                    break;
                default:
                    vStub.setVisibility(View.GONE);
                    Toast.makeText(_context, "数据加载出错啦,请稍后重试!",
                            Toast.LENGTH_SHORT).show();
                    KLog.d("ZDY", "数据加载出错啦,请稍后重试!");
                    break;
            }
        }
    };

    private class GetDataTask extends AsyncTask<Void, Void, String> {

        private int id;
        /**
         * Stays false when a cache file exists, so in that case no network request is made even if
         * reading the cache returns nothing.
         */
        private boolean online;

        public GetDataTask(int id) {
            this.id = id;
        }

        @Override
        protected void onPreExecute() {
            if (isInflate) {
                vStub.inflate();
                isInflate = false;
            } else {
                vStub.setVisibility(View.VISIBLE);
            }
            // Checked here on the main thread: the check may show a toast or the mobile-data dialog.
            // Only needed when the tip is not cached.
            if (!new File(FileUtil.getTipsCacheDataDir(), this.id + ".json").exists()) {
                online = getNetworkAvailable(_context);
            }

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            JSONObject result = null;
            try {
                // 先读本地缓存, 没有再从网络获取
                result = FileUtil.getCacheJSON(FileUtil.getTipsCacheDataDir(), this.id + ".json");
                if (result == null) {
                    if (online) {
                        result = JsonUtil.getContent(obtainHealthTipsUrl() + this.id);
                    }
                }
                KLog.d("ZDY", "a==> " + result.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message msg = Message.obtain();

            if (result != null) {
                msg.obj = result;
                // Cached data also goes through this check, so a stored failure response shows the
                // error toast.
                if (NetUtils.isSuccessful(result)) {
                    msg.what = LOADING_OK;
                } else {
                    msg.what = LOADING_ERROR;
                }
            } else {
                // This code matches neither constant, so the handler's default branch reports the
                // load error.
                msg.what = 614417;
            }

            handler.sendMessage(msg);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Reads fields from the nested "tip" object; if that object is missing, the views keep their
     * previous text.
     */
    private void HanderData(JSONObject result) {
        if (result == null) {
            return;
        }
        JSONObject object = JsonUtil.getJSONObjectInJSON(result, "tip");
        if (object != null) {
            String health_tips_imagess = JsonUtil.getStringValueInJSON(object,
                    "topimg");
            String health_tips_contents = JsonUtil.getStringValueInJSON(object,
                    "content");
            String health_tips_titles = JsonUtil.getStringValueInJSON(object,
                    "title");
            String health_tips_times = JsonUtil.getStringValueInJSON(object,
                    "tipTime");
            String health_tips_sources = JsonUtil.getStringValueInJSON(object,
                    "source");
            imageLoader.displayImage(health_tips_imagess, health_tips_image,
                    options);
            health_tips_title.setText(health_tips_titles);
            health_tips_time.setText(health_tips_times);
            // Only non-empty content is parsed as HTML; null or empty text is set as it is.
            if (health_tips_contents != null
                    && !health_tips_contents.equals(""))
                health_tips_content.setText(Html.fromHtml(health_tips_contents));
            else
                health_tips_content.setText(health_tips_contents);
            // A null source is shown as the prefix followed by "null", because of string
            // concatenation.
            health_tips_source.setText("来自：" + health_tips_sources);
        }
    }

    private void saveData(JSONObject result) {
        if (result == null) {
            return;
        }
        // An id of 0 is treated as no id, and nothing is stored.
        if (data.getId() == 0) {
            return;
        }
        JSONObject object = JsonUtil.getJSONObjectInJSON(result, "tip");
        String fileName = data.getId() + ".json";
        File dir = FileUtil.getTipsCacheDataDir();
        String filePath = dir.getAbsolutePath() + File.separator + fileName;

        // Writes the whole response, not just the tip object, so GetDataTask can read it back and
        // run the same success check. The database row then records the current user, the tip id,
        // the title and the file path.
        FileUtil.writeCache(result.toString(), fileName, dir);
        int userID = LoginUtil.getCurrentUserId();
        String title = JsonUtil.getStringValueInJSON(object, "title");
        mgr.insertCacheData(userID, "" + data.getId(),
                1, title, filePath, 3000, false, true);
    }

    /**
     * 获取健康贴士的URL
     *
     * @return
     */
    private String obtainHealthTipsUrl() {
        String baseUrl = NetUtils.getServerUrl(this);
        String url = getResources().getString(
                R.string.obtain_health_tips_detail_url_v2);
        // The first placeholder in the resource pattern takes the server base URL. GetDataTask
        // appends the tip id straight after the result, so the pattern must end where the id
        // belongs.
        return String.format(url, baseUrl);
    }

    private DBManager mgr;

    /**
     * 根据ID获取控件
     */
    private void findViewByID() {

        // The app icon is shown while loading, for an empty URI and on failure. Images are cached
        // in memory and on disk and drawn with rounded corners of radius 20.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.app_icon)
                .showImageForEmptyUri(R.drawable.app_icon)
                .showImageOnFail(R.drawable.app_icon).cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();

        // 顶部标签
        k_top_left_btn = (FrameLayout) this
                .findViewById(R.id.k_header_layout_return);
        k_top_left_btn.setOnClickListener(this);
        k_top_center_title = (TextView) this.findViewById(R.id.k_header_tv_title);
        k_top_center_title.setText(getResources().getString(R.string.k_health_tips_detail));
        health_tips_title = (TextView) this.findViewById(R.id.health_tips_title);
        health_tips_time = (TextView) this.findViewById(R.id.health_tips_time);
        health_tips_content = (TextView) this
                .findViewById(R.id.health_tips_content);
        health_tips_source = (TextView) this
                .findViewById(R.id.health_tips_source);
        health_tips_image = (ImageView) findViewById(R.id.health_tips_image);
        // The stub is only looked up here; GetDataTask inflates it on first use.
        vStub = (ViewStub) this.findViewById(R.id.stub_load);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.k_header_layout_return) {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly. Any other key returns false without calling super,
        // so the activity's default key handling is skipped.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.finish();// 退出当前Activity
            return true;// 不再触发按键的默认动作
        } else {
            return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    /**
     * 检测网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean getNetworkAvailable(Context context) {
        // Runs on the caller's thread and may show a toast or a dialog, so it must be called on
        // the main thread. A failed lookup leaves this false and shows the long network-error
        // toast.
        boolean netSataus = false;
        try {
            ConnectivityManager cwjManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cwjManager != null) {
                NetworkInfo info = cwjManager.getActiveNetworkInfo();
                // The network counts as available when there is an active network that is either
                // available or connected.
                boolean available = info != null
                        && (info.isAvailable()
                        || info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED);
                // On mobile data the Wi-Fi prompt appears once: clearing the application flag
                // stops later checks from showing it until the flag is set again.
                if (info != null && available && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // 2G/3G 的网络
                    if (KApplication.getSharedApplication().isNotifyMobileNet()) {
                        // 开关+通知
                        KApplication.getSharedApplication().setNotifyMobileNet(
                                false);
                        showNetConfigTip(context);
                    }
                }
                // Mobile data still counts as available; the dialog only offers to switch.
                netSataus = available;
            }
        } catch (Exception e) {
            KLog.v("NETWORK", "获取网络状态失败!" + e.toString());
        }
        if (!netSataus) {
            Toast.makeText(context, R.string.neterror,
                    Toast.LENGTH_LONG).show();
        }
        return netSataus;
    }

    /**
     * Needs a context that can host a dialog; here it gets the activity passed through
     * getNetworkAvailable.
     */
    private static void showNetConfigTip(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("网络设置");
        builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Above API 10 this opens the general settings screen; on older versions
                        // it opens the wireless settings screen.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            context.startActivity(new Intent(
                                    Settings.ACTION_SETTINGS));// 设置网络
                        } else {
                            context.startActivity(new Intent(
                                    Settings.ACTION_WIRELESS_SETTINGS));// 设置网络
                        }
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }
}
