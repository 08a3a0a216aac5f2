/*
 * Holds one medication reminder plan as shown in a list: local and server ids, plan and medicine
 * names, start date-time, message recipients, repeat days, dosage, daily count and times, remark,
 * server drug id and offline delete/update marks. equals and hashCode are built from the same
 * fields, the local _id plus the user-visible plan fields, so they stay consistent for hash-based
 * collections. _serverId, drugId and the two offline marks are left out of both. The explicit
 * serialVersionUID keeps the serialized form stable when the class changes in ways that would
 * alter a generated one.
 */
package cn.caltania.hypertension.pressuretools.toolsbean;

import java.io.Serializable;

/**
 * @Title: ReminderBean
 * @Package cn.caltania.hypertension.pressuretools.toolsbean
 * @Description:展示在adapter上的每天的计划字段信息
 */
public class ReminderBean implements Serializable {

    private static final long serialVersionUID = -1881202523206372127L;
    private int _id;//数据在本地存储的id
    /**
     * Starts at -1 as the not-yet-assigned value. Because it plays no part in equals or hashCode,
     * setting it later leaves a bean already stored in a HashSet or as a map key findable.
     */
    private int _serverId = -1;//数据服务器的id
    private String reminderName;// 计划名称
    private String medicineName;//用药名称 例如：阿司匹林 XXX胶囊
    private String startTime;//开始当天日期和时间 0000-00-00/00:00
    private int reminder_type;//接受谁的手机短信提醒(0: 不提醒  1：自己  2：紧急联系人 3：自己和紧急联系人
    private String repeat;//重复日期 0000001 代表 星期x周一 星期天1
    private String dosage;//用药剂量  单位：片，粒，包，瓶，袋
    private int times;//用药次数
    private String timearray;//每天用药的具体时间
    private String reminder_remark;//用药规则： 饭前 、饭后
    private int drugId = -1;// 服务器上的drugId，默认值为-1
    private int isOfflineDelete = 0;//显示判断是否需要离线删除，0为默认值，表示不需要删除
    private int isOfflineUpdate = 0;//显示判断是否需要离线修改，0为默认值，表示不需要修改

    public int getDrugId() {
        return drugId;
    }

    public void setDrugId(int drugId) {
        this.drugId = drugId;
    }

    public int getReminder_type() {
        return reminder_type;
    }

    public void setReminder_type(int reminder_type) {
        this.reminder_type = reminder_type;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    /**
     * The getter spells Remark with a capital R and the setter does not; both read and write the
     * same reminder_remark field.
     */
    public String getReminder_Remark() {
        return reminder_remark;
    }

    public void setReminder_remark(String reminder_remark) {
        this.reminder_remark = reminder_remark;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getReminderName() {
        return reminderName;
    }

    public void setReminderName(String reminderName) {
        this.reminderName = reminderName;
    }

    public String getTimearray() {
        return timearray;
    }

    public void setTimearray(String timearray) {
        this.timearray = timearray;
    }

    public int getIsOfflineDelete() {
        return isOfflineDelete;
    }

    public void setIsOfflineDelete(int isOfflineDelete) {
        this.isOfflineDelete = isOfflineDelete;
    }

    public int getIsOfflineUpdate() {
        return isOfflineUpdate;
    }

    public void setIsOfflineUpdate(int isOfflineUpdate) {
        this.isOfflineUpdate = isOfflineUpdate;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_serverId(int _serverId) {
        this._serverId = _serverId;
    }

    public int get_id() {
        return _id;
    }

    public int get_serverId() {
        return _serverId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + _id;
        result = prime * result + ((medicineName == null) ? 0 : medicineName.hashCode());
        result = prime * result + ((reminderName == null) ? 0 : reminderName.hashCode());
        result = prime * result + ((dosage == null) ? 0 : dosage.hashCode());
        result = prime * result + ((startTime == null) ? 0 : startTime.hashCode());
        result = prime * result + ((repeat == null) ? 0 : repeat.hashCode());
        result = prime * result + ((timearray == null) ? 0 : timearray.hashCode());
        result = prime * result + ((reminder_remark == null) ? 0 : reminder_remark.hashCode());
        result = prime * result + times;
        result = prime * result + reminder_type;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReminderBean other = (ReminderBean) obj;
        if (_id != other._id)
            return false;
        if (medicineName == null) {
            if (other.medicineName != null)
                return false;
        } else if (!medicineName.equals(other.medicineName))
            return false;
        if (reminderName == null) {
            if (other.reminderName != null)
                return false;
        } else if (!reminderName.equals(other.reminderName))
            return false;
        if (startTime == null) {
            if (other.startTime != null)
                return false;
        } else if (!startTime.equals(other.startTime))
            return false;
        if (reminder_type != other.reminder_type)
            return false;
        if (repeat == null) {
            if (other.repeat != null)
                return false;
        } else if (!repeat.equals(other.repeat))
            return false;
        if (timearray == null) {
            if (other.timearray != null)
                return false;
        } else if (!timearray.equals(other.timearray))
            return false;
        if (dosage == null) {
            if (other.dosage != null)
                return false;
        } else if (!dosage.equals(other.dosage))
            return false;
        if (times != other.times)
            return false;
        if (reminder_remark == null) {
            if (other.reminder_remark != null)
                return false;
        } else if (!reminder_remark.equals(other.reminder_remark))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints both ids for logging but leaves out drugId and the offline delete and update
        // marks.
        return "reminderName=" + reminderName + ",medicineName=" + medicineName + ",times="
                + times + ",repeat=" + repeat + ",startTime=" + startTime
                + ",reminder_type=" + reminder_type + ",dosage=" + dosage
                + ",timearray=" + timearray + ",reminder_remark=" + reminder_remark
                + ",_serverId=" + _serverId + ",_id=" + _id;
    }
}
