/*
 * Flattens a tree of Node objects into list rows. The constructor collects every node in pre-order
 * into allNodes. filterNode copies into visibleNodes the nodes whose isParentCollapsed() is false,
 * and getCount, getItem and getView read only visibleNodes. A row's kind comes from which text
 * fields its node carries. One inflated layout holds three sub-layouts, and only the matching one
 * is shown. Clicking a month or day flips its expand flag and re-filters; clicking a reading opens
 * AddBloodPressureActivity with the record's local id and the current familyId.
 */
package cn.caltania.hypertension.healthdata.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.AddBloodPressureActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.healthdata.HealthDataActivity;
import cn.caltania.hypertension.healthdata.bean.Node;
import cn.caltania.hypertension.healthdata.data.HealthDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康记录树：月份 → 日期 → 单次测量。
 * 点击月份或日期展开/收起其下的行，点击单次测量进入编辑该条记录。
 */
@SuppressLint("InflateParams")
public class TreeAdapter extends BaseAdapter {
	/**
	 * The kind is decided per node in getNodeType rather than through view types, so one recycled
	 * layout serves all three kinds.
	 */
	private static final int TYPE_MONTH = 0;
	private static final int TYPE_DAY = 1;
	private static final int TYPE_READING = 2;

	/** 风险等级0..5的颜色，与 HealthDataUtil.getIndicator 的文字对应 */
	private static final int[] INDICATOR_COLORS = { 0xFF3DA4E0, 0xFF4CAF50, 0xFF8BC34A,
			0xFFF5A623, 0xFFFF7043, 0xFFE53935 };

	private Context context;
	private LayoutInflater inflater;
	private HealthDataUtil healthDataUtil;
	/** 全部节点，按树的先序排列 */
	private List<Node> allNodes = new ArrayList<Node>();
	/** 当前显示的节点(祖先都已展开) */
	private List<Node> visibleNodes = new ArrayList<Node>();

	public TreeAdapter(Context context, List<Node> rootNodes) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Created once and reused for every reading row's label.
		this.healthDataUtil = new HealthDataUtil(context);
		for (Node root : rootNodes) {
			addNode(root);
		}
		// Must run before the first getCount, which reads visibleNodes only.
		filterNode();
	}

	private void addNode(Node node) {
		allNodes.add(node);
		// Pre-order keeps each month above its days and each day above its readings; a node
		// reachable twice would get two rows.
		for (Node child : node.getChildrens()) {
			addNode(child);
		}
	}

	/** 重新计算可见节点 */
	private void filterNode() {
		// Rebuilt from allNodes each time, so the row order stays the pre-order as branches open
		// and close.
		visibleNodes.clear();
		for (Node node : allNodes) {
			if (!node.isParentCollapsed()) {
				visibleNodes.add(node);
			}
		}
	}

	/**
	 * 层级小于 level 的节点展开，其余收起
	 */
	public void setExpandLevel(int level) {
		for (Node node : allNodes) {
			// For example, level 1 expands the nodes with getLevel() 0 and collapses all others;
			// level 0 collapses every node.
			node.setExpand(node.getLevel() < level);
		}
		filterNode();
		notifyDataSetChanged();
	}

	/**
	 * 选中的节点
	 */
	public List<Node> getSelectedNode() {
		// Returns a new list on each call and includes checked nodes that are currently hidden.
		List<Node> checks = new ArrayList<Node>();
		for (Node node : allNodes) {
			if (node.isChecked()) {
				checks.add(node);
			}
		}
		return checks;
	}

	@Override
	public int getCount() {
		return visibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return visibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when rows open or close and do not identify
		// nodes.
		return position;
	}

	/**
	 * Month nodes carry the month text, day nodes the day text; readings carry neither.
	 */
	private int getNodeType(Node node) {
		// Month text is checked first, so a node that carries both month and day text shows as a
		// month.
		if (node.getOneMonth() != null) {
			return TYPE_MONTH;
		} else if (node.getTwoDate() != null) {
			return TYPE_DAY;
		}
		return TYPE_READING;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the root's XML layout params are dropped and the list
			// supplies default ones; the lint warning for this is suppressed on the class.
			convertView = inflater.inflate(R.layout.tree_adapter_item, null);
			holder = new ViewHolder();
			holder.monthLayout = convertView.findViewById(R.id.tree_item_month_layout);
			holder.tvMonth = (TextView) convertView.findViewById(R.id.tree_item_month);
			holder.tvInterval = (TextView) convertView.findViewById(R.id.tree_item_interval);
			holder.tvTotal = (TextView) convertView.findViewById(R.id.tree_item_total);
			holder.tvMax = (TextView) convertView.findViewById(R.id.tree_item_max);
			holder.tvMonthArrow = (TextView) convertView.findViewById(R.id.tree_item_month_arrow);
			holder.dayLayout = convertView.findViewById(R.id.tree_item_day_layout);
			holder.tvDay = (TextView) convertView.findViewById(R.id.tree_item_day);
			holder.tvDayArrow = (TextView) convertView.findViewById(R.id.tree_item_day_arrow);
			holder.readingLayout = convertView.findViewById(R.id.tree_item_reading_layout);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tree_item_time);
			holder.tvBp = (TextView) convertView.findViewById(R.id.tree_item_bp);
			holder.tvPulse = (TextView) convertView.findViewById(R.id.tree_item_pulse);
			holder.tvIndicator = (TextView) convertView.findViewById(R.id.tree_item_indicator);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Node node = visibleNodes.get(position);
		int type = getNodeType(node);
		// All three visibilities are set on every bind because a recycled row may have shown a
		// different kind.
		holder.monthLayout.setVisibility(type == TYPE_MONTH ? View.VISIBLE : View.GONE);
		holder.dayLayout.setVisibility(type == TYPE_DAY ? View.VISIBLE : View.GONE);
		holder.readingLayout.setVisibility(type == TYPE_READING ? View.VISIBLE : View.GONE);

		// The arrow shows the expand flag at bind time; a click flips the flag and rebinds through
		// notifyDataSetChanged.
		String arrow = node.isExpand() ? "▼" : "▶";
		if (type == TYPE_MONTH) {
			holder.tvMonth.setText(node.getOneMonth());
			holder.tvInterval.setText(node.getOneDateInterval());
			holder.tvTotal.setText("共" + node.getOneTotal() + "条记录");
			holder.tvMax.setText("max:" + node.getOneMaxSBP() + "mmHg");
			holder.tvMonthArrow.setText(arrow);
		} else if (type == TYPE_DAY) {
			holder.tvDay.setText(node.getTwoDate());
			holder.tvDayArrow.setText(arrow);
		} else {
			holder.tvTime.setText(node.getTime());
			holder.tvBp.setText(node.getSbpValue() + "/" + node.getDbpValue() + "mmHg");
			holder.tvPulse.setText(node.getPulseValue() + "次/分");
			int indicator = node.getThreeInditor();
			String label = healthDataUtil.getIndicator(indicator);
			// A null label shows as empty text.
			holder.tvIndicator.setText(label == null ? "" : label);
			// Colors exist only for 0..5; any other value keeps the TextView's current color.
			if (indicator >= 0 && indicator < INDICATOR_COLORS.length) {
				holder.tvIndicator.setTextColor(INDICATOR_COLORS[indicator]);
			}
		}

		// Copied into a final local so the anonymous listener can read it.
		final int nodeType = type;
		// A new listener on every bind captures the node now shown, so a recycled row acts on its
		// current node.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (nodeType == TYPE_READING) {
					editRecord(node);
				} else {
					// 展开或收起
					node.setExpand(!node.isExpand());
					filterNode();
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * 进入血压录入页面编辑这条记录(本地_id)，返回时回到健康数据页
	 */
	private void editRecord(Node node) {
		Intent intent = new Intent(context, AddBloodPressureActivity.class);
		Bundle bundle = new Bundle();
		// The local id travels as a string inside the bundle, together with the static
		// HealthDataActivity.familyId read at click time.
		bundle.putString(CommonActivity.FROM_HEALTH_ID, String.valueOf(node.get_id()));
		bundle.putString(CommonActivity.FAMILY_ID, HealthDataActivity.familyId);
		// The page name goes as a separate extra, and the bundle travels under FROM_BUDDLE.
		intent.putExtra(CommonActivity.FROM_PAGE, HealthDataActivity.class.getName());
		intent.putExtra(CommonActivity.FROM_BUDDLE, bundle);
		context.startActivity(intent);
	}

	/**
	 * Caches the views looked up once per inflated row, so later binds skip findViewById.
	 */
	private static class ViewHolder {
		View monthLayout;
		TextView tvMonth;
		TextView tvInterval;
		TextView tvTotal;
		TextView tvMax;
		TextView tvMonthArrow;
		View dayLayout;
		TextView tvDay;
		TextView tvDayArrow;
		View readingLayout;
		TextView tvTime;
		TextView tvBp;
		TextView tvPulse;
		TextView tvIndicator;
	}
}
