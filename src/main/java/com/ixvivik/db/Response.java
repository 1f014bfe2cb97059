/*
 * Carries one row read from the database layer (id, creation time, key and raw byte payload) and
 * decodes that payload on demand, either as text or as an Android Bitmap.
 */
package com.ixvivik.db;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Response {

	private int id = 0;
	private long create_on;
	private String key;
	private byte[] object;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getCreate_on() {
		return create_on;
	}

	public void setCreate_on(long create_on) {
		this.create_on = create_on;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public byte[] getObject() {
		return object;
	}

	public void setObject(byte[] object) {
		this.object = object;
	}

	/**
	 * Decodes with the platform default charset; a null payload makes the String constructor
	 * throw, which is caught so the result is null instead.
	 */
	public String getObjectDataToString() {
		String text = null;
		try {
			text = new String(object);
		} catch (NullPointerException ex) {
			text = null;
		}
		return text;
	}

	@Override
	public String toString() {
		return "id:" + this.id + " Key:" + this.key + " : " + this.create_on;
	}
	
	public Bitmap getObjectDataToBitmap(Boolean ImageLowQuality){
		Bitmap photo;
		// Large images are downsampled when low quality is requested
		if (ImageLowQuality && object.length > (350 * 1000)) {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inTempStorage = new byte[24 * 1024];
			options.inJustDecodeBounds = false;
			options.inSampleSize = 4;
			photo = BitmapFactory.decodeByteArray(object, 0, object.length,
					options);
		} else {
			// decodeByteArray returns null when the bytes are not a decodable image.
			photo = BitmapFactory.decodeByteArray(object, 0, object.length);
		}
		return photo;
	}

	public Bitmap getObjectDataToBitmap() {
		return BitmapFactory.decodeByteArray(object, 0, object.length);
	}

}
