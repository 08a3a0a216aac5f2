package cn.caltania.hypertension.community.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * description 图片处理工具类：发帖上传前压缩图片
 */
public class ImageTools {

	/**
	 * 上传图片的最大边长（像素）
	 */
	private static final int MAX_SIDE = 800;

	/**
	 * 上传图片的JPEG质量
	 */
	private static final int QUALITY = 75;

	/**
	 * Prepares the upload copy of a chosen picture: decodes it scaled down (the sample size halves
	 * it until the longer side is at most MAX_SIDE) and writes it as JPEG to
	 * UPLOAD_IMAGE_FILE_NAME in the comoncare folder of external storage, which the post then
	 * sends.
	 *
	 * @param path        the picture file (camera); for the gallery only the Uri's path
	 * @param fromGallery true when the picture comes from the gallery and is read through uri
	 * @param uri         the gallery picture, or null for the camera
	 * @return true when the upload copy was written; otherwise no upload copy is left
	 */
	public static boolean saveBefore(Context context, String path, boolean fromGallery, Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(context, path, fromGallery, uri, opts);
			int sampleSize = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > MAX_SIDE) {
				sampleSize *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			Bitmap bitmap = decode(context, path, fromGallery, uri, opts);
			if (bitmap == null) {
				deleteUploadFile();
				return false;
			}
			File dir = new File(Environment.getExternalStorageDirectory() + "/comoncare/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream os = new FileOutputStream(new File(dir, HeadImageUtil.UPLOAD_IMAGE_FILE_NAME));
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
			os.flush();
			os.close();
			if (!written) {
				deleteUploadFile();
			}
			return written;
		} catch (IOException e) {
			e.printStackTrace();
			deleteUploadFile();
			return false;
		}
	}

	private static void deleteUploadFile() {
		new File(Environment.getExternalStorageDirectory() + "/comoncare/", HeadImageUtil.UPLOAD_IMAGE_FILE_NAME).delete();
	}

	private static Bitmap decode(Context context, String path, boolean fromGallery, Uri uri,
			BitmapFactory.Options opts) throws IOException {
		if (!fromGallery) {
			return BitmapFactory.decodeFile(path, opts);
		}
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}
}
