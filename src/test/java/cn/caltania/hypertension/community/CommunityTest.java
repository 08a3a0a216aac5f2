/*
 * Robolectric tests of the community question-and-answer screens against the server AppDriver
 * starts. The helpers token, ask, answer and questionId seed users, questions and answers over
 * HTTP. setUp resets the app and clears a static progress dialog of ShowHintUtil. It then sets
 * static tab and launch flags, grants permissions, and registers and logs in user 13800000010.
 * tearDown puts those statics back for later test classes. Lists are read through the adapter
 * wrapped inside HeaderViewListAdapter, so their counts leave out header and footer rows.
 */
package cn.caltania.hypertension.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import cn.caltania.hypertension.AppDriver;
import cn.caltania.hypertension.HypertensionTestRunner;
import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.community.bean.CommunityInfo;
import cn.caltania.hypertension.community.util.HeadImageUtil;
import cn.caltania.hypertension.frame.freshview.PullToRefreshListView;
import cn.caltania.hypertension.frame.tab.CommunityActivity;
import cn.caltania.hypertension.frame.tab.HypertensionHosActivity;
import cn.caltania.hypertension.frame.tab.TabHostActivity;
import cn.caltania.hypertension.util.ShowHintUtil;

/** The community tab, my questions and answers, a question's page, asking, answering and reporting. */
@RunWith(HypertensionTestRunner.class)
public class CommunityTest {

    /**
     * openQuestion, row and questionId find this question by its exact title.
     */
    private static final String SEED = "血压早上高晚上低正常吗"; // a pick from data.json with one answer

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
        // The field is static, so set with a null target clears it. No dialog from a previous test
        // is left for this one to find.
        Field dialog = ShowHintUtil.class.getDeclaredField("progressDlg"); // a dialog of the test before
        dialog.setAccessible(true);
        dialog.set(null, null);
        TabHostActivity.radio = 1;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        KApplication.isload = true; // the app was started from its launcher
        // The signed-in user whose questions and answers the my-community screens list.
        AppDriver.registerUser("13800000010", "secret1", "小李");
        AppDriver.logIn("13800000010", "secret1");
    }

    @After
    public void tearDown() {
        AppDriver.stopServer();
        // the screens' static state back as a fresh start has it, for the tests after these
        KApplication.isload = false;
        TabHostActivity.radio = 1;
        // Restored together with radio and isload, since each is static and outlives the test.
        CommunityActivity.ifListHost = false;
    }

    @Test
    public void theTabListsNewestAndPicksRefreshesLoadsMoreAndOpensAQuestion() throws Exception {
        // (i + 2) / 3 gives 1,1,1,2,2,2,3,3,3, so the mobiles are 13800000011 to 13800000013. A
        // nickname is given only when i % 3 == 1 (i = 1, 4, 7), so each user registers once and
        // their later calls only log in.
        for (int i = 1; i <= 9; i++) { // three users, three questions a day each
            ask(token("1380000001" + (i + 2) / 3, i % 3 == 1 ? "用户" + i : null), "问题" + i);
        }
        TabHostActivity host = host();
        CommunityActivity tab = communityTab(host);
        ListView newest = ((PullToRefreshListView) tab.findViewById(R.id.hypertension_listview)).getRefreshableView();
        // Newest first: all nine asked questions appear, with 问题9 at the top.
        assertEquals(9, rows(newest).getCount());
        assertEquals("问题9", title(newest, 0));

        scrollToEnd(tab, R.id.hypertension_listview); // the next page joins at the end
        // The next page adds the two questions of data.json, giving 9 + 2 = 11 rows with the seed
        // question last.
        AppDriver.waitFor(() -> rows(newest).getCount() == 11);
        assertEquals(SEED, title(newest, 10));

        // A fourth user asks, and a pull-down refresh must bring that question to the top.
        ask(token("13800000015", "小赵"), "新的问题");
        pullDown(tab.findViewById(R.id.hypertension_listview));
        AppDriver.waitFor(() -> "新的问题".equals(title(newest, 0)));

        tab.findViewById(R.id.btn_radio_edit_choiceness).performClick();
        ListView picks = ((PullToRefreshListView) tab.findViewById(R.id.hypertension_listview_two)).getRefreshableView();
        AppDriver.waitFor(() -> rows(picks).getCount() == 2);
        // Row 1 of the picks is the seed question, whose page must show its one answer.
        picks.performItemClick(picks.getChildAt(1), 1, 1);
        Activity detail = AppDriver.follow(tab);
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("1个回答"));
        assertTrue(AppDriver.texts(detail).contains(SEED));

        scrollToEnd(tab, R.id.hypertension_listview_two); // 编辑精选 asks for its page 2
        AppDriver.run(500);
        // Once offline, switching back to the newest tab must show the network error toast and
        // keep the earlier rows.
        offline();
        tab.findViewById(R.id.btn_radio_newest_qa).performClick();
        assertEquals(getString(R.string.neterror), ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(newest).getCount()); // page one as last shown, not 编辑精选's page number
        // The new question must still be among the first ten rows.
        boolean shown = false;
        for (int i = 0; i < 10; i++) {
            shown |= "新的问题".equals(title(newest, i));
        }
        assertTrue(shown);
    }

    @Test
    public void aQuestionAskedWithAPhotoShowsInTheTabAndInMyQuestions() throws Exception {
        TabHostActivity host = host();
        // The host's second title button opens the ask screen.
        host.findViewById(R.id.k_btn_hypertension_host_title_right_two).performClick();
        PostOneMsgActivity post = AppDriver.follow(host);
        AppDriver.type(post, R.id.ask_title, "降压药饭前吃还是饭后吃");
        AppDriver.type(post, R.id.ask_content, "医生开了氨氯地平，什么时候吃好？");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone has its storage
        java.nio.file.Files.copy(picture().toPath(), new File(Environment.getExternalStorageDirectory(),
                HeadImageUtil.IMAGE_FILE_NAME).toPath()); // an earlier photo at the camera's path
        post.findViewById(R.id.add_img).performClick();
        shadowOf((AlertDialog) AppDriver.dialog()).clickOnItem(0); // 拍照, then back without a photo
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture leaves the picture view hidden.
        assertEquals(View.GONE, post.findViewById(R.id.post_img).getVisibility());
        post.findViewById(R.id.add_img).performClick();
        AlertDialog chooser = (AlertDialog) AppDriver.dialog();
        shadowOf(chooser).clickOnItem(1); // 从相册选择
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery result carries the JPEG's file Uri as its data.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        assertEquals(View.VISIBLE, post.findViewById(R.id.post_img).getVisibility());
        post.findViewById(R.id.ask).performClick();
        // The ask runs asynchronously, and the screen finishes when it succeeds.
        AppDriver.waitFor(post::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

        // A null nickname only logs the user in. The first of my questions is the one just asked.
        JSONObject mine = new JSONObject(AppDriver.http("GET", "/service/bbs/get-my-question?token="
                + token("13800000010", null) + "&pageNo=1&pageSize=9", null)).getJSONArray("bbsList").getJSONObject(0);
        JSONObject detail = new JSONObject(AppDriver.http("GET", "/service/bbs/get-question-detail?token=&questionId="
                + mine.getInt("id"), null)).getJSONObject("bbsQuestion");
        // attachAdress is an absolute http URL. Stripping the scheme and host leaves a path for
        // the local server, whose body must not be empty.
        assertTrue(AppDriver.http("GET", detail.getString("attachAdress").replaceFirst("^http://[^/]+", ""), null)
                .length() > 0); // the photo went up as "attach"

        CommunityActivity tab = communityTab(host);
        assertEquals("降压药饭前吃还是饭后吃", title(((PullToRefreshListView) tab.findViewById(R.id.hypertension_listview))
                .getRefreshableView(), 0));
        // The host's first title button opens my questions and answers.
        host.findViewById(R.id.k_btn_hypertension_host_title_right_one).performClick();
        HypertensionMyCommunityActivity my = AppDriver.follow(host);
        AppDriver.waitFor(() -> AppDriver.texts(my).contains("降压药饭前吃还是饭后吃"));
    }

    @Test
    public void myAnswersListAndMyQuestionsOfflineShowTheirOwnPage() throws Exception {
        String me = token("13800000010", null);
        ask(me, "我的第一个问题");
        // Answers the seed question, so the answers tab has one row of the user's own.
        answer(me, questionId(SEED), "我也是早上高");
        Activity home = host();
        home.findViewById(R.id.ll_left_menu_my_qa).performClick(); // the side menu's 我的问答
        HypertensionMyCommunityActivity my = AppDriver.follow(home);
        AppDriver.waitFor(() -> AppDriver.texts(my).contains("我的第一个问题"));
        my.findViewById(R.id.btn_radio_edit_choiceness).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(my).contains("我也是早上高"));

        // the one answer fits the screen: the list comes to rest at its end (Robolectric runs no overscroll)
        PullToRefreshListView answers = my.findViewById(R.id.hypertension_listview_two);
        // Calling the listener with SCROLL_STATE_IDLE makes the list act as if it stopped at its
        // end. With only one answer a further load finds nothing, so the no-more-data toast must
        // appear.
        answers.onScrollStateChanged(answers.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // showedToast accepts any toast shown so far, not only the latest.
        AppDriver.waitFor(() -> ShadowToast.showedToast("哎呀，别刷了，没有更多数据了！"));
        offline();
        my.findViewById(R.id.btn_radio_newest_qa).performClick();
        AppDriver.run(0);
        // Offline, the questions tab must still show page one.
        assertTrue(AppDriver.texts(my).contains("我的第一个问题")); // page one of my questions, from the DB
    }

    @Test
    public void aTabChosenWhileMyQuestionsLoadKeepsEachListItsOwn() throws Exception {
        String me = token("13800000010", null);
        ask(me, "我的第一个问题");
        answer(me, questionId(SEED), "我也是早上高");
        // The screen is only created, so its load of my questions has not begun when the answers
        // tab is chosen.
        ActivityController<HypertensionMyCommunityActivity> opening =
                Robolectric.buildActivity(HypertensionMyCommunityActivity.class).create();
        HypertensionMyCommunityActivity my = opening.get();
        my.findViewById(R.id.btn_radio_edit_choiceness).performClick(); // before my questions have come
        opening.start().resume().visible();
        AppDriver.waitFor(() -> AppDriver.texts(my).contains("我也是早上高"));
        // Gives the questions reply time to arrive after the answers have shown.
        AppDriver.run(500);
        ListView questions = ((PullToRefreshListView) my.findViewById(R.id.hypertension_listview)).getRefreshableView();
        // The late reply fills the questions list with its one row, but that row stays off screen
        // while the answers tab is showing.
        assertEquals(1, rows(questions).getCount());
        assertEquals("我的第一个问题", title(questions, 0));
        assertFalse(AppDriver.texts(my).contains("我的第一个问题"));
    }

    @Test
    public void myQuestionsWithNothingAskedComeToRestAtTheirEndWithoutLoadingMore() throws Exception {
        Activity home = host();
        home.findViewById(R.id.ll_left_menu_my_qa).performClick();
        HypertensionMyCommunityActivity my = AppDriver.follow(home);
        AppDriver.run(500); // the empty list's placeholder row
        PullToRefreshListView questions = my.findViewById(R.id.hypertension_listview);
        // The empty list is already at its end. Coming to rest there must start no further load,
        // so no progress dialog shows.
        questions.onScrollStateChanged(questions.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppDriver.run(300);
        assertFalse(AppDriver.dialog().isShowing());
    }

    @Test
    public void twoAnswersOneEditedShowOnTheQuestionsPage() throws Exception {
        // A controller is returned so the page can be paused and resumed, which is how the test
        // makes it show fresh answers.
        ActivityController<CommunityDetailActivity> page = openQuestion(SEED);
        CommunityDetailActivity detail = page.get();
        detail.findViewById(R.id.reply).performClick();
        ReplyOneMsgActivity reply = AppDriver.follow(detail);
        assertTrue(AppDriver.texts(reply).contains("回复：" + SEED));
        AppDriver.type(reply, R.id.reply_content, "我早上也偏高");
        reply.findViewById(R.id.reply).performClick();
        AppDriver.waitFor(reply::isFinishing);
        assertEquals("回答成功！", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming lets the page show the new answer and a count of two.
        page.pause().resume();
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("我早上也偏高"));
        assertTrue(AppDriver.texts(detail).contains("2个回答"));
        View mine = row(detail, "我早上也偏高");
        // The user's own answer has an edit button, and the editor opens pre-filled with the
        // answer's text.
        mine.findViewById(R.id.edit_bt).performClick();
        ReplyOneMsgActivity edit = AppDriver.follow(detail);
        assertEquals("我早上也偏高", ((EditText) edit.findViewById(R.id.reply_content)).getText().toString());
        AppDriver.type(edit, R.id.reply_content, "我早上也偏高，已告诉医生");
        edit.findViewById(R.id.reply).performClick();
        AppDriver.waitFor(edit::isFinishing);

        page.pause().resume();
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("我早上也偏高，已告诉医生"));
        // The seed answer belongs to another user, so its edit button is gone.
        assertEquals(View.GONE, row(detail, "晨峰高血压较常见").findViewById(R.id.edit_bt).getVisibility());
    }

    @Test
    public void loadMoreAddsTheNextTenAnswersAndTheFooterStaysSingle() throws Exception {
        String other = token("13800000011", "小王");
        int id = questionId(SEED);
        // Adds answers 2 to 12, so with the seed answer the question has twelve.
        for (int i = 2; i <= 12; i++) {
            answer(other, id, "第" + i + "个回答");
        }
        ActivityController<CommunityDetailActivity> page = openQuestion(SEED);
        CommunityDetailActivity detail = page.get();
        ListView answers = detail.findViewById(R.id.reply_listview);
        // The first page holds ten answers, counted without the footer.
        assertEquals(10, answers.getAdapter().getCount() - answers.getFooterViewsCount());
        ((View) detail.findViewById(R.id.loadMoreButton).getParent()).performClick(); // the footer 更多
        AppDriver.waitFor(() -> AppDriver.texts(detail).contains("第12个回答"));
        assertTrue(AppDriver.texts(detail).contains("晨峰高血压较常见")); // page one stays

        page.pause().resume();
        // After a resume, the list shows page one again: ten answers plus a single footer, 11 in
        // all, with no second footer added.
        AppDriver.waitFor(() -> answers.getAdapter().getCount() == 11);
        assertEquals(1, answers.getFooterViewsCount());
    }

    @Test
    public void aReportIsAnsweredAndAFailedOneClosesItsDialog() throws Exception {
        CommunityDetailActivity detail = openQuestion(SEED).get();
        // Reporting the seed answer must show the success toast, close the progress dialog, and
        // raise its report count to 1 on the server.
        row(detail, "晨峰高血压较常见").findViewById(R.id.Report_bt).performClick();
        AppDriver.waitFor(() -> ShadowToast.showedToast("举报成功，等待系统审核"));
        assertFalse(AppDriver.dialog().isShowing());
        JSONObject answer = new JSONObject(AppDriver.http("GET", "/service/bbs/get-question-detail?token=&questionId="
                + questionId(SEED), null)).getJSONObject("bbsQuestion").getJSONArray("commentList").getJSONObject(0);
        assertEquals(1, answer.getInt("reportCount"));

        AppDriver.stopServer();
        // With the server down, the report's progress dialog shows and must close again once the
        // request fails.
        row(detail, "晨峰高血压较常见").findViewById(R.id.Report_bt).performClick();
        Dialog progress = AppDriver.dialog();
        assertTrue(progress.isShowing());
        AppDriver.waitFor(() -> !progress.isShowing());
    }

    @Test
    public void anEmptyTitleALongTitleAndAnEmptyAnswerAreRefused() throws Exception {
        PostOneMsgActivity post = AppDriver.open(PostOneMsgActivity.class, null);
        AppDriver.type(post, R.id.ask_content, "内容");
        post.findViewById(R.id.ask).performClick();
        assertEquals("标题不能为空，请输入标题！", ShadowToast.getTextOfLatestToast());
        // Thirty-one characters, one more than the 30 the screen accepts.
        AppDriver.type(post, R.id.ask_title, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        post.findViewById(R.id.ask).performClick();
        assertEquals("您输入的标题过长，请少于30字！", ShadowToast.getTextOfLatestToast());

        CommunityDetailActivity detail = openQuestion(SEED).get();
        detail.findViewById(R.id.reply).performClick();
        ReplyOneMsgActivity reply = AppDriver.follow(detail);
        // An empty answer gets refused with a toast, and the reply screen stays open.
        reply.findViewById(R.id.reply).performClick();
        assertEquals("内容不能为空，请输入", ShadowToast.getTextOfLatestToast());
        AppDriver.run(300);
        assertFalse(reply.isFinishing());
        assertEquals(2, new JSONObject(AppDriver.http("GET", "/service/bbs/get-question-list?pageNo=1&pageSize=9", null))
                .getJSONArray("bbsList").length()); // the two of data.json, nothing asked
    }

    // ---------------------------------------------------------------- helpers

    private static TabHostActivity host() {
        // Opens the main screen and taps the tab button btn_fg_four.
        TabHostActivity host = AppDriver.open(HypertensionHosActivity.class, null);
        host.findViewById(R.id.btn_fg_four).performClick();
        return host;
    }

    /** Robolectric runs no LocalActivityManager: the tab's screen is opened from the tab's own intent. */
    private static CommunityActivity communityTab(TabHostActivity host) {
        CommunityActivity tab = AppDriver.open(CommunityActivity.class, new Intent(host, CommunityActivity.class));
        // Lets the tab's first list load settle.
        AppDriver.run(300);
        return tab;
    }

    /** Opens a question from the tab's newest list, as a tap on its row does. */
    private static ActivityController<CommunityDetailActivity> openQuestion(String title) {
        CommunityActivity tab = communityTab(host());
        ListView newest = ((PullToRefreshListView) tab.findViewById(R.id.hypertension_listview)).getRefreshableView();
        AppDriver.waitFor(() -> rows(newest).getCount() > 0);
        // Clicks every row with the title, with no view passed. Only the first started intent is
        // used below.
        for (int i = 0; i < rows(newest).getCount(); i++) {
            if (title.equals(title(newest, i))) {
                newest.performItemClick(null, i, i);
            }
        }
        Intent intent = shadowOf(tab).getNextStartedActivity();
        // setup() runs the full create-to-resume lifecycle with the row's intent. The controller
        // is returned for later pause and resume calls.
        ActivityController<CommunityDetailActivity> page =
                Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup();
        // The page counts as loaded once its answer count shows and no progress dialog is up.
        AppDriver.waitFor(() -> AppDriver.texts(page.get()).contains("个回答") && !AppDriver.dialog().isShowing());
        return page;
    }

    private static Adapter rows(ListView list) {
        // Expects a list that carries header or footer views, since only then does ListView wrap
        // its adapter in HeaderViewListAdapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String title(ListView list, int i) {
        // Each row item is a CommunityInfo.
        return ((CommunityInfo) rows(list).getItem(i)).getQuestionTitle();
    }

    /** The answer row that shows the text. */
    private static View row(Activity detail, String text) {
        ListView answers = detail.findViewById(R.id.reply_listview);
        // Only rows currently laid out as children get searched, so an answer out of view is not
        // found.
        for (int i = 0; i < answers.getChildCount(); i++) {
            if (AppDriver.texts(answers.getChildAt(i)).contains(text)) {
                return answers.getChildAt(i);
            }
        }
        throw new AssertionError("no answer " + text);
    }

    /** Drags the list up to its end and lets go: the list comes to rest at its bottom. */
    private static void scrollToEnd(Activity screen, int id) {
        View view = screen.findViewById(id);
        // The drag begins 10 pixels above the view's bottom and moves 1000 pixels up.
        AppDriver.drag(view, view.getHeight() - 10, -1000);
    }

    /** Scrolls the list back to its top, then pulls it down slowly, a pixel a move, and lets go. */
    private static void pullDown(View view) {
        AppDriver.drag(view, 10, 1600);
        AppDriver.drag(view, 10, 400, 1);
    }


    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The server stays up. Only the device reports no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A JPEG in the gallery. */
    private static File picture() throws Exception {
        // A 40×30 JPEG in the cache directory, written again on each call. It is both the source
        // of the photo copy at the camera's path and the gallery's pick.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** A user's token from the stand-in, registering the user first when a nick name is given. */
    private static String token(String mobile, String nickName) throws Exception {
        // With a null nickname the user must already exist, since the call only logs in with the
        // fixed password.
        if (nickName != null) {
            AppDriver.registerUser(mobile, "secret1", nickName);
        }
        return new JSONObject(AppDriver.http("POST", "/service/user/login", "userName=" + mobile + "&password=secret1"))
                .getString("token");
    }

    private static void ask(String token, String title) throws Exception {
        // Both fields are URL-encoded. The content is the title followed by a full-width question
        // mark.
        AppDriver.http("POST", "/service/bbs/add-question?token=" + token, "questionTitle="
                + URLEncoder.encode(title, "UTF-8") + "&questionContent=" + URLEncoder.encode(title + "？", "UTF-8"));
    }

    private static void answer(String token, int questionId, String text) throws Exception {
        AppDriver.http("POST", "/service/bbs/add-comment?token=" + token, "questionId=" + questionId + "&comment="
                + URLEncoder.encode(text, "UTF-8"));
    }

    private static int questionId(String title) throws Exception {
        // A page size of 99 fetches every question in one request. A title that is not found fails
        // the test with an AssertionError.
        JSONArray all = new JSONObject(AppDriver.http("GET", "/service/bbs/get-question-list?pageNo=1&pageSize=99", null))
                .getJSONArray("bbsList");
        for (int i = 0; i < all.length(); i++) {
            if (title.equals(all.getJSONObject(i).getString("questionTitle"))) {
                return all.getJSONObject(i).getInt("id");
            }
        }
        throw new AssertionError("no question " + title);
    }
}
