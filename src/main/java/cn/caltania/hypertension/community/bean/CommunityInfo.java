/*
 * A serializable, mutable holder for one discussion question as shown in the list screens.
 * CommunityUtil.parseCommunityInfos fills it from one "bbsList" JSON element, sets the page number
 * and tag from its own arguments, and the filled objects are merged into a caller-held list and
 * written through DBManager. Every field is reached only through its getter and setter pair. The
 * recommend, hot and read flags are plain ints rather than booleans. Equality is not overridden,
 * so two instances with the same question id are still different objects to collections.
 */
package cn.caltania.hypertension.community.bean;

import java.io.Serializable;
import java.util.List;

/**
* 讨论区信息
*/
public class CommunityInfo implements Serializable {

	/**
	 * Fixed at 1 so streams written earlier can still be read after compatible field changes; an
	 * incompatible change to the fields needs a new value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键ID
	 */
	private int id;
	
	/**
	 * 用户ID
	 */
	private int userId;

	/**
	 * 问题id
	 */
	private int questionId;
	/**
	 * 问题图片
	 */
	private String headerImage;

	/**
	 * 问题标题
	 */
	private String questionTitle;
	/**
	 * 问题内容
	 */
	private String questionContent;

	/**
	 * 赞数
	 */
	private int agreeCount;

	/**
	 * 评论数
	 */
	private int commentCount;

	/**
	 * 是否读过
	 */
	private int isRead;

	/**
	 * 姓名
	 */
	private String real_name;

	/**
	 * 是否为精选问题
	 */
	private int isRecommend;

	/**
	 * 是否为热门问题
	 */
	private int isHot;

	/**
	 * 查询页码
	 */
	private int pageNum;

	/**
	 * 要更新到的数据库的时间
	 */
	private String freshTime;
	/**
	 * 问题插入数据库的时间
	 */
	private String insertTime;

	/**
	 * 资讯附加信息
	 */
	private String attachAdress;
	
	/**
	 * 资讯当前用户是否评论
	 */
	private String curUserComment;
	
	/**
	 * 评论集合
	 */
	private List<BbsReplyBean> commentList;
	
	/**
	 * 方便分类处理
	 */
	private int tag = 0;

	/**
	 * The question id is what CommunityUtil.getlist compares to detect a repeated head item; the
	 * parser fills this, not the separate id field.
	 */
	public int getQuestionId() {
		return questionId;
	}

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	/**
	 * Not set by the parser, so freshly parsed items keep 0 here.
	 */
	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getCurUserComment() {
		return curUserComment;
	}

	public void setCurUserComment(String curUserComment) {
		this.curUserComment = curUserComment;
	}

	public String getAttachAdress() {
		return attachAdress;
	}

	public void setAttachAdress(String attachAdress) {
		this.attachAdress = attachAdress;
	}

	/**
	 * The list reference is stored as given, so later changes by the caller show through this
	 * object.
	 */
	public void setCommentList(List<BbsReplyBean> commentList) {
		this.commentList = commentList;
	}
	public List<BbsReplyBean> getCommentList() {
		return commentList;
	}

	public String getQuestionContent() {
		return questionContent;
	}

	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}

	/**
	 * Set by the parser to the page number the caller passed, not read from the JSON.
	 */
	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getHeaderImage() {
		return headerImage;
	}

	public void setHeaderImage(String headerImage) {
		this.headerImage = headerImage;
	}

	public String getQuestionTitle() {
		return questionTitle;
	}

	public void setQuestionTitle(String questionTitle) {
		this.questionTitle = questionTitle;
	}

	/**
	 * The underscore name matches the JSON key "real_name" that the parser reads.
	 */
	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	/**
	 * Filled by Integer.parseInt on the JSON string value, so a non-numeric value fails the whole
	 * parse rather than leaving 0.
	 */
	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsHot() {
		return isHot;
	}

	public void setIsHot(int isHot) {
		this.isHot = isHot;
	}

	/**
	 * The parser does not set this, so it stays null unless a caller assigns it.
	 */
	public String getFreshTime() {
		return freshTime;
	}

	public void setFreshTime(String freshTime) {
		this.freshTime = freshTime;
	}

	/**
	 * Kept as the raw server string; CommunityUtil.getInfoTime parses strings only in the form
	 * yyyy-MM-dd HH:mm:ss and returns null for others.
	 */
	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	/**
	 * Defaults to 0 and is overwritten by the parser with the tag argument given for the whole
	 * batch.
	 */
	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		// commentList is printed through its own toString, and null fields appear as "null".
		return "CommunityInfo [id=" + id + ", userId=" + userId + ", questionId=" + questionId + ", headerImage=" + headerImage
				+ ", questionTitle=" + questionTitle + ", questionContent=" + questionContent + ", agreeCount="
				+ agreeCount + ", commentCount=" + commentCount + ", isRead=" + isRead + ", real_name=" + real_name
				+ ", isRecommend=" + isRecommend + ", isHot=" + isHot + ", pageNum=" + pageNum + ", freshTime="
				+ freshTime + ", insertTime=" + insertTime + ", " + "attachAdress=" + attachAdress
				+ ", curUserComment=" + curUserComment + ", commentList=" + commentList
				+ ", tag=" + tag + "]";
	}
}
