/*
 * Shows the list of exchanged gifts below a header that holds an advert image. On each onResume,
 * when the network is up, it shows a progress dialog and starts a worker thread that fetches the
 * history URL resolved in onCreate. The worker parses the "records" array into
 * ExchangeScoreHistoryItem objects and stores the advert image and link fields. It then posts 2102
 * with the new list, or 2103 on failure, to handler. On the main thread, handler closes the
 * dialog, swaps the items into list, sorts them newest first and creates or refreshes the adapter.
 * Tapping the advert opens advertiseUrl.
 */
package cn.caltania.hypertension.appscore;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.appscore.bean.ExchangeScoreHistoryItem;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已兑换记录
 */

public class ExchangeScoreHistoryActivity extends CommonActivity implements View.OnClickListener{
    /**
     * Resolved once in onCreate via NetUtils.getServiceUrl and reused by every refresh.
     */
    private String get_exchange_score_history_list_url;
    private View iv_return;
    private View headerView;
    private ImageView iv_ad;
    private TextView tv_title;
    private ListView lv_exchang_score_history_list;
    /**
     * Backing list that ExchangeHistoryAdapter reads directly; handler replaces its contents on
     * the main thread, and the worker thread builds its own list instead of touching this one.
     */
    private List<ExchangeScoreHistoryItem> list = new ArrayList<ExchangeScoreHistoryItem>();
    private ExchangeHistoryAdapter adapter;
    /**
     * Written by the worker thread, then read by handler for the header image and by onClick for
     * the advert link.
     */
    private String advertiseUrl;
    private String advertiseImageUrl;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2102:
                    closeProgressDialog();
                    // obj is null when the response had no records, and the list then keeps the
                    // items from the previous load.
                    if (msg.obj != null) {
                        list.clear();
                        list.addAll((List<ExchangeScoreHistoryItem>) msg.obj);
                    }
                    // Sorting after the copy keeps the adapter's order newest first.
                    sortListByDatetime();
                    // The adapter is created on the first successful load; later loads only notify
                    // it that the list changed.
                    if (adapter == null) {
                        adapter = new ExchangeHistoryAdapter();
                        lv_exchang_score_history_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // k_exchange_score_ad is passed as the fallback image for the header.
                    ImageLoaderUtil.getImageLoader(advertiseImageUrl, iv_ad, R.drawable.k_exchange_score_ad);

                    break;
                // Covers both a failed request and a response that NetUtils.isSuccessful rejects,
                // since 2103 is the worker's default code.
                case 2103:
                    closeProgressDialog();
                    Toast.makeText(ExchangeScoreHistoryActivity.this, "加载兑换历史列表失败", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_exchange_score_history);
        get_exchange_score_history_list_url = NetUtils.getServiceUrl(this, R.string.get_exchange_score_history_list_url, true);
        initViews();
    }

    /**
     * Sorts list in place by datetime, latest first. compare returns date1.compareTo(date0), so an
     * item at 10:00 sorts ahead of one at 09:00 on the same day. A datetime that does not parse
     * makes the pair compare as equal.
     */
    protected void sortListByDatetime() {
        if(list != null && list.size() != 0){
            Collections.sort(list, new Comparator<ExchangeScoreHistoryItem>() {
                @Override
                public int compare(ExchangeScoreHistoryItem lhs, ExchangeScoreHistoryItem rhs) {
                    // A new formatter is made for each comparison; datetime strings have to follow
                    // this pattern to parse.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale. getDefault());
                    try {
                        Date date0 = formatter.parse(lhs.datetime);
                        Date date1 = formatter.parse(rhs.datetime);

                        return date1.compareTo(date0);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return 0;
                    }
                }
            });
        }
    }

    private void initViews() {
        iv_return = findViewById(R.id.iv_return);
        lv_exchang_score_history_list = (ListView) findViewById(R.id.lv_exchang_score_history_list);

        headerView = View.inflate(this, R.layout.k_exchange_score_list_header, null);

        iv_ad = (ImageView) headerView.findViewById(R.id.iv_ad);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        // Added before any adapter is set, as ListView on older Android versions requires. The
        // false flag makes the header unselectable, and the header takes list position 0, ahead of
        // the adapter's rows.
        lv_exchang_score_history_list.addHeaderView(headerView, null, false);
        iv_return.setOnClickListener(this);
        iv_ad.setOnClickListener(this);

        tv_title.setText("已兑换礼品");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen shows the current history.
        refreshData();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    private void refreshData() {
        // Without a network, no dialog is shown and no thread starts.
        if (!NetUtils.getNetworkIsAvailable(this)) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        // Closed by handler in both the 2102 and 2103 branches.
        showProgress("正在加载…");
        new Thread(){
            @Override
            public void run() {
                JSONObject jsonObject = NetUtils.getContent(get_exchange_score_history_list_url);
                Message msg = Message.obtain();
                // Failure is the default; only a response that passes isSuccessful switches this
                // to 2102.
                msg.what = 2103;
                if (NetUtils.isSuccessful(jsonObject)) {
                    KLog.d(jsonObject.toString());

                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                    // Stored before records are checked, so the advert is set even when there is
                    // no history.
                    advertiseImageUrl = jsonObject.optString("advertisementImage");
                    advertiseUrl = jsonObject.optString("advertisementUrl");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // The worker fills a separate list; the handler swaps it into the list the
                        // adapter reads.
                        List<ExchangeScoreHistoryItem> newList = new ArrayList<ExchangeScoreHistoryItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.optJSONObject(i);

                            // Array entries that are not JSON objects are skipped.
                            if (jsonObject2 != null) {
                                ExchangeScoreHistoryItem item = new ExchangeScoreHistoryItem();
                                item.id = jsonObject2.optInt("id");
                                item.score = jsonObject2.optInt("points");
                                item.title = jsonObject2.optString("merchandiseName");
                                item.datetime = jsonObject2.optString("insertTime");
                                item.unit = jsonObject2.optString("unit");
                                item.iconUrl = jsonObject2.optString("imageUrl");
                                // Only status 1 counts as completed; any other or missing value
                                // gives false.
                                item.status = jsonObject2.optInt("status") == 1;

                                newList.add(item);
                            }
                        }
                        msg.obj = newList;
                    }
                    // Success is reported even when records was missing or empty, with obj left
                    // null.
                    msg.what = 2102;
                }

                handler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Reads the activity's list field directly, so changes to list show up after
     * notifyDataSetChanged.
     */
    private class ExchangeHistoryAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row only when no recycled view is offered; recycled views carry their
            // ViewHolder as the tag.
            if (convertView == null) {
                convertView = View.inflate(ExchangeScoreHistoryActivity.this, R.layout.k_exchang_score_history_list_item, null);
                holder = new ViewHolder();

                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_datetime = (TextView) convertView.findViewById(R.id.tv_datetime);
                holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ExchangeScoreHistoryItem item = list.get(position);
            ImageLoaderUtil.getImageLoader(item.iconUrl, holder.iv_icon, R.drawable.app_icon);
            holder.tv_title.setText(item.title);
            String date_str = item.datetime;
            // Trims to the first 16 characters, dropping the seconds: a value in the form
            // yyyy-MM-dd HH:mm:ss (19 characters) shows as yyyy-MM-dd HH:mm. Shorter or empty
            // values are shown as they are.
            if (!TextUtils.isEmpty(item.datetime) && item.datetime.length() > 15) {
                date_str = item.datetime.substring(0, 16);
            }
            holder.tv_datetime.setText(date_str);
            // With score 50 this reads "已扣除50积分".
            holder.tv_score.setText("已扣除" + item.score + "积分");
            // The quantity shown is fixed at 1, followed by the item's unit.
            holder.tv_number.setText("1" + item.unit);

            // status 1 from the response means the exchange is completed.
            if (item.status) {
                holder.tv_status.setText("已完成");
                holder.tv_status.setTextColor(0xFF505050);
            } else {
                holder.tv_status.setText("进行中");
                holder.tv_status.setTextColor(0xFFFF9831);
            }

            return convertView;
        }

    }

    /**
     * Holds a row's child views so getView can skip findViewById on recycled rows.
     */
    private static class ViewHolder{
        public ImageView iv_icon;
        public TextView tv_datetime;
        public TextView tv_status;
        public TextView tv_title;
        public TextView tv_number;
        public TextView tv_score;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                onBackPressed();
                break;
            case R.id.iv_ad:
                // An empty advert link makes the tap do nothing.
                if (!TextUtils.isEmpty(advertiseUrl)) {
                    KUtil.startDefaultApp(this, advertiseUrl, "无法找到浏览器打开链接,请到应用市场下载");
                }
                break;
        }
    }
}
