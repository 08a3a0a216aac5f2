/*
 * Holds one pedometer record: its step count, calories, distance, owner, mobile number and time
 * text, plus a local key, a server key and an upload flag. Both keys start at -1 and the flag
 * starts at NOTUPLOAD until a setter changes them. putValue overwrites every field with those of
 * another record, so an object already held elsewhere can be refreshed in place. toString writes
 * all fields into one bracketed string.
 */
package cn.caltania.hypertension.pcalculate.bean;

public class Pedometer {
    /**
     * Stays -1 until set_id is called; hid below follows the same rule for the server key.
     */
    private int _id = -1;        //本地数据库主键
    private int hid = -1;        //服务器数据库主键
    private int user_id;          //用户ID
    private int steps;            //步数
    private int calories;         //热量
    private float kilometers;        //公里
    private String user_name = ""; //用户名字
    /**
     * Meant to hold NOTUPLOAD or UPLOADED, but setIsUpload stores any int without checking it.
     */
    private int isUpload = NOTUPLOAD;    //是否上传（0：未上传，1：上传）
    private String pedometer_time = "";    //时间
    /**
     * Unlike user_name and pedometer_time, which start as empty strings, this starts as null.
     */
    private String mobile;	//手机号码

    public static final int NOTUPLOAD = 0;
    public static final int UPLOADED = 1;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getHid() {
        return hid;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public float getKilometers() {
        return kilometers;
    }

    public void setKilometers(float kilometers) {
        this.kilometers = kilometers;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPedometer_time() {
        return pedometer_time;
    }

    public void setPedometer_time(String pedometer_time) {
        this.pedometer_time = pedometer_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        return "Pedometer [_id=" + _id + ", hid=" + hid + ", user_id="
                + user_id + ", steps=" + steps
                + ", calories=" + calories + ", kilometers="
                + kilometers + ", user_name=" + user_name + ", isUpload="
                + isUpload + ", pedometer_time=" + pedometer_time + ", mobile=" + mobile + "]";
    }

    /**
     * Copies all ten instance fields one by one, so nothing of this object's old state is left.
     * Strings are shared rather than copied. A null argument throws NullPointerException at the
     * first read.
     */
    public void putValue(Pedometer pedometer) {
        this._id = pedometer._id;
        this.hid = pedometer.hid;
        this.isUpload = pedometer.isUpload;
        this.calories = pedometer.calories;
        this.user_id = pedometer.user_id;
        this.steps = pedometer.steps;
        this.user_name = pedometer.user_name;
        this.kilometers = pedometer.kilometers;
        this.pedometer_time = pedometer.pedometer_time;
        this.mobile = pedometer.mobile;
    }

    /**
     * Both static getters just return the matching constant, for callers that prefer a method to
     * the field.
     */
    public static int getNotupload() {
        return NOTUPLOAD;
    }

    public static int getUploaded() {
        return UPLOADED;
    }

}
