/*
 * Opens the Uri twice through the ContentResolver. The first pass reads only the image size, and
 * the second decodes with a subsample factor chosen from that size. Every failure, including an
 * unreadable Uri, collapses into a null return.
 */
package jp.co.valdelix.android.app.quick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Decodes an image Uri (content:// or file://) no larger than a given size.
 */
class ImageLoader {

	/**
	 * The bounds are read first, then the image is decoded subsampled by a power of two so that
	 * its longer side is at most maxPixelSize: 4000x3000 with 1000 is decoded at 1000x750.
	 * Returns null when the Uri can't be read or decoded.
	 */
	static Bitmap loadBitmap(Context context, Uri imageUri, float maxPixelSize) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass fills outWidth and outHeight but yields no
			// bitmap.
			decode(context, imageUri, options);
			int longSide = Math.max(options.outWidth, options.outHeight);
			// A non-positive side means the bounds pass read no size, so no second decode is
			// tried.
			if (longSide <= 0) {
				return null;
			}
			int sampleSize = 1;
			// Rounded up, as the decoder rounds the subsampled size.
			while ((longSide + sampleSize - 1) / sampleSize > maxPixelSize) {
				// The factor doubles until the rounded-up side fits: a 1001 side with a limit of
				// 1000 stops at 2, giving (1001 + 1) / 2 = 501.
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			// A fresh stream is opened here, as the first one was consumed and closed.
			return decode(context, imageUri, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri imageUri, BitmapFactory.Options options) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(imageUri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
