package cn.caltania.hypertension.pressuretools.toolsbean;

/**
 * 心血管风险评估数据类
 */
public class RiskJudgeBean {
}
