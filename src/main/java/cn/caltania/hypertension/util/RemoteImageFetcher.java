/*
 * Loads a bitmap for an ImageView on a background thread, from a disk cache, a local path or the
 * network, and hands the result to an optional listener. Creating an instance starts the task, but
 * only if no other task is already registered for the same view in the shared static map.
 * doInBackground tries the cached or local file first when caching is on, then falls back to
 * KUtil.fetchImage for http URLs or a direct file decode otherwise. onPostExecute rounds corners
 * when asked, calls the listener, and unregisters the view.
 */
package cn.caltania.hypertension.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Proxy;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import cn.caltania.hypertension.base.KApplication;
import cn.caltania.hypertension.base.KLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class RemoteImageFetcher extends AsyncTask<Void, Void, Bitmap>
{
	/**
	 * When true, doInBackground reads the disk copy before going to the network.
	 */
	private boolean useCache = true;
	private ImageView imageView = null;
	private String imageURL = null;
	/**
	 * Zero decodes at full size; for example, 2 makes the decoder return half the width and half
	 * the height.
	 */
	private int inSampleSize = 0;
	private RemoteImageFetcherLinterface listener;
	/**
	 * A positive value makes onPostExecute round the corners by this amount.
	 */
	private int radius = 0;
	/**
	 * Returned by doInBackground when no bitmap can be loaded, so the listener gets it instead of
	 * null.
	 */
	private Bitmap placeholder;
	public Bitmap getPlaceholder() {
		return placeholder;
	}

	public void setPlaceholder(Bitmap placeholder) {
		this.placeholder = placeholder;
	}

	/**
	 * Maps each view to its pending task. An entry is added when a task starts and removed in
	 * onPostExecute; while it exists, new requests for that view are only logged and never run.
	 */
	private static Map<ImageView, AsyncTask<Void, Void, Bitmap>> imageView2Tasks = new HashMap<ImageView, AsyncTask<Void, Void, Bitmap>>();
	
	public RemoteImageFetcher(ImageView imageView, boolean useCache, int radius, String imageURL, int inSampleSize)
	{
		this.imageView = imageView;
		
		this.useCache = useCache;
		this.imageURL = imageURL;
		this.radius = radius;
		this.inSampleSize = inSampleSize;
		
		// local files are read directly, never cached
		if (this.imageURL != null && !this.imageURL.startsWith("http")) {
			this.useCache = false;
		}
		
		// Construction itself starts loading, so a second fetcher for a busy view does nothing.
		if (imageView2Tasks.get(this.imageView) == null) {
			imageView2Tasks.put(imageView, this);
			this.execute();
		} else {
			KLog.d("123", "----------skip image load task------------");
		}
	}
	
	/**
	 * This constructor leaves radius at 0 and skips the non-http check, so useCache stays as
	 * passed even for local paths.
	 */
	public RemoteImageFetcher(ImageView imageView, boolean useCache, String imageURL, int inSampleSize)
	{
		this.imageView = imageView;
		
		this.useCache = useCache;
		this.imageURL = imageURL;
		this.inSampleSize = inSampleSize;
		
		if (imageView2Tasks.get(this.imageView) == null) {
			imageView2Tasks.put(imageView, this);
			this.execute();
		} else {
			KLog.d("123", "----------skip image load task------------");
		}
	}
	
	/**
	 * Same as above, but it also sets the corner radius and the listener that receives the result.
	 */
	public RemoteImageFetcher(ImageView imageView, boolean useCache, String imageURL, int inSampleSize, int radius, RemoteImageFetcherLinterface l)
	{
		this.imageView = imageView;
		
		this.useCache = useCache;
		this.imageURL = imageURL;
		this.inSampleSize = inSampleSize;
		this.radius = radius;
		this.listener = l;
		
		if (imageView2Tasks.get(this.imageView) == null) {
			imageView2Tasks.put(imageView, this);
			this.execute();
		} else {
			KLog.d("123", "----------skip image load task------------");
		}
	}
	
	public static void cancelTaskOfImageView(ImageView iv) {
	}
	
	/**
	 * Returns the text after the last '/', for example "a/b/c.png" gives "c.png". With no slash,
	 * lastIndexOf gives -1 and the whole string is returned.
	 */
	public static String getFileFormURL(String url)
	{
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Delegates with inSampleSize 0, which means a full-size decode.
	 */
	public RemoteImageFetcher(ImageView imageView, boolean useCache, int radius, String imageURL)
	{
		this(imageView,  useCache,  radius, imageURL,  0);
		
		
	}
	
	public static File getImageCacheFile(String url)
	{
		String fileName = KUtil.getFileFromURL(url);
		return new File(getImageCacheDir(url) + File.separator + fileName);
	}
	
	/**
	 * Prefers a folder on external storage when KUtil reports it readable and writable, creating
	 * the folder if needed; otherwise it uses the application's internal cache directory.
	 */
	private static File getImageCacheDir(String url)
	{
		if (KUtil.hasSDCard4ReadAndWrite()) {
			String imageCacheFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/comoncare/images/";

			File imgCacheDir = new File(imageCacheFolder);
			if (!imgCacheDir.exists()) {
				imgCacheDir.mkdirs();
			}
			return imgCacheDir;
		}
		return KApplication.getSharedApplication().getCacheDir();
	}
	
	private Bitmap getImageFromFile(File file)
	{
		Bitmap bitmap = null;
		// Options are built only when downsampling is requested.
		if (inSampleSize == 0) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), null);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		}
		return bitmap;
	}
	
	private void saveBitmapToCache(ByteArrayInputStream bais, String url)
	{
		try {
			File outputFile = getImageCacheFile(url);
			// An existing file is truncated and rewritten by the FileOutputStream.
			if (!outputFile.exists()) {
				outputFile.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(outputFile);
			KUtil.copyStream(bais, fos);
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("resource")
	private Bitmap fetchImage(String url)
	{
	    URL u;
	    HttpURLConnection conn = null;
	    // Makes up to three attempts, stopping as soon as one decodes a bitmap.
	    int t = 3;
	    Bitmap result = null;
	    
	    while(t-- > 0 && result == null) {
	    
		    try
		    {
		        u = new URL(url);
		        
		        // When the system reports a default proxy host, the connection goes through it as
		        // an HTTP proxy on the reported port.
		        String proxyHost = android.net.Proxy.getDefaultHost();
		        if (proxyHost != null) {		        	
			        int port = android.net.Proxy.getDefaultPort();
			        InetSocketAddress sa = new InetSocketAddress(proxyHost, port);
			    	java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);
			        conn = (HttpURLConnection) u.openConnection(p);
		        } else {
		        	conn = (HttpURLConnection)u.openConnection();
		        }
		        
		        InputStream in = conn.getInputStream();
	
		        // Buffers the whole response in memory so the same bytes can be written to the
		        // cache and decoded.
		        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		        KUtil.copyStream(in, baos);
		        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	
		        if (useCache) {		  
		        	saveBitmapToCache(bais, imageURL);
		        }

		        if (inSampleSize == 0) {
		        	result = BitmapFactory.decodeStream(bais, null, null);
		        } else {
		        	BitmapFactory.Options options = new BitmapFactory.Options();
		        	options.inSampleSize = inSampleSize;
		        	result = BitmapFactory.decodeStream(bais, null, options);
		        }
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		    finally
		    {
		        // Disconnecting in finally closes each attempt's connection, including failed
		        // ones, before the next retry.
		        if (conn != null) {
		            conn.disconnect();
		            conn = null;
		        }
		    }
	    }
	    return result;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Bitmap bitmap = null;
		
		/**
		 * try get image from cache
		 */
		if (this.imageURL != null)
		{
			if (this.useCache) {				
				// http URLs are looked up in the cache directory; any other string is treated as a
				// local file path.
				bitmap = imageURL.startsWith("http") ? getImageFromFile(getImageCacheFile(this.imageURL)) : getImageFromFile(new File(imageURL));
				KLog.d("RemoteImageFetcher", "cache_imageURL=" + this.imageURL);
			}

			/**
			 * if not exists in cache, then fetch image from url
			 */
			if (bitmap == null)
			{
				KLog.d("RemoteImageFetcher_fetchImage", "imageURL=" + this.imageURL);
				if (imageURL.startsWith("http")) {
					KLog.d("RemoteImageFetcher_fetchImage", "fetchImage:imageURL="+imageURL);
					// The network fetch and any cache write are done by KUtil.fetchImage, with the
					// same sample size and cache flag.
					bitmap = KUtil.fetchImage(this.imageURL, this.inSampleSize, this.useCache);
				} else {
					bitmap = getImageFromFile(new File(imageURL));
				}
			}
		}
		
		// The placeholder replaces a missing bitmap only if one was set; otherwise null is
		// returned.
		if (bitmap == null && placeholder != null) {
			KLog.e("123", "***************can't find bmp of " + imageURL);
			bitmap = placeholder;
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		// Corners are rounded only for a non-null result, when a view is set and the radius is
		// positive.
		if (result != null && imageView != null) {
			if (radius > 0) {
				result = KUtil.getRoundedCornerBitmap(result, radius);
			}
		}

		// The listener may receive null when nothing loaded and no placeholder was set.
		if (listener != null) {
			listener.onFetchedBitmap(result);
		}
		
		// Unregistering the view lets a later request for it start a new task.
		imageView2Tasks.remove(imageView);
	}
	
	public RemoteImageFetcherLinterface getListener()
	{
		return listener;
	}

	public void setListener(RemoteImageFetcherLinterface listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Called from onPostExecute, so it runs on the UI thread.
	 */
	public interface RemoteImageFetcherLinterface
	{
		public void onFetchedBitmap(Bitmap bmp);
	}
}
