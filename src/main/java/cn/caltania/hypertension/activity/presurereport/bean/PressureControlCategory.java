/*
 * Holds a category name and a list of PressureControlItem that is created with the object and
 * never replaced, so items added through getItems stay in this category.
 */
package cn.caltania.hypertension.activity.presurereport.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 控压任务/工具的一个分类，items 为该分类下的条目
 */
public class PressureControlCategory {
	public String category;
	private final List<PressureControlItem> items = new ArrayList<PressureControlItem>();

	public PressureControlCategory() {

	}

	/**
	 * 返回本分类自己的列表，调用者直接向其中添加条目
	 */
	public List<PressureControlItem> getItems() {
		return items;
	}
}
