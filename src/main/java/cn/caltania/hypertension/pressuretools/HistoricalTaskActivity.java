/*
 * Lists locally stored history task records and lets the user wipe them all after a confirmation.
 * The DBManager and both record lists are static, so they outlive one activity instance and are
 * shared by every instance. initview wires the views, and getData then loads records through
 * queyHostory and binds a new HostoryAdapter. The delete dialog calls DeleteAllData, which empties
 * the table and the same list object the adapter reads, so one notify redraws an empty list.
 */
package cn.caltania.hypertension.pressuretools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.HostoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史任务的界面
 * */
public class HistoricalTaskActivity extends CommonActivity implements
		View.OnClickListener {

	private static DBManager dManager;
	private ImageView imageView_back;
	/**
	 * Static, so the list kept by an earlier instance is still here when a new instance starts.
	 */
	private static List<HostoryBean> beanlist,unloginlist; // 存放历史任务数据的集合
	private ListView k_listView_hostorytask;

	private HostoryAdapter adapter = null;
	private TextView text_hostory_delete; // 删除
	private LinearLayout layout_deletehostorytask;
	private TextView text_hostory_title;

	private int userId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.k_historytask_activity);
		initview();
	}

	private void initview() {
		imageView_back = (ImageView) findViewById(R.id.imageView_back);
		k_listView_hostorytask = (ListView) findViewById(R.id.k_listView_hostorytask);
		text_hostory_delete = (TextView) findViewById(R.id.text_hostory_delete);
		layout_deletehostorytask = (LinearLayout) findViewById(R.id.layout_deletehostorytask);
		imageView_back.setOnClickListener(this);
		text_hostory_delete.setOnClickListener(this);
		dManager = new DBManager(this);
		// Runs before getData. It therefore checks the list left by an earlier instance, or null
		// on the first open, not the data about to be loaded.
		if (beanlist == null || beanlist.size() == 0) {
			layout_deletehostorytask.setFocusable(false);
		}
		getData();
	}

	private void getData() {
		if (ifUserLogin()) {
			LoginUser loginUser = KApplication.getSelf().getLoginInfo();
			userId = loginUser._id;
		}
		// Replaces the static list with a fresh query result on every create.
		beanlist = dManager.queyHostory();
		adapter = new HostoryAdapter(beanlist, this);
		k_listView_hostorytask.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			finish();
			break;
		case R.id.text_hostory_delete:
			// A new dialog is built on each tap. Only the confirm button deletes anything.
			AlertDialog deleteDialog = new AlertDialog.Builder(this)
					.setTitle("全部删除").setMessage("确认要删除所有历史记录吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DeleteAllData(); // 清除所有数据
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 全部删除历史记录
	 * */
	private void DeleteAllData() {
		dManager.deleteHostory(); // 删除所有记录
		// Clears the list object the adapter holds, so notifyDataSetChanged shows an empty list
		// without rebinding.
		beanlist.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 自定义适配器
	 * */
	class HostoryAdapter extends BaseAdapter {
		private Context context; // 上下文
		/**
		 * This initial list is replaced by the one passed to the constructor.
		 */
		List<HostoryBean> list = new ArrayList<HostoryBean>(); // 数据源

		public HostoryAdapter(List<HostoryBean> list, Context context) {
			this.list = list;
			this.context = context;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// The bean is read before the null check, so both new and recycled rows bind from the
			// same record.
			final HostoryBean bean = list.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.k_hostory_list_item, null);
				holder.text_first_heder = (TextView) convertView
						.findViewById(R.id.text_first_heder);
				holder.text_hostory_startTime = (TextView) convertView
						.findViewById(R.id.text_hostory_startTime);
				holder.text_hostory_type = (TextView) convertView
						.findViewById(R.id.text_hostory_type);
				holder.text_hostory_finsh = (TextView) convertView
						.findViewById(R.id.text_hostory_finsh);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text_first_heder.setText(bean.getInsterDate());
			holder.text_hostory_startTime.setText(bean.getInsterTime());
			holder.text_hostory_type.setText(bean.getContainString());
			// A value of 0 shows the date header and 1 hides it. Other values leave whatever
			// visibility the recycled row had.
			if (bean.isFirstData() == 0) {
				holder.text_first_heder.setVisibility(View.VISIBLE);
			} else if (bean.isFirstData() == 1) {
				holder.text_first_heder.setVisibility(View.GONE);
			}
			// The finished marker shows only when getIsFinish is 1 and is hidden for 0.
			if (bean.getIsFinish() == 0) {
				holder.text_hostory_finsh.setVisibility(View.GONE);
			} else if (bean.getIsFinish() == 1) {
				holder.text_hostory_finsh.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			private TextView text_first_heder, text_hostory_startTime,
					text_hostory_type, text_hostory_finsh;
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
