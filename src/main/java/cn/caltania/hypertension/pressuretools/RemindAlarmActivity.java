/*
 * Shows the details of a reminder that fired: a greeting with the user's name, the remark or
 * dosage, and the time. All of it is parsed from the comma-separated reminder_config_text extra.
 * RemindAlarmReceiver fills that extra with ReminderBean.toString(), and the parsing reads fixed
 * positions from it (1 medicine name, 5 type, 6 dosage, 7 time, 8 remark), taking the text after
 * the first '=' in each. Tapping confirm or the back image leaves for the main tab screen or the
 * logo screen and finishes this one.
 */
package cn.caltania.hypertension.pressuretools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.activity.LogoActivity;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.views.RoundImageView;

/**
 * 定时提醒的详细内容界面
 */
public class RemindAlarmActivity extends CommonActivity implements View.OnClickListener {

    private FrameLayout k_header_iv_return;

    private TextView text_reminder_type, text_title;

    //图片
    private ImageView imageView_backup;

    //设置头像
    private RoundImageView civ_headimg;

    //设置定时提醒内容文本
    private TextView tv_reminder_content;

    //设置定时提醒备注文本
    private TextView tv_reminder_remark;

    //设置定时提醒的时间
    private TextView tv_reminder_time;

    //确定按钮
    private TextView btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_remind_alarm_detail);
        initViews();
        setListeners();
    }

    private void setListeners() {
        btn_confirm.setOnClickListener(this);
        imageView_backup.setOnClickListener(this);

    }

    /**
     * 提醒详情的页面
     */
    private void initViews() {
        text_reminder_type = (TextView) findViewById(R.id.text_reminder_type);
        imageView_backup = (ImageView) findViewById(R.id.imageView_backup);

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("提醒");

        civ_headimg = (RoundImageView) findViewById(R.id.civ_headimg);
        tv_reminder_content = (TextView) findViewById(R.id.tv_reminder_content);
        tv_reminder_remark = (TextView) findViewById(R.id.tv_reminder_remark);
        tv_reminder_time = (TextView) findViewById(R.id.tv_reminder_time);

        btn_confirm = (TextView) findViewById(R.id.btn_confirm);

        //从定时器那里传来的所有数据
        Intent intent = this.getIntent();
        if (intent == null) {
            // The whole screen is built from the intent's extra, so it fails immediately without
            // an intent.
            throw new RuntimeException("必须携带提醒数据！！！！");
        }

        //所有的提醒类型的Str
        String currentReminderstr = intent.getStringExtra("reminder_config_text");

        //显示头像
        ImageLoaderUtil.getImageLoader(LoginUtil.getHeadimgUrl(), civ_headimg, R.drawable.k_btn_default_head_pic);

        //提取数据
        String[] reminderStr = currentReminderstr.split(",");

        // Stays -1 when the type field has no '=', and the greeting line is then left unset.
        int reminderType = -1;
        //获取提醒类型 0：测量血压提醒; 1：自定义提醒; 2:服药提醒;
        int subPosition = reminderStr[5].trim().indexOf("=");
        if (subPosition >= 0) {
            // For example a field ending in "=2" gives type 2, the medicine reminder.
            reminderType = Integer.valueOf(reminderStr[5].trim().substring(subPosition + 1));
        }
        //拿到备注
        String reminderRemark = "";
        subPosition = reminderStr[8].trim().indexOf("=");
        if (subPosition >= 0) {
            reminderRemark = reminderStr[8].trim().substring(subPosition + 1);
        }
        //获取剂量
        String Dosage = "";
        subPosition = reminderStr[6].trim().indexOf("=");
        if (subPosition >= 0) {
            Dosage = reminderStr[6].trim().substring(subPosition + 1);
        }

        // Builds the greeting from the name and type, e.g. type 1 with no login gives
        // "主人,您的自定义提醒到了", and type 0 for a logged-in user named 张三 gives "张三,该测量血压了".
        if (reminderType >= 0) {

            //获取当前登录人userName
            String userName = "";
            if (KApplication.getSelf().isLogin()) {
                userName = LoginUtil.realName();
            }

            StringBuilder sb = new StringBuilder();
            sb.append(TextUtils.isEmpty(userName) ? "主人" : userName).append(",");
            String content = "";
            if (reminderType == 2)//服药提醒
            {
                //拿到服药的名字

                subPosition = reminderStr[1].trim().indexOf("=");
                content += "该" + reminderStr[1].trim().substring(subPosition + 1);

                // The medicine reminder shows its dosage under the "剂量" label; the other two types
                // show the remark under "备注".
                text_reminder_type.setText("剂量");
                tv_reminder_remark.setText(Dosage);

            } else if (reminderType == 0) { //测量血压提醒
                content += "该测量血压";
                text_reminder_type.setText("备注");
                tv_reminder_remark.setText(reminderRemark);

            } else if (reminderType == 1) {//自定义提醒
                content += "您的自定义提醒到";
                text_reminder_type.setText("备注");
                tv_reminder_remark.setText(reminderRemark);
            }
            content += "了";
            String showContent = sb.append(content).toString();
            tv_reminder_content.setText(showContent);
        }

        //提取提醒时间，取以"-"分隔的最后一段
        String setTime = "";
        subPosition = reminderStr[7].trim().indexOf("=");
        if (subPosition >= 0) {
            String[] subTime = reminderStr[7].trim().substring(subPosition + 1).split("-");
            // For example a value of "08:00-20:00-08:00" shows "08:00"; the receiver appends the
            // firing HH:mm after a '-' to the bean's time array before sending it here.
            setTime = subTime[subTime.length - 1];

        }
        tv_reminder_time.setText(setTime);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_confirm:
        case R.id.imageView_backup:
            //已加载则回到首页，否则进入启动页
            KApplication self = (KApplication) (this.getApplication());
            // KApplication.isload picks the target screen; either way this activity finishes, so
            // the reminder screen does not stay in the back stack.
            Intent intent = KApplication.isload ? new Intent(this, HypertensionHosActivity.class) : new Intent(this, LogoActivity.class);
            startActivity(intent);
            this.finish();
            break;

        default:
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
