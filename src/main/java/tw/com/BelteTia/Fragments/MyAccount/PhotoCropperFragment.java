/*
 * Lets the user crop an image to a square and save it as a profile photo. onCreateView reads the
 * image path from the hosting activity through MainView and creates an ImageSaver, then initViews
 * loads a downsampled bitmap into the crop view with a fixed 1:1 ratio. The rotate buttons redraw
 * the stored original at a running angle. OK takes the crop, writes it to private storage and
 * through ImageSaver, then reports the file name, saved path and a tab index back through
 * MainView.
 */
package tw.com.BelteTia.Fragments.MyAccount;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.edmodo.cropper.CropImageView;
import com.dalvevio.solvalix.R;

import java.io.FileOutputStream;

import tw.com.BelteTia.CustomSDK.Display.BitmapRotator;
import tw.com.BelteTia.CustomSDK.Display.DisplayUtils;
import tw.com.BelteTia.CustomSDK.Display.ImageSaver;
import tw.com.BelteTia.Interfaces.MainView;

public class PhotoCropperFragment extends Fragment implements View.OnClickListener {

    private MainView callback;
    private String imagePath;
    private CropImageView cropImage;
    private ImageSaver storage;
    private Bitmap originalBitmap;
    /**
     * Running angle in degrees, changed by 90 per rotate click and never wrapped, so repeated
     * clicks keep growing it in either direction.
     */
    private int rotation = 0;

    private void initViews(View v) {
        Button bt_ok = (Button) v.findViewById(R.id.bt_ok),
                bt_rotateLeft = (Button) v.findViewById(R.id.bt_rotate_left),
                bt_rotateRight = (Button) v.findViewById(R.id.bt_rotate_right);

        bt_ok.setOnClickListener(this);
        bt_rotateLeft.setOnClickListener(this);
        bt_rotateRight.setOnClickListener(this);

        cropImage = (CropImageView) v.findViewById(R.id.civ_image);
        // When loading fails, the crop view stays empty with no ratio set, and onClick then
        // ignores every button because originalBitmap is null.
        originalBitmap = loadBitmap(imagePath);
        if (originalBitmap == null)
            return;
        cropImage.setImageBitmap(originalBitmap);
        // Starts at angle 0, matching the initial rotation field.
        cropImage.rotateImage(0);
        cropImage.setAspectRatio(1, 1);
        cropImage.setFixedAspectRatio(true);

    }

    private void saveCroppedImage(Bitmap cropped) {
        String filename = "profile_photo.jpg";
        try {
            FileOutputStream outputStream = getActivity().openFileOutput(
                    filename, Activity.MODE_PRIVATE);
            // This private-file copy is written whatever saveImage returns, so the JPEG exists in
            // app storage even when the toast reports insufficient storage.
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            boolean b = storage.saveImage("DalveVio/profiles", filename,
                    cropped);
            outputStream.close();
            // Recycled only after both writes have used it; onClick asks the crop view for a new
            // bitmap on each press.
            cropped.recycle();
            if (b) {
                callback.setSubtitle(filename);
            } else {
                String toast = getResources().getString(
                        R.string.insufficient_storage);
                // The literal string "NULL" marks a failed save for the receiver.
                callback.setSubtitle("NULL");
                Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT)
                        .show();
            }
            // This is independent of b: the file URL gets the saved path whenever one exists,
            // otherwise "NULL".
            if (storage.getSavedPath() != null) {
                callback.setFileUrl(storage.getSavedPath());
            } else {
                callback.setFileUrl("NULL");
            }
            // Reached only if nothing above threw; an exception skips all remaining callbacks and
            // only prints the trace.
            callback.setTabIndex(27);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap loadBitmap(String path) {

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        Point p = DisplayUtils.getScreenSize();
        int maxWidth = p.x;
        int inSampleSize = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        // Both sides are compared with the screen width, halving until each fits. For example,
        // with a 1080 screen a 4000x3000 image becomes 2000x1500, then 1000x750, giving
        // inSampleSize 4. If the bounds decode failed, outWidth is negative and the loop does not
        // run.
        while (width > maxWidth || height > maxWidth) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = BitmapRotator.rotate(path, bitmap);
        Matrix matrix = new Matrix();
        Point screenSize = DisplayUtils.getScreenSize();
        // Scale up images narrower than the screen
        if (bitmap.getWidth() < screenSize.x) {
            float scale = (float) screenSize.x / bitmap.getWidth();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ok:
                if (originalBitmap != null && cropImage.getCroppedImage() != null) {
                    saveCroppedImage(cropImage.getCroppedImage());
                }
                break;

            case R.id.bt_rotate_left:
                if (originalBitmap == null)
                    break;
                rotation += 90;
                // Each rotate click reloads the original bitmap and passes the accumulated angle,
                // then reapplies the square ratio, the same steps initViews uses for the first
                // render.
                cropImage.setImageBitmap(originalBitmap);
                cropImage.rotateImage(rotation);
                cropImage.setAspectRatio(1, 1);
                cropImage.setFixedAspectRatio(true);
                break;

            case R.id.bt_rotate_right:
                if (originalBitmap == null)
                    break;
                // Right is the opposite sign of left, so a left click followed by a right click
                // returns to the starting angle.
                rotation -= 90;
                cropImage.setImageBitmap(originalBitmap);
                cropImage.rotateImage(rotation);
                cropImage.setAspectRatio(1, 1);
                cropImage.setFixedAspectRatio(true);
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_cropper, container, false);

        // The hosting activity must implement MainView, or this cast throws. Its getFileUrl must
        // already hold the image path, because initViews decodes it straight away.
        callback = (MainView) getActivity();
        imagePath = callback.getFileUrl();
        storage = new ImageSaver(getActivity());
        initViews(v);

        return v;
    }
}
