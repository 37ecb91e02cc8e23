package com.calbetec.android.CameraSaveANE;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class IsImagePickerAvailableFunction implements FREFunction 
{

	/**
	 * Uses the shared static context and ignores arg0. Returns null on FREWrongThreadException.
	 */
	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) 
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
