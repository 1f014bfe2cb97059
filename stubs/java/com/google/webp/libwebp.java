package com.google.webp;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

/**
 * Stand-in for the libwebp Java binding, which no registry serves: it hands the encoding on to the
 * system's libwebp (Debian's libwebp-dev) through JNA.
 */
public class libwebp {
	private interface WebP extends Library {
		long WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality, PointerByReference output);

		void WebPFree(Pointer pointer);
	}

	private static final WebP WEBP = Native.load("webp", WebP.class);

	/**
	 * Lossy WebP of BGRA pixels, stride bytes a row, quality 0 to 100.
	 */
	public static byte[] WebPEncodeBGRA(byte[] bgra, int width, int height, int stride, float quality) {
		PointerByReference output = new PointerByReference();
		long size = WEBP.WebPEncodeBGRA(bgra, width, height, stride, quality, output);
		Pointer encoded = output.getValue();
		try {
			return encoded.getByteArray(0, (int) size);
		} finally {
			WEBP.WebPFree(encoded);
		}
	}
}
