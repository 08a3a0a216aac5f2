/*
 * Plain data holder for one assessment: the user's age, gender, blood pressure, heart rate,
 * height, weight, cholesterol, smoking and diabetes flags, plus the assessment result, a name text
 * and the query date; every field is public and set directly with no checks.
 */
package cn.caltania.hypertension.score;

public class BaseInfo {

    public int userId;          //用户ID
    public int age;             //年龄
    public int gender;          //性别
    public int systolic;                //收缩压
    public int diastole;                //舒张压
    public double height;               //身高
    public double weight;               //体重
    public double cholesterol;          //胆固醇
    public boolean isSmoke;                  //是否吸烟
    public boolean hasDiabetes;              //是否有糖尿病
    public int heartRate;

    public double result;               //评估结果
    public String textName;

    public String queryDate;        //查询日期

    @Override
    public String toString() {
        // Lists every field except textName, with diastole placed after hasDiabetes rather than
        // next to systolic.
        return "BaseInfo [userId=" + userId + ", age=" + age + ", gender=" + gender + ", systolic=" + systolic + ", height=" + height
                + ", weight=" + weight + ", cholesterol=" + cholesterol + ", isSmoke=" + isSmoke + ", hasDiabetes=" + hasDiabetes + ", diastole="
                + diastole + ", heartRate=" + heartRate + ", result=" + result + ", queryDate=" + queryDate + "]";
    }
}
