/*
 * Shows the user's points and the list of gifts that can be redeemed. Each time the page resumes,
 * both are loaded on a background thread and handed to the main-thread handler by message codes
 * 2104 and 2105. An exchange runs exchange, which checks login and points, then a confirmation
 * dialog, then postExchange, whose worker thread reports 2106 or 2107. The worker threads write
 * myPoints and the advertisement fields, and the main thread reads them when the handler or a
 * click runs.
 */
package cn.caltania.hypertension.appscore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.appscore.bean.ExchangeScoreItem;
import cn.caltania.hypertension.appscore.data.AppScoreUtil;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分兑换礼品：显示我的积分和可兑换的礼品，积分足够时兑换
 */
public class ExchangeScoreActivity extends CommonActivity implements View.OnClickListener {
    /**
     * Both service URLs are built once in onCreate and reused by every request.
     */
    private String get_exchange_score_list_url;
    private String exchange_score_url;
    private View iv_return;
    private TextView tv_exchange_history;
    private TextView tv_my_points;
    private View headerView;
    private ImageView iv_ad;
    private TextView tv_title;
    private ListView lv_exchange_score_list;
    /**
     * The adapter reads this list directly. It is cleared and refilled only inside the handler,
     * which runs on the main thread.
     */
    private List<ExchangeScoreItem> list = new ArrayList<ExchangeScoreItem>();
    /**
     * Created lazily on the first successful load; later loads only notify it of changes.
     */
    private ExchangeScoreAdapter adapter;
    /**
     * Both advertisement fields are set by the list-loading thread. The image URL is loaded into
     * the header by the handler, and a tap on the header image opens the link URL.
     */
    private String advertiseUrl;
    private String advertiseImageUrl;
    /**
     * 当前积分，-1表示未登录或还没取到
     */
    private int myPoints = -1;

    @SuppressLint("HandlerLeak")
    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2104:// 礼品列表加载成功
                    closeProgressDialog();
                    // The list the adapter reads is only replaced here, on the main thread.
                    list.clear();
                    list.addAll((List<ExchangeScoreItem>) msg.obj);
                    // Points are shown again here because the worker thread may have updated
                    // myPoints before sending this message.
                    showPoints();
                    if (adapter == null) {
                        adapter = new ExchangeScoreAdapter();
                        lv_exchange_score_list.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The ad image is loaded only after a successful list load; until then the
                    // header shows the bundled placeholder.
                    ImageLoaderUtil.getImageLoader(advertiseImageUrl, iv_ad, R.drawable.k_exchange_score_ad);
                    break;
                case 2105:// 礼品列表加载失败
                    closeProgressDialog();
                    // The points request may have succeeded even when the list failed, so the
                    // points label is still refreshed.
                    showPoints();
                    Toast.makeText(ExchangeScoreActivity.this, "加载礼品列表失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2106:// 兑换成功
                    closeProgressDialog();
                    ExchangeScoreItem item = (ExchangeScoreItem) msg.obj;
                    AnalyticsFactory.getAnalyser().onEvent(ExchangeScoreActivity.this,
                            KangAnalyticsEventFactory.getSingleLabelEvent(
                                    KangAnalyticsEventFactory.SINGLE_LABEL_EVENT.MALL_POINT_EXCHANGE, item.title));
                    Toast.makeText(ExchangeScoreActivity.this, "兑换成功", Toast.LENGTH_SHORT).show();
                    // Reloads the points and the list, so the remaining stock and the button
                    // states reflect the exchange.
                    refreshData();
                    break;
                case 2107:// 兑换失败
                    closeProgressDialog();
                    JSONObject result = (JSONObject) msg.obj;
                    // The server's requestStatus text is shown as the error when present. A null
                    // response or an empty status falls back to the generic message.
                    String status = result == null ? "" : result.optString("requestStatus");
                    Toast.makeText(ExchangeScoreActivity.this,
                            TextUtils.isEmpty(status) ? "兑换失败" : status, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_exchange_score);
        get_exchange_score_list_url = NetUtils.getServiceUrl(this, R.string.get_exchange_score_list_url, true);
        exchange_score_url = NetUtils.getServiceUrl(this, R.string.exchange_score_url, true);
        initViews();
    }

    private void initViews() {
        iv_return = findViewById(R.id.iv_return);
        tv_exchange_history = (TextView) findViewById(R.id.tv_exchange_history);
        tv_my_points = (TextView) findViewById(R.id.tv_my_points);
        lv_exchange_score_list = (ListView) findViewById(R.id.lv_exchange_score_list);

        headerView = View.inflate(this, R.layout.k_exchange_score_list_header, null);
        iv_ad = (ImageView) headerView.findViewById(R.id.iv_ad);
        tv_title = (TextView) headerView.findViewById(R.id.tv_title);
        // The header is added with isSelectable false, so it can't be clicked as a list row. It
        // must be added before the adapter is set, which only happens later in the handler.
        lv_exchange_score_list.addHeaderView(headerView, null, false);

        iv_return.setOnClickListener(this);
        tv_exchange_history.setOnClickListener(this);
        iv_ad.setOnClickListener(this);

        tv_title.setText("可兑换礼品");
        // A logged-in user sees "--" here until the first load sets myPoints.
        showPoints();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume means coming back from LoginActivity shows the new points
        // without extra code.
        refreshData();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    private void showPoints() {
        if (ifUserLogin()) {
            tv_my_points.setText("我的积分：" + (myPoints < 0 ? "--" : "" + myPoints));
        } else {
            tv_my_points.setText("登录后可查看积分");
        }
    }

    /**
     * 加载我的积分和礼品列表
     */
    private void refreshData() {
        // Without a network, no progress dialog is shown and the list keeps whatever it showed
        // before.
        if (!NetUtils.getNetworkIsAvailable(this)) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress("正在加载…");
        // The login state is read on the main thread before the worker starts.
        final boolean isLogin = ifUserLogin();
        new Thread() {
            @Override
            public void run() {
                // 我的积分，与我的积分页面同一个接口
                if (isLogin) {
                    JSONObject pointsJson = NetUtils.getContent(AppScoreUtil.myLoginRulesUrl(getApplicationContext()));
                    // A failed points request leaves myPoints at its previous value.
                    if (NetUtils.isSuccessful(pointsJson)) {
                        myPoints = pointsJson.optInt("points");
                    }
                } else {
                    // After logout the value goes back to -1, so "--" or the login hint is shown
                    // again.
                    myPoints = -1;
                }

                JSONObject jsonObject = NetUtils.getContent(get_exchange_score_list_url);
                Message msg = Message.obtain();
                // The message defaults to the failure code and switches to 2104 only when the list
                // response counts as successful.
                msg.what = 2105;
                if (NetUtils.isSuccessful(jsonObject)) {
                    KLog.d(jsonObject.toString());
                    advertiseImageUrl = jsonObject.optString("advertisementImage");
                    advertiseUrl = jsonObject.optString("advertisementUrl");

                    List<ExchangeScoreItem> items = new ArrayList<ExchangeScoreItem>();
                    JSONArray jsonArray = jsonObject.optJSONArray("records");
                    // A response with no records array still counts as a success and shows an
                    // empty list.
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array.
                            if (jsonObject2 != null) {
                                ExchangeScoreItem item = new ExchangeScoreItem();
                                item.id = jsonObject2.optInt("id");
                                item.title = jsonObject2.optString("merchandiseName");
                                item.score = jsonObject2.optInt("points");
                                item.unit = jsonObject2.optString("unit");
                                item.iconUrl = jsonObject2.optString("imageUrl");
                                item.rest = jsonObject2.optInt("rest");
                                item.type = jsonObject2.optInt("type");
                                // Accepts the flag as the number 1 or as the boolean true. optInt
                                // gives 0 for a boolean and optBoolean gives false for a number,
                                // so either form works.
                                item.isExchanged = jsonObject2.optInt("isExchanged") == 1
                                        || jsonObject2.optBoolean("isExchanged");
                                items.add(item);
                            }
                        }
                    }
                    msg.obj = items;
                    msg.what = 2104;
                }
                // Every load sends exactly one message, so the handler always closes the progress
                // dialog.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 兑换礼品：未登录先登录，积分不足时提示，否则确认后兑换
     */
    private void exchange(final ExchangeScoreItem item) {
        // When not logged in, the dialog offers LoginActivity; returning from it reloads the
        // points through onResume.
        if (!ifUserLogin()) {
            new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("登录后才能兑换礼品哦！")
                    .setNegativeButton("算了", null)
                    .setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(ExchangeScoreActivity.this, LoginActivity.class));
                        }
                    }).show();
            return;
        }
        // Example: 120 points against a 150-point gift is refused here. While myPoints is still
        // -1, any gift with a score of 0 or more is refused.
        if (myPoints < item.score) {
            Toast.makeText(this, "积分不足，无法兑换", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("兑换礼品")
                .setMessage("确定使用" + item.score + "积分兑换“" + item.title + "”吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        postExchange(item);
                    }
                }).show();
    }

    private void postExchange(final ExchangeScoreItem item) {
        if (!NetUtils.getNetworkIsAvailable(this)) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress("正在兑换…");
        new Thread() {
            @Override
            public void run() {
                // The gift id is appended with '&' after whatever query the service URL already
                // carries.
                JSONObject jsonObject = NetUtils.getContent(exchange_score_url + "&id=" + item.id);
                Message msg = Message.obtain();
                if (NetUtils.isSuccessful(jsonObject)) {
                    msg.what = 2106;
                    // The item travels with the success message so the handler can log its title
                    // to analytics.
                    msg.obj = item;
                } else {
                    msg.what = 2107;
                    // The raw response goes to the handler, which may receive null here, and the
                    // handler reads its requestStatus.
                    msg.obj = jsonObject;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private class ExchangeScoreAdapter extends BaseAdapter {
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
            // Row ids are just list positions; nothing here relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views are cached in a ViewHolder
            // tag, and a reused row takes them from the tag.
            if (convertView == null) {
                convertView = View.inflate(ExchangeScoreActivity.this, R.layout.k_exchange_score_list_item, null);
                holder = new ViewHolder();
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.tv_rest = (TextView) convertView.findViewById(R.id.tv_rest);
                holder.btn_exchange = (Button) convertView.findViewById(R.id.btn_exchange);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ExchangeScoreItem item = list.get(position);
            ImageLoaderUtil.getImageLoader(item.iconUrl, holder.iv_icon, R.drawable.app_icon);
            holder.tv_title.setText(item.title);
            holder.tv_score.setText(item.score + "积分");
            // A missing unit is left off the "remaining" text instead of printing null.
            holder.tv_rest.setText("剩余" + item.rest + (item.unit == null ? "" : item.unit));

            // Already exchanged takes priority over sold out; only a gift that is neither keeps an
            // enabled button.
            if (item.isExchanged) {
                holder.btn_exchange.setText("已兑换");
                holder.btn_exchange.setEnabled(false);
            } else if (item.rest <= 0) {
                holder.btn_exchange.setText("已兑完");
                holder.btn_exchange.setEnabled(false);
            } else {
                holder.btn_exchange.setText("兑换");
                holder.btn_exchange.setEnabled(true);
            }
            // The listener is set again on every bind, so a recycled button acts on this row's
            // item and not on an older row's item.
            holder.btn_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exchange(item);
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_title;
        public TextView tv_score;
        public TextView tv_rest;
        public Button btn_exchange;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                onBackPressed();
                break;
            case R.id.tv_exchange_history:// 兑换历史
                KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MALL_POINT_HISTORY);
                // This class name is passed as FROM_PAGE, and the page finishes itself after
                // starting the history page.
                Intent intent = new Intent(this, ExchangeScoreHistoryActivity.class);
                intent.putExtra(FROM_PAGE, ExchangeScoreActivity.class.getName());
                startActivity(intent);
                finish();
                break;
            case R.id.iv_ad:
                // A tap with no advertisement link does nothing; KUtil.startDefaultApp gets the
                // message to show if no app can open the link.
                if (!TextUtils.isEmpty(advertiseUrl)) {
                    KUtil.startDefaultApp(this, advertiseUrl, "无法找到浏览器打开链接,请到应用市场下载");
                }
                break;
        }
    }
}
