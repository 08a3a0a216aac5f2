/*
 * Shows two pull-to-refresh lists of community questions, newest and recommended, switched by a
 * radio group, and opens a detail screen when an item is tapped. Each online load runs on a
 * background thread that fetches a JSON page for whichever tab is checked and posts it to the
 * handler. The handler merges the page into that tab's LinkedList and updates the adapter and the
 * refresh labels. Pull-down restarts at page 1, and pull-up asks for the page after the last
 * item's page. Without network, the tab's list is read from the local database instead.
 */
package cn.caltania.hypertension.frame.tab;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.BrowserActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.community.CommunityDetailActivity;
import cn.caltania.hypertension.community.adapter.HypertensionChoicenessAdapter;
import cn.caltania.hypertension.community.adapter.HypertensionQAAdapter;
import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.community.util.CommunityUtil;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.freshview.PullToRefreshBase;
import cn.caltania.hypertension.frame.freshview.PullToRefreshListView;
import cn.caltania.hypertension.util.HealthUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "InflateParams", "HandlerLeak" })
public class CommunityActivity extends CommonActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, RadioGroup.OnCheckedChangeListener {
	private final static String TAG = "CommunityActivity";
	// Created in a field initializer, so it is bound to the thread that builds the activity, and
	// its callbacks may touch views. For each result it decides which tab it belongs to by reading
	// radioBtnOne at handling time, not at request time.
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// 203 is a successful fetch and 204 a failed one; myThread sets these codes. Every
			// branch closes both refresh indicators of the active list, so a pull gesture never
			// stays spinning.
			switch (msg.what) {
			// 解析成功
			case 203:
				vStub.setVisibility(View.GONE);
				JSONObject jr = (JSONObject) msg.obj;
				int errorCode = jr.optInt("errorCode");
				if(radioBtnOne.isChecked()){
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
					if (communityInfoList != null && !communityInfoList.isEmpty()) {
						// Records the first item (pull-down) or last item (pull-up) before the
						// merge. getshowInfo compares this with the same item after the merge to
						// tell whether anything new arrived.
						if (refreshstatus == 1) {// 下拉
							idFirst1 = communityInfoList.getFirst().getQuestionId();
							countFirst1 = communityInfoList.getFirst().getCommentCount();
						} else if (refreshstatus == 2) {
							idLast1 = communityInfoList.getLast().getQuestionId();
							countLast1 = communityInfoList.getLast().getCommentCount();
						}
					}
					// msg.arg1 is the refresh status the worker thread read when it sent the
					// result. The current page number and the list type (1 newest, 2 recommended)
					// are passed along with the list, whose result replaces the field.
					communityInfoList = communityUtil.parseCommunityInfos(
							getApplicationContext(), jr, communityInfoList,
							msg.arg1, pageNum, 1);
					if (communityInfoList != null && !communityInfoList.isEmpty()) {
						if (refreshstatus == 1) {// 下拉
							// For example, if a pull-down finds id 57 with 4 comments both before
							// and after the merge, idFirst1 equals idFirst2 and countFirst1 equals
							// countFirst2, so getshowInfo shows the no-update toast.
							idFirst2 = communityInfoList.getFirst().getQuestionId();
							countFirst2 = communityInfoList.getFirst().getCommentCount();
						} else if (refreshstatus == 2) {
							idLast2 = communityInfoList.getLast().getQuestionId();
							countLast2 = communityInfoList.getLast().getCommentCount();
						}
					}
					hypertensionQAAdapter.setList(communityInfoList);
					// The list is shown again only when it has content, which undoes the hidden
					// state set by initData for an empty offline cache.
					if (communityInfoList != null && !communityInfoList.isEmpty()) {
						tv_null_string.setVisibility(View.GONE);
						pullToRefreshListView.setVisibility(View.VISIBLE);
					}
					// The shared refresh time is recorded only when the JSON's errorCode is 0; a
					// missing errorCode also reads as 0 through optInt.
					if (errorCode == 0) {
						currentRefeshTime = sdf.format(new Date(System.currentTimeMillis()));
					}
					// getshowInfo reads refreshstatus, so the reset to 0 below must come after it,
					// or the toast check would never match.
					getshowInfo();// 显示暂无更新。。。。
					// 初始化
					refreshstatus = 0;
				}else{
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
					if (choicenessList != null && !choicenessList.isEmpty()) {
						if (refreshstatusTwo == 1) {// 下拉
							// The recommended tab writes the same first/last id and count fields
							// as the newest tab, so the values hold only for the most recent
							// refresh of either tab.
							idFirst1 = choicenessList.getFirst().getQuestionId();
							countFirst1 = choicenessList.getFirst().getCommentCount();
						} else if (refreshstatusTwo == 2) {
							idLast1 = choicenessList.getLast().getQuestionId();
							countLast1 = choicenessList.getLast().getCommentCount();
						}
					}
					choicenessList = communityUtil.parseCommunityInfos(
							getApplicationContext(), jr, choicenessList,
							msg.arg1, pageNumTwo, 2);
					if (choicenessList != null && !choicenessList.isEmpty()) {
						if (refreshstatusTwo == 1) {// 下拉
							idFirst2 = choicenessList.getFirst().getQuestionId();
							countFirst2 = choicenessList.getFirst().getCommentCount();
						} else if (refreshstatusTwo == 2) {
							idLast2 = choicenessList.getLast().getQuestionId();
							countLast2 = choicenessList.getLast().getCommentCount();
						}
					}
					hypertensionChoicenessAdapter.setList(choicenessList);
					if (choicenessList != null && !choicenessList.isEmpty()) {
						tv_null_string.setVisibility(View.GONE);
						pullToRefreshListViewTwo.setVisibility(View.VISIBLE);
					}
					if (errorCode == 0) {
						currentRefeshTimeTwo = sdf.format(new Date(System.currentTimeMillis()));
					}
					getshowInfo();// 显示暂无更新。。。。
					// 初始化
					refreshstatusTwo = 0;
				}
				setLastUpdateTime();
				closeProgressDialog();
				break;
			// 解析失败
			case 204:
				// A failed fetch leaves the list, its adapter and the refresh status as they were
				// and only closes the indicators and the loading stub.
				if(radioBtnOne.isChecked()){
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}else{
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
				}
				vStub.setVisibility(View.GONE);
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "数据加载失败，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				if(radioBtnOne.isChecked()){
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				}else{
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
				}
				break;
			}
		}
	};
	private HypertensionQAAdapter hypertensionQAAdapter;
	private HypertensionChoicenessAdapter hypertensionChoicenessAdapter;
	// 标题文本
	private TextView headTitle;
	private View head;
	// Items of the newest tab. It starts null, is replaced by initView, and afterwards holds
	// whatever the parser or the database returns.
	private LinkedList<CommunityInfo> communityInfoList = null;
	private ListView mListView, mListView2;
	private PullToRefreshListView pullToRefreshListView, pullToRefreshListViewTwo;
	private RadioGroup radioGroup;
	private RadioButton radioBtnOne,radioBtnTwo;
	private ImageView btnBack;
	private CommunityUtil communityUtil;
	// 用于格式化刷新时间
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// 加载提示
	private ViewStub vStub = null;
	/** 0未刷新，1下拉，2上拉 */
	private int refreshstatus = 0,refreshstatusTwo = 0;
	// Static, so the value is shared by every instance of this activity and can be read by other
	// classes.
	public static String currentRefeshTime,currentRefeshTimeTwo;//最后刷新的时间
	private LinkedList<CommunityInfo> choicenessList = null;
	// Page numbers start at 1. The id and count pairs hold values taken before (1) and after (2) a
	// merge. They are shared by both tabs and are overwritten on each refresh.
	private int pageNum = 1, pageNumTwo = 1,
			idFirst1 = 0, // 刷新第一次点击下拉加载前第一条数据的ID
			idFirst2 = 0, // 刷新第一次点击下拉加载后第一条数据的ID,每次刷新时进行更新
			idLast1 = 0, // 刷新第一次点击上拉加载前最后一条数据的ID
			idLast2 = 0, // 刷新第一次点击上拉加载后最后一条数据的ID,每次刷新时进行更新
			countFirst1 = 0,// 刷新第一次点击下拉加载前第一条数据的-评论数
			countFirst2 = 0,// 刷新第一次点击下拉加载后第一条数据的-评论数,每次刷新时进行更新
			countLast1 = 0, // 刷新第一次点击上拉加载前最后一条数据的-评论数
			countLast2 = 0; // 刷新第一次点击上拉加载后最后一条数据的-评论数,每次刷新时进行更新
	private ViewGroup viewGroup;
	// Static flag that is true only between onResume and onPause.
	public static boolean ifListHost = false;// 当前listview是否在首页
	private TextView tv_null_string;// 无对应数据
	private DBManager dbManager;// 数据库
	// Gates the toasts in getshowInfo, so results that arrive while the screen is paused show
	// none.
	private boolean isResume = false;//当前页面是否在前台

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_fragment_hypertension_qa);
		// Both lists are rebuilt again in initView, so each tab starts empty whichever branch runs
		// here.
		if (communityInfoList != null) {
			communityInfoList.clear();
			communityInfoList = new LinkedList<CommunityInfo>();
		}
		if (choicenessList != null) {
			choicenessList.clear();
			choicenessList = new LinkedList<CommunityInfo>();
		}
		refreshstatus = 0;
		refreshstatusTwo = 0;
		pageNum = 1;
		initView();
	}

	// Online, it starts a fetch for the checked tab and keeps its current page. Offline, it
	// replaces the tab's list with the cached page, resets that tab's refresh status and shows a
	// network error toast.
	private void initData() {
		if (NetUtils.getNetworkIsAvailable(this)) {
			myThread();
		} else {
			pullToRefreshListView.onPullDownRefreshComplete();
			pullToRefreshListView.onPullUpRefreshComplete();
			if(radioBtnOne.isChecked()){
				refreshstatus = 0;
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_newest_questions);
				// The last argument selects the list type: 1 for newest, 2 for recommended.
				communityInfoList = getDBManager(this).getCommuniyList(pageNum, 1);
				hypertensionQAAdapter.setList(communityInfoList);
				// This assumes getCommuniyList returns a non-null list. The empty-state text is
				// shown and the list hidden; the handler shows the list again once data arrives.
				if (communityInfoList.size() == 0 && communityInfoList.isEmpty()) {
					tv_null_string.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.GONE);
				}
			}else{
				refreshstatusTwo = 0;
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_editor_recommended);
				// Uses pageNumTwo, so the cached page follows the last page requested on this tab.
				choicenessList = getDBManager(this).getCommuniyList(pageNumTwo, 2);
				hypertensionChoicenessAdapter.setList(choicenessList);
				if (choicenessList.size() == 0 && choicenessList.isEmpty()) {
					tv_null_string.setVisibility(View.VISIBLE);
					pullToRefreshListViewTwo.setVisibility(View.GONE);
				}
			}
			Toast.makeText(getApplicationContext(), R.string.neterror,
					Toast.LENGTH_SHORT).show();
		}
	}

	// Creates the DBManager on first use and reuses it afterwards. It is synchronized so that
	// concurrent callers do not create two instances.
	private synchronized DBManager getDBManager(Context context){
		if(dbManager == null){
			dbManager = new DBManager(context);
		}
		return dbManager; 
	}
	
	/**
	 * 视图初始化
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		// The header is inflated on its own, and the back button and title are looked up inside it
		// rather than in the content view.
		head = LayoutInflater.from(this).inflate(R.layout.k_common_header, null);
		communityUtil = new CommunityUtil();
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_hypertension);
		radioBtnOne = (RadioButton) findViewById(R.id.btn_radio_newest_qa);
		radioBtnTwo = (RadioButton) findViewById(R.id.btn_radio_edit_choiceness);
		
		/** **********标题公共* ****************** */
		btnBack = (ImageView) head.findViewById(R.id.k_header_iv_return);
		headTitle = (TextView) head.findViewById(R.id.k_header_tv_title);
		headTitle.setText("问诊");
		// 无数据
		tv_null_string = (TextView) findViewById(R.id.tv_null_string);
		// 点击监听
		btnBack.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		/** 下拉刷新 */
		pullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.hypertension_listview);
		pullToRefreshListView.setOnRefreshListener(this);
		// 滑动到底部自动加载
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setScrollLoadEnabled(true);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(Color.rgb(255, 255, 255));
		// 加载提示
		vStub = (ViewStub) findViewById(R.id.k_hypertension_stub_load);
		// Both lists and adapters must exist before the radio button is checked below, because
		// that can start initData, which reads them.
		communityInfoList = new LinkedList<CommunityInfo>();
		hypertensionQAAdapter = new HypertensionQAAdapter(this);
		mListView.setAdapter(hypertensionQAAdapter);
		mListView.setOnItemClickListener(this);
		// 去掉间隔线
		mListView.setDivider(null);
		
		pullToRefreshListViewTwo = (PullToRefreshListView) this
				.findViewById(R.id.hypertension_listview_two);
		pullToRefreshListViewTwo.setOnRefreshListener(this);
		// 滑动到底部自动加载
		pullToRefreshListViewTwo.setPullLoadEnabled(true);
		pullToRefreshListViewTwo.setScrollLoadEnabled(true);
		mListView2 = pullToRefreshListViewTwo.getRefreshableView();
		mListView2.setCacheColorHint(Color.rgb(255, 255, 255));
		
		
		hypertensionChoicenessAdapter = new HypertensionChoicenessAdapter(this);
		choicenessList = new LinkedList<CommunityInfo>();
		mListView2.setAdapter(hypertensionChoicenessAdapter);
		mListView2.setOnItemClickListener(this);
		// 去掉间隔线
		mListView2.setDivider(null);
		// The group listener is registered earlier, so checking the first button here can reach
		// onCheckedChanged. That call shows list one and starts loading it.
		radioBtnOne.setChecked(true);
		radioBtnTwo.setChecked(false);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Switches on the group's current selection rather than checkedId. For either known button
		// it shows the matching list, hides the other, and loads data for the tab that is now
		// active. Any other id falls back to list one without loading.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.btn_radio_newest_qa:
			radioBtnOne.setChecked(true);
			radioBtnTwo.setChecked(false);
			pullToRefreshListViewTwo.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			initData();
			break;
		case R.id.btn_radio_edit_choiceness:
			radioBtnOne.setChecked(false);
			radioBtnTwo.setChecked(true);
			pullToRefreshListViewTwo.setVisibility(View.VISIBLE);
			pullToRefreshListView.setVisibility(View.GONE);
			initData();
			break;
		default:
			pullToRefreshListViewTwo.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			radioBtnOne.setChecked(true);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.k_header_iv_return:
			// The back icon starts TabHostActivity rather than finishing this activity.
			startActivity(new Intent(this, TabHostActivity.class));
			break;
		default:
			break;
		}
	}


	protected void goToAskDoctorHistory() {
		// The openid is read from shared preferences under the current user id turned into a
		// string. It is appended directly to the history URL passed to BrowserActivity along with
		// a title.
		String openid = SharedPreferencesUtil.getXYWYOpenId(this, "" + LoginUtil.getCurrentUserId());
		Intent i=new Intent(this,BrowserActivity.class);
		i.putExtra("brower_target_url", HealthUtil.history_url
				+ openid);
		i.putExtra("brower_target_title", "咨询历史");
		startActivity(i);
	}

	protected void goToAskDoctor() {
		String openid = SharedPreferencesUtil.getXYWYOpenId(this, "" + LoginUtil.getCurrentUserId());
		Intent i=new Intent(this,BrowserActivity.class);
		i.putExtra("brower_target_url", HealthUtil.bbs_url
				+ openid);
		i.putExtra("brower_target_title", "问医生");
		startActivity(i);
	}
	// Runs the network call off the main thread and hands the JSON object, or null, to the
	// handler. Both the URL and the status placed in arg1 depend on which radio button is checked
	// when each line runs.
	private void myThread() {
		new Thread() {
			@Override
			public void run() {
				JSONObject jr = null;
				try {
					if(radioBtnOne.isChecked()){
						jr = JsonUtil.getContent(communityUtil.obtainHypertensionNewListUrl(
								getApplicationContext(), pageNum, null));
					}else{
						jr = JsonUtil.getContent(communityUtil.obtainHypertensionChoicenesstUrl(
								getApplicationContext(), pageNumTwo, null));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.obj = jr;
				if(radioBtnOne.isChecked()){
					msg.arg1 = refreshstatus;
				}else{
					msg.arg1 = refreshstatusTwo;
				}
				if (NetUtils.isSuccessful(jr)) {
					msg.what = 203;
				} else {
					msg.what = 204;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 比较该刷新内容是否有变化
	 */
	private void getshowInfo() {
		// Because && binds tighter than ||, each test is true when the four id and count
		// conditions all hold, or when the list is null. A null list therefore always takes the
		// first branch, whatever the refresh status. The idFirst1 and idLast1 checks against 0
		// keep the toasts off until a real id has been recorded.
		if(isResume){
			if(radioBtnOne.isChecked()){
				if (refreshstatus == 1 && idFirst1 != 0 && idFirst1 == idFirst2
						&& countFirst1 == countFirst2
						|| communityInfoList == null) { // 下拉
					Toast.makeText(this, "暂无更新", Toast.LENGTH_LONG).show();
				} else if (refreshstatus == 2 && idLast1 != 0 && idLast1 == idLast2
						&& countLast1 == countLast2
						|| communityInfoList == null) { // 上拉
					Toast.makeText(this, "哎呀，别刷了，没有更多数据了！",
							Toast.LENGTH_LONG).show();
				}
			}else{
				if (refreshstatusTwo == 1 && idFirst1 != 0 && idFirst1 == idFirst2
						&& countFirst1 == countFirst2
						|| choicenessList == null) { // 下拉
					Toast.makeText(this, "暂无更新", Toast.LENGTH_LONG).show();
				} else if (refreshstatusTwo == 2 && idLast1 != 0 && idLast1 == idLast2
						&& countLast1 == countLast2
						|| choicenessList == null) { // 上拉
					Toast.makeText(this, "哎呀，别刷了，没有更多数据了！",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Returns an empty string for 0; any other time in milliseconds is formatted with the shared
	// yyyy-MM-dd HH:mm:ss pattern.
	private String formatDateTime(long mis) {
		if (0 == mis) {
			return "";
		}
		return sdf.format(new Date(mis));
	}

	/**
	 * 更新上次刷新时间
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		// The label goes only on the list of the checked tab, so each tab keeps its own last
		// update time.
		if(radioBtnOne.isChecked()){
			pullToRefreshListView.setLastUpdatedLabel(text);
		}else{
			pullToRefreshListViewTwo.setLastUpdatedLabel(text);
		}
	}

	private ProgressDialog progressDlg = null;

	// Clearing the field after dismissing it turns repeated calls into no-ops.
	@Override
	public void closeProgressDialog() {
		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * the callback when loading down
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With network, the tab goes back to page 1 with status 1 before the fetch. The handler
		// uses that status to take first-item snapshots and to run the no-update check. Offline,
		// it only resets the status and closes the indicators.
		if(radioBtnOne.isChecked()){
			if (NetUtils.getNetworkIsAvailable(CommunityActivity.this)) {
				pageNum = 1;
				refreshstatus = 1;
				myThread();
			} else {
				refreshstatus = 0;
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
		}else{
			if (NetUtils.getNetworkIsAvailable(CommunityActivity.this)) {
				pageNumTwo = 1;
				refreshstatusTwo = 1;
				myThread();
			} else {
				refreshstatusTwo = 0;
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
			}
		}
	}

	/**
	 * 上拉加载下一页：页码取当前最后一条数据所在页码加一
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(radioBtnOne.isChecked()){
			refreshstatus = 2;
			// This reads the page number stored on the last loaded item. An empty list has no
			// page to read, so the load is skipped. For example, if the last
			// item is from page 3, page 4 is requested.
			if (communityInfoList == null || communityInfoList.isEmpty()) {
				refreshstatus = 0;
				pullToRefreshListView.onPullUpRefreshComplete();
				return;
			}
			// The page is read from the last item even when offline, but it is increased only when
			// a fetch is about to start.
			pageNum = communityInfoList.getLast().getPageNum();
			if (NetUtils.getNetworkIsAvailable(CommunityActivity.this)) {
				// 执行网络解析
				pageNum = pageNum + 1;
				myThread();
			} else {
				refreshstatus = 0;
				// 关闭刷新
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
		}else{
			refreshstatusTwo = 2;
			if (choicenessList == null || choicenessList.isEmpty()) {
				refreshstatusTwo = 0;
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
				return;
			}
			pageNumTwo = choicenessList.getLast().getPageNum();
			if (NetUtils.getNetworkIsAvailable(CommunityActivity.this)) {
				// 执行网络解析
				pageNumTwo = pageNumTwo + 1;
				myThread();
			} else {
				refreshstatusTwo = 0;
				// 关闭刷新
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int positioin,
			long id) {
		// The position indexes straight into the active tab's list. The chosen item is serialized
		// into a bundle under communityinfo, and the bundle is passed to CommunityDetailActivity.
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_all_question_open_times);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(radioBtnOne.isChecked()){
	        bundle.putSerializable("communityinfo", (CommunityInfo)communityInfoList.get(positioin));
		}else{
	        bundle.putSerializable("communityinfo", (CommunityInfo)choicenessList.get(positioin));
		}
        intent.setClass(CommunityActivity.this, CommunityDetailActivity.class);
        intent.putExtra("typertensionqafragment", bundle);
        startActivity(intent);
	}

	@Override
	protected void onResume() {
		// isResume is set before initData, so toasts from this load can appear. Data for the
		// checked tab is reloaded on every resume, not only the first.
		super.onResume();
		isResume = true;
		ifListHost = true;
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears both flags so that results arriving later show no toasts.
		isResume =false;
		ifListHost = false;
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key, the base class's double-press exit handler runs and super.onKeyDown is
		// skipped, so the default back handling there does not take place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.ExitByDoubleClickBackKey();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
