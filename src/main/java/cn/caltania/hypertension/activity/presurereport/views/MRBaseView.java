/*
 * Draws a blood-pressure chart background: a legend of five colored categories, stepped colored
 * zones, axis labels and the two axis lines. The X axis is labelled 60 to 120 in steps of 10 and
 * titled with the dbp strings, and the Y axis is labelled 90 to 240 in steps of 30. Every size is
 * computed once per instance from the screen size in KApplication, scaled from a 720×1280 layout.
 * The grid bounds startX, startY, stopX and stopY are public, so subclasses can place readings on
 * the same grid. onDraw paints the legend, zones, X labels, Y labels and finally the axis lines,
 * so the lines sit on top of the zones.
 */
package cn.caltania.hypertension.activity.presurereport.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.caltania.hypertension.R;
import cn.caltania.hypertension.base.KApplication;

public class MRBaseView extends View{
	/**
	 * Field initializers run after the View constructor, so getResources() works here, and each
	 * field below is filled in declaration order from the ones above it.
	 */
	final Resources resources = getResources();
	private static final String TAG = "MRBaseView";
	
	private int TAG_COCLOR_ONE=resources.getColor(R.color.k_comon_meature_blood_tag_color_one);//正常
	private int TAG_COCLOR_TWO=resources.getColor(R.color.k_comon_meature_blood_tag_color_two);//低血压
	private int TAG_COCLOR_THREE=resources.getColor(R.color.k_comon_meature_blood_tag_color_three);//1级高血压
	private int TAG_COCLOR_FOUR=resources.getColor(R.color.k_comon_meature_blood_tag_color_four);//2级高血压
	private int TAG_COCLOR_FIVE=resources.getColor(R.color.k_comon_meature_blood_tag_color_five);//3级高血压（偏高就是3级高血压）
	
	private int BACK_LINE=resources.getColor(R.color.k_comon_meature_blood_color_back_gege_line);//线条
	private int KK_LINE_COLOR=resources.getColor(R.color.k_comon_meature_blood_colorwai_line);//外框线条颜色
	private int BLOOD_TEXT_COLOR=resources.getColor(R.color.k_comon_meature_blood_text_color);//字体颜色
	
	private String sdpString = resources.getString(R.string.k_meature_result_h_sdp);
	private String sdp1String =resources.getString(R.string.k_meature_result_h_sdp1);
	private String dbpString = resources.getString(R.string.k_meature_result_l_dbp);
	private String dbp1String = resources.getString(R.string.k_meature_result_l_dbp1);
	private String textOne = resources.getString(R.string.k_meature_result_l_one);
	private String textTwo = resources.getString(R.string.k_meature_result_l_two);
	private String textThree = resources.getString(R.string.k_meature_result_l_three);
	private String textFour = resources.getString(R.string.k_meature_result_l_four);
	private String textFive = resources.getString(R.string.k_meature_result_l_five);
	
	
    /**
     * Each dimension below is a design value on a 720-wide or 1280-tall layout, scaled to this
     * screen: on a 1080-wide screen, 80/720 becomes 120 px.
     */
    private float APPH=KApplication.screen_height;
    private float APPW=KApplication.screen_width;
    
    //灰色框的边框高
    public float MeatureH = 800/1280f*APPH;
    //灰色框的边框宽
    public float MeatureW = APPW;
    //上面第一行文字距离顶部的距离
	private float paddingTop_ONE=44f/720f*APPW;
	//上面第二行颜色块距离顶部的距离
	private float paddingTop_TWO = 35*APPW/720f;
	
	// 颜色标记区（告诉你那个颜色代表什么）距离最左边的距离
	private float paddingTagColorLeft=160f/720f*APPW;	
	//颜色标记区颜色块的半径（其实是个直径）
	public float COLORSIGN=18f/720f*APPW;
	
	  // 坐标区距离边框的左边距离=y轴坐标区直线x左边的距离
	private float paddingLeftGridChart=80f/720f*APPW;
	//颜色标记的文字大小
	private float tagTextSize=30f/720f*APPW;
	//横向y坐标线条间的距离
	private float chartSpaceY=114/1280f*APPH;
	//垂向x坐标线条之间的距离
	private float chartSpaceX=90f/720f*APPW;
	//面板的左边距离
	private float paddingLeft=20f/720f*APPW;
	//面板的左边距离
	private float paddingLeftTWO=46f/720f*APPW;
	//Y坐标距离顶部执行，这里是第6根线的位置
	private float PADDING_TOP_Y=90/1280f*APPH;
	
    // 坐标区的起始点
    public float startX=paddingLeftGridChart;
    /**
     * y grows downward, so startY is the top grid line (label 240) and stopY is the bottom line
     * (label 90).
     */
    public float startY=PADDING_TOP_Y;
    
    // 坐标区的结束点
    public float stopX =startX+chartSpaceX*7;
    /**
     * The grid has seven columns and five rows, so each column is 10 label units and each row is
     * 30, matching the values ondrawX and ondrawY print.
     */
    public float stopY =startY+chartSpaceY*5;
	
	public MRBaseView(Context context) {
		super(context);
	}

	public MRBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int)MeatureW, (int)MeatureH);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		onTextTag(canvas);
		ondrawBackColor(canvas);
		ondrawX(canvas);
		ondrawY(canvas);
		ondrawXY(canvas);
	}
	
	/**
	 * 现在是画背景
	 * 普通为60--90
	 * 低血压bd--60
	 * 1级高血压90--100
	 * 2级高血压100--110
	 * 3级高血压110--240
	 * @param canvas
	 */
	private void ondrawBackColor(Canvas canvas){
		// Five rectangles share the grid's bottom-left corner and are drawn from largest to
		// smallest. Each later one covers part of the earlier ones, so the zones step down toward
		// the origin.
		float paddingLeft = paddingLeftGridChart;
		float paddingTop= PADDING_TOP_Y;
		float chartHeight_Y=chartSpaceY*5f;
		Paint paintpic = new Paint();
		paintpic.reset();
		paintpic.setAntiAlias(true);
		//现在是准备画3级高血压的底色，
		paintpic.setColor(TAG_COCLOR_FIVE);
		// Read against the labels, the outer zone reaches 6 columns (120) to the right and up to 1
		// row below the top (210).
		canvas.drawRect(paddingLeft,paddingTop+chartSpaceY, paddingLeft+chartSpaceX*6,  paddingTop+chartHeight_Y,  paintpic);
		//现在是准备画2级高血压的底色，（+y/30颜色显示问题）
		paintpic.setColor(TAG_COCLOR_FOUR);
		canvas.drawRect(paddingLeft,paddingTop+(chartSpaceY*2)+(chartSpaceY/30), paddingLeft+chartSpaceX*5-(chartSpaceX/10),  paddingTop+chartHeight_Y,  paintpic);
		//现在是准备画1级高血压的底色
		paintpic.setColor(TAG_COCLOR_THREE);
		// The top at 8/3 rows below 240 reads 160, and the right edge at 4 columns reads 100.
		// Insetting by a tenth of a column and a thirtieth of a row leaves a thin strip of the
		// enclosing zone's color along each step.
		canvas.drawRect(paddingLeft,paddingTop+chartSpaceY*8/3+(chartSpaceY/30), paddingLeft+chartSpaceX*4-(chartSpaceX/10),  paddingTop+chartHeight_Y,  paintpic);
		//现在是准备画低血压的底色
		paintpic.setColor(TAG_COCLOR_TWO);
		canvas.drawRect(paddingLeft,paddingTop+chartSpaceY*10/3+(chartSpaceY/30), paddingLeft+chartSpaceX*3-(chartSpaceX/10),  paddingTop+chartHeight_Y,  paintpic);
	    //现在是准备画正常的底色
		paintpic.setColor(TAG_COCLOR_ONE);
		// The innermost zone ends at 2.5 columns (85) and 11/3 rows (130), with no horizontal
		// inset.
		canvas.drawRect(paddingLeft,paddingTop+chartSpaceY*11/3+(chartSpaceY/30), paddingLeft+chartSpaceX*5/2,  paddingTop+chartHeight_Y,  paintpic);
	}
	
	
	/**
	 * 画接线--------现在是画X轴和Y轴相交的那2条线====目的是将横坐标和纵坐标划分出来
	 * 
	 * @param canvas
	 */
	private void ondrawXY(Canvas canvas) {
		
		float paddingLeft = paddingLeftGridChart;
		// Here paddingTop is the bottom grid line, not the top margin.
		float paddingTop = PADDING_TOP_Y + chartSpaceY*5f;
		// The horizontal axis is ten row heights long, so its length follows row spacing and not
		// the column count.
		float chartHeight = chartSpaceY * 10f;
		Paint paintpic = new Paint();
		paintpic.reset();
		paintpic.setAntiAlias(true);
		paintpic.setStrokeWidth(1);
		// 到现在为止，前半部分是画X轴坐标(x-10分度)
		paintpic.setColor(KK_LINE_COLOR);
		// 起始x轴值
		float startx = paddingLeft;
		float starty = paddingTop;
		// 结束x轴值
		float stopx = startx + chartHeight;
		float stopy = starty;
		canvas.drawLine(startx, starty, stopx, stopy, paintpic);

		// 到现在为止，前半部分是画X轴和Y轴坐标交界线
		float XY_KXX_x = paddingLeft;
		float XY_KXX_startx = XY_KXX_x;
		float XY_KXX_starty = PADDING_TOP_Y;
		float XY_KXX_stopx = XY_KXX_startx;
		float XY_KXX_stopy = paddingTop;
		// The vertical axis runs along the grid's left edge from the top line down to the bottom
		// line.
		canvas.drawLine(XY_KXX_startx, XY_KXX_starty, XY_KXX_stopx,
				XY_KXX_stopy, paintpic);

	}

	/**
	 * 画Y轴上的坐标点、首页交界线
	 * 
	 * @param canvas
	 */
	private void ondrawY(Canvas canvas) {
		
		Paint paint = new Paint();
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(1);
		paint.setTextSize(this.tagTextSize);///数字所占单位
		Paint.FontMetrics fm = paint.getFontMetrics();
		float fz = fm.bottom - fm.top;
		// "240" is the widest label, and its width is the reference for shifting narrower labels.
		String fstr = String.valueOf(240);
		int fw = getTextWidth(paint, fstr);
		
		int textSize_offset=240;
		String kText = String.valueOf(textSize_offset);
		float paddingTop = PADDING_TOP_Y;
		float space = chartSpaceY;
		// Six labels run from 240 down to 90, one per row line from the top down; i = 0 (240) is
		// not drawn.
		for (int i = 0; i < 6; i++) {
			int width = getTextWidth(paint, kText);
			paint.setColor(BLOOD_TEXT_COLOR);
			// 第1个刻度不画
			if (i > 0) {
				// Narrower labels such as "90" move right by a third of the "240" width, so they
				// sit nearer the axis.
				if (width < fw) {
					String str = kText;
					int sw = fw/3;
					// A baseline fz/4 below the grid line makes the digits straddle the line.
					canvas.drawText(str, paddingLeft + sw, paddingTop
							+ (fz / 4f), paint);
				}else{
					canvas.drawText(kText, paddingLeft, paddingTop
							+ (fz / 4f), paint);
				}
				paint.setColor(BACK_LINE);		
			}
			
			
			textSize_offset=(textSize_offset-30);
			kText=String.valueOf(textSize_offset);
			paddingTop += space;
			
		}
		
		String strDBP=dbpString+dbp1String;
		paint.setTextSize(this.tagTextSize);
		paint.setColor(BLOOD_TEXT_COLOR);
		float width = paint.measureText(strDBP);
		// After the loop, paddingTop is one row below the bottom line, and the title there is
		// right-aligned to the view's edge.
		canvas.drawText(strDBP, getWidth() - width, paddingTop, paint);
	}

	/**
	 * 画X轴上的坐标点、首页交界线
	 * 
	 * @param canvas
	 */
	private void ondrawX(Canvas canvas) {
		
		Paint paint = new Paint();
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(BLOOD_TEXT_COLOR);
		paint.setStrokeWidth(1);
		paint.setTextSize(this.tagTextSize);
		
		
		// Labels 60 to 120 sit on each column line; i = 0 (60, at the origin) is not drawn.
		int textSize_offset=60;	
		String kText = String.valueOf(textSize_offset);
		float paddingLeft = paddingLeftGridChart;
		float paddingTop = PADDING_TOP_Y + chartSpaceY * 5f;
		float space = chartSpaceX;
		for (int i = 0; i < 7; i++) {
			paint.setColor(BLOOD_TEXT_COLOR);
			int width = getTextWidth(paint, kText);
			if(i!=0&&i!=7){
				// Each label is centered on its column line, with its baseline one text size below
				// the bottom grid line.
				canvas.drawText(kText, paddingLeft - width / 2, paddingTop+ tagTextSize, paint);
			}
			
			paint.setColor(BACK_LINE);
			
			textSize_offset=(textSize_offset+10);
			kText=String.valueOf(textSize_offset);
			paddingLeft += space;
		}

	}

	/**
	 * 画文字和对于得颜色标记。
	 * @param canvas
	 */
	private void onTextTag(Canvas canvas) {
		Paint paintpic = new Paint();
		float padding_Left = this.paddingTagColorLeft;//160
		float startX = padding_Left;
		float stopX = padding_Left+COLORSIGN;
		float width = COLORSIGN;
		
		paintpic.reset();
		paintpic.setAntiAlias(true);
		paintpic.setColor(TAG_COCLOR_ONE);// 画笔颜色
		paintpic.setStrokeWidth(width);
		
		/**文字颜色*/
		paintpic.setColor(BLOOD_TEXT_COLOR);
		paintpic.setTextSize(this.tagTextSize);
		Paint.FontMetrics fm = paintpic.getFontMetrics();
		float fz = fm.bottom - fm.top;
		// 画文字
		canvas.drawText(sdpString, paddingLeftTWO, this.paddingTop_ONE, paintpic);
		// The second title line sits one font height below the first and starts at paddingLeft.
		canvas.drawText(sdp1String, paddingLeft, this.paddingTop_ONE+ fz, paintpic);
		
		/**第二列控制--开始*/
		for (int i = 0; i < 5; i++) {
			/**颜色--设置*/
			paintpic.reset();
			paintpic.setAntiAlias(true);
			paintpic.setColor(color(i));// 画笔颜色
			// Each swatch is a line COLORSIGN long and COLORSIGN thick, so it is a square centered
			// on paddingTop_TWO. On the 720 layout it spans 26 to 44, so its bottom meets the
			// label baseline paddingTop_ONE (44).
			paintpic.setStrokeWidth(width);
			paintpic.setStyle(Paint.Style.FILL_AND_STROKE);
			// 画颜色块
			canvas.drawLine(startX, this.paddingTop_TWO, stopX, this.paddingTop_TWO,
					paintpic);
			/**文字--设置*/
			//矩形占用的宽度(偏移量)
			float offset = width * 6f / 5f;
			paintpic.reset();
			paintpic.setAntiAlias(true);
			paintpic.setColor(TAG_COCLOR_ONE);// 画笔颜色
			paintpic.setStrokeWidth(width);
			paintpic.setColor(BLOOD_TEXT_COLOR);
			paintpic.setTextSize(this.tagTextSize);
			String str = string(i);
			// Each label starts 1.2 swatch widths right of its swatch's start. The next swatch
			// then begins one swatch width after the label's end: the label ends at startX + 1.2w
			// + text width, and the new startX is that plus w.
			int w = getTextWidth(paintpic, str);
			// 画文字
			canvas.drawText(str, startX + offset, this.paddingTop_ONE, paintpic);
			// 下一个矩形开始处
			startX = stopX + w + offset;
			// 下一个矩形结束处
			stopX = startX + width;
		}
		
	}
	/**
	 * Maps legend index 0–4 to the zone colors; any other index returns -1, which as a color int
	 * is opaque white.
	 */
	private int color(int i) {
		int color = -1;// 白色
		if (i == 0) {
			color = TAG_COCLOR_ONE;//正常
		} else if (i == 1) {
			color = TAG_COCLOR_TWO;//低血压
		} else if (i == 2) {
			color =TAG_COCLOR_THREE;//1级高血压
		} else if (i == 3) {
			color =TAG_COCLOR_FOUR;//2级高血压
		} else if (i == 4) {
			color = TAG_COCLOR_FIVE;//3级高血压
		} 
		return color;
	}
	
	/**
	 * Returns the legend label for index 0–4 and null for any other index.
	 */
	private String string(int i) {
		String color =null;
		
		if (i == 0) {
			color = textOne;//正常
		} else if (i == 1) {
			color = textTwo;//低血压
		} else if (i == 2) {
			color =textThree;//1级高血压
		} else if (i == 3) {
			color =textFour;//2级高血压
		} else if (i == 4) {
			color = textFive;//3级高血压
		} 
		return color;
		
	}
	
	/**
	 * Sums each glyph's width rounded up, so the result can exceed measureText: three glyphs of
	 * 10.2 px give 33 instead of 30.6. Null or empty text gives 0.
	 */
	private static int getTextWidth(Paint paint, String str) {
		int iRet = 0;
		if (str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				iRet += (int) Math.ceil(widths[j]);
			}
		}
		return iRet;
	}
	
}
