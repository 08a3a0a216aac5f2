/*
 * Shows the full text of one knowledge entry, chosen by the "index" extra and titled by the
 * "title" extra that the list screen sends. onCreate reads both extras, then fills list with
 * fifteen content strings. Only then does inItview bind the views and show list.get(index),
 * because it reads the filled list. The category icon starts the list screen, and the back icon
 * finishes this one.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 高血压知识详情
 */
public class HynowledgeDetailActivity extends CommonActivity implements View.OnClickListener {

	private ImageView imageView_backup, imageView_categery;

	private TextView k_addnext_page, k_next_page, text_nowDetail_title, text_nowDetail_source,
			text_nowDetail_update, hynow_detail_content;

	/**
	 * Shown as the heading; it is the tapped row's text.
	 */
	private String subtitle;

	/**
	 * Child position from the list screen; it must fall in 0..14 to match the fifteen entries
	 * loaded.
	 */
	private int index;

	/**
	 * Article bodies in resource order: position 0 holds content1 and position 14 holds content15.
	 */
	private List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_hynowledgedetail_activity);
		Bundle extras = getIntent().getExtras();
		index = extras.getInt("index");
		subtitle = extras.getString("title");
		// Must run before inItview, which reads list by index.
		initContentdata();
		inItview();
	}

	private void inItview() {
		text_nowDetail_title = (TextView) findViewById(R.id.text_nowDetail_title);
		text_nowDetail_source = (TextView) findViewById(R.id.text_nowDetail_source);
		text_nowDetail_update = (TextView) findViewById(R.id.text_nowDetail_update);
		hynow_detail_content = (TextView) findViewById(R.id.hynow_detail_content);
		k_addnext_page = (TextView) findViewById(R.id.k_addnext_page);
		k_next_page = (TextView) findViewById(R.id.k_next_page);
		imageView_backup = (ImageView) findViewById(R.id.imageView_backup);
		imageView_categery = (ImageView) findViewById(R.id.imageView_categery);
		imageView_categery.setOnClickListener(this);
		imageView_backup.setOnClickListener(this);
		k_addnext_page.setOnClickListener(this);
		k_next_page.setOnClickListener(this);
		// An index outside 0..14 throws IndexOutOfBoundsException here.
		hynow_detail_content.setText(list.get(index));
		text_nowDetail_title.setText(subtitle);

	}

	/**
	 * The order of these adds defines the mapping from child position to article text; reordering
	 * them shows the wrong body for a subtitle.
	 */
	private void initContentdata() {
		list.add(getResources().getString(R.string.content1));
		list.add(getResources().getString(R.string.content2));
		list.add(getResources().getString(R.string.content3));
		list.add(getResources().getString(R.string.content4));
		list.add(getResources().getString(R.string.content5));
		list.add(getResources().getString(R.string.content6));
		list.add(getResources().getString(R.string.content7));
		list.add(getResources().getString(R.string.content8));
		list.add(getResources().getString(R.string.content9));
		list.add(getResources().getString(R.string.content10));
		list.add(getResources().getString(R.string.content11));
		list.add(getResources().getString(R.string.content12));
		list.add(getResources().getString(R.string.content13));
		list.add(getResources().getString(R.string.content14));
		list.add(getResources().getString(R.string.content15));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_categery:
			// Starts a new instance of the list screen instead of finishing back to the existing
			// one.
			Intent intent = new Intent(this, HyKnowledgeActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView_backup:
			// Returns to whatever screen started this one.
			finish();
			break;
		}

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
