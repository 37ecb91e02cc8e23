/*
 * Looks up one image by its row position, optionally within one bucket, and reports its file path
 * and thumbnail path. The arguments are position, thumbnail kind name and bucket id, and each
 * falls back to a default when it can't be read. The result goes out as an asynchronous status
 * event with code OK and level 'path;thumb', while the call itself returns null. getThumbPath
 * resolves the thumbnail the same way as the bucket listing, with added logging.
 */
package com.allatra.andgallerylist;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

public class GetGalleryItemToPosFunction implements FREFunction
{

	public FREObject call(FREContext context, FREObject[] args)
	{
		
		
		int colindex = 0;
		String maxi = "";
		String mini = "";
		String knd = "MINI_KIND";
		int kind = Thumbnails.MINI_KIND;
		 String selection = null;
		 String[] selectionArgs = null;
		
			// An unreadable args[0] leaves colindex at 0, and the first image is used.
			try { colindex = args[0].getAsInt(); } catch (Exception e) { } catch (Error e) { }
			
		try { knd = args[1].getAsString(); } catch (Exception e) { } catch (Error e) { }
		// Only the exact string MICRO_KIND switches the kind; any other value keeps MINI_KIND.
		if ("MICRO_KIND".equals(knd)) kind = Thumbnails.MICRO_KIND;
			
		String bucketId = ""; try { bucketId = args[2].getAsString(); } catch (Exception e) { } catch (Error e) { }
		
		long ct = System.currentTimeMillis();
		Cursor imagecursor = null;
		
		try {
			 // An empty bucket id leaves the query unfiltered across all buckets.
			 if (!"".equals(bucketId)) {
				 selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
				 selectionArgs = new String[] { bucketId };
			 }
			String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			// Sorting by _id matches the order GetListFunction uses, so a position names the same
			// image across calls while the store is unchanged.
			imagecursor = context.getActivity().getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							columns, selection, selectionArgs, "_id");
			if (imagecursor != null && imagecursor.getCount() > 0) {
				// An out-of-range position fails here and leaves both paths empty, so the event
				// carries ';'. Example: with 5 images, position 5 fails and position 4 is the
				// last.
				if (imagecursor.moveToPosition(colindex)) {

					int dataColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					int idColumnIndex = imagecursor
							.getColumnIndex(MediaStore.Images.Media._ID);

					long imageId = imagecursor.getLong(idColumnIndex);
					maxi = imagecursor.getString(dataColumnIndex);
					
					mini = getThumbPath(context.getActivity().getContentResolver(), imageId, kind);
				}
			}

		} catch (Exception e) { } catch (Error e) { }
		if (imagecursor != null) { try { imagecursor.close(); } catch (Exception e) { } catch (Error e) { } }
		 
		// Elapsed milliseconds for the lookup, logged for timing.
		long t1 = System.currentTimeMillis()-ct;
		Log.i("AZRTIME:", "getPath:"+t1);

		// Reports through the static context, not the one passed in. An empty result is still
		// reported with code OK.
		GalleryListExtension.context.dispatchStatusEventAsync("OK", maxi+";"+mini);
		return null;
		
		
	}

	/**
	 * Queries for the thumbnail path. If none is found, it requests the bitmap and queries again.
	 * A path whose file is missing triggers one more request, and that path is still returned.
	 */
	private String getThumbPath(ContentResolver ct, long imgid, int knd)
	{
        Bitmap thmbBitmap = null;
        Cursor thmbCrsr;
        String pth = "";
		thmbCrsr = null;
		try {
			thmbCrsr = Thumbnails.queryMiniThumbnail(ct, imgid, knd, null);
			if(thmbCrsr != null && thmbCrsr.getCount() > 0) { 
				thmbCrsr.moveToFirst(); pth = thmbCrsr.getString(thmbCrsr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			} else { pth = ""; }
			thmbCrsr.close(); thmbCrsr = null; if(pth==null) {pth="";}
			
			if(pth.isEmpty()) {
	        	try { thmbBitmap = Thumbnails.getThumbnail(ct, imgid, knd, null); }
				catch (Exception e) { } catch (Error e) { }
				if(thmbBitmap != null) { 
					try { thmbBitmap.recycle(); } catch (Exception e) { } catch (Error e) { }
				}
				thmbBitmap = null;
				
				thmbCrsr = Thumbnails.queryMiniThumbnail(ct, imgid, knd, null);
				if(thmbCrsr != null && thmbCrsr.getCount() > 0) { 
					thmbCrsr.moveToFirst(); pth = thmbCrsr.getString(thmbCrsr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				} else { pth = ""; }
				thmbCrsr.close(); thmbCrsr = null; if(pth==null) {pth="";}
			}
			
			// Kontrol Et
			
			if( pth != null && pth.length()>0) {				
			  try {
				  File file = new File(pth);
				   if (!file.exists())
				   {
					    Log.i("AZRGALLERY", "File Not Exist: "+pth);
						try { thmbBitmap = Thumbnails.getThumbnail(ct, imgid, knd, null); }
						catch (Exception e) { } catch (Error e) { }
						if(thmbBitmap != null) {
							try { thmbBitmap.recycle(); } catch (Exception e) { } catch (Error e) { }
						}
				   } else {
					        Log.i("AZRGALLERY", "File Exist: "+pth);
				   }
			  } catch (Exception e) {
				  Log.i("AZERGALLERY", "ERROR: FILE HATASI");
			  } catch (Error e) {
				  Log.i("AZERGALLERY", "ERROR: FILE HATASI");
			  }
			  
			}
			
		} catch (Exception e) { } catch (Error e) { }
		// Closes a cursor left open when an exception skipped an inline close.
		if (thmbCrsr != null) { try { thmbCrsr.close(); } catch (Exception e) { } catch (Error e) { } }
		return pth;
	}
}
