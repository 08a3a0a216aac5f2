/*
 * Shows a step counter screen: steps, distance and calories go into text views and a half-circle
 * view, and the left/right buttons and horizontal swipes page through stored daily records for a
 * logged-in user who has network. On start and resume, today's database row is copied into the
 * static PEDOMETER, the day list is built, the values last saved in the "state" preferences are
 * shown, and StepService is started and/or bound as the saved settings say. Once bound, the
 * service is seeded with PEDOMETER's totals and reports changes through mCallback. These reports
 * are posted to mHandler, which updates the views only when the newest day is shown. On each
 * calorie message it stamps the record with the user and date and writes it to preferences and the
 * database.
 */
package cn.caltania.hypertension.pcalculate;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.channel.Channel;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pcalculate.bean.Pedometer;
import cn.caltania.hypertension.pcalculate.bean.PedometerCircle;
import cn.caltania.hypertension.pcalculate.putil.AnimationUtils;
import cn.caltania.hypertension.pcalculate.putil.PedometerSettings;
import cn.caltania.hypertension.pcalculate.view.PedometerCircleView;
import cn.caltania.hypertension.util.DateUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class PedometerActivity extends CommonActivity implements
		View.OnClickListener {

	private static final String TAG = "PedometerActivity";
	private PedometerCircleView pedometerCircleView;
	private PedometerCircle pedometerCircle;
	/**
	 * Static, so today's record outlives any single activity instance. The service is seeded from
	 * it on connect, handler messages change it in place, and list may hold this same object as
	 * its last entry.
	 */
	public static final Pedometer PEDOMETER = new Pedometer();
	/**
	 * savePaceSetting writes the pace setting only while this is true; it starts true.
	 */
	private boolean vpIsPos = true;
	private TextView mStepValueView;
	private TextView mDistanceValueView;
	private TextView mCaloriesValueView;
	private boolean mQuitting = false;
	private ViewGroup viewOne;
	private ImageView btnAnimLeft, btnAnimRight; // 动画按钮
	
	/**
	 * Cap on steps: setView clamps the record itself to this value, and once mStepValue reaches it
	 * the handler stops updating distance and calories.
	 */
	private final int MAX_STEPS=10000;

	private PedometerSettings mPedometerSettings;

	private StepService mService;

	private boolean mIsRunning;

	private float mDesiredPaceOrSpeed;
	private int mMaintain;

	/**
	 * Latest values taken from service messages; distance and calories are derived from or gated
	 * by mStepValue.
	 */
	private static int mStepValue;
	private static float mDistanceValue;
	private static int mCaloriesValue;

	private static final int STEPS_MSG = 1;
	private static final int DISTANCE_MSG = 3;
	private static final int CALORIES_MSG = 5;

	/**
	 * One-based index into list of the page being shown. When it equals daySize, today is on
	 * screen and live updates reach the views; for example, with 5 days, datePos 5 shows
	 * list.get(4).
	 */
	public static int datePos = 1; // datePos默认是第一天,与第一天进行比较
	private TextView today_steps;
	private static int daySize = 1;

	private List<Pedometer> list;
	private View titleBack, titleShare;

	private int user_id;
	private String cur_date;
	private String userName;
	private DBManager dbManager;
	private Channel channel;

	/**
	 * x1 holds the touch-down X and x2 the touch-up X; x3 is their difference, used to choose the
	 * swipe direction.
	 */
	private float x1, x2, x3;

	@SuppressLint("Wakelock")
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.k_pedometer_activity);
		init();
		setListener();
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {
		titleBack = findViewById(R.id.pedometer_title_left);
		titleShare = findViewById(R.id.share_pedometer_title_right);
		// Same yyyy-MM-dd text form as the stored pedometer_time, which is compared with equals
		// throughout.
		cur_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		channel = KApplication.getSharedApplication().getChannel();
		dbManager = new DBManager(this);

		if ((channel.productId & 6) != 0) {
			titleShare.setVisibility(View.GONE);
		} else {
			if (KApplication.getSharedApplication().isLogin()) {
				titleShare.setVisibility(View.VISIBLE);
			} else {
				titleShare.setVisibility(View.GONE);
			}
		}
		
		// 分享功能关闭
		titleShare.setVisibility(View.GONE);
		viewOne = (ViewGroup) findViewById(R.id.pedometer_item);
		pedometerCircleView = (PedometerCircleView) viewOne
				.findViewById(R.id.pedometer_view);
		mStepValueView = (TextView) viewOne.findViewById(R.id.step_value);
		mDistanceValueView = (TextView) viewOne
				.findViewById(R.id.distance_value);
		mCaloriesValueView = (TextView) viewOne
				.findViewById(R.id.calories_value);
		today_steps = (TextView) viewOne.findViewById(R.id.today_steps);
		btnAnimLeft = (ImageView) viewOne
				.findViewById(R.id.k_pedometer_viewpager_left);
		btnAnimRight = (ImageView) viewOne
				.findViewById(R.id.k_pedometer_viewpager_right);

		// One PedometerCircle is reused; each refresh sets its steps, hands it to the view again
		// and invalidates the view.
		pedometerCircle = new PedometerCircle();
		
		
	}

	private void setListener() {
		titleBack.setOnClickListener(this);
		btnAnimLeft.setOnClickListener(this);
		btnAnimRight.setOnClickListener(this);
	}

	/**
	 * On connect, the service is given PEDOMETER's steps, kilometers and calories before the
	 * callback is registered, so counting carries on from the stored totals instead of zero. Any
	 * exception is only logged.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			try {
				mService = ((StepService.StepBinder) service).getService();
				if (mService != null && PEDOMETER != null) {
					mService.resetValues(PEDOMETER.getSteps(),
							PEDOMETER.getKilometers(), PEDOMETER.getCalories());
				}
				mService.registerCallback(mCallback);
				mService.reloadSettings();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// With mService null, resetValues falls back to zeroing the views and preferences itself.
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// The database is read only when the user is logged in and the network is available;
		// otherwise only the preference values are shown.
		if (KApplication.getSharedApplication().isLogin()) {
			if (NetUtils.getNetworkIsAvailable(this)) {
				LoginUser loginUser = KApplication.getSharedApplication()
						.getLoginInfo();
				if (loginUser != null) {
					this.user_id = loginUser._id;
					this.userName = loginUser.user_name;
				}
				Pedometer pedometer = dbManager.getPedometerByDate(user_id,
						cur_date);
				// A row is used only if it belongs to this user and is dated today; it is then
				// shown and mirrored into the "state" preferences.
				if (pedometer != null && pedometer.getUser_id() == user_id) {// 第一次进入是可能查询不到数据，不做操作
					if (cur_date.equals(pedometer.getPedometer_time())) { // 如果是当前这一天，直接取用，不需要计算
						PEDOMETER.putValue(pedometer);
						setView(PEDOMETER); // 设置控件值
						savesp(PEDOMETER);
					}
				}
				// No usable row for today, so PEDOMETER is blanked. resetValues(true) then resets
				// the running service or zeroes the views and preferences.
				if (pedometer == null || user_id != pedometer.getUser_id()
						|| !cur_date.equals(pedometer.getPedometer_time())) {
					PEDOMETER.putValue(new Pedometer());
					resetValues(true);
				}
				// If the newest stored day is not today, PEDOMETER is appended so the last page is
				// always today. For example, three earlier rows give daySize 4 and datePos 4. An
				// empty list gets nothing appended, so daySize becomes 0.
				list = dbManager.getUserPedometersByUserId(user_id, DateUtil
						.curLastYear(), cur_date);
				if (list != null && list.size() != 0) {
					if (!list.get(list.size() - 1).getPedometer_time().equals(
							cur_date)) {
						list.add(PEDOMETER);
					}
				}
				daySize = list.size();
				datePos = daySize;
			}
		}
		
		  // Runs after the load above, so the views end up showing whatever the "state"
		  // preferences now hold.
		  initPedometerData();
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mPedometerSettings = new PedometerSettings(mSettings);
		mIsRunning = mPedometerSettings.isServiceRunning();
		// Not running and marked as a new start: start and bind. Already running: only bind.
		// Otherwise neither happens. The running flag is then cleared, and onPause writes it
		// again.
		if (!mIsRunning && mPedometerSettings.isNewStart()) {
			startStepService();
			bindStepService();
		} else if (mIsRunning) {
			bindStepService();
		}
		mPedometerSettings.clearServiceRunning();
		mMaintain = mPedometerSettings.getMaintainOption();
		mMaintain = PedometerSettings.M_PACE;
		mDesiredPaceOrSpeed = mPedometerSettings.getDesiredPace();
	}

	/**
	 * Repeats onStart's loading with these differences: the user check looks at PEDOMETER, the
	 * views and preferences are refreshed after a reset, and a PedometerOpen analytics event is
	 * logged when the service is started.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
		if (KApplication.getSharedApplication().isLogin()) {
			if (NetUtils.getNetworkIsAvailable(this)) {
				LoginUser loginUser = KApplication.getSharedApplication()
						.getLoginInfo();
				if (loginUser != null) {
					this.user_id = loginUser._id;
					this.userName = loginUser.user_name;
				}
				Pedometer pedometer = dbManager.getPedometerByDate(user_id,
						cur_date);
				if (pedometer != null) { // 第一次进入是可能查询不到数据，不做操作
					if (cur_date.equals(pedometer.getPedometer_time())) { // 如果是当前这一天，直接取用，不需要计算
						PEDOMETER.putValue(pedometer);
						setView(PEDOMETER); // 设置控件值
						savesp(PEDOMETER);
					}
				}
				// PEDOMETER's user id is compared here. It was just copied from the row when that
				// row's date matched today.
				if (pedometer == null || user_id != PEDOMETER.getUser_id()
						|| !cur_date.equals(pedometer.getPedometer_time())) {
					PEDOMETER.putValue(new Pedometer());

					// 重新获取一次数据，需要清空sp数据
					resetValues(true);
					setView(PEDOMETER);
					savesp(PEDOMETER);
				}
				list = dbManager.getUserPedometersByUserId(user_id, DateUtil
						.curLastYear(), cur_date);
				if (list != null && list.size() != 0) {
					if (!list.get(list.size() - 1).getPedometer_time().equals(
							cur_date)) {
						list.add(PEDOMETER);
					}
				}
				daySize = list.size();
				datePos = daySize;
			}

		}
		  initPedometerData();
		mSettings = PreferenceManager.getDefaultSharedPreferences(this);
		mPedometerSettings = new PedometerSettings(mSettings);
		mIsRunning = mPedometerSettings.isServiceRunning();
		if (!mIsRunning && mPedometerSettings.isNewStart()) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PedometerOpen);
			startStepService();
			bindStepService();
		} else if (mIsRunning) {
			bindStepService();
		}
		mPedometerSettings.clearServiceRunning();
		mMaintain = mPedometerSettings.getMaintainOption();
		mMaintain = PedometerSettings.M_PACE;
		mDesiredPaceOrSpeed = mPedometerSettings.getDesiredPace();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			AnalyticsFactory.getAnalyser().onActivityPause(this);
			// The binding is released only if the activity believes the service is running. The
			// running flag is then saved with or without a timestamp, depending on mQuitting.
			if (mIsRunning) {
				unbindStepService();
			}
			if (mQuitting) {
				mPedometerSettings
						.saveServiceRunningWithNullTimestamp(mIsRunning);
			} else {
				mPedometerSettings.saveServiceRunningWithTimestamp(mIsRunning);
			}
			savePaceSetting();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void savePaceSetting() {
		if (vpIsPos)
			mPedometerSettings.savePaceOrSpeedSetting(mMaintain,
					mDesiredPaceOrSpeed);
	}

	/**
	 * mIsRunning is set before startService, so a second call does nothing.
	 */
	private void startStepService() {
		if (!mIsRunning) {
			mIsRunning = true;
			startService(new Intent(PedometerActivity.this, StepService.class));
		}
	}

	/**
	 * BIND_AUTO_CREATE creates the service if it is not already alive. The flags are distinct
	 * bits, so adding them gives the same value as OR-ing them.
	 */
	private void bindStepService() {
		try {
			bindService(new Intent(PedometerActivity.this, StepService.class),
					mConnection, Context.BIND_AUTO_CREATE
							+ Context.BIND_DEBUG_UNBIND);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unbindStepService() {
		try {
			unbindService(mConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delegates to the bound, running service. Otherwise it zeroes the three views, and only when
	 * updateDisplay is true it also writes zeros to the "state" preferences with a synchronous
	 * commit.
	 */
	private void resetValues(boolean updateDisplay) {
		try {
			if (mService != null && mIsRunning) {
				mService.resetValues();
			} else {
				mStepValueView.setText("0");
				mDistanceValueView.setText("0");
				mCaloriesValueView.setText("0");
				SharedPreferences state = getSharedPreferences("state", 0);
				SharedPreferences.Editor stateEditor = state.edit();
				if (updateDisplay) {
					stateEditor.putInt("steps", 0);
					stateEditor.putFloat("distance", 0);
					stateEditor.putFloat("calories", 0);
					stateEditor.commit();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception from the handlers below is only logged.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.k_pedometer_viewpager_left:
				left();
				break;
			case R.id.k_pedometer_viewpager_right:
				right();
				break;
			case R.id.pedometer_title_left:
				finish();
				break;
			case R.id.share_pedometer_title_right:
				// For a logged-in user, logs a multi-label share analytics event.
				if (KApplication.getSharedApplication().isLogin()) {
					String desc = "http://app.example/wechat/sportShare.do?stepCount="
							+ mStepValueView.getText().toString() + "&energy="
							+ mCaloriesValueView.getText().toString(); // 分享出去的链接
					AnalyticsFactory.getAnalyser().onEvent(this,
							KangAnalyticsEventFactory.getMultiLabelEvent(
									KangAnalyticsEventFactory.MULTI_LABEL_EVENT.SHARE,
									"计步分享",
									"计步分享"));
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Labels the page with the "today" text or the record's date. Steps above MAX_STEPS are
	 * clamped on the record itself, so 12000 becomes 10000 both in the view and in the object.
	 */
	private void setView(Pedometer ped) {
		if (ped.getPedometer_time().equals(cur_date)) {
			today_steps.setText("今日步数");
		} else
			today_steps.setText(ped.getPedometer_time());
		if (ped.getSteps() >= MAX_STEPS)
			ped.setSteps(MAX_STEPS);
		// 设置步数
		mStepValueView.setText("" + ped.getSteps());
		// 设置步数半圆饼
		pedometerCircle.setViewSteps(ped.getSteps());
		pedometerCircleView.setPedometerCircle(pedometerCircle);
		pedometerCircleView.invalidate();
		// 设置距离
		mDistanceValueView.setText("" + ped.getKilometers());
		// 设置卡路里
		mCaloriesValueView.setText("" + ped.getCalories());
	}

	/**
	 * A positive x1 - x2 pages forward. For example, down at 300 and up at 100 gives 200, so
	 * right() runs. A negative value pages back. The positions are zeroed after each gesture, and
	 * the event is always consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			x2 = event.getX();
			break;
		}
		if (MotionEvent.ACTION_UP == event.getAction()
				|| MotionEvent.ACTION_CANCEL == event.getAction()) {
			x3 = x1 - x2;
			if (x3 > 0) {
				right();// 向左滑动
			} else if (x3 < 0) {
				left();// 向右滑动
			}
			x1 = 0;
			x2 = 0;
			x3 = 0;
		}
		return true;
	}

	// 动画右移
	private void left() {
		if (KApplication.getSharedApplication().isLogin()) {
			if (NetUtils.getNetworkIsAvailable(this)) {
				if (datePos <= 1) {
					showShortToast("最早数据！！");
				} else {
					viewOne.startAnimation(AnimationUtils.transLeftInAnim());
					if (datePos > 1) {
						datePos--;
						if (list == null || list.isEmpty())
							return;
						setView(list.get(datePos - 1));
					}
				}
			} else {
				showShortToast("请检查网络");
			}
		}
	}

	/**
	 * Pages to a later day. At the last page (today) it shows a wait-for-tomorrow toast and stays
	 * put.
	 */
	private void right() {
		if (KApplication.getSharedApplication().isLogin()) {
			if (NetUtils.getNetworkIsAvailable(this)) {
				if (datePos == daySize) {
					showShortToast("请耐心等待明天的到来！！");
				}
				if (datePos < daySize) {
					datePos++;
					viewOne.startAnimation(AnimationUtils.transRightOutAnim());
					setView(list.get(datePos - 1));
				}
			}
		}
	}
	
	  /**
	   * Reads the "state" preferences, with 0 for any key not yet written, and draws them without
	   * touching PEDOMETER.
	   */
	  private void initPedometerData() {
          SharedPreferences state = getSharedPreferences("state", 0);
          int steps = state.getInt("steps", 0);
          float calories = state.getFloat("calories", 0);
          float distances = state.getFloat("distance", 0);
          
          mStepValueView.setText("" + steps);
      	// 设置步数半圆饼
          pedometerCircle.setViewSteps(steps);
      	pedometerCircleView.setPedometerCircle(pedometerCircle);
      	pedometerCircleView.invalidate();
          
          mDistanceValueView.setText("" + distances);
          mCaloriesValueView.setText("" + calories);
  }
	

	/**
	 * The service may call these off the main thread, so each value is posted to mHandler as arg1.
	 * Calories are truncated to int, and distance is multiplied by 1000 before truncation.
	 */
	private StepService.ICallback mCallback = new StepService.ICallback() {
		public void stepsChanged(int value) {
			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
		}

		public void caloriesChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(CALORIES_MSG,
					(int) value, 0));
		}

		public void distanceChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(DISTANCE_MSG,
					(int) (value * 1000), 0));
		}
	};

	/**
	 * The no-argument Handler is tied to the thread that creates the activity, so handleMessage
	 * runs where views may be changed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case STEPS_MSG:
					// mStepValue is static and outlives the activity. It is taken from every
					// message, capped at MAX_STEPS, so a new day's count shows again after the cap.
					mStepValue = Math.min(msg.arg1, MAX_STEPS);
					if (PedometerActivity.datePos == daySize) { // 说明是当前日期,需改变UI
						mStepValueView.setText("" + mStepValue);
						pedometerCircle.setViewSteps(mStepValue);
						pedometerCircleView.setPedometerCircle(pedometerCircle);
						pedometerCircleView.invalidate();
						viewOne.invalidate();
					}
					PEDOMETER.setSteps(mStepValue);
					break;
				case DISTANCE_MSG:
					// The message value is ignored; distance comes from steps at 0.7 m each,
					// truncated to whole kilometers. For example, 4000 steps gives 2800 m, so 2,
					// shown as "2.0". At the cap it returns before invalidating or storing.
					if (mStepValue >= MAX_STEPS) return;// 固定步长 70cm
					double i = mStepValue * 0.7;
					long j = (long) (i / 1000);
					mDistanceValue = j;
					if (PedometerActivity.datePos == daySize) { // 说明是当前日期,需改变UI
						if (mDistanceValue <= 0) {
							mDistanceValueView.setText("0");
						} else {
							String itemp=mDistanceValue+"";
							itemp=itemp.substring(0, 3);
							mDistanceValueView.setText(itemp);
						}
					}
					viewOne.invalidate();
					PEDOMETER.setKilometers(mDistanceValue);
					break;
				case CALORIES_MSG:
					// Calories are taken only below the cap. The date, user and save steps below
					// run for every calorie message.
					if (mStepValue < MAX_STEPS) {
						mCaloriesValue = msg.arg1;
						if (PedometerActivity.datePos == daySize) {
							if (mCaloriesValue <= 0) {
								mCaloriesValueView.setText("0");
							}
							mCaloriesValueView.setText("" + mCaloriesValue);
						}
						PEDOMETER.setCalories(mCaloriesValue);
					}
					if (KApplication.getSharedApplication().isLogin()) {
						// The date is recomputed, so a message after midnight, or one for another
						// user, starts a blank record stamped with this user and today.
						cur_date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
						if (user_id != PEDOMETER.getUser_id()
								|| !cur_date.equals(PEDOMETER
										.getPedometer_time())) {
							PEDOMETER.putValue(new Pedometer());
							PEDOMETER.setUser_id(user_id);
							PEDOMETER.setPedometer_time(cur_date);
						}
						// A negative _id means the record is not yet tied to a database row, so
						// today's row is looked up and its id copied.
						if (PEDOMETER.get_id() < 0
								&& cur_date.equals(PEDOMETER
										.getPedometer_time())) {
							Pedometer ped = dbManager.getPedometerByDate(
									user_id, cur_date);
							if (ped != null) { // 用于获取tab，_id是0也可以
								PEDOMETER.set_id(ped.get_id());
							}
						}
						PEDOMETER.setUser_id(user_id);
						PEDOMETER.setUser_name(userName);
						PEDOMETER.setPedometer_time(cur_date);
					}
					// Preferences are always updated here. The database save happens only for a
					// logged-in user with nonzero steps, and first marks the record with isUpload
					// 0.
					savesp(PEDOMETER);
					if (KApplication.getSharedApplication().isLogin()) {
						if (PEDOMETER.getSteps() != 0) {
							PEDOMETER.setIsUpload(0);
							dbManager.savePedometer(PEDOMETER);
						}
					} 
					break;
				default:
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Default shared preferences, assigned in onStart and onResume and read and written through
	 * PedometerSettings.
	 */
	private  SharedPreferences mSettings;

	/**
	 * save data to sp
	 * 
	 * @param pedometer
	 */
	private void savesp(Pedometer pedometer) {
		// Mode 0 is MODE_PRIVATE. These are the same keys read by initPedometerData and zeroed by
		// resetValues, and commit writes them synchronously.
		SharedPreferences state = getSharedPreferences("state", 0);
		SharedPreferences.Editor stateEditor = state.edit();
		stateEditor.putInt("steps", pedometer.getSteps());
		stateEditor.putFloat("distance", pedometer.getKilometers());
		stateEditor.putFloat("calories", pedometer.getCalories());
		stateEditor.commit();
	}

	/**
	 * Uses the application context, so the toast does not hold a reference to this activity.
	 */
	private void showShortToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}
}
