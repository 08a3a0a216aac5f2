/*
 * Holds one custom permission name as a compile-time string constant.
 */
package cn.caltania.hypertension;

public final class Manifest {
  public final static class permission {
    public final static String hypertension = "getui.permission.GetuiService.cn.kang.hypertension";
  }
}
