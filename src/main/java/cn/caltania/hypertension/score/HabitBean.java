/*
 * Habit record of an id and name; amount stays 0 unless set directly.
 */
package cn.caltania.hypertension.score;

public class HabitBean {

	public int id;
	public String name;
	public int amount;
	

	public HabitBean(){
		
	}
	
	
	public HabitBean(int id, String name) {
		this.id = id;
		this.name = name;
	}

}
