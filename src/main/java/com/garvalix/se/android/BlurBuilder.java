package com.garvalix.se.android;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs in plain Java, so it runs wherever Bitmap does: a smaller copy of the image in which each
 * pixel becomes the average of the square around it.
 */
public class BlurBuilder {
	private static final float BITMAP_SCALE = 0.4f;
	private static final int RADIUS = 3;

	public static Bitmap blur(Context context, Bitmap image) {
		// At 0.4 a 100x50 image becomes 40x20; Math.max keeps a side that rounds to 0, as 1 * 0.4
		// does, at 1 pixel.
		int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));
		Bitmap output = Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] in = new int[width * height];
		int[] out = new int[width * height];
		output.getPixels(in, 0, width, 0, 0, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int j = Math.max(0, y - RADIUS); j <= Math.min(height - 1, y + RADIUS); j++) {
					for (int i = Math.max(0, x - RADIUS); i <= Math.min(width - 1, x + RADIUS); i++) {
						int c = in[j * width + i];
						// The unsigned shift makes an opaque alpha count as 255 rather than a
						// negative value.
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				// n counts only pixels inside the image, 49 in the middle and 16 at a corner, so
				// edges are not darkened.
				out[y * width + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
			}
		}
		output.setPixels(out, 0, width, 0, 0, width, height);
		return output;
	}
}
