/*
 * Shows the score rules screen. onCreate builds the views, and every onResume sets
 * KApplication.choiceTag to 2 and, when the network is up, starts a worker thread that fetches the
 * rules JSON. The thread posts the result to myHandler as message 223 on success or 224 on
 * failure, with the points total and the raw JSON packed in a map. On the main thread the handler
 * fills in the total and gives the rules parsed by AppScoreUtil.loginRules to the list adapter,
 * but only while the user is logged in.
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
public class AppScoreRulesActivity extends CommonActivity implements View.OnClickListener {

    protected static final String TAG = "AppScoreRulesActivity";
    private ImageView btnReturn;
    private TextView tvTitle;
    private TextView tvappScoreMall;
    private RelativeLayout relativeLayout;
    private TextView myAppScoreTotal;
    private ImageView k_hypertension_header_share;
    private List<AppScoreRule> rules;
    private ListView k_app_score_listview;
    private AppScoreRuleAdapter appScoreRuleAdapter;
    private AppScoreUtil appScoreUtil;


    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * worker thread are handled here on the main thread, where the views may be touched.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 223:
                    rules = new ArrayList<AppScoreRule>();
                    // The map comes from rules(): "totalPoints" holds an Integer and "jsonObject"
                    // holds the parsed response.
                    @SuppressWarnings("unchecked") HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (KApplication.getSharedApplication().isLogin()) {
                        // 获取总得分
                        int totalPoints = (Integer) map.get("totalPoints");
                        JSONObject jsonObject = (JSONObject) map.get("jsonObject");
                        // A response with points 120 shows "120分"; when the field was missing,
                        // optInt gave 0 and this shows "0分".
                        myAppScoreTotal.setText(totalPoints + "分");
                        // The adapter gets a fresh list on each successful load, replacing what an
                        // earlier resume loaded.
                        rules = appScoreUtil.loginRules(jsonObject);
                        appScoreRuleAdapter.setList(rules);
                    }

                    break;
                case 224:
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
        // Network access runs off the main thread, since Android rejects it there; results reach
        // the views only through myHandler.
        new Thread() {
            public void run() {
                super.run();
                String rulesUrl = "";// 获取url
                // Only a logged-in user gets the rules URL from AppScoreUtil.LoginRulesUrl.
                if (KApplication.getSharedApplication().isLogin()) {
                    rulesUrl = AppScoreUtil.LoginRulesUrl(getApplicationContext());
                }

                KLog.e("url:" + rulesUrl);
                Message message = new Message();
                JSONObject jsonObject = NetUtils.getContent(rulesUrl);
                if (NetUtils.isSuccessful(jsonObject)) {
                    // 223 and 224 are the two codes myHandler acts on for this screen.
                    message.what = 223;
                } else {
                    message.what = 224;
                }

                // 获取总分
                HashMap<String, Object> map = new HashMap<String, Object>();
                // optInt yields 0 when "points" is absent or not a number.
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
        tvTitle.setText("积分规则");// 标题
        tvappScoreMall = (TextView) findViewById(R.id.k_app_score_three);
        // 给我的积分获取添加下划线
        tvappScoreMall.setText(Html.fromHtml("<u>兑换礼品</u>"));
        relativeLayout = (RelativeLayout) findViewById(R.id.rel_layout_one);
        myAppScoreTotal = (TextView) findViewById(R.id.tv_app_score_two);
        k_hypertension_header_share = (ImageView) findViewById(R.id.k_hypertension_header_share);
        k_app_score_listview = (ListView) findViewById(R.id.k_app_score_listview);
        // The adapter is attached empty here and filled later by myHandler.
        appScoreRuleAdapter = new AppScoreRuleAdapter(getApplicationContext());
        k_app_score_listview.setAdapter(appScoreRuleAdapter);
        appScoreUtil = new AppScoreUtil();

        // 判断是否登入
        if (KApplication.getSharedApplication().isLogin()) {
            relativeLayout.setBackgroundResource(R.drawable.k_app_score_login);
            myAppScoreTotal.setTextColor(getResources().getColor(R.color.k_my_app_score_text_color));
            k_hypertension_header_share.setBackgroundResource(R.drawable.k_app_score_rule_iv);
            // For a logged-in user the header share icon gets a background and is then hidden.
            k_hypertension_header_share.setVisibility(View.GONE);
        }

        btnReturn.setOnClickListener(this);
        tvappScoreMall.setOnClickListener(this);
        k_hypertension_header_share.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume; MyAppScoreActivity writes 1 to the same static field.
        KApplication.choiceTag = 2;
        // Fetching here refreshes the total and the rules each time the screen returns to the
        // foreground.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.k_hypertension_header_return:
                finish();
                break;
            case R.id.k_app_score_three:// 兑换礼品
                Intent exIntent = new Intent(getApplicationContext(), ExchangeScoreActivity.class);
                // Tells ExchangeScoreActivity which screen opened it, using this class's fully
                // qualified name.
                exIntent.putExtra("from_page_qualified_class_name", AppScoreRulesActivity.class.getName());
                startActivity(exIntent);
                break;
        }
    }
}
