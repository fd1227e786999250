/*
 * Holds one lazily created ImageLoader singleton whose disk cache sits in the app's external
 * pictures directory, or in the internal cache directory when that is unavailable. initLoader must
 * run before showImage or loadBitmap, because the loader stays null until then. Later initLoader
 * calls update cacheDir but keep the first loader and its cache path.
 */
package tw.com.BelteTia.CustomSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import com.fedorvlasov.lazylist.ImageLoader;
import com.dalvevio.solvalix.R;

public class ImageManager {

    private ImageLoader imageLoader = null;
    private static ImageManager instance;
    private String cacheDir = "";
    private ImageManager() {

    }

    public static ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    public void showImage(String url, ImageView imageView) {
        imageLoader.DisplayImage(url, imageView, R.drawable.empty);
    }

    public Bitmap loadBitmap(String url) {
        return imageLoader.getBitmap(url);
    }

    public void initLoader(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        cacheDir = dir.getAbsolutePath();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(context, cacheDir);
        }
    }
}
