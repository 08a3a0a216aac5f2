/*
 * Shows a web page full-screen inside the app, with a progress bar and a back button that closes
 * it. The address comes either straight from the TARGET_URL extra, with TARGET_TITLE shown as the
 * heading and sharing hidden, or is built from the userid, type and token extras into a weekly,
 * monthly or 24-hour report address. onCreate logs an analytics event, then buildURL picks the
 * address and calls initWebView. initWebView configures the WebView, loads the page when the
 * network is up, and installs clients that keep later navigation inside this view and drive the
 * progress bar.
 */
package cn.caltania.hypertension.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;

@SuppressLint("NewApi") public class BrowserActivity extends Activity {
    /**
	 * 目标URL
	 */
	public static final String TARGET_URL = "brower_target_url";
	/**
	 * 目标标题
	 */
	public static final String TARGET_TITLE = "brower_target_title";
	/**
	 * 这个Activity的标签
	 */
	static private final String TAG = BrowserActivity.class.getSimpleName();
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView shareBar;
	private ImageView back;
	private BrowserActivity instance;
	private TextView tv;
	private String url;
	/**
	 * The week and month bases end in a question mark, so buildURL appends the token and userId
	 * query directly. The 24-hour address carries {token} and {userId} placeholders that are
	 * replaced in place.
	 */
	private String weekUrl = "http://wechat.health.example/wechat/forWeekReport.do?";
	private String monthUrl = "http://wechat.health.example/wechat/forMonthReport.do?";
	private String report_24Url = "http://wechat.health.example/wechat/app/24report.do?token={token}&userId={userId}";
	private String userId;
	private String type;
	private String token;
	/**
	 * Updated with each address the page navigates to through shouldOverrideUrlLoading.
	 */
	private String pageUrl = "";

	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature must come before setContentView, because Android throws once the
		// window's content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_browser);
		// Picks the analytics event by whether the data being shown belongs to the logged-in user.
		if (KApplication.curShowDataID == LoginUtil.getCurrentUserId()) {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_MY_HEALTH_REPORT_DETAIL);
		} else {
			analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.PAGE_FRIEND_HEALTH_REPORT_DETAIL);
		}
		shareBar = (ImageView) findViewById(R.id.share_bar);
		back = (ImageView) findViewById(R.id.btn_top_left_activity_health_data);
		// The lookups above come first because buildURL sets shareBar's visibility and back's
		// listener.
		buildURL();
	}

	/**
	 * The whole body sits in one try, so any exception here, including one from initWebView, is
	 * only logged and the page stays unloaded.
	 */
	private void buildURL() {
		try {
			instance = this;
			Intent intent = getIntent();

			String targetURL = intent.getStringExtra(TARGET_URL);

			KLog.p("标题:" + intent.getStringExtra(TARGET_TITLE));
			KLog.p("网址:" + targetURL);
			// 判断intent是否有传入URL参数
			if (targetURL != null && !TextUtils.isEmpty(targetURL)) { // 传入
				url = targetURL;
				shareBar.setVisibility(View.INVISIBLE);
				tv = (TextView) findViewById(R.id.tv);
				tv.setText(intent.getStringExtra(TARGET_TITLE));
				back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

			} else {
				// 未传URL
				userId = intent.getStringExtra("userid");
				type = intent.getStringExtra("type");
				token = intent.getStringExtra("token");

				// Each branch needs a matching type plus non-empty userId and token. For example,
				// type "report_24", token "abc" and userId "42" fill the placeholders to end in
				// token=abc&userId=42. When no branch matches, url keeps its previous value.
				if (type != null && type.equals("month") && userId != null
						&& !userId.isEmpty() && token != null
						&& !token.isEmpty()) {
					url = monthUrl + "token=" + token + "&userId=" + userId;
				} else if (type != null && type.equals("week") && userId != null
						&& !userId.isEmpty() && token != null
						&& !token.isEmpty()) {
					url = weekUrl + "token=" + token + "&userId=" + userId;
				} else if (type != null && type.equals("report_24")
						&& userId != null && !userId.isEmpty() && token != null
						&& !token.isEmpty()) {
					url = report_24Url.replace("{token}", token).replace("{userId}", userId);
				}
				back.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

				// 根据productID决定是否显示分享按钮
				if ((ChannelUtil.getProductID(this) & (1 << 0)) == 0) {
					shareBar.setVisibility(View.INVISIBLE);
				} else {
					shareBar.setVisibility(View.VISIBLE);
				}

			}

			initWebView();
		} catch (Exception e) {
			KLog.e(TAG, "加载异常");
			e.printStackTrace();
		}
	}

	protected void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}

	protected void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}
	
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Killing the process ends only this screen: the manifest gives it its own process (":browser").
	 */
	protected void onDestroy() {
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * INITIALIZE WEBVIEW COMPOUNDS
	 */

	@SuppressLint("SetJavaScriptEnabled") private void initWebView() {

		try {
			// bringToFront draws the bar above its siblings in the parent layout.
			progressBar = (ProgressBar) findViewById(R.id.loadbar);
			progressBar.bringToFront();
			webView = (WebView) findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			// 禁用内置缩放装置
			webView.getSettings().setBuiltInZoomControls(false);

			// 禁用缩放
			webView.getSettings().setSupportZoom(false);
			// 取消表单数据保存选项
			webView.getSettings().setSaveFormData(false);
			// 以概览模式加载页面
			webView.getSettings().setLoadWithOverviewMode(true);
			// 取消水平滚动条
			webView.setHorizontalScrollBarEnabled(false);
			// 测试网络链接状况
			if (NetUtils.getNetworkIsAvailable(this)) {
				// 访问URL
				webView.loadUrl(url);
				// 添加监听器,处理页面后续的跳转问题,而不会跳出此应用
				webView.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view, String url) {
						setProgressBarIndeterminateVisibility(false);
						super.onPageFinished(view, url);
					}

					// Each link followed inside the page is loaded in this same WebView after a
					// fresh network check. Offline, the view is hidden and a toast is shown
					// instead.
					public boolean shouldOverrideUrlLoading(WebView view,
					                                        String url) {
						System.out.println("pageUrlurl===" + url);
						pageUrl = url;
						if (NetUtils.getNetworkIsAvailable(BrowserActivity.this)) {
							view.setVisibility(View.VISIBLE);
							view.loadUrl(url);
						} else {
							view.setVisibility(View.GONE);
							Toast.makeText(BrowserActivity.this, "请检查网络链接！",
									Toast.LENGTH_LONG).show();
						}
						return false;
					}
				});
			} else {
				Toast.makeText(this, "请检查网络链接！", Toast.LENGTH_LONG).show();
			}

			// 添加监听器,当页面读取进度发生变化的时候,通知进度
			webView.setWebChromeClient(new WebChromeClient() {
				// 更新进度
				public void onProgressChanged(WebView view, int progress) {
					// The window's progress scale runs from 0 to 10000, so the 0-100 value is
					// multiplied by 100; progress 37 becomes 3700.
					BrowserActivity.this.getWindow().setFeatureInt(
							Window.FEATURE_PROGRESS, progress * 100);
					progressBar.setProgress(progress);// 这里是进度条
					// Nothing in this class makes the bar visible again, so pages loaded after the
					// first reaches 100 show no bar.
					if (progress == 100) {
						progressBar.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, progress);
				}

				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
		            
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Back closes the screen directly rather than going back through the WebView's history, so
	 * pages opened inside it cannot be stepped back through with the back key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Maps the enum value to the analyser's event through the factory and reports it against the
	 * application context.
	 */
	public void analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT event) {
		AnalyticsFactory.getAnalyser().onEvent(this.getApplicationContext(),
				KangAnalyticsEventFactory.getNomalEvent(event));
	}
}
