/*
 * Plain data holder for one medicine row: a long id, the name, the scientific name, the
 * prescription type and how many times it has been added. Each field is read and written through
 * its own getter and setter.
 */
package cn.caltania.hypertension.pressuretools.toolsbean;

/**
 * 药品信息
 */
public class MedicineInfo {
    /**
     * 药品ID（long：作为列表项 id，并以 long 型 extra 传回提醒页面）
     */
    private long id;
    /**
     * 药品名称
     */
    private String medicineName;
    /**
     * 药品学名
     */
    private String professionalName = "";
    /**
     * 类型："Rx" 处方药，"OTC" 非处方药，"" 未知
     */
    private String type = "";
    /**
     * 添加人次
     */
    private int number;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The name has no initializer, so this returns null until setMedicineName is called.
     */
    public String getMedicineName() {
        return medicineName;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    /**
     * Returns "" rather than null until set, because the field starts empty; setProfessionalName
     * can still store null.
     */
    public String getProfessionalName() {
        return professionalName;
    }

    public void setProfessionalName(String professionalName) {
        this.professionalName = professionalName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
