/*
 * Displays an image from a URL in an ImageView through the shared ImageLoader, caching in memory
 * and on disc.
 */
package cn.caltania.hypertension.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtil {
     /**
      * The same default resource is shown while loading and when the URL is empty.
      */
     public static void getImageLoader(String imageUrl, ImageView imageView, int defaultImgResId){
         ImageLoader.getInstance().displayImage(imageUrl,
                 imageView, new DisplayImageOptions.Builder()
                         .showImageForEmptyUri(defaultImgResId)
                         .showStubImage(defaultImgResId).cacheInMemory()
                         .cacheOnDisc().build()
               );
     }
}
