/*
 * Feedback form: the user enters an optional title, required content and a contact number, then
 * sends with the header's right button or the form button. The contact field is prefilled with the
 * bound mobile when logged in. onClick checks the input and the network, builds the URL with
 * addMessageUrl and starts SubmitFeedback. Its background step packs the fields with
 * getMessageInfo, posts them with NetUtils.saveGuardian and reports SUBMIT_OK or SUBMIT_FAILED to
 * mHandler, which shows the outcome on the main thread. Title and mobile reach the task through
 * fields set in onClick, while content goes to the constructor.
 */
package cn.caltania.hypertension.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 *  提交反馈的类。 
 */
@SuppressLint("HandlerLeak")
public class ReqFeedBackActivity extends CommonActivity implements android.view.View.OnClickListener {
	/**
	 * Message codes sent from SubmitFeedback to mHandler; they only need to differ from each
	 * other.
	 */
	static final int SUBMIT_OK = 123456;
	static final int SUBMIT_FAILED = 654321;

	private HeaderViewTool tool;
	private EditText kk_refeed_title;
	private EditText kk_refeed_content;
	private EditText kk_refeed_contact_information;
	private Button kk_refeed_button;
	private String refeed_title;
	private String refeed_content;
	private String refeed_mobile;

	private static final String TAG = ReqFeedBackActivity.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_reqfeed_back);
		initViews();
	}
	
	@SuppressWarnings("unused")
	private void showActivity(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
		finish();
	}
	private void initViews() {
		// Header titled 意见反馈 with its right button relabelled 发送; this activity listens for clicks
		// on both header buttons.
		tool=HeaderViewTool.getInstance(this, "意见反馈", 2, this);
		tool.setRightButtonText("发送");
		kk_refeed_title=(EditText) findViewById(R.id.kk_refeed_title);
		kk_refeed_content=(EditText) findViewById(R.id.kk_refeed_content);
		kk_refeed_contact_information=(EditText) findViewById(R.id.kk_refeed_contact_information);
		String mobile = "";
		// When not logged in, mobile stays empty and the contact field is left for the user to
		// fill.
		if(KApplication.getSharedApplication().isLogin()){
			mobile =  KApplication.getSharedApplication().getLoginInfo().bindedMobile;
		}
		if (!TextUtils.isEmpty(mobile)) {
			kk_refeed_contact_information.setText(mobile);//显示绑定的手机号
		}

		kk_refeed_button=(Button) findViewById(R.id.kk_refeed_button);
		kk_refeed_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		//返回
		if(tool.isClickLeft(id)){
			onBackPressed();
		    //发送
		}else if(tool.isClickRight(id) || id == R.id.kk_refeed_button){

			refeed_title = kk_refeed_title.getText().toString();
			refeed_content = kk_refeed_content.getText().toString();
			refeed_mobile = kk_refeed_contact_information.getText().toString();
			// Title may be empty because getMessageInfo substitutes the content. Content and
			// contact must both be non-empty, though text made only of spaces passes these checks.
			if(refeed_content.isEmpty()){
			    KUtil.showToast(this,"反馈内容不能为空");
			    return;
			}
			if(refeed_mobile.isEmpty()) {
				KUtil.showToast(this,"联系方式不能为空");
				return;
			}

	        if(!NetUtils.getNetworkIsAvailable(this)){
                KUtil.showToast(this,"网络连接不可用,请稍后重试");
                return;
            }
			Log.e(TAG, "addMessageUrl():"+addMessageUrl());
			// Content is handed to the task directly, while title and mobile are read from the
			// fields assigned above when doInBackground runs.
			new SubmitFeedback(this,refeed_content).execute(addMessageUrl());
			// The submit event is recorded as soon as the task starts, before the result is known.
			AnalyticsFactory.getAnalyser().onEvent(this,
					KangAnalyticsEventFactory.getNomalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.FeedbackSubmit));
		}
	}
	/**
	 * Builds the map with keys title, advice and mobile. Advice is cut to its first 200
	 * characters, so 250 characters become 200. An empty or null title is replaced by the
	 * already-cut advice.
	 */
	public HashMap<String,String> getMessageInfo(String title,String advice,String mobile){
		HashMap<String,String>  messageInfo = new HashMap<String, String>();
   if((advice != null) && (advice.length() > 200)){
		   advice = advice.substring(0,200);
	   }
	        // 标题为空时用反馈内容作标题
	        if (TextUtils.isEmpty(title)) {
                messageInfo.put("title", advice);
            } else {
                messageInfo.put("title", title);
            }	        
            messageInfo.put("advice", advice);         
            messageInfo.put("mobile", mobile);
			return messageInfo;
			
		
	}
	/*
	 * 整理链接
	 */
	public String addMessageUrl(){
		
		String url = "";
		String token = NetUtils.getToken();
		String serverUrl = NetUtils.getServerUrl(this);
		// The string resource is a format pattern that takes the server URL; the token is appended
		// to the end, and a null token adds nothing.
		url = String.format(getResources().getString(R.string.add_message_url_v2), serverUrl);
		url =  url+(token == null ? "" : token);
		return url;
	}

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

	/**
	 * 处理提交结果
	 */
	 private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so it can touch views. On success it clears title and
			// content and leaves the screen; on failure the form stays as typed so the user can
			// retry.
			int what = msg.what;
			switch(what){
				case SUBMIT_OK:
					KUtil.showToast(ReqFeedBackActivity.this,"提交反馈成功！感谢您的宝贵意见!");
					kk_refeed_title.setText("");
					kk_refeed_content.setText("");
					onBackPressed();
					break;
				case SUBMIT_FAILED:
					KUtil.showToast(ReqFeedBackActivity.this,"提交反馈失败！请稍后重试!");
					break;
			}
		}
		
	};
	/**
	 * Runs the upload off the main thread; onPreExecute and onPostExecute show and close a
	 * progress dialog around it.
	 */
	class SubmitFeedback extends AsyncTask<String, Void, String>{
		private Context mContext;
		private ProgressDialog pBar;
		private String refeed_content;
		public SubmitFeedback(Context mContext,String refeed_content){
			this.mContext = mContext;
			 this.refeed_content = refeed_content;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress("正在提交，请稍候！");
		}
		@Override
		protected String doInBackground(String... urls) {
			JSONObject jsonObject=null;
			// Title and mobile are read from the activity fields at this moment, and content from
			// this task's own copy.
			HashMap<String,String> messageMap = getMessageInfo(refeed_title, refeed_content, refeed_mobile);
			try{
			
			     jsonObject=NetUtils.saveGuardian(urls[0],messageMap);
			
			}catch(Exception e){
                e.printStackTrace();
			}
			// An exception in the request leaves jsonObject null, and the code falls through to
			// the success check below.
			Message message=Message.obtain();
			 message.obj=jsonObject;
            String result = "";
			if(NetUtils.isSuccessful(jsonObject)){
				result = "SUBMIT_OK";
			 KLog.d("ZDY", result);
			 message.what=SUBMIT_OK;
			}else{
			message.what=SUBMIT_FAILED;
			 result = "SUBMIT_FAILED";
			 KLog.d("ZDY", result);
			}
			// The outcome reaches the UI through mHandler; the returned string only goes to
			// onPostExecute, which just closes the dialog.
			mHandler.sendMessage(message);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
		}
	}
}
