/*
 * A plain serializable data holder with an int id, an int page number, four strings and two
 * boolean flags. Each field has a getter and setter that read or write it directly with no checks,
 * so null strings pass through unchanged. toString prints every field in bracketed name=value
 * form.
 */
package cn.caltania.hypertension.newsinfo.bean;

import java.io.Serializable;

public class HealthTipsBean implements Serializable{
	
	/**
	 * A fixed version id lets Java serialization read stored instances after rebuilds, as long as
	 * the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int pageNo;
	private String title;
	private String source;
	private String headerImage;
	private String tipTime;
	private boolean inMyFav;
	private boolean isRead;
	
	
	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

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
