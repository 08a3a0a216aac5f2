/*
 * Serializable song record with id, name, description, URL, image, score, listen count, artist and
 * a download flag, reached only through getters and setters.
 */
package cn.caltania.hypertension.bean;

import java.io.Serializable;

public class MusicBean implements Serializable {

	/**
	 * Fixed so serialized songs stay readable across compatible class changes.
	 */
	private static final long serialVersionUID = 1995021818652656710L;

	private int songId;

	private String songName;

	private String songDes;

	private String songUrl;
	
	private String img;

	/**
	 * A double, so fractional scores are kept.
	 */
	private double score;

	private int listenNumber;

	private String artist; 

	/**
	 * Boxed Integer, so it is null until set; unboxing a null result into an int throws
	 * NullPointerException.
	 */
	private Integer isDownLoad;

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public int getListenNumber() {
		return listenNumber;
	}

	public void setListenNumber(int listenNumber) {
		this.listenNumber = listenNumber;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public Integer getIsDownLoad() {
		return isDownLoad;
	}

	/**
	 * Returns the same value as getIsDownLoad.
	 */
	public Integer isDownLoad() {
		return this.isDownLoad;
	}

	public void setIsDownLoad(Integer isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSongDes() {
		return songDes;
	}

	public void setSongDes(String songDes) {
		this.songDes = songDes;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}

}
