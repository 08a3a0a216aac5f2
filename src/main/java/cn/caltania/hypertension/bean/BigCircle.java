/*
 * Mutable holder pairing a date string with a boolean flag and an int array that starts as six
 * zeros; toString prints the array's contents.
 */
package cn.caltania.hypertension.bean;

import java.util.Arrays;

public class BigCircle {
	private String date;

	private boolean tagChoice = false;

	private int[] BigProgress = new int[6];

	public BigCircle() {
	}

	/**
	 * Keeps the caller's array reference rather than a copy, so later writes to that array show
	 * through getBigProgress.
	 */
	public BigCircle(String date, boolean tagChoice, int[] BigProgress) {
		super();
		this.date = date;
		this.tagChoice = tagChoice;
		this.BigProgress = BigProgress;
	}

	@Override
	public String toString() {
		return "BigCircle [date=" + date + ", tagChoice=" + tagChoice + ", BigProgress=" + Arrays.toString(BigProgress) + "]";
	}

	public int[] getBigProgress() {
		return BigProgress;
	}

	public void setBigProgress(int[] BigProgress) {
		this.BigProgress = BigProgress;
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

}
