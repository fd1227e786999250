/*
 * Writes a Bitmap as a full-quality JPEG to one of three app storage locations and registers each
 * written file with the device's media store. saveImage tries the cache directory, then the
 * external pictures directory, then internal files, and stops at the first success. Each
 * successful write records its directory in savedPath, which getSavedPath reports with a trailing
 * slash. Static helpers check free space and open a share chooser for a list of image Uris.
 */
package tw.com.BelteTia.CustomSDK.Display;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dalvevio.solvalix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSaver {
	
	private Context context;
	private String savedPath;
	
	public ImageSaver(Context context) {
		this.context = context;
	}
	
	/**
	 * Converts the free bytes of the app's external pictures directory to mebibytes. For example,
	 * 52428800 free bytes give 50.0, so a request for 50 returns true and one for 50.5 returns
	 * false.
	 */
	public static boolean hasFreeSpace(Context context, float freeMb){
        File f = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        double ufreeMb = f.getFreeSpace()/1024.0/1024.0;
        return ufreeMb >= freeMb;
	}
	
	public static void shareImages(Context context, ArrayList<Uri> imageUris) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		shareIntent.setType("image/*");
		// Wrapping the intent in a chooser shows an app picker titled with share_images instead of
		// launching a default handler.
		context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_images)));
	}
	
	private boolean saveToCache(String fileName, Bitmap b) {
		String path = null;
		// The external cache is used when external storage is mounted or is built in and not
		// removable; only removable storage that is not mounted falls back to the internal cache.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            path = context.getExternalCacheDir().getPath();
		} else {
            path = context.getCacheDir().getPath();
		}
		try {
			File file = new File(path, fileName);
			OutputStream stream = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
	        // The file is registered with the media store only after the stream is closed, so the
	        // JPEG is complete when it is read. An exception here also makes the method return
	        // false even though the file was written.
	        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
			// savedPath holds the directory, not the file, and is updated only after every earlier
			// step has succeeded.
			savedPath = path;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	private boolean saveToExternalFiles(String folder, String fileName, Bitmap b) {
		try {
			// When external storage is not mounted, nothing is written and false is returned, so
			// saveImage moves on to internal storage.
			if (isExternalStorageMounted()) {
				String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()+"/"+folder;
				tw.com.BelteTia.CustomSDK.DebugLog.debug("wtirte", path);
				File dir = new File(path);
				if (!dir.exists()) {
					// mkdir creates only the last path level; the pictures directory itself comes
					// from getExternalFilesDir.
					dir.mkdir();
				}
				File file = new File(path, fileName);
				OutputStream stream = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				stream.flush();
				stream.close();
		        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
				savedPath = path;
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
	
	private boolean saveToDataDirectory(String folder, String fileName, Bitmap b) {
		try {
			String path = context.getFilesDir().getPath()+"/"+folder;
			tw.com.BelteTia.CustomSDK.DebugLog.debug("wtirte", path);
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdir();
			}
			File file = new File(path, fileName);
			OutputStream stream = new FileOutputStream(file);
			b.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
	        MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
			savedPath = path;
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public String getSavedPath() {
		return savedPath+"/";
	}
	
	public boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	public void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Later locations are tried only when an earlier write throws or, for external files, when
	 * storage is unmounted. Because a failed attempt leaves savedPath untouched, it names the
	 * directory of the attempt that succeeded.
	 */
	public boolean saveImage(String folder, String fileName, Bitmap b) {
		if (saveToCache(fileName, b)) {
			return true;
		}
		if (saveToExternalFiles(folder, fileName, b)) {
			return true;
		}
		return saveToDataDirectory(folder, fileName, b);
	}
}
