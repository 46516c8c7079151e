package org.drademex.mentiroso.util.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.drademex.mentiroso.R;

/**
 * Loads pictures by URL into ImageViews in the background. A picture is looked up in memory, then
 * in a file cache under the app's cache dir, and only then downloaded. The placeholder shows while
 * it loads or when it cannot be loaded. Rows are recycled by the lists, so each ImageView
 * remembers the last URL asked for it and a late picture for an older URL is dropped.
 */
public class ImageLoader {

    private static final int PLACEHOLDER = R.drawable.no_user_image;

    /**
     * Shared by every loader: the adapters build a new ImageLoader each time, and a pool or cache
     * per instance would pile up.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };

    private final Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File cacheDir;

    public ImageLoader(Context context) {
        cacheDir = new File(context.getCacheDir(), "imagenes");
        cacheDir.mkdirs();
    }

    /** Shows the picture at url in imageView. A null or empty url shows the placeholder. */
    public void DisplayImage(String url, ImageView imageView) {
        if (url == null || url.length() == 0) {
            imageViews.remove(imageView);
            imageView.setImageResource(PLACEHOLDER);
            return;
        }
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(PLACEHOLDER);
            executorService.submit(new PhotosLoader(url, imageView));
        }
    }

    private Bitmap getBitmap(String url) {
        File f = new File(cacheDir, String.valueOf(url.hashCode()));

        if (f.exists()) {
            Bitmap b = BitmapFactory.decodeFile(f.getPath());
            if (b != null) {
                return b;
            }
        }

        HttpURLConnection conn = null;
        try {
            URL imageUrl = new URL(url);
            // HttpURLConnection does not follow a redirect between http and https by itself.
            for (int i = 0; i < 5; i++) {
                conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                conn.setInstanceFollowRedirects(true);
                int code = conn.getResponseCode();
                if (code < 300 || code >= 400 || conn.getHeaderField("Location") == null) {
                    break;
                }
                imageUrl = new URL(imageUrl, conn.getHeaderField("Location"));
                conn.disconnect();
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(f);
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
            os.close();
            is.close();
            return BitmapFactory.decodeFile(f.getPath());
        } catch (Throwable ex) {
            if (ex instanceof OutOfMemoryError) {
                memoryCache.evictAll();
            }
            f.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** True when the ImageView has since been asked for another URL (a recycled row). */
    private boolean imageViewReused(String url, ImageView imageView) {
        String tag = imageViews.get(imageView);
        return tag == null || !tag.equals(url);
    }

    private class PhotosLoader implements Runnable {
        String url;
        ImageView imageView;

        PhotosLoader(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (imageViewReused(url, imageView)) {
                return;
            }
            final Bitmap bmp = getBitmap(url);
            if (bmp != null) {
                memoryCache.put(url, bmp);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (imageViewReused(url, imageView)) {
                        return;
                    }
                    if (bmp != null) {
                        imageView.setImageBitmap(bmp);
                    } else {
                        imageView.setImageResource(PLACEHOLDER);
                    }
                }
            });
        }
    }
}
