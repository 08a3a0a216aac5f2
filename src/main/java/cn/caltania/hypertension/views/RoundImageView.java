package cn.caltania.hypertension.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：照常画出图片，再只保留视图中间的圆形部分。
 * Everything else (setImageBitmap, setImageResource, scale type, image loaders) is the plain
 * ImageView behaviour, so the view can be used wherever an ImageView is expected.
 */
public class RoundImageView extends ImageView {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		// The picture is drawn into its own layer, then everything outside the circle is cut
		// away with DST_IN, which keeps the edge anti-aliased.
		int saveCount = canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		float cw = w - left - getPaddingRight();
		float ch = h - top - getPaddingBottom();
		float radius = Math.min(cw, ch) / 2f;
		canvas.drawCircle(left + cw / 2f, top + ch / 2f, radius, maskPaint);
		canvas.restoreToCount(saveCount);
	}
}
