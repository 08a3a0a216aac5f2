/*
 * Holds one health-knowledge item as a serializable data object: its id, title, source, image
 * path, publish time, page number, and favourite and read flags, with only getters, setters and a
 * text dump.
 */
package cn.caltania.hypertension.bean;

import java.io.Serializable;

/**
 * 健康知识
 */
public class HealthTipsBean implements Serializable {

	/**
	 * Java serialization checks this fixed version number when reading an instance back, and a
	 * mismatch makes deserialization fail.
	 */
	private static final long serialVersionUID = 1L;

	/** 健康知识ID */
	private int id;

	/** 标题 */
	private String title;

	/** 来源 */
	private String source;

	/**
	 * 图片路径
	 */
	private String headerImage;

	/** 是否收藏 */
	private boolean inMyFav;

	/** 健康知识在第几页 */
	private int pageNo;
	/** 发布时间 */
	private String tipTime;

	/**
	 * Returns the read flag declared below, which is false until setRead is called.
	 */
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	/** 是否阅读 */
	private boolean isRead;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getTipTime() {
		return tipTime;
	}

	public void setTipTime(String tipTime) {
		this.tipTime = tipTime;
	}

	@Override
	public String toString() {
		// Lists all eight fields, and a null string field prints as the text null.
		return "HealthTipsBean [id=" + id + ", pageNo=" + pageNo + ", title="
				+ title + ", source=" + source + ", headerImage=" + headerImage
				+ ", tipTime=" + tipTime + ", inMyFav=" + inMyFav + ", isRead="
				+ isRead + "]";
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public boolean isInMyFav() {
		return inMyFav;
	}

	public void setInMyFav(boolean inMyFav) {
		this.inMyFav = inMyFav;
	}
}
