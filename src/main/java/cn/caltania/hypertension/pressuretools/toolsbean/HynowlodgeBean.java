/*
 * Holds one hypertension knowledge entry as five strings: main title, subtitle, source, update
 * time and content. Only setters exist, so values go in through them, and the time is kept as an
 * unparsed string.
 */
package cn.caltania.hypertension.pressuretools.toolsbean;

/**
 * 高血压知识
 */
public class HynowlodgeBean {
    /**
     * 主标题
     */
    private String mainTitle;
    /**
     * 副标题
     */
    private String subtitle;
    /**
     * 来源
     */
    private String source;
    /**
     * 更新时间
     */
    private String time;
    /**
     * 内容
     */
    private String content;

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
