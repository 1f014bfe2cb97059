/*
 * Converts an image file into a WebP file in the app cache for upload. The constructor creates the
 * temp file, decodes the source (downsampled by 4 when it is over 300 KB), optionally scales it to
 * 80 by 80, encodes it through the native libwebp at quality 50 and writes the bytes. status is
 * set only at the end of that path, which runs only when the temp file was created. Until then,
 * getBitmap and getFilePath return null. getByteArrayImage and getBase64String expose the same
 * encoded bytes.
 */
package com.ixvivik.imagehandler;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.google.webp.libwebp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ImageResize {
	  /**
	   * Loads the native webp library when the class loads, before libwebp.WebPEncodeBGRA can be
	   * called.
	   */
	  static
	    {
	      System.loadLibrary("webp");
	    }
	private  Bitmap bitmap;
	private  Boolean status = false;
	private byte[] byteArrayImage;	 
	private String path;
	public ImageResize(Context context, String filePath)
	{
		this(context,filePath,false);
	}
	public ImageResize(Context context, String filePath,boolean isThumb)
	{
		try {
			// If the temp file cannot be created, path stays null and the constructor does nothing
			// more, so status stays false.
			File f  = File.createTempFile("IMG_FOR_UPLOAD_", ".webp", context.getCacheDir());
			path = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(path!=null)
		{
			ContentResolver cr = context.getContentResolver();
			// filePath is a plain file system path, so it is turned into a file URI for the
			// content resolver.
			Uri myUri = Uri.parse("file://"+filePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of the width and height; a 4000 by 3000 image
			// becomes 1000 by 750.
			options.inSampleSize=4;

			InputStream in = null;
			try {
				in = cr.openInputStream(myUri);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 	
			File f2 = new File(filePath);
			// files over 300 KB are decoded downsampled
			if((f2.length()/1024)>300){
				bitmap = BitmapFactory.decodeStream(in ,null,options);
			}

			else
			{	
				bitmap = BitmapFactory.decodeStream(in);
			}
			try {
				if(in!=null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Every size check below leaves the quality at 50.
			int imageQualityInt = 50;
			if((f2.length()/1024)<100)
			{

			}
			if((f2.length()/1024)>100)
			{

			}

			if((f2.length()/1024)>300)
			{
				imageQualityInt = 50;

			}

			if(isThumb){
				// Scaling ignores the aspect ratio and always gives 80 by 80 pixels.
				bitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);
			}
			byteArrayImage = bitmapToWebp(bitmap,imageQualityInt);		
			writeFileFromByteArray(byteArrayImage);
			status = true;
		}
	}
	public Bitmap getBitmap()
	{
		return status ? bitmap :null;
	}
	
	private void writeFileFromByteArray(byte[] mydata){
		File file = new File(path);
		BufferedOutputStream bos; // Create and put data in bos
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bos.write(mydata);
			bos.flush();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public String getFilePath() {
		
		return status ? path : null;
	}
	
	/**
	 * The stride is fixed at four bytes per pixel, so a 100-pixel row spans 400 bytes; the encoder
	 * is given that same stride.
	 */
	private byte[] bitmapToWebp(Bitmap bitmap, int quality){
		int bytes = bitmap.getByteCount();
    	ByteBuffer buffer = ByteBuffer.allocate(bytes);
    	bitmap.copyPixelsToBuffer(buffer);
    	byte[] pixels = buffer.array();
    	int h = bitmap.getHeight();
		int w =  bitmap.getWidth();
		int stride = (w*4);
		byte[] hold = new byte[3];
		// reverse the order of the first three bytes of each pixel
		try {
    	for(int rowCount = 0;rowCount<h;rowCount++){
    		// The first three bytes of each pixel are read, then written back in reverse order, so
    		// r,g,b becomes b,g,r and the fourth byte stays in place.
    		for(int columnCount = 0;columnCount<stride;columnCount=columnCount+4){
    				for(int br=0;br<3;br++)
    				{				
    					hold[br] =  pixels[rowCount*stride+columnCount+br];					 
    				}
    				for(int br=0;br<3;br++)
    				{				
    					pixels[rowCount*stride+columnCount+(2-br)] = hold[br] ;   				
    				}				 
    			} 
    		} 
		}catch(Exception e){
			// stop swapping once the end of the buffer is reached
		}
		// Encodes using the width, height and stride from above, with the quality passed through
		// unchanged.
		byte[] encoded = libwebp.WebPEncodeBGRA(pixels, w, h, stride, quality);
		return encoded;
	}
	public byte[] getByteArrayImage() {
		return byteArrayImage;
	}
	public String getBase64String()
	{
		return Base64.encodeToString(byteArrayImage,Base64.DEFAULT);
		
	}
	

}
