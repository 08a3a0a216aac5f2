/*
 * Mutable user record behind IComonUserBean, holding account and user ids, two names, a head image
 * string with its decoded Bitmap, a type code and two free extra values. It moves between
 * components as a Parcel: writeToParcel and CREATOR carry six fields in one fixed order. The
 * Bitmap and the two extra values are not written, so a copy rebuilt by CREATOR has them null or
 * 0.
 */
package cn.caltania.hypertension.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class ComonUserBean implements IComonUserBean {

	private String accountId,
				   accountName,
	               userId,
	               userName,
	               headImg;
	private Bitmap headImgCache;
	
	/**
	 * Starts at -1, so a bean whose type was never set can be told apart from one set to 0.
	 */
	private int userType = -1;
	
	private int extraInt;
	
	private String extraString;

	@Override
	public String toString() {
		// The two extra values are not printed, and the Bitmap shows only through its own default
		// toString.
		return "ComonUserBean [accountId=" + accountId + ", accountName=" + accountName + ", userId=" + userId + ", userName=" + userName + ", headImg=" + headImg + ", headImgCache=" + headImgCache + ", userType=" + userType + "]";
	}

	@Override
	public String geAccountName() {
		return accountName;
	}

	@Override
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public int getUserType() {
		return userType;
	}

	@Override
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	@Override
	public String getAccountId() {
		return accountId;
	}

	@Override
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * Backed by the userId field, which the interface calls the common user id.
	 */
	@Override
	public String getComonUserId() {
		return userId;
	}

	@Override
	public void setComonUserId(String id) {
		this.userId = id;
	}

	@Override
	public String getName() {
		return userName;
	}

	@Override
	public void setName(String name) {
		this.userName = name;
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
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcel values are read back by position, not by name, so this write order must match
	 * createFromParcel exactly; a new field goes at the same place in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(accountId);
		dest.writeString(accountName);
		dest.writeString(userId);
		dest.writeString(userName);
		dest.writeString(headImg);
		dest.writeInt(userType);
	}
	
	public static final Parcelable.Creator<ComonUserBean> CREATOR = new Parcelable.Creator<ComonUserBean>() {

		@Override
		public ComonUserBean createFromParcel(Parcel source) {
			// Starts from the no-argument constructor, so fields not read below keep their
			// defaults.
			ComonUserBean user = new ComonUserBean();
			user.accountId = source.readString();
			user.accountName = source.readString();
			user.userId = source.readString();
			user.userName = source.readString();
			user.headImg = source.readString();
			user.userType = source.readInt();
			return user;
		}

		@Override
		public ComonUserBean[] newArray(int size) {
			return new ComonUserBean[size];
		}
	};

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

}
