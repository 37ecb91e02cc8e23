/*
 * Makes a size-limited, orientation-corrected JPEG copy of one image file and reports its path
 * through a status event. The copy is cached in the same external folder as the thumbnails, under
 * a name built from the requested size and the source path, and it is reused when present.
 * Otherwise the source is decoded at a power-of-two downsampling that keeps the pixel data within
 * maxWidth*maxHeight*4 bytes. It is then rotated by its EXIF orientation and written at JPEG
 * quality 80. When the copy cannot be made, the source path itself is reported.
 */
package com.allatra.andgallerylist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GetOriginalImageFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		String savedImagePath = "";
		int maxWidth = 0;
		int maxHeight = 0;
		String originalUrl = null;
		
		// A missing or unreadable argument leaves the path null or the size 0.
		try{originalUrl = args[0].getAsString();}catch (Exception e) {}
		catch (Error e) {}
		try{maxWidth = args[1].getAsInt();}catch (Exception e) {}
		catch (Error e) {}
		try{maxHeight = args[2].getAsInt();}catch (Exception e) {}
		catch (Error e) {}
		Boolean isDecodeSuccess = false;
		// With no source path, the event is sent with an empty string.
		if(originalUrl != null){
			// The requested size and the whole path name the cached copy, so same-named files from
			// different folders, or another size, each get their own.
			String fileRealName = maxWidth + "x" + maxHeight + originalUrl.replace("/", "_");
			
			File fileName = null;
			try{
				// For 800x600 and /sdcard/DCIM/a.jpg the cache name is
				// makro_kind_800x600_sdcard_DCIM_a.jpg.
				fileName = getTemporaryImageFile("makro_kind_"+fileRealName);
				}catch (Exception e) {}
				catch (Error e) {}
			long startTime = System.currentTimeMillis();
			if(fileName.exists()){
				savedImagePath = fileName.getAbsolutePath();
			}
			else{	
			// The limit is 4 bytes per pixel at the largest allowed size; for 800x600 this gives
			// 1,920,000.
			isDecodeSuccess = decodeFileWithMemLimit(originalUrl, fileName, (maxWidth*maxHeight*4));
			long finishTime = System.currentTimeMillis() - startTime;
			Log.i("AZER", "created time:"+finishTime);
			try{
			if(isDecodeSuccess){
			savedImagePath = fileName.getAbsolutePath();
			}else{
				// When decoding or writing fails the source path is reported instead of a copy.
				savedImagePath = originalUrl;
			}
			}catch (Exception e) {}
			catch (Error e) {}
			}
		}
		GalleryListExtension.context.dispatchStatusEventAsync("ORIGINAL_PATH", savedImagePath);
		return null;
	}
	/**
	 * Decodes the file downsampled to fit memorylimit bytes, applies its EXIF rotation, writes it
	 * as JPEG to file, and returns whether the write completed.
	 */
	private Boolean decodeFileWithMemLimit(String filePath, File file, int memorylimit) { 
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		Log.i("AZR", "memorylimit:"+memorylimit);
		
		int sampleSize = 1;
		// Evaluated left to right in integer math; for 4000x3000 with limit 1,920,000 it gives
		// 48,000,000, then 12,000,000, then 3,000,000, then 750,000, so sampleSize ends at 8.
		while(options.outWidth / sampleSize * options.outHeight / sampleSize * 4 > memorylimit){
			sampleSize *= 2;
		}
		
		Log.i("AZER", "sampleSize:"+sampleSize);
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
		// An undecodable source returns false before any file is opened.
		if (bmp == null) return false;
		
		// The matrix is null only when reading EXIF failed; otherwise it is a rotation or the
		// identity.
		Matrix orientedMatrix = getOrientedFromPath(filePath);
		Bitmap oriBmp = null;
		if(orientedMatrix != null){
			// For 90 and 270 degrees the output swaps width and height, and filtering smooths the
			// resampled pixels.
			oriBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), orientedMatrix, true);
		}
		
		Boolean written = false;
		if(oriBmp != null){
			try(OutputStream outStream = new FileOutputStream(file)){
				oriBmp.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
				outStream.flush();
				written = true;
			}catch (Exception e) {e.printStackTrace();}
			catch (Error e) {e.printStackTrace();}
			
			try{oriBmp.recycle();}catch (Exception e) {e.printStackTrace();}
			catch (Error e) {e.printStackTrace();}
			
			try{bmp.recycle();}catch (Exception e) {e.printStackTrace();}
			catch (Error e) {e.printStackTrace();}
		}else{
			try(OutputStream outStream = new FileOutputStream(file)){
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
				outStream.flush();
				written = true;
			}catch (Exception e) {e.printStackTrace();}
			catch (Error e) {e.printStackTrace();}
			
			try{bmp.recycle();}catch (Exception e) {e.printStackTrace();}
			catch (Error e) {e.printStackTrace();}
		}
		
		// A partly written copy is removed so that it is not reused as the cached one.
		if (!written) file.delete();
		return written;
	}
	/**
	 * Uses the same folder as the thumbnail function, and the makro_kind_ prefix keeps these names
	 * apart from its micro_kind_ ones.
	 */
	private File getTemporaryImageFile(String imageName) {
		File folder = new File(
		    Environment.getExternalStorageDirectory()
		        + File.separator
		        + "AzrImagePicker"
		        + File.separator + ".microthumbs");
		if (!folder.exists())
		try{
		    folder.mkdirs();
		    // .nomedia hides the images from the media scanner
		    try{File noMediaFile = new File(folder, ".nomedia");
		    noMediaFile.createNewFile(); }catch (Exception e) {e.printStackTrace();}
		}
		catch (Exception e) {e.printStackTrace();}
		catch (Error e) {e.printStackTrace();}

		return new File(folder, imageName);
	}
	/**
	 * Maps the EXIF 90, 180 and 270 degree tags to matching rotations; any other value, including
	 * mirrored ones, leaves the identity matrix.
	 */
	private Matrix getOrientedFromPath(String filePath){
		int orientation = 0;
		Matrix matrix = null;
		try{
			ExifInterface exif = new ExifInterface(filePath);
		orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		
		matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			matrix.preRotate(90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			matrix.preRotate(180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			matrix.preRotate(270);
			break;
		}
		}catch (Exception e) {e.printStackTrace();}
		catch (Error e) {e.printStackTrace();}
		
		return matrix;
	}

}
