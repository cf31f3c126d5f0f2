/*
 * Stores bitmaps as PNG files in the app cache, keyed by a numeric id, and handles camera photos.
 * captureImageFromCamera asks the camera app to write its photo into one fixed temp file under the
 * public Pictures folder. decodeSampledBitmap later reads that file, or a given path, at reduced
 * size and turns it upright using its EXIF orientation. save and load both build the path with
 * getFilePath, so the same id always maps to the same file. Failures are logged and give null or
 * no output.
 */
package com.welberel.wellfit_ya.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CycleBitmapHandler {

	final static String TAG = "Welberel/CycleBitmapHandler";

	final static String TEMP_FILE_NAME = "tmp_camera.png";
	final static String TEMP_FOLDER_NAME = "tmp_echowelldata";
	final static String FILE_EXTENSION = ".png";


	/**
	 * Returns null only when the folder is missing and cannot be made; the photo file itself is
	 * not created here.
	 */
	public static File getCameraImageTempFile() {
		File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), TEMP_FOLDER_NAME);
		if (!path.exists()) {
			if(!path.mkdirs()){
				return null;
			}
		}

		return new File(path, TEMP_FILE_NAME);
	}

	/**
	 * PNG is lossless, so the quality value of 100 has no effect; a null or recycled bitmap writes
	 * nothing.
	 */
	public static void save(Context context, long bindID, Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) return;
		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(getFilePath(context, bindID));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(fos != null)
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}


	/**
	 * Gives null when no file exists for the id, when decoding fails, or when the stream cannot be
	 * opened.
	 */
	public static Bitmap load(Context context, long bindID) {
		File file = new File(getFilePath(context, bindID));
		if (!file.exists())return null;
		
		try (FileInputStream fis = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(fis);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Returns 0 on any failure, which exifToDegrees maps to no rotation, the same as
	 * ORIENTATION_NORMAL.
	 */
	public static int getOrientation(Context context, String path) {
		try {
			 ExifInterface exif = new ExifInterface(path);
			 return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * For example, id 42 resolves to <cacheDir>/42.png.
	 */
	private static String getFilePath(Context context, long bindID) {
		return context.getCacheDir()+File.separator+bindID+FILE_EXTENSION;
	}
	
	/**
	 * A non-null path takes precedence over the camera temp file.
	 */
	public static Bitmap decodeSampledBitmap(Context context, String path) {
		
		File file = getCameraImageTempFile();
		
		if (path != null) {
			file = new File(path);	
		}
		
		if (file != null && file.exists()) {
			int rotation = exifToDegrees(CycleBitmapHandler.getOrientation(context, file.getAbsolutePath()));

			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			// Per the BitmapFactory documentation, the decoder rounds this down to a power of two,
			// so a 4000x3000 photo decodes at about 1000x750.
			option.inSampleSize = 7;

			Bitmap rotatedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);

			if(rotation != 0){
				Matrix matrix = new Matrix();
				matrix.preRotate(rotation);
				// A 90 or 270 degree turn swaps width and height in the new bitmap.
				rotatedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
			}

			return rotatedBitmap;     
		}
		return null;
	}
	
	public static void captureImageFromCamera(Activity activity, int requestCode) {
		// Without a folder for the photo there is nothing to hand the camera, so it is not started.
		File file = CycleBitmapHandler.getCameraImageTempFile();
		if (file == null) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full photo to this location, and the result comes back to the
		// activity under requestCode.
		Uri uri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, requestCode);
	}
	
    /**
     * Any other value, including mirrored orientations and the 0 failure value, gives no rotation.
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
        	return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
        	return 180;
         } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
        	return 270;
        }

        return 0;
	}    
}
