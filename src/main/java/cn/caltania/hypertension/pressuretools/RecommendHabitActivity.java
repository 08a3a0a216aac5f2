/*
 * Shows a list of recommended habit groups loaded from the server, lets the user subscribe to
 * groups, and passes the collected habit ids on to AddHabitActivity. Each onResume starts a
 * background thread that downloads the groups and builds RecommendHabitBean objects. The thread
 * posts the result to the handler, which swaps the beans into the shared list and binds or
 * refreshes the adapter on the UI thread. Subscribing appends a group's ids to the ids builder and
 * records its group id in subscribedGroupIds. Both live as long as the activity, so reloads keep
 * earlier subscriptions.
 */
package cn.caltania.hypertension.pressuretools;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.pressuretools.toolsbean.RecommendHabitBean;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐习惯
 */
public class RecommendHabitActivity extends CommonActivity implements View.OnClickListener {

    private View iv_return; // 返回按钮
    private View tv_next; // 下一步

    /**
     * Gets RecommentHabitAdapter only after the first successful load.
     */
    private ListView lv_redommend_habit_list;

    /**
     * Backing data of the adapter, read in getCount and getView; it is only modified inside the
     * handler, on the UI thread.
     */
    private List<RecommendHabitBean> list = new ArrayList<RecommendHabitBean>();
    private RecommentHabitAdapter adapter; // ListView适配器
    /**
     * Resolved once in onCreate and read by the loader thread in refreshData.
     */
    private String get_habit_group_url;

    /**
     * Comma-separated habit ids from every group subscribed so far, in tap order; sent as the
     * "ids" extra on the next step.
     */
    private StringBuilder ids = new StringBuilder();

    /** Group ids already subscribed on this screen, so a rebound row keeps its subscribed look. */
    private Set<Integer> subscribedGroupIds = new HashSet<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_recommend_habit);

        // Must be set before onResume triggers the first refreshData.
        get_habit_group_url = NetUtils.getServiceUrl(this, R.string.get_habit_group_url, true);

        initViews();
    }

    private void initViews() {
        iv_return = findViewById(R.id.iv_return);
        tv_next = findViewById(R.id.tv_next);
        lv_redommend_habit_list = (ListView) findViewById(R.id.lv_recommend_habit_list);

        iv_return.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen reloads the groups; earlier
        // subscriptions survive because ids and subscribedGroupIds are not reset here.
        refreshData();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    private void refreshData() {// 网络操作放在线程中
        // Without a network it only shows a toast and leaves the current list and adapter
        // untouched.
        if (!NetUtils.getNetworkIsAvailable(this)) {
            Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        } else {
            showProgress("正在加载…");
            // The request blocks, so it runs off the UI thread; results reach the list and views
            // only through handler.
            new Thread() {
                @Override
                public void run() {
                    JSONObject json = NetUtils.getContent(get_habit_group_url);
                    Message msg = Message.obtain();
                    // Starts as the failure code and becomes 2102 only when the response counts as
                    // successful, so a failed response shows the failure toast.
                    msg.what = 2103;
                    if (NetUtils.isSuccessful(json)) {
                        KLog.d(json.toString());

                        JSONArray jarr = json.optJSONArray("groupList");
                        if (jarr != null && jarr.length() > 0) {
                            // The old list is replaced on the UI thread only once a non-empty
                            // groupList has arrived, so an empty response leaves the previous groups on screen.
                            List<RecommendHabitBean> newList = new ArrayList<RecommendHabitBean>();
                            msg.obj = newList;
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject obj = jarr.optJSONObject(i);
                                if (obj != null) {
                                    RecommendHabitBean bean = new RecommendHabitBean();
                                    // Missing keys fall back to optInt's 0 and optString's empty
                                    // string instead of dropping the row.
                                    bean.groupId = obj.optInt("groupId");
                                    bean.content = obj.optString("description");
                                    bean.iconUrl = obj.optString("imageUrl");
                                    bean.title = obj.optString("name");
                                    // Formatted here for display, e.g. a number of 5 becomes
                                    // "5个习惯".
                                    bean.number = obj.optInt("number") + "个习惯";
                                    StringBuilder sb = new StringBuilder();
                                    JSONArray habitListArray = obj.optJSONArray("habitList");
                                    if (habitListArray != null && habitListArray.length() > 0) {
                                        for (int j = 0; j < habitListArray.length(); j++) {
                                            JSONObject habitListObj = habitListArray.optJSONObject(j);
                                            if (habitListObj != null) {
                                                String id = habitListObj.optString("id");
                                                // Empty ids are skipped and the rest joined with
                                                // commas, e.g. ids 3 and 7 give "3,7," and then
                                                // "3,7" once the trailing comma is cut.
                                                if (!TextUtils.isEmpty(id)) {
                                                    sb.append(id).append(",");
                                                }
                                            }
                                        }
                                    }
                                    // 去掉末尾的逗号
                                    bean.ids = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
                                    newList.add(bean);
                                }
                            }
                        }
                        // Success is reported even when groupList was missing or empty; msg.obj is
                        // then null and the handler keeps the old list.
                        msg.what = 2102;
                    }
                    // Queues the message for the handler's thread, where all list and view updates
                    // happen.
                    handler.sendMessage(msg);
                }
            }.start();
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2102: // 加载成功
                closeProgressDialog();
                // Contents are replaced in place, keeping the same list object the adapter reads.
                if (msg.obj != null) {
                    list.clear();
                    list.addAll((List<RecommendHabitBean>) msg.obj);
                }
                // The adapter is created on the first success; later loads only notify it.
                if (adapter == null) {
                    adapter = new RecommentHabitAdapter();
                    lv_redommend_habit_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;

            case 2103: // 加载失败
                closeProgressDialog();
                Toast.makeText(RecommendHabitActivity.this, "加载推荐习惯列表失败", Toast.LENGTH_SHORT).show();
                break;

            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_return: // 返回
            onBackPressed();
            break;

        case R.id.tv_next: // 下一步

            // Forwards the caller's from_page_qualified_class_name extra, if present, plus the
            // accumulated ids, which are an empty string when nothing was subscribed.
            Intent intent = new Intent(this, AddHabitActivity.class);
            Intent getIntent = getIntent();
            if (getIntent != null) {
                String from = getIntent.getStringExtra("from_page_qualified_class_name");
                if (!TextUtils.isEmpty(from)) {
                    intent.putExtra("from_page_qualified_class_name", from);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("ids", ids.toString());
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing here means going back from AddHabitActivity does not return to this
            // screen.
            finish();
            break;
        }
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public ImageView iv_icon;
        public TextView tv_title;
        public TextView tv_number;
        public TextView tv_content;
        public TextView btn_subscribe;
    }

    private class RecommentHabitAdapter extends BaseAdapter {

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A null convertView means a fresh row is inflated and its holder stored as the tag;
            // otherwise the recycled row's holder is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();//create ViewHolder
                convertView = View.inflate(RecommendHabitActivity.this, R.layout.k_recommend_habit_list_item, null);
                viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
                viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                viewHolder.btn_subscribe = (TextView) convertView.findViewById(R.id.btn_subscribe);
                //convrtView setTag
                convertView.setTag(viewHolder);
            } else {
                //convertView 不为null getTag viewHolder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final RecommendHabitBean bean = list.get(position);

            // The app icon drawable is the placeholder image.
            ImageLoaderUtil.getImageLoader(bean.iconUrl, viewHolder.iv_icon, R.drawable.app_icon);
            viewHolder.tv_title.setText(bean.title);
            viewHolder.tv_content.setText(bean.content);
            viewHolder.tv_number.setText(bean.number);

            // Rows are recycled, so every bind resets the button to its subscribable look. The
            // subscribed state is kept by group id in subscribedGroupIds, not in the bean.
            viewHolder.btn_subscribe.setText("订阅");
            viewHolder.btn_subscribe.setBackgroundResource(R.drawable.k_shape_round_corner_76a7f3_bg);
            viewHolder.btn_subscribe.setEnabled(true);

            // The listener captures this row's bean, so it is set again on every bind; a recycled
            // row would otherwise subscribe the group it showed before.
            viewHolder.btn_subscribe.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 统计-习惯推荐-订阅点击事件
                    AnalyticsFactory.getAnalyser().onEvent(RecommendHabitActivity.this, KangAnalyticsEventFactory.getSingleLabelEvent(KangAnalyticsEventFactory.SINGLE_LABEL_EVENT.HABIT_RECOMMEND, bean.title));

                    // The first group's ids go in without a separator and later ones after a
                    // comma, e.g. "3,7" then "9" gives "3,7,9".
                    if (ids.length() == 0) {
                        ids.append(bean.ids);
                    } else {
                        ids.append(",").append(bean.ids);
                    }

                    // getView checks this set on every later bind, including after a reload from
                    // onResume, while the view changes below only affect the current bind.
                    subscribedGroupIds.add(bean.groupId);
                    ((TextView) v).setText("已订阅");
                    ((TextView) v).setBackgroundResource(R.drawable.k_shape_round_corner_cdcdcd_bg);
                    ((TextView) v).setEnabled(false);
                    ((TextView) v).setOnClickListener(null);

                }
            });

            // Applied after the reset and listener above, so an already subscribed group ends up
            // disabled with no listener and cannot append its ids twice.
            if (subscribedGroupIds.contains(bean.groupId)) {
                viewHolder.btn_subscribe.setText("已订阅");
                viewHolder.btn_subscribe.setBackgroundResource(R.drawable.k_shape_round_corner_cdcdcd_bg);
                viewHolder.btn_subscribe.setEnabled(false);
                viewHolder.btn_subscribe.setOnClickListener(null);
            }

            return convertView;
        }

    }
}
