/*
 * Acts as the process-wide Application that every screen reaches through the static instance
 * stored in onCreate, holding the session state. That state covers the login JSON and LoginUser,
 * the friend and family lists, the unread counters and several static UI flags. onCreate must run
 * before any accessor that relies on its lists or on mContext. The static helpers build a device
 * identifier from the IMEI, a MAC address or ANDROID_ID, checking runtime permissions along the
 * way. logout and clearApplicationState undo the session by clearing stored credentials, cached
 * files, reminder tables and in-memory lists.
 */
package cn.caltania.hypertension.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import cn.caltania.hypertension.auth.LoginUser;
import cn.caltania.hypertension.bean.FamilyDataBean;
import cn.caltania.hypertension.bean.FriendsDataBean;
import cn.caltania.hypertension.bean.KinshipSmsReminderFriend;
import cn.caltania.hypertension.channel.Channel;
import cn.caltania.hypertension.db.DBManager;
import cn.caltania.hypertension.pressuretools.toolsbean.MedicineInfo;
import cn.caltania.hypertension.util.SharedPreferencesUtil;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * @description: application
 * 
 */
public class KApplication extends Application {

    public int showingIndex;// 记录当前CheckedTextView的位置的 标记

    /**
     * Set only in onCreate; until then getSharedApplication and getSelf return null.
     */
    private static KApplication self;
    public static final boolean TEST_MODE = false;
    public static boolean isPro;

    public static int userType = 0;
    public static int screen_width, screen_height;
	public static int curShowDataID;//用于保存当前的“查看数据”中的历史数据 ID
	public static int choiceTag = 1;//判断是1是Amonth 2 is year
	public static boolean ifMonthData;//判断是否显示的是月数据
	public static boolean isload;
	public static boolean wifiState;//网络状态
	public static boolean isLastHealthRecordRefreshed = true;//刚刚登录完毕的情况下，最新数据已经更新
    private String TAG = KApplication.class.getSimpleName();
    private Context mContext;
    /**
     * 记录测量是否在运行
     */
    public static boolean MEASURE_RUNNING;
    private JSONObject userInfo;
    private JSONObject qquserInfo;
    private JSONObject friendsInfo;
    private JSONObject AllFriendsInfo;
    private KinshipSmsReminderFriend kinshipSmsReminderFriend;
    public ArrayList<Activity> activityLists = new ArrayList<Activity>();
    private Rect measureRect = new Rect();// 检测数据界面的区域
    private Rect fragmentLeftRect = new Rect();
    /**
     * Created in onCreate and handed out by getActivities; soft references let the activities be
     * collected while still listed.
     */
    private List<SoftReference<Activity>> activities = null;
    private List<Integer> readTips = null;
    private List<Integer> readQAs = null;
    /**
     * Lazily created by getMedicineInfos, so callers never see null unless setMedicineInfos is
     * given null and nothing reads it back through the getter afterwards.
     */
    private List<MedicineInfo> medicineInfos = null;
    public boolean showRegisterTip = false;
    private boolean isLogin = false;
    private List<FamilyDataBean> allFamilyUserList = null;
    private List<FriendsDataBean> allFriendsList = null;
    private LoginUser loginInfo;
    private Channel channel;
    private Intent intent;
    public static int states;//判断FamilyDataShowActivity界面是从血压趋势查看更多点击进入还是无意义
    public static int UserPosition ;//表示在亲友圈点击的位置
    /**
     * Starts true, so the mobile-network reminder is on until setNotifyMobileNet(false) is called.
     */
    private boolean isNotifyMobileNet = true;
    private int newKinshipNum = 0;
    private int newReminderMessageNum = 0;
    /**
     * Same instance as getSelf; logout and clearApplicationState go through it, so they act on
     * this object once onCreate has run.
     */
    public static KApplication getSharedApplication() {
        return self;
    }

    private void initCrashEngine() {
        KCrashHandler.getInstance();// 获取应用崩溃管理类
    }

    /**
     * 返回一个Application的实例
     */
    public static KApplication getSelf() {
        return self;
    }
    public List<MedicineInfo> getMedicineInfos(){
    	if(medicineInfos == null){
    		medicineInfos = new ArrayList<MedicineInfo>();
    	}
    	return medicineInfos;
    }
    public void setMedicineInfos(List<MedicineInfo> _medicineInfos){
    	medicineInfos = _medicineInfos;
    }
    /**
     * Initializes the singleton, the lists, mContext, the image loader and the UMConfigure SDK;
     * addFriends depends on mContext being set here.
     */
    @Override
    public void onCreate() {
    	super.onCreate();
        KLog.d(TAG, "执行Application.onCreate");
        // Assigned first so that any code reached from the later init steps can already read the
        // instance.
        self = this;
        activities = new ArrayList<SoftReference<Activity>>();
        readTips = new ArrayList<Integer>();
        readQAs = new ArrayList<Integer>();
        allFamilyUserList = new ArrayList<FamilyDataBean>();
        allFriendsList = new ArrayList<FriendsDataBean>();
        states = 0;
        mContext = getApplicationContext();
        // The image loader must be configured before any ImageLoader.getInstance() display call
        // elsewhere.
        initImageLoader(getApplicationContext());
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        // Initializes the UMConfigure SDK as a phone device, passing null as the third argument.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
    }

    /**
     * 功能描述：获取设备IMEI和mac地址，如果获取不到IMEI，用mac地址代替，如果都获取不到，用ANDROID_ID代替
     */
    public static String getDeviceInfo(Context context) {
        // Builds a JSON string with "mac" and "device_id" keys, choosing the id in order IMEI,
        // then MAC, then ANDROID_ID; any exception makes the method return null.
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;
            //检查是否拥有该权限
            if (checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                // getDeviceId can still throw SecurityException when the permission check passes,
                // so the id falls back to null and the next source is tried.
                try {
                    device_id = tm.getDeviceId();
                } catch (SecurityException e) {
                    device_id = null;
                }
            }

            // Stored in the JSON as is, even when it is empty or the fixed address compared below.
            String mac = getMac(context);

            json.put("mac", mac);

            // A MAC equal to the literal compared here is not used as the id; otherwise a missing
            // IMEI is replaced by the MAC, e.g. "0a:1b:2c:3d:4e:5f".
            if (TextUtils.isEmpty(device_id) && !"02:00:00:00:00:00".equalsIgnoreCase(mac)) {
                device_id = mac;
            }

            // Reached when neither IMEI nor a usable MAC was found, so ANDROID_ID becomes the last
            // fallback.
            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * mac地址
     * @param context
     */

    public static String getMac(Context context) {
        // A null context gives "" instead of reaching the system services.
        if (context == null) {
            return "";
        }
        String mac; //返回的地址
        // Below API 23 only WifiManager is asked; from 23 the network interfaces are read first
        // and WifiManager is used only if that yields null or "".
        if (Build.VERSION.SDK_INT < 23) {
            //android 6.0 之前
            mac = getMacBySystemInterface(context);
        } else {
            //android 6.0 运行时权限
            mac = getMacByJavaAPI();
            if (TextUtils.isEmpty(mac)) {
                mac = getMacBySystemInterface(context);
            }
        }
        return mac;
    }

    /**
     * Scans the interfaces and formats the hardware address of the first one named wlan0 or eth0;
     * any Throwable or no match gives null.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static String getMacByJavaAPI() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface netWork = interfaces.nextElement();
                //从路由器上在线设备的MAC地址列表，可以印证设备Wifi的 name 是 wlan0
                if (!"wlan0".equals(netWork.getName()) && !"eth0".equals(netWork.getName())) {
                    continue;
                }
                // 如果存在硬件地址并可以使用给定的当前权限访问，则返回该硬件地址（通常是 MAC）。
                byte[] by = netWork.getHardwareAddress();
                // The first matching interface decides the result, so an empty address there ends
                // the scan with null.
                if (by == null || by.length == 0) {
                    return null;
                }
                // Each byte becomes two upper-case hex digits plus a colon, e.g. {0x0A,0x1B} gives
                // "0A:1B:", the trailing colon is removed and the text lowercased to "0a:1b".
                StringBuilder builder = new StringBuilder();
                for (byte b : by) {
                    builder.append(String.format("%02X:", b));
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                String mac = builder.toString();
                return mac.toLowerCase(Locale.getDefault());
            }
        }catch (Throwable e){
        }
        return null;
    }

    /**
     * Returns the Wi-Fi connection's MAC when ACCESS_WIFI_STATE is granted, and "" for a null
     * context, a missing permission or any Throwable.
     */
    private static String getMacBySystemInterface(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {//检查地址变更权限
                WifiInfo info = wifi.getConnectionInfo();
                return info.getMacAddress();
            } else {
                return "";
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 功能描述：检查权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // With no context the permission counts as not granted.
        if(context == null){
            return false;
        }
        boolean result = false;
        // From API 23 Context.checkSelfPermission is called by reflection; if the call throws,
        // result stays false.
        if (Build.VERSION.SDK_INT >= 23) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Throwable e) {
            }
        } else {
            // Below API 23 the install-time grant is read from PackageManager for this package.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }


    /**
     * 存储QQ登陆用户信息
     *
     * @param qquserInfo
     */
    public void setQQLoginUser(JSONObject qquserInfo) {
        this.qquserInfo = qquserInfo;
    }

    /**
     * 返回QQ登录用户的基本信息
     *
     * @return
     */
    public JSONObject getQQLoginUser() {
        return qquserInfo;
    }
    /**
     * 存储登陆用户信息
     *
     * @param userInfo
     */
    public void setLoginUser(JSONObject userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 存储亲友信息
     *
     * @param friendsInfo
     */
    public void setFriends(JSONObject friendsInfo) {
        this.friendsInfo = friendsInfo;
    }

    /**
     * 返回登录用户的基本信息
     *
     * @return
     */
    public JSONObject getLoginUser() {
        return userInfo;
    }

    /**
     * 返回亲友信息
     *
     * @return
     */
    public JSONObject getFriends() {
        return friendsInfo;
    }

    public LoginUser getLoginInfo() {
        return loginInfo;
    }

    /**
     * 设置登录用户数据
     * @param _loginInfo
     */
    public void setLoginInfo(LoginUser _loginInfo) {
        loginInfo = _loginInfo;
    }

    /**
     * 是否提醒用户手机网络
     * @return
     */
    public boolean isNotifyMobileNet(){
        return isNotifyMobileNet;
    }

    /**
     * 设置是否提醒用户手机网络
     * @param _isNotifyMobileNet
     */
    public void setNotifyMobileNet(boolean _isNotifyMobileNet){
        isNotifyMobileNet = _isNotifyMobileNet;
    }

    public List<SoftReference<Activity>> getActivities() {
        return activities;
    }

    public List<Integer> getReadTips() {
        return readTips;
    }

    public List<Integer> getReadQAs() {
        return readQAs;
    }

    public void setLogin(boolean _isLogin){
        isLogin = _isLogin;
    }

    public boolean isLogin(){
        return isLogin;
    }

    /**
     * Falls back to Channel.default_channel while no channel has been set or after
     * setChannel(null).
     */
    public Channel getChannel() {
        if (channel == null) {
            return Channel.default_channel;
        }
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
    /**
     * A null list is ignored, so the previous family list stays in place.
     */
    public void setAllFamilyUserList(List<FamilyDataBean> list){
    	if (list != null) {
    		allFamilyUserList = list;
		}
    }
    /**
     * Recreates the list if it is null and skips null users, so callers may pass null safely.
     */
    public void addFamilyUser(FamilyDataBean user){
    	if(allFamilyUserList == null){
    		allFamilyUserList = new ArrayList<FamilyDataBean>();
    	}
    	if (user!=null) {
    		allFamilyUserList.add(user);
		}
    }
    
    /**
     * List.remove drops only the first element equal to user, so the match depends on
     * FamilyDataBean.equals.
     */
    public void removeFamilyUser(FamilyDataBean user){
    	if(allFamilyUserList == null){
    		allFamilyUserList = new ArrayList<FamilyDataBean>();
    	}
    	
    	if (user!=null) {
    		allFamilyUserList.remove(user);
		}
    }
    /**
     * Removes the first equal entry and appends the given object, so the updated user ends up at
     * the end of the list; if no equal entry existed, this simply adds it.
     */
    public void upateFamilyUser(FamilyDataBean user){
    	if(allFamilyUserList == null){
    		allFamilyUserList = new ArrayList<FamilyDataBean>();
    	}
    	
    	if (user!=null) {
    		allFamilyUserList.remove(user);
    		allFamilyUserList.add(user);
		}
    }

    /**
     * 添加好友，并通知更新主界面数据
     * @param user
     */
    public void addFriends(List<FriendsDataBean> user) {
        // Unlike the family list, the friends list is replaced through setAllFriendsList, which
        // accepts null, so it is re-created here when needed.
        if(allFriendsList == null){
        	allFriendsList = new ArrayList<FriendsDataBean>();
        }
      
        // The broadcast is sent for any non-null list, even an empty one; a null argument sends
        // nothing.
        if (user!=null) {
        	 allFriendsList.addAll(user);
     		
     		// 发送广播更新主界面好友数据
             intent = new Intent();
             // Receivers registered for this action string refresh the main screen's friend data;
             // mContext comes from onCreate.
             intent.setAction("frame.fragment.MainFragment");
             mContext.sendBroadcast(intent);
				
		}
     
    }

    /**
     * 清除亲友列表中的数据
     */
    public void clearFriendsList(){
    	// Clears in place, so references obtained earlier from getAllFriendsList see the empty
    	// list.
    	if(allFriendsList != null && allFriendsList.size() > 0){
    		allFriendsList.clear();
    	}
    }

    public void setMeasureRect(Rect mRect) {
        measureRect = mRect;
    }

    public Rect getMeasureRect() {
        return measureRect;
    }

    public void setAllFriendsList(List<FriendsDataBean> allFriendsList) {
        this.allFriendsList = allFriendsList;
    }

    public Rect getFragmentLeftRect() {
        return fragmentLeftRect;
    }

    public void setFragmentLeftRect(Rect fragmentLeftRect) {
        this.fragmentLeftRect = fragmentLeftRect;
    }

    /**
     * Never returns null, because a null list is replaced by a new empty one first.
     */
    public List<FriendsDataBean> getAllFriendsList() {
    	if(allFriendsList == null){
    		allFriendsList = new ArrayList<FriendsDataBean>();
    	}
        return allFriendsList;
    }
    public void clearAllFamilyUserList(){
    	if (allFamilyUserList != null && allFamilyUserList.size() > 0) {
    		allFamilyUserList.clear();
		}
    }
    /**
     * Can return null after nothing else, because onCreate creates the list and
     * setAllFamilyUserList ignores null.
     */
    public List<FamilyDataBean> getAllFamilyUserList() {
        return allFamilyUserList;
    }

    /**
     * 保存好友信息
     *
     * @param allFriendsInfo
     */
    public void setAllFriends(JSONObject allFriendsInfo) {
        this.AllFriendsInfo = allFriendsInfo;
    }

    public JSONObject getAllFriendsInfo(){
    	return AllFriendsInfo;
    }

    public void clearAllFriendsList(){
    	if(allFriendsList != null && allFriendsList.size() > 0){
    		allFriendsList.clear();
    	}
    }

    /**
     * Deletes every row from the reminder and alarm-reminder tables through a new DBManager bound
     * to this application.
     */
    public void clearReminder(){
        DBManager dbManager = new DBManager(this);
        dbManager.deleteAllReminder();
        dbManager.deleteAllAlarmRem();
    }

    /**
     * Runs loader threads at NORM_PRIORITY - 2 (5 - 2 = 3), handles the newest queued task first
     * (LIFO), names disc-cache files by MD5 and keeps only one size of each image in the weak
     * memory cache.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        KLog.d(TAG, "执行Application.onTerminate");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        KLog.d(TAG, "执行Application.onLowMemory");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        KLog.d(TAG, "执行Application.onTrimMemory");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        KLog.d(TAG, "执行Application.onConfigurationChanged");
    }

    public KinshipSmsReminderFriend getKinshipSmsReminderFriend() {
        return kinshipSmsReminderFriend;
    }

    public void setKinshipSmsReminderFriend(KinshipSmsReminderFriend kinshipSmsReminderFriend) {
        this.kinshipSmsReminderFriend = kinshipSmsReminderFriend;
    }

    public void setNewKinshipNum(int _num){
        // Negative counts are clamped, e.g. -3 is stored as 0.
        newKinshipNum = _num < 0 ? 0 : _num;
    }
    public int getNewKinshipNum(){
        return newKinshipNum;
    }
    public void setNewReminderMessageNum(int _num){
        // Clamped the same way as the kinship count, e.g. -1 becomes 0.
        newReminderMessageNum = _num < 0 ? 0 : _num;
    }
    public int getNewReminderMessageNum(){
        return newReminderMessageNum;
    }

    /**
     * Resets the login JSON, LoginUser, login flag and userType, and clears reminders, the friends
     * list and both unread counters; the family list and the friends JSON are left untouched.
     */
    public void clearApplicationState(){
        getSharedApplication().setLoginUser(null);
        getSharedApplication().setLoginInfo(null);
        getSharedApplication().setLogin(false);

        userType = 0;
        clearReminder();
        clearAllFriendsList();
        newKinshipNum = 0;
        newReminderMessageNum = 0;
        isLastHealthRecordRefreshed = true;
    }

    /**
     * 退出登录
     */
    public void logout(){
        // Without a stored login JSON no credentials or cache files are deleted, but
        // clearApplicationState still runs below.
        JSONObject loginedUser = getSharedApplication().getLoginUser();
        if (null!=loginedUser) {
            // The numeric userType from the "regInfo" object is turned into text, so a userType of
            // 40 gives "40".
            String type = loginedUser.optJSONObject("regInfo").optInt("userType")  + "";

            // The QQ branch applies when either the stored userType or the static userType is 40;
            // it deletes the QQ preferences and "QQ_login_user.json", and the other branch deletes
            // the ordinary login data and "login_user.json".
            if((null != type && !type.equals("") && type.equals("40")) || (getSharedApplication().userType == 40)){//判断qq登录
                SharedPreferencesUtil.deleteQQLoginUserInfo(this);
                getSharedApplication().setLoginUser(null);
                getSharedApplication().setLoginInfo(null);
                getSharedApplication().setLogin(false);
                getSharedApplication().userType = 0;
                CommonActivity.deleteCache("QQ_login_user.json");
            }else{
                SharedPreferencesUtil.deleteLoginUser(this);
                getSharedApplication().setLoginUser(null);
                getSharedApplication().setLoginInfo(null);
                getSharedApplication().setLogin(false);
                getSharedApplication().userType = 0;
                CommonActivity.deleteCache("login_user.json");
            }


        }
        // Runs after either branch and also when nobody was logged in, so reminders, friends and
        // counters are always reset.
        this.clearApplicationState();
    }
}
