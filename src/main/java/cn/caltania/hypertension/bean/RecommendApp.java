/*
 * Public-field holder for a recommended app; id starts at -1 until assigned.
 */
package cn.caltania.hypertension.bean;

public class RecommendApp {
	
	public int id = -1;
	
	public String appName;
	
	public String packageName;
	
	public String downloadUrl;
	
	public String size;
	
	public String appDesc;
	
	public String appIconUrl;

}
