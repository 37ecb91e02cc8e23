/*
 * Wraps the shared context's getAvailableMemory value in an FREObject, and returns null when
 * FREWrongThreadException is thrown.
 */
package com.allatra.azercustomgallery;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class GetAvailableMemoryFunction implements FREFunction 
{
	public FREObject call(FREContext context, FREObject[] args) 
	{  
        FREObject frc = null;
		try
		{
			frc = FREObject.newObject(AzrCustomGalleryExtension.context.getAvailableMemory());
		}
		catch (FREWrongThreadException e){}
		
		return frc;
    }
}
