package com.obrilio.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Images of the app: pictures copied into the app folder, scaled down before they are sent, and
 * round photos of the contacts.
 */
public class ImageCompression {

	private static final int MAX_SIZE = 1024;

	/**
	 * Copies the picture behind the Uri (a gallery content:// Uri) into dest and returns dest.
	 */
	public static File compressFile(Uri src, Context context, File dest) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(src);
		OutputStream out = new FileOutputStream(dest);
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			out.close();
		}
		return dest;
	}

	/**
	 * Writes a copy of the picture scaled to at most MAX_SIZE pixels a side beside it ("min_" plus
	 * its name) and returns that copy; a file that is no picture is returned as it is.
	 */
	public static File compressFile(File src, Context context) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return src;
		}
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(src.getPath(), options);
		if (bitmap == null) {
			return src;
		}
		File dest = new File(src.getParentFile(), "min_" + src.getName());
		OutputStream out = new FileOutputStream(dest);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return dest;
	}

	/**
	 * The picture in path cut to a circle, or null when it can't be decoded.
	 */
	public static Bitmap getCircleBitmap(String path) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return null;
			}
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			int left = (bitmap.getWidth() - size) / 2;
			int top = (bitmap.getHeight() - size) / 2;
			canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
			return output;
		} catch (Exception e) {
			return null;
		}
	}
}
