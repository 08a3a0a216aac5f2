/*
 * Carries two step counts: viewSteps, which PedometerCircleView reads to size its progress arc,
 * and todaystepsTotal, which that view never reads.
 */
package cn.caltania.hypertension.pcalculate.bean;

public class PedometerCircle {
    private int viewSteps;      //圆环显示的步数
    private int todaystepsTotal;    //总步数

    public int getViewSteps() {
        return viewSteps;
    }

    public void setViewSteps(int viewSteps) {
        this.viewSteps = viewSteps;
    }

    public int getTodaystepsTotal() {
        return todaystepsTotal;
    }

    public void setTodaystepsTotal(int todaystepsTotal) {
        this.todaystepsTotal = todaystepsTotal;
    }
}
