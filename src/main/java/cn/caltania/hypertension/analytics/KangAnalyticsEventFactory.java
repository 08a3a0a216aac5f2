/*
 * Builds KangAnalyticsEvent objects for the app's analytics from a set of event keys. There are
 * three kinds of event, coded by the type argument: 0 is a plain event, 1 is an event with one
 * label, and 2 is an event with a map of labels. NORMAL_EVENT constants carry their own id strings
 * and go through getNomalEvent. SINGLE_LABEL_EVENT and MULTI_LABEL_EVENT are bare keys, and a
 * switch in the factory methods maps each one to an id. Every method is static, and the only
 * shared state is the public static EVENT_LOAD_PAGES map.
 */
package cn.caltania.hypertension.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the class is used without creating an instance. Each public factory
 * returns a new event on every call, or null when its key is not matched.
 */
public class KangAnalyticsEventFactory {


    /**
     * Id for main-page ad events, used by getMainADEvent and by getSingleLabelEvent for
     * SINGLE_LABEL_EVENT.MAIN_PAGE_AD.
     */
    public static final String MAIN_PAGE_AD = "main_page_ad";
    /**
     * The constant is named BOTTOM_PAGE_AD, but the id it holds is "main_page_footer_ad". That
     * string is the one sent by getBottomADEvent and by the BOTTOM_PAGE_AD single-label case.
     */
    public static final String BOTTOM_PAGE_AD = "main_page_footer_ad";
    /**
     * Shared by the deprecated getReportViewEvent and both getMultiLabelEvent overloads, so a
     * report-view event carries the same id whichever route builds it.
     */
    public static final String REPORT_VIEW = "report_view";
    /**
     * This field is private, so callers outside the class can only produce a share event through
     * MULTI_LABEL_EVENT.SHARE.
     */
    private static final String SHARE = "share";
    public static final String HEALTH_NEWS_DETAIL = "health_news_detail";
    public static final String SONG_EVENT = "health_songs_detail";

    /**
     * 事件发生页面Map
     */
    public static final Map<String, String> EVENT_LOAD_PAGES = new HashMap<String, String>() {
    };

    /**
     * 普通事件
     */
    private static KangAnalyticsEvent normalEvent(String event_id) {
        // Type 0 with no label and no label map. The fourth argument is -1L in all three helpers,
        // so every event built this way gets the same value there.
        return new KangAnalyticsEvent(event_id, 0, null, -1L, null);
    }

    /**
     * 只有一个标签的事件
     */
    private static KangAnalyticsEvent singleLabelEvent(String event_id, String label) {
        // Type 1 stores the single label as given. A null label is passed on unchanged and is not
        // checked here.
        return new KangAnalyticsEvent(event_id, 1, label, -1L, null);
    }

    /**
     * 多个标签的事件
     */
    private static KangAnalyticsEvent multiLabelEvent(String event_id, HashMap hashMap) {
        // Type 2 passes the caller's map reference straight to the constructor. The label argument
        // is null because the labels live in the map.
        return new KangAnalyticsEvent(event_id, 2, null, -1L, hashMap);
    }


    @Deprecated
    public static KangAnalyticsEvent getMainADEvent(String event_label) {
        // This method uses the no-argument constructor and then sets the fields directly. Any
        // field left unassigned keeps whatever that constructor gives it, unlike the helpers,
        // which pass -1L and null explicitly. Otherwise the result matches
        // getSingleLabelEvent(SINGLE_LABEL_EVENT.MAIN_PAGE_AD, label).
        KangAnalyticsEvent kangAnalyticsEvent = new KangAnalyticsEvent();
        kangAnalyticsEvent.event_id = MAIN_PAGE_AD;
        kangAnalyticsEvent.event_label = event_label;
        // The type code 1 set here matches the code singleLabelEvent uses for one-label events.
        kangAnalyticsEvent.event_type = 1;
        return kangAnalyticsEvent;
    }

    @Deprecated
    public static KangAnalyticsEvent getBottomADEvent(String event_label) {
        // This follows the same no-argument construction as getMainADEvent, except that the id is
        // BOTTOM_PAGE_AD.
        KangAnalyticsEvent kangAnalyticsEvent = new KangAnalyticsEvent();
        kangAnalyticsEvent.event_id = BOTTOM_PAGE_AD;
        kangAnalyticsEvent.event_label = event_label;
        kangAnalyticsEvent.event_type = 1;
        return kangAnalyticsEvent;
    }

    @Deprecated
    public static KangAnalyticsEvent getReportViewEvent(final String report_type, final String report_name) {
        KangAnalyticsEvent kangAnalyticsEvent = new KangAnalyticsEvent();
        kangAnalyticsEvent.event_id = REPORT_VIEW;
        // The anonymous HashMap subclass fills itself in its instance initializer. That is why
        // both parameters are final: the anonymous class can only capture them because they are
        // final. Null values are stored as-is.
        kangAnalyticsEvent.labels = new HashMap<String, String>() {
            {
                put("report_type", report_type);
                put("report_name", report_name);
            }
        };
        // Type 2 is set, but event_label is left as the no-argument constructor sets it, because
        // multi-label events keep their data in labels.
        kangAnalyticsEvent.event_type = 2;

        return kangAnalyticsEvent;
    }

    public static KangAnalyticsEvent getNomalEvent(NORMAL_EVENT event) {
        // A null key returns null instead of throwing, unlike the switch-based factories below.
        if (event != null)
            return normalEvent(event.getEventId());
        return null;
    }

    public static KangAnalyticsEvent getSingleLabelEvent(SINGLE_LABEL_EVENT event, String label) {
        // A switch on a null enum throws NullPointerException, so event must be non-null. In the
        // case labels, the unqualified names are SINGLE_LABEL_EVENT constants. In the argument
        // lists, a name like MAIN_PAGE_AD resolves to this class's String field of the same name.
        switch (event) {
            case MAIN_PAGE_AD:
                return singleLabelEvent(MAIN_PAGE_AD, label);
            case BOTTOM_PAGE_AD:
                return singleLabelEvent(BOTTOM_PAGE_AD, label);
            case COMMUNITY_SINGLE_QUESTION_OPEN_TIMES:
                // This case reuses the NORMAL_EVENT id "community_single_question_open_times", so
                // the plain and labelled forms of this event share one id.
                return singleLabelEvent(NORMAL_EVENT.community_single_question_open_times.getEventId(), label);
            case HABIT_RECOMMEND:
                // No NORMAL_EVENT constant holds "Habit_Recommend" or "Mall_Point_Exchange", so
                // these two ids are defined only as literals in this method.
                return singleLabelEvent("Habit_Recommend", label);
            case MALL_POINT_EXCHANGE:
                return singleLabelEvent("Mall_Point_Exchange", label);
            // All five current constants have a case, so this branch is reached only by a constant
            // added to SINGLE_LABEL_EVENT without a matching case here.
            default:
                return null;

        }
    }

    public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT event, final String report_type, final String report_name) {
        // A null event throws NullPointerException at the switch. There is no default branch, so
        // an unmatched key falls through to the null return below.
        switch (event) {
            case REPORT_VIEW:
                // For example, getMultiLabelEvent(REPORT_VIEW, "week", "bp") produces an event
                // with id "report_view", type 2 and labels {report_type=week, report_name=bp}.
                return multiLabelEvent(REPORT_VIEW, new HashMap<String, String>() {
                    {
                        put("report_type", report_type);
                        put("report_name", report_name);
                    }
                });
            case SHARE:
                // The two string parameters are reused under different keys here.
                // getMultiLabelEvent(SHARE, "image", "weekly") gives labels {share_type=image,
                // share_name=weekly} with id "share".
                return multiLabelEvent(SHARE, new HashMap<String, String>() {
                    {
                        put("share_type", report_type);
                        put("share_name", report_name);
                    }
                });
        }
        // This line is reached only if MULTI_LABEL_EVENT gains a constant that the switch above
        // does not handle.
        return null;
    }

    public static KangAnalyticsEvent getMultiLabelEvent(MULTI_LABEL_EVENT event, HashMap map) {
        // The caller chooses the label keys. The map goes through unchecked and uncopied, so later
        // changes the caller makes to it are visible through the event's map reference.
        switch (event) {
            case REPORT_VIEW:
                return multiLabelEvent(REPORT_VIEW, map);
            case SHARE:
                return multiLabelEvent(SHARE, map);
        }
        return null;
    }

    /**
     * Each constant holds the id string that getNomalEvent sends. The constant names often differ
     * from their ids, so searches for an id should use the string.
     */
    public static enum NORMAL_EVENT {

        BloodPressureManage("left_menu_blood_pressure_management"),
        HealthData("left_menu_health_data"),
        RelativeManage("left_menu_relative_management"),
        UserInfo("left_menu_user_info"),
        Notification("left_menu_notification"),
        SettingCenter("left_menu_setting_center"),
        HealthNews("left_menu_health_news"),
        left_menu_community("left_menu_community"),
        MenuButton("left_menu_btn"),
        VitalCapacity("main_page_vital_capacity"),
        DeviceMeasure("main_page_device_measure"),
        ManualMeasure("main_page_manual_measure"),
        DeviceMeasureStart("device_measure_start"),
        DeviceMeasureSave("device_measure_save"),
        ManualMeasureConfirm("manual_measure_confirm"),
        ManualMeasureSave("manual_measure_save"),
        VitalCapacityStart("vital_capacity_start"),
        MusicPlay("music_play"),
        VitalCapacityRetry("vital_capacity_retry"),
        MusicChange("music_change"),
        PedometerOpen("pedometer_open"),
        MainPageAd("main_page_ad_click"),
        LineChart("view_line_chart"),
        Timeline("view_timeline"),
        SwitchRelatives("switch_relatives"),
        WeekReport("view_week_report"),
        MothReport("view_moth_report"),
        RelativesAdd("relatives_add"),
        RelativesAssociation("relatives_association"),
        UserInfoSave("user_info_save"),
        NotificationMeasureOpen("notification_measure_open"),
        NotificationMeasureAdd("notification_measure_add"),
        NotificationMeasureSave("notification_measure_save"),
        NotificationMedicineOpen("notification_medicine_open"),
        NotificationMedicineAdd("notification_medicine_add"),
        NotificationMedicineSave("notification_medicine_save"),
        NotificationRelativesOpen("notification_relatives_open"),
        NotificationRelativesAdd("notification_relatives_add"),
        HealthNewsDetail("health_news_detail"),
        FeedbackSubmit("feedback_submit"),
        CheckUpdate("check_update"),
        EnterOfficalSite("enter_offical_site"),
        VoiceReport("voice_report"),
        UserLogin("user_login"),
        UserLoginQQ("user_login_qq"),
        UserRegistration("user_registration"),
        UserQuickLogin("user_quick_login"),
        UserPasswordRetrieve("user_password_retrieve"),

        /**
         * From here on, many constant names are spelled exactly like their ids.
         * community_single_question_open_times is also used by getSingleLabelEvent.
         */
        community_newest_questions("community_newest_questions"),
        community_editor_recommended("community_editor_recommended"),
        community_my_questions("community_my_questions"),
        community_my_answers("community_my_answers"),
        community_my_head_icon("community_my_head_icon"),
        community_new_question("community_new_question"),
        community_new_question_confirm("community_new_question_confirm"),
        community_new_reply("community_new_reply"),
        community_new_reply_confirm("community_new_reply_confirm"),
        community_all_question_open_times("community_all_question_open_times"),
        community_single_question_open_times("community_single_question_open_times"),
        community_entrance_in_input_page("community_entrance_in_input_page"),


        notification_medicine_select_medicine("notification_medicine_select_medicine"),
        notification_medicine_select_medicine_confirm("notification_medicine_select_medicine_confirm"),
        notification_medicine_select_medicine_search_box("notification_medicine_select_medicine_search_box"),

        //现在事件
        //血压管理页面
        /**
         * 点击检测结果
         */
        EVENT_PAGE_BLOOD_CLICK_RESULT("event_page_blood_click_result"),
        /**
         * 点击健康报告
         */
        EVENT_PAGE_BLOOD_CLICK_REPORT("event_page_blood_click_report"),
        /**
         * 点击亲友健康
         */
        EVENT_PAGE_BLOOD_CLICK_ASSOCIATE("event_page_blood_click_associate"),
        /**
         * 进入血压状况
         */
        EVENT_PAGE_BLOOD_CLICK_STATE("event_page_blood_click_state"),

        //首页 事件
        /**
         * 点击今日测量结果
         */
        EVENT_COL_MEASURE_CLICK_RESULT("event_col_measure_click_result"),

        /**
         * 点击健康报告
         */
        EVENT_COL_MEASURE_CLICK_REPORT("event_col_measure_click_report"),

        /**
         * 点击亲友结果
         */
        EVENT_COL_MEASURE_CLICK_ASSOCIATE("event_col_measure_click_associate"),

        /**
         * 点击手输测量
         */
        EVENT_COL_MEASURE_CLICK_MANUAL("event_col_measure_click_manual"),

        /**
         * 点击仪器测量
         */
        EVENT_COL_MEASURE_CLICK_MEASURE("event_col_measure_click_measure"),

        //发现新亲友 事件

        /**
         * 确认管理
         */
        EVENT_PAGE_SINGLE_MEASURE_CONFIRM("event_page_single_measure_confirm"),

        /**
         * 暂不修改
         */
        EVENT_PAGE_SINGLE_MEASURE_ABORT("event_page_single_measure_abort"),

        //收到解除邀请 事件

        /**
         * 确认解除
         */
        EVENT_PAGE_DISSOCIATION_CLICK_DISSOCIATE("event_page_dissociation_click_dissociate"),

        //发起关联邀请 事件

        /**
         * 首次邀请
         */
        EVENT_PAGE_ASSOCIATION_CLICK_ONE("event_page_association_click_one"),

        /**
         * 保存
         */
        EVENT_PAGE_ASSOCIATION_CLICK_TWO("event_page_association_click_two"),

        //我的健康 事件

        /**
         * 点击选择分享
         */
        EVENT_PAGE_MY_RESULT_LIST_CLICK_SHARE("event_page_my_result_list_click_share"),

        /**
         * 滑动点击删除一条结果
         */
        EVENT_PAGE_MY_RESULT_LIST_CLICK_DEL("event_page_my_result_list_click_del"),

        /**
         * 点击结果标门
         */
        EVENT_PAGE_MY_RESULT_LIST_CLICK_MARK("event_page_my_result_list_click_mark"),

        /**
         * 点击提醒设定
         */
        EVENT_PAGE_MY_RESULT_LIST_CLICK_REMIND("event_page_my_result_list_click_remind"),

        /**
         * 选择照顾人
         */
        EVENT_PAGE_MY_RESULT_LIST_CLICK_CARE("event_page_my_result_list_click_care"),

        /**
         * 点击备注
         */
        EVENT_PAGE_MY_RESULT_LIST_CLICK_REMARK("event_page_my_result_list_click_remark"),

        /**
         * 修改标签
         */
        EVENT_PAGE_MY_RESULT_LIST_CLICK_MARK_ITEM("event_page_my_result_list_click_mark_item"),

        /**
         * 以天选择
         */
        EVENT_PAGE_MY_REPORT_STEP("event_page_my_report_step"),

        /**
         * 以星期选择
         */
        EVENT_PAGE_MY_REPORT_WEEK("event_page_my_report_week"),

        /**
         * 以月选择
         */
        EVENT_PAGE_MY_REPORT_MONTH("event_page_my_report_month"),

        /**
         * 以24小时选择
         */
        EVENT_PAGE_MY_REPORT_24H("event_page_my_report_24h"),

        //亲友健康 事件
        /**
         * 新增亲友
         */
        EVENT_PAGE_KINSHIP_ADD_FRIEND("event_page_kinship_add_friend"),

        /**
         * 独立时删除
         */
        EVENT_PAGE_KINSHIP_DEL_FRIEND("event_page_kinship_del_friend"),

        /**
         * 点开亲友列表
         */
        EVENT_PAGE_KINSHIP_FRIENDS_LIST("event_page_kinship_friends_list"),

        /**
         * 点击标题提醒
         */
        EVENT_PAGE_KINSHIP_FRIEND_REMIND("event_page_kinship_friend_remind"),

        /**
         * 新增提醒
         */
        EVENT_PAGE_KINSHIP_ADD_REMIND("event_page_kinship_add_remind"),

        /**
         * 进入提醒设置
         */
        EVENT_PAGE_KINSHIP_REMIND_SETTING("event_page_kinship_remind_setting"),

        /**
         * 点击即将到来的提醒
         */
        EVENT_PAGE_KINSHIP_CLICK_COMING_REMIND("event_page_kinship_click_coming_remind"),

        /**
         * 点击提醒列表中的提醒
         */
        EVENT_PAGE_KINSHIP_CLICK_REMIND_IN_LIST("event_page_kinship_click_remind_in_list"),

        /**
         * 点击编辑提醒
         */
        EVENT_PAGE_KINSHIP_CLICK_EDIT_REMIND("event_page_kinship_click_edit_remind"),

        /**
         * 点击删除提醒
         */
        EVENT_PAGE_KINSHIP_CLICK_DEL_REMIND("event_page_kinship_click_del_remind"),

        //亲友健康 事件-我的结果详情

        /**
         * 成人欢迎页
         */
        PAGE_MEASURE_MY_RESULT_DETAIL("page_measure_my_result_detail"),

        /**
         * 儿童单项欢迎页
         */
        PAGE_SINGLE_MEASURE_MY_RESULT("page_single_measure_my_result"),

        /**
         * 集合测量结果列表页
         */
        PAGE_MEASURE_MY_RESULT_LIST("page_measure_my_result_list"),

        //亲友健康 事件-亲友结果详情
        /**
         * 成人欢迎页
         */
        PAGE_MEASURE_FRIEND_RESULT_DETAIL("page_measure_friend_result_detail"),

        /**
         * 儿童单项欢迎页
         */
        PAGE_SINGLE_MEASURE_FRIEND_RESULT("page_single_measure_friend_result"),

        /**
         * 集合测量结果列表页
         */
        PAGE_MEASURE_FRIEND_RESULT_LIST("page_measure_friend_result_list"),

        //集合测量结果列表页 事件-亲友结果详情
        /**
         * 点击分享
         */
        EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_SHARE("event_page_friend_result_list_click_share"),

        /**
         * 选择关心人
         */
        EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_CARE("event_page_friend_result_list_click_care"),

        /**
         * 点击备注
         */
        EVENT_PAGE_FRIEND_RESULT_LIST_CLICK_REMARK("event_page_friend_result_list_click_remark"),

        //自定义时间段 事件
        /**
         * 以天选择
         */

        EVENT_PAGE_FRIEND_REPORT_STEP("event_page_friend_report_step"),

        /**
         * 以星期选择
         */
        EVENT_PAGE_FRIEND_REPORT_WEEK("event_page_friend_report_week"),

        /**
         * 以月选择
         */
        EVENT_PAGE_FRIEND_REPORT_MONTH("event_page_friend_report_month"),

        /**
         * 以24小时选择
         */
        EVENT_PAGE_FRIEND_REPORT_24H("event_page_friend_report_24h"),

        /******
         * 我的健康
         */
        /**
         * 我的健康折线图页
         */
        PAGE_MY_HEALTH_CHARTS("page_my_health_charts"),

        /**
         * 我的健康时间轴页
         */
        PAGE_MY_HEALTH_RECORDS("page_my_health_records"),

        /**
         * 我的健康星期—月份报告页
         */
        PAGE_MY_HEALTH_REPORT("page_my_health_report"),

        /**
         *
         * 我的健康报告列表页
         */
        PAGE_MY_HEALTH_REPORT_DETAIL("page_my_health_report_detail"),


        /**
         * 亲友健康
         */
        /**
         * 亲友健康折线图页
         */
        PAGE_FRIEND_HEALTH_CHARTS("page_friend_health_charts"),

        /**
         * 亲友健康时间轴页
         */
        PAGE_FRIEND_HEALTH_RECORDS("page_friend_health_records"),

        /**
         * 亲友健康星期—月份报告页
         */
        PAGE_FRIEND_HEALTH_REPORT("page_friend_health_report"),

        /**
         * 亲友健康报表列表页
         */
        PAGE_FRIEND_HEALTH_REPORT_DETAIL("page_friend_health_report_detail"),

        //亲友邀请——发起邀请
        /**
         * 关联确定
         */
        EVENT_PAGE_NEW_KINSHIP_CLICK_CONFIRM("event_page_new_kinship_click_confirm"),

        //亲友列表
        /**
         * 点击短信提醒（续费提示）
         */
        EVENT_PAGE_KINSHIP_LIST_CLICK_SMS_WARN("event_page_kinship_list_click_sms_warn"),

        /**
         * 点击增加亲密度
         */
        EVENT_PAGE_KINSHIP_LIST_CLICK_ADD_INTIMACY("event_page_kinship_list_click_add_intimacy"),

        /**
         * 点击我的提醒
         */
        EVENT_PAGE_KINSHIP_CLICK_MY_REMINDS("event_page_kinship_click_my_reminds"),

        /**
         * 点击互动功能
         */
        EVENT_AGE_KINSHIP_CLICK_INTERACTIVE("event_age_kinship_click_interactive"),

        /******
         * 我的页面
         ****/
        /**
         * 点击头像进入编辑页
         */
        EVENT_PAGE_PROFILE_CLICK_HEAD_ICON("event_page_profile_click_head_icon"),

        /**
         * 点击消息进入消息页
         */
        EVENT_PAGE_PROFILE_CLICK_MESSAGES("event_page_profile_click_messages"),

        /**
         * 点击积分兑换
         */
        EVENT_PAGE_PROFILE_CLICK_SCORE("event_page_profile_click_score"),

        /**
         *点击意见反馈
         */
        EVENT_PAGE_PROFILE_CLICK_FEEDBACK("event_page_profile_click_feedback"),

        /**
         *点击关于我们
         */
        EVENT_PAGE_PROFILE_CLICK_ABOUT("event_page_profile_click_about"),


        /**
         *血压管理页
         */
        PAGE_BLOOD_MAIN("page_blood_main"),

        /**
         *集合测量主页
         */
        PAGE_KINSHIP_MAIN("page_kinship_main"),


        /**
         *问诊主页
         */
        PAGE_INQUIRY_MAIN("page_inquiry_main"),

        /**
         *健康资讯主页
         */
        PAGE_NEWS_MAIN("page_news_main"),

        /**
         * 单测量弹窗引导页有血压仪的情况
         *
         */
        PAGE_MEASURE_USING_DEVICE_ONE("page_measure_using_device_one"),

        /**
         * 弹窗引导页有血压仪的情况
         *
         */
        PAGE_MEASURE_USING_DEVICE_TWO("page_measure_using_device_two"),

        /**
         * 弹窗引导页无血压仪的情况
         *
         */
        PAGE_MEASURE_NO_DEVICE("page_measure_no_device"),

        /**
         * 提示页
         */
        PAGE_TIPS("page_tips"),


        /**
         * From here to the end of the list, constants use the two-argument constructor, so
         * getEventName returns the readable name. Their ids keep mixed case, such as
         * "Index_BloodPressure", and are sent exactly as written.
         */
        INDEX_BLOODPRESSURE("Index_BloodPressure", "血压"),
        INDEX_CONTROL("Index_Control", "控压"),
        INDEX_MALL("Index_Mall", "商城"),
        INDEX_COMMUNITY("Index_Community", "社区"),
        INDEX_HEAD_MENU("Index_Head_Menu", "主页-左侧个人头像"),
        INDEX_REVIEW_HISTORY("Index_Review_History", "主页-右侧数据图标"),
        INDEX_BP_SCORE("Index_BP_Score", "主页-血压评分"),
        INDEX_BP_LATEST("Index_BP_Latest", "主页-最新血压值"),
        INDEX_BP_AVERAGE("Index_BP_Average", "主页-最高最低平均值"),
        INDEX_BP_ADD("Index_BP_Add", "主页-开始记录按钮"),

        SIDEBAR_HEAD_PORTRAIT("Sidebar_Head_Portrait", "侧栏-个人头像"),
        SIDEBAR_MEMBER("Sidebar_Member", "侧栏-成员管理"),
        SIDEBAR_BP_REPORT("Sidebar_BP_Report", "侧栏-血压报告"),
        SIDEBAR_ORDER("Sidebar_Order", "侧栏-我的订单"),
        SIDEBAR_ANSWER("Sidebar_Answer", "侧栏-我的问答"),
        SIDEBAR_SYSTEM_SETTING("Sidebar_System_Setting", "侧栏-系统设置"),
        SIDEBAR_REGISTER("Sidebar_Register", "侧栏-注册按钮"),
        SIDEBAR_LOGIN("Sidebar_Login", "侧栏-登录按钮"),
        SIDEBAR_BP_RECORD("Sidebar_BP_Record", "侧栏-我的数据"),

        INPUT_SAVE_RIGHT("Input_Save_Right", "录入-右侧保存"),
        INPUT_SAVE("Input_Save", "录入-保存按钮"),
        INPUT_IMPORT("Input_Import", "录入-批量导入"),

        DATA_CHOOSE_USER("Data_Choose_User", "数据-下拉选用户"),
        DATA_CHOOSE_TIME("Data_Choose_Time", "数据-自定义时间"),
        DATA_CHOOSE_TIME_SAVE("Data_Choose_Time_Save", "数据-自定义时间确定"),
        DATA_BP_ADD("Data_BP_Add", "数据-右侧添加血压"),
        DATA_BP_RECORD_PART("Data_BP_Record_Part", "数据-血压记录"),
        DATA_BP_RECORD_EDIT("Data_BP_Record_Edit", "数据-血压记录编辑"),
        DATA_BP_RECORD_DELETE("Data_BP_Record_Delete", "数据-血压记录删除"),
        DATA_BP_TRENDS_PART("Data_BP_Trends_Part", "数据-血压趋势"),
        DATA_BP_TRENDS_DAY("Data_BP_Trends_Day", "数据-血压趋势按天"),
        DATA_BP_TRENDS_TIMES("Data_BP_Trends_Times", "数据-血压趋势按次"),

        REPORT_ADD("Report_Add", "报告-右侧添加报告"),
        REPORT_DELETE("Report_Delete", "报告-报告删除"),
        REPORT_OPEN("Report_Open", "报告-打开报告详情"),

        CONTROL_TASK_HISTORY("Control_Task_History", "控压-历史任务记录"),
        CONTROL_ADD("Control_Add", "控压-右侧添加"),
        CONTROL_DRUGS_ADD("Control_Drugs_Add", "控压-添加服药提醒"),
        CONTROL_MEASURING_ADD("Control_Measuring_Add", "控压-添加测量提醒"),
        CONTROL_HABIT_ADD("Control_Habit_Add", "控压-添加习惯"),
        CONTROL_TASK_PART("Control_Task_Part", "控压-当前任务"),
        CONTROL_TASK_OPEN("Control_Task_Open", "控压-打开当前任务"),
        CONTROL_TOOL_PART("Control_Tool_Part", "控压-控压工具"),
        CONTROL_TOOL_OPEN("Control_Tool_Open", "控压-打开控压工具"),

        NOTICE_SAVE("Notice_Save", "提醒-右侧保存"),
        NOTICE_EDIT("Notice_Edit", "提醒-编辑提醒"),
        NOTICE_DELETE("Notice_Delete", "提醒-删除提醒"),
        NOTICE_SELECT_DRUGS("Notice_Select_Drugs", "提醒-选取药品"),

        HABIT_ADD("Habit_Add", "习惯-列表添加习惯"),
        HABIT_OPEN("Habit_Open", "习惯-列表打开习惯"),
        HABIT_DELETE("Habit_Delete", "习惯-列表删除习惯"),
        HABIT_CHECK("Habit_Check", "习惯-详情签到"),

        TOOL_ICVD_START("Tool_ICVD_Start", "工具-模型开始测试"),
        TOOL_ICVD_SAVE("Tool_ICVD_Save", "工具-模型确定"),

        MALL_JINGDONG("Mall_Jingdong", "商城-去京东"),
        MALL_TAOBAO("Mall_Taobao", "商城-去淘宝"),
        MALL_KANGKANG("Mall_Kangkang", "商城-去官网"),

        MEMBERS_ADD("Members_Add", "成员-右侧添加成员"),
        MEMBERS_EDIT("Members_Edit", "成员-编辑成员"),
        MEMBERS_DELETE("Members_Delete", "成员-删除成员"),
        MEMBERS_SAVE("Members_Save", "成员-添加保存按钮"),

        PERSONAL_OPENAPI("Personal_OpenAPI", "个人-第三方绑定"),
        PERSONAL_LOGOUT("Personal_Logout", "个人-注销按钮"),
        PERSONAL_SAVE("Personal_Save", "个人-保存按钮"),

        OPENAPI_PHONE_NUMBER("OpenAPI_Phone_Number", "第三方-手机号"),
        OPENAPI_SINA_WEIBO("OpenAPI_Sina_Weibo", "第三方-新浪微博"),
        OPENAPI_TENCENT_QQ("OpenAPI_Tencent_QQ", "第三方-腾讯QQ"),
        OPENAPI_TENCENT_WECHAT("OpenAPI_Tencent_Wechat", "第三方-腾讯微信"),

        SETTING_LOGIN("Setting_Login", "设置-请登录"),
        SETTING_VIEW_PROFILE("Setting_View_Profile", "设置-查看个人资料"),
        SETTING_SYSTEM_SETTING("Setting_System_Setting", "设置-系统设置"),
        SETTING_VOICE("Setting_Voice", "设置-语音播报"),
        SETTING_ABOUT("Setting_About", "设置-关于我们"),
        SETTING_FEEDBACK("Setting_Feedback", "设置-意见反馈"),
        SETTING_UPDATE("Setting_Update", "设置-检查更新"),
        SETTING_APPLICATION("Setting_Application", "设置-应用推荐"),

        LOGIN_REGISTER("Login_Register", "登录-右侧注册"),
        LOGIN_SAVE("Login_Save", "登录-登录按钮"),
        LOGIN_RESET_PASSWORD("Login_Reset_Password", "登录-找回密码"),
        LOGIN_SINA_WEIBO("Login_Sina_Weibo", "登录-新浪微博"),
        LOGIN_TENCENT_QQ("Login_Tencent_QQ", "登录-腾讯QQ"),
        LOGIN_TENCENT_WECHAT("Login_Tencent_Wechat", "登录-腾讯微信"),

        RESETPW_SAVE("ResetPW_Save", "找密码-确认按钮"),

        REGISTER_GET_VCOD("Register_Get_Vcod", "注册-获取验证码"),
        REGISTER_SAVE("Register_Save", "注册-注册按钮"),
        REGISTER_INFO_SKIP("Register_Info_Skip", "注册-补全右侧跳过"),
        REGISTER_OPENAPI_SKIP("Register_OpenAPI_Skip", "第三方-补全右侧跳过"),

        MALL_POINT("Mall_Point", "商城-积分兑换"),
        MALL_POINT_HISTORY("Mall_Point_History", "商城-兑换历史"),

        SETTING_POINT("Setting_Point", "设置-会员积分"),
        SETTING_DATE_UPDATE("Setting_Date_Update", "设置-数据同步"),

        /**
         * These two ids are lower case, unlike the rest of this two-argument group.
         */
        XYWY_DOCTOR("xywy_doctor", "问医生"),
        XYWY_LIST("xywy_list", "问诊历史"),
        /**
         * This semicolon ends the constant list. The trailing comma before it is allowed by Java.
         */
        ;

        /**
         * Every constant in the list supplies a literal id, so getEventId never returns null for
         * the declared constants.
         */
        private String eventId;
        /**
         * Only the two-argument constructor gives this field a value.
         */
        private String eventName;

        /**
         * On the right-hand side, eventName names the field itself, because this constructor has
         * no parameter by that name. The field therefore keeps its default null, and getEventName
         * returns null for constants declared with an id only.
         */
        NORMAL_EVENT(String eventId) {
            this.eventId = eventId;
            this.eventName = eventName;
        }

        NORMAL_EVENT(String eventId, String eventName) {
            this.eventId = eventId;
            this.eventName = eventName;
        }

        /**
         * getNomalEvent and getSingleLabelEvent both read this id to build events.
         */
        public String getEventId() {
            return eventId;
        }

        public String getEventName() {
            return eventName;
        }
    }

    /**
     * These constants carry no data. Their ids come only from the switch in getSingleLabelEvent,
     * so a new constant needs a new case there, or the method returns null.
     */
    public static enum SINGLE_LABEL_EVENT {
        MAIN_PAGE_AD,
        BOTTOM_PAGE_AD,
        COMMUNITY_SINGLE_QUESTION_OPEN_TIMES,
        HABIT_RECOMMEND,
        MALL_POINT_EXCHANGE

    }

    /**
     * Both getMultiLabelEvent overloads switch on these two constants, and each maps them to
     * REPORT_VIEW and SHARE respectively.
     */
    public static enum MULTI_LABEL_EVENT {
        REPORT_VIEW,
        SHARE
    }

    public static enum DURATION_SINGLE_LABEL_EVENT {
        SONG_EVENT
    }

}
