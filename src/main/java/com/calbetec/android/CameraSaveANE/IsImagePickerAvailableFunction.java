package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsImagePickerAvailableFunction implements FREFunction 
{

	/**
	 * Uses the shared static context, not the context argument. Returns null on
	 * FREWrongThreadException.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject retVal = null;
		
		try 
		{
			retVal = FREObject.newObject(CameraSaveExtension.context.isImagePickerAvailable().booleanValue());
		} 
		catch (FREWrongThreadException e) 
		{
		}

		return retVal;
	}

}
