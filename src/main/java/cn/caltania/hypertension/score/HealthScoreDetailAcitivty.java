/*
 * Static score-rules screen: after setting the layout it hides the header share icon, sets the
 * header title to '评分规则', and closes when the back icon is tapped; onResume and onPause report to
 * the analytics layer.
 */
package cn.caltania.hypertension.score;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;

public class HealthScoreDetailAcitivty extends CommonActivity {
	
	private ImageView btnBack;
	private ImageView right;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_health_score_detail_activity);
		
		btnBack = (ImageView) findViewById(R.id.k_hypertension_header_return);
		right = (ImageView) findViewById(R.id.k_hypertension_header_share);				//不使用，隐藏
		title = (TextView) findViewById(R.id.k_hypertension_header_title);				//标题
		// INVISIBLE hides the share icon but keeps its space, so the rest of the header does not
		// shift.
		right.setVisibility(View.INVISIBLE);
		title.setText("评分规则");
		
		
		btnBack.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen opened this one.
				finish();
			}
		});
		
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
}
