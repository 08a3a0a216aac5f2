/*
 * Holds a contact's name and mobile number in public fields, with the key constants contact_name
 * and contact_mobile naming them.
 */
package cn.caltania.hypertension.auth;

/**  
 *
 * 1、 全称[文件名]：ComonCareContact.java
 * 
 * 2、 功能 ：常用护理联系人值对象
 * 
 */
public class ComonCareContact {
	public static final String USER_NAME = "contact_name";//联系人名字
	public static final String USER_MOBILE = "contact_mobile";//联系人手机号
	
	public String name;
	public String mobile;
	
	public ComonCareContact() {}
	
	public ComonCareContact(String contact_name,String contact_mobile){
		this.name = contact_name;
		this.mobile = contact_mobile;
	}
}
