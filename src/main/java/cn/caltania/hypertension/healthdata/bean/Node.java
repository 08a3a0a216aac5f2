/*
 * Tree node linking a parent reference and a list of children. It also carries display flags
 * (checked, expanded, checkbox) and per-node data fields such as sbp, dbp, pulse and time. Depth,
 * ancestry and collapse state are computed by walking the parent chain to the root, so they rely
 * on setParent having been called. addNode only adds to the children list and does not set the
 * child's parent, so both directions must be linked separately.
 */
package cn.caltania.hypertension.healthdata.bean;

import java.util.ArrayList;
import java.util.List;

public class Node {

	/**
	 * Null marks a root; every upward walk in this class stops here.
	 */
	private Node parent = null;// 父节点
	/**
	 * Starts empty so addNode and isLeaf work without any setup.
	 */
	private List<Node> childrens = new ArrayList<Node>();// 子节点
	/**
	 * Stays -1 until setIcon is called.
	 */
	private int icon = -1;
	private boolean isChecked = false;
	/**
	 * Nodes start expanded; isExpand and isExplaned read and write this same field.
	 */
	private boolean isExpand = true;
	private boolean hasCheckBox = true;
	private String parentId = null;
	private String curId = null;
	public boolean isShow = false;
	private String oneMonth;
	private int oneTotal;
	private String oneDateInterval;
	private int oneMaxSBP;

	private String twoDate;

	private int threeInditor;

	private int sbpValue;
	private int dbpValue;
	private int pulseValue;

	private String time;
	private String date_time;

	private int hId;

	private int _id;

	private int measureType;


	public int getMeasureType() {
		return measureType;
	}

	public void setMeasureType(int measureType) {
		this.measureType = measureType;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int gethId() {
		return hId;
	}

	public void sethId(int hId) {
		this.hId = hId;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getOneMonth() {
		return oneMonth;
	}

	public void setOneMonth(String oneMonth) {
		this.oneMonth = oneMonth;
	}

	public int getOneTotal() {
		return oneTotal;
	}

	public void setOneTotal(int oneTotal) {
		this.oneTotal = oneTotal;
	}

	public String getOneDateInterval() {
		return oneDateInterval;
	}

	public void setOneDateInterval(String oneDateInterval) {
		this.oneDateInterval = oneDateInterval;
	}

	public int getOneMaxSBP() {
		return oneMaxSBP;
	}

	public void setOneMaxSBP(int oneMaxSBP) {
		this.oneMaxSBP = oneMaxSBP;
	}

	public String getTwoDate() {
		return twoDate;
	}

	public void setTwoDate(String twoDate) {
		this.twoDate = twoDate;
	}

	public int getThreeInditor() {
		return threeInditor;
	}

	public void setThreeInditor(int threeInditor) {
		this.threeInditor = threeInditor;
	}

	public int getSbpValue() {
		return sbpValue;
	}

	public void setSbpValue(int sbpValue) {
		this.sbpValue = sbpValue;
	}

	public int getDbpValue() {
		return dbpValue;
	}

	public void setDbpValue(int dbpValue) {
		this.dbpValue = dbpValue;
	}

	public int getPulseValue() {
		return pulseValue;
	}

	public void setPulseValue(int pulseValue) {
		this.pulseValue = pulseValue;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isHasCheckBox() {
		return hasCheckBox;
	}

	/**
	 * Keeps the given list object itself, not a copy. Passing null makes addNode, clears and
	 * isLeaf throw NullPointerException.
	 */
	public void setChildrens(List<Node> childrens) {
		this.childrens = childrens;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setCurId(String curId) {
		this.curId = curId;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildrens() {
		return childrens;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isExplaned() {
		return isExpand;
	}

	public void setExplaned(boolean isExplaned) {
		this.isExpand = isExplaned;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public void setHasCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * contains uses equals, which Node does not override, so the same instance is added at most
	 * once.
	 */
	public void addNode(Node node) {
		if (!childrens.contains(node))
			childrens.add(node);
	}

	public void removeNode(Node node) {
		if (childrens.contains(node))
			childrens.remove(node);
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..size-1.
	 */
	public void removeNode(int index) {
		this.childrens.remove(index);
	}

	public void clears() {
		this.childrens.clear();
	}

	/**
	 * 判断给定节点是否为祖先节点
	 */
	public boolean isParent(Node parent) {
		// Example: for C under B under A, C.isParent(A) checks B, then B checks A and returns
		// true; C.isParent(C) returns false.
		if (this.parent == null) {
			return false;
		} else if (this.parent.equals(parent)) {
			return true;
		}
		return this.parent.isParent(parent);

	}

	/**
	 * 获取Node的层次
	 */
	public int getLevel() {
		// The root is 0, its child 1 and a grandchild 2, recomputed by recursion on each call.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/**
	 * 判断是否有祖先节点已经折叠
	 */
	public boolean isParentCollapsed() {
		// The node's own expand flag is ignored. With A collapsed, a grandchild under an expanded
		// B still returns true.
		if (parent == null) {
			return false;
		} else if (!parent.isExplaned()) {
			return true;
		}
		return parent.isParentCollapsed();
	}

	/**
	 * 是否为叶子
	 */
	public boolean isLeaf() {
		return childrens.size() < 1;
	}

	public String getCurId() {
		return curId;
	}

	public String getParentId() {
		return parentId;
	}

	@Override
	public String toString() {
		// Children appear only as a count, but the parent is printed through its own toString, so
		// the text nests every ancestor up to the root. hId, _id, date_time and measureType are
		// left out.
		return "Node [parent=" + parent + ", childrens=" + childrens.size()
				+ ", icon=" + icon + ", isChecked=" + isChecked
				+ ", isExpand=" + isExpand + ", hasCheckBox=" + hasCheckBox
				+ ", parentId=" + parentId + ", curId=" + curId + ", isShow="
				+ isShow + ", oneMonth=" + oneMonth + ", oneTotal=" + oneTotal
				+ ", oneDateInterval=" + oneDateInterval + ", oneMaxSBP="
				+ oneMaxSBP + ", twoDate=" + twoDate + ", threeInditor="
				+ threeInditor + ", sbpValue=" + sbpValue + ", dbpValue="
				+ dbpValue + ", pulseValue=" + pulseValue + ", time=" + time
				+ "]";
	}

}
