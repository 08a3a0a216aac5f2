/*
 * Represents the signed-in user as a Serializable set of public fields: credentials, tokens,
 * profile figures, bound accounts and guardian details. Instances are built from entered
 * credentials through the constructors and then completed by fillUser from a login response.
 * fillUser reads a top-level token and hasRegister, a nested regInfo object and an optional
 * guardian object. The string constants are key names for some of these fields.
 */
package cn.caltania.hypertension.auth;

import android.text.TextUtils;

import cn.caltania.hypertension.base.KApplication;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 1、 全称[文件名]：LoginUser.java
 * 
 * 2、 功能 ：登录用户信息
 */
public class LoginUser implements Serializable {

	/**
	 * Key names; fillUser reads TOKEN, HASREGISTER, USER_TYPE and OPEN_ID from the response.
	 */
	public static final String ID = "_id";
	public static final String USER_NAME = "user_name";
	public static final String USER_PASSWORD = "user_password";
	public static final String TOKEN = "token";
	public static final String EXPIRES_IN = "expires_in";
	public static final String TOKEN_SECRET = "tokenSecret";
	public static final String ACCESS_TOKEN = "access_token";
	public static final String NICK_NAME = "nickName";
	public static final String USER_TYPE = "userType";
	public static final String OPEN_ID = "openId";
	public static final String HASREGISTER = "hasRegister";
	
	/**普通登录方式登录*/
	public static final int NORMAL_LOGIN = 0;
	/**自动登录方式登录*/
	public static final int AUTO_LOGIN = 1;
	
	public int _id;

	public int weight;
	public int height;
	public double bmi;
	public int sex;
	public int age;
	public String birthday;
	public String nickName;
	/** openid */
	public String openId;
	/** user type */
	public String userType;

	/**
	 * Read from the top-level hasRegister number; it is 0 when the key is absent.
	 */
	public int hasRegister;
	/** 用户名 */
	public String user_name;
	/** 用户密码 */
	public String user_password;
	/**token*/
	public String token;
	/**token的超时时间*/
	public String expires_in;
	/** tokenSecret*/
	public String token_secret;
	/**access_token*/
	public String access_token;
	/** 登录状态 */
	public int login_state;
	/** 登录的上次时间 */
	public Date lastModifiedDate;

	public String strModifiedDate;
	public String real_name;
	public String registerTime;
	public String bindedQQNickName;
	public String bindedMobile;
	public String bindedQQOpenId;

	public String guardianAccount;
	public String guardianName;
	public String headUrl;

	public LoginUser() {
	}

	public LoginUser(String user_name, String user_password, int login_state,
			Date lastModifiedDate) {
		this.user_name = user_name;
		this.user_password = user_password;
		this.login_state = login_state;
		this.lastModifiedDate = lastModifiedDate;
	}

	/**
	 * Stamps lastModifiedDate with the construction time.
	 */
	public LoginUser(String user_name, String user_password, int login_state) {
		this.user_name = user_name;
		this.user_password = user_password;
		this.login_state = login_state;
		this.lastModifiedDate = new Date();
	}

	/**
	 * Token-based constructor: login_state stays 0 and lastModifiedDate stays null.
	 */
	public LoginUser(String user_name, String user_password, String token,
			String tokenSecret) {
		this.user_name = user_name;
		this.user_password = user_password;
		this.token = token;
		this.token_secret = tokenSecret;
	}
	
	/**
	 * 带授权信息的构造方法
	 * 
	 * @param user_name
	 * @param user_password
	 * @param token
	 * @param tokenSecret
	 * @param userType
	 * @param access_token
	 * @param expires_in
	 * @param openid
	 */
	public LoginUser(String user_name, String user_password, String token, String tokenSecret,
			String userType, String access_token, String expires_in,String openid) {
		this.user_name = user_name;
		this.user_password = user_password;
		this.token = token;
		this.token_secret = tokenSecret;
		this.userType = userType;
		this.access_token = access_token;
		this.expires_in = expires_in;
		this.openId = openid;
	}
	
	/**
	 * 返回当前时间的格式化字符串(yyyy-MM-dd HH:mm:ss)
	 */
	public String getModifiedDate() {
		// Formats the current clock time, not lastModifiedDate, in the device's default locale.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return simpleDateFormat.format(new Date());
	}
	
	@Override
	public String toString() {
		// Prints the password and all tokens as ***, while every other field, including binding
		// and guardian data, appears in full.
		return "LoginUser{" +
				"_id=" + _id +
				", user_name='" + user_name + '\'' +
				", user_password='***'" +
				", token='***'" +
				", token_secret='***'" +
				", openId='" + openId + '\'' +
				", expires_in='" + expires_in + '\'' +
				", access_token='***'" +
				", userType='" + userType + '\'' +
				", real_name='" + real_name + '\'' +
				", registerTime='" + registerTime + '\'' +
				", bindedQQNickName='" + bindedQQNickName + '\'' +
				", bindedMobile='" + bindedMobile + '\'' +
				", bindedQQOpenId='" + bindedQQOpenId + '\'' +
				", guardianAccount='" + guardianAccount + '\'' +
				", guardianName='" + guardianName + '\'' +
				", login_state=" + login_state +
				", lastModifiedDate=" + lastModifiedDate +
				", strModifiedDate='" + strModifiedDate + '\'' +
				", hasRegister=" + hasRegister +
				", nickName='" + nickName + '\'' +
				", headUrl='"+headUrl+'\''+
				", birthday='" + birthday + '\'' +
				", age=" + age +
				", sex=" + sex +
				", height=" + height +
				", weight=" + weight +
				", bmi=" + bmi +
				'}';
	}
	
	/**
	 * The opt getters turn missing string keys into empty strings and missing numbers into 0, so
	 * these fields are overwritten even when the response lacks them.
	 */
	public void fillUser(JSONObject json) {
		this.token = json.optString(TOKEN);
		this.hasRegister = json.optInt(HASREGISTER);
		JSONObject regInfo = null;
		try {
			// getJSONObject throws when regInfo is absent or is not an object; the catch leaves
			// regInfo null, so the profile fields below keep their previous values.
			regInfo = json.getJSONObject("regInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (regInfo != null) {
			this._id = regInfo.optInt("myId");
			// optInt plus "" never yields an empty string, so the fallback applies when userType
			// is missing or 0 and takes the app-wide KApplication.userType instead.
			this.userType = regInfo.optInt(USER_TYPE)+"";
			if(TextUtils.isEmpty(this.userType) || "0".equals(this.userType)) this.userType = KApplication.userType+"";
			this.openId = regInfo.optString(OPEN_ID);
			// The account name comes from the mobile field, and both nickName and real_name are
			// filled from real_name.
			this.user_name = regInfo.optString("mobile");
			this.nickName = regInfo.optString("real_name");
			this.user_password = regInfo.optString("userPwd");
			this.birthday = regInfo.optString("birthday");
			this.age = regInfo.optInt("age");
			this.sex = regInfo.optInt("sex");
			this.height = regInfo.optInt("height");
			this.weight = regInfo.optInt("weight");
			// optDouble gives NaN when bmi is missing.
			this.bmi = regInfo.optDouble("bmi");
			this.real_name = regInfo.optString("real_name");
			this.registerTime = regInfo.optString("registerTime");
			this.bindedQQNickName = regInfo.optString("bindedQQ");
			this.bindedMobile = regInfo.optString("bindedMobile");
			this.bindedQQOpenId = regInfo.optString("bindedOpenId");
			this.headUrl = regInfo.optString("headimg");
		}
		// optJSONObject returns null when guardian is absent, and the guardian fields then keep
		// their previous values.
		JSONObject guardian = json.optJSONObject("guardian");
		if (guardian != null) {
			this.guardianAccount = guardian.optString("guardianAccount");
			this.guardianName = guardian.optString("guardianName");
		}
	}
}
