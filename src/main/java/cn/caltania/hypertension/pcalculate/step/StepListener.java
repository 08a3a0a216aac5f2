/*
 * Two callbacks that take no arguments and return nothing, so step data must be read elsewhere.
 */
package cn.caltania.hypertension.pcalculate.step;

public interface StepListener {
    void passValue();

    void onStep();
}
