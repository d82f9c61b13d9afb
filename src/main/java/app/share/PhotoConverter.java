/*
 * Image helpers that work on files by path. readExifRotation turns the EXIF orientation tag into
 * degrees. isLargeImage compares the pixel count to a limit while reading only the image bounds.
 * convertPhoto decodes an image, scales it to fit a target box, applies the EXIF rotation and
 * writes the result to a new file.
 */
package app.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

public class PhotoConverter {

	private static final String TAG = "PhotoConverter";

	public static int readExifRotation(String filepath) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException e) {
			// Unreadable files, like orientations other than the three rotations handled below
			// (undefined, normal or flipped), give 0.
			return 0;
		}

		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_UNDEFINED);

		int rotateOrientation = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotateOrientation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotateOrientation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotateOrientation = 270;
			break;
		}
		return rotateOrientation;
	}

	public static boolean isLargeImage(final String filepath, int part) {
		File file = new File(filepath);
		if (!file.exists() || file.isDirectory()) {
			return false;
		}

		// part is a side length, so the limit is its square; e.g. part 1024 gives 1,048,576, and a
		// 1200x1000 image (1,200,000 pixels) counts as large.
		final int maxSize = part * part;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read into options; no pixel memory is allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);

		return ((options.outWidth * options.outHeight) > (maxSize));
	}

	public static boolean convertPhoto(final Context context,
			final String imagepath, final String filepath, final int width,
			final int height) {

		File thumb = new File(filepath);
		if (thumb.exists()) {
			thumb.delete();
		}

		int dw = 0, dh = 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, options);
		// The box is turned to match the source: for a landscape source the larger of width and
		// height goes on the long side.
		dw = options.outWidth > options.outHeight ? height : width;
		dh = options.outWidth > options.outHeight ? width : height;
		float bew = options.outWidth / (float) dw;
		float beh = options.outHeight / (float) dh;
		// The larger ratio is used so both sides fit; e.g. a 4000x3000 source with width 720 and
		// height 1280 gives dw 1280, dh 720, ratios 3.125 and about 4.17, and an output of
		// 960x720.
		float be = bew > beh ? bew : beh;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Bitmap bitmap = MediaStoreHelper.decodeBitmap(imagepath, dm.widthPixels,
				dm.heightPixels);
		if (bitmap == null) {
			return false;
		}
		// The target size is taken from the source's original bounds, not from the screen-sized
		// bitmap returned by decodeBitmap.
		bitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (options.outWidth / be), (int) (options.outHeight
						/ be), true);
		int rotation = readExifRotation(imagepath);
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, false);
		}
		// A path ending in "png" gives PNG, anything else JPEG, at quality 90. The method returns
		// true without checking the save result.
		MediaStoreHelper.saveBitmap(bitmap, thumb,
				filepath.endsWith("png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90);

		Logger.info(TAG, "Convert photo file complete. " + filepath);
		return true;
	}

}
