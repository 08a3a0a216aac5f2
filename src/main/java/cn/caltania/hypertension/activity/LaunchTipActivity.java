/*
 * Shows a full-screen, portrait-only swipe guide: two image pages, then a last page whose button
 * opens HypertensionHosActivity and closes this screen. initView builds the page list and hands it
 * to a PagerAdapter. It then calls initPoint, which binds one indicator dot per page from the
 * layout. The page-change listener keeps the highlighted dot in step with the visible page through
 * setCurDot. The views list is shared by the adapter, the dots and the bounds check, so its size
 * fixes how many pages and dots there are.
 */
package cn.caltania.hypertension.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.channel.ChannelUtil;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面
 */
public class LaunchTipActivity extends CommonActivity implements
        android.view.View.OnClickListener {

	private List<View> views = new ArrayList<View>();
	/**
	 * Height of the experience button as a fraction of its width; width_rate below is the button
	 * width as a fraction of screen width.
	 */
	private static float height_width_rate = 0.15508021f;
	private static float width_rate = 0.779f;
	private ImageView[] points;
	/**
	 * Index of the dot that is enabled; initPoint sets it to 0 and only setCurDot moves it.
	 */
	private int currentIndex;
	private ViewPager viewPager = null;
	private int channelCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.k_launch_tip);
		channelCode = ChannelUtil.getChannelCode(this);

		initView();
	}

	private void initView() {

		viewPager = (ViewPager) this.findViewById(R.id.vp_slide_page);
		// Clears any existing children; pages are then added only through the adapter below.
		viewPager.removeAllViews();

		ViewPager.SimpleOnPageChangeListener page =  new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setCurDot(position);
			}
		};
		viewPager.setOnPageChangeListener(page);

		views = new ArrayList<View>();

		LayoutInflater inflater = null;
		// Each drawable becomes the background of one inflated ImageView page. Adding an id here
		// adds a page, and launch_ll_point then needs one more dot child.
		int layoutIds[] = { R.drawable.launch01, R.drawable.launch02 };

		for (int id : layoutIds) {
			inflater = getLayoutInflater();
			ImageView imageView = (ImageView) inflater.inflate(R.layout.launch_normal_page, null);
			imageView.setBackgroundResource(id);
			views.add(imageView);
		}

		final View lastPage = getLayoutInflater().inflate(R.layout.launch_last_page, null);
		TextView btnSensor = (TextView) lastPage.findViewById(R.id.btn_experience);

		// 按屏幕宽度等比缩放按钮
		android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) btnSensor.getLayoutParams();
		// Example on a 1080-pixel-wide screen: 1080*0.779 = 841.32, truncated to 841, plus 1 gives
		// 842. The height is 842*0.15508021 = 130.58, truncated to 130, plus 1 gives 131.
		int newWidth = (int)(KApplication.screen_width*width_rate)+1;
		int newHeight = (int)(newWidth*height_width_rate)+1;
		params.width = newWidth;
		params.height = newHeight;
		KLog.d("LaunchTipActivity", "newWidth="+newWidth+",newHeight="+newHeight);

		btnSensor.setLayoutParams(params);

		if (btnSensor != null) {
			btnSensor.setOnClickListener(this);
		}
		views.add(lastPage);

		// Each page object is the View itself, so isViewFromObject can compare by identity and the
		// pages are never rebuilt.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position), 0);
				return views.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
		});

		// Must run after views is complete, because the dot array and loop are sized from it.
		initPoint();
	}

	/**
	 * 初始化小点
	 */
	private void initPoint() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.launch_ll_point);
		points = new ImageView[views.size()];
		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			// Dots are the layout's existing children in order, so the layout needs at least
			// views.size() children.
			points[i] = (ImageView) linearLayout.getChildAt(i);
			points[i].setEnabled(false);// 都设为未选中
			points[i].setOnClickListener(this);
			points[i].setTag(Integer.valueOf(i));// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		points[currentIndex].setEnabled(true);// 选中状态
	}

	/**
	 * 设置当前小点的位置
	 */
	private void setCurDot(int position) {
		// Ignores out-of-range positions and reselecting the current page, so the highlight only
		// changes when it actually moves.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}
		points[position].setEnabled(true); // 选中
		points[currentIndex].setEnabled(false); // 取消选中
		currentIndex = position;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Dots also send their clicks here; only the view with id btn_experience opens the main
		// screen.
		if (id == R.id.btn_experience) {
			Intent intent = new Intent(this, HypertensionHosActivity.class);
			intent.putExtra("directlyLogin", true);
			startActivity(intent);
			// finish() takes the guide off the back stack, so Back does not return to it.
			finish();
		} 
	}

	@Override
	public String[] getCacheFile() {
		return null;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsFactory.getAnalyser().onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsFactory.getAnalyser().onActivityPause(this);
	}
}
