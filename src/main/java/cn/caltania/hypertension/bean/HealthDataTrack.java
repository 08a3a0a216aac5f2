/*
 * Mutable holder of summary figures for one friend id over a span of time: min, max and average of
 * Sbp, Dbp, Pp and pulse, a parallel set of Total figures, start and end time strings, a count,
 * four position ints and two lists of record objects. It computes nothing; callers fill every
 * field through setters and read them back. An int that was never set reads 0, so it cannot be
 * told apart from a real zero, and strings and lists that were never set read null.
 */
package cn.caltania.hypertension.bean;

import java.util.ArrayList;

public class HealthDataTrack {
	private int friendId;
	
	
	/**
	 * normalPos, sdpMaxPos, sdpMinPos and newestPos are plain ints with no bounds check; nothing
	 * here ties them to either list, and toString leaves them out.
	 */
	private int normalPos;

	
	private int sdpMaxPos;
	
	private int sdpMinPos;
	
	private int newestPos;
	
	public int getNormalPos() {
		return normalPos;
	}
	
	
	public void setNormalPos(int normalPos) {
		this.normalPos = normalPos;
	}
	
	
	public int getSdpMaxPos() {
		return sdpMaxPos;
	}
	
	
	public void setSdpMaxPos(int sdpMaxPos) {
		this.sdpMaxPos = sdpMaxPos;
	}
	
	
	public int getSdpMinPos() {
		return sdpMinPos;
	}
	
	
	public void setSdpMinPos(int sdpMinPos) {
		this.sdpMinPos = sdpMinPos;
	}
	
	
	public int getNewestPos() {
		return newestPos;
	}
	
	
	public void setNewestPos(int newestPos) {
		this.newestPos = newestPos;
	}


	public int getFriendId() {
		return friendId;
	}


	public void setFriendId(int friendId) {
		this.friendId = friendId;
	}
	/**
	 * The per-span figures begin here; their Pp and pulse siblings are declared further down,
	 * after the accessors, which Java allows because the order of field declarations does not
	 * limit access from methods.
	 */
	private int minSbp;
	private int maxSbp;
	private int avgSbp;
	private int avgDbp;
	
	public int getMinSbp() {
		return minSbp;
	}


	public void setMinSbp(int minSbp) {
		this.minSbp = minSbp;
	}


	public int getMaxSbp() {
		return maxSbp;
	}


	public void setMaxSbp(int maxSbp) {
		this.maxSbp = maxSbp;
	}


	public int getAvgSbp() {
		return avgSbp;
	}


	public void setAvgSbp(int avgSbp) {
		this.avgSbp = avgSbp;
	}


	public int getAvgDbp() {
		return avgDbp;
	}


	public void setAvgDbp(int avgDbp) {
		this.avgDbp = avgDbp;
	}


	public int getAvgPp() {
		return avgPp;
	}


	public void setAvgPp(int avgPp) {
		this.avgPp = avgPp;
	}


	public int getAvgPulse() {
		return avgPulse;
	}


	public void setAvgPulse(int avgPulse) {
		this.avgPulse = avgPulse;
	}


	public int getMinDbp() {
		return minDbp;
	}


	public void setMinDbp(int minDbp) {
		this.minDbp = minDbp;
	}


	public int getMaxDbp() {
		return maxDbp;
	}


	public void setMaxDbp(int maxDbp) {
		this.maxDbp = maxDbp;
	}


	public int getMinPp() {
		return minPp;
	}


	public void setMinPp(int minPp) {
		this.minPp = minPp;
	}


	public int getMaxPp() {
		return maxPp;
	}


	public void setMaxPp(int maxPp) {
		this.maxPp = maxPp;
	}


	public int getMinPulse() {
		return minPulse;
	}


	public void setMinPulse(int minPulse) {
		this.minPulse = minPulse;
	}


	public int getMaxPulse() {
		return maxPulse;
	}


	public void setMaxPulse(int maxPulse) {
		this.maxPulse = maxPulse;
	}


	/**
	 * Time strings are stored as given, with no parsing or format check, so it is up to the caller
	 * to keep start before end.
	 */
	public String getStartTime() {
		return startTime;
	}


	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}


	public String getEndTime() {
		return endTime;
	}


	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}


	public int getMaxTotalSbp() {
		return maxTotalSbp;
	}


	public void setMaxTotalSbp(int maxTotalSbp) {
		this.maxTotalSbp = maxTotalSbp;
	}


	public int getMaxTotalDbp() {
		return maxTotalDbp;
	}


	public void setMaxTotalDbp(int maxTotalDbp) {
		this.maxTotalDbp = maxTotalDbp;
	}


	public int getMaxTotalPulse() {
		return maxTotalPulse;
	}


	public void setMaxTotalPulse(int maxTotalPulse) {
		this.maxTotalPulse = maxTotalPulse;
	}


	public int getMaxTotalPp() {
		return maxTotalPp;
	}


	public void setMaxTotalPp(int maxTotalPp) {
		this.maxTotalPp = maxTotalPp;
	}


	public int getAvgTotalSbp() {
		return avgTotalSbp;
	}


	public void setAvgTotalSbp(int avgTotalSbp) {
		this.avgTotalSbp = avgTotalSbp;
	}


	public int getAvgTotalDbp() {
		return avgTotalDbp;
	}


	public void setAvgTotalDbp(int avgTotalDbp) {
		this.avgTotalDbp = avgTotalDbp;
	}


	public int getAvgTotalPulse() {
		return avgTotalPulse;
	}


	public void setAvgTotalPulse(int avgTotalPulse) {
		this.avgTotalPulse = avgTotalPulse;
	}


	public int getAvgTotalPp() {
		return avgTotalPp;
	}


	public void setAvgTotalPp(int avgTotalPp) {
		this.avgTotalPp = avgTotalPp;
	}


	public int getMinTotalSdp() {
		return minTotalSdp;
	}


	public void setMinTotalSdp(int minTotalSdp) {
		this.minTotalSdp = minTotalSdp;
	}


	public int getMinTotalDbp() {
		return minTotalDbp;
	}


	public void setMinTotalDbp(int minTotalDbp) {
		this.minTotalDbp = minTotalDbp;
	}


	public int getMinTotalPulse() {
		return minTotalPulse;
	}


	public void setMinTotalPulse(int minTotalPulse) {
		this.minTotalPulse = minTotalPulse;
	}


	public int getMinTotalPp() {
		return minTotalPp;
	}


	public void setMinTotalPp(int minTotalPp) {
		this.minTotalPp = minTotalPp;
	}



	/**
	 * Stored and returned as an opaque string; nothing here parses it.
	 */
	public String getOneDateInterval() {
		return oneDateInterval;
	}


	public void setOneDateInterval(String oneDateInterval) {
		this.oneDateInterval = oneDateInterval;
	}


	public int getHealthDataTatoal() {
		return healthDataTatoal;
	}


	/**
	 * Stored as given; no code here checks it against the size of either list.
	 */
	public void setHealthDataTatoal(int healthDataTatoal) {
		this.healthDataTatoal = healthDataTatoal;
	}


	/**
	 * Returns the held list itself, not a copy, so changes made through it alter this track's
	 * data.
	 */
	public ArrayList<HealthRecordTrack> getHealthRecordTracklist() {
		return healthRecordTracklist;
	}


	/**
	 * Stores the caller's list by reference; a null argument is kept and later returned as null.
	 */
	public void setHealthRecordTracklist(ArrayList<HealthRecordTrack> healthRecordTracklist) {
		this.healthRecordTracklist = healthRecordTracklist;
	}


	public ArrayList<HealthRecord> getHealthRecords() {
		return healthRecords;
	}


	public void setHealthRecords(ArrayList<HealthRecord> healthRecords) {
		this.healthRecords = healthRecords;
	}


	private int avgPp;
	private int avgPulse;
	private int minDbp;
	private int maxDbp;
	private int minPp;
	private int maxPp;
	private int minPulse;
	private int maxPulse;
	private String startTime;
	private String endTime;
	/**
	 * The Total figures are a separate set from the per-span min, max and average above; no code
	 * here derives one set from the other.
	 */
	private int maxTotalSbp;
	private int maxTotalDbp;
	private int maxTotalPulse;
	private int maxTotalPp;
	private int avgTotalSbp;
	private int avgTotalDbp;
	private int avgTotalPulse;
	private int avgTotalPp;
	private int minTotalSdp;
	private int minTotalDbp;
	private int minTotalPulse;
	private int minTotalPp;
	private String oneDateInterval;
	private int healthDataTatoal;
	private ArrayList<HealthRecordTrack> healthRecordTracklist;
	private ArrayList<HealthRecord> healthRecords;
	
	
	

	/**
	 * Prints every statistic, both time strings and both lists, whose elements appear through
	 * their own toString.
	 */
	@Override
	public String toString() {
		return "HealthDataTrack [friendId=" + friendId + ", minSbp=" + minSbp + ", maxSbp=" + maxSbp + ", avgSbp=" + avgSbp + ", avgDbp=" + avgDbp + ", avgPp=" + avgPp + ", avgPulse=" + avgPulse + ", minDbp=" + minDbp + ", maxDbp=" + maxDbp + ", minPp=" + minPp + ", maxPp=" + maxPp + ", minPulse=" + minPulse + ", maxPulse=" + maxPulse + ", startTime=" + startTime + ", endTime=" + endTime + ", maxTotalSbp=" + maxTotalSbp + ", maxTotalDbp=" + maxTotalDbp + ", maxTotalPulse=" + maxTotalPulse + ", maxTotalPp=" + maxTotalPp + ", avgTotalSbp=" + avgTotalSbp + ", avgTotalDbp=" + avgTotalDbp + ", avgTotalPulse=" + avgTotalPulse + ", avgTotalPp=" + avgTotalPp + ", minTotalSdp=" + minTotalSdp + ", minTotalDbp=" + minTotalDbp + ", minTotalPulse=" + minTotalPulse + ", minTotalPp=" + minTotalPp + ", oneDateInterval=" + oneDateInterval + ", healthDataTatoal=" + healthDataTatoal + ", healthRecordTracklist=" + healthRecordTracklist + ", healthRecords=" + healthRecords + "]";
	}



	
	
}
