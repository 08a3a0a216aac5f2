/*
 * Wraps an activity's title bar views. getInstance looks up the left return area and image, the
 * right area with its image and button, and the title text once, using the fixed ids from the id
 * getters, and keeps them in fields. One listener is shared by all five clickable views, so the
 * caller's onClick tells the sides apart by passing the clicked view's id to isClickLeft or
 * isClickRight. The right side has three modes, chosen by an int constant: hidden, image or
 * button. The activity's content view must already be set before getInstance runs.
 */
package cn.caltania.hypertension;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 统一管理标题栏的视图
 */
public class HeaderViewTool {
	private View leftLayout;
	private ImageView leftImage;
	
	private View rightLayout;
	private ImageView rightImage;
	private Button rightButton;
	private TextView title;
	
	/**
	 * Values for the rightMode argument of the four-argument getInstance.
	 */
	public static final int RIGHT_MODE_HIDDEN =0;
	public static final int RIGHT_MODE_IMAGE = 1;
	public static final int RIGHT_MODE_BUTTON = 2;
	
	private Activity activity;
	
	private HeaderViewTool(){	
	}
	
	/**
	 * A view absent from the layout leaves its field null. The title, image and button setters
	 * below check for null, but setListener and the mode setters need all the clickable views and
	 * the right area present.
	 */
	public static HeaderViewTool getInstance(Activity a){
		HeaderViewTool tool = new HeaderViewTool();
		tool.activity = a;
		tool.leftLayout = a.findViewById(tool.getLeftLayoutResId());
		tool.leftImage = (ImageView)a.findViewById(tool.getLeftImageResId());
		
		tool.rightImage = (ImageView)a.findViewById(tool.getRightImageResId());
		tool.rightButton = (Button)a.findViewById(tool.getRightButtonResId());
		tool.rightLayout = a.findViewById(tool.getRightLayoutResId());
		
		tool.title = (TextView)a.findViewById(tool.getTitleResId());
		
		return tool;
	}
	
	/**
	 * Sets the title, listener and right mode in one call. For example, rightMode 2 shows the
	 * right area with its button, 1 shows it with its image, and 0 or any other number such as 7
	 * hides the whole right area.
	 */
	public static HeaderViewTool getInstance(Activity a,String titleStr,int rightMode,View.OnClickListener listener){
		HeaderViewTool tool = HeaderViewTool.getInstance(a);
		tool.setHeaderTitle(titleStr);
		tool.setListener(listener);
		if(RIGHT_MODE_BUTTON == rightMode)tool.setRightButtonMode();
		else if (RIGHT_MODE_IMAGE == rightMode) tool.setRightImageMode();
		else tool.setRightHidden();
		return tool;
	}
	
	
	/**
	 * These ids serve both the lookup in getInstance and the click tests in isClickLeft and
	 * isClickRight, so changing one here changes both.
	 */
	public int getLeftLayoutResId(){
		return R.id.k_header_layout_return;
	}
	public int getLeftImageResId(){
		return R.id.k_header_iv_return;
	}
	
	public int getRightImageResId(){
		return R.id.k_header_im_confirm;
	}
	public int getRightLayoutResId(){
		return R.id.k_header_layout_confirm;
	}
	public int getRightButtonResId(){
		return R.id.k_header_btn_confirm;
	}
	public int getTitleResId(){
		return R.id.k_header_tv_title;
	}

	
	public void setListener(View.OnClickListener l){
		leftLayout.setOnClickListener(l);
		leftImage.setOnClickListener(l);
		rightImage.setOnClickListener(l);
		rightButton.setOnClickListener(l);
		rightLayout.setOnClickListener(l);
	}
	
	/**
	 * GONE removes the whole right area from layout, so the image and button vanish whatever their
	 * own visibility.
	 */
	public void setRightHidden(){
		rightLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the area and its image; the button keeps whatever visibility the layout or an earlier
	 * call gave it.
	 */
	public void setRightImageMode(){
		rightLayout.setVisibility(View.VISIBLE);
		this.setRightImageVisibility(View.VISIBLE);
	}
	public void setRightButtonMode(){
		rightLayout.setVisibility(View.VISIBLE);
		this.setRightButtonVisibility(View.VISIBLE);
	}
	public View getLeftLayout() {
		return leftLayout;
	}
	public ImageView getLeftImage() {
		return leftImage;
	}
	public View getRightLayout() {
		return rightLayout;
	}
	public ImageView getRightImage() {
		return rightImage;
	}
	public Button getRightButton() {
		return rightButton;
	}
	public void setRightButtonText(String string) {
		if(rightButton != null)
			rightButton.setText(string);
		
	}
	public void setHeaderTitle(String titleStr) {
		if(title != null)
			title.setText(titleStr);
	}
	
	public void setHeaderTitleVisibility(int visibility) {
		if(title != null)
			title.setVisibility(visibility);
	}
	public void setRightImageVisibility(int visibility) {
		if(rightImage != null)
			rightImage.setVisibility(visibility);
	}
	/**
	 * A resId of 0 or below is ignored and leaves the current image.
	 */
	public void setRightImageBackground(int resId) {
		if(rightImage != null && resId >0)
			rightImage.setImageResource(resId);
	}
	public void setRightButtonVisibility(int visibility) {
		if(rightButton != null)
			rightButton.setVisibility(visibility);
	}
	
	/**
	 * Pass the id of the view that reached the shared listener. For example, a click on the return
	 * image yields its id, which equals getLeftImageResId, so this returns true.
	 */
	public boolean isClickLeft(int id){
		return (id == getLeftLayoutResId() || id == getLeftImageResId());
	}
	
	public boolean isClickRight(int id){
		return (id == getRightButtonResId() 
				|| id == getRightImageResId() 
				|| id == getRightLayoutResId() );
	}
	
}
