/*
 * Report page that shows fixed hypertension advice as a two-level expandable list, with headings
 * in groups and items in members, both indexed by the same group position. initViews fills the
 * header when the view is created. onResume then creates and attaches the adapter once and expands
 * every group. onDestroyView drops the adapter, so a recreated view gets a new adapter and
 * expanded groups again.
 */
package cn.caltania.hypertension.activity.presurereport.pages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.ReportDetailActivity;

public class ReportPage9 extends Fragment {
	private static String TAG = "ReportPage9";
	private TextView tv_title;
	private TextView tv_date;
	private ExpandableListView elv_advice_list;

	/**
	 * groups[i] is the heading for members[i], so both arrays need the same length or
	 * getChildrenCount indexes past members. Currently there are two groups with four and three
	 * items.
	 */
	private String[] groups = new String[] { "健康的生活方式", "降压才是硬道理" };
	private String[][] members = new String[][] {
			{ "1.健康的生活方式是治疗高血压的基础，应该长期坚持。", "2.健康的生活方式包括合理膳食、戒烟戒酒、适当运动、心理平衡。", "3.合理饮食的重点是限制钠盐摄入、限制总热量和营养均衡。", "4.控制体重，减肥不如防肥，已超重肥胖者要科学减肥。" },
			{ "1.血压控制目标：一般高血压＜140/90 mmHg；老年高血压＜150/90 mmHg。早降压早获益；长期降压长期获益。", "2.坚持健康的生活方式和服用降压药是治疗高血压的主要方法，二者缺一不可。健康的生活方式是基础，合理用药才是血压达标的关键。",
					"3.就医请选择正规医院。" } };

	private AdviceAdpter adapter;

	private View view;

	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "-------------------onAttach");
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "-------------------onCreateView");

		// 加载view
		view = inflater.inflate(R.layout.k_fragment_pressure_report_page9, null);
		initViews();
		return view;
	}

	@Override
	public void onResume() {
		Log.d(TAG, "-------------------onResume");
		super.onResume();
		refreshData();
	}

	/**
	 * Only the first call after view creation builds and attaches the adapter. Later resumes just
	 * notify it, since the text never changes.
	 */
	private void refreshData() {
		if (adapter == null) {
			adapter = new AdviceAdpter();
			elv_advice_list.setAdapter(adapter);
			// Expands every group at once, so all advice is visible without tapping the headings.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				elv_advice_list.expandGroup(i);
			}

		} else {
			adapter.notifyDataSetChanged();
		}

	}

	private void initViews() {
		elv_advice_list = (ExpandableListView)view. findViewById(R.id.elv_advice_list);
		tv_title = (TextView)view. findViewById(R.id.tv_title);
		tv_title.setText("6.分析建议");
		tv_date = (TextView)view. findViewById(R.id.tv_date);
		tv_date.setText(((ReportDetailActivity) getActivity()).getTitleDatePeriod());
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "-------------------onDestroyView");
		super.onDestroyView();
		// The old adapter belongs to the destroyed list view. If it were kept, refreshData on a
		// recreated view would only notify it and never attach an adapter to the new list.
		adapter = null;
	}

	@Override
	public void onPause() {
		Log.d(TAG, "-------------------onPause");
		super.onPause();
	}

	/**
	 * 
	 * ExpandableListView是一个两层列表，BaseExpandableListAdapter是其显示内容的适配器
	 * 
	 */
	private class AdviceAdpter extends BaseExpandableListAdapter {

		public int getGroupCount() {
			return groups.length;
		}

		public int getChildrenCount(int groupPosition) {
			return members[groupPosition].length;
		}

		public String getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public String getChild(int groupPosition, int childPosition) {
			return members[groupPosition][childPosition];
		}

		/**
		 * Ids are plain positions, which matches hasStableIds returning false.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// Inflates only when no recycled row is offered, and keeps the looked-up TextView in
			// the tag so reused rows skip findViewById.
			if (convertView == null) {

				convertView = View.inflate(getActivity(), R.layout.k_pressure_report_page7_list_group_item, null);
				holder = new GroupViewHolder();
				holder.tv_group_title = (TextView)convertView. findViewById(R.id.tv_group_title);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.tv_group_title.setText(getGroup(groupPosition));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The advice items are read-only text, so child rows do not react to taps.
			return false;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			// Uses the same recycling pattern as getGroupView, with a MemberViewHolder stored in
			// the row's tag.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.k_pressure_report_page7_list_member_item, null);
				holder = new MemberViewHolder();
				holder.tv_member_title = (TextView)convertView.findViewById(R.id.tv_member_title);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			holder.tv_member_title.setText(getChild(groupPosition, childPosition));
			return convertView;
		}

	}

	/**
	 * 组元素绑定器
	 */
	private static class GroupViewHolder {
		public TextView tv_group_title;
	}

	/**
	 * 子元素绑定器
	 */
	private static class MemberViewHolder {
		public TextView tv_member_title;
		public TextView tv_member_content;
	}

}
