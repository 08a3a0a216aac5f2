/*
 * Carries one saved pressure report: its title, covered date range, generation date and the
 * owner's profile details. getContentValues turns it into a column-to-value map for database
 * writes. writeToParcel and the Parcel constructor let it pass between Android components, and
 * they must write and read the same fields in the same order, or every later field would be read
 * into the wrong slot.
 */
package cn.caltania.hypertension.activity.presurereport.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class PressureReportItem implements Parcelable{
	
	public String reportTitle;//报告标题
	public String reportStartDate;//起始日期
	public String reportEndDate;//结束日期
	public String reportGenerateDate;//生成日期
	public String name;//用户名
	/**
	 * _id, owner_id and hid start at -1 until a stored or fetched value is assigned.
	 */
	public long _id = -1;
	public String user_id;
	public int owner_id = -1;
	public int hid = -1;
	public int isOfflineDelete;
	public int sex; // 性别
	public int age; // 年纪
	public String height; // 身高
	public String weight; // 体重
	public String headImgUrl ; //头像

	public PressureReportItem() {
		super();
	}
	public PressureReportItem(String reportTitle, String reportStartDate,
			String reportEndDate, String reportGenerateDate, String name) {
		super();
		this.reportTitle = reportTitle;
		this.reportStartDate = reportStartDate;
		this.reportEndDate = reportEndDate;
		this.reportGenerateDate = reportGenerateDate;
		this.name = name;
	}
	
	/**
	 * Maps fields to column names for an insert or update; _id and isOfflineDelete are left out,
	 * so this map never writes them.
	 */
	public ContentValues getContentValues(){
		ContentValues ct=new ContentValues();
		ct.put("title", reportTitle);
		ct.put("from_time", reportStartDate);
		ct.put("to_time", reportEndDate);
		ct.put("generate_time", reportGenerateDate);
		ct.put("user_id", user_id);
		ct.put("user_name", name);
		ct.put("owner_id", owner_id);
		ct.put("hid", hid);
		ct.put("sex", sex);
		ct.put("age", age);
		ct.put("height", height);
		ct.put("weight", weight);
		ct.put("headImgUrl", headImgUrl);
		return ct;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	   dest.writeLong(_id);
	   dest.writeString(reportTitle);
	   dest.writeString(reportStartDate);
	   dest.writeString(reportEndDate);
	   dest.writeString(reportGenerateDate);
	   dest.writeString(name);
	   dest.writeString(user_id);
	   dest.writeInt(owner_id);
	   dest.writeInt(hid);
	   dest.writeInt(isOfflineDelete);
	   dest.writeInt(sex);
	   dest.writeInt(age);
	   dest.writeString(height);
	   dest.writeString(weight);
	   dest.writeString(headImgUrl);
	}
	
	
    public PressureReportItem(Parcel in) {
    	_id = in.readLong();
    	reportTitle = in.readString();
    	reportStartDate = in.readString();
    	reportEndDate = in.readString();
    	reportGenerateDate = in.readString();
    	name = in.readString();
    	user_id = in.readString();
    	owner_id = in.readInt();
    	hid = in.readInt();
    	isOfflineDelete = in.readInt();
    	sex  = in.readInt();
    	age  = in.readInt();
    	height = in.readString();
    	weight = in.readString();
    	headImgUrl = in.readString();
    }

    /**
     * Android uses this creator to rebuild single instances and arrays when unparceling.
     */
    public static final Parcelable.Creator<PressureReportItem> CREATOR = new Parcelable.Creator<PressureReportItem>() {
        @Override
        public PressureReportItem createFromParcel(Parcel source) {
            return new PressureReportItem(source);
        }

        @Override
        public PressureReportItem[] newArray(int size) {
            return new PressureReportItem[size];
        }
    };
	
	
}
