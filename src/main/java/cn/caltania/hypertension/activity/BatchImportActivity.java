/*
 * Shows the batch-import screen. onCreate sets the layout, then initView makes this activity the
 * return image's click listener and sets the fixed title text. onClick reacts only to that image,
 * with the normal back action.
 */
package cn.caltania.hypertension.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.CommonActivity;

public class BatchImportActivity extends CommonActivity implements View.OnClickListener{
	private TextView k_hypertension_header_title;				//标题
	private ImageView k_hypertension_header_return;				//返回按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_activity_batch_import_data);
		initView();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout.
	 */
	private void initView() {
		k_hypertension_header_return = (ImageView) findViewById(R.id.k_hypertension_header_return);
		k_hypertension_header_return.setOnClickListener(this);
		
		k_hypertension_header_title = (TextView) findViewById(R.id.k_hypertension_header_title);
		k_hypertension_header_title.setText("批量导入");
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.k_hypertension_header_return){
			onBackPressed();
		}
	}

}
