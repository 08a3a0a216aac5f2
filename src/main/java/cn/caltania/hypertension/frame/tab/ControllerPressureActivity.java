/*
 * Shows a two-tab list of blood-pressure control entries: a "current tasks" tab built from today's
 * due reminders, a news entry, a pedometer entry and habits, and a "tools" tab built from the
 * server's tool list split into used and unused. Each onResume builds token-bearing URLs and
 * starts the tool-list download on a background thread and the habit load through DetialHabitUtil.
 * Results come back as message codes to the main-thread handler, which falls back to the local
 * DBManager tables on failure, rebuilds both category lists and calls tabChanged.
 * CurrentTasksAdapter flattens whichever list the `list` field points at into rows, and row clicks
 * open other activities and may report tool use to the server. The reminder helpers share scratch
 * fields (itemKeyword to itemPackBack, calendars) that injudgeType and timeSort fill and
 * nearIsTime reads, one reminder at a time.
 */
package cn.caltania.hypertension.frame.tab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.bean.PressureControlCategory;
import cn.caltania.hypertension.activity.presurereport.bean.PressureControlItem;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.newsinfo.NewsInfoActivity;
import cn.caltania.hypertension.pcalculate.PedometerActivity;
import cn.caltania.hypertension.pressuretools.AddReminderActivity;
import cn.caltania.hypertension.pressuretools.HabitDetailsActivity;
import cn.caltania.hypertension.pressuretools.HabitListActivity;
import cn.caltania.hypertension.pressuretools.HyKnowledgeActivity;
import cn.caltania.hypertension.pressuretools.ReminderCenter;
import cn.caltania.hypertension.pressuretools.ReminderListActivity;
import cn.caltania.hypertension.pressuretools.RiskModelActivity;
import cn.caltania.hypertension.pressuretools.toolsbean.ControllerToolsbean;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.DetialHabitUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.PostUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ControllerPressureActivity extends CommonActivity implements View.OnClickListener{
    private static final String TAG = ControllerPressureActivity.class.getSimpleName();

    private TextView tv_tasks_tab;
    private TextView tv_tools_tab;
    private TextView tv_tasks_tabbg;
    private TextView tv_tools_tabbg;
    private ListView lv_pressure_control_list;

    /**
     * Created once, on the first tabChanged; after that only notifyDataSetChanged is called,
     * because the adapter always reads the `list` field.
     */
    private CurrentTasksAdapter adapter;
    /**
     * Both flags must be true before tabChanged may switch tabs on its own. reminderLoaded is set
     * by getReminderFromSql and habitLoaded by the habit messages in the handler, and tabChanged
     * clears both after one automatic switch.
     */
    private boolean reminderLoaded = false;
    private boolean habitLoaded = false;

    /**
     * Points at currentTasks or tools, as chosen in tabChanged; it stays null until the first
     * tabChanged, which runs before the adapter exists.
     */
    private List<PressureControlCategory> list = null;
    /**
     * Both lists start empty and are replaced wholesale by inItTasksData and inItToolsData in the
     * handler, so a reference to the old list does not see the new rows.
     */
    private List<PressureControlCategory> currentTasks = new ArrayList<PressureControlCategory>() {
        private static final long serialVersionUID = 2697429739194260211L;
    };
    private List<PressureControlCategory> tools = new ArrayList<PressureControlCategory>() {
        private static final long serialVersionUID = 2697429739194260211L;
    };

    private int currentTabIndex = 0;

    /**
     * Raw tool beans from the server or the local cache, converted into itemtoolslist by
     * getToolsList; initViews creates both lists, and onResume and the handler rely on that.
     */
    private List<ControllerToolsbean> ctList = null;
    private List<PressureControlItem> itemtoolslist = null;

    private static final int LOADSUCCESS = 101;
    private static final int LOADFAIL = 102;
    private String usetoolsUrl = "";
    private String gettoolsListUrl;
    private static final int LOADREMINDERSUCCESS = 301;
    private static final int LOADREMINDERFAIL = 302;
    private static final int LOADMEASURESUCCESS = 303;
    private static final int TOOLSFAIl = 306;
    private static final int TOOLSSUCCESS = 307;
    /**
     * Whether these two lists are empty decides which tab tabChanged switches to automatically.
     */
    private List<ReminderBean> allRemindlist = new ArrayList<ReminderBean>();
    private List<HabitdetialBean> halist = new ArrayList<HabitdetialBean>();
    private String getpreferenceUrl = "";
    /**
     * Static and public: tabChanged reads it, and every row click sets it to false before leaving
     * this screen, which stops the automatic tab switch from firing.
     */
    public static boolean canChangeTab = false;
    private PressureControlItem curritem = null;
    /**
     * Filled by getNearestRemind and getHabitData, copied into the tasks categories by
     * inItTasksData, then cleared there so the next rebuild does not duplicate rows.
     */
    private List<PressureControlItem> nearReminderList = new ArrayList<PressureControlItem>();
    private List<PressureControlItem> nearHabitList = new ArrayList<PressureControlItem>();
    /**
     * Set from the description of the tool with id 7 during the tool-list download, and used as
     * the news row's content on the tasks tab.
     */
    private String lastHealthTipTitle;
    private Calendar[] calendars = null;
    /**
     * Scratch fields for the reminder being processed: injudgeType sets the keyword, title,
     * content and packed text, timeSort sets itemDesc to the next time of day, and nearIsTime
     * builds a row from all five.
     */
    private String itemKeyword = "";
    private String itemTitle = "";
    private String itemDesc = "";
    private String itemContent = "";
    private String itemPackBack = "";
    private PressureControlItem habititem = null;
    private DBManager dManager;
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back presses go to ExitByDoubleClickBackKey. Returning false without reaching
			// super.onKeyDown means the default back handling is not started here.
			ExitByDoubleClickBackKey();
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_pressure_control);
        // dManager and the lists made in initViews must exist before onResume runs, because
        // onResume calls toolsList and reads itemtoolslist.size().
        dManager = new DBManager(this);
        initViews();
        setListeners();
    }

    /**
     * Builds the three task categories in this order: medication (today's pending reminders plus a
     * news row), exercise (the pedometer row) and habits. The argument is not read; the rows come
     * from the DB reminders, from halist and from lastHealthTipTitle.
     */
    private List<PressureControlCategory> inItTasksData(List<PressureControlItem> itemtoolslist){
    	List<PressureControlCategory> datalist = new ArrayList<PressureControlCategory>();
    	
        // Reloads reminders from the database and, through getNearestRemind, fills
        // nearReminderList with the ones still due today.
        getReminderFromSql();
        // Likewise the habit rows are rebuilt from halist, since the copy below consumes them.
        getHabitData();
        PressureControlCategory category1 = new PressureControlCategory();
        category1.category = "坚持用药治疗";

        List<PressureControlItem> items1 = category1.getItems();
        for(int i=0;i<nearReminderList.size();i++){
            items1.add(nearReminderList.get(i));
        }
        if(nearReminderList.size() != 0){
            nearReminderList.clear();
        }

        // The news row has an empty pack-back string, so clicking it from this tab never calls
        // employtools (the click handler needs a non-blank itemPackBack). The title falls back to
        // a default text until a tool-list download has set lastHealthTipTitle.
        items1.add(new PressureControlItem("健康资讯","健康资讯","",
                TextUtils.isEmpty(lastHealthTipTitle) ? "最新的健康资讯" : lastHealthTipTitle ,
                "", PressureControlItem.PressureControlItemType.News));
        datalist.add(category1);

        PressureControlCategory category2 = new PressureControlCategory();
        category2.category = "坚持运动、控制体重";
        List<PressureControlItem> items2 = category2.getItems();
        // The pedometer row likewise has an empty pack-back and description; getView fills in
        // today's step count when the tasks tab is showing.
        items2.add(new PressureControlItem("动","康康计步器","","","", PressureControlItem.PressureControlItemType.Pedometer));
        datalist.add(category2);

        PressureControlCategory category3 = new PressureControlCategory();
        List<PressureControlItem> items3 = category3.getItems();
        category3.category = "良好的生活习惯";
        for(int i=0;i<nearHabitList.size();i++){
            items3.add(nearHabitList.get(i));
        }
        // The habit category is added even when it is empty; the adapter gives an empty habit
        // category a header-only row.
        datalist.add(category3);
        if(nearHabitList.size() > 0){
            nearHabitList.clear();
        }
    	
        return datalist;
    }

    /**
     * Splits the tools by itemPackBack, which getToolsList sets to the server's isUsed value as
     * text: "1" goes to the used category and "0" to the unused one. Any other number is dropped,
     * and non-numeric text throws NumberFormatException.
     */
    private List<PressureControlCategory> inItToolsData(List<PressureControlItem> itemtoolslist){
    	List<PressureControlCategory> datalist = new ArrayList<PressureControlCategory>();
    	
    	PressureControlCategory category1 = new PressureControlCategory();
    	PressureControlCategory category2 = new PressureControlCategory();

        category1.category = "已使用：";
    	category2.category = "未使用：";

    	List<PressureControlItem> items1 = category1.getItems();
    	List<PressureControlItem> items2 = category2.getItems();
    	for(int i=0;i<itemtoolslist.size();i++){
    		PressureControlItem pi = itemtoolslist.get(i);
        	if(Integer.parseInt(pi.itemPackBack) == 1){
          		items1.add(itemtoolslist.get(i));
          	}else if(Integer.parseInt(pi.itemPackBack) == 0){
          		items2.add(itemtoolslist.get(i));
          	}
    	}
    	// Both categories are always added; an empty one produces no rows, because getCount gives
    	// a header-only row to the habit category alone.
    	datalist.add(category1);
    	datalist.add(category2);

        return datalist;
    }
    
    @Override
	protected void onResume() {
		super.onResume();
        KLog.d("onResume!!!!");
        // URLs are rebuilt on every resume so that the current token is used.
        getUrl();

        // 获取压力控制工具列表
        toolsList();
        // Both loads post to the same handler, and every message closes the progress dialog, so
        // the dialog shown by each load may close as soon as either one answers.
        getHabitDataFromServer();
        // The handler replaces itemtoolslist when a tool result arrives, so clearing it here only
        // drops rows from the previous visit.
        if(itemtoolslist.size() != 0){
        	itemtoolslist.clear();
        }
        
    	AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
        KLog.d("onPause");
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
    
    private void getUrl(){
    	String url = NetUtils.getServerUrl(this);
    	String token = getToken();
    	// For these two URLs the server address fills the resource placeholder through getString's
    	// format arguments, and String.format then runs on the result; the preference URL gets its
    	// address through String.format instead.
    	gettoolsListUrl = String.format(getResources().getString(R.string.get_tools_list_url, url));
    	usetoolsUrl = String.format(getResources().getString(R.string.employ_tools_list_url, url));
    	getpreferenceUrl = String.format(getResources().getString(R.string.get_preferencehabit_list_url), url);

    	// The token is appended raw, right after the formatted text; a null token adds nothing.
    	// Only the tools-list request also carries the fixed version parameter.
    	gettoolsListUrl += token == null ? "" : token;
    	gettoolsListUrl += "&version=2015-03-24";
    	usetoolsUrl += token == null ? "" : token;
    	getpreferenceUrl += token == null ? "" : token;
    }
    
    private void setListeners() {
        tv_tasks_tab.setOnClickListener(this);
        tv_tools_tab.setOnClickListener(this);
    }

    private void initViews() {
        tv_tasks_tab = (TextView) findViewById(R.id.tv_tasks_tab);
        tv_tools_tab = (TextView) findViewById(R.id.tv_tools_tab);
        tv_tasks_tabbg = (TextView) findViewById(R.id.tv_tasks_tabbg);
        tv_tools_tabbg = (TextView) findViewById(R.id.tv_tools_tabbg);
        lv_pressure_control_list = (ListView) findViewById(R.id.lv_pressure_control_list);
        lv_pressure_control_list.setDividerHeight(2);
        ctList = new ArrayList<ControllerToolsbean>();
        itemtoolslist = new ArrayList<PressureControlItem>();

    }

    /**
     * Tab clicks only set currentTabIndex; tabChanged may still redirect to the other tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tasks_tab:
                currentTabIndex = 0;
                tabChanged();
                break;
            case R.id.tv_tools_tab:
                currentTabIndex = 1;
                tabChanged();
                break;
        }
    }

    /**
     * Before showing the chosen tab, this can switch once on its own, but only when canChangeTab
     * is set and both loads have finished. For example, if the tasks tab is chosen while
     * allRemindlist and halist are both empty, the index becomes 1, the two flags are cleared and
     * the recursive call shows tools. Clearing the flags is what ends the recursion.
     */
    private void tabChanged() {
    	
    	if(canChangeTab && reminderLoaded && habitLoaded && currentTabIndex == 0 && allRemindlist.size() == 0 && halist.size() == 0){
    		reminderLoaded = false;
    		habitLoaded = false;
    		currentTabIndex = 1;
    		tabChanged();
    		return;
    	}
    	// The reverse case: the tools tab was chosen, but there is at least one reminder or habit,
    	// so the tasks tab is shown instead.
    	if(canChangeTab && reminderLoaded && habitLoaded && currentTabIndex == 1 && (allRemindlist.size() != 0 || halist.size() != 0)){
    		reminderLoaded = false;
    		habitLoaded = false;
    		currentTabIndex = 0;
    		tabChanged();
    		return;
    	}
    	
        switch (currentTabIndex) {
            case 0:
            	 list = currentTasks;
                // Assigning `list` and then notifying is enough to swap the tab contents, because
                // the adapter reads `list` on every call.
                if (adapter == null) {
                    adapter = new CurrentTasksAdapter();
                    lv_pressure_control_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                tv_tasks_tabbg.setVisibility(View.VISIBLE);
                tv_tools_tabbg.setVisibility(View.GONE);
                KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CONTROL_TASK_PART);
                break;
            case 1:
            	list = tools;
                if (adapter == null) {
                    adapter = new CurrentTasksAdapter();
                    lv_pressure_control_list.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                tv_tools_tabbg.setVisibility(View.VISIBLE);
                tv_tasks_tabbg.setVisibility(View.GONE);
                KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CONTROL_TOOL_PART);
                break;
        }
    }

    /**
     * Runs on the main thread and receives the result codes posted by the loaders. Codes 2, 4 and
     * 1234 from employtools have no case here, so their only effect is closing the progress
     * dialog.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            switch (msg.what) {
                case 5:
                    showToast("加载失败,请检查网络再试");
                    break;
                // The tasks list is rebuilt from the habits now in halist, and habitLoaded lets
                // tabChanged apply its automatic switch.
                case LOADSUCCESS:
                    currentTasks = inItTasksData(itemtoolslist);
                    habitLoaded = true;
                    tabChanged();
                    break;
                case LOADFAIL:
                	if(halist.size() != 0){
                		halist.clear();
                	}
                	// Not logged in gives user id -2, so the cached habits are queried under that
                	// id.
                	int userid = -2;
                    if (KApplication.getSelf().isLogin()) {
                    	userid = KApplication.getSelf().getLoginInfo()._id;
                    }
                	halist = dManager.queryHabit(userid);
                	currentTasks = inItTasksData(itemtoolslist);
                	habitLoaded = true;
                    tabChanged();
                    break;
                // Server failure or no network: the tool rows come from the local cache. If the
                // cache is empty nothing is rebuilt, and tabChanged is not called.
                case TOOLSFAIl:
                	if(ctList.size() != 0){
                		ctList.clear();
                	}
                	// ctList is replaced by the query result rather than filled, so clearing it
                	// first only empties the old list.
                	ctList = dManager.queryControllertools();
                	if(itemtoolslist.size() != 0){
                		itemtoolslist.clear();
                	}
                	if(ctList.size() != 0){
                		itemtoolslist = getToolsList(ctList);
                	}
                	if(itemtoolslist != null && itemtoolslist.size() != 0){
                		tools = inItToolsData(itemtoolslist);
                        currentTasks = inItTasksData(itemtoolslist);
                        tabChanged();
                    }
                	break;
                // ctList was already replaced by the download thread before this message was
                // posted.
                case TOOLSSUCCESS:
                	if(ctList.size() != 0){
                		if(itemtoolslist.size() != 0){
                			itemtoolslist.clear();
                		}
                		itemtoolslist = getToolsList(ctList);
                		// The download is written to the cache only when the cache is empty, so
                		// cached rows are never replaced by a later download here.
                		if(dManager.queryControllertools().size() == 0){
                        	for(int i=0;i<ctList.size();i++){
    	            			dManager.saveControllertools(ctList.get(i));
    	            		}
                		}
                	}
                	// Both tabs are rebuilt together: each tool message also recomputes today's
                	// reminders and habits through inItTasksData.
                	if(itemtoolslist != null && itemtoolslist.size() != 0){
                		tools = inItToolsData(itemtoolslist);
                	    currentTasks = inItTasksData(itemtoolslist);
                	    tabChanged();
                    }
                	break;
            }
        }
    };

    
    /**
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
    	public View ll_content;
        public TextView tv_category;
        public ImageView tv_item_keyword;
        public TextView tv_item_title;
        public TextView tv_item_desc;
        public TextView tv_item_content;
    }
    
    /**
     * Flattens the categories in `list` into one row per item; the first item of each category
     * also shows the category header.
     */
    private class CurrentTasksAdapter extends BaseAdapter {
    	
        /**
         * Example: tasks with 2 reminders plus news (3 rows), the pedometer (1) and an empty habit
         * category (1 header row) gives a count of 5. Any other empty category adds nothing.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (list.size() > 0) {
                for (PressureControlCategory category : list) {
                	count += category.getItems().size();
                	// an empty habit category still shows its header row
                	if("良好的生活习惯".equals(category.category) && category.getItems().size() == 0){
                		count++;
                	}
                }
            }
            return count;
        }

        /**
         * Returns the category that owns a row, not the item, by subtracting each category's size
         * until the index goes negative. With sizes 3, 1 and an empty habit category, position 4
         * becomes 1 and then 0, and the habit check returns the habit category for its header row.
         */
        @Override
        public PressureControlCategory getItem(int position) {
            if (list.size() <= 0) {
                return null;
            }
            int index = position;
            for (PressureControlCategory category : list) {
            	int size = category.getItems().size();
            	if("良好的生活习惯".equals(category.category) && size == 0 && index == 0){
            		return category;
            	}
                index -= size;
                if (index < 0) {
                    return category;
                }
            }
            return null;
        }

        /**
         * Returns the row's index inside its own category, skipping empty categories. With sizes 3
         * and 1, position 3 is past the first category, so it becomes 0 in the second and yields
         * that category's first item. The empty habit header row falls through to -1, which is why
         * getView returns before calling this for empty categories.
         */
        @Override
        public long getItemId(int position) {
            if (list.size() <= 0) {
                return -1;
            }

            int index = position;
            for (PressureControlCategory category : list) {
            	int size = category.getItems().size();
            	if(size == 0){
            		continue;
            	}
                if (index < size) {
                    return index;
                }
                index -= size;
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(ControllerPressureActivity.this, R.layout.k_pressure_control_list_item, null);
                holder = new ViewHolder();
                holder.ll_content = convertView.findViewById(R.id.ll_content);
                holder.tv_category = (TextView) convertView.findViewById(R.id.tv_category);
                holder.tv_item_keyword = (ImageView) convertView.findViewById(R.id.tv_item_keyword);
                holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
                holder.tv_item_desc = (TextView) convertView.findViewById(R.id.tv_item_desc);
                holder.tv_item_content = (TextView) convertView.findViewById(R.id.tv_item_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so every branch below sets the visibilities and texts it depends
            // on instead of trusting the previous row's state.
            final PressureControlCategory category = getItem(position);
            // Header-only row for an empty category. Its click listener is removed because a
            // recycled view may still carry one from an item row.
            if(category.getItems().size() == 0 ){
            	holder.tv_category.setVisibility(View.VISIBLE);
                holder.tv_category.setText(category.category);
                holder.ll_content.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
                lv_pressure_control_list.setFooterDividersEnabled(false);
                return convertView;
            }else{
            	holder.ll_content.setVisibility(View.VISIBLE);
                lv_pressure_control_list.setFooterDividersEnabled(true);
            }
            int itemId = (int) getItemId(position);
            final PressureControlItem item = category.getItems().get(itemId);
            // Only the first item of a category shows the category header.
            if (itemId == 0) {
                holder.tv_category.setVisibility(View.VISIBLE);
                holder.tv_category.setText(category.category);
            } else {
                holder.tv_category.setVisibility(View.GONE);
            }
            
            holder.tv_item_title.setText(item.itemTitle);
            // The launcher icon is the default; it stays when no keyword branch below replaces it,
            // for example a habit whose score is not 1, -1 or 0.
            holder.tv_item_keyword.setImageResource(R.drawable.ic_launcher);
            holder.tv_item_desc.setVisibility(View.VISIBLE);
            holder.tv_item_desc.setText(item.itemDesc);
            holder.tv_item_content.setText(item.itemContent);

            // Habit rows: getHabitData stores the total sign-in count in itemContent and this
            // month's count in itemDesc. The icon comes from the habit's score, looked up in
            // halist by the id parsed from the pack-back text.
            if ("习".equals(item.itemKeyword)) {
               	holder.tv_item_content.setVisibility(View.VISIBLE);
                holder.tv_item_desc.setVisibility(View.GONE);
                holder.tv_item_content.setText("已签到" + item.itemContent + "次,本月签到" + item.itemDesc + "次");
                int score = injudgeHabit(getintenHabit(item.itemPackBack));
                if(score == 1){
                	holder.tv_item_keyword.setImageResource(R.drawable.k_sign_betterhabit);
                }else if(score == -1){
                	holder.tv_item_keyword.setImageResource(R.drawable.k_sign_badhabit);
                }else if(score == 0){
                	holder.tv_item_keyword.setImageResource(R.drawable.k_custom_medicine);
                }
            } else if ("动".equals(item.itemKeyword)) {
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_run_tools);
                holder.tv_item_desc.setText(item.itemDesc + "人使用");
                if(currentTabIndex == 0){
                	holder.tv_item_desc.setVisibility(View.GONE);
                	int step = getPedometerData();
                	String percent = getPercent(step);
                	holder.tv_item_content.setText("已经走了" + step + "步，完成了" + percent);
                }else if(currentTabIndex == 1){
                	holder.tv_item_desc.setVisibility(View.VISIBLE);
                }
                
            } else if ("阅".equals(item.itemKeyword)) {
            	holder.tv_item_desc.setText(item.itemDesc + "人使用");
            	if(currentTabIndex == 0){
                	holder.tv_item_keyword.setImageResource(R.drawable.k_hy_nowledge);
                	holder.tv_item_desc.setVisibility(View.GONE);
                	holder.tv_item_content.setVisibility(View.GONE);
                }else if(currentTabIndex == 1){
                	holder.tv_item_keyword.setImageResource(R.drawable.k_hy_nowledge);
                	holder.tv_item_desc.setVisibility(View.VISIBLE);
                	holder.tv_item_content.setVisibility(View.VISIBLE);
                }
            } else if ("量".equals(item.itemKeyword)) {
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_content.setText(item.itemContent);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_measure_tools);
            } else if ("药".equals(item.itemKeyword)) {
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_medicine_tools);
            } else if ("自".equals(item.itemKeyword)) {
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_custom_tools);
            } else if ("险".equals(item.itemKeyword)) {
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_risk_tools);
            	holder.tv_item_desc.setText(item.itemDesc + "人使用");
            } else if ("习惯管理".equals(item.itemKeyword)) {
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_early_tools);
            	holder.tv_item_desc.setText(item.itemDesc + "人使用");
            	
            } else if ("提醒管理".equals(item.itemKeyword)) {
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_custom_tools);
            	holder.tv_item_desc.setText(item.itemDesc + "人使用");
            } else if("健康资讯".equals(item.itemKeyword)){
            	holder.tv_item_content.setVisibility(View.VISIBLE);
            	holder.tv_item_keyword.setImageResource(R.drawable.k_hy_nowledge);
            	if(currentTabIndex == 0){
            		holder.tv_item_desc.setVisibility(View.GONE);
                }else{
                	holder.tv_item_desc.setVisibility(View.VISIBLE);
                	holder.tv_item_desc.setText(item.itemDesc + "人使用");
                }
            }
            // Most tool types report use through employtools only when online and when
            // itemPackBack is not blank, so tools-tab rows (pack-back "0" or "1") are reported and
            // the tasks-tab news and pedometer rows (pack-back "") are not.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    switch (item.type) {
                        case Pedometer:
                            if(NetUtils.isConnect(ControllerPressureActivity.this) && item.itemPackBack.trim().length() != 0){
            		  			employtools(item.id);
            				}
                            Log.d(TAG, "计步器：" + item.itemTitle);
                            canChangeTab = false;
                            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CONTROL_TOOL_OPEN);
                            intent = new Intent(context,PedometerActivity.class);
                        	startActivity(intent);
                            break;
                        case Read:
                            Log.d(TAG, "阅读：" + item.itemTitle);
                            if(NetUtils.isConnect(ControllerPressureActivity.this) && item.itemPackBack.trim().length() != 0){
            		  			employtools(item.id);
            				}
                            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CONTROL_TOOL_OPEN);
                            canChangeTab = false;
                            intent = new Intent(ControllerPressureActivity.this, HyKnowledgeActivity.class);
                            startActivity(intent);
                            break;
                        case Risk:
                            Log.d(TAG, "风险：" + item.itemTitle);
                            // Risk and habit-list rows need a login; without one the user is sent
                            // to LoginActivity, and canChangeTab is still cleared first.
                            if (!KApplication.getSelf().isLogin()) {
                                canChangeTab = false;
                                // 如果用户未登录，则提示用户登录
                                intent = new Intent(ControllerPressureActivity.this, LoginActivity.class);
                                startActivity(intent);
                                break;
                            }
                            if(NetUtils.isConnect(ControllerPressureActivity.this) && item.itemPackBack.trim().length() != 0){
            		  			employtools(item.id);
            				}
                            canChangeTab = false;
                            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CONTROL_TOOL_OPEN);
                            intent = new Intent(ControllerPressureActivity.this, RiskModelActivity.class);
                            startActivity(intent);
                            break;
                        case Reminder:
                            Log.d(TAG, "提醒：" + item.itemTitle);
                            canChangeTab = false;
                            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CONTROL_TASK_OPEN);
                            // Rebuilds the reminder from the comma-separated text that injudgeType
                            // stored in itemPackBack, then opens the reminder screen with type 4.
                            ReminderBean reminder = getintenReminder(item.itemPackBack);
                            intent = new Intent(ControllerPressureActivity.this, AddReminderActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("reminderBean", reminder);
                            bundle.putInt("type", 4);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        case Habit:
                        	Log.d(TAG, "习惯：" + item.itemTitle);
                        	// Habit rows open the details screen only when online and logged in;
                        	// otherwise only a toast is shown, and canChangeTab keeps its value.
                        	int id= getintenHabit(item.itemPackBack);
                        	if(!NetUtils.isConnect(ControllerPressureActivity.this)){
                        		showToast("请链接网络，登录后签到");
                                break;
                        	}else if (!KApplication.getSelf().isLogin()) {
                                // 如果用户未登录，则提示用户登录
                                showToast("请登录后再签到");
                                break;
                            }
                            canChangeTab = false;
                            KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.CONTROL_TASK_OPEN);

                            intent = new Intent(ControllerPressureActivity.this,HabitDetailsActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("habitBeanId", id);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            break;
                        case News:
                        	if(NetUtils.isConnect(ControllerPressureActivity.this) && item.itemPackBack.trim().length() != 0){
            		  			employtools(item.id);
            				}
                        	canChangeTab = false;
                        	intent = new Intent(ControllerPressureActivity.this, NewsInfoActivity.class);
                        	startActivity(intent);
                        	break;
                        case ReminderList:
                        	if(NetUtils.isConnect(ControllerPressureActivity.this) && item.itemPackBack.trim().length() != 0){
            		  			employtools(item.id);
            				}
                        	canChangeTab = false;
            				intent = new Intent(ControllerPressureActivity.this, ReminderListActivity.class);
    		        		startActivity(intent);
        		        	break; 
                        case HabitList:
                        	if (!KApplication.getSelf().isLogin()) {
                                // 如果用户未登录，则提示用户登录
                        		canChangeTab = false;
                        		intent = new Intent(ControllerPressureActivity.this, LoginActivity.class);
                        		startActivity(intent);
                            	break;
                        	}
                        	if(NetUtils.isConnect(ControllerPressureActivity.this) && item.itemPackBack.trim().length() != 0){
            		  			employtools(item.id);
            				}
                        	canChangeTab = false;
            				intent = new Intent(ControllerPressureActivity.this, HabitListActivity.class);
    		        		startActivity(intent);
        		        	break; 
                    }
                }
            });
            return convertView;
        }
    }
    
    /**
     * Parses the "key=value" pairs of the packed reminder text by position: 0 name (default
     * "我自己"), 1 medicine, 2 times, 3 repeat, 4 start time, 5 reminder type, 6 dosage, 7 time list,
     * 8 remark, 9 server id, 10 local id. It needs at least 11 fields with no commas inside
     * values; a missing numeric value throws.
     */
    private ReminderBean getintenReminder(String msg){
    	String[] contents = msg.split(",");
    	int id;
    	ReminderBean reminderbean = new ReminderBean();
    	String[] reminderuserName = contents[0].split("=");
    	if(reminderuserName.length > 1){
    		reminderbean.setReminderName(reminderuserName[1]);
    	}else{
    		reminderbean.setReminderName("我自己");
    	}
    	String[] medicineName = contents[1].split("=");
    	if(medicineName.length > 1){
    		reminderbean.setMedicineName(medicineName[1]);
    	}else{
    		reminderbean.setMedicineName("");
    	}

    	id = Integer.parseInt(contents[2].split("=")[1].trim());
    	reminderbean.setTimes(id);

    	reminderbean.setRepeat(contents[3].split("=")[1]);
    	reminderbean.setStartTime(contents[4].split("=")[1]);
    	
    	id = Integer.parseInt(contents[5].split("=")[1].trim());
    	reminderbean.setReminder_type(id);

    	String[] dosage = contents[6].split("=");
    	if(dosage.length>1){
    		reminderbean.setDosage(dosage[1]);
    	}else{
    		reminderbean.setDosage("");
    	}

        // The time list was packed with '-' between times so that it would not break the comma
        // split; the commas are restored here.
        String timearray = contents[7].split("=")[1];
        timearray = timearray.replace("-", ",");
    	reminderbean.setTimearray(timearray);

    	String[] remindremark = contents[8].split("=");
    	if(remindremark.length > 1){
    		reminderbean.setReminder_remark(remindremark[1]);
    	}else{
    		reminderbean.setReminder_remark("");
    	}
    	id = Integer.parseInt(contents[9].split("=")[1].trim());
    	reminderbean.set_serverId(id);

    	id = Integer.parseInt(contents[10].split("=")[1].trim());
    	reminderbean.set_id(id);
    	return reminderbean;
    	
    }

    /**
     * Returns the value of the first "key=value" field of the habit's packed text, which is
     * compared with the habit id in injudgeHabit.
     */
    private int getintenHabit(String msg){
    	String[] contents = msg.split(",");
    	int id = Integer.parseInt(contents[0].split("=")[1].trim());
    	return id;
    }

    /**
     * Reloads all reminders from the database, normalises their fields in memory and hands them to
     * getNearestRemind, which fills nearReminderList with the ones due today.
     */
    private void getReminderFromSql(){
    	if(allRemindlist.size() != 0){
    		allRemindlist.clear();
    	}
    	allRemindlist = dManager.queryReminder();
    	reminderLoaded = true;
        if(allRemindlist.size() != 0){
        	for(int i=0;i<allRemindlist.size();i++){
        		// A start time that is empty or not in one of the two date forms is treated as a
        		// plain daily reminder starting today: the '、' time separators become '-', and the
        		// type is 0 (measure) without a medicine name or 2 (medicine) with one.
        		if(TextUtils.isEmpty(allRemindlist.get(i).getStartTime()) || !(allRemindlist.get(i).getStartTime().matches("\\d{4}年\\d{2}月\\d{2}日") || allRemindlist.get(i).getStartTime().matches("\\d{4}-\\d{2}-\\d{2}"))){
        			allRemindlist.get(i).setStartTime(getCurrTime());
                    allRemindlist.get(i).setRepeat("每天");
                    allRemindlist.get(i).setTimearray(allRemindlist.get(i).getTimearray().replace("、", "-"));
                    if(allRemindlist.get(i).getMedicineName() == null || allRemindlist.get(i).getMedicineName().equals("")){
                        allRemindlist.get(i).setReminder_type(0);
                    }else{
                        allRemindlist.get(i).setReminder_type(2);
                    }
        		}else{
        			// Valid reminders only get their time list switched from ',' to '-', which is
        			// the form timeSort splits on.
        			allRemindlist.get(i).setTimearray(allRemindlist.get(i).getTimearray().replace(",", "-"));
        		}
        	}
            getNearestRemind(allRemindlist);
        }

    }
    
    /**
     * When offline, LOADFAIL is posted so the handler falls back to the cached habits. When
     * online, halist takes whatever DetialHabitUtil returns, and the handler is passed along to
     * it.
     */
    private void getHabitDataFromServer(){

    	if(NetUtils.isConnect(context)){
            KLog.d("habit加载");
        	showProgress("加载中……");
        	if(halist.size() != 0){
        		halist.clear();
        	}
    		halist = DetialHabitUtil.getDatafromServer(getpreferenceUrl, handler);
    	}else{
    		handler.sendEmptyMessage(LOADFAIL);
    		
    	}
		
    }

    
  
    /**
     * Picks the reminders that apply today. Date.getDay gives 0 for Sunday and 6 for Saturday, so
     * "工作日" reminders count only Monday to Friday; every other repeat is checked by getRemindData.
     */
    private void getNearestRemind(List<ReminderBean> newlist){
    	Date da = new Date();
    	int week = da.getDay();
    	for(int i=0;i< newlist.size();i++){
    		if(newlist.get(i).getRepeat().equals("工作日")){
    			if(week != 0 && week != 6){
    				nearIsTime(newlist.get(i));
    			}
    		}else{
    			boolean isQualified = getRemindData(newlist.get(i));
    			// 如果符合，再判断时间
    			if(isQualified){
    				nearIsTime(newlist.get(i));
    			}
    		}
    	}
    }

    private void nearIsTime(ReminderBean bean){
    	injudgeType(bean);
    	// itemDesc is empty when timeSort found no remaining time today, so reminders whose times
    	// have all passed get no row.
    	if(itemDesc.trim().length() != 0){
    		curritem = new PressureControlItem(itemKeyword,itemTitle,itemDesc,itemContent,itemPackBack,PressureControlItem.PressureControlItemType.Reminder);
    		nearReminderList.add(curritem);
    	}
    }
    
    /**
     * Decides whether a start date and repeat interval fall on today. The interval in days comes
     * from ReminderCenter.injudege, and 0 means every day. Example: an interval of 3 and a start 6
     * days ago gives 6 % 3 == 0, so true; 7 days ago gives false. A start in the future gives
     * false.
     */
    private boolean getRemindData(ReminderBean bean){
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	long datetime = System.currentTimeMillis();
        Date date = new Date(datetime);
        String currDate = simpleDateFormat.format(date);
        // "yyyy年MM月dd日" becomes "yyyy-MM-dd-"; SimpleDateFormat.parse stops after the pattern, so
        // the trailing '-' is ignored.
        String startTime = bean.getStartTime().replace("年", "-").replace("月", "-").replace("日", "-");
        int duration = ReminderCenter.injudege(bean.getRepeat());
        int diff = 0;
    	try {
    		Date d1=simpleDateFormat.parse(currDate);
    		Date d2=simpleDateFormat.parse(startTime);
    		long dif = d1.getTime() - d2.getTime();
    		if(dif < 0){
    			return false;
    		}
    		diff = (int)(dif / 1000 / 60 / 60 / 24);
    	}catch (ParseException e) {
    		e.printStackTrace();
    	}
    	if(duration != 0){
    		if(diff % duration == 0){
    			return true;
        	}else{
        		return false;
        	}
    	}else{
    		return true;
    	}
    	
    	
    }
    
    /**
     * Finds the next time today at which the reminder fires and stores it as "HH:mm" in itemDesc,
     * or "" if none is left. Example: times 08:00-12:30-20:00 at 10:00 give "12:30"; at 21:00 they
     * give "".
     */
    private void timeSort(ReminderBean bean){
    	// 获取当前日期
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    	long datetime = System.currentTimeMillis();
        Date date = new Date(datetime);
        String currentTime = simpleDateFormat.format(date);

        // 将当前日期设置为start_time,然后生成对象，再恢复原信息
        String oldStartTime = bean.getStartTime();
        bean.setStartTime(currentTime);
        bean.setTimearray(bean.getTimearray().replace(",", "-"));
    	String[] reminderarray = bean.toString().split(",");
    	bean.setStartTime(oldStartTime);

    	// Field 4 (the start time, now today's "yyyy-MM-dd") supplies the year, month and day;
    	// field 7 supplies the '-'-separated "HH:mm" times.
    	String reminderTime = reminderarray[4].trim();
    	int timeIndex =reminderTime.indexOf("=");
    	if(timeIndex > 0 ){
    		reminderTime = reminderTime.substring(timeIndex+1);
    	}
    	String start_time = reminderarray[3].trim();
    	int startTimeIndex =start_time.indexOf("=");
    	if(startTimeIndex > 0 ){
    		start_time = start_time.substring(startTimeIndex+1);
    	}
    	String  timeArray = reminderarray[7].trim();
    	timeArray = timeArray.substring(timeArray.indexOf("=")+1);
    	
    	String[] reminderTimeSort = timeArray.split("-");
    	
    	String[] timeStr = reminderTime.split("-");
    	int year = Integer.parseInt(timeStr[0].trim());
    	int month = Integer.parseInt(timeStr[1].trim());
    	int day = Integer.parseInt(timeStr[2].trim());

    	calendars = new Calendar[reminderTimeSort.length];
    	for(int i=0;i<reminderTimeSort.length;i++){
    		Calendar c = Calendar.getInstance();
    		timeStr = reminderTimeSort[i].split(":");
    		c.setTime(new Date());
    		// Calendar months are zero-based, hence month-1; seconds are zeroed.
    		c.set(year,month-1,day,Integer.parseInt(timeStr[0].trim()),Integer.parseInt(timeStr[1].trim()),0);
			calendars[i] = c;
    	}
    	
    	// Exchange sort into ascending time order, so the loop below finds the earliest time still
    	// ahead.
    	for(int i=0;i<calendars.length;i++){
    		int k = i+1;
    		for(int j=k;j<calendars.length;j++){
				if(calendars[i].after(calendars[j])){
					Calendar temp = calendars[i];
					calendars[i] = calendars[j];
					calendars[j] = temp;
				}
    		}
    	}

    	// itemDesc is reset first so a time from the previous reminder is never reused.
    	itemDesc = "";
    	for(int i=0;i<calendars.length;i++){
    		Calendar cal = calendars[i];
    		if(cal.getTime().after(new Date())){
    			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
    			String showcalendar = sdf.format(calendars[i].getTime());
    			itemDesc = showcalendar.substring(0,5);
    			break;
    		}
    	}
    }

    /**
     * Fills the shared row fields for one reminder: type 2 gives a medicine row with its dosage, 0
     * a blood-pressure measurement row and 1 a custom reminder, the last two showing the remark.
     */
    private void injudgeType(ReminderBean bean){
    	if(bean.getReminder_type() == 2){
			itemKeyword = "药";
			itemTitle = bean.getMedicineName();
			itemContent = bean.getDosage();
		}else if(bean.getReminder_type() == 0){
			itemKeyword = "量";
			itemTitle = "测量血压";
			itemContent = bean.getReminder_Remark();
		}else if(bean.getReminder_type() == 1){
			itemKeyword = "自";
			itemTitle = "自定义提醒";
			itemContent = bean.getReminder_Remark();
		}
    	
    	if(bean.getTimes() == -1){
			getTimes(bean.getTimearray());
		}
    	// The packed text is taken after commas in the time list become '-', which
    	// getintenReminder relies on when it splits on commas; timeSort must run after this
    	// because it sets itemDesc.
    	bean.setTimearray(bean.getTimearray().replace(",", "-"));
    	itemPackBack = bean.toString();
    	timeSort(bean);
    }
    
    private int getTimes(String timearray){
    	return timearray.split("-").length;
    }
    
    /**
     * Same "yyyy年MM月dd日" form as one of the start-time patterns accepted by getReminderFromSql.
     */
    private String getCurrTime(){
    	Date date=new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
        return sdf.format(date);
    }

    /**
     * Rebuilds nearHabitList from halist: title from the sign name, description from this month's
     * sign-in count, content from the total count and pack-back from the habit's text form.
     */
    private void getHabitData(){

    	if(nearHabitList.size() != 0){
    		nearHabitList.clear();
    	}
    	for(int i=0;i<halist.size();i++){
    		habititem = new PressureControlItem("习",halist.get(i).getSignName(),halist.get(i).getCurrMonthCount()+"",halist.get(i).getSignCount()+"",halist.get(i).toString(), PressureControlItem.PressureControlItemType.Habit);
    		nearHabitList.add(habititem);
    	}
    }
    
    /**
     * Returns the score of the matching habit (the last one, if several match), or 9 when none
     * does; 9 matches no icon branch in getView.
     */
    private int injudgeHabit(int id){
    	int score = 9;
    	for(int k=0;k<halist.size();k++){
    		if(id == halist.get(k).getId()){
    			score = halist.get(k).getScore();
        	}
    	}
    	return score;
    }

    
    /**
     * Divides by 100 and appends "%", so 7500 steps gives "75.0%", which is the share of 10000
     * steps.
     */
    private String getPercent(int step){
    	String percent = (double)step/100 + "%";
    	return percent;
    }


    /**
     * Reports one use of a tool to the server on a background thread. Every result code it posts
     * only closes the progress dialog in the handler.
     */
    private void employtools(final int toolsid){
    	showProgress("使用中");
    	if(NetUtils.isConnect(context)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject jso = NetUtils.getContent(usetoolsUrl + "&id=" + toolsid);
                    try {
                        if (jso != null) {
                            int status = jso.getInt("errorCode");
                            if (status == 0) {
                                handler.sendEmptyMessage(2);
                            } else {
                                handler.sendEmptyMessage(4);
                            }
                        }
                        handler.sendEmptyMessage(4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    	}else{
    		handler.sendEmptyMessage(1234);
			
		}
    }
    
    /**
     * Downloads the user's tool list on a background thread. A null response, a non-zero errorCode
     * or no network posts TOOLSFAIl so that the handler uses the cache; a JSONException posts
     * nothing.
     */
    private void toolsList(){
    	if(ctList.size() != 0){
    		ctList.clear();
    	}
        showProgress("正在加载…");
    	if(NetUtils.isConnect(ControllerPressureActivity.this)){
    	new Thread(){
			@Override
			public void run() {
				JSONObject reesult = NetUtils.getContent(gettoolsListUrl);
				if(reesult == null){
					handler.sendEmptyMessage(TOOLSFAIl);
				}else{
					try {
						int status = reesult.getInt("errorCode");
						if (status == 0) {
                            KLog.d("tools加载");
							//解析JSON数据,显示到一个listview当中
							JSONArray array = reesult.getJSONArray("userToolsList");
							List<ControllerToolsbean> msgs = new ArrayList<ControllerToolsbean>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								ControllerToolsbean bean = new ControllerToolsbean();
								bean.toolId = PostUtils.getIntValueInJSON(jsonObject,"toolId");
								bean.toolName = PostUtils.getStringValueInJSON(jsonObject,"name");
								bean.toolDesc = PostUtils.getStringValueInJSON(jsonObject,"toolDesc");
								bean.number = PostUtils.getIntValueInJSON(jsonObject,"number");
								bean.isUsed = PostUtils.getIntValueInJSON(jsonObject,"isUsed");
								// Tool 7 is the news tool; its description becomes the title of
								// the news row on the tasks tab.
								if (bean.toolId == 7) {
									lastHealthTipTitle = bean.toolDesc;
								}
								msgs.add(bean);
							}
                            // ctList is replaced before TOOLSSUCCESS is posted, so the handler
                            // reads the new list.
                            ctList = msgs;
							
							handler.sendEmptyMessage(TOOLSSUCCESS);

						}else{
							handler.sendEmptyMessage(TOOLSFAIl);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
			}}.start();
    	}else{
    		handler.sendEmptyMessage(TOOLSFAIl);
			
		}
    }

    /**
     * Maps the server tool ids 1 and 3 to 7 to row keywords and click types. The user count
     * becomes the description and isUsed, as text, becomes itemPackBack, which inItToolsData
     * splits on; bean.id keeps the tool id for employtools.
     */
    private List<PressureControlItem> getToolsList( List<ControllerToolsbean> ctList2){
    	List<PressureControlItem> pclist = new ArrayList<PressureControlItem>();
    	if(ctList2.size() != 0){
    		for(int i=0;i<ctList2.size();i++){
    			PressureControlItem bean = new PressureControlItem();
    			switch (ctList2.get(i).toolId) {
					case 1:
						bean.itemKeyword = "险";
						bean.type = PressureControlItem.PressureControlItemType.Risk;
				        break;
					case 3:
						bean.itemKeyword = "动";
						bean.type = PressureControlItem.PressureControlItemType.Pedometer;
						break;
					case 4:
						bean.itemKeyword = "阅";
						bean.type = PressureControlItem.PressureControlItemType.Read;
						break;
					case 5:
						bean.itemKeyword = "提醒管理";
						bean.type = PressureControlItem.PressureControlItemType.ReminderList;
						break;
					case 6:
						bean.itemKeyword = "习惯管理";
						bean.type = PressureControlItem.PressureControlItemType.HabitList;
						break;
					case 7:
						bean.itemKeyword = "健康资讯";
						bean.type = PressureControlItem.PressureControlItemType.News;
						break;
					default:
						// unknown tools are skipped
						continue;
    			}
    			bean.itemContent = ctList2.get(i).toolDesc;
    			bean.itemTitle = ctList2.get(i).toolName;
    			bean.itemDesc = ctList2.get(i).number + "";
    			bean.itemPackBack = ctList2.get(i).isUsed + "";
    			bean.id = ctList2.get(i).toolId;
    			pclist.add(bean);
    		}
    	}
    	return pclist;
    }

    /**
     * Not logged in gives user id -1 here (habits use -2). Today's steps are looked up by the
     * "yyyy-MM-dd" date.
     */
    private int getPedometerData(){
    	int userid = -1;
    	if(KApplication.getSelf().isLogin()){
    		userid = KApplication.getSelf().getLoginInfo()._id;
    	}
    	Date date = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	String datetime = sdf.format(date);
    	return dManager.getPedometerByDate(userid,datetime).getSteps();
    }
}
