/*
 * Declares one callback method, runCallBack, that returns a boolean result.
 */
package cn.caltania.hypertension.util;

public interface KangCallBack {

    public boolean runCallBack();
}
