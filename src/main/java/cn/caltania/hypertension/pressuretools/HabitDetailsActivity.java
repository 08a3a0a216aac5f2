/*
 * Shows one habit's sign-in details and lets the user check in for today. onCreate builds the two
 * URLs with the login token, reads the habit id from the "habitBeanId" extra and asks
 * DetialHabitUtil for the details. The main-thread handler then fills the counts, summary and
 * score images from the returned bean. Tapping the sign image while signState is 0 posts a JSON
 * record on a worker thread. signHandler updates the view from the result and, on success, raises
 * the shown counts by one instead of reloading.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.pressuretools.toolsbean.HabitdetialBean;
import cn.caltania.hypertension.util.DetialHabitUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HabitDetailsActivity extends CommonActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView text_addhabit_count;// 习惯加入的次数
	private TextView text_habitdetial_title;// 习惯详情的习惯的名称
	private TextView text_habitinsist_statuetitle;// 习惯详情的习惯的名称
	private TextView text_habit_summary;// 习惯的总结
	private TextView text_habit_community;// 社区共有多少人
	private ImageView imageView_habit_back;// 返回
	private ImageView toggle_sign_statue;//签到的状态

	private int count = 0;
	private String getSignUrl = "";// 获取列表的url
	private HabitdetialBean habitdetialBean = null;
	private int signState = -1;//签到的状态,0是没签到,1是已经签到,默认是-1
	private int textcount = 0;//连续签到的天数,默认是0

	private String signUrl = "";// 签到的URL
	private ImageView k_imageView_addscore;
	private int score = 0;//分数默认是0
	private HashMap<String,String> requestsaveMap = new HashMap<String,String>();//参数
	/**
	 * Cleared after a successful sign-in so that a later tap cannot post the record again.
	 */
	private boolean flag =true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_habitdetails_activity);
		initview();
		// 获取传过来的数据
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Without this extra no load starts, and signState stays -1.
				beanId = bundle.getInt("habitBeanId");
				getSign(beanId);
			}
		}
	}

	/**
	 * 初始化控件
	 */
	private void initview() {
		//请求的URL拼接
		String cookies = getToken();
		String server=NetUtils.getServerUrl(context);
		signUrl = String.format(getResources().getString(R.string.sign_habit_url),server);
		getSignUrl = String.format(getResources().getString(R.string.get_signhabit_url),server);
		// The token is appended as-is to both URLs; a null token leaves them unchanged.
		signUrl += (cookies == null ? "" : cookies);
		getSignUrl += (cookies == null ? "" : cookies);
		imageView_habit_back = (ImageView) findViewById(R.id.imageView_habit_back);//返回
		toggle_sign_statue = (ImageView) findViewById(R.id.toggle_sign_statue);//签到状态
		text_addhabit_count = (TextView) findViewById(R.id.text_addhabit_count);//叉叉...
		text_habitdetial_title = (TextView) findViewById(R.id.text_habitdetial_title);//标题
		text_habit_summary = (TextView) findViewById(R.id.text_habit_summary);//总结
		text_habit_community = (TextView) findViewById(R.id.text_habit_community);//社区人数
		text_habitinsist_statuetitle = (TextView) findViewById(R.id.text_habitinsist_statuetitle);
		k_imageView_addscore = (ImageView)findViewById(R.id.k_imageView_addscore);
		imageView_habit_back.setOnClickListener(this);
		toggle_sign_statue.setOnClickListener(this);
		text_addhabit_count.setText("X"+count);
	}

	/**
	 * 获取习惯的签到详情
	 * 
	 * @param beanId
	 */
	private void getSign(int beanId) {
		showProgress("正在加载。。。。");
		// The returned bean is kept in detailBean, and the handler reads that field when message 1
		// arrives; because the handler runs on the main thread, it cannot run before this
		// assignment finishes.
		detailBean = DetialHabitUtil.getSign(getSignUrl,beanId, handler);
	}
	private HabitdetialBean detailBean = null;
	private int beanId = -1;
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled on
	 * that thread and may touch the views. Message 1 means the details loaded and 2 that loading
	 * failed; the progress dialog closes in either case.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			closeProgressDialog();
			switch (msg.what) {
			case 1:// 成功
				if (detailBean != null) {
					count = detailBean.getSignCount();//签到数量
					signState = detailBean.isSignState();//签到状态
					text_habitdetial_title.setText(detailBean.getSignName());//标题
					text_habitinsist_statuetitle.setText(detailBean.getSignName());
					text_addhabit_count.setText("X"+count);
					//总结
					text_habit_summary.setText("已加入 "+detailBean.getDays()+" 天，已签到 "+detailBean.getSignCount()+
							" 次，本月签到"+detailBean.getCurrMonthCount()+"次。");
					//社区
					text_habit_community.setText("社区共有"+detailBean.getSignNumber()+"名 用户在坚持！请为自己加油吧！");
					score = detailBean.getScore();//分数
					// When already signed, score picks both images: 1 and 0 share the big score
					// image but differ in the sign image, and -1 uses the other pair; any other
					// score leaves the sign image unchanged. When unsigned, only the score image
					// is chosen: -1 against anything else.
					if (signState == 1) {// 已经签到
						if (score ==1){
							toggle_sign_statue.setImageResource(R.drawable.k_detial_sign_better);
							//分数
							k_imageView_addscore.setImageResource(R.drawable.k_habit_addsore_big);
							}else if(score == -1){
								toggle_sign_statue.setImageResource(R.drawable.k_detial_sign_bad);
								k_imageView_addscore.setImageResource(R.drawable.k_habit_add_score_big);
								}else if(score == 0){
									toggle_sign_statue.setImageResource(R.drawable.k_sign_habit_custom);
									k_imageView_addscore.setImageResource(R.drawable.k_habit_addsore_big);
									}
					}else{
						if(score == -1){
							k_imageView_addscore.setImageResource(R.drawable.k_habit_add_score_big);
						}else{
							k_imageView_addscore.setImageResource(R.drawable.k_habit_addsore_big);
							}
						}
					}
				
				break;
			case 2:
				showToast("加载失败");// 失败
				break;
			}
		}
	};
	/**
	 * 方法描述：签到的Handler
	 */
	private Handler signHandler = new Handler() {
		// Receives results from signServer's worker thread: 2 means errorCode 0, 3 a non-zero
		// errorCode and 4 no connection; 3 and 4 both reset the sign image.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://转过来的变量TextView
				textcount = (Integer)msg.obj;
				text_addhabit_count.setText(textcount+"");
				habitdetialBean.setSignCount(textcount);
				break;
			case 2:
				// 签到成功，直接改状态，点击以后数据自动+1
				signState = 1;// 已经签到
				// Adds one to the loaded counts rather than fetching them again; a loaded count of
				// 5 shows X6, and the summary's total and monthly figures each rise by one.
				text_addhabit_count.setText("X"+(count+1));//多加一次嘛
				text_habit_summary.setText("已加入 "+detailBean.getDays()+" 天，已签到 "+(detailBean.getSignCount()+1)+
							" 次，本月签到"+(detailBean.getCurrMonthCount()+1)+"次。");
				flag = false;
				break;
			case 3:
				toggle_sign_statue.setImageResource(R.drawable.k_detial_sign_no);
				break;
			case 4:
				toggle_sign_statue.setImageResource(R.drawable.k_detial_sign_no);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_habit_back:
			onBackPressed();
			break;
		case R.id.toggle_sign_statue:
        	// Only an unsigned state (0) posts. Before the details load, signState is still -1, so
        	// a tap falls to the else branch, which sets the state to 1 and shows the
        	// already-signed toast.
        	if(signState == 0){
        		//计算分数
        		if(score == 1){
        			toggle_sign_statue.setImageResource(R.drawable.k_detial_sign_better);
        		}else if(score == -1){
        			toggle_sign_statue.setImageResource(R.drawable.k_detial_sign_bad);
        		}else if(score == 0){
        			k_imageView_addscore.setImageResource(R.drawable.k_habit_addsore_big);
        			toggle_sign_statue.setImageResource(R.drawable.k_sign_habit_custom);
        		}
        		//上传数据
        		String signJsOn = signToJson();
        		//请求参数
        		requestsaveMap.put("dataJson", signJsOn);
        		// flag blocks a second post after signHandler has recorded success; the analytics
        		// event fires only together with the post.
        		if(flag){
        		signServer(requestsaveMap);
        		KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.HABIT_CHECK);
        		}
        	}else{
        		signState = 1;
        		showToast("已经签到");
        	}
		break;
	}
}
	/**
	 * 方法描述：上传签到的数据
	 * 
	 * @param resMap 请求参数
	 */
	private void signServer(final HashMap<String,String> resMap) {
		// The network call runs off the main thread and reports back through signHandler message
		// codes; if the response has no errorCode, the JSONException is printed and no message is
		// sent.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (NetUtils.isConnect(context)) {
					JSONObject dataObject = NetUtils.postInfo(signUrl, resMap,null, null, true);
					try {
						if (dataObject.getInt("errorCode") == 0) {
							signHandler.sendEmptyMessage(2);
						}else{
							signHandler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					signHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	/**
	 * 方法描述：拼接成签到的JsON字符串
	 * 
	 * @return
	 */
	private String signToJson(){
		// Wraps one record in a "records" array; id 42 yields records holding a single object with
		// id 42 and isCompleted 0.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonRecords = new JSONArray();
		JSONObject jsonSignInfo = new JSONObject();
		try {
			jsonSignInfo.put("id",detailBean.getId());
		jsonSignInfo.put("isCompleted", 0);//默认是0
		jsonRecords.put(jsonSignInfo);
		jsonObject.put("records", jsonRecords);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports the screen's resume and pause to the analytics service in step with the
		// lifecycle.
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
