/*
 * Reads the EXIF orientation tag of the file at path and returns a copy of the bitmap rotated
 * clockwise by 90, 180 or 270 degrees. Any other orientation, or a file whose EXIF cannot be read,
 * returns the given bitmap itself.
 */
package tw.com.BelteTia.CustomSDK.Display;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

import tw.com.BelteTia.CustomSDK.DebugLog;

/**
 * Turns a bitmap decoded from a photo file upright, by the EXIF orientation of that file.
 */
public class BitmapRotator {

    public static Bitmap rotate(String path, Bitmap bitmap) {
        int degrees;
        try {
            // A missing tag counts as ORIENTATION_NORMAL, so files without EXIF data skip
            // rotation.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                // Mirrored and transposed orientations also land here and are returned unrotated.
                default: return bitmap;
            }
        } catch (IOException e) {
            DebugLog.logException(e);
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // At 90 or 270 degrees, width and height swap, e.g. 4000x3000 becomes 3000x4000. The last
        // argument turns on filtering for the transformed pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
