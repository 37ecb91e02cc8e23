package com.allatra.andgallerylist;

import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

/**
 * Lists every external image, caches the result on the context, and dispatches "DATA" with "OK".
 * It dispatches "ERR" when nothing was built. Returns null.
 */
public class GetListFunction implements FREFunction 
{
@Override
public FREObject call(FREContext context, FREObject[] params)
{ 

     String json_ = "";
     int i = 0;
		try {
			 String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
			 Cursor imagecursor = context.getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, "_id");
			 if (imagecursor != null && imagecursor.getCount() > 0) {
		          // The cursor starts before the first row, so moveToNext visits every row,
		          // starting with the first.
		          while (imagecursor.moveToNext()) {
		              int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
		              int idColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
		              long imageId = imagecursor.getLong(idColumnIndex);
		              String mini = "";
		              String maxi = "";
		              
		              Cursor thmbCrsr = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getActivity().getContentResolver(), imageId, Thumbnails.MINI_KIND, null);
					  if(thmbCrsr != null && thmbCrsr.getCount() > 0) { 
						 thmbCrsr.moveToFirst(); mini = thmbCrsr.getString(thmbCrsr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					  } else { mini = ""; }
					  // Closed on each row so at most one thumbnail cursor is open at a time.
					  thmbCrsr.close();
		              
		              maxi = imagecursor.getString(dataColumnIndex);
		              Log.i("PATHAZER","P: "+maxi+", T: "+mini); 
		         
		              // Rows without a file path are left out of the list.
		              if (maxi != null && !maxi.isEmpty()) {
			              if (i > 0) {json_ = json_ + ",";}
			              // Entry example: {'colindex':'57','mini':'/t/57.jpg','maxi':'/p/a.jpg'}.
			              // Values use single quotes, not JSON's double quotes; an apostrophe in a path is
			              // written as \u0027.
			              json_ += "{'colindex':'" + imageId + "','mini':'"+mini+"','maxi':'"+maxi.replace("'", "\\u0027")+"'}"; 
			              i++;
		              }
		          }
		     }	         
			 if (imagecursor != null) imagecursor.close();
	   } catch (Exception e) { e.printStackTrace(); }
		catch (Error e) { e.printStackTrace(); }
	   if (json_ != null && json_ != "") {
		   // Only a non-empty result replaces the cache. An empty one leaves the previous list in
		   // place.
		   GalleryListExtension.context.galleryJson = json_;
		   GalleryListExtension.context.dispatchStatusEventAsync("DATA","OK");						   
	   } else {
		   GalleryListExtension.context.dispatchStatusEventAsync("DATA","ERR");
	   }
	      
	return null; 

}

}
