package cn.caltania.hypertension.base;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.util.NetUtils;

/**
 * 全局常量与状态
 */
public class K {

    /**
     * GET_QQ_USERINFO is computed when Constants is first loaded, so KApplication.getSelf() must
     * already return the application by then.
     */
    public static class Constants {
        /**
         * 为 1 时登录页面打开后直接发起 QQ 登录，发起后复位为 0
         */
        public static int login = 0;

        /**
         * 获取 QQ 用户信息的地址（由 server_url 指向的服务提供），后接 access_token、oauth_consumer_key、openid 参数
         */
        public static final String GET_QQ_USERINFO = NetUtils.getServiceUrl(KApplication.getSelf(), R.string.qq_userinfo_url);

        /**
         * 初始数据的加载状态（仅用于日志）
         */
        public static int INIT_DATA_LOAD_STATUS = 0;
    }
}
