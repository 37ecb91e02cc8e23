/*
 * Builds a text list of image folders from the media store. One grouped query yields each bucket
 * id and name; for each bucket a second query counts its images and looks up a thumbnail path for
 * the last row. Entries have the form 'id,name,count,thumb;' and are joined into one returned
 * string, and buckets with no images are skipped. Failures are swallowed, so a failed query gives
 * an empty or partial string.
 */
package com.allatra.andgallerylist;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.io.File;

public class GetGalleryBucketsFunction implements FREFunction {
 
    @Override
 public FREObject call(FREContext context, FREObject[] params) 
 { 

	 String retv = "";
	 

	 Cursor cur = null;
	 // Trick to get a GROUP BY clause into the WHERE selection
	 String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
	 String BUCKET_ORDER_BY = "";
	 String[] projection = {
			 MediaStore.Images.Media.BUCKET_ID,
			 MediaStore.Images.Media.BUCKET_DISPLAY_NAME
	 };
	 
	 
	 Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	
	 // The second query only needs the row count and the last row's id.
	 String[] columns = new String[] { MediaStore.Images.Media._ID };

		 try {
			 
			    // The selection closes the parenthesis the provider wraps around WHERE, so the
			    // query becomes WHERE (1) GROUP BY 1,(2) and returns grouped bucket rows.
			    cur = context.getActivity().getContentResolver()
						.query(images, projection, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
				// With no rows the loop is skipped and an empty string is returned. A null cursor
				// throws here, the exception is caught below, and the result is the same.
				if (cur.moveToFirst()) {
					String bucket;
					String bucket_id;
					int cnt = 0;
					String thmb = "";
					String selection;
					Cursor imagecursor = null;
					// Column indices are looked up once, since they are the same for every row.
					int bucketColumn = cur.getColumnIndex(
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
					int bucketIdColumn = cur.getColumnIndex(
							MediaStore.Images.Media.BUCKET_ID);
					long imageId;
					while(true) {
						// Reset for each bucket, so a failed image query leaves the count at 0 and
						// the bucket is left out.
						cnt = 0;
						thmb = "";
						bucket = cur.getString(bucketColumn);
						bucket_id = cur.getString(bucketIdColumn);
						selection = MediaStore.Images.Media.BUCKET_ID + " = '" + bucket_id + "'";
						try {
							imagecursor = context.getActivity().getContentResolver()
								.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, null, "");  
					    	if (imagecursor != null && imagecursor.getCount() > 0) {
					    		cnt = imagecursor.getCount();
					    		// The last row supplies the thumbnail: with cnt 3 it moves to
					    		// position 2.
					    		if (imagecursor.moveToPosition(cnt-1)) {
									int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
									imageId = imagecursor.getLong(idColumnIndex);
									thmb = getThumbPath(context.getActivity().getContentResolver(), imageId, Thumbnails.MINI_KIND);
					    		}
					    	}
						} catch (Exception e) {
						} catch (Error e) {
						}
						try {
							if (imagecursor != null) {
								// Closed for each bucket so at most one image cursor is open
								// alongside the bucket cursor.
								try {	imagecursor.close(); } catch (Exception e) { } catch (Error e) { }
								imagecursor = null;
							}
						} catch (Exception e) { } catch (Error e) { }

						// Example: id 123, name Camera, 4 images and thumb /t/9.jpg give
						// '123,Camera,4,/t/9.jpg;'.
						if (cnt > 0) retv += bucket_id + "," + bucket + "," + cnt + "," + thmb + ";";
						
						if (!cur.moveToNext()) break;
					}
				}
	
		 } catch (Exception e) { }
		 catch (Error e) { }
		
		if (cur != null) { try { cur.close(); } catch (Exception e) { } catch (Error e) { } }
		
		FREObject retValue = null;
		try {
            // If this is called off the runtime's thread, null is returned instead of the string.
            retValue = FREObject.newObject(retv);
        } catch (FREWrongThreadException e) {

		}
        return retValue;

 }
 

	/**
	 * Returns the thumbnail path for an image, or an empty string. If the first lookup finds none,
	 * it requests the bitmap, which can generate a missing thumbnail, frees it, and looks up
	 * again. If a path is found but no file exists there, it requests the bitmap once more and
	 * still returns that path.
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
			// If the cursor is null, close throws and the outer catch returns the empty path. A
			// null path becomes empty so the isEmpty check cannot throw.
			thmbCrsr.close(); thmbCrsr = null; if(pth==null) {pth="";}
			
			if(pth.isEmpty()) {
	        	try { thmbBitmap = Thumbnails.getThumbnail(ct, imgid, knd, null); }
				catch (Exception e) { } catch (Error e) { }
				if(thmbBitmap != null) { 
					// Only the side effect of the request matters, so the bitmap is freed at once.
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
						try { thmbBitmap = Thumbnails.getThumbnail(ct, imgid, knd, null); }
						catch (Exception e) { } catch (Error e) { }
						if(thmbBitmap != null) {
							try { thmbBitmap.recycle(); } catch (Exception e) { } catch (Error e) { }
						}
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
