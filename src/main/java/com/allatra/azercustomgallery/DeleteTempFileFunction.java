/*
 * Reads a file path from the first argument and asks the shared extension context to delete that
 * temporary image file.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

@SuppressWarnings("unused")
public class DeleteTempFileFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{

		String filepath = null;
		
		// If the argument can't be read as a string, filepath stays null and the delete below is
		// skipped.
		try{filepath = args[0].getAsString();}catch (IllegalStateException e){ e.printStackTrace();}catch (FRETypeMismatchException e){ e.printStackTrace();}catch (FREInvalidObjectException e){ e.printStackTrace();}catch (FREWrongThreadException e){ e.printStackTrace();}
		

		if(filepath !=null)
		{
			AzrCustomGalleryExtension.context.deleteTemporaryImageFile(filepath);
		}
		
		return null;

	}

}
