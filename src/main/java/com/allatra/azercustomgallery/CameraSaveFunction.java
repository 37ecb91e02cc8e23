/*
 * Exposed under NAME, this native function takes bitmap data and a Boolean, copies the pixels into
 * a new Bitmap stored on the shared context, and writes it out. The Boolean chooses between
 * writeToCalbeTecPath and writeToDisk. The bitmap and its pixel copy live in the context fields
 * inputValue and bm, which the context's copy and write methods read. Any exception or error
 * clears the context data and dispatches an "err" status event.
 */
package com.allatra.azercustomgallery;

import android.graphics.Bitmap;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

public class CameraSaveFunction implements FREFunction 
{
	public static final String NAME = "invertBitmapData";
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// Stays true when the second argument throws one of the listed FRE read exceptions.
		Boolean isUseDefinedPath = true;
		try{isUseDefinedPath = args[1].getAsBool();}catch (IllegalStateException e){ e.printStackTrace();}catch (FRETypeMismatchException e){ e.printStackTrace();}catch (FREInvalidObjectException e){ e.printStackTrace();}catch (FREWrongThreadException e){ e.printStackTrace();}
		
		try
		{
			
			AzrCustomGalleryExtension.context.inputValue = (FREBitmapData)args[0];
			AzrCustomGalleryExtension.context.inputValue.acquire();
	        int w = AzrCustomGalleryExtension.context.inputValue.getWidth();
	        int h = AzrCustomGalleryExtension.context.inputValue.getHeight();
	        AzrCustomGalleryExtension.context.inputValue.release();
	        
	        
	        // Acquired again so copyInputValueToBitmap can read the pixels after the size was
	        // taken.
	        AzrCustomGalleryExtension.context.inputValue.acquire();
			// A zero width means there is no image, so nothing is written and the data is cleared.
			// A 640x480 input allocates a 640x480 ARGB_8888 bitmap at 4 bytes per pixel, about 1.2
			// MB.
			if(w > 0)
			{
				AzrCustomGalleryExtension.context.bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				AzrCustomGalleryExtension.context.copyInputValueToBitmap();
				if (isUseDefinedPath) AzrCustomGalleryExtension.context.writeToCalbeTecPath();
				else AzrCustomGalleryExtension.context.writeToDisk();
			}
			else AzrCustomGalleryExtension.context.cleardata();
		}
		catch(Exception e){ e.printStackTrace(); AzrCustomGalleryExtension.context.cleardata(); AzrCustomGalleryExtension.context.dispatchStatusEventAsync("err", "status"); }catch(Error er) {er.printStackTrace(); AzrCustomGalleryExtension.context.cleardata(); AzrCustomGalleryExtension.context.dispatchStatusEventAsync("err", "status");}
		// The caller always gets null back; failures are reported only through the "err" status
		// event.
		return null;
	}
}
