/*
 * Binds AppScoreRule items to list rows in one of three layouts: the rule list for a user who is
 * not logged in, the rule list with completion marks for a logged-in user, and the logged-in
 * user's score history. The login state is read once when the adapter is built.
 * KApplication.choiceTag is read on every getView call, so the choice between the two logged-in
 * layouts follows the current tag. Rows are recycled through a ViewHolder kept in the view tag.
 * Each bind first makes all six views visible, then the chosen layout hides some of them and
 * positions the points columns from KApplication.screen_width.
 */
package cn.caltania.hypertension.appscore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.appscore.bean.AppScoreRule;
import cn.caltania.hypertension.base.KApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分规则适配器
 */
public class AppScoreRuleAdapter extends BaseAdapter {

	private Context context;

	/** 积分规则列表数据 */
	private List<AppScoreRule> list;

	/** 用户是否已登录 */
	private boolean isLogin = false;

	/** 布局填充 */
	private LayoutInflater inflater;

	/**
	 * Login state is captured only here, so a later login change is not seen by this instance.
	 */
	public AppScoreRuleAdapter(Context context) {
		this.context = context;
		list = new ArrayList<AppScoreRule>();
		inflater = LayoutInflater.from(this.context);
		// 查询用户的登录状态
		isLogin = KApplication.getSharedApplication().isLogin();
	}

	/**
	 * A null or empty list is ignored and the current data is kept, but the list is still told to
	 * refresh; a non-empty list is stored by reference.
	 */
	public void setList(List<AppScoreRule> list) {
		if (list != null && !list.isEmpty()) {
			this.list = list;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not tied to a rule once setList swaps the
		// data.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppScoreRule rule = list.get(position);

		ViewHolder holder = null;
		// A holder is built only when a fresh row is inflated; recycled rows reuse the views
		// stored in their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.k_my_app_score_rules_item, null);
			holder = new ViewHolder();

			holder.k_app_rule_name = (TextView) convertView.findViewById(R.id.k_app_rule_name);
			holder.k_app_rule_points = (TextView) convertView.findViewById(R.id.k_app_rule_points);
			holder.k_app_rule_limit = (TextView) convertView.findViewById(R.id.k_app_rule_limit);
			holder.k_app_rule_points_001 = (TextView) convertView.findViewById(R.id.k_app_rule_points_001);

			holder.k_app_rule_day_first_date = (TextView) convertView.findViewById(R.id.k_app_rule_day_first_date);
			holder.k_app_rule_hasreceived = (ImageView) convertView.findViewById(R.id.k_app_rule_hasreceived);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every view is reset to VISIBLE because a recycled row may still carry GONE or INVISIBLE
		// states from another layout, for example a date header row.
		holder.k_app_rule_name.setVisibility(View.VISIBLE);
		holder.k_app_rule_points.setVisibility(View.VISIBLE);
		holder.k_app_rule_limit.setVisibility(View.VISIBLE);
		holder.k_app_rule_points_001.setVisibility(View.VISIBLE);
		holder.k_app_rule_day_first_date.setVisibility(View.VISIBLE);
		holder.k_app_rule_hasreceived.setVisibility(View.VISIBLE);
		// 未登录时只显示积分规则
		if (!isLogin) {
			// 积分规则
			holder.k_app_rule_name.setText(rule.getRuleName());
			holder.k_app_rule_points.setText("+" + rule.getPoints() + "分");
			holder.k_app_rule_points.setTextColor(context.getResources().getColor(R.color.gray_line_one));
			holder.k_app_rule_limit.setText(rule.getLimit());
			// 隐藏控件,部分显示需要
			holder.k_app_rule_points_001.setVisibility(View.INVISIBLE);
			holder.k_app_rule_day_first_date.setVisibility(View.INVISIBLE);
			holder.k_app_rule_hasreceived.setVisibility(View.INVISIBLE);
			holder.k_app_rule_limit.setVisibility(View.VISIBLE);

			// The points text is moved ten pixels left of the screen middle; with screen_width
			// 1080 it lands at x = 530.
			holder.k_app_rule_points.setX(KApplication.screen_width / 2 - 10);

		} else if (isLogin && KApplication.choiceTag == 2) {

			holder.k_app_rule_day_first_date.setVisibility(View.INVISIBLE);
			// 积分规则,登录时显示完成情况
			holder.k_app_rule_name.setText(rule.getRuleName());
			holder.k_app_rule_points.setText("+" + rule.getPoints() + "分");

			// In this layout the points start exactly at the middle, e.g. x = 540 for a 1080-wide
			// screen.
			holder.k_app_rule_points.setX(KApplication.screen_width / 2);

			holder.k_app_rule_points_001.setVisibility(View.INVISIBLE);
			// 1--获取过积分（显示打勾） 0--未获取过积分（显示待完成）
			int hasReceived = rule.getHasReceived();
			// A hasReceived value other than 0 or 1 matches neither branch, so both the limit text
			// and the check image stay visible from the reset above.
			if (hasReceived == 0) {
				holder.k_app_rule_limit.setText("待完成");
				holder.k_app_rule_limit.setVisibility(View.VISIBLE);
				holder.k_app_rule_hasreceived.setVisibility(View.INVISIBLE);
			} else if (hasReceived == 1) {
				holder.k_app_rule_limit.setVisibility(View.INVISIBLE);
				holder.k_app_rule_hasreceived.setVisibility(View.VISIBLE);
			}
			// 我的积分记录:登录时显示详细获取情况
		} else if (isLogin && KApplication.choiceTag == 1) {
			// Header entries inserted by AppScoreUtil.myAppScores carry only a date, so the other
			// text views are set GONE and the row shrinks to the date line.
			if (rule.isDay_first_score()) {
				// 每一天的第一条积分记录前显示日期
				holder.k_app_rule_day_first_date.setVisibility(View.VISIBLE);
				holder.k_app_rule_day_first_date.setTextColor(context.getResources().getColor(R.color.gray_line_one));
				holder.k_app_rule_day_first_date.setText(rule.getDate());
				// 隐藏下面的控件
				holder.k_app_rule_name.setVisibility(View.GONE);
				holder.k_app_rule_points.setVisibility(View.GONE);
				holder.k_app_rule_points_001.setVisibility(View.GONE);
				holder.k_app_rule_limit.setVisibility(View.GONE);
			} else {
				holder.k_app_rule_day_first_date.setVisibility(View.INVISIBLE);
				// 显示时间,规则名字,点数和"已领取"
				holder.k_app_rule_name.setText(rule.getTime());
				holder.k_app_rule_name.setTextColor(context.getResources().getColor(R.color.gray_line_one));
				holder.k_app_rule_points.setText(rule.getRuleName());

				// The points view, which here shows the rule name, is placed a sixth of the screen
				// to the right of the time text, e.g. name x + 180 for width 1080; while the width
				// is still 0 it falls back to x = 1.
				if (KApplication.screen_width != 0) {
					holder.k_app_rule_points.setX(holder.k_app_rule_name.getX() + KApplication.screen_width / 6);
				} else {
					holder.k_app_rule_points.setX(1);
				}

				holder.k_app_rule_points.setTextColor(context.getResources().getColor(R.color.black));
				holder.k_app_rule_points_001.setText("+" + rule.getPoints() + "分");
				// The amount is placed right after the rule-name column, using that view's x plus
				// its current width.
				holder.k_app_rule_points_001.setX(holder.k_app_rule_points.getX() + holder.k_app_rule_points.getWidth());
				holder.k_app_rule_points_001.setTextColor(context.getResources()
						.getColor(R.color.k_my_app_score_text_color));
				holder.k_app_rule_limit.setText("已领取");
				holder.k_app_rule_limit.setVisibility(View.VISIBLE);
			}
			// Both record rows and header rows in history mode hide the check image.
			holder.k_app_rule_hasreceived.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Caches the six child views of a row so findViewById runs only when a row is inflated.
	 */
	public static class ViewHolder {
		TextView k_app_rule_name;
		TextView k_app_rule_points;
		TextView k_app_rule_limit;
		TextView k_app_rule_points_001;

		TextView k_app_rule_day_first_date;
		ImageView k_app_rule_hasreceived;
	}
}
