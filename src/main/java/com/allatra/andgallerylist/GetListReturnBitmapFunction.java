/*
 * Looks up one image in the device media store by its position and makes or reuses a small JPEG
 * thumbnail for it in a cache folder on external storage. The image list can be limited to one
 * bucket and is ordered by image id, so a given index picks the same image while the store is
 * unchanged. A 96x96 thumbnail is written only when no cached file exists for that bucket and
 * image id. The result goes back through a status event carrying the image path and thumbnail
 * path, and the function itself returns null.
 */
package com.allatra.andgallerylist;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class GetListReturnBitmapFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Each argument is read in its own try, so a missing or wrong-typed one keeps its default:
		// index 0, kind MINI_KIND, and an empty bucket id.
		String imagePath = ""; int index = 0;
		String microThumbnailPath = "";
		String sampletype = "MINI_KIND";
		try{index = args[0].getAsInt();}catch (Exception e) {}catch (Error e) {}
		try{sampletype = args[1].getAsString();}catch (Exception e) {}catch (Error e) {}
		String bucketId = "";
		try{bucketId = args[2].getAsString();}catch (Exception e) {}catch (Error e) {}
		long startFunc = System.currentTimeMillis();
		long startGetThumb = 0;
		long endWriteFile = 0;
		long endAllFunction = 0;
		String isExistRes = "NO";
		
		String selection = null;
		String[] selectionArgs = null;
		Cursor imagecursor = null;
		try{
			// With an empty bucket id there is no selection, so the query covers every external
			// image.
			if(!"".equals(bucketId)){
				selection = "bucket_id = ?";
				selectionArgs = new String[] {bucketId};
			}
			
			String[] projection = {MediaStore.MediaColumns.DATA,
					MediaStore.Images.ImageColumns._ID};
			imagecursor = context.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projection, selection, selectionArgs, MediaStore.Images.ImageColumns._ID);
			// An index past the end makes moveToPosition fail, and the event below is then sent
			// with both paths empty.
			if(imagecursor != null && imagecursor.getCount() > 0 && imagecursor.moveToPosition(index)){
				int image_column_index = imagecursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				int id_column_index = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				long imageID = imagecursor.getLong(id_column_index);
				
				imagePath = imagecursor.getString(image_column_index);
				// thumb get
				File fileName = null;
				try{
				// For bucket "12" and image id 345 the cache name is micro_kind_12_345.jpg; with
				// no bucket it is micro_kind__345.jpg.
				fileName = getTemporaryImageFile("micro_kind_" + bucketId + "_" + imageID + ".jpg");
				} catch (Exception e) {}
				catch (Error e) {} 
				
				// An existing cached file is used as is and is not regenerated.
				if(fileName.exists()){
					microThumbnailPath = fileName.getAbsolutePath();
					isExistRes = "YES";
					startGetThumb = System.currentTimeMillis() - startFunc;
				}else{
					// The thumbnail is always fetched as MINI_KIND, and extractThumbnail then
					// scales and centre-crops it to 96x96; the sampletype argument appears only in
					// the timing log.
					Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(context.getActivity().getContentResolver(),
							imageID, MediaStore.Images.Thumbnails.MINI_KIND,
							null);
					try{
						bm = ThumbnailUtils.extractThumbnail(bm, 96, 96);
					}catch (Exception e) {e.printStackTrace();}
					catch (Error e) {e.printStackTrace();}
	
					startGetThumb = System.currentTimeMillis() - startFunc;
				
					Log.i("AZRTHUMB", "w:"+bm.getWidth() +", h:"+ bm.getHeight() );
					
					// thumb create
					Boolean created = false;
					// If writing fails, created stays false, so the thumbnail path stays empty
					// while the image path is still reported.
					try(OutputStream outStream = new FileOutputStream(fileName)){
						bm.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
						outStream.flush();
						created = true;
					}catch (Exception e) {created = false;}
					catch (Error err) {created = false;}

					endWriteFile = System.currentTimeMillis() - startFunc;
					try{bm.recycle();}catch (Exception e) {e.printStackTrace();}
					catch (Error e) {e.printStackTrace();}
					
					if(created){
						microThumbnailPath = fileName.getAbsolutePath();
					}
				}
				}
		}catch (Exception e) {}
		catch (Error e) {}
		// Any failure above is swallowed, so the cursor is closed and the event is sent on every
		// path that reaches here.
		if(imagecursor != null){
			try{imagecursor.close();}catch (Exception e) {}catch (Error e) {}
		}
		endAllFunction = System.currentTimeMillis() - startFunc;
		Log.i("AZRTIME:", "getThumb:"+startGetThumb+" - yazma:"+endWriteFile+" - allFunction: "+endAllFunction+" - isExist:"+isExistRes+" - kind:"+sampletype);
		// The payload is "imagePath;thumbnailPath", and either part may be empty.
		GalleryListExtension.context.dispatchStatusEventAsync("OK", imagePath +";"+ microThumbnailPath);
		return null;
	}
	/**
	 * Creates the shared cache folder and its .nomedia marker on first use, and returns a File for
	 * the name without creating it.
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
		    // .nomedia hides the thumbnails from the media scanner
			try{
				File fileF = new File(folder, ".nomedia");
				fileF.createNewFile();
			} catch (Exception e) {} catch (Error e) {}
		}
		catch (Exception e) {}
		catch (Error e) {}

		return new File(folder, imageName);
	}

}
