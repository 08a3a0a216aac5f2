/*
 * Shows the user's score page, whose look and data source depend on login state. initView styles
 * the header and shows either the total area or a login prompt. Each onResume sets
 * KApplication.choiceTag to 1 and, when the network is up, starts a worker thread that fetches
 * from the logged-in or logged-out URL. The worker posts 221 or 222 with the points and raw JSON
 * to myHandler on the main thread, which fills the total and parses rules with myAppScores when
 * logged in, or with unLoginRules otherwise. Login state is read separately in initView, in the
 * worker and in the handler.
 */
package cn.caltania.hypertension.appscore;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.appscore.adapter.AppScoreRuleAdapter;
import cn.caltania.hypertension.appscore.bean.AppScoreRule;
import cn.caltania.hypertension.appscore.data.AppScoreUtil;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyAppScoreActivity extends CommonActivity implements View.OnClickListener {

    protected static final String TAG = "MyAppScoreActivity";
    private ImageView btnReturn;
    private TextView tvTitle;
    private TextView tvappScoreMall;
    private TextView tv_app_score_four;
    private RelativeLayout relativeLayout;
    private TextView myAppScoreTotal;
    private ImageView k_hypertension_header_share;
    private List<AppScoreRule> rules;
    private ListView k_app_score_listview;
    private AppScoreRuleAdapter appScoreRuleAdapter;
    private AppScoreUtil appScoreUtil;


    /**
     * Bound to the main thread, so the views are updated here rather than on the worker thread.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Only the success code fills the screen; 222 just logs.
                case 221:
                    rules = new ArrayList<AppScoreRule>();
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (KApplication.getSharedApplication().isLogin()) {
                        // 获取总得分
                        int totalPoints = (Integer) map.get("totalPoints");
                        // The total is shown only for a logged-in user; a response with points 80
                        // shows "80分".
                        myAppScoreTotal.setText(totalPoints + "分");
                        JSONObject jsonObject = (JSONObject) map.get("jsonObject");
                        // myAppScores parses the logged-in response, while unLoginRules in the
                        // else branch parses the rules returned for a logged-out user.
                        rules = appScoreUtil.myAppScores(jsonObject);
                        appScoreRuleAdapter.setList(rules);
                    } else {
                        JSONObject jsonObject = (JSONObject) map.get("jsonObject");
                        rules = appScoreUtil.unLoginRules(jsonObject);
                        appScoreRuleAdapter.setList(rules);
                    }

                    break;
                case 222:
                    KLog.e("获取app得分失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_activity_my_app_score);
        initView();
    }

    protected void onResume() {
        super.onResume();
        // AppScoreRulesActivity writes 2 to this static field on its own resume, so the value
        // reflects whichever of the two screens resumed last.
        KApplication.choiceTag = 1;
        // Fetches again on every resume.
        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        if (NetUtils.getNetworkIsAvailable(getApplicationContext())) {
            rules();

        }
    }

    /**
     * 获取用户app的积分
     */
    private void rules() {
        // Network work stays off the main thread; it gets back to the views only through
        // myHandler.
        new Thread() {
            public void run() {
                super.run();
                String rulesUrl;// 获取url
                // Picks the URL by login state at the moment the thread runs.
                if (KApplication.getSharedApplication().isLogin()) {
                    rulesUrl = AppScoreUtil.myLoginRulesUrl(getApplicationContext());
                } else {
                    rulesUrl = AppScoreUtil.unLoginRulesUrl(getApplicationContext());
                }

                KLog.e("url:" + rulesUrl);
                Message message = new Message();
                JSONObject jsonObject = NetUtils.getContent(rulesUrl);
                if (NetUtils.isSuccessful(jsonObject)) {
                    // 221 and 222 match the cases myHandler handles.
                    message.what = 221;
                } else {
                    message.what = 222;
                }

                // 获取总分
                HashMap<String, Object> map = new HashMap<String, Object>();
                // optInt gives 0 when "points" is missing.
                map.put("totalPoints", jsonObject.optInt("points"));
                map.put("jsonObject", jsonObject);
                message.obj = map;
                myHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 初始化
     */
    private void initView() {
        btnReturn = (ImageView) findViewById(R.id.k_hypertension_header_return);
        tvTitle = (TextView) findViewById(R.id.k_hypertension_header_title);
        tvTitle.setText("我的积分");// 标题
        tvappScoreMall = (TextView) findViewById(R.id.k_app_score_three);
        // 给我的积分获取添加下划线
        tvappScoreMall.setText(Html.fromHtml("<u>兑换礼品</u>"));
        relativeLayout = (RelativeLayout) findViewById(R.id.rel_layout_one);
        myAppScoreTotal = (TextView) findViewById(R.id.tv_app_score_two);
        tv_app_score_four = (TextView) findViewById(R.id.tv_app_score_four);
        k_hypertension_header_share = (ImageView) findViewById(R.id.k_hypertension_header_share);
        k_app_score_listview = (ListView) findViewById(R.id.k_app_score_listview);
        // Attached empty; myHandler fills it after each fetch.
        appScoreRuleAdapter = new AppScoreRuleAdapter(getApplicationContext());
        k_app_score_listview.setAdapter(appScoreRuleAdapter);
        appScoreUtil = new AppScoreUtil();

        // 判断是否登入
        if (KApplication.getSharedApplication().isLogin()) {
            relativeLayout.setBackgroundResource(R.drawable.k_app_score_login);
            myAppScoreTotal.setTextColor(getResources().getColor(R.color.k_my_app_score_text_color));
            // For a logged-in user the header share icon becomes the rules entry that opens
            // AppScoreRulesActivity, and tv_app_score_four is hidden.
            k_hypertension_header_share.setImageResource(R.drawable.k_app_score_rule_iv);
            k_hypertension_header_share.setVisibility(View.VISIBLE);

            tv_app_score_four.setVisibility(View.GONE);
        } else {
            relativeLayout.setBackgroundResource(R.drawable.k_app_score_un_login);
            myAppScoreTotal.setTextColor(getResources().getColor(R.color.black));
            // Logged-out users see a login prompt in place of the total; the handler leaves it
            // alone, since it sets the total only when logged in.
            myAppScoreTotal.setText("请登录查看");
            // A resource id of 0 clears any background.
            k_hypertension_header_share.setBackgroundResource(0);
            k_hypertension_header_share.setVisibility(View.GONE);

            tv_app_score_four.setVisibility(View.VISIBLE);
        }

        btnReturn.setOnClickListener(this);
        tvappScoreMall.setOnClickListener(this);
        k_hypertension_header_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.k_hypertension_header_return:
                finish();
                break;
            // Reached from the header icon, which initView makes visible only for a logged-in
            // user.
            case R.id.k_hypertension_header_share:
                // 积分规则点击事件处理
                Intent intent = new Intent(getApplicationContext(), AppScoreRulesActivity.class);
                // Sends this class's fully qualified name under from_page_qualified_class_name.
                intent.putExtra("from_page_qualified_class_name", MyAppScoreActivity.class.getName());
                startActivity(intent);
                break;
            case R.id.k_app_score_three:// 兑换礼品
                Intent exIntent = new Intent(getApplicationContext(), ExchangeScoreActivity.class);
                exIntent.putExtra("from_page_qualified_class_name", MyAppScoreActivity.class.getName());
                startActivity(exIntent);
                break;
        }
    }
}
