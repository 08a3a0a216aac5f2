/*
 * Public-field row linking a user id to one guardian's account and name.
 */
package cn.caltania.hypertension.bean;

/**
 * 	表KinshipSmsReminderFriend：接收短信提醒的好友列表
 */
public class KinshipSmsReminderFriend {
	
	public int id;
	
	public int userId;
	
	public String guardianAccount;
	
	public String guardianName;
	

}
