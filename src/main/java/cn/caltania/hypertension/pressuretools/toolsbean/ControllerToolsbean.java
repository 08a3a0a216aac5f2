/*
 * Holds one controller entry's id, name, problem description, group instance count and used flag
 * as public fields; toString joins them into one key=value line for logs.
 */
package cn.caltania.hypertension.pressuretools.toolsbean;

/**
 * @Title: ControllerToolsbean
 * @Package cn.caltania.hypertension.pressuretools.toolsbean
 * @Description:控制器属性bean
 */
public class ControllerToolsbean {

    public int toolId;//控制器id
    public String toolName;//控制器名称
    public String toolDesc;//控制器问题描述
    public int number;//当前组内的实例数量
    public int isUsed;//0未使用，1已使用

    @Override
    public String toString() {
        return "toolId=" + toolId + ",toolName=" + toolName + ",toolDesc=" + toolDesc +
                ",number=" + number + ",isUsed=" + isUsed;
    }
}
