/*
 * Shows the personal-profile page of a report: nickname, sex, age, height, weight, head image,
 * covered period and record count. The report item is fetched from the host ReportDetailActivity
 * in onAttach, views are bound in onCreateView, and text is filled in onResume. That lifecycle
 * order guarantees both the item and the views exist by the time onResume dereferences them.
 */
package cn.caltania.hypertension.activity.presurereport.pages;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.presurereport.ReportDetailActivity;
import cn.caltania.hypertension.activity.presurereport.bean.PressureReportItem;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.views.RoundImageView;

public class ReportPage2 extends Fragment {
	private View view = null;

	private PressureReportItem pressureReportItem;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		pressureReportItem = ((ReportDetailActivity) activity)
				.getPressureReportItem();
		if (pressureReportItem == null) {
			throw new Error(
					"cn.caltania.hypertension.activity.presurereport.pages.ReportPage2：报告项不能为空");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.k_fragment_pressure_report_page2, null);
		initViews();
		return view;
	}

	private void initViews() {
		  tv_title = (TextView) view.findViewById(R.id.tv_title);
		  tv_title.setText("1.个人资料");
		  tv_date = (TextView) view.findViewById(R.id.tv_date);
		  riv_head = (RoundImageView) view.findViewById(R.id.riv_head);
		  tv_name = (TextView) view.findViewById(R.id.tv_name);
		  tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		  tv_age = (TextView) view.findViewById(R.id.tv_age);
		  tv_height = (TextView) view.findViewById(R.id.tv_height);
		  tv_weight = (TextView) view.findViewById(R.id.tv_weight);
		  tv_time = (TextView) view.findViewById(R.id.tv_time);
		  tv_data_num = (TextView) view.findViewById(R.id.tv_data_num);
		  tv_date.setText(((ReportDetailActivity) getActivity())
					.getTitleDatePeriod());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private RoundImageView riv_head;//头像
	private TextView tv_title,tv_date,tv_name,tv_sex,tv_age,tv_height,tv_weight,tv_time,tv_data_num;
	@Override
	public void onResume() {
		super.onResume();
		// Turns each date of the form YYYY-MM-DD into YYYY年MM月DD日: the first replace swaps the
		// first hyphen for 年, the second swaps the next one for 月, and 日 is appended; the bare
		// hyphen between the two dates remains as the separator.
		tv_time.setText("起止时间："+pressureReportItem.reportStartDate.replaceFirst("-", "年").replaceFirst("-", "月")+"日" +"-"+pressureReportItem.reportEndDate.replaceFirst("-", "年").replaceFirst("-", "月")+"日");
		tv_data_num.setText("数据条数："+((ReportDetailActivity) getActivity()).getHealthRecords().size()+"条");
		ImageLoaderUtil.getImageLoader(pressureReportItem.headImgUrl, riv_head,
				R.drawable.k_head);
		
		tv_name.setText("昵称："+pressureReportItem.name);
		// A sex of 0 shows 女; any other value shows 男.
		tv_sex.setText("性别："+(pressureReportItem.sex==0?"女":"男"));
		tv_age.setText("年龄："+pressureReportItem.age+"岁");
		tv_height.setText("身高："+pressureReportItem.height+"CM");
		tv_weight.setText("体重："+pressureReportItem.weight+"KG");
		
	}

}
