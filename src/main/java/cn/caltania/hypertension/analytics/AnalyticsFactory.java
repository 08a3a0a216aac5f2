/*
 * Supplies one shared analyser: getAnalyser returns the UmengAnalyser that Holder creates when
 * that nested class is first loaded.
 */
package cn.caltania.hypertension.analytics;

/**
 * 统计分析工厂
 */

public class AnalyticsFactory {

    private AnalyticsFactory() {

    }

    public static class Holder {
        static IAnalyser analyser = new UmengAnalyser();
    }

    public static class TestHolder {
        static IAnalyser analyser = new DefaultAnalyser();
    }

    public static IAnalyser getAnalyser() {
        return Holder.analyser;
    }

}
