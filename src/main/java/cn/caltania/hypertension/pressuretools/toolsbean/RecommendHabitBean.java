/*
 * Public fields for one recommended habit group: id, title, number, icon URL, content, an ids
 * string and subscription state.
 */
package cn.caltania.hypertension.pressuretools.toolsbean;

/**
 * @Title: RecommendHabitBean
 * @Package cn.caltania.hypertension.pressuretools.toolsbean
 * @Description:推荐习惯bean
 */
public class RecommendHabitBean {
    public int groupId;
    public String title;
    public String number;
    public String iconUrl;
    public String content;
    public String ids;
    public boolean isSubscribed;
}
