/*
 * Holds the text fields and type tag of one item as a plain mutable record with public fields. The
 * second constructor also sets itemPackBack, and neither constructor sets id, so id stays 0 until
 * assigned.
 */
package cn.caltania.hypertension.activity.presurereport.bean;

 public class PressureControlItem {
	public String itemKeyword;
	public String itemTitle;
	public String itemDesc;
	public String itemContent;
	public String itemPackBack;
	public PressureControlItemType type;
	public int id;
	public static enum PressureControlItemType {
		Reminder,/*提醒*/
		Habit,/*习惯*/
		ReminderList,
		HabitList,
		Pedometer,/*运动*/
		Read,/*文化阅读*/
		Test,/*"血压监测"*/
		Rate,/*评分*/
		Food,/*健康饮食*/
		News,/*健康新闻*/
		Risk/*心血管风险-更多*/
	}
	public PressureControlItem(){
		
	}
	public PressureControlItem(String itemKeyword, String itemTitle,
			String itemDesc, String itemContent, PressureControlItemType type) {
		super();
		this.itemKeyword = itemKeyword;
		this.itemTitle = itemTitle;
		this.itemDesc = itemDesc;
		this.itemContent = itemContent;
		this.type = type;
	}
	
	public PressureControlItem(String itemKeyword, String itemTitle,
			String itemDesc, String itemContent,String  itemPackBack, PressureControlItemType type) {
		super();
		this.itemKeyword = itemKeyword;
		this.itemTitle = itemTitle;
		this.itemDesc = itemDesc;
		this.itemContent = itemContent;
		this.type = type;
		this.itemPackBack = itemPackBack;
	}
	
	
	@Override
	public String toString() {
		return "itemKeyword="+itemKeyword+",itemTitle="+itemTitle+",itemDesc="+itemDesc+",itemContent="+itemContent+",itemPackBack="+itemPackBack+"type="+type;
	}
	
}
