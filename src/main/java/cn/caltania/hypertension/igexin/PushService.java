package cn.caltania.hypertension.igexin;

/**
 * 功能：个推推送服务<br>
 * The app's own push service, started by PushManager.initialize (HypertensionHosActivity); all of
 * its work is done by the Getui base class.
 */
public class PushService extends com.igexin.sdk.PushService {
}
