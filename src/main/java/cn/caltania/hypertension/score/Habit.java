package cn.caltania.hypertension.score;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups a user's habits: the fixed ones get their own fields and any others go in otherHabits,
 * which starts empty rather than null.
 */
public class Habit {


	public List<HabitBean> otherHabits = new ArrayList<HabitBean>();

	//固定的
	public HabitBean habit_medicine;		//坚持服药
	public HabitBean habit_measure ;		//坚持测量
	public HabitBean habit_sport ;			//多运动
	public HabitBean less_salt ;			//低盐
	public HabitBean anti_fatness ;			//不油腻
	public HabitBean eat_fruit ;			//吃水果
	public HabitBean eat_vegetable ;		//吃蔬菜
	public HabitBean slim ;					//控制体重
	public HabitBean anti_smoking ;			//戒烟
	public HabitBean anti_wine ;			//戒酒
	
	
	
	/**
	 * Built-in habits, each with a numeric id and display name; ids are not in declaration order,
	 * so look them up by id, never by ordinal.
	 */
	public enum SYS_HABIT{
			
		//固定的
		HABIT_MEDICINE(24, "坚持服药"),		//坚持服药
		HABIT_MEASURE(6, "坚持测量"),			//坚持测量
		HABIT_SPORT(10, "多运动"),				//多运动
		LESS_SALT(2, "低盐"),					//低盐
		ANTI_FATNESS(27, "不油腻"),				//不油腻
		EAT_FRUIT(25, "吃水果"),				//吃水果
		EAT_VEGETABLE(26, "吃蔬菜"),			//吃蔬菜
		SLIM(28, "控制BMI"),						//控制体重
		ANTI_SMOKING(8, "戒烟"),				//戒烟
		ANTI_WINE(9, "戒酒"),					//戒酒
		/**
		 * Has no matching HabitBean field in Habit, unlike the other constants.
		 */
		EIGHT_WATER(1, "每天8杯水");					//每天8杯水
		
		private int id;
		private String name;
		
		private SYS_HABIT(int id, String name) {
			this.id = id;
			this.name = name;
		}
		
		public int getId() {
			return id;
		}
		
		public String getName() {
			return name;
		}
	}

}
