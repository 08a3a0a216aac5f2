/*
 * Runs the screen for creating, viewing, editing and deleting one reminder, which is of one of
 * three kinds: medicine (type 2), blood-pressure measurement (type 0) or custom (type 1). onCreate
 * builds the form and the time wheels, then reads the intent: without a "reminderBean" extra it
 * starts a blank form of the requested kind, and with one it fills the form read-only and may
 * unlock it for editing. Saving turns the widgets into a ReminderBean, validates it and builds a
 * matching history entry. saveRemind and deleteReminder each work on a background thread and
 * report back to `handler` through message codes; on success `handler` writes history and leaves
 * the screen. The fields Number, type, selectId and medicineID carry state between clicks, the
 * popup and the medicine picker result.
 */
package cn.caltania.hypertension.pressuretools;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.HostoryBean;
import cn.caltania.hypertension.pressuretools.toolsbean.ReminderBean;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.views.ArrayWheelAdapter;
import cn.caltania.hypertension.views.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建提醒界面
 * 
 */
public class AddReminderActivity extends CommonActivity implements View.OnClickListener {
	/**
	 * Content view of the repeat popup, inflated whenever the popup has to be created and then
	 * reused by later showings of that popup.
	 */
	private View poView = null;
 
	/**
	 * Message codes that deleteReminder sends to `handler`: DELETE_NATIVE means the reminder was
	 * removed locally and flagged for later server deletion, and DELETE_OK means the server
	 * confirmed the delete.
	 */
	protected static final int DELETE_NATIVE = 10002;
	protected static final int DELETE_OK = 10003;

	protected static final int INTERACTIVESUCCESS = 10004;
	protected static final int INTERACTIVEFAILED = 10005;

	/**
	 * Values of Message.what that saveRemind posts to `handler` to report a server save, a failed
	 * local save after server success, a local-only save, or a failed local-only save.
	 */
	public static final int SAVESUCCESS = 1001;
	public static final int SAVEFAILED = 1002;
	public static final int SAVENATIVESUCCESS = 1003;
	public static final int FRIENDSAVEFAILED = 1005;

	/**
	 * Filled from `strings` by initList and used as PopuAdapter's data, so list positions line up
	 * with selectId.
	 */
	private List<String> repeatlist = new ArrayList<String>(); // 重复集合
	/**
	 * Repeat options shown in the popup; setinitView puts the first one back into the repeat text
	 * as the default.
	 */
	private String[] strings = { "每天", "每2天", "每3天", "每4天", "每5天", "每6天", "每周", "工作日" };
	/** 药品id */
	private int medicineID = -1;
	/**
	 * Kind of a new reminder (2 medicine, 0 measurement, 1 custom), set by the kind tabs; when
	 * editing, setremindBean takes the kind from editreminderBean instead.
	 */
	private int type = 2;// 提醒类型
	/**
	 * Number of reminder times per day. The +/- buttons keep it between 1 and 4, and it decides
	 * how many wheels are visible and what editText_remind_times shows.
	 */
	private int Number = 1;// 次数
	/**
	 * Created on first use by getPopupwindow and set back to null by onTouchEvent, which makes the
	 * next opening rebuild it.
	 */
	private PopupWindow repeatpopupWindow = null;

	private WheelView kWheelView1, kWheelView2, kWheelView3, kWheelView4;
	private LinearLayout linearlayout_addremind, linearlayout_dosage, linearlayout_remark, linearLyout_medicine, linearyout_time;
	private ImageView imageView_back, imageView_saveremind, imageView_deleteremind, imageView_editremind, text_addtimes, text_reducetimes,
			imageView_save_btn;
	private TextView text_add_repeattime, text_add_startTime, text_addremind_title, text_select_medicine, text_remind_dosage,
			text_add_measure, text_add_custom, text_add_medicine, text_add_custombg, text_add_measurebg, text_add_medicinebg;
	private EditText editText_remark, editText_remind_times, editText_remind_name, editText_inputDoseage, editText_remind_medicine;

	/**
	 * Time labels from R.array.array_time, shared as data by all four wheels; findWheelViewIndex
	 * maps a stored label back to its index.
	 */
	String[] clockTime;
	private DatePickerDialog daDialog = null;
	/**
	 * Holds the chosen start date: the date picker opens on it and datelistener writes the user's
	 * choice into it.
	 */
	private Calendar calendar = null;
	private SimpleDateFormat df = null; // 日期格式插件

	/** 用于接收编辑跳转数据的bean */
	private ReminderBean editreminderBean;
	private Intent editIntent = null;

	/**
	 * Snapshots of the form values, filled by setremindBean when saving or by setEditBean when
	 * loading an existing reminder.
	 */
	private String reminderName, remark, medicineName, startTime, repeat, dosage, timestext, timearray;
	private HostoryBean historyBean;
	/**
	 * Today's date in the same yyyy年MM月dd日 form that updateDate uses, shown as the default start
	 * date.
	 */
	private String startdate = "";
	/**
	 * History entry built by getHistory at save time; `handler` stores it once a save succeeds.
	 */
	private HostoryBean bean = null;

	/**
	 * Closes the repeat popup when message 1 arrives; the item-click listener sends that message
	 * 150 ms after a choice, so the popup does not close at the instant of the tap.
	 */
	private Handler popuHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				repeatpopupWindow.dismiss();

			}

		};
	};

	/**
	 * Last row view that PopuAdapter inflated, returned by getnewView.
	 */
	private View view;
	private Map<Integer, Boolean> map = null;
	/**
	 * Maps each repeat-option position to false in initList; the checked row itself is tracked by
	 * selectId.
	 */
	private Map<Integer, Boolean> isSelected;
	/**
	 * Position of the checked repeat option. getView checks only this row, and the default 0
	 * matches the default "每天".
	 */
	private int selectId = 0;

	private final Timer timer = new Timer();
	private long currentime = -1;
	private long newcurrentime = -1;
	private TimerTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_addreminde_activity);
		// initview must run first: it finds the wheels and loads clockTime, and initWheelView uses
		// both.
		initview();
		initWheelView();
		editIntent = getIntent();
		if (editIntent != null) {
			// The presence of a "reminderBean" extra is what tells opening an existing reminder
			// apart from creating a new one.
			editreminderBean = (ReminderBean) editIntent.getExtras().getSerializable("reminderBean");
			Bundle bundle = editIntent.getExtras();
			if (editreminderBean == null) {// 判断是否是编辑跳转
				// New reminder: type 2 keeps the medicine layout, and type 0 first clears the form
				// and then switches to the measurement layout. Any other value skips judgeType and
				// leaves `type` at 2.
				if (bundle.getInt("type") == 2) {
					type = 2;
					judgeType(type);
				} else if (bundle.getInt("type") == 0) {
					setinitView();
					type = 0;
					judgeType(type);
				}
			} else if (editreminderBean != null) {
				// When editMode is false the form stays locked, as setEditBean left it; the user
				// can then unlock it with the edit icon.
				boolean editMode = bundle.getBoolean("editMode");// 判断是否进入编辑模式
				setEditBean();
				if (editMode)
					editMode();
			}
		}
	}

	/** 初始化 */
	private void initview() {
		Date date = new Date();
		// Same pattern as updateDate, so the default start date and a picked one have the same
		// text shape.
		startdate = new SimpleDateFormat("yyyy年MM月dd日").format(date);
		String url = NetUtils.getServerUrl(this);
		dbManager = new DBManager(this);
		String token = getToken();
		// The server base URL is formatted into the string resources and the token is appended
		// (nothing is appended when it is null); deleteReminder later adds "&id=" and the server
		// id.
		deleteMedicineUrl = String.format(getResources().getString(R.string.delete_medicine_reminder_url), url);
		deleteMeasureUrl = String.format(getResources().getString(R.string.delete_measure_reminder_url), url);
		deleteMedicineUrl += token == null ? "" : token;
		deleteMeasureUrl += token == null ? "" : token;

		text_addremind_title = (TextView) findViewById(R.id.text_addremind_title);
		clockTime = getResources().getStringArray(R.array.array_time);
		text_add_custombg = (TextView) findViewById(R.id.text_add_custombg);
		text_add_measurebg = (TextView) findViewById(R.id.text_add_measurebg);
		text_add_medicinebg = (TextView) findViewById(R.id.text_add_medicinebg);

		text_add_custom = (TextView) findViewById(R.id.text_add_custom);
		text_add_measure = (TextView) findViewById(R.id.text_add_measure);
		text_add_medicine = (TextView) findViewById(R.id.text_add_medicine);

		text_add_medicine.setOnClickListener(this);
		text_add_measure.setOnClickListener(this);
		text_add_custom.setOnClickListener(this);

		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_saveremind = (ImageView) findViewById(R.id.imageView_saveremind);
		imageView_deleteremind = (ImageView) findViewById(R.id.imageView_deleteremind);
		imageView_editremind = (ImageView) findViewById(R.id.imageView_editremind);

		imageView_deleteremind.setOnClickListener(this);
		imageView_saveremind.setOnClickListener(this);
		imageView_editremind.setOnClickListener(this);
		imageView_back.setOnClickListener(this);

		linearlayout_addremind = (LinearLayout) findViewById(R.id.linearlayout_addremind);
		// The form body is inflated separately and added into linearlayout_addremind, which is why
		// most fields are looked up on `view` and not on the activity.
		View view = View.inflate(this, R.layout.k_addremindview, null);
		kWheelView1 = (WheelView) view.findViewById(R.id.kWheelView1);
		kWheelView2 = (WheelView) view.findViewById(R.id.kWheelView2);
		kWheelView3 = (WheelView) view.findViewById(R.id.kWheelView3);
		kWheelView4 = (WheelView) view.findViewById(R.id.kWheelView4);
		// Each wheel gets a touch handler that keeps a drag on it from being taken over by a
		// scrolling parent.
		setTouch(kWheelView1);
		setTouch(kWheelView2);
		setTouch(kWheelView3);
		setTouch(kWheelView4);
		linearlayout_addremind.addView(view);
		linearyout_time = (LinearLayout) view.findViewById(R.id.linearyout_time);
		linearLyout_medicine = (LinearLayout) view.findViewById(R.id.linearLyout_medicine);

		linearlayout_remark = (LinearLayout) view.findViewById(R.id.linearlayout_remark);
		linearlayout_dosage = (LinearLayout) view.findViewById(R.id.linearlayout_dosage);
		text_remind_dosage = (TextView) view.findViewById(R.id.text_remind_dosage);
		editText_remind_times = (EditText) view.findViewById(R.id.editText_remind_times);
		editText_inputDoseage = (EditText) view.findViewById(R.id.editText_inputDoseage);
		editText_remind_medicine = (EditText) view.findViewById(R.id.editText_remind_medicine);
		editText_remind_name = (EditText) view.findViewById(R.id.editText_remind_name);
		editText_remark = (EditText) view.findViewById(R.id.editText_remark);
		text_add_repeattime = (TextView) view.findViewById(R.id.text_add_repeattime);
		// 显示开始时间
		text_add_startTime = (TextView) findViewById(R.id.text_add_startTime);
		text_add_startTime.setText(startdate);
		text_reducetimes = (ImageView) view.findViewById(R.id.text_reducetimes);
		text_addtimes = (ImageView) view.findViewById(R.id.text_addtimes);
		text_select_medicine = (TextView) view.findViewById(R.id.text_select_medicine);
		text_reducetimes.setOnClickListener(this);
		text_addtimes.setOnClickListener(this);
		text_select_medicine.setOnClickListener(this);
		text_add_repeattime.setOnClickListener(this);
		text_add_startTime.setOnClickListener(this);
		calendar = Calendar.getInstance();

		// Number is 1 here, so only the first wheel is shown to begin with.
		setWheelViewVisibility(Number);
		initList();
	}

	/**
	 * On ACTION_DOWN the parent chain is asked not to intercept, so a vertical drag moves the
	 * wheel; ACTION_UP allows interception again. Every event is passed on to the wheel's own
	 * onTouchEvent and then consumed by returning true.
	 */
	private void setTouch(WheelView kWheelView) {
		kWheelView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 请求父控件及祖控件不要拦截事件
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					// 请求父控件及祖控件可以拦截事件
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				;
				v.onTouchEvent(event);
				return true;
			}
		});
	}

	/** 初始化wheelView */
	private void initWheelView() {
		// All four wheels are non-cyclic and show three rows over clockTime. Their starting
		// positions are spread out so the default times differ: with 48 labels, for example, the
		// indexes are 16, 24, 32 and 38 (48*4/5 = 38.4, cut to 38).
		kWheelView1.setAdapter(new ArrayWheelAdapter<String>(clockTime));
		kWheelView1.setVisibleItems(3);
		kWheelView1.setCyclic(false);
		kWheelView1.setCurrentItem(clockTime.length / 3);
		kWheelView2.setAdapter(new ArrayWheelAdapter<String>(clockTime));
		kWheelView2.setVisibleItems(3);
		kWheelView2.setCyclic(false);
		kWheelView2.setCurrentItem(clockTime.length / 2);
		kWheelView3.setAdapter(new ArrayWheelAdapter<String>(clockTime));
		kWheelView3.setVisibleItems(3);
		kWheelView3.setCyclic(false);
		kWheelView3.setCurrentItem(clockTime.length * 2 / 3);
		kWheelView4.setAdapter(new ArrayWheelAdapter<String>(clockTime));
		kWheelView4.setVisibleItems(3);
		kWheelView4.setCyclic(false);
		kWheelView4.setCurrentItem(clockTime.length * 4 / 5);
		kWheelView4.setVisibility(View.GONE);
	}

	/** 根据string获取索引 */
	public int findWheelViewIndex(String cutime) {
		// Linear scan in which the last equal label wins. When no label matches, the result is 0,
		// so an unknown stored time shows as the first entry.
		int index = 0;
		for (int i = 0; i < clockTime.length; i++) {
			if (cutime.equals(clockTime[i]))
				index = i;
		}

		return index;
	}

	/** 设置wheelview的显示与隐藏 */
	public void setWheelViewVisibility(int Number) {
		// Shows the first n wheels for n from 1 to 4; any other value, such as 0 or 5, shows
		// three. Wheel 1 is visible in every case, which setremindBean depends on. The parameter
		// hides the field of the same name.
		switch (Number) {
		case 1:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.GONE);
			kWheelView3.setVisibility(View.GONE);
			kWheelView4.setVisibility(View.GONE);
			break;
		case 2:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.GONE);
			kWheelView4.setVisibility(View.GONE);
			break;
		case 3:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.VISIBLE);
			kWheelView4.setVisibility(View.GONE);
			break;
		case 4:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.VISIBLE);
			kWheelView4.setVisibility(View.VISIBLE);
			break;
		default:
			kWheelView1.setVisibility(View.VISIBLE);
			kWheelView2.setVisibility(View.VISIBLE);
			kWheelView3.setVisibility(View.VISIBLE);
			kWheelView4.setVisibility(View.GONE);
			break;
		}
	}

	/** 获取时间数组 */
	private String gettimearray() {
		// Joins the selected label of each wheel that is not GONE, in wheel order, with a comma
		// after each one, for example "A,B," for two wheels. setremindBean removes the trailing
		// comma.
		String timestr = "";
		if (kWheelView1.getVisibility() != View.GONE) {
			String time = kWheelView1.getAdapter().getItem(kWheelView1.getCurrentItem()).toString();
			timestr += time + ",";
		}
		if (kWheelView2.getVisibility() != View.GONE) {
			String time = kWheelView2.getAdapter().getItem(kWheelView2.getCurrentItem()).toString();
			timestr += time + ",";
		}
		if (kWheelView3.getVisibility() != View.GONE) {
			String time = kWheelView3.getAdapter().getItem(kWheelView3.getCurrentItem()).toString();
			timestr += time + ",";
		}
		if (kWheelView4.getVisibility() != View.GONE) {
			String time = kWheelView4.getAdapter().getItem(kWheelView4.getCurrentItem()).toString();
			timestr += time + ",";
		}
		return timestr;
	}

	/** 根据时间数组设置各wheelview的选中项 */
	private void seteditBeanTime(int times, String[] timearr) {
		// Moves the first `times` wheels to the stored labels. timearr needs at least `times`
		// entries, and values outside 1–4 change nothing.
		switch (times) {
		case 1:
			kWheelView1.setCurrentItem(findWheelViewIndex(timearr[0]));
			break;
		case 2:
			kWheelView1.setCurrentItem(findWheelViewIndex(timearr[0]));
			kWheelView2.setCurrentItem(findWheelViewIndex(timearr[1]));
			break;
		case 3:
			kWheelView1.setCurrentItem(findWheelViewIndex(timearr[0]));
			kWheelView2.setCurrentItem(findWheelViewIndex(timearr[1]));
			kWheelView3.setCurrentItem(findWheelViewIndex(timearr[2]));
			break;
		case 4:
			kWheelView1.setCurrentItem(findWheelViewIndex(timearr[0]));
			kWheelView2.setCurrentItem(findWheelViewIndex(timearr[1]));
			kWheelView3.setCurrentItem(findWheelViewIndex(timearr[2]));
			kWheelView4.setCurrentItem(findWheelViewIndex(timearr[3]));
			break;
		default:
			break;
		}
	}

	/** 设置remindbean */
	private ReminderBean setremindBean() {
		// When editing, the stored kind is kept, because the kind tabs are locked and `type` may
		// not match the reminder being edited.
		ReminderBean reminderBean = new ReminderBean();
		if (editreminderBean != null)
			reminderBean.setReminder_type(editreminderBean.getReminder_type());
		else
			reminderBean.setReminder_type(type);
		remark = editText_remark.getText().toString().trim();
		reminderBean.setReminder_remark(remark);
		medicineName = editText_remind_medicine.getText().toString().trim();
		reminderBean.setMedicineName(medicineName);
		startTime = text_add_startTime.getText().toString().trim();
		reminderBean.setStartTime(startTime);
		repeat = text_add_repeattime.getText().toString().trim();
		reminderBean.setRepeat(repeat);
		dosage = editText_inputDoseage.getText().toString().trim();
		reminderBean.setDosage(dosage);
		reminderName = editText_remind_name.getText().toString().trim();
		reminderBean.setReminderName(reminderName);
		timestext = editText_remind_times.getText().toString().trim();
		// The times text is only ever set from Number, and the field cannot be focused for typing,
		// so it always holds 1–4.
		reminderBean.setTimes(Integer.parseInt(timestext));
		timearray = gettimearray();
		// Drops the trailing comma from gettimearray. The string is never empty because wheel 1 is
		// always visible.
		timearray = timearray.substring(0, timearray.length() - 1);
		reminderBean.setTimearray(timearray);

		// A drug id is set only after a medicine has been picked through onActivityResult;
		// otherwise the bean keeps its own default.
		if (medicineID != -1) {
			reminderBean.setDrugId(medicineID);
		}
		return reminderBean;
	}

	/** 设置编辑内容 */
	private void setEditBean() {
		// 显示标题
		text_addremind_title.setText("编辑提醒");
		// Read-only view: the delete and edit icons are shown and save is hidden until editMode
		// swaps them.
		imageView_deleteremind.setVisibility(View.VISIBLE);
		imageView_editremind.setVisibility(View.VISIBLE);
		imageView_saveremind.setVisibility(View.GONE);
		int reminder_type = editreminderBean.getReminder_type();
		judgeType(reminder_type);
		remark = editreminderBean.getReminder_Remark();
		medicineName = editreminderBean.getMedicineName();
		startTime = editreminderBean.getStartTime();
		repeat = editreminderBean.getRepeat();
		dosage = editreminderBean.getDosage();
		reminderName = editreminderBean.getReminderName();
		int times = editreminderBean.getTimes();
		// Number is synced to the stored count so the +/- buttons continue from it.
		Number = times;
		timestext = editreminderBean.getTimes() + "";
		timearray = editreminderBean.getTimearray();

		// The stored time list may use '-' between times. It is rewritten with commas and put back
		// into editreminderBean, so the toString comparison at save sees the same separator that
		// setremindBean produces.
		timearray = timearray.replaceAll("-", ",");
		editreminderBean.setTimearray(timearray);

		setWheelViewVisibility(times);
		seteditBeanTime(times, timearray.split(","));
		editText_remind_name.setText(reminderName);
		editText_remind_medicine.setText(medicineName);
		editText_inputDoseage.setText(dosage);
		text_add_startTime.setText(startTime);
		text_add_repeattime.setText(repeat);
		editText_remind_times.setText(timestext);
		editText_remark.setText(remark);
		// Locks every field and tab until editMode unlocks them.
		setUnedit(false, reminder_type);

	}

	/** 设置是否可编辑 */
	private void setUnedit(boolean edit, int type) {
		editText_remind_name.setFocusableInTouchMode(edit);
		// The count field is never focusable, so the count can change only through the +/-
		// buttons.
		editText_remind_times.setFocusableInTouchMode(false);
		editText_remind_medicine.setFocusableInTouchMode(edit);
		editText_inputDoseage.setFocusableInTouchMode(edit);
		editText_remark.setFocusableInTouchMode(edit);
		text_select_medicine.setEnabled(edit);
		text_add_startTime.setEnabled(edit);
		text_add_repeattime.setEnabled(edit);
		text_reducetimes.setEnabled(edit);
		text_addtimes.setEnabled(edit);
		text_add_measure.setEnabled(edit);
		text_add_custom.setEnabled(edit);
		text_add_medicine.setEnabled(edit);
		// When unlocking, only the tab of the current kind stays enabled, so the kind cannot
		// change during an edit; for type 0, for example, custom and medicine are disabled and
		// measure stays enabled.
		if (edit) {
			if (type == 0) {
				text_add_custom.setEnabled(false);
				text_add_medicine.setEnabled(false);
			} else if (type == 1) {
				text_add_medicine.setEnabled(false);
				text_add_measure.setEnabled(false);
			} else if (type == 2) {
				text_add_measure.setEnabled(false);
				text_add_custom.setEnabled(false);
			}
		}
		kWheelView1.setEnabled(edit);
		kWheelView2.setEnabled(edit);
		kWheelView3.setEnabled(edit);
		kWheelView4.setEnabled(edit);
	}

	/** 根据类型设置是否显示药品的一些选择 */
	private void judgeType(int reminderType) {
		// Shows the sections for the given kind and highlights its tab. It does not change the
		// `type` field, and an unknown value changes nothing.
		if (reminderType == 2) {// 药品
			linearlayout_dosage.setVisibility(View.VISIBLE);
			linearLyout_medicine.setVisibility(View.VISIBLE);
			text_remind_dosage.setText("剂量");
			linearlayout_remark.setVisibility(View.GONE);
			text_add_medicinebg.setBackgroundResource(R.drawable.k_blue_glide);
			text_add_measurebg.setBackgroundResource(0);
			text_add_custombg.setBackgroundResource(0);
		} else if (reminderType == 0) {// 测量血压
			linearlayout_remark.setVisibility(View.VISIBLE);
			linearlayout_dosage.setVisibility(View.GONE);
			linearLyout_medicine.setVisibility(View.GONE);
			text_add_measurebg.setBackgroundResource(R.drawable.k_blue_glide);
			text_add_medicinebg.setBackgroundResource(0);
			text_add_custombg.setBackgroundResource(0);
		} else if (reminderType == 1) {// 自定义
			linearlayout_remark.setVisibility(View.VISIBLE);
			linearlayout_dosage.setVisibility(View.GONE);
			linearLyout_medicine.setVisibility(View.GONE);
			text_add_custombg.setBackgroundResource(R.drawable.k_blue_glide);
			text_add_medicinebg.setBackgroundResource(0);
			text_add_measurebg.setBackgroundResource(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_reducetimes:
			// At 1 the count does not go lower; a toast is shown instead.
			if (Number > 1) {
				Number -= 1;
			} else if (Number == 1) {
				Toast.makeText(this, "最少提醒一次哦", Toast.LENGTH_SHORT).show();
				editText_remind_times.setText(Number + "");
			}
			editText_remind_times.setText(Number + "");
			setWheelViewVisibility(Number);

			break;
		case R.id.text_addtimes:

			// The count stops at 4, and the toast appears every time the count is 4 after the
			// click, including the click that takes it from 3 to 4.
			if (Number < 4) {
				Number += 1;
			}
			if (Number == 4) {
				Toast.makeText(this, "最多提醒四次哦", Toast.LENGTH_SHORT).show();
			}
			editText_remind_times.setText(Number + "");
			setWheelViewVisibility(Number);

			break;
		// Switching kind clears the form through setinitView, which leaves the remark section
		// visible as measurement and custom need; medicineID and the wheel positions are not
		// reset.
		case R.id.text_add_custom:
			text_add_custombg.setBackgroundResource(R.drawable.k_blue_glide);
			text_add_medicinebg.setBackgroundResource(0);
			text_add_measurebg.setBackgroundResource(0);
			setinitView();
			type = 1;
			break;
		case R.id.text_add_measure:// 量血压
			text_add_measurebg.setBackgroundResource(R.drawable.k_blue_glide);
			text_add_medicinebg.setBackgroundResource(0);
			text_add_custombg.setBackgroundResource(0);
			setinitView();
			type = 0;
			break;
		case R.id.text_add_medicine:
			// setinitView hides the medicine sections, so they are shown again after the reset.
			setinitView();
			linearlayout_dosage.setVisibility(View.VISIBLE);
			linearLyout_medicine.setVisibility(View.VISIBLE);
			text_remind_dosage.setText("剂量");
			linearlayout_remark.setVisibility(View.GONE);
			text_add_medicinebg.setBackgroundResource(R.drawable.k_blue_glide);
			text_add_measurebg.setBackgroundResource(0);
			text_add_custombg.setBackgroundResource(0);
			type = 2;
			break;
		case R.id.text_add_startTime:
			// The picker opens on the date last stored in `calendar`, which is today until the
			// user picks another date.
			daDialog = new DatePickerDialog(AddReminderActivity.this, datelistener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			daDialog.show();
			break;
		case R.id.text_add_repeattime:
			getPopupwindow();
			break;
		case R.id.imageView_back:
			onBackPressed();
			break;
		case R.id.imageView_saveremind:
			// The history entry is built before validation is checked, so it is replaced on every
			// save tap, even when the save is refused.
			ReminderBean reminderBean = setremindBean();
			boolean isbool = injudgeIsNull(reminderBean);
			bean = getHistory(reminderBean);
			if (isbool) {
				if (editreminderBean != null) {
					// Copying both ids makes the new bean point at the same record and lets the
					// toString texts be compared; if they are equal, nothing is saved.
					reminderBean.set_id(editreminderBean.get_id());
					reminderBean.set_serverId(editreminderBean.get_serverId());
					if (reminderBean.toString().equals(editreminderBean.toString())) {
						showToast("您没有做任何更改");
						return;
					}
				}
				// saveRemind does its work on a worker thread and reports through `handler`.
				saveRemind(reminderBean, this, bean);
				KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NOTICE_SAVE);
			}
			break;
		case R.id.text_select_medicine:
			Intent intent = new Intent(this, MedicineSelectActivity.class);
			// Request code 0 is the one onActivityResult checks for.
			startActivityForResult(intent, 0);
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NOTICE_SELECT_DRUGS);
			break;
		case R.id.imageView_editremind:// 编辑提醒
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NOTICE_EDIT);
			editMode();
			break;
		case R.id.imageView_deleteremind:
			KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.NOTICE_DELETE);
			showDeleteDialog();
			break;
		}

	}

	/**
	 * Shows save and hides edit and delete, then unlocks the fields while keeping the kind fixed.
	 * It needs editreminderBean to be set.
	 */
	private void editMode() {
		text_addremind_title.setText("编辑提醒");
		imageView_saveremind.setVisibility(View.VISIBLE);
		imageView_editremind.setVisibility(View.GONE);
		imageView_deleteremind.setVisibility(View.GONE);
		setUnedit(true, editreminderBean.getReminder_type());
	}

	/** 显示删除提示框 **/
	private void showDeleteDialog() {
		// Confirming deletes the reminder that was loaded for viewing; the dialog does not close
		// on an outside tap.
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("删除提醒").setMessage("确定删除提醒吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteReminder(editreminderBean);
					}
				}).setNegativeButton("取消", null).create();
		dialog.setCanceledOnTouchOutside(false);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private String deleteMedicineUrl; // 删除药品提醒
	private String deleteMeasureUrl; // 删除测量提醒
	private DBManager dbManager;

	/**
	 * Runs on a worker thread. When the network is available, it sends a delete to the medicine
	 * URL for type 2 or to the measurement URL for any other type. A server success sends
	 * DELETE_OK at once; a failure, or no network, flags the bean for offline deletion and sets
	 * DELETE_NATIVE. After that the local delete always runs and its result is sent in a second
	 * message.
	 */
	private void deleteReminder(final ReminderBean reminderBean) {
		showProgress("正在删除中，请稍后");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Obtained from `handler` so that sendMessage delivers it there. If an exception
				// occurs, `what` stays 0, and `handler` only closes the progress dialog for that
				// value.
				Message msg = handler.obtainMessage();
				if (NetUtils.getNetworkIsAvailable(AddReminderActivity.this)) {
					try {
						JSONObject obj = null;
						int type = reminderBean.getReminder_type();
						String url = (type == 2 ? deleteMedicineUrl : deleteMeasureUrl) + "&id="
								+ reminderBean.get_serverId();
						obj = NetUtils.deleteContent(url);
						if (NetUtils.isSuccessful(obj)) {
							handler.sendEmptyMessage(DELETE_OK);
						} else {
							reminderBean.setIsOfflineDelete(1);
							msg.what = DELETE_NATIVE;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					msg.what = DELETE_NATIVE;
					reminderBean.setIsOfflineDelete(1);
				}
				// `handler` reads this result as an Integer and treats a value above 0 as a
				// successful local delete.
				msg.obj = ReminderCenter.deleteReminder(dbManager, reminderBean, AddReminderActivity.this);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** 恢复初始值 */
	private void setinitView() {
		// Resets the form to new-reminder defaults: one time, today's start date, "每天", empty text
		// fields and the remark section visible. selectId and the wheel positions stay as they
		// were.
		Number = 1;
		editText_remind_name.setText("");
		text_add_startTime.setText(startdate);
		text_add_repeattime.setText("每天");
		editText_remind_times.setText(Number + "");
		editText_inputDoseage.setText("");
		editText_remind_medicine.setText("");
		editText_remark.setText("");
		linearlayout_remark.setVisibility(View.VISIBLE);
		linearlayout_dosage.setVisibility(View.GONE);
		linearLyout_medicine.setVisibility(View.GONE);
		setWheelViewVisibility(Number);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	/** 设置popupwindow */
	private void getPopupwindow() {

		// The popup is two thirds of the screen wide and as tall as its content. Its list gets the
		// shared adapter from initList, and it is shown centred over the repeat text.
		if (repeatpopupWindow == null) {
			poView = LayoutInflater.from(this).inflate(R.layout.k_repeattime_popu, null);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			int height = windowManager.getDefaultDisplay().getHeight() / 3;
			int width = windowManager.getDefaultDisplay().getWidth() / 3;
			repeatpopupWindow = new PopupWindow(poView, width * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		repeatpopupWindow.setBackgroundDrawable(new PaintDrawable());
		repeatpopupWindow.setOutsideTouchable(false);
		repeatpopupWindow.setContentView(poView);
		// Making it focusable lets the popup take key and touch input while it is open.
		repeatpopupWindow.setFocusable(true);
		repeatpopupWindow.setAnimationStyle(R.style.k_popuStyle);
		repeaetc_weeks_listviewselect = (ListView) poView.findViewById(R.id.repeaetc_weeks_listviewselect);
		repeatpopupWindow.showAtLocation(text_add_repeattime, Gravity.CENTER, 0, 0);
		// 设置数据适配器
		repeaetc_weeks_listviewselect.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		repeaetc_weeks_listviewselect.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		repeaetc_weeks_listviewselect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A tap toggles the row's checkbox, copies the chosen label into the repeat text
				// and records selectId; both branches store the same position. The refresh then
				// shows only that row checked, and the popup closes 150 ms later.
				currentime = System.currentTimeMillis();
				PopuAdapter.ViewHolder viewHolder = (PopuAdapter.ViewHolder) view.getTag();
				CheckBox radioButton_select_statueadd = viewHolder.radioButton_select_statueadd;
				radioButton_select_statueadd.toggle();
				text_add_repeattime.setText(repeatlist.get(position).toString());
				if (radioButton_select_statueadd.isChecked()) {
					selectId = position;
				} else {
					selectId = position;
				}
				popuHandler.sendEmptyMessageDelayed(1, 150);
				adapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity closes the popup and drops it, so the next opening
		// builds a new one.
		if (repeatpopupWindow != null && repeatpopupWindow.isShowing()) {
			repeatpopupWindow.dismiss();
			repeatpopupWindow = null;
		}
		return super.onTouchEvent(event);
	}

	private DatePickerDialog.OnDateSetListener datelistener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored without
			// adjustment.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	/**
	 * 日期更新
	 */
	private void updateDate() {
		// Uses the same pattern as startdate so the start-date text keeps one format.
		df = new SimpleDateFormat("yyyy年MM月dd日");
		text_add_startTime.setText(df.format(calendar.getTime()));
	}

	/**
	 * 判断必填项是否为空。
	 */
	private boolean injudgeIsNull(ReminderBean reminderBean) {
		// Checks, in this order, the name, the medicine name and dosage (medicine reminders only),
		// the start date and the repeat text; the first empty one shows a toast and returns false.
		// The values come trimmed from setremindBean, so input made only of spaces counts as
		// empty.
		if (reminderBean.getReminderName().equals("") || reminderBean.getReminderName() == null) {
			Toast.makeText(this, "请输入名字", Toast.LENGTH_SHORT).show();
			return false;
		} else if ((reminderBean.getReminder_type() == 2)
				&& (reminderBean.getMedicineName().equals("") || reminderBean.getMedicineName() == null)) {
			Toast.makeText(this, "请输入药品名", Toast.LENGTH_SHORT).show();
			return false;
		} else if ((reminderBean.getReminder_type() == 2) && (reminderBean.getDosage().equals("") || reminderBean.getDosage() == null)) {
			Toast.makeText(this, "请输入剂量", Toast.LENGTH_SHORT).show();
			return false;
		} else if (reminderBean.getStartTime().equals("") || reminderBean.getStartTime() == null) {
			Toast.makeText(this, "请输入开始时间", Toast.LENGTH_SHORT).show();
			return false;
		} else if (reminderBean.getRepeat().equals("") || reminderBean.getRepeat() == null) {
			Toast.makeText(this, "请输入重复次数", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * When connected, the bean is posted with the token. On server success a new reminder
	 * (serverId below 0) takes the "id" from the response before it is saved locally. If the post
	 * fails or there is no network, a reminder that already has both a local and a server id is
	 * flagged for offline update, and the result of the local save chooses between
	 * SAVENATIVESUCCESS and FRIENDSAVEFAILED.
	 */
	private void saveRemind(final ReminderBean bean, final Context context, HostoryBean history) {

		showProgress("正在保存中，请稍后");
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				DBManager dbManager = new DBManager(AddReminderActivity.this);
				if (NetUtils.isConnect(context)) {
					JSONObject jsonObject = ReminderCenter.postToServer(bean, NetUtils.getToken(), context);
					if (NetUtils.isSuccessful(jsonObject)) {
						try {
							if (bean.get_serverId() < 0) {
								int id = jsonObject.getInt("id");
								bean.set_serverId(id);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A local save result above 0 counts as success; otherwise SAVEFAILED is
						// reported even though the server save succeeded.
						if (ReminderCenter.savaReminder(dbManager, bean, context) > 0) {
							msg.what = SAVESUCCESS;
						} else {
							msg.what = SAVEFAILED;
						}
					} else {
						if (bean.get_id() > 0 && bean.get_serverId() > 0) { // 存在数据
							bean.setIsOfflineUpdate(1);
						}
						if (ReminderCenter.savaReminder(dbManager, bean, context) > 0) {
							msg.what = SAVENATIVESUCCESS;
						} else {
							msg.what = FRIENDSAVEFAILED;
						}
					}
				} else {
					if (bean.get_id() > 0 && bean.get_serverId() > 0) {
						bean.setIsOfflineUpdate(1);
					}
					if (ReminderCenter.savaReminder(dbManager, bean, context) > 0) {
						msg.what = SAVENATIVESUCCESS;
					} else {
						msg.what = FRIENDSAVEFAILED;
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// The progress dialog is closed for every message, including ones with no matching
			// case.
			closeProgressDialog();
			switch (msg.what) {
			case SAVESUCCESS:
				Toast.makeText(AddReminderActivity.this, "保存服务器成功", Toast.LENGTH_LONG).show();
				// `date` and `bean` were set by getHistory during the save click: today's history
				// is updated and the new entry stored before the screen closes.
				dManager.updateHostory(date);
				dbManager.saveHostory(bean);
				onBackPressed();
				break;
			case SAVENATIVESUCCESS:
				Toast.makeText(AddReminderActivity.this, "保存本地成功", Toast.LENGTH_LONG).show();
				dManager.updateHostory(date);
				dbManager.saveHostory(bean);
				onBackPressed();
				break;
			case SAVEFAILED:
				Toast.makeText(AddReminderActivity.this, "保存服务器失败", Toast.LENGTH_LONG).show();
				break;
			case FRIENDSAVEFAILED:
				Toast.makeText(AddReminderActivity.this, "保存本地失败", Toast.LENGTH_LONG).show();
				break;
			case DELETE_NATIVE:
				// msg.obj carries the local delete result from deleteReminder.
				if ((Integer) msg.obj > 0) {
					showToast("本地删除成功，应用再次启动时将同步至服务器");
					onBackPressed();
				} else
					showToast("删除失败");
				break;
			case DELETE_OK:
				showToast("服务器删除成功");
				onBackPressed();
				break;

			}
		};
	};

	/** 重复周期列表的适配器 */
	class PopuAdapter extends BaseAdapter {
		private Context context;
		private List<String> list;

		public PopuAdapter(Context context, List<String> list) {
			this.context = context;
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

		public View getnewView() {

			return view;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Rows are reused through a ViewHolder kept in the view's tag, so findViewById runs
			// only once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.k_popu_list_item, null);
				view = convertView;
				viewHolder.text_repeat_type = (TextView) convertView.findViewById(R.id.text_repeat_type);
				viewHolder.radioButton_select_statueadd = (CheckBox) convertView.findViewById(R.id.radioButton_select_statueadd);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.text_repeat_type.setText(list.get(position).toString());
			// Exactly one row, the one at selectId, is checked; all others are cleared, because
			// reused rows keep their old state.
			if (selectId == position) {
				viewHolder.radioButton_select_statueadd.setChecked(true);
			} else {
				viewHolder.radioButton_select_statueadd.setChecked(false);
			}
			return convertView;
		}

		class ViewHolder {
			public TextView text_repeat_type;
			public CheckBox radioButton_select_statue;

			public CheckBox radioButton_select_statueadd;
		}
	}

	private ListView repeat_weeks_listview;
	private ListView repeaetc_weeks_listviewselect;
	private List beSelectedData = new ArrayList();
	private PopuAdapter adapter = null;
	private List<HostoryBean> hisList = new ArrayList<HostoryBean>();
	/**
	 * Created during field initialisation, before onCreate; the history reads and writes in
	 * getHistory and `handler` go through this instance.
	 */
	private DBManager dManager = new DBManager(this);
	/**
	 * Stays -1 unless getHistory finds a logged-in user.
	 */
	private int userId = -1;
	/**
	 * Today's date as yyyy-MM-dd, set by getHistory and read by `handler` after a successful save.
	 */
	private String date = "";

	/**
	 * Copies the options into repeatlist, marks each position as unselected and creates the
	 * adapter. It runs once from initview; another call would append the options a second time.
	 */
	private void initList() {
		int len = strings.length;
		for (int i = 0; i < len; i++) {
			repeatlist.add(strings[i]);
		}
		if (repeatlist == null || repeatlist.size() == 0) {
			return;
		}

		if (isSelected != null) {
			isSelected = null;
		}

		isSelected = new HashMap<Integer, Boolean>();

		// 刚进入应该把所有的数据初始成未选中的
		int size = repeatlist.size();
		for (int i = 0; i < size; i++) {
			isSelected.put(i, false);
		}
		if (beSelectedData.size() > 0) {
			beSelectedData.clear();
		}
		adapter = new PopuAdapter(AddReminderActivity.this, repeatlist);
	}

	/**
	 * 根据提醒生成当天的历史记录
	 */
	private HostoryBean getHistory(ReminderBean reminderBean) {
		// Builds today's history entry for the reminder: date yyyy-MM-dd, an unpadded hour and
		// minute (9:05 becomes "9:5"), not finished, the user id, and a text by kind (fixed text
		// for measurement, the remark for custom, the medicine name for medicine). It also stores
		// the date in this.date for `handler`.
		if (ifUserLogin()) {
			userId = KApplication.getSelf().getLoginInfo()._id;
		}
		if (hisList.size() != 0) {
			hisList.clear();
		}
		Date date = new Date();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
		this.date = sdf1.format(date);
		Calendar calendar = Calendar.getInstance();
		String time = (calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE)).trim();

		historyBean = new HostoryBean();
		historyBean.setInsterDate(this.date);
		historyBean.setInsterTime(time);
		historyBean.setIsFinish(0);
		historyBean.setUserId(userId);
		hisList = dManager.queydateHostory(this.date);

		historyBean.setFirstData(0);

		if (reminderBean.getReminder_type() == 0) {
			historyBean.setContainString("测量血压");
		} else if (reminderBean.getReminder_type() == 1) {
			historyBean.setContainString(reminderBean.getReminder_Remark());
		} else if (reminderBean.getReminder_type() == 2) {
			historyBean.setContainString(reminderBean.getMedicineName());
		}

		return historyBean;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with result code 0 is accepted, and 0 is the value of
		// Activity.RESULT_CANCELED, so the picker has to finish with that code. The long id is
		// narrowed to int.
		if (requestCode == 0 && resultCode == 0 && data != null) {
			String medicineName = data.getStringExtra("selectedMedicine");
			medicineID = (int) data.getLongExtra("selectedMedicineId", -1);
			editText_remind_medicine.setText(medicineName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the onActivityResume call in onResume, so the analytics tool sees both ends of
		// the visit.
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
