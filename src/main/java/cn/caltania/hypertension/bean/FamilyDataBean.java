/*
 * Holds one family member for the shared user interface, with getComonUserId mapped to fid and
 * getName falling back to familyName. It is passed between screens as a Parcelable, and
 * writeToParcel and CREATOR must handle the same fields in the same order.
 */
package cn.caltania.hypertension.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 家庭成员。equals 与 hashCode 只按 fid（成员 id）比较，
 * 所以 KApplication 的成员列表可以用一个新建的同 fid 对象删除或替换成员。
 */
public class FamilyDataBean implements IComonUserBean, Parcelable {

	/**
	 * 成员 id（服务器返回的 familyId；本人为登录用户 id）
	 */
	private String fid;
	/**
	 * 所属用户 id
	 */
	private String userId;
	/**
	 * 成员姓名
	 */
	private String familyName;
	/**
	 * 显示名，未设置时为 familyName
	 */
	private String name;
	private String headImg;
	/**
	 * Because this cached Bitmap is not parcelled, a bean that went through an Intent has it null
	 * and must load it again from headImg.
	 */
	private Bitmap headImgCache;
	/**
	 * Weight, height and BMI are kept as strings exactly as stored; nothing here parses them or
	 * derives BMI from the other two.
	 */
	private String weight;
	private String height;
	private String bmi;
	/**
	 * 生日 yyyy-MM-dd
	 */
	private String birthday;
	private String createDate;
	/**
	 * Age is stored on its own and is not computed from birthday in this class.
	 */
	private int age;
	/**
	 * 性别：0 女，1 男
	 */
	private int sex;
	/**
	 * 成员只在服务器保存成功后或从服务器同步后才存入本地，默认为已上传（1）
	 */
	private int isUpload = 1;
	private String accountId;
	private String accountName;
	private int userType;
	private int extraInt;
	private String extraString;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	/**
	 * 未设置显示名时返回成员姓名（从数据库读出的成员只有 familyName）
	 */
	@Override
	public String getName() {
		if (TextUtils.isEmpty(name)) {
			return familyName;
		}
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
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
	public void setHeadImgCache(Bitmap headImgCache) {
		this.headImgCache = headImgCache;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getBmi() {
		return bmi;
	}

	public void setBmi(String bmi) {
		this.bmi = bmi;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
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
	 * Returns accountName; the method name is the one declared by the interface it overrides.
	 */
	@Override
	public String geAccountName() {
		return accountName;
	}

	@Override
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	@Override
	public int getExtraInt() {
		return extraInt;
	}

	@Override
	public void setExtraInt(int extraInt) {
		this.extraInt = extraInt;
	}

	@Override
	public String getExtraString() {
		return extraString;
	}

	@Override
	public void setExtraString(String extraString) {
		this.extraString = extraString;
	}

	/**
	 * 成员的通用 id 就是 fid
	 */
	@Override
	public String getComonUserId() {
		return getFid();
	}

	@Override
	public void setComonUserId(String comonUserId) {
		setFid(comonUserId);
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
	public String toString() {
		// Shows the member fields only: the account fields, user type, extras and the cached
		// Bitmap are left out.
		return "FamilyDataBean [fid=" + fid + ", userId=" + userId + ", familyName=" + familyName
				+ ", name=" + name + ", headImg=" + headImg + ", weight=" + weight + ", height="
				+ height + ", bmi=" + bmi + ", birthday=" + birthday + ", createDate=" + createDate
				+ ", age=" + age + ", sex=" + sex + ", isUpload=" + isUpload + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes fid alone, matching equals; a null fid hashes to 31. Changing fid while the bean
		// sits in a hash-based collection makes it impossible to find there.
		result = prime * result + ((fid == null) ? 0 : fid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact classes, so an instance of a subclass never equals a FamilyDataBean.
		if (FamilyDataBean.class != obj.getClass()) {
			return false;
		}
		FamilyDataBean other = (FamilyDataBean) obj;
		// Two beans whose fid is null count as equal.
		if (fid == null) {
			return other.fid == null;
		}
		return fid.equals(other.fid);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * headImgCache 不写入。顺序必须与 createFromParcel 一致。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes ten strings, three ints, two strings, two ints and one string; createFromParcel
		// reads them back in the same sequence.
		dest.writeString(fid);
		dest.writeString(userId);
		dest.writeString(familyName);
		dest.writeString(name);
		dest.writeString(headImg);
		dest.writeString(weight);
		dest.writeString(height);
		dest.writeString(bmi);
		dest.writeString(birthday);
		dest.writeString(createDate);
		dest.writeInt(age);
		dest.writeInt(sex);
		dest.writeInt(isUpload);
		dest.writeString(accountId);
		dest.writeString(accountName);
		dest.writeInt(userType);
		dest.writeInt(extraInt);
		dest.writeString(extraString);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild beans from a Parcel.
	 */
	public static final Parcelable.Creator<FamilyDataBean> CREATOR = new Parcelable.Creator<FamilyDataBean>() {

		@Override
		public FamilyDataBean createFromParcel(Parcel source) {
			// Uses the no-argument constructor, so the default isUpload is overwritten by the
			// value that was parcelled.
			FamilyDataBean bean = new FamilyDataBean();
			bean.fid = source.readString();
			bean.userId = source.readString();
			bean.familyName = source.readString();
			bean.name = source.readString();
			bean.headImg = source.readString();
			bean.weight = source.readString();
			bean.height = source.readString();
			bean.bmi = source.readString();
			bean.birthday = source.readString();
			bean.createDate = source.readString();
			bean.age = source.readInt();
			bean.sex = source.readInt();
			bean.isUpload = source.readInt();
			bean.accountId = source.readString();
			bean.accountName = source.readString();
			bean.userType = source.readInt();
			bean.extraInt = source.readInt();
			bean.extraString = source.readString();
			return bean;
		}

		@Override
		public FamilyDataBean[] newArray(int size) {
			return new FamilyDataBean[size];
		}
	};
}
