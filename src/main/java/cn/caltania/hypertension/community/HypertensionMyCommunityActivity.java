/*
 * Shows two paged lists of the signed-in user's community posts, one per radio tab (questions and
 * answers), each inside its own pull-to-refresh list. initData picks the source: with no network
 * it reads a page from the local database, otherwise it calls myThread, which fetches the checked
 * tab's page on a worker thread and posts the JSON to the handler. The handler merges the parsed
 * page into that tab's LinkedList, swaps between the real adapter and a one-row no-data adapter,
 * and updates the last-updated label. Pull-down resets a tab to page 1 with status 1, pull-up
 * continues from the last item's stored page with status 2, and status 0 is the first load.
 */
package cn.caltania.hypertension.community;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.community.adapter.CommonCommunityAdapter;
import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.community.util.CommunityUtil;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.frame.freshview.PullToRefreshBase;
import cn.caltania.hypertension.frame.freshview.PullToRefreshListView;
import cn.caltania.hypertension.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Covers the pattern-built SimpleDateFormat and the anonymous Handler subclass below.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class HypertensionMyCommunityActivity extends CommonActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, PullToRefreshBase.OnRefreshListener<ListView>,
		AdapterView.OnItemClickListener {
	protected static final String TAG = "HypertensionMyCommunityActivity";
	private ImageView btnBack;
	private ImageView btnQA;
	private ImageView btnMyCommunity;
	private TextView tvHeadTitle;

	private RadioGroup radioGroup;

	private PullToRefreshListView pullToRefreshListView;
	private PullToRefreshListView pullToRefreshListViewTwo;

	private ListView mListView;
	private ListView mListView2;

	private CommonCommunityAdapter commonCommunityAdapter;
	private CommonCommunityAdapter commonCommunityAdapter2;

	private CommunityUtil communityUtil;

	// Items for the questions tab; initData and the handler replace it with whatever the database
	// or parseCommunityInfos returns, so it can be null after creation and the code checks for
	// that.
	private LinkedList<CommunityInfo> commonUserQuestionInfos = null;
	private LinkedList<CommunityInfo> commonUserAnswerInfos = null;

	// Shown instead of the real adapter when a tab has nothing to list; type 0 inflates the ask
	// no-data layout, any positive type the answer one.
	private NoDataAdapter noDataAdapter1 = new NoDataAdapter(0);
	private NoDataAdapter noDataAdapter2 = new NoDataAdapter(1);

	private RadioButton radioBtnOne;
	private RadioButton radioBtnTwo;

	// Page requested next for each tab: pull-down resets it to 1, and pull-up sets it to the last
	// item's page plus one.
	private int pageNum = 1;
	private int pageNumTwo = 1;

	private LinearLayout ll;

	private ViewStub vStub = null;

	// Edge-item snapshots for getshowInfo: the …1 fields hold the first or last item's id and
	// comment count before a response is merged, the …2 fields the same item after it. Both tabs
	// write these same fields.
	private int idFirst1 = 0;
	private int idFirst2 = 0;
	private int idLast1 = 0;
	private int idLast2 = 0;
	private int countFirst1 = 0;
	private int countFirst2 = 0;
	private int countLast1;
	private int countLast2 = 0;

	private Drawable oldDiver;

	// Every use here runs on the main thread, through the handler or UI callbacks.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// Set only when a response arrives with errorCode 0.
	private String currentRefeshTime = null;
	private String currentRefeshTimeTwo = null;

	private DBManager dbManager;

	// 2表示底部加载更多，1表示刷新
	private int refreshstatus = 0;
	// Same meanings as refreshstatus, for the answers tab; 0 is the first load.
	private int refreshstatusTwo = 0;

	// Created during activity construction on the main thread, so the list and adapter updates
	// below run on the UI thread even though myThread sends from a worker.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 203 means NetUtils.isSuccessful accepted the response; msg.arg1 carries the refresh
			// status captured when the request thread finished, and msg.arg2 the tab (1 for my
			// questions) that the request was made for.
			case 203:
				vStub.setVisibility(View.GONE);
				JSONObject jsonObject = (JSONObject) msg.obj;
				int code = jsonObject.optInt("errorCode");
				if (msg.arg2 == 1) {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
					// The edge item is captured before parsing so getshowInfo can compare it with
					// the edge after the merge; status 1 looks at the head, status 2 at the tail,
					// and status 0 records nothing.
					if (commonUserQuestionInfos != null && !commonUserQuestionInfos.isEmpty()) {
						if (refreshstatus == 1) {
							idFirst1 = commonUserQuestionInfos.getFirst().getQuestionId();
							countFirst1 = commonUserQuestionInfos.getFirst().getCommentCount();
						} else if (refreshstatus == 2) {
							idLast1 = commonUserQuestionInfos.getLast().getQuestionId();
							countLast1 = commonUserQuestionInfos.getLast().getCommentCount();
						}
					}
					// parseCommunityInfos gets the current list, the status carried in msg.arg1
					// and the page number, and returns the list to show; the result may be null,
					// which the later checks and getshowInfo handle.
					commonUserQuestionInfos = communityUtil.parseCommunityInfos(getApplicationContext(), jsonObject,
							commonUserQuestionInfos, msg.arg1, pageNum, 3);
					if (commonUserQuestionInfos != null && !commonUserQuestionInfos.isEmpty()) {
						if (refreshstatus == 1) {
							if (commonUserQuestionInfos != null && !commonUserQuestionInfos.isEmpty()) {
								idFirst2 = commonUserQuestionInfos.getFirst().getQuestionId();
								countFirst2 = commonUserQuestionInfos.getFirst().getCommentCount();
							}
						} else if (refreshstatus == 2) {
							idLast2 = commonUserQuestionInfos.getLast().getQuestionId();
							countLast2 = commonUserQuestionInfos.getLast().getCommentCount();
						}
					}
					commonCommunityAdapter.setList(commonUserQuestionInfos);
					// Other error codes still reach this branch, because isSuccessful already
					// accepted the response; they just leave the refresh time unchanged.
					if (code == 0) {
						currentRefeshTime = sdf.format(new Date(System.currentTimeMillis()));
					}
					// The real adapter is set again because an earlier empty result may have left
					// the no-data adapter installed.
					if (commonUserQuestionInfos != null && !commonUserQuestionInfos.isEmpty()) {
						mListView.setAdapter(commonCommunityAdapter);
						commonCommunityAdapter.setList(commonUserQuestionInfos);
						// A first load scrolls to the top; a load-more scrolls to lastPosOne, the
						// former last item, so with 20 items before the new page the view stays at
						// index 19.
						if (refreshstatus == 0 && commonUserQuestionInfos != null
								&& !commonUserQuestionInfos.isEmpty()) {
							mListView.setSelection(0);
						}
						if (lastPosOne != 0 && refreshstatus == 2) {
							mListView.setSelection(lastPosOne);
						}
						mListView.setDivider(null);
					} else {
						// An empty or null list shows the single no-data row.
						mListView.setAdapter(noDataAdapter1);
						mListView.setDivider(null);
					}
				} else {
					// Same steps for the answers tab, using refreshstatusTwo, pageNumTwo and 4.
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
					if (commonUserAnswerInfos != null && !commonUserAnswerInfos.isEmpty()) {
						if (refreshstatusTwo == 1) {
							idFirst1 = commonUserAnswerInfos.getFirst().getQuestionId();
							countFirst1 = commonUserAnswerInfos.getFirst().getCommentCount();
						} else if (refreshstatusTwo == 2) {
							idLast1 = commonUserAnswerInfos.getLast().getQuestionId();
							countLast1 = commonUserAnswerInfos.getLast().getCommentCount();
						}
					}
					commonUserAnswerInfos = communityUtil.parseCommunityInfos(getApplicationContext(), jsonObject,
							commonUserAnswerInfos, msg.arg1, pageNumTwo, 4);
					if (commonUserAnswerInfos != null && !commonUserAnswerInfos.isEmpty()) {
						if (refreshstatusTwo == 1) {
							idFirst2 = commonUserAnswerInfos.getFirst().getQuestionId();
							countFirst2 = commonUserAnswerInfos.getFirst().getCommentCount();
						} else if (refreshstatusTwo == 2) {
							idLast2 = commonUserAnswerInfos.getLast().getQuestionId();
							countLast2 = commonUserAnswerInfos.getLast().getCommentCount();
						}
					}
					commonCommunityAdapter2.setList(commonUserAnswerInfos);
					if (code == 0) {
						currentRefeshTimeTwo = sdf.format(new Date(System.currentTimeMillis()));
					}
					if (commonUserAnswerInfos != null & !commonUserAnswerInfos.isEmpty()) {
						mListView2.setAdapter(commonCommunityAdapter2);
						commonCommunityAdapter2.setList(commonUserAnswerInfos);
						if (refreshstatusTwo == 0 && commonUserAnswerInfos != null
								&& !commonUserAnswerInfos.isEmpty()) {
							mListView2.setSelection(0);
						}
						if (lastPosTwo != 0 && refreshstatusTwo == 2) {
							mListView2.setSelection(lastPosTwo);
						}
						mListView2.setDivider(null);
					} else {
						mListView2.setAdapter(noDataAdapter2);
						mListView2.setDivider(null);
					}
				}
				// getshowInfo must run after both snapshots above are taken, since it compares
				// them.
				getshowInfo();
				setLastUpdateTime();
				closeProgressDialog();
				break;
			// Failure leaves both lists as they were; only the tab's indicators, the loading stub
			// and the progress dialog are closed before the toast.
			case 204:
				if (msg.arg2 == 1) {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				} else {
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
				}
				vStub.setVisibility(View.GONE);
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "数据加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				break;
			// Any other code ends the indicators of whichever tab is checked at this moment.
			default:
				if (radioBtnOne.isChecked()) {
					pullToRefreshListView.onPullDownRefreshComplete();
					pullToRefreshListView.onPullUpRefreshComplete();
				} else {
					pullToRefreshListViewTwo.onPullDownRefreshComplete();
					pullToRefreshListViewTwo.onPullUpRefreshComplete();
				}
				break;
			}
		}
	};
	// Set by onPullUpToRefresh to the last index before a load-more, read by the handler to
	// restore the scroll position.
	private int lastPosOne = 0;
	private int lastPosTwo = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must create the lists, adapters and views before initData reads the radio state
		// and fills them.
		setContentView(R.layout.k_fragment_hypertension_qa);
		refreshstatus = 0;
		refreshstatusTwo = 0;
		initView();
		initData();
	}

	private void initView() {
		communityUtil = new CommunityUtil();
		commonUserQuestionInfos = new LinkedList<CommunityInfo>();
		commonUserAnswerInfos = new LinkedList<CommunityInfo>();
		// The two adapters differ only by this flag; each stays bound to its own list and data.
		commonCommunityAdapter = new CommonCommunityAdapter(this, false);
		commonCommunityAdapter2 = new CommonCommunityAdapter(this, true);

		ll = (LinearLayout) findViewById(R.id.k_hypertension_title);
		ll.setVisibility(View.VISIBLE);
		tvHeadTitle = (TextView) findViewById(R.id.tv_hypertension_qa);
		tvHeadTitle.setText(getResources().getString(R.string.k_community_common_title));
		radioGroup = (RadioGroup) findViewById(R.id.radio_group_hypertension);
		radioBtnOne = (RadioButton) findViewById(R.id.btn_radio_newest_qa);
		radioBtnTwo = (RadioButton) findViewById(R.id.btn_radio_edit_choiceness);
		radioBtnOne.setText(getResources().getString(R.string.k_community_common_que));
		radioBtnTwo.setText(getResources().getString(R.string.k_community_common_anwse));
		btnBack = (ImageView) findViewById(R.id.k_btn_back_hypertension_ad);
		btnBack.setImageResource(R.drawable.k_header_btn_return);
		btnMyCommunity = (ImageView) findViewById(R.id.k_btn_my_community);
		btnQA = (ImageView) findViewById(R.id.k_btn_hypertension_community);
		btnQA.setImageResource(R.drawable.k_host_controllerblood_plus);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.hypertension_listview);
		pullToRefreshListViewTwo = (PullToRefreshListView) findViewById(R.id.hypertension_listview_two);
		btnMyCommunity.setVisibility(View.INVISIBLE);
		mListView = pullToRefreshListView.getRefreshableView();
		mListView2 = pullToRefreshListViewTwo.getRefreshableView();
		oldDiver = mListView.getDivider();
		mListView.setCacheColorHint(Color.rgb(255, 255, 255));
		mListView2.setCacheColorHint(Color.rgb(255, 255, 255));
		vStub = (ViewStub) findViewById(R.id.k_hypertension_stub_load);

		// Both lists report to this activity; the refresh callbacks decide which tab to load from
		// the checked radio button, not from refreshView.
		pullToRefreshListViewTwo.setOnRefreshListener(this);
		pullToRefreshListViewTwo.setPullLoadEnabled(true);
		pullToRefreshListViewTwo.setScrollLoadEnabled(true);

		btnBack.setOnClickListener(this);
		btnQA.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setPullLoadEnabled(true);
		pullToRefreshListView.setScrollLoadEnabled(true);
		mListView.setAdapter(commonCommunityAdapter);
		mListView2.setAdapter(commonCommunityAdapter2);

		mListView.setOnItemClickListener(this);
		mListView2.setOnItemClickListener(this);

		refreshstatus = 0;
		refreshstatusTwo = 0;
	}

	// Offline, the tab's current page comes from the database and a network-error toast follows;
	// online, a logged-in user is required before myThread runs. The progress dialog opened here
	// is closed on every path except the online one, where the handler closes it.
	private void initData() {
		showProgress("数据加载中……");
		if (!NetUtils.getNetworkIsAvailable(getApplicationContext())) {
			if (radioBtnOne.isChecked()) {
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_my_questions);
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				// getDBManager creates the manager on first use and reuses it afterwards.
				commonUserQuestionInfos = getDBManager(getApplicationContext()).getCommuniyList(pageNum, 3);
				if (commonUserQuestionInfos != null && !commonUserQuestionInfos.isEmpty()) {
					mListView.setAdapter(commonCommunityAdapter);
					commonCommunityAdapter.setList(commonUserQuestionInfos);
					mListView.setDivider(null);
				} else {
					mListView.setAdapter(noDataAdapter1);
					mListView.setDivider(null);
				}
			} else {
				analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_my_answers);

				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
				commonUserAnswerInfos = getDBManager(getApplicationContext()).getCommuniyList(pageNumTwo, 4);
				if (commonUserAnswerInfos != null & !commonUserAnswerInfos.isEmpty()) {
					mListView2.setAdapter(commonCommunityAdapter2);
					commonCommunityAdapter2.setList(commonUserAnswerInfos);
					mListView2.setDivider(null);
				} else {
					mListView2.setAdapter(noDataAdapter2);
					mListView2.setDivider(null);
				}
			}
			closeProgressDialog();
			Toast.makeText(this, R.string.neterror, Toast.LENGTH_SHORT).show();
		} else {
			if (!ifUserLogin()) {
				showToast("请登录");
				closeProgressDialog();
				return;
			}
			myThread();
		}
	}

	// Loads one page for the tab that is checked when the request starts, then hands the JSON to
	// the handler. A thrown exception leaves the JSON null, which isSuccessful is given and the
	// result is reported as 204.
	private void myThread() {
		// Read on the UI thread before the thread starts, so switching tabs during the request
		// changes neither the URL nor the tab the result is written to.
		final boolean one = radioBtnOne.isChecked();
		Thread thread = new Thread() {
			@Override
			public void run() {
				JSONObject jsonObject = null;
				try {
					final String url = one ? communityUtil.obtainMyQuestionListUrl(
							getApplicationContext(), pageNum, null) : communityUtil.obtainMyAnwserListUrl(
							getApplicationContext(), pageNumTwo, null);
					jsonObject = NetUtils.getContent(url);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Message msg = Message.obtain();
				msg.obj = jsonObject;
				// The status is read here, when the request finishes, for the tab it was made for.
				if (one) {
					msg.arg1 = refreshstatus;
				} else {
					msg.arg1 = refreshstatusTwo;
				}
				msg.arg2 = one ? 1 : 0;
				// isSuccessful alone decides between the 203 and 204 paths, so a null JSON from a
				// failed request ends as 204.
				if (NetUtils.isSuccessful(jsonObject)) {
					msg.what = 203;
				} else {
					msg.what = 204;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; the plus button opens PostOneMsgActivity only when a token
		// exists.
		switch (v.getId()) {
		case R.id.k_btn_back_hypertension_ad:
			this.finish();
			break;
		case R.id.k_btn_hypertension_community:
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_new_question);
			if (getToken() != null) {
				startActivity(new Intent(this, PostOneMsgActivity.class));
			} else {
				Toast.makeText(this, "您还没有登录呢，请先登录！", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each switch shows the chosen list and reloads it through initData with that tab's stored
		// page number and status.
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
			// No known id: show the questions list and check radioBtnOne, which fires this
			// listener again and then takes the first case.
			pullToRefreshListViewTwo.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			radioBtnOne.setChecked(true);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down resets the tab to page 1 with status 1 before myThread reads them; offline it
		// only ends the indicators, with no database fallback.
		if (radioBtnOne.isChecked()) {
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				if (KApplication.getSharedApplication().isLogin()) {
					pageNum = 1;
					refreshstatus = 1;
					showProgress("数据加载中……");
					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
			}
		} else {
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				if (KApplication.getSharedApplication().isLogin()) {
					pageNumTwo = 1;
					refreshstatusTwo = 1;
					showProgress("数据加载中……");
					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
			}
		}
	}

	// Load more resumes from the page stored in the current last item and asks for the next one.
	// An empty list has no page to continue from, so nothing is loaded for it.
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		showProgress("数据加载中……");
		if (radioBtnOne.isChecked()) {
			if (commonUserQuestionInfos.isEmpty()) {
				pullToRefreshListView.onPullUpRefreshComplete();
				closeProgressDialog();
				return;
			}
			// Example: with 20 items whose last one holds page 2, lastPosOne becomes 19 and, once
			// the checks pass, page 3 is requested.
			lastPosOne = commonUserQuestionInfos.size() - 1;
			refreshstatus = 2;
			pageNum = commonUserQuestionInfos.getLast().getPageNum();
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				if (KApplication.getSharedApplication().isLogin()) {
					// The increment happens only after the network and login checks pass;
					// otherwise pageNum keeps the last item's page.
					pageNum++;
					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {
				pullToRefreshListView.onPullDownRefreshComplete();
				pullToRefreshListView.onPullUpRefreshComplete();
				closeProgressDialog();
			}
		} else {
			// Same load-more steps for the answers tab, using pageNumTwo and lastPosTwo.
			if (commonUserAnswerInfos.isEmpty()) {
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
				closeProgressDialog();
				return;
			}
			lastPosTwo = commonUserAnswerInfos.size() - 1;
			refreshstatusTwo = 2;
			pageNumTwo = commonUserAnswerInfos.getLast().getPageNum();
			if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
				if (KApplication.getSharedApplication().isLogin()) {
					pageNumTwo++;
					myThread();
				} else {
					showToast("请登录");
					closeProgressDialog();
				}
			} else {
				pullToRefreshListViewTwo.onPullDownRefreshComplete();
				pullToRefreshListViewTwo.onPullUpRefreshComplete();
				closeProgressDialog();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_all_question_open_times);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (radioBtnOne.isChecked()) {
			if (commonUserQuestionInfos == null || commonUserQuestionInfos.isEmpty())
				return;
			// The item is wrapped in a Bundle under one key, and the Bundle is put on the intent
			// under another, which CommunityDetailActivity reads.
			bundle.putSerializable("communityinfo", commonUserQuestionInfos.get(position));
			intent.putExtra("typertensionqafragment", bundle);
		} else {
			if (commonUserAnswerInfos == null || commonUserAnswerInfos.isEmpty())
				return;

			bundle.putSerializable("communityinfo", commonUserAnswerInfos.get(position));
			intent.putExtra("typertensionqafragment", bundle);
		}
		intent.setClass(this, CommunityDetailActivity.class);
		startActivity(intent);
	}

	// Labels whichever tab is checked when the response is handled, with the current time.
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		if (radioBtnOne.isChecked()) {
			pullToRefreshListView.setLastUpdatedLabel(text);
		} else {
			pullToRefreshListViewTwo.setLastUpdatedLabel(text);
		}
	}

	// Synchronized lazy creation, so one DBManager serves the activity for its whole life.
	private synchronized DBManager getDBManager(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	// Zero gives an empty string; the only caller passes the current time, so a formatted date is
	// returned.
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return sdf.format(new Date(time));
	}

	// Tells the user when a refresh or load-more brought nothing new
	private void getshowInfo() {
		// Example: a pull-down where the head item is id 57 with 3 comments both before and after
		// the merge shows "暂无更新". The idFirst1 != 0 test skips the case where no snapshot was
		// taken yet, and a null list shows the same toast.
		if (radioBtnOne.isChecked()) {
			if ((refreshstatus == 1 && idFirst1 != 0 && idFirst1 == idFirst2 && countFirst1 == countFirst2)
					|| commonUserQuestionInfos == null) {
				Toast.makeText(context, "暂无更新", Toast.LENGTH_LONG).show();
				return;
			}
			// A load-more whose tail item keeps the same id and comment count brought no new page,
			// so the no-more-data toast is shown.
			if (refreshstatus == 2 && idLast1 != 0 && idLast1 == idLast2 && countLast1 == countLast2) {
				Toast.makeText(context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_LONG).show();
			}
		} else {
			if ((refreshstatusTwo == 1 && idFirst1 != 0 && idFirst1 == idFirst2 && countFirst1 == countFirst2)
					|| commonUserAnswerInfos == null) {
				Toast.makeText(context, "暂无更新", Toast.LENGTH_LONG).show();
				return;
			}
			if (refreshstatusTwo == 2 && idLast1 != 0 && idLast1 == idLast2 && countLast1 == countLast2) {
				Toast.makeText(context, "哎呀，别刷了，没有更多数据了！", Toast.LENGTH_LONG).show();
			}
		}
	}

	// Always reports exactly one row and inflates its layout anew on each getView, ignoring
	// convertView; getItem is null and the id 0, so item clicks carry no data.
	private class NoDataAdapter extends BaseAdapter {
		private int type;

		public NoDataAdapter(int t) {
			type = t;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return type > 0 ? View.inflate(getApplicationContext(), R.layout.k_fragment_hypertension_answer_item_nodata, null)
					: View.inflate(getApplicationContext(), R.layout.k_fragment_hypertension_ask_item_nodata, null);
		}

	}
	// Reports resume and pause to the analyser in step with the activity lifecycle.
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
