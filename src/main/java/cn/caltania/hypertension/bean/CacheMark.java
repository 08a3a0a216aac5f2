/*
 * Public-field record of a user id and three time strings; toString wraps each string in single
 * quotes.
 */
package cn.caltania.hypertension.bean;

public class CacheMark {

	public int userId;
	public String start_time;
	public String end_time;
	public String cache_time;
	@Override
	public String toString() {
		return "CacheMark{" +
				"userId=" + userId +
				", start_time='" + start_time + '\'' +
				", end_time='" + end_time + '\'' +
				", cache_time='" + cache_time + '\'' +
				'}';
	}
}
