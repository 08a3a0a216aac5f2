/*
 * Holds one distribution channel's id, numeric code, display name, category bitmask and product
 * flag, with text and JSON renderings.
 */
package cn.caltania.hypertension.channel;

import org.json.JSONObject;

public class Channel {

    public Channel() {};
    
    public Channel(String id, int code, int cat, String name, int productId) {
        this.code = code;
        this.id = id;
        this.cat = cat;
        this.name = name;
        this.productId = productId;
    }
    public String id;
    public int code;
    public String name;
    public int cat;
    public int productId;

    /**
     * Fallback channel; not final, since ChannelUtil.getChannel replaces it with each channel it
     * resolves.
     */
    public static Channel default_channel = new Channel("portal", 0, ChannelUtil.CAT_SELF, "官方", ChannelUtil.PDT_COMONCARE);

    @Override
    public String toString() {
        return "Channel{" +
                "id='" + id + '\'' +
                ", code=" + code +
                ", cat=" + cat +
                ", name='" + name + '\'' +
                ", productId=" + productId +
                '}';
    }

    public Channel(JSONObject json) {
        
    }
    
    public String toJson() {
        // Builds the JSON by concatenation, so numbers come out quoted: code 0 becomes "0".
        return "{\"id\":\"" + id + "\",\"code\":\"" + code + "\",\"name\":\"" + name
                + "\",\"cat\":\"" + cat + "\",\"productId\":\"" + productId + "\"}";
    }

}
