/*
 * Holds one reply as a plain serializable bean. Every field has a setter, and all fields except
 * agreeCount and reportCount have a getter, so those two counts are read back only through
 * toString.
 */
package cn.caltania.hypertension.community.bean;

import java.io.Serializable;

/**
 * 问题的回复
 */
public class BbsReplyBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 回复ID
	 */
	private int id;
	/**
	 * 回复内容
	 */
	private String comment;
	/**
	 * 回复者的用户ID
	 */
	private int userId;
	/**
	 * 赞数
	 */
	private int agreeCount;
	/**
	 * 举报数
	 */
	private int reportCount;
	/**
	 * 回复者头像
	 */
	private String headerImage;
	/**
	 * 回复时间
	 */
	private String insertTime;
	/**
	 * 回复者姓名
	 */
	private String real_name;

	/**
	 * The no-argument constructor leaves the ints at 0 and the strings null until the setters run.
	 */
	public BbsReplyBean() {

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	public void setReportCount(int reportCount) {
		this.reportCount = reportCount;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	@Override
	public String toString() {
		// Unset strings print as "null" and unset ints print as 0, so a freshly built bean still
		// prints every field.
		return "BbsReplyBean [id=" + id + ", comment=" + comment + ", userId=" + userId
				+ ", agreeCount=" + agreeCount + ", reportCount=" + reportCount + ", headerImage="
				+ headerImage + ", insertTime=" + insertTime + ", real_name=" + real_name + "]";
	}
}
