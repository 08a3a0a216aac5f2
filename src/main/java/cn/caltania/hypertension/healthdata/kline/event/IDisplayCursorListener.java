package cn.caltania.hypertension.healthdata.kline.event;

/**
 * Receives cursor moves; both positions and the flag come straight from the caller.
 */
public interface IDisplayCursorListener {
    /**
     * 光标移动到某个位置触发这个事件
     * @param position
     * @param position2
     * @param displayPosition
     */
    void onCursorChanged(int position,int position2, boolean displayPosition);
}
