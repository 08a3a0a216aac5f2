/*
 * Shows one expandable list with a single fixed group header, whose children are the
 * comma-separated entries of the hy_title string resource. Tapping a child opens
 * HynowledgeDetailActivity. onCreate builds the screen and fills the parallel lists parentlist and
 * clidlist before the adapter is created. It then expands group 0, which exists only because
 * initView has already added that group. Resume and pause are reported to the analytics hook.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.pressuretools.toolsbean.HynowlodgeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 高血压知识  
 */
public class HyKnowledgeActivity extends CommonActivity implements View.OnClickListener {

	private ExpandableListView listView_hynowledge = null;

	/**
	 * Group titles; the adapter holds this same list object, so its group positions follow this
	 * list's order.
	 */
	private List<String> parentlist = new ArrayList<String>();

	/**
	 * Child titles, one inner list per group, at the same index as its title in parentlist.
	 */
	private List<List<String>> clidlist = new ArrayList<List<String>>();

	private ImageView imageView_goback, imageView_downlode;

	private ExpandableAdapter aMyadapter = null;

	/**
	 * Filled by getData and read by initdate, so it stays null until getData has run.
	 */
	private String[] subtitles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_hynowledge_activity);
		initView();
		// Group 0 is the only group addInfo adds, so this opens the list with its children already
		// visible.
		listView_hynowledge.expandGroup(0);
	}

	private void initView() {

		listView_hynowledge = (ExpandableListView) findViewById(R.id.listView_hynowledge);
		imageView_goback = (ImageView) findViewById(R.id.imageView_goback);
		imageView_downlode = (ImageView) findViewById(R.id.imageView_downlode);
		imageView_goback.setOnClickListener(this);
		imageView_downlode.setOnClickListener(this);
		// getData must run before initdate, because addInfo loops over subtitles and would throw a
		// NullPointerException on null.
		getData();
		initdate();
		aMyadapter = new ExpandableAdapter(parentlist, clidlist);
		listView_hynowledge.setAdapter(aMyadapter);
		// Despite the name, this only installs the child click listener; no data is loaded here.
		getdata();
	}

	private void getdata() {
		listView_hynowledge.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				Intent intent_hynow = new Intent(HyKnowledgeActivity.this, HynowledgeDetailActivity.class);
				Bundle bundle = new Bundle();
				// Only the child position is sent, not the group. The detail screen uses it as an
				// index into its own content list, so the third subtitle (childPosition 2) shows
				// the third content string.
				bundle.putInt("index", childPosition);
				// The tapped row's own text becomes the detail screen's title.
				bundle.putString("title", aMyadapter.getChild(groupPosition, childPosition).toString());
				intent_hynow.putExtras(bundle);
				startActivity(intent_hynow);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_downlode:

			break;
		case R.id.imageView_goback:
			finish();
			break;
		}
	}

	private void getData() {
		// String.split drops trailing empty strings, so a resource "a,b,c" gives three children,
		// and a trailing comma adds none.
		subtitles = getResources().getString(R.string.hy_title).split(",");
	}

	/**
	 * Builds one bean per subtitle; every field but the subtitle is the same fixed text.
	 */
	private List<HynowlodgeBean> getHynowlodgeBean() {
		List<HynowlodgeBean> list = new ArrayList<HynowlodgeBean>();
		for (int i = 0; i < subtitles.length; i++) {
			HynowlodgeBean bean = new HynowlodgeBean();
			bean.setMainTitle("高血压常见的误区");
			bean.setSubtitle(subtitles[i]);
			bean.setSource("来源《患者教育指南");
			bean.setTime("更新：2015-03-01");
			bean.setContent("高血压的认识误区");
			list.add(bean);
		}
		return list;
	}

	private void initdate() {
		addInfo("高血压常见的误区", subtitles);
	}

	/**
	 * Appends one group and copies the child array into a new list, keeping parentlist and
	 * clidlist the same length.
	 */
	private void addInfo(String parent, String child[]) {
		parentlist.add(parent);
		List<String> c = new ArrayList<String>();
		for (int i = 0; i < child.length; i++) {
			c.add(child[i]);
		}
		clidlist.add(c);
	}

	/**
	 * Reads the lists passed to it directly, without copying them, and builds a new TextView for
	 * every row.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {

		private List<String> parentlist = null;

		private List<List<String>> childList = null;

		public ExpandableAdapter(List<String> parentlist, List<List<String>> childList) {
			this.parentlist = parentlist;
			this.childList = childList;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// convertView is not reused, so each call inflates a fresh row.
			return getchildGenericView(childList.get(groupPosition).get(childPosition));
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {

			return parentlist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return parentlist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			return getGenericView(parentlist.get(groupPosition));
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return true;
		}

		/**
		 * Builds a group header: larger text, 40 px of left padding and the title background
		 * colour.
		 */
		private TextView getGenericView(String s) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(HyKnowledgeActivity.this);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);// 垂直居中、靠左
			textView.setPadding(40, 10, 10, 10);
			textView.setText(s);
			textView.setTextSize(20);
			textView.setBackgroundResource(R.color.k_hynowledge_exlistview_title_bg);
			return textView;
		}

		/**
		 * Builds a child row: smaller text, taller vertical padding and no background of its own.
		 */
		private TextView getchildGenericView(String s) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(HyKnowledgeActivity.this);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);// 垂直居中、靠左
			textView.setPadding(40, 20, 10, 20);
			textView.setText(s);
			textView.setTextSize(16);
			return textView;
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
