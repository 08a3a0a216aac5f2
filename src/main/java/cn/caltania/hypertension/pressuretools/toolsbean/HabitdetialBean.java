/*
 * Carries one habit's check-in data (ids, name, state, monthly, weekly and overall counts, score,
 * day span, owner and an offline-delete mark) through getters and setters. Being Serializable, it
 * can be passed whole through Java serialization. Equality and hashing rest on the public id
 * alone, so two instances with the same id match each other in hash-based collections whatever
 * their other fields hold.
 */
package cn.caltania.hypertension.pressuretools.toolsbean;

import java.io.Serializable;

public class HabitdetialBean implements Serializable {

    /**
     * Three int fields share one declaration; _id, useId and signNumber are reachable only through
     * their accessors, unlike the public id and signName fields.
     */
    private int _id, useId, signNumber;
    public int id;//该表字段的id
    public String signName;
    /**
     * Public, and read by both getSignState and isSignState, which return the same int value.
     */
    public int signState;
    private int signCount;
    private String addTime;
    private boolean flag;//当前是否签到，作为签到/取消签到的标识
    private int isChecked;//当前是否签到,用于还原复选框的状态，1为已签到，0为未签到
    private int currMonthCount;//当月签到/打卡总次数
    private int currWeekCount;//本周签到次数
    private int score;//当月该习惯得分
    private int days;//距自定义起始时间到当前时间的天数
    private int ueserId;//该习惯所属用户的id
    private int isOfflineDelete = 0;//判断是否会离线删除，默认值为0，表示没有删除
    private int myCount;//自定义的，用来展示习惯坚持了多少天

    public int getMyCount() {
        return myCount;
    }

    public void setMyCount(int myCount) {
        this.myCount = myCount;
    }

    public int getCurrWeekCount() {
        return currWeekCount;
    }

    public void setCurrWeekCount(int currWeekCount) {
        this.currWeekCount = currWeekCount;
    }

    public int getSignState() {
        return signState;
    }

    public int get_id() {
        return _id;
    }

    public int getUseId() {
        return useId;
    }

    public void setUseId(int useId) {
        this.useId = useId;
    }

    public int getId() {
        return id;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Returns the same int as getSignState rather than a boolean, so a caller wanting a yes/no
     * test must compare the value itself.
     */
    public int isSignState() {
        return signState;
    }

    public void setSignState(int signState) {
        this.signState = signState;
    }

    public String getSignName() {
        return signName;
    }

    public void setSignName(String signName) {
        this.signName = signName;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSignNumber() {
        return signNumber;
    }

    public void setSignNumber(int signNumber) {
        this.signNumber = signNumber;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCurrMonthCount() {
        return currMonthCount;
    }

    public void setCurrMonthCount(int currMonthCount) {
        this.currMonthCount = currMonthCount;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getUeserId() {
        return ueserId;
    }

    public void setUeserId(int ueserId) {
        this.ueserId = ueserId;
    }

    public int getIsOfflineDelete() {
        return isOfflineDelete;
    }

    public void setIsOfflineDelete(int isOfflineDelete) {
        this.isOfflineDelete = isOfflineDelete;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Hashes id alone, as equals compares only id, so equal beans share a hash bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public String toString() {
        // Lists only id, signName, signNumber, signCount and flag; the counts, score, days and
        // owner id do not appear in log output.
        return "id=" + id + ", signName=" + signName + ",signNumber=" + signNumber
                + ",signCount=" + signCount + ",flag=" + flag;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HabitdetialBean other = (HabitdetialBean) obj;
        if (id != other.id)
            return false;
        return true;
    }
}
