/*
 * Lets the user pick one medicine and returns its name and id to the calling screen. On start, a
 * worker thread takes the application's cached medicine list, or downloads it from the server if
 * that list is empty, and reports the outcome to a main-thread Handler, which binds the full list
 * to the first ListView. Typing in the search box swaps which of three ListViews is visible: the
 * full list, the matches with a header showing the best match, or an empty-result list whose
 * header offers to create the typed name. Creating a name posts it to the server on another
 * thread, and the Handler then selects the reply's id. All lists read the single selectedMedicine
 * field to decide which checkbox is ticked, and the confirm button returns that field.
 */
package cn.caltania.hypertension.pressuretools;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.pressuretools.toolsbean.MedicineInfo;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.PostUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineSelectActivity extends CommonActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Declares its own 0, which hides the platform Activity.RESULT_OK (-1) inside this class;
	 * confirm sends this 0, while return sends 6.
	 */
	public static final int RESULT_OK = 0;

	// 标题头部Views
	private TextView k_header_tv_title;
	private ImageView k_header_iv_confirm;
	private ImageView k_header_iv_return;


	// UI views
	private EditText et_search;
	/**
	 * Only one of these three lists is visible at a time: this one for empty search text,
	 * listView_contains when there are matches, listView_addnew when there are none.
	 */
	private ListView k_medicine_list;
	private ListView listView_addnew;
	private ListView listView_contains;
	/**
	 * Wraps medicineList. mAdapter below wraps searchedMedicineList, and both are created in the
	 * LOADSUCESS handler.
	 */
	private MedicineAdapter adapter;

	// 用于显示数据的变量
	private List<MedicineInfo> medicineList;
	/**
	 * Stays null until the first LOADSUCESS message. After that the search watcher clears and
	 * refills it in place, so mAdapter keeps seeing the same list object.
	 */
	private List<MedicineInfo> searchedMedicineList;

	// 将选中的药品
	private MedicineInfo selectedMedicine = null;
	// 将添加过得药品
	private MedicineInfo conSelectedMedicine = null;

	// 获得药品列表的url
	private String getMedicineListUrl;

	// 保存新加药品的url
	private String saveMedicineurl = "";

	// 与handler相关的常量
	protected static final int LOADSUCESS = 0;
	/**
	 * These what-codes are sent by the worker threads and handled in handleMessage.
	 */
	protected static final int LOADFAILED = 1;
	protected static final int NETERROR = 2;
	protected static final int SAVESUCESS = 6;
	protected static final int SAVEFAILED = 7;

	/**
	 * Static, so it holds the latest search text across instances. The empty-result header uses it
	 * as the name to create.
	 */
	private static String medcineName;

	private InputMethodManager imm;

	/**
	 * The name most recently posted for creation. It is recorded when the post starts, and the
	 * same name is not posted again while it is current.
	 */
	private String newMedicineName = "";

	private MedicineAdapter mAdapter = null;

	/**
	 * Created with the no-argument Handler constructor on the UI thread, so it is bound to the
	 * main looper. Messages from the worker threads therefore run here, where views may be
	 * touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载成功，通知列表更新
			case LOADSUCESS: {
				closeProgressDialog();
				// The search list and its adapter are created only on the first success, so later
				// successes keep the list the watcher already fills.
				if (searchedMedicineList == null) {
					searchedMedicineList = new ArrayList<>();
					mAdapter = new MedicineAdapter(searchedMedicineList);
				}
				adapter = new MedicineAdapter(medicineList);
				k_medicine_list.setAdapter(adapter);
				break;
			}

			// 加载数据失败
			case LOADFAILED: {
				closeProgressDialog();
				showToast(R.string.k_medicine_select_load_error);
				break;
			}

			// 网络错误
			case NETERROR: {
				closeProgressDialog();
				showToast(R.string.neterror);
				break;
			}
			// 保存药品成功
			case SAVESUCESS: {
				closeProgressDialog();
				showToast("添加药品成功");
				// Builds the selection from the save reply: arg1 carries the new id and obj the
				// posted name, as packed in postMedicineInfo.
				selectedMedicine = new MedicineInfo();
				selectedMedicine.setId(msg.arg1);
				selectedMedicine.setMedicineName((String) msg.obj);
				break;
			}
			// 保存药品失败
			case SAVEFAILED: {
				closeProgressDialog();
				showToast("添加药品失败，请重试");
				break;
			}
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};
	/**
	 * The current header views of listView_addnew and listView_contains. They are kept so they can
	 * be removed before a new header replaces them.
	 */
	private View nullview = null;
	private View coniew = null;
	private TextView textView_addHeader;
	private TextView add_medicine_name;
	private CheckBox add_medicine_selected;
	private ImageView add_medicine_label;
	private TextView add_new_sign;
	private TextView tv_medicine_not_exist;

	/**
	 * Reused for every save. Only the medicineName key is put into it.
	 */
	private HashMap<String, String> requestMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_medicineselect_activity);
		// Views must be looked up before init, which registers listeners on them.
		findViewById();
		init();
	}

	/**
	 * 查找视图控件
	 */
	private void findViewById() {
		tv_medicine_not_exist = (TextView)findViewById(R.id.tv_medicine_not_exist);
		k_header_tv_title = (TextView) findViewById(R.id.k_header_tv_title);
		k_header_tv_title.setVisibility(View.VISIBLE);
		k_header_iv_confirm = (ImageView) findViewById(R.id.k_header_iv_confirm);
		k_header_iv_return = (ImageView) findViewById(R.id.k_header_iv_return);
		et_search = (EditText) findViewById(R.id.et_search);
		k_medicine_list = (ListView) findViewById(R.id.k_medicine_list);
		 listView_addnew = (ListView) findViewById(R.id.listView_addnew);
		 listView_contains = (ListView) findViewById(R.id.listView_contains);
	}

	/**
	 * 初始化操作
	 */
	private void init() {
		String serverUrl = NetUtils.getServerUrl(this.context);
		// Each URL is built by putting the server base into the resource format string and then
		// appending the raw token. A null token appends nothing.
		getMedicineListUrl = String.format(getResources().getString(R.string.get_medicine_list_url), serverUrl);
		saveMedicineurl = String.format(getResources().getString(R.string.save_addmedicine_url), serverUrl);
		String token = getToken();
		getMedicineListUrl += token == null ? "" : token;
		saveMedicineurl += token == null ? "" : token;

		// A placeholder only; the loader thread replaces it with the application's list.
		medicineList = new ArrayList<MedicineInfo>();
		getMedicineList();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 设置抬头内容
		k_header_tv_title.setText(R.string.k_medicine_select_title);

		k_medicine_list.setOnItemClickListener(this);
		listView_addnew.setOnItemClickListener(this);
		listView_contains.setOnItemClickListener(this);

		// 监听ListView用于隐藏键盘
		k_medicine_list.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				return false;
			}
		});

		// 监听搜索框
		et_search.addTextChangedListener(new SearchBoxChangeWatcher());

		k_header_iv_confirm.setOnClickListener(this);
		k_header_iv_return.setOnClickListener(this);
	}

	/**
	 * 获取药品列表
	 */
	private void getMedicineList() {
		showProgress(getResources().getString(
				R.string.k_medicine_select_loading));
		// 启动线程获取数据
		new Thread() {
			@Override
			public void run() {
				// A non-empty cached list counts as loaded, with no network call. Otherwise the
				// server entries are appended to the list returned here.
				medicineList = KApplication.getSharedApplication()
						.getMedicineInfos();
				if (medicineList.size() > 0) {
					handler.sendEmptyMessage(LOADSUCESS);
				} else {

					if (!NetUtils.isConnect(MedicineSelectActivity.this)) {
						handler.sendEmptyMessage(NETERROR);
						return;
					}

					try {
						JSONObject jsonObject = NetUtils
								.getContent(getMedicineListUrl);
						// A null or empty response, a non-zero errorCode or a null array all fall
						// through to LOADFAILED below. A missing errorCode key throws and is
						// caught, with the same result.
						if (jsonObject != null && jsonObject.length() > 0) {
							int errorCode = jsonObject.getInt("errorCode");
							if (errorCode == 0) {
								JSONArray jsonarray = jsonObject
										.getJSONArray("medicineList");
								if (jsonarray != null) {
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject json = jsonarray
												.getJSONObject(i);
										MedicineInfo medicineInfo = new MedicineInfo();
										medicineInfo.setId(PostUtils
												.getIntValueInJSON(json, "id"));
										medicineInfo
												.setMedicineName(PostUtils
														.getStringValueInJSON(
																json,
																"medicineName"));
										medicineInfo
												.setProfessionalName(PostUtils
														.getStringValueInJSON(
																json,
																"professionalName"));
										medicineInfo.setType(PostUtils
												.getStringValueInJSON(json,
														"type"));
										medicineInfo
												.setNumber(PostUtils
														.getIntValueInJSON(json,
																"number"));
										medicineList.add(medicineInfo);
									}
									// Returns so that the LOADFAILED after the try block is sent
									// only on failure paths.
									handler.sendEmptyMessage(LOADSUCESS);
									return;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(LOADFAILED);
				}
			}
		}.start();
	}

	/*
	 * 刷新药品列表
	 */
	private void refreshList(){
		if (!NetUtils.isConnect(MedicineSelectActivity.this)) {
			handler.sendEmptyMessage(NETERROR);
			return;
		}

		try {
			JSONObject jsonObject = NetUtils
					.getContent(getMedicineListUrl);
			if (jsonObject != null && jsonObject.length() > 0) {
				int errorCode = jsonObject.getInt("errorCode");
				if (errorCode == 0) {
					JSONArray jsonarray = jsonObject
							.getJSONArray("medicineList");
					if (jsonarray != null) {
						for (int i = 0; i < jsonarray.length(); i++) {
							JSONObject json = jsonarray
									.getJSONObject(i);
							MedicineInfo medicineInfo = new MedicineInfo();
							medicineInfo.setId(PostUtils
									.getIntValueInJSON(json, "id"));
							medicineInfo
									.setMedicineName(PostUtils
											.getStringValueInJSON(
													json,
													"medicineName"));
							medicineInfo
									.setProfessionalName(PostUtils
											.getStringValueInJSON(
													json,
													"professionalName"));
							medicineInfo.setType(PostUtils
									.getStringValueInJSON(json,
											"type"));
							medicineInfo
									.setNumber(PostUtils
											.getIntValueInJSON(json,
													"number"));
							medicineList.add(medicineInfo);
						}
						handler.sendEmptyMessage(LOADSUCESS);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
	}
	
	
	/*
	 * 判断集合中那个选项的number最大。
	 * 
	 */
	
	private MedicineInfo inJudge() {
		// Copies the counts and sorts them in descending order with a pairwise swap, so numbers[0]
		// is the largest. The list must be non-empty; its only caller runs it when size > 0.
		int[] numbers = new int[searchedMedicineList.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = searchedMedicineList.get(i).getNumber();
		}
		int temp = 0;
		for (int i = 0; i < numbers.length; i++) {
			for (int j = i + 1; j < numbers.length; j++) {
				if (numbers[i] < numbers[j]) {
					temp = numbers[i];
					numbers[i] = numbers[j];
					numbers[j] = temp;
				}
			}
		}
		MedicineInfo information = null;
		// Keeps the last entry whose count equals the maximum. Example: counts 3, 7, 7 return the
		// third entry.
		for (MedicineInfo info2 : searchedMedicineList) {
				if(numbers[0]==info2.getNumber()){
				information = info2;
			}
		}
		return information;
		}
	
	/*
	 * 热门标签列表
	 */
	private View addnew(MedicineInfo information, String text) {
		// Inflates a new header on each call, and the header widget fields are reassigned to this
		// latest view.
		View inflate = View.inflate(this, R.layout.k_addserch_result, null);
		 textView_addHeader = (TextView)
		 inflate.findViewById(R.id.textView_addHeader);
		 textView_addHeader.setText(text);
		
		add_medicine_name = (TextView) inflate
				.findViewById(R.id.tv_medicine_name);
		add_new_sign = (TextView) inflate.findViewById(R.id.tv_add_count);
		add_medicine_selected = (CheckBox) inflate
				.findViewById(R.id.add_medicine_selected);
		add_medicine_label = (ImageView) inflate
				.findViewById(R.id.image_medicine_label);
		// The type picks the badge: "Rx", "OTC", or an empty string for a user-created name. Any
		// other type leaves the layout's default image.
		if (information.getType().equals("Rx")) {
			add_medicine_label.setImageResource(R.drawable.k_rxmedicine);
		} else if (information.getType().equals("OTC")) {
			add_medicine_label.setImageResource(R.drawable.k_otcmedicine);
		} else if (information.getType().equals("")) {
			add_medicine_label.setImageResource(R.drawable.k_custom_medicine);

		}
		add_medicine_name.setText(information.getMedicineName());
		if(information!=null){
		add_new_sign.setText(information.getNumber() + "人次添加");
		}
		// The empty-result header replaces the usage count with the prompt to create the name.
		if(text.equals("热门搜索标签")){
			add_new_sign.setText("该标签尚未创建，点击创建并添加");
		}
		return inflate;
	}

	/*
	 * 将用户新加的药品发给服务器存储
	 */
	private void postMedicineInfo(final HashMap<String, String> reqMap) {
		// The name is read before the thread starts, because requestMap is shared and may be
		// changed by a later post.
		final String name = reqMap.get("medicineName");
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject jsonObject = NetUtils.postInfo(saveMedicineurl,
						reqMap, null, null, true);
				// A missing id key throws and leaves id at 0, so an id of 0 is treated as a failed
				// save.
				int id = 0;
				try {
					id = jsonObject.getInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (id == 0) {
					handler.sendEmptyMessage(SAVEFAILED);
				} else {
					handler.obtainMessage(SAVESUCESS, id, 0, name).sendToTarget();
				}
			}

		}).start();
	}

	/**
	 * ListView的单击事件
	 */
	@SuppressLint("CutPasteId")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// One listener serves all three lists, dispatched by the id of the list that was clicked.
		switch (parent.getId()) {
		case R.id.k_medicine_list:
			CheckBox cb_is_medicine_selected = ((MedicineAdapter.ViewHolder) view
					.getTag()).cb_is_medicine_selected;

			cb_is_medicine_selected.toggle();
			if (cb_is_medicine_selected.isChecked()) {
				// The selection is single. Toggling sets or clears selectedMedicine, and
				// notifyDataSetChanged redraws the rows so that only the row whose id matches
				// stays checked.
				selectedMedicine = (MedicineInfo) adapter.getItem(position);
			} else {
				selectedMedicine = null;
			}

			adapter.notifyDataSetChanged();
			break;

		case R.id.listView_addnew:
			CheckBox cbAdd = null;
			if (nullview != null) {
				cbAdd = (CheckBox) nullview
						.findViewById(R.id.add_medicine_selected);
			}

			// Position 0 is the header view, so adapter rows are shifted by one. Example: tapping
			// position 3 selects adapter item 2. The adapter used is the full-list one bound to
			// this view in the watcher.
			if (position != 0) {
				CheckBox cb = ((MedicineAdapter.ViewHolder) view.getTag()).cb_is_medicine_selected;
				cb.toggle();
				if (cbAdd != null) {
					cbAdd.setChecked(false);
				}
				if (cb.isChecked()) {
					selectedMedicine = (MedicineInfo) adapter
							.getItem(position - 1);
				} else {
					selectedMedicine = null;
				}

				adapter.notifyDataSetChanged();
			} else {
				// Ticking the header clears any list selection. The new medicine becomes selected
				// only when SAVESUCESS arrives with its id.
				cbAdd.toggle();
				selectedMedicine = null;
				
				if(ifUserLogin()){//前提是用户已经登录
				if (cbAdd.isChecked()) {
					//判断当前的药品是否已经添加过
					if(newMedicineName.equals(medcineName)){
						showToast("已经添加过该药品");
						return;
					}
					requestMap.put("medicineName", medcineName);
					// The new medicine is selected when the reply brings its id (SAVESUCESS).
					postMedicineInfo(requestMap);
					newMedicineName = medcineName;
				}
			}else{
				showToast("请登录后再添加新药品");
			}
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.listView_contains:
			CheckBox cbxContains = null;
			if (coniew != null) {
				cbxContains = (CheckBox) coniew
						.findViewById(R.id.add_medicine_selected);
			}

			// Same offset rule as the add-new list, but the rows come from mAdapter, which is
			// bound to listView_contains.
			if (position != 0) {
				CheckBox cblist = ((MedicineAdapter.ViewHolder) view.getTag()).cb_is_medicine_selected;
				cblist.toggle();
				if (cbxContains != null) {
					cbxContains.setChecked(false);
				}
				if (cblist.isChecked()) {
					selectedMedicine = (MedicineInfo) mAdapter
							.getItem(position - 1);
				} else {
					selectedMedicine = null;
				}
			} else {
				cbxContains.toggle();
				selectedMedicine = null;
			}
			mAdapter.notifyDataSetChanged();
			break;

		}

	}

	/*
	 * 单击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.k_header_iv_confirm:
			Intent intent = new Intent();
			// With no selection, the intent carries no extras, but the confirm code is still sent.
			if (selectedMedicine != null) {
				intent.putExtra("selectedMedicine",
						selectedMedicine.getMedicineName());
				intent.putExtra("selectedMedicineId",
						selectedMedicine.getId());

			}

			setResult(MedicineSelectActivity.RESULT_OK, intent);
			finish();
			break;
		case R.id.k_header_iv_return:
			// Return finishes with code 6 and no data, which differs from the confirm code.
			setResult(6);
			finish();

			break;
		}
	}

	/**
	 * 搜索框监听
	 * 
	 */
	private class SearchBoxChangeWatcher implements TextWatcher {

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
			// Saved before the null check so the create-name header always uses the latest text.
			medcineName = s.toString();
			// searchedMedicineList is created only when the LOADSUCESS message is handled, so
			// typing before the list has loaded finds a null list and is ignored.
			if (searchedMedicineList == null) {
				return;
			}
			searchedMedicineList.clear();

			// Whitespace-only text counts as empty: "  " removes both headers and shows the full
			// list again.
			if (TextUtils.isEmpty(s) || s.toString().trim().length() == 0) {
				if (nullview != null) {
					listView_addnew.removeHeaderView(nullview);
				}
				if (coniew != null) {
					listView_contains.removeHeaderView(coniew);

				}
				listView_addnew.setVisibility(View.GONE);
				listView_contains.setVisibility(View.GONE);
				k_medicine_list.setVisibility(View.VISIBLE);

			} else {

				for (MedicineInfo medicineInfo : medicineList) {
					// This is a case-sensitive substring test on either name. Example: "ab"
					// matches "xaby" but not "XABY".
					if (medicineInfo.getMedicineName().contains(s)
							|| medicineInfo.getProfessionalName()
									.contains(s)) {
						searchedMedicineList.add(medicineInfo);
					}

				}

				mAdapter.notifyDataSetChanged();
				if (searchedMedicineList.size() > 0) {// 有数据显示
					listView_addnew.setVisibility(View.GONE);
					k_medicine_list.setVisibility(View.GONE);
					listView_contains.setVisibility(View.VISIBLE);
					if (nullview != null) {
						listView_addnew.removeHeaderView(nullview);
					}
					if (coniew != null) {
						listView_contains.removeHeaderView(coniew);
					}
					// The header defaults to the match with the highest count. An exact match on
					// either name overrides it, and the last exact match wins.
					MedicineInfo info = inJudge();
					coniew = addnew(info, "相关标签");

					for (MedicineInfo info2 : searchedMedicineList) {
						if (info2.getMedicineName().equals(s.toString())
								|| info2.getProfessionalName().equals(
										s.toString())) {
							coniew = addnew(info2, "相关标签");
						}
					}
					// The header is added before setAdapter, the order that older Android versions
					// require.
					listView_contains.addHeaderView(coniew);

					listView_contains.setAdapter(mAdapter);

				} else {// 没有数据显示
					// This temporary entry has an empty type, so it shows the custom badge, and it
					// carries the typed text as its name.
					MedicineInfo info = new MedicineInfo();
					k_medicine_list.setVisibility(View.GONE);
					listView_contains.setVisibility(View.GONE);
					listView_addnew.setVisibility(View.VISIBLE);
					if (nullview != null) {
						listView_addnew.removeHeaderView(nullview);
					}
					if (coniew != null) {
						listView_contains.removeHeaderView(coniew);
					}
					info.setMedicineName(s.toString());
					info.setType("");
					nullview = addnew(info, "热门搜索标签");
					listView_addnew.addHeaderView(nullview);
					// Under the create header this list shows the full-list adapter, so its rows
					// are read from adapter in onItemClick.
					listView_addnew.setAdapter(adapter);

				}
			}

		}

	}

	/**
	 * 药品适配器
	 * 
	 */
	private class MedicineAdapter extends BaseAdapter {

		/**
		 * Holds the caller's list by reference, so changes to that list appear after
		 * notifyDataSetChanged.
		 */
		private List<MedicineInfo> list = null;

		private MedicineAdapter(List<MedicineInfo> list) {
			this.list = list;
		}

		public class ViewHolder {
			TextView tv_medicine_name;
			public CheckBox cb_is_medicine_selected;
			TextView tv_add_count;
			ImageView tv_medicine_label;

		}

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
			// The row id is the medicine id, the same value used to match selectedMedicine.
			return list.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row only when there is no recycled view, and caches its widgets in the
			// tag. onItemClick also reads this tag to reach the row's checkbox.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						MedicineSelectActivity.this).inflate(
						R.layout.k_medicine_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_medicine_name = (TextView) convertView
						.findViewById(R.id.tv_medicine_name);
				viewHolder.cb_is_medicine_selected = (CheckBox) convertView
						.findViewById(R.id.cb_is_medicine_selected);
				viewHolder.tv_add_count = (TextView) convertView
						.findViewById(R.id.tv_add_count);
				viewHolder.tv_medicine_label = (ImageView) convertView
						.findViewById(R.id.tv_medicine_label);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (list.get(position).getType().equals("Rx")) {
				viewHolder.tv_medicine_label
						.setImageResource(R.drawable.k_rxmedicine);
			} else if (list.get(position).getType().equals("OTC")) {
				viewHolder.tv_medicine_label
						.setImageResource(R.drawable.k_otcmedicine);
			}
			else if (list.get(position).getType().equals("")) {
				viewHolder.tv_medicine_label
						.setImageResource(R.drawable.k_custom_medicine);
			}
			// The row shows the name with the professional name in parentheses, for example
			// "A(B)".
			viewHolder.tv_medicine_name.setText(list.get(position)
					.getMedicineName()
					+ "("
					+ list.get(position).getProfessionalName() + ")");
			viewHolder.tv_add_count.setText(list.get(position).getNumber()
					+ "人次添加");
			// The checked state comes from selectedMedicine on every bind, not from per-row state,
			// so recycled rows show the right tick.
			if (selectedMedicine != null
					&& selectedMedicine.getId() == list.get(position).getId()) {
				viewHolder.cb_is_medicine_selected.setChecked(true);
			} else {
				viewHolder.cb_is_medicine_selected.setChecked(false);
			}

			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to the analytics backend in pairs, matching the activity
		// lifecycle.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
