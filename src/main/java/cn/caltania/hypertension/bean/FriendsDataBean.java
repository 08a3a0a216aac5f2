/*
 * Mutable record of one contact, filled from a server JSON object by buildFriend and passed
 * between components as a Parcel. It implements IComonUserBean by mapping the interface's members
 * onto its own fields: the common id is fid, the account name is userName and the name is
 * nickname. Equality and hash code look only at fid, so two beans with the same fid count as one
 * entry in sets and maps. writeToParcel and CREATOR carry thirteen fields in one order;
 * otherSwitch, the Bitmap and the two extras are left out.
 */
package cn.caltania.hypertension.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.caltania.hypertension.util.JsonUtil;
import cn.caltania.hypertension.util.LoginUtil;

import org.json.JSONObject;

public class FriendsDataBean implements IComonUserBean, Parcelable {

	private String fid;
	private String token;
	private String mobile;
	private String nickname;
	private String validateCode;
	private String accountId;
	/**
	 * 真实姓名
	 */
	private String userName;
	private String headImg;
	private Bitmap headImgCache;
	
	/**
	 * Defaults to 10; buildFriend overwrites it with the JSON userType, which optInt turns into 0
	 * when the key is absent.
	 */
	private int uesrType = 10;
	
	private String createDate;
	
	private int gender;
	
	private int age;
	
	private String birthday;
	
	/**
	 * Starts at 1 and is not parcelled, so a copy made by CREATOR always reads 1 whatever the
	 * source held.
	 */
	private int otherSwitch=1;
	
	private int extraInt;
	
	private String extraString;

	/**
	 * geAccountName and setAccountName read and write userName, the same field that getUserName
	 * and setUserName use.
	 */
	@Override
	public String geAccountName() {
		return userName;
	}

	@Override
	public void setAccountName(String accountName) {
		this.userName = accountName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	

	/**
	 * When userName is null or empty this falls back to mobile, and when mobile is also empty it
	 * falls back to a fixed default label, so the result is never empty.
	 */
	public String getUserName() {
		if(TextUtils.isEmpty(userName))
		{
			return TextUtils.isEmpty(mobile)?"康康用户":mobile;
		}
		return userName;
	}
	

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getUesrType() {
		return uesrType;
	}

	public void setUesrType(int uesrType) {
		this.uesrType = uesrType;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "FriendsDataBean [friendsid=" + fid + ", token=" + token + ", mobile=" + mobile + ", nickname=" + nickname + ", validateCode=" + validateCode + "]";
	}

	/**
	 * Only fid feeds the hash, matching equals; with a null fid the result is 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fid == null) ? 0 : fid.hashCode());
		return result;
	}

	public int getOtherSwitch() {
		return otherSwitch;
	}

	public void setOtherSwitch(int otherSwitch) {
		this.otherSwitch = otherSwitch;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// An exact class comparison rather than instanceof, so an instance of a subclass never
		// equals a FriendsDataBean.
		if (FriendsDataBean.class != obj.getClass()) {
			return false;
		}
		FriendsDataBean other = (FriendsDataBean) obj;
		if (fid == null) {
			if (other.fid != null) {
				return false;
			}
		} else if (!fid.equals(other.fid)) {
			return false;
		}
		return true;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	@Override
	public int getUserType() {
		return uesrType;
	}

	@Override
	public void setUserType(int type) {
		this.uesrType = type;
		
	}
	
	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	@Override
	public String getComonUserId() {
		return getFid();
	}

	@Override
	public void setComonUserId(String id) {
		setFid(id);
	}

	/**
	 * Returns nickname unless it is empty, and otherwise the raw userName, which may be null
	 * because this path skips getUserName's mobile fallback.
	 */
	@Override
	public String getName() {
		if(TextUtils.isEmpty(nickname))
			return userName;
		return nickname;
	}
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	@Override
	public void setName(String name) {
		setNickname(name);
	}


	@Override
	public String getHeadImg() {
		return headImg;
	}

	@Override
	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
	
	@Override
	public Bitmap getHeadImgCache() {
		return headImgCache;
	}

	@Override
	public void setHeadImgCache(Bitmap bm) {
		this.headImgCache = bm;
	}
	
	@Override
	public int getExtraInt() {
		return extraInt;
	}

	@Override
	public String getExtraString() {
		return extraString;
	}
	
	@Override
	public void setExtraInt(int value) {
		extraInt = value;
	}
	
	@Override
	public void setExtraString(String value) {
		extraString = value;
	}
	
	public int getGender() {
		return gender;
	}
	
	public int getAge() {
		return age;
	}
	
	public void setAge(int age) {
		this.age = age;
	}
	
	public void setGender(int gender) {
		this.gender = gender;
	}
	
	public String getBirthday() {
		return birthday;
	}
	
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Order must match createFromParcel field by field, because Parcel reads values back by
	 * position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(fid);
		dest.writeString(token);
		dest.writeString(mobile);
		dest.writeString(nickname);
		dest.writeString(validateCode);
		dest.writeString(accountId);
		dest.writeString(userName);
		dest.writeString(headImg);
		dest.writeInt(uesrType);
		dest.writeString(createDate);
		dest.writeInt(gender);
		dest.writeInt(age);
		dest.writeString(birthday);
	}
	
	public static final Parcelable.Creator<FriendsDataBean> CREATOR = new Parcelable.Creator<FriendsDataBean>() {

		@Override
		public FriendsDataBean createFromParcel(Parcel source) {
			FriendsDataBean user = new FriendsDataBean();
			user.fid = source.readString();
			user.token = source.readString();
			user.mobile = source.readString();
			user.nickname = source.readString();
			user.validateCode = source.readString();
			user.accountId = source.readString();
			user.userName = source.readString();
			user.headImg = source.readString();
			user.uesrType = source.readInt();
			user.createDate = source.readString();
			user.gender = source.readInt();
			user.age = source.readInt();
			user.birthday = source.readString();
			return user;
		}

		@Override
		public FriendsDataBean[] newArray(int size) {
			return new FriendsDataBean[size];
		}
	};


	/**
	 * Builds a bean from one JSON friend entry, reading the keys myId, real_name, mobile,
	 * bindedMobile, headimg, nickname, age, sex, birthday, userType and otherSwitch.
	 */
	public static FriendsDataBean buildFriend(JSONObject jsonfriend)
	{
		FriendsDataBean item = new FriendsDataBean();
		item.setComonUserId(JsonUtil.getString(jsonfriend, "myId"));
		item.setUserName(JsonUtil.getString(jsonfriend, "real_name"));
		String mobile=JsonUtil.getString(jsonfriend, "mobile");//好友手机号；
		String mobileNumber=jsonfriend.optString("bindedMobile");//家属绑定的手机号;
		// The friend's own mobile is used if it passes LoginUtil.isMobile, else the bound mobile
		// if that passes, else an empty string, so mobile is never null after this step.
		if(!TextUtils.isEmpty(mobile)&&LoginUtil.isMobile(mobile)){
			item.setMobile(mobile);
		}else if((!TextUtils.isEmpty(mobileNumber))&&LoginUtil.isMobile(mobileNumber)){
			item.setMobile(mobileNumber);
		}else{
			item.setMobile("");
		}
		item.setHeadImg(JsonUtil.getString(jsonfriend, "headimg"));
		item.setNickname(JsonUtil.getString(jsonfriend, "nickname"));
		// optInt gives 0 and optString gives "" for a missing key, so absent age, sex and birthday
		// become 0, 0 and "".
		item.setAge(jsonfriend.optInt("age"));
		item.setGender(jsonfriend.optInt("sex"));
		item.setBirthday(jsonfriend.optString("birthday"));
		int uesrType = jsonfriend.optInt("userType");
		item.setUesrType(uesrType);
		// getInt throws when the key is missing or not numeric, leaving the default of 1; the
		// stack trace is printed and the build goes on.
		int otherSwitch=1;
		try {
			otherSwitch=jsonfriend.getInt("otherSwitch");
		} catch (Exception e) {
			e.printStackTrace();
		}
		item.setOtherSwitch(otherSwitch);
		return item;
	}
	
}
