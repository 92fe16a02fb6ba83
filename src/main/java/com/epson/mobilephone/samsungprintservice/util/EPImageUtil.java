/*
 * Exposes native file-to-file image routines, loaded from the "image" library, and Java helpers
 * that decode image files or streams with BitmapFactory into Bitmaps sized to a target box. Each
 * decoding helper first decodes only the bounds to read the dimensions, derives inSampleSize from
 * them, then decodes for real and, in most helpers, scales the result to an exact size with a
 * Matrix or createScaledBitmap. The file-based loadBitmapWithExif and check_rotate also read the
 * Exif orientation tag and rotate the pixels to match. png2jpeg flattens a PNG onto white and
 * writes it through bmp2data as a JPEG into TEMP_VIEW_FOLDER.
 */
package com.epson.mobilephone.samsungprintservice.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import com.epson.mobilephone.samsungprintservice.common.CommonDefine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EPImageUtil {

	static {
		try {
			// Must be loaded before any of the native methods below is called.
			System.loadLibrary( "image" );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	/**
	 * Angles in degrees; they select the native rotation in rotateImage and feed Matrix rotations
	 * directly.
	 */
	private static final int EPS_ROTATE_270 = 270;
	private static final int EPS_ROTATE_180 = 180;
	private static final int EPS_ROTATE_90 = 90;
	/**
	 * INSIDE sets the image's longer side to the matching maximum; OUTSIDE sets the shorter side
	 * to it, so for a square box the longer side ends up larger than the box.
	 */
	public static final int SCALE_TYPE_INSIDE = 0;
	public static final int SCALE_TYPE_OUTSIDE = 1;
	public static final int RETURN_CODE_CANCEL = -257;
	public static final String CANCEL_FILE_BASE_NAME = "cancel.dat";
	private static final int EPS_ROTATE_0 = 0;

	/**
	 * The native routines take file paths for input and output and return an int, which
	 * rotateImage hands back unchanged.
	 */
	public static native int resizeImage( String srcName, String outputName, int outWidth, int outHeight, int srcLeft, int srcTop, int srcRight, int srcBottom, 
													int dstLeft, int dstTop, int dstRight, int dstBottom );
	public static native int color2grayscale( String srcName, String outputName );
	public static native int writeDate( String srcName, String timestampStr, int colorNo, int placeNo );
	public static native int create3DImage( String srcLeftName, String srcRightName, String outputLRName, String outputTBName, float[] shift, String outputRBName );
	public static native int getBitCount( String in_filename );
	public static native int jpg2bmp( String in_filename, String out_filename, int sample_size );
	public static native int bmp2jpg( String in_filename, String out_filename, int quality );
	public static native int rotateR90Image(String in_filename, String out_filename);
	public static native int rotate180Image(String in_filename, String out_filename);
	public static native int rotateR270Image(String in_filename, String out_filename);

	public static int rotateImage( String srcName, String dstName, int angle )
	{
		int ret = 0;
		// Any angle other than 90, 180 or 270 calls nothing, writes no dstName and returns 0, so
		// the caller must keep using srcName.
		switch( angle )
		{
		case EPS_ROTATE_270:
			ret = EPImageUtil.rotateR270Image(srcName, dstName);
			break;
		case EPS_ROTATE_180:
			ret = EPImageUtil.rotate180Image(srcName, dstName);
			break;
		case EPS_ROTATE_90:
			ret = EPImageUtil.rotateR90Image(srcName, dstName);
			break;
		case EPS_ROTATE_0:
			break;
		}
		return ret;
	}
	

	/**
	 * Returns a new rotated bitmap only for Exif orientations 90, 180 and 270; normal, undefined
	 * and flipped values, and an unreadable Exif block, return the input unchanged. The input is
	 * not recycled, so the caller owns both bitmaps.
	 */
	public static Bitmap check_rotate( String filepath, Bitmap bmp){

		try {
			ExifInterface exif = new ExifInterface(filepath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_180 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
			{
				Matrix matrix = new Matrix();
				switch (orientation) { 
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.setRotate(EPS_ROTATE_90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.setRotate(EPS_ROTATE_180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.setRotate(EPS_ROTATE_270);
					break;
				default:
					matrix.setRotate(EPS_ROTATE_0);
					break;
				}

				// A 90 or 270 degree rotation swaps width and height in the result; filtering is
				// off, so pixels are sampled without smoothing.
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bmp;
	}
	
	public static Bitmap loadBitmapWithExif( String filepath, int maxWidth, int maxHeight, int colorNo, int scaleType ) throws OutOfMemoryError, IOException
	{
		Bitmap outBmp = null;
		
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( filepath, opt );
			// The longer side divided by its maximum, plus one, e.g. 4000x3000 with maxWidth 1000
			// gives 4000/1000+1 = 5. The +1 keeps the sample at least 1 for small images, and a
			// zero maximum throws ArithmeticException here.
			if( opt.outWidth > opt.outHeight )
				opt.inSampleSize = opt.outWidth / maxWidth + 1;
			else
				opt.inSampleSize = opt.outHeight / maxHeight + 1;
			opt.inJustDecodeBounds = false;
			// Returns null from the decode when the file is missing or not an image, and the
			// method then returns null.
			Bitmap tempBmp = BitmapFactory.decodeFile( filepath, opt );
			if( tempBmp != null )
			{
				int outX = 0, outY = 0;
				// Worked example for INSIDE with a 3000x4000 portrait and a 1000x1000 box: outY =
				// 1000, outX = (int)(1000 * 0.75) = 750. The ratio survives sampling, so using
				// opt's decoded size is equivalent.
				if( scaleType==SCALE_TYPE_INSIDE ) {
					if( opt.outWidth < opt.outHeight )
					{
						outY = maxHeight;
						outX = (int)( maxHeight * ( opt.outWidth / (float)opt.outHeight ) );
					}
					else
					{
						outX = maxWidth;
						outY = (int)( maxWidth * ( opt.outHeight / (float)opt.outWidth ) );
					}
				}
				else {
					if( opt.outWidth > opt.outHeight )
					{
						outY = maxHeight;
						outX = (int)( maxHeight * ( opt.outWidth / (float)opt.outHeight ) );
					}
					else
					{
						outX = maxWidth;
						outY = (int)( maxWidth * ( opt.outHeight / (float)opt.outWidth ) );
					}
				}
				// Exif情報を読み込みBitmapを回転
				ExifInterface exif = new ExifInterface(filepath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				
				Matrix matrix = new Matrix();
				switch (orientation) { 
				case ExifInterface.ORIENTATION_ROTATE_90:
					matrix.postRotate(EPS_ROTATE_90);
					 break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					matrix.postRotate(EPS_ROTATE_180);
					 break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					matrix.postRotate(EPS_ROTATE_270);
					 break;
				}
				
				// The rotation is set first and the scale is appended after it, so the scale acts
				// on the already rotated axes.
				matrix.postScale( (float)outX / tempBmp.getWidth(), (float)outY / tempBmp.getHeight() );
				
				outBmp = Bitmap.createBitmap( tempBmp, 0, 0, tempBmp.getWidth(), tempBmp.getHeight(), matrix, false );
				// The decoded copy is released right after the transformed bitmap is built, so
				// only one full-size bitmap outlives this block.
				tempBmp.recycle();
				System.gc();
			}
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return outBmp;
	}
	
	/**
	 * Same sizing as the file variant, but without Exif rotation. Both decodes read from the same
	 * stream, which is buffered and reset to its start between them. A read error returns null.
	 */
	public static Bitmap loadBitmapWithExif( InputStream is, int maxWidth, int maxHeight, int colorNo, int scaleType ) throws OutOfMemoryError
	{
		Bitmap outBmp = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			Rect outPadding = new Rect();
			is = new BufferedInputStream( is );
			// The mark limit covers the whole stream, so reset can always return to the start
			// after the bounds pass, at the cost of buffering everything read.
			is.mark( Integer.MAX_VALUE );
			BitmapFactory.decodeStream( is, outPadding, opt );
			// Without this reset the second decode would start after the header and fail.
			is.reset();
			if( opt.outWidth > opt.outHeight )
				opt.inSampleSize = opt.outWidth / maxWidth + 1;
			else
				opt.inSampleSize = opt.outHeight / maxHeight + 1;
			opt.inJustDecodeBounds = false;
			Bitmap tempBmp = BitmapFactory.decodeStream( is, outPadding, opt );
			if( tempBmp != null )
			{
				int outX = 0, outY = 0;
				if( scaleType==SCALE_TYPE_INSIDE ) {
					if( opt.outWidth < opt.outHeight )
					{
						outY = maxHeight;
						outX = (int)( maxHeight * ( opt.outWidth / (float)opt.outHeight ) );
					}
					else
					{
						outX = maxWidth;
						outY = (int)( maxWidth * ( opt.outHeight / (float)opt.outWidth ) );
					}
				}
				else {
					if( opt.outWidth > opt.outHeight )
					{
						outY = maxHeight;
						outX = (int)( maxHeight * ( opt.outWidth / (float)opt.outHeight ) );
					}
					else
					{
						outX = maxWidth;
						outY = (int)( maxWidth * ( opt.outHeight / (float)opt.outWidth ) );
					}
				}
				Matrix matrix = new Matrix();
				matrix.postScale( (float)outX / tempBmp.getWidth(), (float)outY / tempBmp.getHeight() );
				outBmp = Bitmap.createBitmap( tempBmp, 0, 0, tempBmp.getWidth(), tempBmp.getHeight(), matrix, false );
				tempBmp.recycle();
				System.gc();
			}
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return outBmp;
	}

	/**
	 * Same sampling and OUTSIDE-style sizing as loadBitmapWithExif, but scales with
	 * createScaledBitmap and ignores Exif orientation; null when the file does not decode.
	 */
	public static Bitmap loadScaledBitmap( String filepath, int maxWidth, int maxHeight, int colorNo ) throws OutOfMemoryError
	{
		Bitmap outBmp = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( filepath, opt );
			if( opt.outWidth > opt.outHeight )
				opt.inSampleSize = opt.outWidth / maxWidth + 1;
			else
				opt.inSampleSize = opt.outHeight / maxHeight + 1;
			opt.inJustDecodeBounds = false;
			Bitmap tempBmp = BitmapFactory.decodeFile( filepath, opt );
			if( tempBmp != null )
			{
				int outX = 0, outY = 0;
				if( opt.outWidth > opt.outHeight )
				{
					outY = maxHeight;
					outX = (int)( maxHeight * ( opt.outWidth / (float)opt.outHeight ) );
				}
				else
				{
					outX = maxWidth;
					outY = (int)( maxWidth * ( opt.outHeight / (float)opt.outWidth ) );
				}

				outBmp = Bitmap.createScaledBitmap( tempBmp, outX, outY, false );
				tempBmp.recycle();
				System.gc();
			}
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
			throw e;
		}
		return outBmp;
	}
	
	/**
	 * Only sample-decodes, so the result is about the original size divided by inSampleSize, not
	 * an exact fit to the box; null when decoding fails.
	 */
	public static Bitmap loadBitmap( String filepath, int maxWidth, int maxHeight, int colorNo ) throws OutOfMemoryError
	{
		Bitmap outBmp = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile( filepath, opt );
			if( opt.outWidth > opt.outHeight )
				opt.inSampleSize = opt.outWidth / maxWidth + 1;
			else
				opt.inSampleSize = opt.outHeight / maxHeight + 1;
			opt.inJustDecodeBounds = false;
			Bitmap tempBmp = BitmapFactory.decodeFile( filepath, opt );
			outBmp = tempBmp;
		} catch ( OutOfMemoryError e ) {
			e.printStackTrace();
			throw e;
		}
		return outBmp;
	}
	
	/**
	 * Flattens a PNG onto white and saves it as quality-100 JPEG in TEMP_VIEW_FOLDER. Returns only
	 * the file name, or null on I/O errors or when the file does not decode.
	 */
	public static String png2jpeg(String basepng, int insamplesize)
	{
		Bitmap bmpSrc = null;
		Bitmap bmpDist = null;
		String savefileName = null;

		// Retries with a larger sample size while memory runs out
		while(true){
			try {
				File pngfilecheck = new File( basepng );
				FileInputStream is = new FileInputStream(pngfilecheck);

	            BitmapFactory.Options opt = new BitmapFactory.Options();
				// Starts at the caller's value, and each out-of-memory pass below raises it by
				// one.
				opt.inSampleSize = insamplesize;

				try {
					bmpSrc = BitmapFactory.decodeStream(is, null, opt);
				} finally {
					is.close();
				}
				// A file that does not decode returns null at once, with no retry.
				if (bmpSrc == null) {
					return null;
				}

				bmpDist = Bitmap.createBitmap(bmpSrc.getWidth(), bmpSrc.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas canvas = new Canvas(bmpDist);

				// Filling with white first turns transparent PNG pixels white, since JPEG holds no
				// alpha.
				canvas.drawColor(Color.WHITE); 

				canvas.drawBitmap(bmpSrc, 0f, 0f, null); 

				String timestamp = String.valueOf(System.currentTimeMillis());
				// The name comes from the current time in milliseconds; only the name, not the
				// folder, is returned.
				savefileName = timestamp + ".jpg";

				File savefilecheck = new File(CommonDefine.TEMP_VIEW_FOLDER, savefileName );
				if (pngfilecheck.exists()) {
        			savefilecheck.delete();
        		}

				/* ファイルの新規作成 */
				boolean result = savefilecheck.createNewFile();

				// When createNewFile returns false nothing is written, yet the loop still breaks
				// and the name is returned.
				if (result) {
					FileOutputStream fos = new FileOutputStream(savefilecheck);

					fos.write(bmp2data(bmpDist, CompressFormat.JPEG, 100));
					fos.close();
				}

                break;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
                return null;
			} catch (IOException e) {
				e.printStackTrace();
                return null;
			} catch (java.lang.OutOfMemoryError e1) {
				e1.printStackTrace();
                insamplesize++;

                if(bmpSrc != null){
                	bmpSrc.recycle();
                	bmpSrc = null;
                }

                if(bmpDist != null){
                	bmpDist.recycle();
                	bmpDist = null;
                }

                System.gc();
			}
		}
		
		return savefileName;
	}

	/**
	 * Compresses the whole bitmap into memory and returns the complete encoded file as one array.
	 */
	private static byte[] bmp2data(Bitmap bmp, CompressFormat format, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(format, quality, baos);
		return baos.toByteArray();
	}
}
