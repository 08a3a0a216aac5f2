/*
 * Lets the user pick habits from a server list and save the choice. It fetches a preference list
 * through DetialHabitUtil and the full habit list, shows them in a checkable list, filters them as
 * the user types, and posts the chosen ids back. Network work runs on plain threads that report
 * through the one handler, which closes the progress dialog and updates the lists on the main
 * thread. Selection lives in two places: selectList holds the beans to save, and HabitAdapter's
 * static isSelected map holds check states by row position and is shared by every adapter. The
 * static ids string picks how the list is loaded and is cleared in onStop.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.util.DetialHabitUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.PostUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模块:习惯打卡设置
 *
 */
public class AddHabitActivity extends CommonActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Message codes sent by the worker threads; the handler switch maps each to a toast, a reload
	 * or closing the screen, and the two local-database codes have empty cases.
	 */
	private static final int SVAVESUCCESS = 1010;//保存习惯到数据库成功
	private static final int SAVEFAIL = 1011;//保存习惯失败
	private static final int SVAVELOCATSUCCESS = 1012;//存入本地数据库chengong
	private static final int SVAVELOCATFAIL = 1013;//存入本地数据库失败
	private static final int VISITOUT = 1014;//网络链接超时
	private static final int NETUNUSUAL = 1015;//网络未连接
	private static final int SAVEADDSUCCESS = 1016;//新增创建成功
	private static final int LOADSUCCESS = 101;//加载成功
	private static final int LOADFAIL = 102;//失败
	private static final int LOADLISTSUCCESS = 67676764;//成功
	/**
	 * Static, so it outlives one instance; HabitAdapter.initDate and jsonToaBean read it, and a
	 * non-blank value turns on the typed load and pre-checked rows.
	 */
	private static String ids = "";

	private ListView listView_addhabit_list;//习惯列表
	private List<HabitdetialBean> allHabitList = null;//习惯列表所有的bean
	private List<HabitdetialBean> searchedHabitList = null;//搜索结果习惯列表所有的bean
	/**
	 * May hold the same bean more than once, since a bean can be added by initselect and again by
	 * a click, so removals loop until none is left.
	 */
	private List<HabitdetialBean> selectList = new ArrayList<HabitdetialBean>();
	//选择的习惯列表所有的bean
	private String addAfterName = "";

	private HabitAdapter hAdapter = null;//全部列表adapter
	private String getHabitlistUrl = "";//全部习惯列表
	private String addHabitUrl = "";//提交新添加习惯的url
	private String saveHabitUrl = "";//保存新增习惯的url
	private EditText editText_search_habit;//编辑框
	private ListView listView_searchhabit_list;//搜索习惯列表
	private ListView listView_nullhabit_list;//无查询结果的view
	private HabitAdapter seaAdapter = null;//搜索习惯列表adapter
	/**
	 * Bean behind the header row of the search list, chosen by inJudge; a header click adds or
	 * removes it in selectList.
	 */
	private HabitdetialBean selectHabitdetialBean = null;//重要选择的习惯列表所有的bean
	/**
	 * Bean built from the typed text when no habit matches; postAddhabitInfo writes the server id
	 * into it.
	 */
	private HabitdetialBean newhaBean = null;
	private HabitdetialBean dotBean = null;
	private ImageView imageView_back, imageView_savehabit;//返回键
	private DBManager dbManager = new DBManager(this);//dbmanager
	private Intent firstIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_addcustom_activity);
		// A missing intent, bundle or "ids" extra leaves ids as it was, which is empty after
		// onStop.
		firstIntent = getIntent();
		if (firstIntent != null) {
			Bundle bundle = firstIntent.getExtras();
			if (bundle != null) {
				ids = bundle.getString("ids");
				if (ids == null) {
					ids = "";
				}
			}
		}
		// initView must run first, because it builds getpreferenceUrl, which getAlreadyadd uses.
		initView();
		getAlreadyadd();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message ends a pending load or save, so the dialog is closed before the
			// switch.
			closeProgressDialog();
			switch (msg.what) {
				case SVAVESUCCESS:
					showToast("保存服务器成功");
					// A successful save closes the screen.
					onBackPressed();
					break;
				case SAVEFAIL:
					showToast("保存服务器失败");
					break;
				case SVAVELOCATSUCCESS:
					break;
				case SVAVELOCATFAIL:
					break;
				case VISITOUT:
					showToast("访问超时，请检查网络稍后重试");
					break;
				case NETUNUSUAL:
					showToast("没有连接网络，连接网络再试");
					break;
				case SAVEADDSUCCESS:
					showToast("创建成功");
					// After a new habit is created, the list is emptied and loaded again; the
					// adapter shows the emptied list until LOADLISTSUCCESS arrives.
					if (allHabitList.size() != 0) {
						allHabitList.clear();
					}
					getHabitList();
					hAdapter.notifyDataSetChanged();
					break;
				case LOADFAIL:
					showToast("加载失败");
					break;
				case LOADSUCCESS:
					getHabitList();
					break;
				case LOADLISTSUCCESS:
					// Appends rather than replaces, so any earlier reload must clear allHabitList
					// first, as SAVEADDSUCCESS does.
					allHabitList.addAll((List<HabitdetialBean>) msg.obj);
					if (allHabitList.size() > 0) {
						hAdapter = new HabitAdapter(allHabitList, AddHabitActivity.this);
						listView_addhabit_list.setAdapter(hAdapter);
						// Runs after the adapter is built, so rows the server marks isChecked == 1
						// are also in selectList for saving.
						initselect();
					}
					break;

			}
		}
	};


	/**
	 * 整理初始化的习惯列表
	 */
	private void initView() {
		imageView_savehabit = (ImageView) findViewById(R.id.imageView_savehabit);
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(this);
		imageView_savehabit.setOnClickListener(this);
		editText_search_habit = (EditText) findViewById(R.id.editText_search_habit);
		listView_addhabit_list = (ListView) findViewById(R.id.listView_addhabit_list);
		listView_searchhabit_list = (ListView) findViewById(R.id.listView_searchhabit_list);
		listView_nullhabit_list = (ListView) findViewById(R.id.listView_nullhabit_list);
		listView_addhabit_list.setOnItemClickListener(this);
		listView_searchhabit_list.setOnItemClickListener(this);
		listView_nullhabit_list.setOnItemClickListener(this);

		String urlPath = NetUtils.getServerUrl(context);
		String token = getToken();

		getHabitlistUrl = String.format(getResources().getString(
				R.string.get_habit_list_url), urlPath);
		addHabitUrl = String.format(getResources().getString(
				R.string.add_newhabit_url), urlPath);
		saveHabitUrl = String.format(getResources().getString(
				R.string.save_addhabit_url), urlPath);
		getpreferenceUrl = String.format(getResources().getString(
				R.string.get_preferencehabit_list_url), urlPath);

		// A null token adds nothing, so the URL ends with whatever the resource string leaves
		// after formatting.
		getHabitlistUrl = getHabitlistUrl + (token == null ? "" : token);
		addHabitUrl = addHabitUrl + (token == null ? "" : token);
		saveHabitUrl = saveHabitUrl + (token == null ? "" : token);
		getpreferenceUrl = getpreferenceUrl + (token == null ? "" : token);
		// Created here so the handler and text watcher always have a list, even before any load
		// arrives.
		allHabitList = new ArrayList<HabitdetialBean>();
		editText_search_habit.addTextChangedListener(new MyTextWatcher());

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		// Built only once, from allHabitList as it stands at that moment; later the text watcher
		// clears and refills this same list, which seaAdapter shares.
		if (searchedHabitList == null) {
			searchedHabitList = new ArrayList<HabitdetialBean>();
			searchedHabitList.addAll(allHabitList);
			seaAdapter = new HabitAdapter(searchedHabitList, this);//新添加习惯列表
		}
	}

	private View conView;
	private View nullView;
	private TextView add_medicine_name, add_new_sign, add_medicine_label;
	private ImageView image_medicine_label;
	private CheckBox add_medicine_selected;
	/**
	 * Static list from getAlreadyadd; getView checks every row whose id is in it, and listTojson
	 * drops those ids from the save.
	 */
	private static List<HabitdetialBean> allpreList;

	private void getAlreadyadd() {
		if (NetUtils.isConnect(context)) {
			showProgress("正在加载…");
			// Nothing is fetched without a connection, and no dialog is shown then.
			allpreList = DetialHabitUtil.getDatafromServer(getpreferenceUrl, handler);
		}
	}


	/**
	 * 获取服务器的习惯列表
	 */
	private void getHabitList() {
		showProgress("正在加载…");
		// Network access runs off the main thread; results reach the views only through handler.
		new Thread() {
			@Override
			public void run() {
				if (!NetUtils.isConnect(AddHabitActivity.this)) {
					handler.sendEmptyMessage(NETUNUSUAL);
					return;
				}
				jsonToaBean();
			}
		}.start();
	}

	/**
	 * 解析为bean
	 */
	private void jsonToaBean() {
		try {
			JSONObject object;
			// With ids set, the list is asked for with "&type=" plus ids, for example ids "3"
			// appends "&type=3".
			if (ids.trim().length() == 0) {
				object = NetUtils.getContent(getHabitlistUrl);
			} else {
				object = NetUtils.getContent(getHabitlistUrl + "&type=" + ids);
			}
			// A null or empty response, a nonzero errorCode or a parse exception all fall through
			// to LOADFAIL below.
			if (object != null && object.length() > 0) {
				if (object.getInt("errorCode") == 0) {
					JSONArray array = object.getJSONArray("records");
					if (array != null) {
						List<HabitdetialBean> loaded = new ArrayList<HabitdetialBean>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject json = array.getJSONObject(i);
							HabitdetialBean habitLabelBean = new HabitdetialBean();
							habitLabelBean.setId(PostUtils.getIntValueInJSON(json, "id"));
							habitLabelBean.setSignName(PostUtils.getStringValueInJSON(json, "name"));
							habitLabelBean.setScore(PostUtils.getIntValueInJSON(json, "score"));
							habitLabelBean.setSignNumber(PostUtils.getIntValueInJSON(json, "number"));
							habitLabelBean.setIsChecked(PostUtils.getIntValueInJSON(json, "isChecked"));
							// Collected on the worker thread; the handler appends them to allHabitList,
							// so a second load without clearing first would duplicate every entry.
							loaded.add(habitLabelBean);
						}
						handler.obtainMessage(LOADLISTSUCCESS, loaded).sendToTarget();
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(LOADFAIL);
	}

	static class HabitAdapter extends BaseAdapter {
		/**
		 * Static and replaced by each constructor, so the newest HabitAdapter (hAdapter or
		 * seaAdapter) decides the map every adapter reads; keys are row positions, not habit ids.
		 */
		private static HashMap<Integer, Boolean> isSelected;
		private Context context = null;
		private List<HabitdetialBean> list = null;

		public HabitAdapter(List<HabitdetialBean> list, Context context) {
			this.list = list;
			this.context = context;
			isSelected = new HashMap<Integer, Boolean>();
			initDate();
		}

		/**
		 * With blank ids every row starts unchecked; otherwise isChecked 1 gives true and 0 gives
		 * false, and any other value gets no entry.
		 */
		private void initDate() {
			for (int i = 0; i < list.size(); i++) {
				if (ids.trim().length() == 0) {
					getIsSelected().put(i, false);
				} else {
					if (list.get(i).getIsChecked() == 1) {
						getIsSelected().put(i, true);
					} else if (list.get(i).getIsChecked() == 0) {
						getIsSelected().put(i, false);
					}
				}
			}
		}

		public static HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			HabitAdapter.isSelected = isSelected;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		class ViewHolder {
			private CheckBox check_addhabit_state;
			private TextView text_addhabit_sign, text_addhabit_count;
			private ImageView imageview_addhabit_type;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.k_addhabit_list_item, null);
				holder.text_addhabit_sign = (TextView) convertView
						.findViewById(R.id.text_addhabit_sign);
				holder.text_addhabit_count = (TextView) convertView
						.findViewById(R.id.text_addhabit_count);
				holder.imageview_addhabit_type = (ImageView) convertView
						.findViewById(R.id.imageview_addhabit_type);
				holder.check_addhabit_state = (CheckBox) convertView
						.findViewById(R.id.check_addhabit_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text_addhabit_sign.setText(list.get(position).getSignName());
			holder.text_addhabit_count.setText(list.get(position).getSignNumber() + "人次添加");
			// Score 1, -1 and 0 pick an icon; any other score keeps the icon of the recycled row.
			if (list.get(position).getScore() == 1) {
				holder.imageview_addhabit_type.setImageResource(R.drawable.k_sign_betterhabit);
			} else if (list.get(position).getScore() == -1) {
				holder.imageview_addhabit_type.setImageResource(R.drawable.k_sign_badhabit);
			} else if (list.get(position).getScore() == 0) {
				holder.imageview_addhabit_type.setImageResource(R.drawable.k_custom_medicine);
			}
			// The stored state is set first, then overridden below.
			holder.check_addhabit_state.setChecked(isSelected.get(position));
			// A row whose id matches any preference entry is drawn checked whatever isSelected
			// holds.
			if (allpreList.size() > 0) {
				for (int i = 0; i < allpreList.size(); i++) {
					if (list.get(position).getId() == allpreList.get(i).getId()) {
						holder.check_addhabit_state.setChecked(true);
					}
				}
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imageView_back:
				onBackPressed();
				break;

			case R.id.imageView_savehabit:
				// listTojson removes preference ids from selectList itself before building the
				// JSON, so the later local save sees the same trimmed list.
				if (selectList.size() > 0) {
					String records = listTojson(selectList);
					requestsaveMap.put("dataJson", records);
					postSaveHabit(requestsaveMap);
				} else {
					showToast("您没有选择习惯哦");
				}
				break;
		}
	}

	private void initselect() {
		// Only a typed load (non-empty ids) pre-selects rows.
		if (ids.length() != 0) {
			for (int i = 0; i < allHabitList.size(); i++) {
				if (allHabitList.get(i).getIsChecked() == 1) {
					selectList.add(allHabitList.get(i));
				}
			}
		}
	}

	/**
	 * 加载没结果等图标的样式
	 *
	 * @param habit 根据存在状态加载习惯列表item
	 */
	private View addnew(HabitdetialBean habit, String labelType) {
		View view = View.inflate(this, R.layout.k_addserch_result, null);
		add_medicine_name = (TextView) view.findViewById(R.id.tv_medicine_name);
		image_medicine_label = (ImageView) view.findViewById(R.id.image_medicine_label);
		add_new_sign = (TextView) view.findViewById(R.id.tv_add_count);
		add_medicine_selected = (CheckBox) view.findViewById(R.id.add_medicine_selected);
		add_medicine_label = (TextView) view.findViewById(R.id.textView_addHeader);

		add_medicine_label.setText(labelType);
		add_medicine_name.setText(habit.getSignName());
		if (habit.getScore() == 1) {
			image_medicine_label.setImageResource(R.drawable.k_sign_betterhabit);
		} else if (habit.getScore() == -1) {
			image_medicine_label.setImageResource(R.drawable.k_sign_badhabit);
		} else if (habit.getScore() == 0) {
			image_medicine_label.setImageResource(R.drawable.k_custom_medicine);
		}
		// The count line set below replaces this prompt, since it runs afterwards.
		if (labelType.equals("热门标签")) {
			add_new_sign.setText("该标签尚未被创建，点击创建并添加");
		}
		if (habit != null) {
			add_new_sign.setText(habit.getSignNumber() + "人次添加");
		}
		return view;
	}

	private HabitdetialBean inJudge() {
		// Picks the most-added habit among the search results. Numbers are copied and sorted
		// descending, then the last bean whose number equals the top one is returned. Example:
		// numbers 3, 7, 7 sort to 7, 7, 3 and the third bean wins. It needs a non-empty
		// searchedHabitList, since totall[0] is read, and the watcher calls it only then.
		int[] totall = new int[searchedHabitList.size()];
		for (int m = 0; m < totall.length; m++) {
			totall[m] = searchedHabitList.get(m).getSignNumber();
		}
		for (int i = 0; i < totall.length - 1; i++) {
			for (int j = i + 1; j < totall.length; j++) {
				if (totall[i] < totall[j]) {
					int temp = totall[i];
					totall[i] = totall[j];
					totall[j] = temp;
				}
			}
		}
		HabitdetialBean bean = null;
		for (HabitdetialBean habit : searchedHabitList) {
			if (totall[0] == habit.getSignNumber()) {
				bean = habit;
			}
		}
		return bean;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		HabitAdapter.ViewHolder holder = null;
		HabitdetialBean item = null;
		switch (parent.getId()) {
			case R.id.listView_addhabit_list:
				holder = (HabitAdapter.ViewHolder) view.getTag();
				// The checkbox is toggled by hand because the row click, not the checkbox,
				// receives the touch.
				holder.check_addhabit_state.toggle();
				HabitAdapter.getIsSelected().put(position,
						holder.check_addhabit_state.isChecked());
				if (holder.check_addhabit_state.isChecked()) {
					selectList.add((HabitdetialBean) hAdapter.getItem(position));
				} else {
					dotBean = null;
					item = (HabitdetialBean) hAdapter.getItem(position);
					// Removes every copy, since selectList can hold duplicates.
					while (selectList.contains(item)) {
						selectList.remove(item);
					}
				}
				hAdapter.notifyDataSetChanged();
				break;
			case R.id.listView_searchhabit_list:
				CheckBox conCheck = null;
				if (conView != null) {
					conCheck = (CheckBox) conView.findViewById(R.id.add_medicine_selected);
				}
				// Position 0 is the header added in the text watcher, so rows are shifted by one;
				// for example position 3 is seaAdapter item 2.
				if (position != 0) {
					holder = (HabitAdapter.ViewHolder) view.getTag();
					holder.check_addhabit_state.toggle();
					HabitAdapter.getIsSelected().put(position - 1,
							holder.check_addhabit_state.isChecked());
					if (holder.check_addhabit_state.isChecked()) {
						selectList.add((HabitdetialBean) seaAdapter.getItem(position - 1));
					} else {
						item = (HabitdetialBean) seaAdapter.getItem(position - 1);
						while (selectList.contains(item)) {
							selectList.remove(item);
						}
					}
				} else {
					// The header row stands for selectHabitdetialBean.
					conCheck.toggle();
					if (conCheck.isChecked()) {
						selectList.add(selectHabitdetialBean);
					} else {
						while (selectList.contains(selectHabitdetialBean)) {
							selectList.remove(selectHabitdetialBean);
						}
					}
				}
				seaAdapter.notifyDataSetChanged();
				break;
			case R.id.listView_nullhabit_list:
				CheckBox nullCheck = null;
				if (nullView != null) {
					nullCheck = (CheckBox) nullView.findViewById(R.id.add_medicine_selected);
				}
				// Below the "no result" header this list shows hAdapter, the full list, so
				// position - 1 indexes allHabitList.
				if (position != 0) {
					holder = (HabitAdapter.ViewHolder) view.getTag();
					holder.check_addhabit_state.toggle();
					HabitAdapter.getIsSelected().put(position - 1,
							holder.check_addhabit_state.isChecked());
					if (nullCheck != null) {
						// Picking a listed habit clears the header check for the new typed habit.
						nullCheck.setChecked(false);
					}
					if (holder.check_addhabit_state.isChecked()) {
						selectList.add((HabitdetialBean) hAdapter.getItem(position - 1));
					} else {
						item = (HabitdetialBean) hAdapter.getItem(position - 1);
						while (selectList.contains(item)) {
							selectList.remove(item);
						}
					}
					hAdapter.notifyDataSetChanged();
				} else {
					nullCheck.toggle();
					if (nullCheck.isChecked()) {
						// addAfterName keeps the last name sent, so checking the same header again
						// only shows a toast instead of creating the habit twice.
						if (addAfterName.equals(newhaBean.getSignName())) {
							showToast("您已创建此习惯");
						} else {
							addAfterName = newhaBean.getSignName();
							requestMap.put("name", addAfterName);
							postAddhabitInfo(requestMap);
						}
					}
					if (nullCheck.isChecked()) {
						// newhaBean is added even before the server has returned its id.
						selectList.add(newhaBean);
					} else {
						while (selectList.contains(newhaBean)) {
							selectList.remove(newhaBean);
						}
					}
				}
				hAdapter.notifyDataSetChanged();
				break;
		}
	}

	private String getpreferenceUrl = "";

	/**
	 * Sends the new habit name on a worker thread; the server's "id" is stored in habitId and
	 * newhaBean. A zero habitId gives SAVEFAIL and anything else SAVEADDSUCCESS, which reloads the
	 * list.
	 */
	private int postAddhabitInfo(final HashMap<String, String> requestMap) {
		showProgress("正在保存中，请稍后…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = NetUtils.postInfo(addHabitUrl,
						requestMap, null, null, true);
				if (object != null) {
					try {
						habitId = object.getInt("id");
						newhaBean.setId(habitId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (habitId == 0) {
					handler.sendEmptyMessage(SAVEFAIL);
				} else {
					handler.sendEmptyMessage(SAVEADDSUCCESS);
				}
			}
		}).start();
		// Returns habitId as it is when the thread starts, before the response is read.
		return habitId;
	}

	private HashMap<String, String> requestMap = new HashMap<String, String>();
	private HashMap<String, String> requestsaveMap = new HashMap<String, String>();
	private int habitId = 0;
	private JSONObject object = null;


	//包装为json 传递给服务器  将重复的状态剔除服务器列表  不用重传了
	private String temp_str = "";

	/**
	 * Edits the passed list in place. An entry is dropped when its id equals the id of a habit
	 * already subscribed (allpreList). The result has the form {"records":[{"id":n},...]}.
	 */
	private String listTojson(List<HabitdetialBean> list) {
		// Both loops check every pair; k-- recheck the slot that removal shifts into. Example: ids
		// 4, 9, 4 with preference id 4: index 0 is removed, k steps back, 9 is kept, and the last
		// 4 is removed, leaving 9.
		for (int i = 0; i < allpreList.size(); i++) {
			for (int k = 0; k < list.size(); k++) {
				if (list.get(k).getId() == allpreList.get(i).getId()) {
					list.remove(k--);
				}
			}
		}
		JSONObject reqJson = new JSONObject();
		JSONArray array = new JSONArray();// 所有habit的json数据
		for (int i = 0; i < list.size(); i++) {
			// The object field is reused for each record; each fresh instance is put into the
			// array.
			object = new JSONObject();
			try {
				object.put("id", list.get(i).getId());
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			reqJson.put("records", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqJson.toString();
	}

	private void postSaveHabit(final HashMap<String, String> requestsaveMap) {
		showProgress("正在保存中，请稍后…");
		new Thread(new Runnable() {

			@SuppressWarnings({"static-access", "unused"})
			@Override
			public void run() {
				// No connection sends NETUNUSUAL, and a null response is shown as a timeout
				// (VISITOUT).
				if (!NetUtils.isConnect(context)) {
					handler.sendEmptyMessage(NETUNUSUAL);
				} else {
					JSONObject object = NetUtils.postInfo(saveHabitUrl,
							requestsaveMap, null, null, true);
					if (object != null) {
						try {
							// errorCode 0 closes the screen through SVAVESUCCESS; any other code
							// keeps the user here with a toast.
							if (object.getInt("errorCode") == 0) {
								handler.sendEmptyMessage(SVAVESUCCESS);
							} else {
								handler.sendEmptyMessage(SAVEFAIL);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Writes selectList to the local database for any non-null response,
						// whatever its errorCode.
						HabitCenter.saveHabit(dbManager, selectList, context);
					} else {
						handler.sendEmptyMessage(VISITOUT);
					}
				}
			}

		}).start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the static ids so a later instance opened without the extra does not reuse this
		// filter or pre-checked state.
		ids = "";
	}

	/**
	 * 过滤
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
		                              int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
		                          int count) {
			// The same list object backs seaAdapter, so it is emptied and refilled in place.
			if (searchedHabitList.size() > 0) {
				searchedHabitList.clear();
			}
			// Three states: text with matches shows the search list, text without matches shows
			// the "no result" list, and blank text shows the full list.
			if (!TextUtils.isEmpty(s) && s.toString().trim().length() != 0) {
				for (int j = 0; j < allHabitList.size(); j++) {
					// A plain, case-sensitive substring test on the habit name.
					if (allHabitList.get(j).getSignName().contains(s)) {
						searchedHabitList.add(allHabitList.get(j));
					}
				}
				if (searchedHabitList.size() > 0) {
					seaAdapter.notifyDataSetChanged();
					listView_addhabit_list.setVisibility(View.GONE);
					listView_nullhabit_list.setVisibility(View.GONE);
					listView_searchhabit_list.setVisibility(View.VISIBLE);
					if (nullView != null) {
						// Old headers are taken off first, because a ListView keeps its headers
						// when its adapter is set again.
						listView_nullhabit_list.removeHeaderView(nullView);
					}
					if (conView != null) {
						listView_searchhabit_list.removeHeaderView(conView);
					}
					// By default the header shows the most-added match; an exact name match
					// replaces it, and the last exact match wins.
					selectHabitdetialBean = inJudge();
					conView = addnew(selectHabitdetialBean, "相关标签");
					for (HabitdetialBean haBean : searchedHabitList) {
						if (haBean.getSignName().equals(s.toString())) {
							conView = addnew(haBean, "相关标签");
						}
					}
					// The header is added before setAdapter, the order that older ListView
					// versions require.
					listView_searchhabit_list.addHeaderView(conView);
					listView_searchhabit_list.setAdapter(seaAdapter);
				} else {
					if (nullView != null) {
						listView_nullhabit_list.removeHeaderView(nullView);
					}

					if (conView != null) {
						listView_searchhabit_list.removeHeaderView(conView);
					}
					// A fresh bean each time, named by the typed text with score 0, so the header
					// shows the default icon.
					newhaBean = new HabitdetialBean();
					listView_addhabit_list.setVisibility(View.GONE);
					listView_nullhabit_list.setVisibility(View.VISIBLE);
					listView_searchhabit_list.setVisibility(View.GONE);
					newhaBean.setSignName(s.toString());
					newhaBean.setScore(0);
					nullView = addnew(newhaBean, "热门标签 ");
					listView_nullhabit_list.addHeaderView(nullView);
					// The full list is shown under the "no result" header so the user can still
					// pick an existing habit.
					listView_nullhabit_list.setAdapter(hAdapter);
				}
			} else {
				listView_addhabit_list.setVisibility(View.VISIBLE);
				listView_nullhabit_list.setVisibility(View.GONE);
				listView_searchhabit_list.setVisibility(View.GONE);
				if (nullView != null) {
					listView_nullhabit_list.removeHeaderView(nullView);
				}
				if (conView != null) {
					listView_searchhabit_list.removeHeaderView(conView);
				}
			}
			// Null until the first list load succeeds.
			if (hAdapter != null) {
				hAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the analytics onActivityResume call in onResume.
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
