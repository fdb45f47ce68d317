/*
 * Image and device helpers. compressImage decodes an image file subsampled to fit within 1280
 * pixels on its longer side, scales it onto a new bitmap, applies the EXIF rotation and writes it
 * as JPEG to a path held by Ludo_PlayGame. calculateInSampleSize supplies its decode factor. The
 * other methods build a timestamped image path, hide the soft keyboard and copy a file.
 */
package com.lorvodex.diamondludoking.Helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.lorvodex.diamondludoking.Ludo_PlayGame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtils {
	private static final float maxHeight = 1280.0f;
	private static final float maxWidth = 1280.0f;

	/**
	 * Takes the smaller of the rounded height and width ratios, then raises it until the decoded
	 * pixel count is at most twice the requested area. Example: 4000x3000 to 1280x960 gives ratios
	 * round(3.125)=3 and 3, and 12,000,000/9 = 1,333,333 is under 2,457,600, so the result is 3.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int oldHeight = options.outHeight;
		final int oldWidth = options.outWidth;
		int inSampleSize = 1;

		if (oldHeight > reqHeight || oldWidth > reqWidth) {

			final int heightRatio = Math.round((float) oldHeight / (float) reqHeight);
			final int widthRatio = Math.round((float) oldWidth / (float) reqWidth);

			// take the lower ratio, which will determine largest acceptable
			// image size
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		final float totalPixels = oldWidth * oldHeight;
		final float totalMaxReqPixels = reqWidth * reqHeight * 2;
				while (totalPixels / (inSampleSize * inSampleSize) > totalMaxReqPixels) {
			inSampleSize++;
		}
		return inSampleSize;
	}

	public static String compressImage(String imagePath, Context context) {
		Bitmap scaledBitmap = null;
		String filePath=null;

		BitmapFactory.Options options = new BitmapFactory.Options();

		// Bounds-only decode: no pixels are loaded and bmp stays null, but outWidth and outHeight
		// are filled in.
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;

		float imgRatio = (float) actualWidth / (float) actualHeight;

		int expectedHeight = actualHeight;
		int expectedWidth = actualWidth;

		// Fits the longer side to 1280 and scales the other side by the same factor. For example,
		// 4000x3000 has a ratio above 1, so height becomes 1280/4000*3000 = 960 and width 1280. A
		// square image over the cap becomes 1280x1280.
		if (actualHeight > maxHeight || actualWidth > maxWidth) {
			if (imgRatio < 1) {
				expectedWidth = (int) ((maxHeight / actualHeight) * actualWidth);
				expectedHeight = (int) maxHeight;
			} else if (imgRatio > 1) {
				expectedHeight = (int) ((maxWidth / actualWidth) * actualHeight);
				expectedWidth = (int) maxWidth;
			} else {
				expectedHeight = (int) maxHeight;
				expectedWidth = (int) maxWidth;
			}
		}

		options.inSampleSize = calculateInSampleSize(options, expectedWidth, expectedHeight);
		options.inJustDecodeBounds = false;

		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		try {
			// Second, real decode. An OutOfMemoryError is caught and leaves bmp null, which the
			// check below turns into a null return.
			bmp = BitmapFactory.decodeFile(imagePath, options);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();

		}
		try {
			scaledBitmap = Bitmap.createBitmap(expectedWidth, expectedHeight, Bitmap.Config.RGB_565);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}
		// An image that could not be decoded, or no memory for the copy, gives no compressed file.
		if (bmp == null || scaledBitmap == null) {
			return null;
		}

		// After the full decode, outWidth and outHeight hold the subsampled bitmap's size, so
		// these ratios stretch that bitmap to exactly expectedWidth by expectedHeight. Drawing it
		// centred and scaling around the centre makes it fill the canvas.
		float ratioX = expectedWidth / (float) options.outWidth;
		float ratioY = expectedHeight / (float) options.outHeight;
		float middleX = expectedWidth / 2.0f;
		float middleY = expectedHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		if (bmp != null) {
			bmp.recycle();
		}

		ExifInterface exif;

		try {
			exif = new ExifInterface(imagePath);
			// Orientations other than the three rotations leave the identity matrix. An unreadable
			// EXIF block keeps the unrotated bitmap.
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
			}
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
		} catch (IOException e) {

		}

		// The output path is the img field of Ludo_PlayGame, and the JPEG overwrites that file.
		if(context instanceof Ludo_PlayGame) {

			Ludo_PlayGame activity = (Ludo_PlayGame) context;
			filePath=activity.img;
		}else {
			filePath=null;

		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			return null;
		}

		return filePath;

	}

	/**
	 * Creates the ImageCompApp/Images folder under external storage if needed and names the file
	 * from the current time in milliseconds, so two calls in the same millisecond return the same
	 * path.
	 */
	public static String getFilename() {
		File file = new File(Environment.getExternalStorageDirectory() + "/ImageCompApp/Images");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + "/" + "IMG_" + System.currentTimeMillis() + ".jpg";

	}
	public static void hideKeyboard(Activity mContext) {
		if (mContext == null) {
			return;
		}
		try {
			InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null and the resulting exception is
			// swallowed, so the call does nothing.
			inputManager.hideSoftInputFromWindow(mContext.getWindow().getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
	/**
	 * Copies in 1 KB chunks until read reports end of stream. try-with-resources closes both
	 * streams even on failure, and an existing outFile is overwritten.
	 */
	public static void copyFile(String inFile, String outFile) throws IOException
	{
		try (InputStream in = new FileInputStream(inFile);
			 OutputStream out = new FileOutputStream(outFile)) {
			byte[] buffer = new byte[1024];

			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		}
	}
}
