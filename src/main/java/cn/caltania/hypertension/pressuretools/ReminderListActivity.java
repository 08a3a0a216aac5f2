/*
 * Lists locally stored reminders in a swipe list and reloads them from DBManager on every resume.
 * Each row swipes open an edit item (index 0) and a delete item (index 1). Edit and plain taps
 * open AddReminderActivity with the bean, and the add button opens it empty and finishes this
 * screen. A delete first asks for confirmation in a dialog and then runs on a worker thread: it
 * tries the server delete when the network is up and flags the bean for offline deletion
 * otherwise. It then deletes locally through ReminderCenter in every case and hands the outcome to
 * the main-thread handler, which shows a toast and refreshes.
 */
package cn.caltania.hypertension.pressuretools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.ViewUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName: ReminderListActivity
 * @Description: 提醒列表界面
 */

public class ReminderListActivity extends CommonActivity implements
        View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener, AdapterView.OnItemClickListener {

    private SwipeMenuListView smlv_reminder_list;
    private View iv_return;
    private View iv_add_remind;
    /**
     * Current rows. refreshData replaces the whole list, and the adapter and both click handlers
     * read it by position.
     */
    private List<ReminderBean> reminderList;
    private DBManager dManager;
    private ReminderAdapter adapter;
    /**
     * Chinese numerals for 1 to 4 times a day, indexed by times - 1; the row text assumes times
     * stays within 1..4.
     */
    private static String[] numbers = new String[]{"一", "二", "三", "四"};
    /**
     * Message codes from the delete thread: DELETE_NATIVE carries the local row count in obj, and
     * DELETE_OK means the server delete succeeded.
     */
    protected static final int DELETE_NATIVE = 10002;
    protected static final int DELETE_OK = 10003;
    private View tv_empty;
    /**
     * Delete endpoints built once in onCreate with the token appended; each request adds the
     * reminder's server id as "&id=".
     */
    private String deleteMedicineUrl, deleteMeasureUrl;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message ends the progress dialog, including what 0, which the delete thread
            // leaves when the server call throws; that case refreshes nothing.
            closeProgressDialog();
            switch (msg.what) {
                case DELETE_NATIVE:
                    // obj is the row count from ReminderCenter.deleteReminder; -1 or 0 means no
                    // row was removed.
                    if ((Integer) msg.obj > 0) {
                        showToast("本地删除成功，应用再次启动时将同步至服务器");
                        refreshData();
                    } else
                        showToast("删除失败");
                    break;
                // The local delete also ran, but its row count is not checked in this case.
                case DELETE_OK:
                    showToast("服务器删除成功");
                    refreshData();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_reminder_activity);
        dManager = DBManager.getInstance(this);
        String serverUrl = NetUtils.getServerUrl(this);
        String token = getToken();
        deleteMedicineUrl = String.format(getResources().getString(
                R.string.delete_medicine_reminder_url), serverUrl);
        deleteMeasureUrl = String.format(getResources().getString(
                R.string.delete_measure_reminder_url), serverUrl);
        // A null token adds nothing rather than the text "null".
        deleteMedicineUrl += (token == null ? "" : token);
        deleteMeasureUrl += (token == null ? "" : token);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
        // Reloading here picks up changes made while another screen, such as the edit screen, was
        // in front.
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }

    /**
     * @Title: refreshData
     * @Description: 刷新数据
     */
    private void refreshData() {
        // The adapter reads the reminderList field on each call, so swapping the list and
        // notifying is enough. The first call creates and attaches the adapter, which needs
        // initViews to have run.
        reminderList = getReminderFromSql();
        if (adapter == null) {
            adapter = new ReminderAdapter();
            smlv_reminder_list.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @Title: initViews
     * @Description: 初始化控件
     */
    private void initViews() {
        iv_return = findViewById(R.id.iv_return);
        iv_add_remind = findViewById(R.id.iv_add_remind);
        smlv_reminder_list = (SwipeMenuListView) findViewById(R.id.smlv_reminder_list);
        tv_empty = findViewById(R.id.tv_empty);
        // tv_empty is shown in place of the list whenever the adapter has no rows.
        smlv_reminder_list.setEmptyView(tv_empty);
        // Every row gets the same two items, and their order fixes the index that onMenuItemClick
        // receives: 0 edit, 1 delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem editItem = new SwipeMenuItem(
                        ReminderListActivity.this);
                editItem.setTitle("编辑");
                editItem.setTitleSize(16);
                editItem.setBackground(new ColorDrawable(Color.rgb(0xF2, 0xF2,
                        0xF2)));
                editItem.setIcon(R.drawable.k_btn_edit);
                // Widths are 100 dp converted to pixels for the device density.
                editItem.setWidth(ViewUtils.dip2px(getApplicationContext(),
                        100));
                editItem.setTitleColor(Color.BLACK);
                // add to menu
                menu.addMenuItem(editItem);
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        ReminderListActivity.this);
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setIcon(R.drawable.k_btn_delete);
                deleteItem.setWidth(ViewUtils.dip2px(getApplicationContext(),
                        100));
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };

        // set creator
        smlv_reminder_list.setMenuCreator(creator);
        smlv_reminder_list.setOnMenuItemClickListener(this);
        smlv_reminder_list.setOnItemClickListener(this);
        iv_return.setOnClickListener(this);
        iv_add_remind.setOnClickListener(this);
    }

    /**
     * @return
     * @Title: getReminderFromSql
     * @Description: 从数据中读取提醒信息
     */
    private List<ReminderBean> getReminderFromSql() {
        List<ReminderBean> reminderList = new ArrayList<ReminderBean>();
        reminderList = dManager.queryReminder();
        if (reminderList.size() > 0) {
            for (int i = 0; i < reminderList.size(); i++) {
                // A start date in yyyy年MM月dd日 or yyyy-MM-dd form marks a current record, whose
                // time list only needs commas turned into hyphens, the separator createReminder
                // splits on.
                if (!TextUtils.isEmpty(reminderList.get(i).getStartTime())
                        && (reminderList.get(i).getStartTime().matches(
                        "\\d{4}年\\d{2}月\\d{2}日") || reminderList.get(i)
                        .getStartTime().matches("\\d{4}-\\d{2}-\\d{2}")))
                    reminderList.get(i).setTimearray(
                            reminderList.get(i).getTimearray()
                                    .replace(",", "-"));
                else {
                    // Other records get defaults: today as start date, daily repeat, '、'
                    // separators turned into '-', and a type inferred from the medicine name.
                    // These changes stay on the loaded beans; this method writes nothing back.
                    reminderList.get(i).setStartTime(
                            new SimpleDateFormat("yyyy年MM月dd日", Locale
                                    .getDefault()).format(new Date()));
                    reminderList.get(i).setRepeat("每天");
                    reminderList.get(i).setTimearray(
                            reminderList.get(i).getTimearray()
                                    .replace("、", "-"));
                    // A null or empty medicine name means a measurement reminder (type 0); any
                    // other name means a medication reminder (type 2).
                    if (reminderList.get(i).getMedicineName() == null
                            || reminderList.get(i).getMedicineName().equals("")) {// 测量提醒
                        reminderList.get(i).setReminder_type(0);
                    } else {// 用药
                        reminderList.get(i).setReminder_type(2);
                    }
                }
            }
        }
        return reminderList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_remind:// 添加提醒
                Intent intent = new Intent(getApplicationContext(),
                        AddReminderActivity.class);
                // Type 2 and this class's name go to the add screen; this screen finishes right
                // after, so it is not kept underneath.
                intent.putExtra("type", 2);
                intent.putExtra("from_page_qualified_class_name",
                        ReminderListActivity.class.getName());
                startActivity(intent);
                finish();
                break;
            case R.id.iv_return:// 退回
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * @Title: showDeleteDialog
     * @Description: 显示删除提醒对话框
     */
    private void showDeleteDialog(final ReminderBean bean) {
        // Only the positive button deletes; the negative one just dismisses. Touches outside the
        // dialog do not dismiss it.
        AlertDialog mDialog = new AlertDialog.Builder(this).setTitle("删除提醒")
                .setMessage("确定删除提醒吗？").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                deleteReminder(bean);
                            }
                        }).setNegativeButton("取消", null).create();
        mDialog.setCanceledOnTouchOutside(false);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 从本地及服务器删除提醒
     *
     * @param reminderBean
     */
    private void deleteReminder(final ReminderBean reminderBean) {
        // The handler closes this dialog, whatever message code arrives.
        showProgress("正在删除中，请稍后");
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // The network check and the server call run off the main thread. Type 2 uses the
                // medicine URL and any other type the measure URL, both keyed by the server id.
                if (NetUtils
                        .getNetworkIsAvailable(ReminderListActivity.this)) {// 服务器删除
                    try {
                        boolean res = false;
                        if (reminderBean.getReminder_type() == 2) {// 用药提醒
                            res = NetUtils.isSuccessful(NetUtils
                                    .deleteContent(deleteMedicineUrl + "&id="
                                            + reminderBean.get_serverId()));
                        } else {// 测量提醒
                            res = NetUtils.isSuccessful(NetUtils
                                    .deleteContent(deleteMeasureUrl + "&id="
                                            + reminderBean.get_serverId()));
                        }
                        if (res) {
                            msg.what = DELETE_OK;
                        } else {// 服务器删除失败，做设为需刪除本地
                            // The offline-delete flag is set before the bean reaches
                            // ReminderCenter.deleteReminder, so the database call receives the
                            // bean with the flag set.
                            reminderBean.setIsOfflineDelete(1);
                            msg.what = DELETE_NATIVE;
                        }
                    } catch (Exception e) {
                        // If a server call throws, msg.what stays 0 and the flag stays unset, but
                        // the local delete below still runs.
                        e.printStackTrace();
                    }
                } else {// 本地删除
                    msg.what = DELETE_NATIVE;
                    reminderBean.setIsOfflineDelete(1);
                }
                // The local delete runs in every branch; its row count travels in obj and is read
                // by the DELETE_NATIVE case.
                msg.obj = ReminderCenter.deleteReminder(dManager, reminderBean,
                        ReminderListActivity.this);
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {// suwaip事件处理
        // position indexes reminderList directly, which lines up with the rows because getItem
        // reads the same list.
        ReminderBean rb = reminderList.get(position);
        switch (index) {
            // Edit opens AddReminderActivity with the bean under "reminderBean", type 4 and
            // editMode true; a plain tap sends the same bundle without editMode.
            case 0:
                Intent intent = new Intent(this, AddReminderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("reminderBean", rb);
                bundle.putInt("type", 4);
                bundle.putString("from_page_qualified_class_name",
                        ReminderListActivity.class.getName());
                bundle.putBoolean("editMode", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case 1:
                showDeleteDialog(rb);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {// 点击事件跳转到详情
        ReminderBean rb = reminderList.get(position);
        Intent intent = new Intent(this, AddReminderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("reminderBean", rb);
        bundle.putInt("type", 4);
        bundle.putString("from_page_qualified_class_name",
                ReminderListActivity.class.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private class ReminderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return reminderList.size();
        }

        @Override
        public ReminderBean getItem(int position) {
            return reminderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; rows have no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout once and caches its child views in a ViewHolder on the
            // tag; recycled rows reuse them.
            if (convertView == null) {
                convertView = View.inflate(ReminderListActivity.this,
                        R.layout.k_reminder_list_item, null);
                holder = new ViewHolder();
                holder.iv_item_icon = (ImageView) convertView
                        .findViewById(R.id.iv_item_icon);
                holder.tv_item_title = (TextView) convertView
                        .findViewById(R.id.tv_item_title);
                holder.tv_item_desc = (TextView) convertView
                        .findViewById(R.id.tv_item_desc);
                holder.tv_item_content = (TextView) convertView
                        .findViewById(R.id.tv_item_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ReminderBean itemRb = getItem(position);
            // The description line shows the start date, as stored or as defaulted by
            // getReminderFromSql.
            holder.tv_item_desc.setText(itemRb.getStartTime());
            switch (itemRb.getReminder_type()) {
                case 0:// 测量提醒
                    holder.tv_item_title.setText("测量血压");
                    holder.iv_item_icon.setImageResource(R.drawable.k_measure_tools);
                    // The content is the repeat label plus the count as a numeral, e.g. repeat
                    // "每天" and times 2 give "每天二次"; times outside 1..4 throws
                    // ArrayIndexOutOfBoundsException.
                    holder.tv_item_content.setText(itemRb.getRepeat()
                            + numbers[itemRb.getTimes() - 1] + "次");
                    break;
                case 1:// 自定义
                    holder.tv_item_title.setText("自定义");
                    holder.iv_item_icon.setImageResource(R.drawable.k_custom_tools);
                    holder.tv_item_content.setText(itemRb.getRepeat()
                            + numbers[itemRb.getTimes() - 1] + "次");
                    break;
                case 2:// 用药提醒
                    // Medication rows use the medicine name as title and append the dose, e.g.
                    // "每天一次,每次" followed by getDosage().
                    holder.tv_item_title.setText(itemRb.getMedicineName());
                    holder.iv_item_icon.setImageResource(R.drawable.k_medicine_tools);
                    holder.tv_item_content.setText(itemRb.getRepeat()
                            + numbers[itemRb.getTimes() - 1] + "次,每次"
                            + itemRb.getDosage());
                    break;
                default:
                    break;
            }
            return convertView;
        }

    }

    /**
     * Per-row cache of the four child views, stored with setTag so that recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        public ImageView iv_item_icon;
        public TextView tv_item_title;
        public TextView tv_item_desc;
        public TextView tv_item_content;
    }

}
