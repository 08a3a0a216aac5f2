/*
 * Single-reading counterpart of the summary entity, holding one sdp, dbp, pp and pulse value with
 * an index and a time label, stored as given with no derivation or checks.
 */
package cn.caltania.hypertension.healthdata.kline.entity;

/**
 * 血压 (显示) 左下角的数据
 *
 */

public class BPEntityZero {
    private int position;
    private int sdp;
    private int dbp;
    /**
     * pp is stored independently and not computed from sdp and dbp, so the caller keeps the three
     * consistent.
     */
    private int pp;
    private int pulse;
    private String time;

    public BPEntityZero(){}


    /**
     * Arguments follow field order (position, sdp, dbp, pp, pulse, time); the no-argument
     * constructor leaves ints at 0 and time null.
     */
    public BPEntityZero(int position, int sdp, int dbp, int pp, int pulse, String time) {
        this.position = position;
        this.sdp = sdp;
        this.dbp = dbp;
        this.pp = pp;
        this.pulse = pulse;
        this.time = time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSdp() {
        return sdp;
    }

    public void setSdp(int sdp) {
        this.sdp = sdp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getPp() {
        return pp;
    }

    public void setPp(int pp) {
        this.pp = pp;
    }

    public int getPulse() {
        return pulse;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


    @Override
    public String toString() {
        return "BPEntityZero [position=" + position + ", sdp=" + sdp + ", dbp=" + dbp + ", pp=" + pp + ", pulse="
                + pulse + ", time=" + time + "]";
    }


}
