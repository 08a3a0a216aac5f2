package cn.caltania.hypertension.community.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * description 选择图片（拍照/相册）的工具类，讨论区发帖和修改头像共用
 */
public class HeadImageUtil {

	/**
	 * 拍照图片的文件名，存放在外部存储根目录下
	 */
	public static final String IMAGE_FILE_NAME = "head_image.jpg";

	/**
	 * 上传前压缩后的图片文件名，存放在外部存储的comoncare目录下（见ImageTools.saveBefore）
	 */
	public static final String UPLOAD_IMAGE_FILE_NAME = "upload_image.jpg";

	/**
	 * 拍照的请求码
	 */
	private static final int CAMERA_REQUEST_CODE = 10;

	/**
	 * 相册的请求码
	 */
	private static final int IMAGE_REQUEST_CODE = 20;

	private static final String[] ITEMS = new String[] { "拍照", "从相册选择" };

	/**
	 * Shows the choice between the camera and the gallery. The camera writes its picture to
	 * IMAGE_FILE_NAME at the root of external storage and answers request code 10; the gallery
	 * answers request code 20 with the picture's Uri in the result's data.
	 */
	public static void showDialog(final Activity activity, String title) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(ITEMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 拍照
							Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							File picture = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
							// A file:// Uri may not leave the app on API 24+ (FileUriExposedException), so
							// the camera gets a content Uri of the same file, with leave to write it.
							Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", picture);
							intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, output);
							intentFromCapture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
							activity.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
							break;
						case 1:// 从相册选择
							Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
							intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							activity.startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							break;
						default:
							break;
						}
					}
				})
				.show();
	}

	/**
	 * 把图片裁成圆形：取中间的正方形，圆外透明
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(left, top, left + side, top + side);
		Rect dst = new Rect(0, 0, side, side);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
