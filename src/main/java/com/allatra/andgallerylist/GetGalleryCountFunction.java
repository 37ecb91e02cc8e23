/*
 * Returns the number of external images. It counts one bucket when the first argument is a
 * non-empty bucket id, and all images otherwise. Errors are printed and give 0.
 */
package com.allatra.andgallerylist;

import android.database.Cursor;
import android.provider.MediaStore;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class GetGalleryCountFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		int numcnt = 0;
		Cursor imagecursor = null;
		// If the argument can't be read, bucketId stays empty and every image is counted.
		String bucketId = ""; try { bucketId = args[0].getAsString(); } catch (IllegalStateException e) { e.printStackTrace(); } catch (FRETypeMismatchException e) { e.printStackTrace(); } catch (FREInvalidObjectException e) { e.printStackTrace(); } catch (FREWrongThreadException e) { e.printStackTrace(); }
		 String selection = null;
		 String[] selectionArgs = null;
		 if (!"".equals(bucketId)) {
			 // The id is bound as a selection argument, so it is passed as a value and not placed
			 // in the SQL text.
			 selection = MediaStore.Images.Media.BUCKET_ID + " = ?";
			 selectionArgs = new String[] { bucketId };
		 }
		 
			try {
		    	String[] columns = new String[] { MediaStore.Images.Media._ID };
				imagecursor = context.getActivity().getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, "");  
		    	// A null cursor or zero rows leave the count at 0.
		    	if (imagecursor != null && imagecursor.getCount() > 0) {
		    		numcnt = imagecursor.getCount();
		    	}
			} catch (Exception e) { e.printStackTrace();
			} catch (Error e) { e.printStackTrace();
			} finally
			{
				// Runs on every path, so the cursor is closed whether the query succeeded or
				// threw.
				try {
					if (imagecursor != null) {
						try { imagecursor.close(); } catch (Exception e) { } catch (Error e) { }
					}
				} catch (Exception e) { } catch (Error e) { }
			}
			

		FREObject retValue = null;
        try {
            // Gives null if called off the runtime's thread.
            retValue = FREObject.newObject(numcnt);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return retValue;

	}

}
