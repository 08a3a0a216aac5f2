/*
 * Shows health tips in one pull-to-refresh list whose header is an auto-scrolling banner pager.
 * The banner and the list share the LinkedList healthTipsList: the banner takes at most the first
 * num entries, and when there are more than num entries the list shows only the rest. onResume
 * reloads the list from the local database and starts a GetDataTask. The task fetches a page of
 * JSON off the main thread and posts the result to handler, which parses the "posts" array, keeps
 * entries whose id is not yet stored, saves them and notifies both adapters. The same handler
 * advances the banner every autoTime ms, starting from onResume; onPause cancels it.
 */
package cn.caltania.hypertension.newsinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.freshview.PullToRefreshBase;
import cn.caltania.hypertension.frame.freshview.PullToRefreshListView;
import cn.caltania.hypertension.newsinfo.adapter.MyViewPager;
import cn.caltania.hypertension.newsinfo.bean.HealthTipsBean;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.ScreenUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ******************************************************************
 * Description: 健康贴士列表显示和操作
 * ********************************************************************
 */
@SuppressLint({"HandlerLeak", "InflateParams", "SimpleDateFormat"})
public class NewsInfoActivity extends CommonActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener
{
    private String TAG = NewsInfoActivity.class.getSimpleName();
    private FrameLayout btnReturn;
    private TextView tvTitle;
    private DBManager dbManager;
    private DisplayImageOptions options;
    private DisplayImageOptions listViewIamgeOptions;
    private PullToRefreshListView pullToRefreshListView;
    private ListView mListView;
    private View convertView;
    private MyViewPager viewPager;
    private LinearLayout viewPagerIndicatorLayout;
    private List<View> viewIndicatiors;
    // Used for the refresh label and for the refreshTime query value; the space in this pattern is
    // what obtainHealthTipsUrl later encodes as %20.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private PopularRouteAdapter popularRouteAdapter;
    // Static, so the value outlives this activity instance. It holds the time a fetch was last
    // started from onResume or a pull-down, and the next pull-down sends it to the server.
    public static String currentRefeshTime;

    // The values differ from NEXT_PAGE and the other small codes, so one handler can tell fetch
    // results apart from banner ticks.
    static final private int LOADING_OK = 201314;
    static final private int LOADING_ERROR = 402628;
    private final int PULL_UP_TO_REFRESH_OK = 1;
    private final int NEXT_PAGE = 2;
    private final int PULL_DOWN_TO_REFRESH_OK = 3;
    private int num = 3; // 需要获取展现在ViewPager上的数据量
    private int oldPosition; // 前一个ViewPager的位置
    private int autoTime = 3500; // 设置自动翻页的时间间隔
    private MyViewPagerAdapter viewPagerAdapter;
    private ViewStub vStub = null;
    // True until the loading ViewStub has been inflated once; after that the stub is only shown or
    // hidden.
    private boolean isInflate = true;
    // Shared by both adapters, so any change must be followed by notifyDataSetChanged on both.
    // onResume replaces the whole object with the database query result.
    private LinkedList<HealthTipsBean> healthTipsList = null;
    // 0 before any pull, 1 after a pull-down, 2 after a pull-up. The value travels with the task
    // into HanderData, where it picks front, back or plain append for new items.
    private int refreshstatus = 0;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // Page number of the last request. HanderData stamps this value, not the task's own page, on
    // each parsed bean.
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById() below can find any of the header, list or
        // stub views.
        setContentView(R.layout.k_activity_health_tips2);
        // 设置图片配置
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_icon) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.app_icon) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.app_icon) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build();
        // Same settings as options but with rounded corners of radius 10, used for list row
        // thumbnails; the banner uses square options.
        listViewIamgeOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.app_icon) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.app_icon) // 设置图片Uri为空或是错误的时候显示的图片
                        .showImageOnFail(R.drawable.app_icon) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(10)) // 设置成圆角图片
                .build();
        // Wires the views, the adapters and the banner; data loading is left to onResume.
        findViewById();
    }

    /**
     * 判断网络是否可用，不可用时提示；使用移动网络时提示是否切换到WIFI
     */
    public static boolean getNetworkAvailable(final Context context)
    {
        // Stays false if anything in the try block throws, so a failure to read the network state
        // counts as offline and shows the toast.
        boolean result = false;
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null)
            {
                NetworkInfo info = cm.getActiveNetworkInfo();
                // Counts as available when there is an active network that reports isAvailable, or
                // that is connected with state CONNECTED.
                boolean available = info != null
                        && (info.isAvailable() || (info.isConnected() && (info.getState() == NetworkInfo.State.CONNECTED)));
                // The mobile-data prompt appears only while the application's notify flag is set;
                // clearing the flag first means later calls do not prompt again while it stays
                // false.
                if (info != null && available
                        && info.getType() == ConnectivityManager.TYPE_MOBILE
                        && KApplication.getSharedApplication().isNotifyMobileNet())
                {
                    KApplication.getSharedApplication().setNotifyMobileNet(false);
                    showNetConfigTip(context);
                }
                result = available;
            }
        }
        catch (Exception ex)
        {
            KLog.v("NETWORK", "获取网络状态失败!" + ex.toString());
        }
        // Any false result, from no network or from an exception, shows the network-error toast,
        // so callers need not show their own.
        if (!result)
        {
            Toast.makeText(context, R.string.neterror,
                    Toast.LENGTH_LONG).show();
        }
        return result;
    }

    // Asks whether to leave mobile data. Confirm opens system settings, Cancel just closes the
    // dialog.
    private static void showNetConfigTip(final Context context)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("网络设置");
        builder.setMessage("您正在使用2G/3G网络,是否需要切换到WIFI?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // On SDK versions above 10 the general settings screen opens; on older ones the
                // wireless settings screen opens.
                if (Build.VERSION.SDK_INT > 10)
                {
                    context.startActivity(new Intent(
                            Settings.ACTION_SETTINGS));
                } else
                {
                    context.startActivity(new Intent(
                            Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    // Despite its name this wires the whole screen: header, pull-to-refresh list, banner header
    // with indicators, list adapter and loading stub.
    private void findViewById()
    {
        btnReturn = (FrameLayout) findViewById(R.id.k_header_layout_return);
        btnReturn.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.k_header_tv_title);
        tvTitle.setText(getResources().getString(R.string.k_health_tips));
        // Created empty here so both adapters can be set and counted before onResume loads real
        // data.
        healthTipsList = new LinkedList<HealthTipsBean>();
        // 实例化下拉刷新试图
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // 设置下拉刷新事件监听器
        pullToRefreshListView.setOnRefreshListener(this);
        // Pull-up and scroll-to-end loading are both enabled; each ends in onPullUpToRefresh.
        pullToRefreshListView.setPullLoadEnabled(true);
        pullToRefreshListView.setScrollLoadEnabled(true);
        mListView = pullToRefreshListView.getRefreshableView();
        Drawable drawable = getResources().getDrawable(R.color.gray_one);
        mListView.setDivider(drawable);
        mListView.setDividerHeight(1);

        // 实例化ViewPager
        convertView = LayoutInflater.from(this).inflate(R.layout.scroll_main2, null);
        // The banner lives in a separately inflated layout that is later added as the list's
        // header view.
        viewPager = (MyViewPager) convertView.findViewById(R.id.home_viewpager);
        viewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        // The listener is created after this call, so onPageSelected is invoked by hand below to
        // colour the first indicator blue.
        viewPager.setCurrentItem(0);
        MyPagerChangeListener pagerChangeListener = new MyPagerChangeListener();
        viewPager.setOnPageChangeListener(pagerChangeListener);
        initViewPagerIndicatiors();
        // Needs viewIndicatiors, so it must come after initViewPagerIndicatiors.
        pagerChangeListener.onPageSelected(viewPager.getCurrentItem());

        // not selectable: a tap on the banner header outside its picture has no item to open
        mListView.addHeaderView(convertView, null, false);
        // Set after the header is added, so the ListView wraps this adapter and list positions
        // include the header.
        popularRouteAdapter = new PopularRouteAdapter();
        mListView.setAdapter(popularRouteAdapter);
        mListView.setOnItemClickListener(this);
        // 找到ViewStub
        vStub = (ViewStub) findViewById(R.id.stub_load);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Created lazily here and kept for later resumes; onItemClick and HanderData use it, so no
        // item can be handled before the first resume.
        if (dbManager == null)
            dbManager = new DBManager(this);
        if(healthTipsList == null)
        {
            healthTipsList = new LinkedList<HealthTipsBean>();
        }
        // Replaces the list with whatever the database holds. Both adapters read healthTipsList
        // directly, so notifying them is enough for them to see the new object.
        healthTipsList = dbManager.queryHealthTips();
        viewPagerAdapter.notifyDataSetChanged();
        popularRouteAdapter.notifyDataSetChanged();
        // Each resume starts again from page 1, and saves that page to preferences before the
        // request.
        pageNum = 1;
        SharedPreferencesUtil.saveHealthTipsPage(this, pageNum);
        if (getNetworkAvailable(this)) // 有网络
        {
            // Passes whatever refreshstatus the last pull left, 0 on the first resume. No refresh
            // time is sent, and with page 1 the loading stub is shown.
            new GetDataTask(pageNum, refreshstatus, null).execute();
            // Taken after the task starts, so the next pull-down asks the server for changes since
            // this moment.
            currentRefeshTime = sdf.format(new Date(System.currentTimeMillis()));
        } else
        {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
        // Starts the banner cycle; each NEXT_PAGE message schedules the next one until onPause
        // removes it.
        handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        System.out.println("tipPause()");
        // Stops the banner chain so no NEXT_PAGE tick runs while the activity is paused.
        handler.removeMessages(NEXT_PAGE);
    }

    /**
     * 初始化ViewPager指示器
     */
    private void initViewPagerIndicatiors()
    {
        viewPagerIndicatorLayout = (LinearLayout) convertView.findViewById(R.id.home_viewpager_indicator_layout);
        viewIndicatiors = new ArrayList<View>();
        // Builds num equal-weight bars 2dp high. Width 0 with weight 1 splits the row evenly; with
        // num 3 each bar gets a third of the width minus margins.
        for (int i = 0; i < num; i++)
        {
            View v = new View(this);
            viewIndicatiors.add(v);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ScreenUtils.dp2px(this, 2),
                    1);
            // Only bars before the last get a 2dp right margin, so there is no trailing gap.
            if (i != num - 1)
                params.setMargins(0, 0, ScreenUtils.dp2px(this, 2), 0);
            v.setLayoutParams(params);
            v.setBackgroundResource(R.drawable.viewpager_indicatior_gray);
            viewPagerIndicatorLayout.addView(v);
        }
    }

    /**
     * 刷新时间
     */
    private void setLastUpdateTime()
    {
        String text = formatDateTime(System.currentTimeMillis());
        pullToRefreshListView.setLastUpdatedLabel(text);
    }

    // Returns an empty string for time 0; otherwise formats with sdf.
    private String formatDateTime(long time)
    {
        if (0 == time)
        {
            return "";
        }

        return sdf.format(new Date(time));
    }

    // Builds the page request URL. The server address is put into the resource format string, then
    // the login token is appended straight after it, empty if null.
    public String obtainHealthTipsUrl(int pageNo, String refeshTime)
    {
        String token = LoginUtil.getToken();
        String url = null;
        String resultUrl = null;
        String preUrl = null;
        url = NetUtils.getServerUrl(this);

        resultUrl = getResources().getString(R.string.obtain_health_tips_url_v2);
        resultUrl = String.format(resultUrl, url);
        // Page size is fixed at 9 and category at 1; only pageNo and the optional refreshTime
        // vary.
        preUrl = resultUrl + (token == null ? "" : token) + "&pageNo="
                + pageNo + "&pageSize=9&categoryID=1";

        // Replaces only spaces with %20, so a time such as "yyyy-MM-dd HH:mm:ss" becomes
        // "yyyy-MM-dd%20HH:mm:ss".
        if (refeshTime != null)
            preUrl += "&refreshTime=" + refeshTime.replace(" ", "%20");
        return preUrl;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        if (getNetworkAvailable(this)) // 有网络
        {
            // 下拉刷新操作
            pageNum = 1;
            // Status 1 makes HanderData put new tips at the front of the list.
            refreshstatus = 1;
            // Sends the previous refresh time and then stamps the new one, so each pull-down asks
            // only for tips since the last request. With page 1 the loading stub is shown.
            new GetDataTask(pageNum, refreshstatus, currentRefeshTime).execute();
            currentRefeshTime = sdf.format(new Date(System.currentTimeMillis()));

        } else
        // 没有网络
        {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        // 上拉加载更多操作
        if (!healthTipsList.isEmpty())
            pageNum = healthTipsList.getLast().getPageNo();
        // Without network both refresh indicators are closed at once; otherwise the pull would
        // stay open.
        if (getNetworkAvailable(this)) // 有网络
        {
            // Continues from the page of the last list item. For example, if the last tip has
            // pageNo 2 the request is for page 3. With an empty list the current pageNum is
            // incremented instead.
            pageNum++;
            // Status 2 makes HanderData append new tips. Since the page is above 1, the loading
            // stub stays hidden.
            refreshstatus = 2;
            new GetDataTask(pageNum, refreshstatus, null).execute();
        } else
        // 没有网络
        {
            pullToRefreshListView.onPullDownRefreshComplete();
            pullToRefreshListView.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the header's return button is registered with this listener; it closes the
        // activity.
        if (view.getId() == R.id.k_header_layout_return)
        {
            finish();
        }
    }

    // The ListView has a header view, so parent.getAdapter() is the wrapping header adapter. Its
    // getItem accounts for the header offset before reaching PopularRouteAdapter; the header itself
    // is not selectable, so it never arrives here. The read flag is
    // set on the bean and stored, so the row turns grey on the next bind.
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id)
    {
        HealthTipsBean tipsBean = (HealthTipsBean) parent.getAdapter().getItem(position);
        // Marks the tip read in memory and in the database before opening the detail page; the
        // result is only logged.
        tipsBean.setRead(true);
        boolean result = dbManager.updateHealthTipsIsRead(tipsBean);
        KLog.d("ZDY", "isRead==>> " + result);
        Intent intent = new Intent();
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("healthTipsBean", tipsBean);
        intent.putExtra("TipsBean", mbundle);
        intent.setClass(NewsInfoActivity.this, HealthTipsDetailActivity.class);
        startActivity(intent);
    }

    // 异步取数据类，结果交给handler处理，并在onPostExecute中更新刷新时间
    private class GetDataTask extends AsyncTask<Void, Void, String[]>
    {
        /**
         * Each task carries its own page, status and refresh time, captured when it is created, so
         * later changes to the activity fields do not alter a running request.
         */
        private int page = 1;
        private int status;
        private String refeshTime = null;

        public GetDataTask(int page, int status, String refeshTime)
        {
            this.page = page;
            this.status = status;
            this.refeshTime = refeshTime;
        }

        /**
         * Runs on the main thread before the request. Only page-1 loads, from onResume or a
         * pull-down, show the loading stub.
         */
        protected void onPreExecute()
        {
            if (page == 1)
            {
                // A ViewStub can be inflated only once. Later loads call setVisibility, which the
                // stub passes on to the view it inflated.
                if (isInflate)
                {
                    vStub.inflate(); // 加载ViewStub
                    isInflate = false; // 标志位设定为false
                } else
                    vStub.setVisibility(View.VISIBLE);
            }
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(Void... params)
        {
            JSONObject json = null;
            try
            {
                // Any exception from building the URL or fetching leaves json null, which then
                // goes down the error path below.
                String url = obtainHealthTipsUrl(page,
                        refeshTime);
                json = JsonUtil.getContent(url);
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // The result is handed to the main thread through the handler instead of through the
            // return value, because the handler also touches the views.
            Message msg = Message.obtain();
            msg.obj = json;
            msg.arg1 = status;
            // NetUtils.isSuccessful decides success; only then is this task's page saved to
            // preferences.
            if (NetUtils.isSuccessful(json))
            {
                msg.what = LOADING_OK;
                SharedPreferencesUtil.saveHealthTipsPage(NewsInfoActivity.this, page);
            } else
            {
                msg.what = LOADING_ERROR;
            }
            // 将获得的结果告诉主线程
            handler.sendMessage(msg);
            // The return value is unused; onPostExecute only refreshes the label.
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, so the last-updated label changes whether
         * the load succeeded or failed.
         */
        @Override
        protected void onPostExecute(String[] result)
        {
            // 把刷新时间文字更换为系统当前时间
            setLastUpdateTime();
            super.onPostExecute(result);
        }
    }

    // Created on the main thread, so every case here runs on it and may touch views and
    // healthTipsList.
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case PULL_UP_TO_REFRESH_OK:
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    break;

                case PULL_DOWN_TO_REFRESH_OK:
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    break;

                // Closes both pull indicators and hides the loading stub before parsing. msg.arg1
                // carries the task's status into HanderData.
                case LOADING_OK:
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    KLog.d("ZDY", "加载成功！");
                    // 解析数据
                    vStub.setVisibility(View.GONE);
                    HanderData((JSONObject) msg.obj, msg.arg1);
                    break;

                case LOADING_ERROR:
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    vStub.setVisibility(View.GONE);
                    Toast.makeText(NewsInfoActivity.this, "数据加载失败，请稍后重试！",
                            Toast.LENGTH_SHORT).show();
                    break;

                // Cycles the banner 0, 1, 2, 0, and only index 2 wraps, matching num 3. For
                // example, on item 2 it moves to 0, on item 1 to 2.
                case NEXT_PAGE:
                    NewsInfoActivity.this.viewPager.setCurrentItem(NewsInfoActivity.this.viewPager.getCurrentItem() != 2 ? NewsInfoActivity.this.viewPager.getCurrentItem() + 1
                            : 0);
                    // Removing pending ticks before re-posting keeps a single NEXT_PAGE in the
                    // queue, so the banner never advances twice per interval.
                    handler.removeMessages(NEXT_PAGE);
                    handler.sendEmptyMessageDelayed(NEXT_PAGE, autoTime);
                    break;

                default:
                    pullToRefreshListView.onPullDownRefreshComplete();
                    pullToRefreshListView.onPullUpRefreshComplete();
                    break;
            }
        }

        // Turns the server's "posts" array into beans. It keeps only ids not yet in the database,
        // saves them, and places them according to status: 1 front, 2 back, anything else
        // appended.
        private void HanderData(JSONObject json, int status)
        {
            KLog.e("TAGjson:" + json);
            // For pull-ups the activity's pageNum is saved to preferences again, alongside what
            // the task stored.
            if(status == 2)
            {
                SharedPreferencesUtil.saveHealthTipsPage(NewsInfoActivity.this, pageNum);
            }

            // 读取JSON数组
            JSONArray array = JsonUtil.getJSONArrayInJSON(json, "posts");
            // A missing or empty array means nothing new: pull-down and pull-up each show their
            // own toast, while the load from onResume stays silent.
            if (array != null && array.length() > 0)
            {
                for (int i = 0; i < array.length(); i++)
                {
                    // A fresh bean per entry, since each one is stored in the list and the
                    // database.
                    HealthTipsBean tipsBean = new HealthTipsBean();

                    JSONObject object = null;
                    // If the entry cannot be read as an object, object stays null and is still
                    // passed to the JsonUtil readers.
                    try
                    {
                        object = array.getJSONObject(i);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    int id = JsonUtil.getIntValueInJSON(object, "id");
                    tipsBean.setId(id);
                    // Every bean from this response gets the activity's current pageNum.
                    // onPullUpToRefresh later reads it from the last list item to choose the next
                    // page.
                    tipsBean.setPageNo(pageNum);
                    String title = JsonUtil.getStringValueInJSON(object, "title");
                    tipsBean.setTitle(title);
                    String source = JsonUtil.getStringValueInJSON(object, "source");
                    tipsBean.setSource(source);
                    String headerImage = JsonUtil.getStringValueInJSON(object, "headerImage");
                    tipsBean.setHeaderImage(headerImage);
                    String tipTime = JsonUtil.getStringValueInJSON(object,
                            "tipTime");
                    tipsBean.setTipTime(tipTime);
                    boolean inMyFav = JsonUtil.getBooleanValueInJSON(object,
                            "inMyFav");
                    tipsBean.setInMyFav(inMyFav);

                    // 判断该条数据是否存在
                    boolean isExit = !dbManager.healthTipsIsExist(id);
                    // isExit is true when the id is not yet in the database, that is, when the tip
                    // is new.
                    KLog.e("isExit:" + isExit);
                    KLog.e("status:" + status);
                    if (isExit)
                    {
                        // addFirst inside the loop reverses the order of the new items: posts a,
                        // b, c end up at the front as c, b, a.
                        if (status == 1)
                            healthTipsList.addFirst(tipsBean);
                        else if (status == 2)
                        {
                            healthTipsList.addLast(tipsBean);
                        }
                        else
                            healthTipsList.add(tipsBean);

                        // A positive return from the insert counts as saved; either way the bean
                        // is already in the list.
                        long numPhysicalStatus = dbManager.insertHealthTips(tipsBean);

                        // 判断数据是否保存成功
                        if (numPhysicalStatus > 0)
                        {
                            KLog.d("ZDY", "数据保存成功！");
                        } else
                        {
                            KLog.d("ZDY", "数据保存失败！");
                        }
                    } else
                    {
                        // Shown once per duplicate entry, so a page with several known tips can
                        // queue several toasts.
                        if (status == 1)
                            Toast.makeText(NewsInfoActivity.this, "暂无更新！", Toast.LENGTH_SHORT).show();
                        else if (status == 2)
                            Toast.makeText(NewsInfoActivity.this, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_SHORT).show();
                    }
                }
                // Both adapters are refreshed once after the loop, because the banner and the list
                // both read from healthTipsList.
                viewPagerAdapter.notifyDataSetChanged();
                popularRouteAdapter.notifyDataSetChanged();
            } else
            {
                if (status == 1)
                    Toast.makeText(NewsInfoActivity.this, "暂无更新！", Toast.LENGTH_SHORT).show();
                else if (status == 2)
                    Toast.makeText(NewsInfoActivity.this, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 自定义adapter
    private class MyViewPagerAdapter extends PagerAdapter
    {
        /**
         * Kept so each banner page can be inflated without fetching a LayoutInflater every time.
         */
        private LayoutInflater inflater;
        /**
         * Number of pages that still have to be rebuilt after the last notifyDataSetChanged.
         */
        private int mChildCount = 0;

        public MyViewPagerAdapter()
        {
            inflater = LayoutInflater.from(NewsInfoActivity.this);
        }

        /**
         * Records the page count before notifying, so getItemPosition can force that many pages to
         * be rebuilt.
         */
        @Override
        public void notifyDataSetChanged()
        {
            this.mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        /**
         * Returns POSITION_NONE for the next mChildCount calls, so ViewPager destroys and
         * re-creates those pages with current data. After a notify with 3 pages, the first 3 calls
         * return NONE and later ones use the default.
         */
        @Override
        public int getItemPosition(Object object)
        {
            if (mChildCount > 0)
            {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        /**
         * Shows min(size, num) pages: 10 tips give 3 pages, 2 tips give 2, none gives 0.
         */
        @Override
        public int getCount()
        {
            int size = healthTipsList.size();
            if (size > 0)
            {
                if (size > num)
                    return num;
                else
                    return healthTipsList.size();
            } else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Builds one page from the tip at the same index in healthTipsList. A tap on the picture
         * opens the detail screen, passing the bean the same way onItemClick does.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A new layout is inflated for each page; destroyItem removes it from the container
            // again.
            View layout = inflater.inflate(R.layout.home_viewpager_item, null);
            TextView title = (TextView) layout.findViewById(R.id.viewpager_title);
            ImageView imageView = (ImageView) layout.findViewById(R.id.viewpager_item_imageview);
            // getCount is 0 for an empty list, so this guard matters only if a page is built while
            // the list is empty.
            if (healthTipsList.size() > 0)
            {
                final HealthTipsBean htb = (HealthTipsBean) healthTipsList.get(position);
                if (htb != null)
                {
                    title.setText(htb.getTitle());
                    imageLoader.displayImage(htb.getHeaderImage(), imageView, options);

                    imageView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent();
                            Bundle mbundle = new Bundle();
                            mbundle.putSerializable("healthTipsBean", htb);
                            intent.putExtra("TipsBean", mbundle);
                            intent.setClass(NewsInfoActivity.this, HealthTipsDetailActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }
            ((ViewPager) container).addView(layout, 0);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return layout;
        }
    }

    // ViewPager滑动变化事件监听器
    private class MyPagerChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        /**
         * Greys the previous indicator and colours the selected one. Taking positions modulo num
         * keeps indices inside the num bars.
         */
        @Override
        public void onPageSelected(int position)
        {
            viewIndicatiors.get(oldPosition % num).setBackgroundResource(R.drawable.viewpager_indicatior_gray);
            viewIndicatiors.get(position % num).setBackgroundResource(R.drawable.viewpager_indicatior_bule);
            oldPosition = position;
        }
    }

    // 自定义adapter
    private class PopularRouteAdapter extends BaseAdapter
    {
        public PopularRouteAdapter()
        {
        }

        /**
         * When there are more than num tips, the first num stay in the banner and the list shows
         * the rest: 10 tips give 7 rows. With num or fewer, every tip is shown in both the banner
         * and the list.
         */
        @Override
        public int getCount()
        {
            int size = healthTipsList.size();
            if (size > 0)
            {
                if (size > num)
                    return healthTipsList.size() - num;
                else
                    return healthTipsList.size();
            } else
                return 0;
        }

        @Override
        public Object getItem(int position)
        {
            int size = healthTipsList.size();
            if (size > 0)
            {
                // Row positions are offset by num when the banner takes the first items, so row 0
                // maps to list index 3. The header adapter's offset is already removed before this
                // is called.
                if (size > num)
                    return (HealthTipsBean) healthTipsList.get(position + num);
                else
                    return (HealthTipsBean) healthTipsList.get(position);
            } else
                return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        // 创建或复用列表项视图并填充数据
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a new layout and holder are made only when convertView is null;
            // otherwise the cached holder comes from the view's tag.
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = LayoutInflater.from(NewsInfoActivity.this).inflate(
                        R.layout.home_popular_route_listview_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_imageView);
                holder.concent = (TextView) convertView.findViewById(R.id.item_content);
                holder.tab = (TextView) convertView.findViewById(R.id.item_tab);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            // Uses the same offset rule as getItem, so the row shown and the item clicked match.
            HealthTipsBean healthTipsBean = null;
            if (healthTipsList.size() > 0)
            {
                if (healthTipsList.size() > num)
                    healthTipsBean = (HealthTipsBean) healthTipsList.get(position + num);
                else
                    healthTipsBean = (HealthTipsBean) healthTipsList.get(position);
            }

            if (healthTipsBean != null)
            {
                // Read tips are drawn in light grey and unread ones in dark grey. onItemClick sets
                // the flag, and the colour changes when the row is bound again.
                if (healthTipsBean.isRead()) {
                    holder.concent.setTextColor(Color.rgb(174,174,174));
                }else
                    holder.concent.setTextColor(Color.rgb(80,80,80));
                // 为控件设置资源
                imageLoader.displayImage(healthTipsBean.getHeaderImage(), holder.imageView, listViewIamgeOptions);
                holder.concent.setText(healthTipsBean.getTitle());
                holder.tab.setText(healthTipsBean.getTipTime());
            }
            return convertView;
        }
    }

    // Caches the three child views of a row so recycled rows skip the findViewById lookups.
    private static class ViewHolder
    {
        ImageView imageView;
        TextView concent;
        TextView tab;
    }
}
