/*
 * Posts a new answer to a community question, or an edit of an existing comment, depending on
 * Intent extras. onCreate reads the ids and texts; initResource picks edit mode when type is
 * "edit" and commentId > 0, and in that mode prefills the text box. The reply button checks login
 * and length, then a worker thread posts to the edit or reply endpoint. The thread hands the
 * result to mHander by what code; mHander closes the progress dialog, toasts, and finishes on
 * success.
 */
package cn.caltania.hypertension.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.community.util.CommunityUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.NetUtils;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ReplyOneMsgActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = "ReplyOneMsgActivity";
    private int questionId, commentId;
    private String questionTitle, real_name, commentDetail, type;
    private TextView title;
    private FrameLayout back;
    private TextView reply, reply_title, reply_name;
    private EditText reply_content;
    /**
     * Set to this in onCreate before any click or thread can read it; the worker thread uses it to
     * load endpoint strings.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_reply);

        // Missing int extras default to 0, which fails the commentId > 0 test, so without a
        // commentId the screen is always in reply mode.
        questionId = getIntent().getIntExtra("questionId", 0);
        questionTitle = getIntent().getStringExtra("questionTitle");
        real_name = getIntent().getStringExtra("real_name");
        commentId = getIntent().getIntExtra("commentId", 0);
        type = getIntent().getStringExtra("type");
        commentDetail = getIntent().getStringExtra("commentDetail");
        context = this;

        initResource();
        setOnClick();
        setData();
    }

    private void initResource() {
        title = (TextView) findViewById(R.id.k_header_tv_title);
        title.setVisibility(View.VISIBLE);
        title.setText("回复");

        reply = (TextView) findViewById(R.id.reply);
        reply_title = (TextView) findViewById(R.id.reply_title);
        reply_content = (EditText) findViewById(R.id.reply_content);
        reply_name = (TextView) findViewById(R.id.reply_name);

        back = (FrameLayout) findViewById(R.id.k_header_layout_return);

        // The same test is repeated in the worker thread, and type and commentId do not change
        // after onCreate, so the title and the endpoint always agree.
        if (type != null && type.equals("edit") && commentId > 0) {
            title.setText("编辑");
            reply_content.setText(commentDetail);
        } else {
            title.setText("回答");
        }
    }

    private void setData() {
        // Concatenating a null questionTitle yields the text "null".
        reply_title.setText("回复：" + questionTitle);
    }

    private void setOnClick() {
        reply.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * 点空白位置，关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Same keyboard handling as the question screen, except that an unconsumed non-down event
        // returns false instead of going to onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹球被选中）
            View v = getCurrentFocus();

            if (CommunityUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return false;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reply:
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_new_reply_confirm);
                final String content = reply_content.getText().toString();
                // Login is checked before content here, then empty content, then more than 800
                // chars; the first failure toasts and returns.
                final String token = getToken();
                if (token != null) {
                    if (content == null || content.isEmpty()) {
                        Toast.makeText(context, "内容不能为空，请输入", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (content.length() > 800) {
                        Toast.makeText(context, "您输入的内容过多，请少于800字！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (NetUtils.getNetworkIsAvailable(this)) {
                        // The progress dialog opened here is closed by mHander in both outcomes.
                        showProgress("正在提交信息...");
                        // Network I/O runs off the main thread; the result returns via mHander so
                        // the UI is touched only on the main thread.
                        new Thread() {
                            @Override
                            public void run() {
                                JSONObject respMsg;
                                if (type != null && type.equals("edit") && commentId > 0) {
                                    // Edit sends commentId and the new text; reply sends
                                    // questionId and the text. The int ids become strings through
                                    // + "".
                                    String url = NetUtils.getServerUrl(getApplicationContext()) + "/" + context.getResources().getString(R.string.edit_bbs_comment) + (token == null ? "" : token);
                                    HashMap<String, String> values = new HashMap<String, String>();
                                    values.put("commentId", commentId + "");
                                    values.put("comment", content);
                                    respMsg = JsonUtil.postInfo(url, values, null, null, false);
                                } else {
                                    String url = NetUtils.getServerUrl(getApplicationContext()) + "/" + context.getResources().getString(R.string.reply_bbs_question) + (token == null ? "" : token);
                                    HashMap<String, String> values = new HashMap<String, String>();
                                    values.put("questionId", questionId + "");
                                    values.put("comment", content);
                                    respMsg = JsonUtil.postInfo(url, values, null, null, false);
                                }
                                Message msg = new Message();
                                msg.obj = respMsg;
                                if (NetUtils.isSuccessful(respMsg)) {
                                    // These what codes are the only ones mHander handles, so they
                                    // must match its checks.
                                    msg.what = 0x13ad;
                                } else {
                                    msg.what = 0x13ae;
                                }
                                mHander.sendMessage(msg);
                            }
                        }.start();
                    }

                } else {
                    Toast.makeText(context, "您还没有登录呢，请先登录再回复！", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.k_header_layout_return:
                this.finish();
                break;
            default:
                break;
        }

    }

    /**
     * Created during field init on the main thread, so handleMessage runs on the main looper.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0x13ad) {
                closeProgressDialog();
                JSONObject respMsg = (JSONObject) msg.obj;
                Toast.makeText(context, "回答成功！", Toast.LENGTH_SHORT).show();
                ReplyOneMsgActivity.this.finish();
            } else if (msg.what == 0x13ae) {
                closeProgressDialog();
                JSONObject respMsg = (JSONObject) msg.obj;
                // As on the question screen, a null response closes the dialog with no toast;
                // otherwise requestStatus or a fallback text is shown.
                if (respMsg != null) {
                    String errormsg = respMsg.optString("requestStatus").isEmpty() ? "提交失败！"
                            : respMsg.optString("requestStatus");
                    Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

}
