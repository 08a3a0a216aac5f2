/*
 * Shows the app name from string resources and the installed version name under a header whose
 * left button goes back. It also reports resume and pause of the page to the analytics tool.
 */
package cn.caltania.hypertension.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.caltania.hypertension.HeaderViewTool;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;

/**
 * 关于页面：应用名称和版本号
 */
public class ProductMsgActivity extends CommonActivity implements View.OnClickListener {
	private HeaderViewTool tool;
	private TextView tv_app_name;
	private TextView tv_app_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_product_msg);
		initViews();
	}

	private void initViews() {
		// The header tool is kept so that onClick can ask whether a click came from its left
		// button.
		tool = HeaderViewTool.getInstance(this, "关于康康", 0, this);
		tv_app_name = (TextView) findViewById(R.id.tv_app_name);
		tv_app_version = (TextView) findViewById(R.id.tv_app_version);
		tv_app_name.setText(getString(R.string.app_name));
		tv_app_version.setText("版本：" + getAppVersionName());
	}

	/**
	 * Reads versionName for this app's own package. On NameNotFoundException it returns an empty
	 * string, so the label shows only the prefix.
	 */
	private String getAppVersionName() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		// MyProfileActivity finishes itself when it opens this page, so Back goes through
		// onBackPressed, which starts the page named in FROM_PAGE again.
		if (tool.isClickLeft(v.getId())) {
			onBackPressed();
		}
	}

	/**
	 * Resume and pause are reported in pairs, so each visit is logged with a start and an end.
	 */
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
