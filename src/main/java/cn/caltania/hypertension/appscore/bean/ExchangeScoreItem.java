package cn.caltania.hypertension.appscore.bean;

/**
 * 兑换积分商品
 */
public class ExchangeScoreItem {
    /**
     * 兑换商品的ID
     */
    public int id;
    /**
     * 商品的标题
     */
    public String title;
    /**
     * 商品的兑换积分
     */
    public int score;
    /**
     * 单位
     */
    public String unit;
    /**
     * 图片的地址
     */
    public String iconUrl;
    /**
     * 是否已兑换
     */
    public boolean isExchanged;
    /**
     * 商品剩余数量
     */
    public int rest;
    /**
     * 类型
     */
    public int type;
}
