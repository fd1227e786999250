package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL into ImageViews: the stub image shows first, the image is fetched off the UI
 * thread, kept in the cache folder through FileHandler and set on the UI thread if the view still
 * wants that URL.
 */
public class ImageLoader {

    private final String cacheDir;
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executorService = Executors.newFixedThreadPool(5);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context, String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void DisplayImage(final String url, final ImageView imageView, int stubId) {
        imageViews.put(imageView, url);
        imageView.setImageResource(stubId);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && url.equals(imageViews.get(imageView)))
                            imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /** The image at url, from the cache folder or else downloaded into it; null when it can't be had. */
    public Bitmap getBitmap(String url) {
        String fileName = FileHandler.getFileNameFromURL(url);
        if (FileHandler.isFileExist(cacheDir, fileName)) {
            Bitmap cached = FileHandler.getBitmapFromPath(cacheDir, fileName);
            if (cached != null)
                return cached;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            if (bitmap != null)
                FileHandler.BitmapToFile(bitmap, fileName, cacheDir);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
