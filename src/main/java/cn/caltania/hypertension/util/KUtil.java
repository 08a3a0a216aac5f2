/*
 * Static helpers for an Android app: URL decoding, storage checks, HTTP image download and
 * decoding, bitmap and JSON caching, a blood-pressure grading routine, toasts, store and settings
 * intents, analytics events and touch-area expansion. Images fetched by fetchImage pass through
 * copyStream into memory, are decoded with BitmapFactory, and may be written on a background
 * thread by saveBitmapToCacheAsyn to a file named after the URL's last path segment. Cache reads
 * and writes go through getCacheDataDir or getImageCacheDir. Both fall back to the application's
 * internal cache directory when external storage is not mounted, so in that case image files and
 * JSON cache entries share one folder.
 */
package cn.caltania.hypertension.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.caltania.hypertension.analytics.AnalyticsFactory;
import cn.caltania.hypertension.analytics.KangAnalyticsEventFactory;
import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getCacheJSON(File, String), getJSONFromFile, getCacheJSONArray and the three-argument writeCache
 * are instance methods and need a KUtil object; every other member is static.
 */
public class KUtil {
	
	private static final String TAG = "KUtil";
	
	/**
	 * URL-decodes as UTF-8, so "a%20b+c" becomes "a b c". Null input returns null, and a malformed
	 * escape such as a lone "%" throws inside URLDecoder, is caught, and also yields null.
	 */
	public static String getDecodeString(String encodeStr) {
		String decodeStr = null;
		if (encodeStr == null) {
			return decodeStr;
		}
		try {
			decodeStr = URLDecoder.decode(encodeStr, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decodeStr;
	}
	/**
	 * Only MEDIA_MOUNTED counts as usable; a read-only, removed or shared card returns false,
	 * which sends the cache-directory helpers to internal storage.
	 */
	public static boolean hasSDCard4ReadAndWrite() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return true;
		}
		return false;
	}
	public static String getFileFromURL(String URL) {
		return URL.substring(URL.lastIndexOf('/') + 1);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed here,
	 * so callers own both. Any exception ends the copy quietly with only the bytes written so far.
	 */
	public static void copyStream(InputStream is, OutputStream os) {
		try {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Downloads with a fresh client using the five-second timeouts, then buffers the whole body in
	 * memory before decoding. sampleSize 0 decodes at full size; a value such as 4 sets
	 * inSampleSize so a 2000x1000 image decodes to about 500x250. Returns null on a non-200 status
	 * or on a network or decode failure, and the connection manager is shut down in every case.
	 */
	public static Bitmap fetchImage(String mImgUrl, int sampleSize, boolean canSave2Cache) {

		Bitmap bitmap = null;
		HttpClient client = new DefaultHttpClient(KUtil.getGeneralHttpParams());
		HttpGet mHttpGet = new HttpGet(mImgUrl);
		try {
			HttpResponse mHttpResponse = client.execute(mHttpGet);
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputStream = mHttpResponse.getEntity().getContent();
				ByteArrayOutputStream streambBitmap = new ByteArrayOutputStream();
				KUtil.copyStream(inputStream, streambBitmap);
				ByteArrayInputStream is = new ByteArrayInputStream(streambBitmap.toByteArray());

				if (sampleSize == 0) {
					bitmap = BitmapFactory.decodeStream(is, null, null);
				} else {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.inSampleSize = sampleSize;
					bitmap = BitmapFactory.decodeStream(is, null, op);
				}
				// The cache copy is re-encoded from the decoded, possibly downsampled bitmap
				// rather than the original bytes, and is written on a separate thread so this call
				// does not wait for the disk.
				if (canSave2Cache) {
					KUtil.saveBitmapToCacheAsyn(bitmap, mImgUrl);
				}
			} else {
				KLog.d(TAG, "" + mHttpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		KLog.d(TAG, "bitmap==null?" + (bitmap == null));
		return bitmap;
	}
	/**
	 * Both the connect timeout and the socket read timeout are 5000 ms, so a stalled server fails
	 * the request after about five seconds without data.
	 */
	public static HttpParams getGeneralHttpParams() {
		HttpParams params = new BasicHttpParams();
		int timeoutConnection = 5000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		int timeoutSocket = 5000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		return params;
	}

	/**
	 * Returns at once; the JPEG write happens on a new thread per call. A null bitmap or URL is
	 * logged and ignored. Two URLs with the same last segment write to the same file, and the
	 * content of whichever thread finishes last remains.
	 */
	public static void saveBitmapToCacheAsyn(final Bitmap mBitmap, final String mUrl) {
		if (mBitmap == null || mUrl == null) {
			KLog.d(TAG, "saveBitmapToCacheAsyn bitmap is null");
			return;
		}
		Thread mThread = new Thread() {

			@Override
			public void run() {
				saveStreamToCacheAsyn(mBitmap, mUrl);
			}

		};
		mThread.start();

	}
	/**
	 * Despite the name, both saveStreamToCacheAsyn overloads run on the caller's thread; only
	 * saveBitmapToCacheAsyn moves work off it. This one copies raw bytes unchanged into the
	 * URL-named cache file, overwriting any earlier content.
	 */
	public static void saveStreamToCacheAsyn(ByteArrayInputStream is, String mUrl) {
		try {
			File mCacheFile = KUtil.getImageCacheFile(mUrl);
			if (!mCacheFile.exists()) {
				mCacheFile.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(mCacheFile);
			KUtil.copyStream(is, os);
			os.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * Re-encodes the bitmap as JPEG at quality 75 into the URL-named cache file, truncating any
	 * earlier file of that name. Failures are printed and swallowed.
	 */
	public static void saveStreamToCacheAsyn(Bitmap mBitmap, String mUrl) {
		try {
			File mCacheFile = KUtil.getImageCacheFile(mUrl);
			if (!mCacheFile.exists()) {
				mCacheFile.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(mCacheFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
			os.flush();
			os.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * Saves under an explicit file name in the image cache folder at JPEG quality 75. The absolute
	 * path is taken before writing, so a non-null result does not prove the file was written.
	 */
	public static String saveBitmapToCacheByStream(Bitmap mBitmap, String fileName) {
		String absoluteFile = null;
		try {
			File mCacheFile = new File(KUtil.getImageCacheDir() + File.separator + fileName);
			absoluteFile = mCacheFile.getAbsolutePath();
			if (!mCacheFile.exists()) {
				mCacheFile.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(mCacheFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
			os.flush();
			os.close();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return absoluteFile;
	}
	/**
	 * The cache name is only the last URL segment, so distinct URLs such as ".../a/x.jpg" and
	 * ".../b/x.jpg" map to the same file.
	 */
	public static File getImageCacheFile(String mUrl) {
		String mFile = getFileFromURL(mUrl);
		File mCacheFile = new File(getImageCacheDir() + File.separator + mFile);
		return mCacheFile;
	}

	/**
	 * Creates the external images folder on demand. The mkdirs result is not checked, so the
	 * returned File may not exist. The fallback is the application cache directory obtained
	 * through KApplication.
	 */
	public static File getImageCacheDir() {
		if (hasSDCard4ReadAndWrite()) {
			String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/comoncare/images/";

			File file = new File(mPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		} else {
			return KApplication.getSharedApplication().getCacheDir();
		}
	}
	/**
	 * Draws an opaque rounded rectangle as a mask on a transparent ARGB_8888 bitmap of the same
	 * size, then draws the source with SRC_IN. That mode keeps source pixels only where the mask
	 * is opaque, so corners outside the radius become transparent. The mask color matters only for
	 * its full alpha, and cornerPx 0 yields an unrounded copy.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = cornerPx;
		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent so everything outside the mask stays
		// see-through after SRC_IN.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	/**
	 * Makes the same storage choice as getImageCacheDir but returns the parent folder, where the
	 * JSON cache files named by key are kept.
	 */
	public static File getCacheDataDir() {
		if (hasSDCard4ReadAndWrite()) {
			String mPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/comoncare/";

			File file = new File(mPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			return file;
		} else {
			return KApplication.getSharedApplication().getCacheDir();
		}
	}
	/**
	 * Returns {level, S, score}. Y and K rescale the distance from 120/80: systolic steps of 15
	 * below and 20 above, diastolic steps of 10. Z is the worse of the two and F its floor. N
	 * converts the diastolic reading to a systolic equivalent, and S = max(sis, N). The level is 1
	 * if Z < 0.5, 2 if Z < 1, otherwise F + 2 capped at 5. sis < 90 together with dia < 60
	 * overrides the level to 0.
	 */
	public static int[] getBloodPressEvaluation(int sis, int dia) {
		// Every branch below overwrites all three slots, so these starting values never reach the
		// caller.
		int[] evaluation = { 1, 120, 25 };// {评分等级:0,1,2,3,4,5;正常血压:收缩压；评分}
		double Y;
		if (sis < 120) {
			Y = ((sis - 120) * 1.0) / 15;
		} else {
			Y = ((sis - 120) * 1.0) / 20;
		}
		double K;
		if (dia < 80) {
			K = (dia - 80) * 1.0 / 10;
		} else {
			K = (dia - 80) * 1.0 / 10;
		}

		int N = dia < 80 ? (int) (120 + K * 15) : (int) (120 + K * 20);
		double Z = Y < K ? K : Y;
		System.out.println(Z);
		int F = (int) Math.floor(Z);
		int S = sis < N ? N : sis;

		evaluation[1] = S;

		// Example sis 110, dia 70: Y = -10/15 ≈ -0.67, K = -1.0, N = 120 - 15 = 105, Z ≈ -0.67, F
		// = -1, S = 110. This branch gives {1, 110, 20 + 20*20/40 = 30}; the score rises one point
		// per 2 mmHg of S above 90, with integer division.
		if (F < 0) {
			evaluation[0] = 1;
			evaluation[2] = evaluation[0] * 20 + ((int) (S - 90)) * 20 / 40;
		} else if (Z < 0.5) {
			evaluation[0] = 1;
			evaluation[2] = evaluation[0] * 20 + ((int) (S - 90)) * 20 / 40;
		} else if (Z < 1) {
			evaluation[0] = 2;
			evaluation[2] = evaluation[0] * 20 + ((int) (S - 130)) * 20 / 10;
		} else {
			evaluation[0] = F + 2;
			evaluation[2] = evaluation[1] - 80;
			if (evaluation[2] > 120) {
				evaluation[2] = 120;
			}
			if (evaluation[0] > 5) {
				evaluation[0] = 5;
			}
		}
		// The low-pressure override replaces any earlier result: S becomes min(sis, N) and the
		// score becomes S*20/90. Example sis 85, dia 55: N = (int)(120 - 37.5) = 82, so S = 82 and
		// the score is 1640/90 = 18, giving {0, 82, 18}.
		if (sis < 90 && dia < 60) {
			evaluation[0] = 0;
			if (N <= sis) {
				S = N;
			} else if (N > sis) {
				S = sis;
			}
			evaluation[1] = S;
			evaluation[2] = evaluation[1] * 20 / 90;
		}
		
		
		
		return evaluation;

	}

	/**
	 * Reads to the end of the stream and decodes the bytes with the platform default charset. The
	 * stream is left open, and an empty stream gives "". Because copyStream swallows read errors,
	 * a failing stream yields whatever was read before the failure rather than null.
	 */
	public static String readStringFromInputStream(InputStream mIs) {

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copyStream(mIs, bos);
			return new String(bos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public JSONObject getCacheJSON(File mCacheDir, String cacheKey) throws JSONException {
		File mCacheFile = new File(mCacheDir, cacheKey);
		try {
			if (mCacheFile.exists()) {
				FileInputStream mFIs = new FileInputStream(mCacheFile);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the file named cacheKey from getCacheDataDir and parses it as a JSON object. Returns
	 * null when the file is missing or the text is not valid JSON, including an empty file.
	 */
	public static JSONObject getCacheJSON(String cacheKey) {
		File mCacheFile = new File(getCacheDataDir(), cacheKey);
		try {
			if (mCacheFile.exists()) {
				FileInputStream mFIs = new FileInputStream(mCacheFile);
				return new JSONObject(readStringFromInputStream(mFIs));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Does the same parse as getCacheJSON(String) but for any file; a missing or unparsable file
	 * gives null.
	 */
	public JSONObject getJSONFromFile(File mCacheFile) {
		try {
			if (mCacheFile.exists()) {
				FileInputStream mFIs = new FileInputStream(mCacheFile);
				return new JSONObject(readStringFromInputStream(mFIs));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Parses the keyed cache file as a JSON array and logs its full text first. Returns null for a
	 * missing file or for text that is not an array.
	 */
	public JSONArray getCacheJSONArray(String cacheKey) {
		File mCacheFile = new File(getCacheDataDir(), cacheKey);
		try {
			if (mCacheFile.exists()) {
				FileInputStream mFIs = new FileInputStream(mCacheFile);
				String content = readStringFromInputStream(mFIs);
				KLog.d("123", "cache content=" + content);
				return new JSONArray(content);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Replaces the whole keyed cache file with cacheData encoded in the platform default charset,
	 * creating the file if needed. A null argument throws NullPointerException out of this method,
	 * since only file and I/O exceptions are caught.
	 */
	public static void writeCache(String cacheData, String cacheKey) {
		try {
			File mCacheFile = new File(getCacheDataDir(), cacheKey);
			FileOutputStream mOs = new FileOutputStream(mCacheFile);
			ByteArrayInputStream mIs = new ByteArrayInputStream(cacheData.getBytes());
			KUtil.copyStream(mIs, mOs);
			mOs.close();
			mIs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Deleting an absent key is a no-op, and the result of delete is not checked.
	 */
	public static void deleteCache(String cacheKey) {
		File mCacheFile = new File(getCacheDataDir(), cacheKey);
	        	
		if (mCacheFile.exists()) {
			mCacheFile.delete();
		
		}
		
	}
	
	/**
	 * This instance variant writes into a caller-chosen directory and returns quietly when any
	 * argument is null, unlike the static two-argument writeCache.
	 */
	protected void writeCache(String cacheData, String cacheKey, File cacheDir) {
		if (cacheData == null || cacheKey == null || cacheDir == null) {
			return;
		}
		try {
			File mCacheFile = new File(cacheDir, cacheKey);
			FileOutputStream mOs = new FileOutputStream(mCacheFile);
			ByteArrayInputStream mIs = new ByteArrayInputStream(cacheData.getBytes());
			KUtil.copyStream(mIs, mOs);
			mOs.close();
			mIs.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public static void showToast(Context mContext, String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * stringResourceId must name an existing string resource; Toast.makeText resolves it and
	 * throws if it is not found.
	 */
	public static void showToast(Context mContext, int stringResourceId) {
		Toast.makeText(mContext, stringResourceId, Toast.LENGTH_SHORT).show();
	}
	/**
	 * True for null or "", false for any other string, including whitespace such as " ".
	 */
	public static boolean isEmpty(String mStr) {
		return !(mStr != null && mStr.length() > 0);
	}

	
	/**
	 * Decodes a local file with inSampleSize, so 2 halves each dimension and values of 1 or less
	 * keep full size. Returns null when the file cannot be opened or decoding fails, and the
	 * stream is closed in every case.
	 */
	public static Bitmap getCompressBitmap(String absolutePath, int sampleSize) {

		FileInputStream fis = null;
		try {

			BitmapFactory.Options op = new BitmapFactory.Options();

			fis = new FileInputStream(absolutePath);

			op.inSampleSize = sampleSize;

			Bitmap mBitmap = BitmapFactory.decodeStream(fis, null, op);

			return mBitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			
				if(fis!=null){
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			
		}
		return null;
	}

	/**
	 * The name is "IMG_" plus a local-time yyyyMMdd_HHmmss stamp and ".jpg". Two calls in the same
	 * second return the same name, so a later save under it overwrites the earlier file.
	 */
	public static String getPhotoFileName() {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

		return "IMG_" + dateFormat.format(date) + ".jpg";
	}

	/**
	 * The shorter overloads fill in defaults and funnel into the seven-argument setImage: width
	 * and height 0, and mImgWidth -1, which turns off the aspect-ratio resize.
	 */
	public static void setImage(ImageView ImageView, String url,
			String bodyPart) {
		setImage(ImageView,url,bodyPart,0,0,-1);
	}

	/**
	 * Note the argument order: the fifth parameter here becomes mImgWidth, and imgHeight is passed
	 * as 0.
	 */
	public static void setImage(ImageView ImageView, String url,
			String bodyPart, int imgWidth,int mImgWidth) {
		setImage(ImageView,url,bodyPart,imgWidth,0,mImgWidth);
	}
	
	public static void setImage(ImageView ImageView, String url,
			String bodyPart, int imgWidth) {
		setImage(ImageView,url,bodyPart,imgWidth,0,-1);
	}
	
	public static void setImage(final ImageView mImgView, final String url,
			String bodyPart, int imgWidth,int imgHeight,int mImgWidth) {
		setImage(mImgView, url, bodyPart, imgWidth, imgHeight, mImgWidth, null);
	}

	/**
	 * Ignores null, empty or literal "null" URLs after a log line. Otherwise it builds a
	 * RemoteImageFetcher with the view, URL and requested size, and applies the result in its
	 * callback. mImgWidth acts only as a flag: any positive value makes the view's height follow
	 * the bitmap's aspect ratio from the current layout width.
	 */
	public static void setImage(final ImageView mImgView, final String url,
			String bodyPart, int imgWidth, int imgHeight,final int mImgWidth,final KangCallBack mcallBack) {
		if(url ==null || url.isEmpty()||url.equalsIgnoreCase("null")){
			KLog.d("setImage", "imgUrl="+((url==null)?"null":url));
			return;
		} 
		KLog.d("setImage", url);
		final String mImgUrl = url;
		RemoteImageFetcher imgFecher = new RemoteImageFetcher(mImgView,
				true, url,imgWidth,imgHeight,
				new RemoteImageFetcher.RemoteImageFetcherLinterface() {

					@Override
					public void onFetchedBitmap(final Bitmap bitmap) {

						if (bitmap != null) {
							// Example: a layout width of 300 and a 600x400 bitmap give a height of
							// 300*400/600 = 200.
							if(mImgWidth>0){
								int w = bitmap.getWidth();
								int h = bitmap.getHeight();
								ViewGroup.LayoutParams mLp = mImgView.getLayoutParams();
								mLp.height = mLp.width * h /w; 
								mImgView.setLayoutParams(mLp);
								
							}
							mImgView.setImageBitmap(bitmap);
							mImgView.setScaleType(ImageView.ScaleType.FIT_XY);
							mImgView.invalidate();
							// HTTP images are saved again under a fresh timestamp name, and the
							// view's tag holds that local path. For other URLs the tag holds the
							// original string.
							if(mImgUrl.startsWith("http")){
								String mCachePath = KUtil.saveBitmapToCacheByStream(bitmap, KUtil.getPhotoFileName());
								mImgView.setTag(mCachePath);
							}else{
								mImgView.setTag(mImgUrl);
							}
							// The optional callback runs only after a non-null bitmap has been
							// applied; a null bitmap only logs.
							if(mcallBack!=null){
								mcallBack.runCallBack();
							}

						} else {
							KLog.d("Util", "bitmap is null");
						}

					}

				});
	}
	/**
	 * Writes JPEG at quality 100 on a new thread and returns immediately, replacing any existing
	 * file. Null arguments are ignored, and write errors are printed.
	 */
	public static void writeToFile(final Bitmap bitmap, final File file){
		if(bitmap==null|| file==null){
			return;
		}
		Thread thread = new Thread(){

			@Override
			public void run() {
				try {
					FileOutputStream fios = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fios);
					fios.flush();
					fios.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		
	}

	/**
	 * Opens this app's details page through the market: URI scheme in whichever store handles it.
	 * resolveActivity is checked first, so a device with no store shows a toast instead of
	 * throwing ActivityNotFoundException.
	 */
	public static void startMarket(Context context) {
		Uri uri = Uri
				.parse("market://details?id="
						+ KApplication.getSharedApplication()
								.getApplicationContext().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			showToast(context, "无法找到任何市场应用!");
		}
	}
	/**
	 * Restricting the intent to marketPackageName limits resolution to that one store. If that
	 * store is not installed, a toast is shown and the call falls back to the unrestricted
	 * startMarket(context).
	 */
	public static void startMarket(Context context, String marketPackageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id="
				+ KApplication.getSharedApplication().getApplicationContext()
						.getPackageName()));
		intent.setPackage(marketPackageName);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			showToast(context, "无法找到指定的市场应用!请选择其他市场");
			startMarket(context);
		}
		/*
		 * The market package names can be listed with getAllMarkets(context)
		 * before calling this method.
		 */
	}
	// 获取应用市场
	public static void getAllMarkets(Context context) {
		// Only logs; nothing is returned, so the package names are visible just in the log output.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.APP_MARKET");
		List<ResolveInfo> resolveInfoList = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		int size = resolveInfoList.size();
		for (int i = 0; i < size; i++) {
			KLog.p("packageName : "
					+ resolveInfoList.get(i).activityInfo.packageName);
		}
	}
	/**
	 * Opens a store's main screen rather than a details page. FLAG_ACTIVITY_NEW_TASK lets a
	 * non-activity context, such as the application, start it.
	 */
	public static void openMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_MARKET);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			KUtil.showToast(context, "无法找到市场应用!");
		}
	}
	/** 调用系统默认应用启动指定Uri. */
	public static final void startDefaultApp(Context context, String uriString,
			String toastString) {
		
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the set
		// startActivity can launch for an implicit intent, so a null result means the launch would
		// fail. A non-empty toastString replaces the generic message.
		PackageManager pm = context.getPackageManager();
		
		Intent intent = new Intent("android.intent.action.VIEW");	
		intent.setData(Uri.parse(uriString));
		
		if (pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
			
			KLog.p("没有应用可以执行此操作");
			if (TextUtils.isEmpty(toastString)) {
				KUtil.showToast(context, "没有应用可以执行此操作!");
			} else {
				KUtil.showToast(context, toastString);
			}
			
		} else {
			context.startActivity(intent);
		}
	} 
	
	/** 判断当前是否已经设定了默认应用. */
	public static final boolean hasPreferredApp(Context context, Intent intent) {
		
		PackageManager pm = context.getPackageManager();
		
		// Returns false when nothing handles the intent, and also when the resolver would ask the
		// user to pick.
		ResolveInfo resolveInfo = pm.resolveActivity(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		
		if (resolveInfo != null && resolveInfo.activityInfo != null) {
			
			return !"android".equals(resolveInfo.activityInfo.packageName); // "android"是"选择应用"页面的包名
			
		}
		
		return false;
	    
	} 
	
	/**
	 * Opens the system details page for packageName. startActivity is called without a resolve
	 * check, so a device with no matching settings activity throws ActivityNotFoundException.
	 */
	public static void showInstalledAppDetails(Context context,
			String packageName) {
		
		String SCHEME = "package";
		
		String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
		String APP_PKG_NAME_22 = "pkg";
		String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
		String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		
		if (apiLevel >= 9) { // 2.3(ApiLevel 9)以上，使用SDK提供的接口
			
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.fromParts(SCHEME, packageName, null);
			intent.setData(uri);
			
		} else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
			
			// 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
			final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
					: APP_PKG_NAME_21);
			
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(APP_DETAILS_PACKAGE_NAME,
					APP_DETAILS_CLASS_NAME);
			intent.putExtra(appPkgName, packageName);
			
		}
		
		context.startActivity(intent);
		
	}
	
	/**
	 * Sends the VIEW intent straight to the system resolver activity, so the user is asked to pick
	 * an app even when a default exists. The MIME type is always application/pdf, whatever
	 * uriString is.
	 */
	public static final void startChooseAppDialog(Context context, String uriString) {
		
		Intent intent = new Intent(); 
		
		intent.setAction(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setDataAndType(Uri.parse(uriString), "application/pdf");
		
		intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity")); 
		
		context.startActivity(intent);
		
	}
	
	/**
	 * Returns activities that can VIEW uriString in the given category under MATCH_DEFAULT_ONLY,
	 * trimmed to those that share the first entry's priority and isDefault flag.
	 * queryIntentActivities lists the best matches first, so only the top-ranked group is kept.
	 * The list from PackageManager is filtered in place through its iterator.
	 */
	public static final List<ResolveInfo> getAppList(Context context,
			String uriString, String category) {
		
		PackageManager pm = context.getPackageManager();
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(category);
		intent.setData(Uri.parse(uriString));
		
		final int defaultFlag = PackageManager.MATCH_DEFAULT_ONLY;
		List<ResolveInfo> infos = pm.queryIntentActivities(intent, defaultFlag);
		// Returns the empty list as is if no activity matches.
		if (infos.isEmpty()) {
			return infos;
		}
		ResolveInfo first = infos.get(0);
		
		// 只保留与第一个结果优先级和默认标记相同的应用
		for (Iterator<ResolveInfo> it = infos.iterator(); it.hasNext();) {
			ResolveInfo info = it.next();
			
			if  (   (first.priority != info.priority) 
				 || (first.isDefault != info.isDefault)) {
				
				it.remove();
				
			}
			
		}
		
		return infos;
		
	} 
	/**
	 * Forwards the URL and parameters to NetUtils.postInfo and returns its JSON result unchanged.
	 */
	public static JSONObject saveHealthRecord(String mUrl,
			HashMap<String, String> mHashParam) {

		return NetUtils.postInfo(mUrl,mHashParam,null,null,false);

	}
	
	/**
	 * Uses the application context, so it can be called where no other context is at hand. The
	 * event value comes from KangAnalyticsEventFactory for mType.
	 */
	public static void onNormalEvent(KangAnalyticsEventFactory.NORMAL_EVENT mType){
		AnalyticsFactory.getAnalyser().onEvent(KApplication.getSharedApplication().getApplicationContext(), KangAnalyticsEventFactory.getNomalEvent(mType));
		
	}
	public static void onNormalEvent(Context mContext,KangAnalyticsEventFactory.NORMAL_EVENT mType){
		AnalyticsFactory.getAnalyser().onEvent(mContext, KangAnalyticsEventFactory.getNomalEvent(mType));
		
	}
	
	 /**
	  * Posted to the parent so it runs after the pending layout pass, when getHitRect reports real
	  * bounds; it also enables the view. Each pixel offset pushes one edge outward, e.g. hit rect
	  * (10,10,50,50) with all offsets 20 becomes (-10,-10,70,70). A parent holds one
	  * TouchDelegate, so this replaces any delegate set for another child of that parent. The
	  * parent is cast to View before posting.
	  */
	 public static void expandViewTouchDelegate(final View view, final int top,
	            final int bottom, final int left, final int right) {

	        ((View) view.getParent()).post(new Runnable() {
	            @Override
	            public void run() {
	                Rect bounds = new Rect();
	                view.setEnabled(true);
	                view.getHitRect(bounds);

	                bounds.top -= top;
	                bounds.bottom += bottom;
	                bounds.left -= left;
	                bounds.right += right;

	                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

	                if (View.class.isInstance(view.getParent())) {
	                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
	                }
	            }
	        });
	    }

	    /**
	     * Installs a delegate with an empty rectangle, which matches no touch, undoing
	     * expandViewTouchDelegate. Like that method, it replaces whatever delegate the parent
	     * holds and runs on the parent's message queue.
	     */
	    public static void restoreViewTouchDelegate(final View view) {
	        ((View) view.getParent()).post(new Runnable() {
	            @Override
	            public void run() {
	                Rect bounds = new Rect();
	                bounds.setEmpty();
	                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

	                if (View.class.isInstance(view.getParent())) {
	                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
	                }
	            }
	        });
	    }
	    /**
	     * 60 to 100 inclusive is level 1, above 100 is 2 and below 60 is 0; e.g. 100 gives 1 and
	     * 101 gives 2.
	     */
	    public static int getHeartRateLevel(int heartRate) {
	    	if (heartRate > 100) {
				return 2;
			}else if (heartRate<60) {
				return 0;
			}
	    	return 1;
		}
}
