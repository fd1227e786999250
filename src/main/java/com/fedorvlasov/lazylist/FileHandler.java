/*
 * Static helpers for a small on-disk image cache. Bitmaps are written as JPEG files into a folder,
 * read back by folder and file name, and named from URLs. Before each write, the least recently
 * modified file is deleted whenever the folder already holds 30 or more entries. Paths are built
 * by joining folder and file name with "/".
 */
package com.fedorvlasov.lazylist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileHandler {

	public static String TAG = "LazyList_FileHandler";
	
	public static boolean deleteAllInFolder(String folderPath) {
		
		File file = new File(folderPath);
		
		return deleteDirectory(file);
	}
	
	/**
	 * Deletes children depth first, then the path itself, and returns only the result of that
	 * final delete. A missing path returns false. For an existing plain file, listFiles gives
	 * null, so the method returns true and leaves the file in place.
	 */
	public static boolean deleteDirectory(File path) {
	    if( path.exists() ) {
	      
	    	File[] files = path.listFiles();
	      
	    	if (files == null) {
	            return true;
	        }
	    	
	    	for(int i=0; i<files.length; i++) {
	    		if(files[i].isDirectory()) {
	    			deleteDirectory(files[i]);
	    		}
	    		else {
	    			files[i].delete();
	    		}
	    	}
	    }
	    
	    return( path.delete() );
	}
	
	public static boolean BitmapToFile(Bitmap bitmap, String fileName, String folderName) {
		
		// Creates the folder if missing, or trims it by one file, before writing; its return value
		// is not used.
		checkFolder(folderName);
		
		fileName = folderName + "/" + fileName;
		
		// ***** Write to file *****
		File file = new File(fileName);		
	    BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Always JPEG at quality 80, whatever the file name says.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			return true;
		} catch (Exception e1) {
			return false;
		} finally {
			if (bos != null) {
				try { bos.close(); } catch (Exception e2) { }
			}
		}
	}
	
	public static boolean checkFolder(String folderPath) {
		
		// ***** Check folder path *****
        File root = new File(folderPath);
        
        if (root.exists()) {
        	if (root.list().length >= 30){
        		
        		File[] list = root.listFiles();
        		
        		// ***** Sort newest first, then delete the least recently modified file *****
        		Arrays.sort( list, new Comparator()
                {
                    @Override
					public int compare(Object o1, Object o2) 
                    {
                        if (((File) o1).lastModified() > ((File) o2).lastModified()) {
                            return -1;
                        } else if (((File) o1).lastModified() < ((File) o2).lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }

                });
        		// After the newest-first sort, the last element is the least recently modified
        		// file. Only one file goes per call, so a folder well over 30 entries shrinks by
        		// one per write.
        		list[list.length-1].delete();
        	}
        	return true;
        }
        else{
        	// Returns false for a folder that did not exist, even when mkdirs succeeds.
        	root.mkdirs();
    		return false;
        }
	}
	
	public static boolean isFileExist(String folderPath, String filename) {
		
		// ***** Check folder path *****
        File root = new File(folderPath + "/" + filename);

        return root.exists();
	}
	
	public static boolean deleteFile(String folderName, String filename){
		
		File file = new File(folderName + "/" + filename);
		
		return file.delete();
	}
	
	public static Bitmap getBitmapFromPath(String folder, String filename) {
				
		File d = new File(folder + "/" + filename);
		BitmapFactory.Options options = new BitmapFactory.Options();
		FileInputStream fis = null;
		try {
		    fis = new FileInputStream(d);
		    // decodeStream gives null for bytes it cannot decode, so null means either a missing
		    // file or an undecodable one.
		    return BitmapFactory.decodeStream(fis, null, options);
		} 
		catch (FileNotFoundException e) {
			return null;
			
		}
		finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e2) { }
			}
		}

		
	}
	
	/**
	 * Returns the second-to-last path segment: "x/a/b.jpg" splits into "x", "a" and "b.jpg" and
	 * gives "a". Two or fewer parts return the whole url.
	 */
	public static String getFrontFolderFromURL(String url){
		
		String[] urlParse = url.split("/");
		if (urlParse.length > 2)
			return urlParse[urlParse.length-2];
		else
			return url;
	}
	
	/**
	 * Last segment plus ".dat": "x/a/b.jpg" gives "b.jpg.dat". split drops trailing empty strings,
	 * so "x/a/" gives "a.dat", and "/" alone splits to nothing and is returned unchanged.
	 */
	public static String getFileNameFromURL(String url){
		
		String[] urlParse = url.split("/");
		if (urlParse.length >= 1)
			return urlParse[urlParse.length-1] + ".dat";
		else
			return url;
	}
	
	public static long getFileSize(String folderName, String filename) {
		
		File file = new File(folderName + "/" + filename);
		
		// File.length returns 0 for a missing file, so a result of 0 does not distinguish a
		// missing file from an empty one.
		return file.length();
	}
}
