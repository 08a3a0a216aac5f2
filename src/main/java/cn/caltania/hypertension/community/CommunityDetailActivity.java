/*
 * Shows one community question with its answers, loading them page by page from the server. Each
 * resume calls getNetData with first 0, which resets paging and starts a worker thread. That
 * thread fetches the next page and posts the JSON to mHander as message 5035 on success or 5036 on
 * failure, with arg1 carrying the first flag. The handler fills entityBean and commentList,
 * derives the page count once per reset, and calls updateUi, which rebuilds the adapter. Scrolling
 * to the bottom or tapping the footer calls loadMore, which requests the next page after a short
 * delay.
 */
package cn.caltania.hypertension.community;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.auth.LoginActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.community.adapter.ReplyListAdapter;
import cn.caltania.hypertension.community.bean.BbsReplyBean;
import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.community.util.CommunityUtil;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.LoginUtil;
import cn.caltania.hypertension.util.NetUtils;
import cn.caltania.hypertension.util.ShowHintUtil;
import cn.caltania.hypertension.views.NoScrollListView;
import cn.caltania.hypertension.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询详情页
 *
 */
@SuppressLint("HandlerLeak")
public class CommunityDetailActivity extends CommonActivity implements View.OnClickListener {
    protected static final String TAG = "CommunityDetailActivity";
    private Activity context;
    private TextView title;
    private TextView communityTitle;
    private TextView postByName;
    private TextView postTime;
    private TextView communityContent;
    private TextView replyTotalNum;
    private TextView replyBt;
    private RoundImageView postBy_photo;
    private ImageView communityDescImg;
    private TextView communityStatusImg;
    private ReplyListAdapter adapter;
    /**
     * Reused across responses: each 5035 message overwrites its fields from bbsQuestion.
     */
    private CommunityInfo entityBean = new CommunityInfo();
    private NoScrollListView listView;
    private LinearLayout detail_layout;
    private LinearLayout img_layout;
    private LinearLayout reply_num_layout;
    /**
     * Static so the latest shown title is readable without an instance; set by updateUi.
     */
    public static String questionTitle;
    private FrameLayout back;
    /**
     * Counts pages requested since the last reset. The worker thread increments it before building
     * each request, so the first request asks for pageNo 1.
     */
    private int pageNum = 0;
    private int pageSize = 10;
    private ScrollView scrollview;
    /**
     * 0 means the answer count is not yet known; getNetData resets it on a first load so the page
     * count is derived again.
     */
    private int commentTotal;
    private int communityId = 0;
    private CommunityInfo communityInfo;
    private View loadMoreView;
    private TextView loadMoreButton;
    private List<BbsReplyBean> commentList;
    private int pageNumTotal;
    private TextView titleTextView;
    private ProgressBar pg;
    private int myId;

    /**
     * Created as a field, so it is bound to the main thread's looper: worker threads post results
     * here and UI work happens in handleMessage. Every branch runs inside one try, so a malformed
     * response is only printed.
     */
    private Handler mHander=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                if(msg.what == 5035) {
                    ShowHintUtil.closeProgressDialog();
                    JSONObject json = (JSONObject)msg.obj;
                    // The raw text must mention bbsQuestion before the object is read; otherwise
                    // the message is ignored and the dialog just closes.
                    if(json!=null && !json.toString().isEmpty() && json.toString().contains("bbsQuestion")) {
                        JSONObject questionJson = json.optJSONObject("bbsQuestion");
                        if(questionJson != null) {
                            entityBean.setId(questionJson.optInt("id"));
                            entityBean.setQuestionTitle(questionJson.optString("questionTitle"));
                            entityBean.setQuestionContent(questionJson.optString("questionContent"));
                            entityBean.setUserId(questionJson.optInt("userId"));
                            entityBean.setAgreeCount(questionJson.optInt("agreeCount"));
                            if(commentTotal == 0) {
                                entityBean.setCommentCount(questionJson.optInt("commentCount"));
                                commentTotal = questionJson.optInt("commentCount");
                                if(commentTotal > 0) {
                                    // Pages hold 10 answers. 23 answers give 23 % 10 = 3, so 23 /
                                    // 10 + 1 = 3 pages; 20 answers give exactly 2.
                                    if((commentTotal % 10) > 0) {
                                        pageNumTotal = commentTotal / 10 + 1;
                                        System.out.println("pageNumTotal:" + pageNumTotal);
                                    } else {
                                        pageNumTotal = commentTotal / 10;
                                        System.out.println("pageNumTotal2:" + pageNumTotal);
                                    }
                                    // The "load more" footer is added only when more than one page
                                    // exists, and only once: every resume loads page one again.
                                    if(pageNumTotal > 1 && listView.getFooterViewsCount() == 0) {
                                        listView.addFooterView(loadMoreView);
                                    }
                                }
                            }

                            entityBean.setHeaderImage(questionJson.optString("headerImage"));
                            entityBean.setAttachAdress(questionJson.optString("attachAdress"));
                            entityBean.setIsRecommend(questionJson.optInt("isRecommend"));
                            entityBean.setIsHot(questionJson.optInt("isHot"));
                            entityBean.setInsertTime(questionJson.optString("insertTime"));
                            entityBean.setReal_name(questionJson.optString("real_name"));

                            JSONArray commentArray = questionJson.optJSONArray("commentList");
                            // A first load (arg1 0) starts a new list; load more appends the next
                            // page to the answers shown.
                            if(msg.arg1 == 0 || commentList == null) {
                                commentList = new ArrayList<BbsReplyBean>();
                            }

                            // Entries that are not objects are skipped. An empty or missing
                            // commentList leaves the list as it is but still refreshes the screen.
                            if(commentArray != null && commentArray.length() > 0) {
                                for(int i = 0; i < commentArray.length(); i ++ ) {
                                    JSONObject reply = commentArray.optJSONObject(i);
                                    if(reply!=null){
                                        BbsReplyBean bbsreply = new BbsReplyBean();
                                        bbsreply.setId(reply.optInt("id"));
                                        bbsreply.setComment(reply.optString("comment"));
                                        bbsreply.setUserId(reply.optInt("userId"));
                                        bbsreply.setAgreeCount(reply.optInt("agreeCount"));
                                        bbsreply.setReportCount(reply.optInt("reportCount"));
                                        bbsreply.setHeaderImage(reply.optString("headerImage"));
                                        bbsreply.setInsertTime(reply.optString("insertTime"));
                                        bbsreply.setReal_name(reply.optString("real_name"));
                                        commentList.add(bbsreply);
                                    }
                                }
                            }
                            updateUi(entityBean);
                        }
                    }

                } else if(msg.what == 5036) {
                    ShowHintUtil.closeProgressDialog();
                    JSONObject json = (JSONObject)msg.obj;
                    if(json!=null){
                        Toast.makeText(context, json.optString("requestStatus")==null?"获取详细信息失败！":json.optString("requestStatus"), Toast.LENGTH_SHORT).show();
                    }
                } else if(msg.what == 5041) {
                    ShowHintUtil.closeProgressDialog();
                    JSONObject json = (JSONObject)msg.obj;
                    if(json!=null){
                        ((CommonActivity)context).closeProgressDialog();
                        Toast.makeText(context, "举报成功，等待系统审核", Toast.LENGTH_SHORT).show();
                    }
                } else if(msg.what == 5042) {
                    // the report showed CommonActivity's dialog, not ShowHintUtil's
                    ((CommonActivity)context).closeProgressDialog();
                    JSONObject json = (JSONObject)msg.obj;
                    // A missing response or an empty status falls back to the generic network
                    // message.
                    String status = json != null ? json.optString("requestStatus") : "";
                    Toast.makeText(context, status.isEmpty()?"举报失败，请检查网络连接是否正常！":status, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.community_detail);

        context = this;
        // Without the bundle or its communityinfo entry, communityId stays 0 and communityInfo
        // stays null, so the offline fallback in getNetData has nothing to show.
        Bundle bundle = getIntent().getBundleExtra("typertensionqafragment");
        if(bundle!=null&&bundle.containsKey("communityinfo")){
            communityInfo = (CommunityInfo)bundle.getSerializable("communityinfo");
            communityId=communityInfo.getQuestionId();
        }

        initResource();
        setOnClickListener();
    }

    private void initResource() {
        titleTextView=(TextView) findViewById(R.id.k_header_tv_title);
        titleTextView.setSingleLine(true);
        titleTextView.setText("详情");

        communityTitle = (TextView)findViewById(R.id.detail_title);
        postByName = (TextView)findViewById(R.id.real_name);
        postTime = (TextView)findViewById(R.id.postedby_time);
        communityContent = (TextView)findViewById(R.id.detail_content);
        replyTotalNum = (TextView)findViewById(R.id.reply_total);
        replyBt = (TextView)findViewById(R.id.reply);
        postBy_photo = (RoundImageView)findViewById(R.id.post_user_head);
        communityDescImg = (ImageView)findViewById(R.id.detail_img);
        back=(FrameLayout)findViewById(R.id.k_header_layout_return);
        communityStatusImg = (TextView)findViewById(R.id.detail_status_img);
        listView = (NoScrollListView)findViewById(R.id.reply_listview);
        scrollview=(ScrollView)findViewById(R.id.scrollview);
        scrollview.smoothScrollTo(0, 0);
        detail_layout=(LinearLayout)findViewById(R.id.detail_layout);
        img_layout=(LinearLayout)findViewById(R.id.img_layout);
        reply_num_layout=(LinearLayout)findViewById(R.id.reply_num_layout);
        // The load-more footer is inflated once; the handler attaches it only when there is more
        // than one page.
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        loadMoreButton =  (TextView)loadMoreView.findViewById(R.id.loadMoreButton);
        pg = (ProgressBar) loadMoreView.findViewById(R.id.pg);
        // myId is passed to every adapter built in updateUi.
        myId = LoginUtil.getCurrentUserId();

        // adapter is still null here; updateUi installs a new one for each response.
        listView.setAdapter(adapter);
    }

    private void setOnClickListener() {
        try {

            replyBt.setOnClickListener(this);
            back.setOnClickListener(this);
            // On finger release, checks whether the scroll view sits at its bottom, where scrollY
            // equals the content height minus the view height.
            scrollview.setOnTouchListener(new View.OnTouchListener() {      
                private int lastY = 0;
                @SuppressLint("ClickableViewAccessibility") 
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        lastY = scrollview.getScrollY();
                        //滚动到底部  
                        if (lastY == (detail_layout.getHeight()-scrollview.getHeight())){
                            // More pages remain while pageNum < pageNumTotal. For example, after
                            // the first of 3 pages, pageNum 1 allows two more loads.
                            if(pageNum<pageNumTotal){
                                loadMore(loadMoreButton);
                            }else{
                                Toast.makeText(context, "亲，没有更多信息了！", Toast.LENGTH_SHORT).show();
                            }
                              
                        }else {
                            // Before any page has been requested, a release anywhere starts
                            // loading.
                            if(pageNum==0){
                                loadMore(loadMoreButton);
                            }
                        }
                   }
                   // Returning false leaves the touch to ScrollView, so scrolling still works.
                   return false;
                }
            });

            // Tapping the footer loads the next page, or removes the footer once all pages are in.
            loadMoreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(pageNum<pageNumTotal){
                        loadMore(loadMoreButton);
                    }else {
                        Toast.makeText(context, "亲，别点了，没有更多信息了！", Toast.LENGTH_SHORT).show();
                        listView.removeFooterView(loadMoreView);
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
    public void loadMore(View view) {
        try {
            loadMoreButton.setText("正在加载...");
            pg.setVisibility(View.VISIBLE);
            // The request starts 500 ms later on the main thread. The spinner and label are
            // restored as soon as getNetData returns, which is before the worker thread's response
            // arrives. first -1 makes the handler append to commentList.
            mHander.postDelayed(new Runnable() {

                @Override
                public void run() {
                    getNetData(communityId,-1);
                    pg.setVisibility(View.GONE);
                    loadMoreButton.setText("更多");
                    loadMoreButton.setVisibility(View.VISIBLE);
                }
            }, 500);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Copies the question fields into the views. It runs for each successful page and for the
     * offline fallback with the info passed in.
     */
    private void updateUi(CommunityInfo mEntity){
        try {
            // Concatenating with "" turns null fields into the text "null" rather than throwing.
            questionTitle=""+mEntity.getQuestionTitle();
            communityTitle.setText(""+mEntity.getQuestionTitle());
            postByName.setText(""+mEntity.getReal_name());
            postTime.setText(""+CommunityUtil.getInfoTime(mEntity.getInsertTime()));
            communityContent.setText(mEntity.getQuestionContent()!=null?""+mEntity.getQuestionContent():"");
            replyTotalNum.setText(mEntity.getCommentCount()+"个回答");

            ImageLoaderUtil.getImageLoader(mEntity.getHeaderImage(), postBy_photo, R.drawable.default_photo);
            // The attachment row appears only for an address longer than 10 characters; empty or
            // shorter values hide it.
            if(mEntity.getAttachAdress() !=null && !mEntity.getAttachAdress().isEmpty() && mEntity.getAttachAdress().length() > 10) {
                img_layout.setVisibility(View.VISIBLE);
                ImageLoaderUtil.getImageLoader(mEntity.getAttachAdress(), communityDescImg, R.drawable.bbs_detail_default);
            } else {
                img_layout.setVisibility(View.GONE);
            }

            // A new adapter is built over the current commentList for every response, so appended
            // pages appear without reusing the old adapter.
            adapter = new ReplyListAdapter(context,commentList,communityId,mHander,myId);
            listView.setAdapter(adapter);
            adapter.notifyDataSetInvalidated();

            // The status badge is only ever shown here, never hidden. When a post is both hot and
            // recommended, the later recommended style wins.
            if(mEntity.getIsHot() != 0){
                communityStatusImg.setBackgroundResource(R.drawable.k_community_heat_is_hot);
                communityStatusImg.setText("热帖");
                communityStatusImg.setVisibility(View.VISIBLE);
            }
            if(mEntity.getIsRecommend() != 0){
                communityStatusImg.setBackgroundResource(R.drawable.k_community_heat_is_stick);
                communityStatusImg.setText("置顶");
                communityStatusImg.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getNetData( final int questionId,final int first){
        try {
            // Offline, nothing is fetched: a toast is shown and, on a first load, the info passed
            // in by the opening screen is displayed.
            if(NetUtils.getNetworkIsAvailable(this)){
                ShowHintUtil.showProgress( "正在获取信息...", this);
                // A first load (first 0) resets paging and empties the shown answers, so page one
                // replaces them.
                if(first==0){
                    pageNum = 0;
                    commentTotal = 0;
                    pageNumTotal =0;
                    if(commentList!=null && !commentList.isEmpty()){
                        commentList.clear();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                new Thread(){

                    @Override
                    public void run() {
                        // Runs off the main thread so the network call does not block the UI; the
                        // result always goes back through mHander.
                        pageNum++;
                        String token= LoginUtil.getToken();
                        String request_url=NetUtils.getServerUrl(getApplicationContext())+"/"+getApplicationContext().getResources().getString(R.string.get_bbs_detail);
                        // The token is appended right after the resource path, followed by the
                        // paging and question parameters; a missing token adds nothing.
                        JSONObject json=JsonUtil.obtainQuestionDetail(request_url+(token!= null?token:"")+"&pageNo="+pageNum+"&pageSize="+pageSize+"&questionId="+questionId);
                        Message msg=new Message();
                        msg.obj=json;
                        msg.arg1=first;
                        if(NetUtils.isSuccessful(json)){
                            msg.what = 5035;
                        } else {
                            msg.what = 5036;
                        }
                        mHander.sendMessage(msg);
                    }
                }.start();
            }else{
                Toast.makeText(this,R.string.neterror, Toast.LENGTH_SHORT).show();
                if(first==0&&communityInfo!=null)
                    updateUi(communityInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        try {
            AnalyticsFactory.getAnalyser().onActivityResume(this);
            // Every resume reloads page one, so the screen refreshes after returning from the
            // reply or login screen.
            getNetData(communityId,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.k_header_iv_confirm:
            break;
        case R.id.reply:

            try {
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.community_new_reply);
                // A token or an application-wide login flag is enough to reply; otherwise the
                // login screen opens instead.
                if(LoginUtil.getToken()!=null||KApplication.getSharedApplication().isLogin()){
                    Intent intent=new Intent(context,ReplyOneMsgActivity.class);
                    intent.putExtra("from_page_qualified_class_name", HypertensionHosActivity.class.getName());
                    // Uses the id from the loaded question, not communityId.
                    intent.putExtra("questionId", entityBean.getId());
                    intent.putExtra("questionTitle", ""+entityBean.getQuestionTitle());
                    intent.putExtra("real_name", ""+entityBean.getReal_name());
                    startActivity(intent);
                }else{
                    startActivity(new Intent(getApplicationContext(),LoginActivity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.k_header_layout_return:

            try {
                // Back opens the host screen as a new activity rather than finishing this one.
                startActivity(new Intent(this,HypertensionHosActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

}
