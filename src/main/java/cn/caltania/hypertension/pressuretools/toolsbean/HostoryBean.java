/*
 * Describes one locally stored history record for a tool: its insert date and time, its text
 * content, whether it is the tool's first record, its completion state and the owning user id.
 * Plain getters and setters expose each field, and toString prints all of them except userId.
 */
package cn.caltania.hypertension.pressuretools.toolsbean;

/**
 * @Title: HostoryBean
 * @Package cn.caltania.hypertension.pressuretools.toolsbean
 * @Description:历史记录的相应属性
 */
public class HostoryBean {

    private String insterDate;//插入本地数据库的日期
    private String insterTime;//插入本地数据库的时间
    private String containString;//插入的内容
    private int isFirstData;//1为工具的第一条数据，0为工具的非第一条数据
    private int isFinish;//标识工具的完成状态，1为完成，0为未完成
    private int userId;//该数据属于的用户id

    public String getInsterDate() {
        return insterDate;
    }

    public void setInsterDate(String insterDate) {
        this.insterDate = insterDate;
    }

    public String getInsterTime() {
        return insterTime;
    }

    public void setInsterTime(String insterTime) {
        this.insterTime = insterTime;
    }

    public String getContainString() {
        return containString;
    }

    public void setContainString(String containString) {
        this.containString = containString;
    }

    /**
     * Returns the 1/0 int, so callers compare it against 1 rather than testing it as a boolean;
     * the matching setter is named setFirstData.
     */
    public int isFirstData() {
        return isFirstData;
    }

    public void setFirstData(int isFirstData) {
        this.isFirstData = isFirstData;
    }

    public int getIsFinish() {
        return isFinish;
    }

    public void setIsFinish(int isFinish) {
        this.isFinish = isFinish;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "containString=" + containString + ",insterDate=" + insterDate
                + ",insterTime=" + insterTime + ",isFirstData=" + isFirstData
                + ",isFinish=" + isFinish;
    }
}
