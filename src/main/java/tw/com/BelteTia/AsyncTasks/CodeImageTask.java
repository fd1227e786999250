/*
 * Builds a barcode or QR code bitmap off the UI thread and puts it into an ImageView. The
 * constructor stores the content, size, margin and code type. doInBackground picks a SdkUtils
 * generator by type. onPostExecute sets the bitmap on the view and then tells the optional
 * listener.
 */
package tw.com.BelteTia.AsyncTasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import tw.com.BelteTia.CustomSDK.Utilities.SdkUtils;

public class CodeImageTask extends AsyncTask<Void, Void, Bitmap> {

    /**
     * Held weakly so a pending task does not keep the view alive; onPostExecute skips the update
     * if the view was collected.
     */
    private final WeakReference<ImageView> imageView;
    private OnLoadedListener listener;
    private String content;
    private int width;
    private int height;
    private int margin;
    private CodeType codeType = CodeType.BARCODE;

    public CodeImageTask(ImageView imageView, String content, int width, int height, int margin, CodeType codeType) {
        this.imageView = new WeakReference<>(imageView);
        this.content = content;
        this.width = width;
        this.height = height;
        this.margin = margin;
        this.codeType = codeType;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // A null codeType is not QRCODE, so it takes the barcode path, which is the only path that
        // uses margin.
        if (codeType == CodeType.QRCODE) {
            return SdkUtils.getInstance().createQrBitmap(content, width, height);
        } else {
            return SdkUtils.getInstance().createBarcodeBitmap(content, width, height, margin);
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The listener fires only after a bitmap was made and the view still exists. A null bitmap
        // leaves the view unchanged.
        if (bitmap != null) {
            ImageView imageView = this.imageView.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);

                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }
    }

    public void setListener(OnLoadedListener listener) {
        this.listener = listener;
    }

    public enum CodeType {
        BARCODE,
        QRCODE
    }

    public interface OnLoadedListener {
        void onLoaded();
    }
}
