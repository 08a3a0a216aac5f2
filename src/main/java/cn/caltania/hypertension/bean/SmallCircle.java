/*
 * Holds a date string, a selection flag and an int array of progress values; toString prints the
 * array contents.
 */
package cn.caltania.hypertension.bean;

import java.util.Arrays;

public class SmallCircle {

	private String date;

	private boolean tagChoice = false;

	/**
	 * Starts as three zeros, but the constructor and setter store the caller's array itself,
	 * uncopied and unchecked for length or null, so later edits to it show through
	 * getSmallProgress.
	 */
	private int SmallProgress[] = new int[3];

	public SmallCircle(String date, boolean tagChoice, int[] smallProgress) {
		super();
		this.date = date;
		this.tagChoice = tagChoice;
		SmallProgress = smallProgress;
	}

	public SmallCircle() {
		super();
	}

	@Override
	public String toString() {
		return "SmallCircle [date=" + date + ", tagChoice=" + tagChoice
				+ ", SmallProgress=" + Arrays.toString(SmallProgress) + "]";
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isTagChoice() {
		return tagChoice;
	}

	public void setTagChoice(boolean tagChoice) {
		this.tagChoice = tagChoice;
	}

	public int[] getSmallProgress() {
		return SmallProgress;
	}

	public void setSmallProgress(int smallProgress[]) {
		SmallProgress = smallProgress;
	}

}
