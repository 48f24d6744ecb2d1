/*
 * Decodes an image file into a Bitmap, downsampled through SampledBitmapDecoder when a target size
 * is given.
 */
package com.dalvavel.app.download.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvavel.app.photoupload.SampledBitmapDecoder;
import com.dalvavel.app.util.CommonUtils;

import java.io.File;
import java.io.IOException;

public final class BitmapDecoder {
	protected static Bitmap decodeBitmap(String fileDir, String filename,
			int width, int height) throws IOException {

		Bitmap bitmap;

		File file;
		// A blank filename means fileDir is the whole path to the file.
		if (CommonUtils.isBlank(filename)) {
			file = new File(fileDir);
		} else {
			file = new File(fileDir, filename);
		}

		// Without a target size the full image is decoded
		if (height == 0 || width == 0) {
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		} else {
			bitmap = SampledBitmapDecoder.decodeSampledBitmap(
					file.getAbsolutePath(), width, height);
		}
		// BitmapFactory.decodeFile returns null when the file cannot be decoded, so callers may
		// get null.
		return bitmap;
	}
}
