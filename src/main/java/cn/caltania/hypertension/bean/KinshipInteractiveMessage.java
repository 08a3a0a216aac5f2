/*
 * Public-field holder: id, user id, nickname, content and insert time.
 */
package cn.caltania.hypertension.bean;

/**
 * 家人互动消息
 */
public class KinshipInteractiveMessage {
	
	public int id;
	
	public int userId;
	
	public String nickname;
	
	public String content;
	
	public String insertTime;

}
