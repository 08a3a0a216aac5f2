/*
 * Contract for a user entry: name, head image string and cached Bitmap, account id and name, user
 * type, and spare int and string slots; as a Parcelable, implementers must also write themselves
 * to a Parcel.
 */
package cn.caltania.hypertension.bean;

import android.graphics.Bitmap;
import android.os.Parcelable;

public interface IComonUserBean extends Parcelable{
	String getName();
	void setName(String name);
	String getHeadImg();
	void setHeadImg(String headImg);
	String getAccountId();
	void setAccountId(String AccountId);
	String geAccountName();
	void setAccountName(String AccountName);
	int getExtraInt();
	void setExtraInt(int extraInt);
	String getComonUserId();
	void setExtraString(String extraString);
	String getExtraString();
	void setComonUserId(String comonUserId);
	Bitmap getHeadImgCache();
	void setHeadImgCache(Bitmap headImgCache);
	int getUserType();
	void setUserType(int UserType);
	
}
