/*
 * Public-field record of one device: ids, names, serial number, flags and type codes, with dName
 * preset to the same text as V2_3G.
 */
package cn.caltania.hypertension.bean;

public class DeviceInfo {

	public int dId;

	public String dName = "康康随身动态血压计";

	public String dNickname;

	public String dSerialNumber;

	public boolean dIsDefault;
	
	public boolean dIsUpload = false;//判断服务器是否已经上传
	
	public int dOSType = 0;
	public int dTransMode;
	public int dUserId;
	public int dType;

	public static enum DeviceType {
		//如果增加设备修改此处
		V1_BT_STD("康康移动智能血压计(蓝牙2.0)"), V1_BT_BLE("康康移动智能血压计(蓝牙4.0)"), V2_3G("康康随身动态血压计");
		
		
		private String name;
		
		DeviceType(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		/**
		 * Each enum constant is a single shared instance, so setName changes the name every caller
		 * sees.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}
}
