/*
 * Public-field holder pairing a sender and receiver by id, nickname and head image, with insert
 * time and an int result.
 */
package cn.caltania.hypertension.bean;

/**
 * 联系人请求消息
 * 
 */
public class KinshipMessage {
	
	public int id;
	
	public int sendUserId;
	
	public int receiveUserId;

	public String sendNickname;
	
	public String receiveNickname;
	
	public String receiveHeadImg;
	
	public String sendHeadImg;
	
	public String insertTime;
	
	public int result;
}
