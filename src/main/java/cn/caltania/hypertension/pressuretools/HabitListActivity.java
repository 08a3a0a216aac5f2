/*
 * Shows the habit list with swipe-to-delete rows, and sends taps to the detail, add and
 * recommendation screens. Every onResume reloads the data. With a connection it shows a progress
 * dialog and passes getpreferenceUrl and the handler to DetialHabitUtil; without one it posts
 * ADDNONETWORK, so the rows are read from DBManager for userId. The handler runs on the main
 * thread, closes the progress dialog and then rebinds the list, shows a toast or completes a
 * delete. A delete runs from the swipe menu to a confirm dialog, then a background request, then
 * the handler, and deleteBean carries the chosen row between those steps.
 */
package cn.caltania.hypertension.pressuretools;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.score.HealthScoreActivity;
import cn.caltania.hypertension.util.DetialHabitUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.ViewUtils;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class HabitListActivity extends CommonActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		SwipeMenuListView.OnMenuItemClickListener {
	private ImageView imageView_back, imageView_addremind;
	private SwipeMenuListView swipelist_habit_list;
	private List<HabitdetialBean> Habitlist = null;
	private String getpreferenceUrl = "";
	/**
	 * Rows behind the list view. Positions from item taps and the swipe menu index into this list,
	 * so it must stay the same object the adapter was last given.
	 */
	private List<HabitdetialBean> allpreList = null;
	private TextView text_empty_content;
	private DBManager dbManager = null;
	private SwipeAdapter adapter = null;
	/**
	 * Message codes exchanged between the worker thread or DetialHabitUtil and the handler below.
	 */
	private static final int DELETESUCCESS = 3;
	private static final int DELETEFAIL = 4;
	private static final int NONETWORK = 5;
	private static final int ADDNONETWORK = 6;
	private static final int LOADSUCCESS = 101;
	private static final int LOADFAIL = 102;
	private AlertDialog deleteDialog;
	private static final String TAG = "HabitListActivity";
	/**
	 * Stays -1 unless a logged-in user is found when the offline branch reads local rows.
	 */
	private int userId = -1;
	private String deleteHabitUrl = "";
	/**
	 * Set by onMenuItemClick and read later by deleteHabit and the DELETESUCCESS branch, so only
	 * one pending delete is tracked at a time.
	 */
	private HabitdetialBean deleteBean = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message code, so any progress dialog opened by getDatafromServer or
			// deleteHabit is dismissed whatever the outcome.
			closeProgressDialog();
			switch (msg.what) {
			case ADDNONETWORK:
				if (ifUserLogin()) {
					LoginUser loginUser = KApplication.getSelf().getLoginInfo();
					userId = loginUser._id;
				}
				// With no login userId keeps -1, and the query is made with that value.
				allpreList = dbManager.queryHabit(userId);
				// An adapter that already exists is given the list just queried, so an offline
				// refresh after an earlier load shows the current rows.
				if (adapter == null) {
					adapter = new SwipeAdapter(allpreList);
					swipelist_habit_list.setAdapter(adapter);
				} else {
					adapter.setList(allpreList);
					adapter.notifyDataSetChanged();
				}
				break;
			case NONETWORK:
				showToast("没有连接网络，请设置网络");
				break;
			case DELETESUCCESS:
				showToast("删除成功");
				// Rows leave the list and the local database only after the server has returned
				// errorCode 0. The notify redraws the adapter, which shares this list object.
				allpreList.remove(deleteBean);
				dbManager.deleteHabit(deleteBean);
				adapter.notifyDataSetChanged();
				break;
			case DELETEFAIL:
				showToast("删除失败");
				break;
			case LOADSUCCESS:
				// Rebinds allpreList, which getDatafromServer replaced with DetialHabitUtil's
				// return value.
				getDataFromSql();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_habitlist_activity);
		initview();
		setMenu();
	}

	private void initview() {
		// Each URL template is filled with the server address, and then the token is appended as
		// raw text. A null token appends nothing.
		String serverUrl = NetUtils.getServerUrl(context);
		String userToken = getToken();
		getpreferenceUrl = String.format(
				getResources().getString(R.string.get_preferencehabit_list_url),
				serverUrl);
		deleteHabitUrl = String.format(
				getResources().getString(R.string.delete_habit_url), serverUrl);
		getpreferenceUrl += userToken == null ? "" : userToken;
		deleteHabitUrl += userToken == null ? "" : userToken;
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_addremind = (ImageView) findViewById(R.id.imageView_addremind);
		text_empty_content = (TextView) findViewById(R.id.text_empty_content);
		imageView_back.setOnClickListener(this);
		imageView_addremind.setOnClickListener(this);
		swipelist_habit_list = (SwipeMenuListView) findViewById(R.id.swipelist_habit_list);
		swipelist_habit_list.setOnItemClickListener(this);
		swipelist_habit_list.setEmptyView(text_empty_content);
		// Starts as an empty list, so the add button's size check and the delete code have a
		// non-null list before any load finishes.
		allpreList = new ArrayList<HabitdetialBean>();
		dbManager = new DBManager(this);
	}

	private void setMenu() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						HabitListActivity.this);
				// set item background
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setIcon(R.drawable.k_btn_delete);
				// set item width
				deleteItem.setWidth(ViewUtils.dip2px(getApplicationContext(), 100));
				// set item title
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		// set creator
		swipelist_habit_list.setMenuCreator(creator);
		swipelist_habit_list.setOnMenuItemClickListener(this);
	}

	/**
	 * 用当前数据刷新列表
	 */
	private void getDataFromSql() {
		// The first call creates and attaches the adapter. Later calls only swap its list
		// reference and notify, so the view keeps the same adapter.
		if (adapter == null) {
			adapter = new SwipeAdapter(allpreList);
			swipelist_habit_list.setAdapter(adapter);
		} else {
			adapter.setList(allpreList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		// Reloads on every resume, so data changed on other screens appears when the user comes
		// back.
		getDatafromServer();
	}

	/**
	 * 从服务器获取习惯列表
	 */
	private void getDatafromServer() {
		if (NetUtils.isConnect(context)) {
			showProgress("正在加载…");
			// Replaces allpreList with the returned list. The adapter still shows the old list
			// until getDataFromSql is called.
			allpreList = DetialHabitUtil.getDatafromServer(getpreferenceUrl,
					handler);
		} else {
			handler.sendEmptyMessage(ADDNONETWORK);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			// A static flag owned by HealthScoreActivity. When it is 1, back opens that screen and
			// resets the flag to 0 instead of doing a normal back.
			if (HealthScoreActivity.habbitListReturn == 1) {
				startActivity(new Intent(HabitListActivity.this,
						HealthScoreActivity.class));
				HealthScoreActivity.habbitListReturn = 0;
			} else {
				onBackPressed();
			}
			break;
		case R.id.imageView_addremind:
			if (!ifUserLogin()) {
				Toast.makeText(this, "请先登录后再添加习惯", Toast.LENGTH_SHORT).show();
				return;
			}
			// Users who already have habits go to AddHabitActivity, and users with none go to
			// RecommendHabitActivity. Both get this class name as the return page, and this screen
			// then finishes.
			if(allpreList!=null&&allpreList.size()>0){
				Intent intent = new Intent(this, AddHabitActivity.class);
				intent.putExtra("from_page_qualified_class_name",
						HabitListActivity.class.getName());
				startActivity(intent);
				finish();
			}else{
				Intent intent2 = new Intent(HabitListActivity.this, RecommendHabitActivity.class);
					intent2.putExtra("from_page_qualified_class_name",
							HabitListActivity.class.getName());
				startActivity(intent2);
				finish();
			}
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HABIT_ADD);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.swipelist_habit_list:
			Intent intent = new Intent(this, HabitDetailsActivity.class);
			Bundle bundle = new Bundle();
			// Only the habit id is passed, so HabitDetailsActivity must look up the record itself.
			bundle.putInt("habitBeanId", allpreList.get(position).getId());
			bundle.putString("from_page_qualified_class_name",
					HabitListActivity.class.getName());
			intent.putExtras(bundle);
			startActivity(intent);
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HABIT_OPEN);
			finish();
			break;
		}
	}

	class SwipeAdapter extends BaseAdapter {
		private List<HabitdetialBean> list = null;

		public SwipeAdapter(List<HabitdetialBean> list) {
			// Stores the caller's list reference, not a copy, so changes the activity makes to
			// that list appear after notifyDataSetChanged.
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		public void setList(List<HabitdetialBean> list) {
			this.list = list;
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the id, so ids change after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated only when no recycled view is offered, and the ViewHolder in the
			// tag avoids repeating findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(HabitListActivity.this)
						.inflate(R.layout.k_habit_list_item, null);
				holder.imageView_habit_state = (ImageView) convertView
						.findViewById(R.id.imageView_habit_state);
				holder.text_habit_addtime = (TextView) convertView
						.findViewById(R.id.text_habit_addtime);
				holder.text_habitlist_signcount = (TextView) convertView
						.findViewById(R.id.text_habitlist_signcount);
				holder.text_habitlist_type = (TextView) convertView
						.findViewById(R.id.text_habitlist_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text_habitlist_type.setText(list.get(position).getSignName()
					.toString());
			holder.text_habit_addtime.setText(list.get(position).getAddTime()
					.toString() + "添加");
			holder.text_habitlist_signcount.setText("已完成"
					+ list.get(position).getSignCount() + "次，本月已签到"
					+ list.get(position).getCurrMonthCount() + "次");
			// Score 1, -1 and 0 each pick an icon. Any other score sets no image, so a recycled
			// row keeps whatever icon it showed before.
			if (list.get(position).getScore() == 1) {
				holder.imageView_habit_state
						.setImageResource(R.drawable.k_sign_betterhabit);
			} else if (list.get(position).getScore() == -1) {
				holder.imageView_habit_state
						.setImageResource(R.drawable.k_sign_badhabit);
			} else if (list.get(position).getScore() == 0) {
				holder.imageView_habit_state
						.setImageResource(R.drawable.k_custom_medicine);
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView imageView_habit_state;
			private TextView text_habit_addtime, text_habitlist_signcount,
					text_habitlist_type;
		}
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Records the row now, because the delete itself runs only after the dialog is confirmed.
		deleteBean = allpreList.get(position);
		showtDialog();
		KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HABIT_DELETE);
		return false;
	}

	private void showtDialog() {
		// The dialog is built once and reused for later deletes. Its confirm button always acts on
		// the current deleteBean.
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this).setTitle("删除习惯")
					.setMessage("确定删除习惯吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteHabit();
						}
					}).setNegativeButton("取消", null).create();
			// Touches outside the dialog do not dismiss it, so the user must pick confirm or
			// cancel.
			deleteDialog.setCanceledOnTouchOutside(false);
		}
		if (!deleteDialog.isShowing()){
			deleteDialog.show();
		}
	}

	private void deleteHabit() {
		showProgress("删除中…");
		// The network call runs off the main thread, and its result reaches the UI only through
		// handler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				if (NetUtils.isConnect(context)) {
					try {
						// The id is appended after the token. For example, a bean with id 42 adds
						// "&id=42", and a JSON errorCode of 0 counts as success.
						int errorCode = NetUtils.getContent(deleteHabitUrl
								+ "&id=" + deleteBean.getId()).getInt("errorCode");
						if (errorCode == 0) {
							message.what = DELETESUCCESS;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(DELETEFAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A parse or network exception is reported the same way as a nonzero
						// errorCode.
						handler.sendEmptyMessage(DELETEFAIL);
					}
				} else {
					handler.sendEmptyMessage(NONETWORK);
				}
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
