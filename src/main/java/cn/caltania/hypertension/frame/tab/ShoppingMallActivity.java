/*
 * Shows a shopping mall screen with a header banner and three tappable rows, all handled by the
 * single onClick. Link targets start from string resources in inItview. Each onResume refreshes
 * them through getUrls, which fetches the shop list on a background thread. Then, on the UI
 * thread, it overwrites the header title, image, banner URL and siteUrl wherever the response
 * holds non-empty values. One row launches a WeChat mini program through the WeChat SDK, two
 * targets open links through KUtil.startDefaultApp, and one starts ExchangeScoreActivity. Back
 * presses go to the base class's double-press exit handler.
 */
package cn.caltania.hypertension.frame.tab;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.appscore.ExchangeScoreActivity;
import cn.caltania.hypertension.base.CommonActivity;
import cn.caltania.hypertension.base.KLog;
import cn.caltania.hypertension.util.ImageLoaderUtil;
import cn.caltania.hypertension.util.KUtil;
import cn.caltania.hypertension.util.NetUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingMallActivity extends CommonActivity implements View.OnClickListener {

    private static final String TAG = "ShoppingMallActivity";
    /**
     * Used both to create an IWXAPI and to register it with WeChat, in regToWx and in onClick
     * alike, so both calls always see the same value.
     */
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    /**
     * Placed into WXLaunchMiniProgram.Req.userName to select the mini program opened from the
     * k_shopping_taobao row.
     */
    private static final String WEIXIN_ORIGIN_ID = "YOUR_MINI_PROGRAM_ORIGIN_ID";
    private ImageView iv_top_advertisement;
    private TextView tv_top_title;
    private LinearLayout k_shopping_taobao;
    private LinearLayout k_shopping_site;
    private LinearLayout k_exchange_score;

    //京东地址
    private String jingUrl = "";
    private String taobaoUrl = "";
    /**
     * Opened by the k_shopping_site row; starts as the string resource value and is replaced by
     * getUrls when the fetched list has a matching entry.
     */
    private String siteUrl = "";
    //页头广告地址
    private String topAdvertiseUrl = "";

    /**
     * Assigned only in regToWx, so shareWeiXin builds a new instance on every call, while onClick
     * uses its own local instance instead.
     */
    private IWXAPI iwxapi;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Hands the back key to the base class's double-press exit and returns false
                // without calling super.onKeyDown, so Activity's default back handling is not
                // started from here.
                ExitByDoubleClickBackKey();
            }
            return false;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k_shopping_activity);
        inItview();
    }

    /**
     * Binds views and listeners before any network data arrives; the URLs read here are defaults
     * that getUrls may later replace.
     */
    private void inItview() {
        iv_top_advertisement = (ImageView) findViewById(R.id.iv_top_advertisement);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        k_shopping_taobao = (LinearLayout) findViewById(R.id.k_shopping_taobao);
        k_shopping_site = (LinearLayout) findViewById(R.id.k_shopping_site);
        k_exchange_score = (LinearLayout) findViewById(R.id.k_exchange_score);
        k_shopping_taobao.setOnClickListener(this);
        k_shopping_site.setOnClickListener(this);
        k_exchange_score.setOnClickListener(this);
        iv_top_advertisement.setOnClickListener(this);
        jingUrl = getResources().getString(R.string.shopping_goto_jing);
        taobaoUrl = getResources().getString(R.string.shopping_goto_taobao);
        siteUrl = getResources().getString(R.string.shopping_goto_site);
    }

    /**
     * 注册到微信
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, true);
        //将应用的appId注册到微信
        iwxapi.registerApp(WEIXIN_APP_ID);
    }

    /**
     * 分享到微信
     */
    public void shareWeiXin() {
        // Creates and registers a fresh IWXAPI each time, so iwxapi is set before sendReq below
        // uses it.
        regToWx();

        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = "测试内容";

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.title = "测试标题";
        msg.description = "测试描述";

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so a later response can be matched to
        // it by transaction.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = 0;

        iwxapi.sendReq(req);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_advertisement:
                IntenwebView(topAdvertiseUrl);
                break;
            case R.id.k_shopping_taobao:
                KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MALL_TAOBAO);
                //通过WXAPIFactory工厂，获取IWXAPI的实例
                IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), WEIXIN_APP_ID);
                //将应用的appId注册到微信
                api.registerApp(WEIXIN_APP_ID);
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = WEIXIN_ORIGIN_ID; // 填小程序原始id
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
                break;
            case R.id.k_shopping_site:
                KUtil.onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT.MALL_KANGKANG);
                IntenwebView(siteUrl);
                break;
            case R.id.k_exchange_score:
                // This row logs through the base class's analyticsClick, while the other two rows
                // call KUtil.onNormalEvent directly.
                analyticsClick(KangAnalyticsEventFactory.NORMAL_EVENT.MALL_POINT);
                startActivity(new Intent(this, ExchangeScoreActivity.class));
                break;
            default:
                break;
        }
    }

    private void IntenwebView(String url) {
        // Opening is delegated to KUtil.startDefaultApp, which also receives the message to show
        // when no browser can handle the link.
        KUtil.startDefaultApp(this, url, "无法找到浏览器打开链接,请到应用市场下载");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the banner and links every time the
        // screen returns to the foreground, at the cost of one request per resume.
        getUrls();
        AnalyticsFactory.getAnalyser().onActivityResume(this);
    }

    /**
     * 获取商城地址
     */
    private void getUrls() {
        // The result is applied in onPostExecute, which runs on the UI thread, as it must because
        // it updates views; the anonymous task holds a reference to this activity while it runs.
        new AsyncTask<Object, Object, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                // A response that NetUtils.isSuccessful rejects leaves every field and view as it
                // was.
                if (NetUtils.isSuccessful(result)) {

                    JSONObject jsonObject = result.optJSONObject("head");
                    if (jsonObject != null) {
                        String title = jsonObject.optString("title");
                        String imageUrl = jsonObject.optString("imageUrl");
                        String advertisementUrl = jsonObject.optString("advertisementUrl");
                        // Each header value is applied only when non-empty, so a head holding a
                        // title but no imageUrl updates the title and keeps the current image and
                        // banner URL.
                        if (!TextUtils.isEmpty(title)) {
                            tv_top_title.setText(title);
                        }
                        if (!TextUtils.isEmpty(imageUrl)) {
                            ImageLoaderUtil.getImageLoader(imageUrl, iv_top_advertisement,
                                    R.drawable.k_shopping_head);
                        }
                        if (!TextUtils.isEmpty(advertisementUrl)) {
                            topAdvertiseUrl = advertisementUrl;
                        }
                    }
                    KLog.d(getClass().getSimpleName() + "商城Url获取成功：", result + "");
                    JSONArray jsonArray = result.optJSONArray("advertisementList");
                    if (jsonArray != null) {
                        // The loop does not stop at a match, so when several entries qualify the
                        // last one wins: matching entries at indexes 0 and 2 leave siteUrl holding
                        // index 2's URL.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null) {
                                String title = object.optString("title");
                                String advertisementUrl = object.optString("advertisementUrl");
                                // 标题含“官网”的条目作为官网地址
                                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(advertisementUrl)
                                        && title.contains("官网")) {
                                    siteUrl = advertisementUrl;
                                }
                            }
                        }
                    }
                }

            }

            @Override
            protected JSONObject doInBackground(Object... params) {
                // The request runs here, off the main thread, and its JSONObject is passed
                // unchanged to onPostExecute, which checks it before use.
                return NetUtils
                        .getContent(NetUtils.getServiceUrl(ShoppingMallActivity.this, R.string.get_shop_list_url,
                                true));
            }
        }.execute("");

    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsFactory.getAnalyser().onActivityPause(this);
    }
}
